/*
 * Plain holder for one family member of a lump sum personal task; all five fields are Strings that
 * start null.
 */
package com.bridalor.data;

public class LumpSumPersonalTaskFamilyMember {

	private String firstName;
	private String lastName;
	/**
	 * Text rather than an int, so no range or format is enforced here.
	 */
	private String birthYear;
	/**
	 * A String, not a boolean, so callers compare its text; null means not set.
	 */
	private String isDependent;
	private String relationshipToTransferee;

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getBirthYear() {
		return birthYear;
	}

	public void setBirthYear(String birthYear) {
		this.birthYear = birthYear;
	}

	public String getIsDependent() {
		return isDependent;
	}

	public void setIsDependent(String isDependent) {
		this.isDependent = isDependent;
	}

	public String getRelationshipToTransferee() {
		return relationshipToTransferee;
	}

	public void setRelationshipToTransferee(String relationshipToTransferee) {
		this.relationshipToTransferee = relationshipToTransferee;
	}
}
