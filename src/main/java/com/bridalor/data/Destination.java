/*
 * Holds one location of the move as plain properties. The coordinates are decimal strings, so a
 * caller parses them before any arithmetic; for example, Double.parseDouble("47.25") gives 47.25,
 * while parsing a null or empty value throws instead.
 */
package com.bridalor.data;

/**
 * A location of the move (e.g. "New Home"); latitude and longitude are decimal strings.
 */
public class Destination {

	/**
	 * An int, so it reads 0 until setDestinationId is called.
	 */
	private int destinationId;
	private String addressTypeId;
	private String addressTypeName;
	private String address1;
	private String address2;
	private String city;
	private String state;
	private String postalCode;
	private String country;
	/**
	 * Null until set; getLatitude and getLongitude return the text exactly as stored, with no
	 * check that it is numeric.
	 */
	private String latitude;
	private String longitude;

	public int getDestinationId() {
		return destinationId;
	}

	public void setDestinationId(int destinationId) {
		this.destinationId = destinationId;
	}

	public String getAddressTypeId() {
		return addressTypeId;
	}

	public void setAddressTypeId(String addressTypeId) {
		this.addressTypeId = addressTypeId;
	}

	public String getAddressTypeName() {
		return addressTypeName;
	}

	public void setAddressTypeName(String addressTypeName) {
		this.addressTypeName = addressTypeName;
	}

	public String getAddress1() {
		return address1;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
