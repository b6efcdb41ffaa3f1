/*
 * Holds one recorded location point: its own id, the tracking it belongs to, X and Y coordinates,
 * time, upload type and address, all kept as strings. It is Serializable, so whole instances can
 * go through Java serialization, for example into a Bundle. The getters and setters just read and
 * write the fields, with no checks, so null or empty values are stored as given.
 */
package com.cymevio.sbpc.dataclass;

import java.io.Serializable;

public class LocationItem implements Serializable {

	/**
	 * Fixed at 1; changing it makes instances serialized earlier fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	
	private String Id;
	private String CarriageTrackingId;
	/**
	 * Coordinates are text, so code that needs numbers must parse them and handle null or
	 * non-numeric values itself.
	 */
	private String LocationX;
	private String LocationY;
	private String LocationTime;
	private String UploadType;
	private String Address;
	private String CarriageTracking;
	
	
	public String getAddress() {
		return Address;
	}
	public void setAddress(String address) {
		this.Address = address;
	}
	public String getCarriageTrackingId() {
		return CarriageTrackingId;
	}
	public void setCarriageTrackingId(String carriageTrackingId) {
		this.CarriageTrackingId = carriageTrackingId;
	}
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		this.Id = id;
	}
	public String getLocationTime() {
		return LocationTime;
	}
	public void setLocationTime(String locationTime) {
		this.LocationTime = locationTime;
	}
	public String getLocationX() {
		return LocationX;
	}
	public void setLocationX(String locationX) {
		this.LocationX = locationX;
	}
	public String getLocationY() {
		return LocationY;
	}
	public void setLocationY(String locationY) {
		this.LocationY = locationY;
	}
	public String getUploadType() {
		return UploadType;
	}
	public void setUploadType(String uploadType) {
		this.UploadType = uploadType;
	}
	public String getCarriageTracking() {
		return CarriageTracking;
	}
	public void setCarriageTracking(String carriageTracking) {
		this.CarriageTracking = carriageTracking;
	}

}
