/*
 * Response whose nested data holds the order items, a total count and one more string.
 */
package com.cymevio.sbpc.dataclass;

import java.util.ArrayList;

public class GetOrderListBean extends AllBackData{

	public GetOrderListData data;
	
	public class GetOrderListData{
		public String _cdata;
		public ArrayList<OrderListItem> data;
		public int total;
	}
}
