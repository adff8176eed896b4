/*
 * Maps one phone number row through ORMLite, each field under its own name, with the extension
 * kept apart from the number.
 */
package com.bridalor.mymc.repo.ORM.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One phone number of the user, by PhoneNumberType.
 */
@DatabaseTable(tableName = "PreInitPersonalPhoneNumber")
public class PreInitPersonalPhoneNumber {

	/**
	 * Generated on insert when 0.
	 */
	@DatabaseField(allowGeneratedIdInsert=true,generatedId=true)
	private int Id;
	@DatabaseField
	private String UserName;
	@DatabaseField
	private String PhoneNumberType;
	/**
	 * Number and extension are text, so leading zeros and separators stay as entered.
	 */
	@DatabaseField
	private String PhoneNumber;
	@DatabaseField
	private String PhoneNumberExt;
	/**
	 * A primitive, so false on a new row until setPrimary(true).
	 */
	@DatabaseField
	private boolean Primary;

	// empty constructor for ormlite
	public PreInitPersonalPhoneNumber() {
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getPhoneNumberType() {
		return PhoneNumberType;
	}

	public void setPhoneNumberType(String phoneNumberType) {
		PhoneNumberType = phoneNumberType;
	}

	public String getPhoneNumber() {
		return PhoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		PhoneNumber = phoneNumber;
	}

	public String getPhoneNumberExt() {
		return PhoneNumberExt;
	}

	public void setPhoneNumberExt(String phoneNumberExt) {
		PhoneNumberExt = phoneNumberExt;
	}

	public boolean isPrimary() {
		return Primary;
	}

	public void setPrimary(boolean primary) {
		Primary = primary;
	}
}
