/*
 * Maps one family member row of PreInitPersonalFamilyMember through ORMLite, each field stored
 * under its own name as the column; UserName ties the row to its user.
 */
package com.bridalor.mymc.repo.ORM.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A family member moving with the user.
 */
@DatabaseTable(tableName = "PreInitPersonalFamilyMember")
public class PreInitPersonalFamilyMember {

	/**
	 * Generated on insert when 0; allowGeneratedIdInsert keeps an Id that is already set.
	 */
	@DatabaseField(allowGeneratedIdInsert=true,generatedId=true)
	private int Id;
	@DatabaseField
	private String UserName;
	@DatabaseField
	private String FirstName;
	@DatabaseField
	private String LastName;
	/**
	 * Held as text, not a number, so no year range is checked here.
	 */
	@DatabaseField
	private String BirthYear;
	/**
	 * A primitive, so a new row stores false until setDependent is called.
	 */
	@DatabaseField
	private boolean Dependent;
	@DatabaseField
	private String RelationToTransferee;

	// empty constructor for ormlite
	public PreInitPersonalFamilyMember() {
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getFirstName() {
		return FirstName;
	}

	public void setFirstName(String firstName) {
		FirstName = firstName;
	}

	public String getLastName() {
		return LastName;
	}

	public void setLastName(String lastName) {
		LastName = lastName;
	}

	public String getBirthYear() {
		return BirthYear;
	}

	public void setBirthYear(String birthYear) {
		BirthYear = birthYear;
	}

	public boolean isDependent() {
		return Dependent;
	}

	public void setDependent(boolean dependent) {
		Dependent = dependent;
	}

	public String getRelationToTransferee() {
		return RelationToTransferee;
	}

	public void setRelationToTransferee(String relationToTransferee) {
		RelationToTransferee = relationToTransferee;
	}
}
