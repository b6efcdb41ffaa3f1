/*
 * Response whose data is a list of location points, with a getter and setter for it plus the
 * shared response fields.
 */
package com.cymevio.sbpc.dataclass;

import java.util.ArrayList;

public class GetLocationHistoryBean extends AllBackData{

	public ArrayList<LocationItem> data;

	public ArrayList<LocationItem> getData() {
		return data;
	}

	public void setData(ArrayList<LocationItem> data) {
		this.data = data;
	}

}
