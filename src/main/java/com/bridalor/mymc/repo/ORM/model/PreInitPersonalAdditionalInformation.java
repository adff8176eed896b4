/*
 * Holds extra personal and spouse details for one user as an ORMLite row. Every column is a
 * nullable string except the id. With no @DatabaseTable annotation, the table name comes from
 * ORMLite's default for this class, and each column takes its field's name. ORMLite builds
 * instances through the empty constructor and fills the fields directly, so the getters and
 * setters are only for application code.
 */
package com.bridalor.mymc.repo.ORM.model;

import com.j256.ormlite.field.DatabaseField;

public class PreInitPersonalAdditionalInformation {
	
	/**
	 * With generatedId, an Id of 0 at create time lets the database assign the next key and writes
	 * it back into the field. Because allowGeneratedIdInsert is set, a non-zero Id such as 42 set
	 * before create is inserted as-is.
	 */
	@DatabaseField(allowGeneratedIdInsert=true,generatedId=true)
    private int Id;
	
	/**
	 * Unset string fields stay null and are stored as SQL NULL, so readers must allow null for any
	 * of these values.
	 */
	@DatabaseField
    private String UserName;
	@DatabaseField
    private String LegalName;
	@DatabaseField
    private String MaritalStatus;
	@DatabaseField
    private String PrimaryContactForRelocation;
	@DatabaseField
    private String SpouseSalutation;
	@DatabaseField
    private String SpouseFirstName;
	@DatabaseField
    private String SpouseMiddle;
	@DatabaseField
    private String SpouseLast;
	@DatabaseField 
    private String SpouseSuffix;
	@DatabaseField
    private String SpouseRelationship;
	@DatabaseField
    private String SpousePhoneNumber;
	@DatabaseField
    private String SpousePhoneExt;
	@DatabaseField
    private String SpouseEmail;
	
	/**
	 * The spouse's legal name is a separate column from the user's own LegalName, and setting one
	 * does not fill the other.
	 */
	@DatabaseField
	private String SpouseLegalName;

	
	// empty constructor for ormlite
	public PreInitPersonalAdditionalInformation(){
		
	}


	public int getId() {
		return Id;
	}

	/**
	 * Calling this with a non-zero value before create makes that value the row's key, instead of
	 * a generated one.
	 */
	public void setId(int id) {
		Id = id;
	}
	
	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getLegalName() {
		return LegalName;
	}


	public void setLegalName(String legalName) {
		LegalName = legalName;
	}


	public String getMaritalStatus() {
		return MaritalStatus;
	}


	public void setMaritalStatus(String maritalStatus) {
		MaritalStatus = maritalStatus;
	}


	public String getPrimaryContactForRelocation() {
		return PrimaryContactForRelocation;
	}


	public void setPrimaryContactForRelocation(String primaryContactForRelocation) {
		PrimaryContactForRelocation = primaryContactForRelocation;
	}


	public String getSpouseSalutation() {
		return SpouseSalutation;
	}


	public void setSpouseSalutation(String spouseSalutation) {
		SpouseSalutation = spouseSalutation;
	}


	public String getSpouseFirstName() {
		return SpouseFirstName;
	}


	public void setSpouseFirstName(String spouseFirstName) {
		SpouseFirstName = spouseFirstName;
	}


	public String getSpouseMiddle() {
		return SpouseMiddle;
	}


	public void setSpouseMiddle(String spouseMiddle) {
		SpouseMiddle = spouseMiddle;
	}


	public String getSpouseLast() {
		return SpouseLast;
	}


	public void setSpouseLast(String spouseLast) {
		SpouseLast = spouseLast;
	}


	public String getSpouseSuffix() {
		return SpouseSuffix;
	}


	public void setSpouseSuffix(String spouseSuffix) {
		SpouseSuffix = spouseSuffix;
	}
	
	public String getSpouseLegalName() {
		return SpouseLegalName;
	}


	public void setSpouseLegalName(String spouseLegalName) {
		SpouseLegalName = spouseLegalName;
	}
	

	public String getSpouseRelationship() {
		return SpouseRelationship;
	}


	public void setSpouseRelationship(String spouseRelationship) {
		SpouseRelationship = spouseRelationship;
	}


	public String getSpousePhoneNumber() {
		return SpousePhoneNumber;
	}


	public void setSpousePhoneNumber(String spousePhoneNumber) {
		SpousePhoneNumber = spousePhoneNumber;
	}


	public String getSpousePhoneExt() {
		return SpousePhoneExt;
	}


	public void setSpousePhoneExt(String spousePhoneExt) {
		SpousePhoneExt = spousePhoneExt;
	}


	public String getSpouseEmail() {
		return SpouseEmail;
	}


	public void setSpouseEmail(String spouseEmail) {
		SpouseEmail = spouseEmail;
	}
}
