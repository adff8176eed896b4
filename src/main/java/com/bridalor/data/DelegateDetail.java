/*
 * Serializable record of a delegate holding an id, email, first and last name and a type string,
 * filled either by the five-argument constructor or by setters.
 */
package com.bridalor.data;

import java.io.Serializable;

public class DelegateDetail implements Serializable 
{

	private static final long serialVersionUID = -8645880528237034481L;

	/**
	 * The no-argument form leaves every field null, for filling through the setters.
	 */
	public DelegateDetail(){}
	
	/**
	 * Arguments come in the order id, email, first name, last name, type, which differs from the
	 * field declaration order, so check positions when calling.
	 */
	public DelegateDetail(String id, String email, String firstName, String lastName, String type) 
	{
		delegateId = id;
		dFirstName = firstName;
		dEmail = email;
		dLastName = lastName;
		dType = type;
	}
	private String delegateId;
	private String dEmail;
	private String dFirstName;
	private String dLastName;
	private String dType;

	public void setDelegateId(String id)
	{
		this.delegateId = id;
	}
	public String getDelegateId()
	{
		return this.delegateId;
	}

	public void setDEmail(String email)
	{
		this.dEmail = email;
	}
	public String getDEmail()
	{
		return this.dEmail;
	}

	public void setDFirstName(String firstname)
	{
		this.dFirstName = firstname;
	}
	public String getDFirstName()
	{
		return this.dFirstName;
	}
	
	public void setDLastName(String lastname)
	{
		this.dLastName = lastname;
	}
	public String getDLastName()
	{
		return this.dLastName;
	}
	public String getdType()
	{
		return this.dType;
	}
	public void setdType(String dType)
	{
		this.dType = dType;
	}
}
