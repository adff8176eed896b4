/*
 * Plain holder for the personal details of a lump sum personal task: the name parts, two answers
 * about earlier relocation, the home status and an email. Each is a String that starts null and is
 * stored exactly as given.
 */
package com.bridalor.data;

public class LumpSumPersonalTaskPersonalInfo {

	private String salutation;
	private String firstName;
	private String middleName;
	private String lastName;
	private String suffix;
	/**
	 * Kept as text rather than a boolean, so callers compare its string value; previousExperience
	 * is a separate free-text field.
	 */
	private String haveYouRelocatedBefore;
	private String previousExperience;
	private String homeownerRenter;
	/**
	 * No format check happens here; the value is stored and returned unchanged.
	 */
	private String email;

	public String getSalutation() {
		return salutation;
	}

	public void setSalutation(String salutation) {
		this.salutation = salutation;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public String getHaveYouRelocatedBefore() {
		return haveYouRelocatedBefore;
	}

	public void setHaveYouRelocatedBefore(String haveYouRelocatedBefore) {
		this.haveYouRelocatedBefore = haveYouRelocatedBefore;
	}

	public String getPreviousExperience() {
		return previousExperience;
	}

	public void setPreviousExperience(String previousExperience) {
		this.previousExperience = previousExperience;
	}

	public String getHomeownerRenter() {
		return homeownerRenter;
	}

	public void setHomeownerRenter(String homeownerRenter) {
		this.homeownerRenter = homeownerRenter;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
