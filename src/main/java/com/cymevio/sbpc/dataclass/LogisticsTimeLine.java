/*
 * Read-only holder: it has no setters or constructor, so nothing in this class sets its fields.
 * LocationHistoryList supplies the timeline rows.
 */
package com.cymevio.sbpc.dataclass;

import java.util.ArrayList;

/**
 * Logistics details of one order: the order header and a page of its location history.
 */
public class LogisticsTimeLine {

	private String CustomerName;
	private String ProductName;
	private String SaleNo;
	private String Receiver;
	private String Address;
	private String TmNo;
	private String DoNo;
	private ArrayList<LocationItem> LocationHistoryList;

	public String getCustomerName() {
		return CustomerName;
	}
	public String getProductName() {
		return ProductName;
	}
	public String getSaleNo() {
		return SaleNo;
	}
	public String getReceiver() {
		return Receiver;
	}
	public String getAddress() {
		return Address;
	}
	public String getTmNo() {
		return TmNo;
	}
	public String getDoNo() {
		return DoNo;
	}
	/**
	 * Returns the field itself, not a copy, so changes to the list reach this object; it is null
	 * if never set.
	 */
	public ArrayList<LocationItem> getLocationHistoryList() {
		return LocationHistoryList;
	}

}
