/*
 * Maps one row of the PreInitPersonalAddress table through ORMLite, which reads and writes the
 * private fields directly and, with no columnName given, uses each field name as its column name.
 * Each row carries its UserName and its AddressType, and the getters and setters pass the address
 * fields between the form and the row.
 */
package com.bridalor.mymc.repo.ORM.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One address of the user, by AddressType (e.g. the new home's mailing address).
 */
@DatabaseTable(tableName = "PreInitPersonalAddress")
public class PreInitPersonalAddress {

	/**
	 * ORMLite fills Id from the database on insert when it is 0; allowGeneratedIdInsert lets an
	 * object whose Id is already set be inserted with that Id.
	 */
	@DatabaseField(allowGeneratedIdInsert=true,generatedId=true)
	private int Id;
	@DatabaseField
	private String UserName;
	/**
	 * A free-text label; several address types for one user are several rows.
	 */
	@DatabaseField
	private String AddressType;
	@DatabaseField
	private String Address1;
	@DatabaseField
	private String Address2;
	@DatabaseField
	private String Address3;
	@DatabaseField
	private String City;
	@DatabaseField
	private String State;
	@DatabaseField
	private String ZipCode;
	@DatabaseField
	private String Country;

	// empty constructor for ormlite
	public PreInitPersonalAddress() {
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getAddressType() {
		return AddressType;
	}

	public void setAddressType(String addressType) {
		AddressType = addressType;
	}

	public String getAddress1() {
		return Address1;
	}

	public void setAddress1(String address1) {
		Address1 = address1;
	}

	public String getAddress2() {
		return Address2;
	}

	public void setAddress2(String address2) {
		Address2 = address2;
	}

	public String getAddress3() {
		return Address3;
	}

	public void setAddress3(String address3) {
		Address3 = address3;
	}

	public String getCity() {
		return City;
	}

	public void setCity(String city) {
		City = city;
	}

	public String getState() {
		return State;
	}

	public void setState(String state) {
		State = state;
	}

	public String getZipCode() {
		return ZipCode;
	}

	public void setZipCode(String zipCode) {
		ZipCode = zipCode;
	}

	public String getCountry() {
		return Country;
	}

	public void setCountry(String country) {
		Country = country;
	}
}
