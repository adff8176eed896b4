/*
 * Serializable value object for one contact: company, name, email and phone, plus id and
 * description pairs for contact type and service type, all kept as strings and set and read
 * through matching accessors.
 */
package com.bridalor.data;

import java.io.Serializable;

public class ContactDetail implements Serializable {

	/**
	 * Explicit version id for the serialized form; changing it makes previously serialized
	 * instances fail to deserialize.
	 */
	private static final long serialVersionUID = -8645880528237034481L;

	/**
	 * Each field starts explicitly null, so a getter returns null for anything never set and
	 * callers must handle that.
	 */
	private String companyName = null;
	private String contactId = null;
	private String contactTypeDescription = null;
	/**
	 * Identifiers are held as strings, not numbers, so compare them with equals rather than ==.
	 */
	private String contactTypeId = null;
	private String emailAddress = null;
	private String name = null;
	private String phone = null;
	/**
	 * serviceTypeId and serviceTypeDescription are set independently, and nothing keeps the
	 * description in step with the id.
	 */
	private String serviceTypeDescription = null;
	private String serviceTypeId = null;

	public void setCompanyName(String companyName)
	{
		this.companyName = companyName;
	}
	public String getCompanyName()
	{
		return this.companyName;
	}

	public void setContactId(String contactId)
	{
		this.contactId = contactId;
	}
	public String getContactId()
	{
		return this.contactId;
	}

	public void setContactTypeDescription(String contactTypeDescription)
	{
		this.contactTypeDescription = contactTypeDescription;
	}
	public String getContactTypeDescription()
	{
		return this.contactTypeDescription;
	}

	public void setContactTypeId(String contactTypeId)
	{
		this.contactTypeId = contactTypeId;
	}
	public String getContactTypeId()
	{
		return this.contactTypeId;
	}

	public void setEmailAddress(String emailAddress)
	{
		this.emailAddress = emailAddress;
	}
	public String getEmailAddress()
	{
		return this.emailAddress;
	}

	public void setName(String name)
	{
		this.name = name;
	}
	public String getName()
	{
		return this.name;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}
	public String getPhone()
	{
		return this.phone;
	}

	public void setServiceTypeDescription(String serviceTypeDescription)
	{
		this.serviceTypeDescription = serviceTypeDescription;
	}
	public String getServiceTypeDescription()
	{
		return this.serviceTypeDescription;
	}

	public void setServiceTypeId(String serviceTypeId)
	{
		this.serviceTypeId = serviceTypeId;
	}
	public String getServiceTypeId()
	{
		return this.serviceTypeId;
	}


}
