/*
 * Response whose data is a plain list of order items, plus the shared response fields.
 */
package com.cymevio.sbpc.dataclass;

import java.util.ArrayList;

public class GetOrderList4DriverBean extends AllBackData{

	public ArrayList<OrderListItem> data;
}
