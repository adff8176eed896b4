/*
 * Holds one PreInitPersonalInformation row for ORMLite, which persists the private fields under
 * their own names as columns. The screens fill it through the setters and read it back through the
 * getters.
 */
package com.bridalor.mymc.repo.ORM.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The personal information form of the lump sum personal task, one row per user.
 */
@DatabaseTable(tableName = "PreInitPersonalInformation")
public class PreInitPersonalInformation {

	/**
	 * Generated on insert when 0; allowGeneratedIdInsert keeps an Id that is already set.
	 */
	@DatabaseField(allowGeneratedIdInsert=true,generatedId=true)
	private int Id;
	@DatabaseField
	private String UserName;
	@DatabaseField
	private String Salutation;
	@DatabaseField
	private String FirstName;
	@DatabaseField
	private String Middle;
	@DatabaseField
	private String Last;
	@DatabaseField
	private String Suffix;
	/** Null until answered, so a new form asks for it. */
	@DatabaseField
	private Boolean HasRelocatedBefore;
	/**
	 * Experience and homeownership are free text; nothing here limits their values.
	 */
	@DatabaseField
	private String RelocationExperience;
	@DatabaseField
	private String CurrentHomeownership;
	@DatabaseField
	private String EmailAddress;

	// empty constructor for ormlite
	public PreInitPersonalInformation() {
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getSalutation() {
		return Salutation;
	}

	public void setSalutation(String salutation) {
		Salutation = salutation;
	}

	public String getFirstName() {
		return FirstName;
	}

	public void setFirstName(String firstName) {
		FirstName = firstName;
	}

	public String getMiddle() {
		return Middle;
	}

	public void setMiddle(String middle) {
		Middle = middle;
	}

	public String getLast() {
		return Last;
	}

	public void setLast(String last) {
		Last = last;
	}

	public String getSuffix() {
		return Suffix;
	}

	public void setSuffix(String suffix) {
		Suffix = suffix;
	}

	/**
	 * Returns the boxed value, so null is possible; unboxing it into a boolean before the question
	 * is answered throws a NullPointerException.
	 */
	public Boolean isHasRelocatedBefore() {
		return HasRelocatedBefore;
	}

	/**
	 * Takes a primitive, so once answered the value cannot be set back to null through this
	 * setter.
	 */
	public void setHasRelocatedBefore(boolean hasRelocatedBefore) {
		HasRelocatedBefore = hasRelocatedBefore;
	}

	public String getRelocationExperience() {
		return RelocationExperience;
	}

	public void setRelocationExperience(String relocationExperience) {
		RelocationExperience = relocationExperience;
	}

	public String getCurrentHomeownership() {
		return CurrentHomeownership;
	}

	public void setCurrentHomeownership(String currentHomeownership) {
		CurrentHomeownership = currentHomeownership;
	}

	public String getEmailAddress() {
		return EmailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		EmailAddress = emailAddress;
	}
}
