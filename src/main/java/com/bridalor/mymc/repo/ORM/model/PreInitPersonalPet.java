/*
 * Maps one pet row of PreInitPersonalPet through ORMLite; several pets are several rows.
 */
package com.bridalor.mymc.repo.ORM.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A pet moving with the user.
 */
@DatabaseTable(tableName = "PreInitPersonalPet")
public class PreInitPersonalPet {

	/**
	 * Generated on insert unless already set.
	 */
	@DatabaseField(allowGeneratedIdInsert=true,generatedId=true)
	private int Id;
	@DatabaseField
	private String UserName;
	@DatabaseField
	private String PetType;

	// empty constructor for ormlite
	public PreInitPersonalPet() {
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getPetType() {
		return PetType;
	}

	public void setPetType(String petType) {
		PetType = petType;
	}
}
