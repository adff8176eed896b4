/*
 * Plain holder for one address of a lump sum personal task, with three free-text street lines;
 * every part is a String that starts null.
 */
package com.bridalor.data;

public class LumpSumPersonalTaskAddress {

	/**
	 * Free text; no value list is enforced here.
	 */
	private String addressType;
	private String address1;
	private String address2;
	private String address3;
	private String city;
	private String state;
	/**
	 * A String rather than a number, so a code such as "02134" keeps its leading zero and letters
	 * are accepted.
	 */
	private String zip;
	private String country;

	public String getAddressType() {
		return addressType;
	}

	public void setAddressType(String addressType) {
		this.addressType = addressType;
	}

	public String getAddress1() {
		return address1;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public String getAddress2() {
		return address2;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public String getAddress3() {
		return address3;
	}

	public void setAddress3(String address3) {
		this.address3 = address3;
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

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}
}
