/*
 * Serializable holder for a check's mailing address. For remittance method 2,
 * ExpenseUtils.validatePaymentMethod needs mailingName, line1, city, state, postalCode and country
 * all non-blank; addressId and nickname are not checked there.
 * ExpenseUtils.convertExpenseReportToJSON copies every field into RemitAddress.
 */
package com.bridalor.data;

import java.io.Serializable;

/**
 * The address a check is mailed to, as held in an expense report's remittance.
 */
public class MailingAddress implements Serializable {

	/**
	 * Fixed, so a stored address stays readable after edits to this class as long as the field set
	 * stays compatible.
	 */
	private static final long serialVersionUID = -2915036640188723314L;

	/**
	 * An int, so it is 0 until set and is sent as AddressId either way.
	 */
	private int addressId;
	private String mailingName;
	private String nickname;
	private String line1;
	private String city;
	private String state;
	private String postalCode;
	private String country;

	public int getAddressId() {
		return addressId;
	}

	public void setAddressId(int addressId) {
		this.addressId = addressId;
	}

	public String getMailingName() {
		return mailingName;
	}

	public void setMailingName(String mailingName) {
		this.mailingName = mailingName;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getLine1() {
		return line1;
	}

	public void setLine1(String line1) {
		this.line1 = line1;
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

	public String getPostalCode() {
		return postalCode;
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
}
