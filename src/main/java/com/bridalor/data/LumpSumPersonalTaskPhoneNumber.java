/*
 * Plain holder for one phone number of a lump sum personal task, with the extension kept apart
 * from the number.
 */
package com.bridalor.data;

public class LumpSumPersonalTaskPhoneNumber {

	private String phoneType;
	private String phone;
	private String phoneExt;
	/**
	 * A String rather than a boolean, so whether a number is primary is read by comparing this
	 * text; null means not set.
	 */
	private String phoneIsPrimary;

	public String getPhoneType() {
		return phoneType;
	}

	public void setPhoneType(String phoneType) {
		this.phoneType = phoneType;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhoneExt() {
		return phoneExt;
	}

	public void setPhoneExt(String phoneExt) {
		this.phoneExt = phoneExt;
	}

	public String getPhoneIsPrimary() {
		return phoneIsPrimary;
	}

	public void setPhoneIsPrimary(String phoneIsPrimary) {
		this.phoneIsPrimary = phoneIsPrimary;
	}
}
