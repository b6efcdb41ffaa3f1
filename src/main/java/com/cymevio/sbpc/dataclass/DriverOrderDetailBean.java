/*
 * Response whose data is a single order item, plus the shared response fields.
 */
package com.cymevio.sbpc.dataclass;

public class DriverOrderDetailBean extends AllBackData{
	public OrderListItem data;
}
