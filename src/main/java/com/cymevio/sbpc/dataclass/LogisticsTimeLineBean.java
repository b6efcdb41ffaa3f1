/*
 * Response whose data is a LogisticsTimeLine, with a getter and setter, plus the shared response
 * fields.
 */
package com.cymevio.sbpc.dataclass;

public class LogisticsTimeLineBean extends AllBackData{
	public LogisticsTimeLine data;

	public LogisticsTimeLine getData() {
		return data;
	}

	public void setData(LogisticsTimeLine data) {
		this.data = data;
	}

}
