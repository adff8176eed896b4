/*
 * Mutable mailing address for check remittance, with an int id, a type id, nickname, mailing name,
 * street line, city, state, postal code and country, each set and read through its own accessor.
 */
package com.bridalor.data;

public class ExpenseRemittanceAddress
{

	/**
	 * Primitive int, so an address never given an id reads as 0.
	 */
	private int addressId;
	/**
	 * Holds a single address line; there is no second line field.
	 */
	private String addressLine;
	/**
	 * A string, unlike addressId, so compare it with equals.
	 */
	private String addressTypeId;
	private String city;
	private String country;
	private String mailingName;
	private String nickname;
	private String postalCode;
	/**
	 * Stored as given, with no check against the country.
	 */
	private String state;

	public int getAddressId()
	{
		return this.addressId;
	}

	public String getAddressLine()
	{
		return this.addressLine;
	}

	public String getAddressTypeId()
	{
		return this.addressTypeId;
	}

	public String getCity()
	{
		return this.city;
	}

	public String getCountry()
	{
		return this.country;
	}

	public String getMailingName()
	{
		return this.mailingName;
	}

	public String getNickname()
	{
		return this.nickname;
	}

	public String getState()
	{
		return this.state;
	}

	public String getPostalCode()
	{
		return this.postalCode;
	}

	public void setAddressId(int addressId)
	{
		this.addressId = addressId;
	}

	public void setAddressLine(String addressLine)
	{
		this.addressLine = addressLine;
	}

	public void setAddressTypeId(String addressTypeId)
	{
		this.addressTypeId = addressTypeId;
	}

	public void setCity(String city)
	{
		this.city = city;
	}

	public void setCountry(String country)
	{
		this.country = country;
	}

	public void setMailingName(String mailingName)
	{
		this.mailingName = mailingName;
	}

	public void setNickname(String nickname)
	{
		this.nickname = nickname;
	}

	public void setState(String state)
	{
		this.state = state;
	}

	public void setPostalCode(String postalCode)
	{
		this.postalCode = postalCode;
	}

}
