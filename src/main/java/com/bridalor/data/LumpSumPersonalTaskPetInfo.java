/*
 * Plain holder for one pet of a lump sum personal task; petType is free text.
 */
package com.bridalor.data;

public class LumpSumPersonalTaskPetInfo {

	private String petType;

	public String getPetType() {
		return petType;
	}

	public void setPetType(String petType) {
		this.petType = petType;
	}
}
