/*
 * Holds one transport order's values, each readable through a getter. Status is the only field
 * with a setter. Because the class is Serializable, an item can travel in an Intent extra and be
 * rebuilt with the same field values on the next screen.
 */
package com.cymevio.sbpc.dataclass;

import java.io.Serializable;

/**
 * One transport order, as the order list and detail APIs return it. Serializable so a screen can
 * pass it to the next one as an extra.
 */
public class OrderListItem implements Serializable {

	/**
	 * Fixed, so a serialized item still reads back after fields are added or removed, instead of
	 * failing on a computed id mismatch.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Every value is kept as a String, quantities and dates included, so any arithmetic or date
	 * comparison needs parsing first.
	 */
	private String ID;
	private String CustomerName;
	private String PlanNo;
	private String ProductName;
	private String GoodsName;
	private String SaleNo;
	private String Receiver;
	private String ReceiverName;
	private String Address;
	private String ReceiverAddress;
	private String TmNo;
	private String DoNo;
	private String PlanLoadingDate;
	private String Quantity;
	private String CarrierName;
	private String LicensePlate;
	private String DriverName;
	private String DriverPhone;
	private String LocationTime;
	private String CurrentLocation;
	private String Status;
	private String GoalCarrierName;
	private String GoalDriverName;
	private String GoalDriverPhone;
	private String GoalLicensePlate;
	/**
	 * Four separate picture slots, each held as text; any of them is null when unset.
	 */
	private String Pic1;
	private String Pic2;
	private String Pic3;
	private String Pic4;

	public String getID() {
		return ID;
	}
	public String getCustomerName() {
		return CustomerName;
	}
	public String getPlanNo() {
		return PlanNo;
	}
	public String getProductName() {
		return ProductName;
	}
	public String getGoodsName() {
		return GoodsName;
	}
	public String getSaleNo() {
		return SaleNo;
	}
	public String getReceiver() {
		return Receiver;
	}
	public String getReceiverName() {
		return ReceiverName;
	}
	public String getAddress() {
		return Address;
	}
	public String getReceiverAddress() {
		return ReceiverAddress;
	}
	public String getTmNo() {
		return TmNo;
	}
	public String getDoNo() {
		return DoNo;
	}
	public String getPlanLoadingDate() {
		return PlanLoadingDate;
	}
	public String getQuantity() {
		return Quantity;
	}
	public String getCarrierName() {
		return CarrierName;
	}
	public String getLicensePlate() {
		return LicensePlate;
	}
	public String getDriverName() {
		return DriverName;
	}
	public String getDriverPhone() {
		return DriverPhone;
	}
	public String getLocationTime() {
		return LocationTime;
	}
	public String getCurrentLocation() {
		return CurrentLocation;
	}
	public String getStatus() {
		return Status;
	}
	/**
	 * Changes only this object's Status; the other fields keep the values they were filled with.
	 */
	public void setStatus(String status) {
		this.Status = status;
	}
	public String getGoalCarrierName() {
		return GoalCarrierName;
	}
	public String getGoalDriverName() {
		return GoalDriverName;
	}
	public String getGoalDriverPhone() {
		return GoalDriverPhone;
	}
	public String getGoalLicensePlate() {
		return GoalLicensePlate;
	}
	public String getPic1() {
		return Pic1;
	}
	public String getPic2() {
		return Pic2;
	}
	public String getPic3() {
		return Pic3;
	}
	public String getPic4() {
		return Pic4;
	}

}
