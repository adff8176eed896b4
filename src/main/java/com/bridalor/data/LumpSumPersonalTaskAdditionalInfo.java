/*
 * Holds the additional details of a personal task: the transferee's legal name, marital status,
 * family members, pets, addresses, a primary contact, spouse details and phone numbers. The yes/no
 * answers hasFamilyMembers, hasPets and hasSpouse are kept as strings. Nothing ties them to the
 * matching lists or spouse fields, so hasPets can be set with no pet entries. The constructor
 * creates the four lists empty, and every string field starts null. Getters hand out the stored
 * lists themselves, so adding to a returned list changes this object.
 */
package com.bridalor.data;

import java.util.ArrayList;
import java.util.List;

public class LumpSumPersonalTaskAdditionalInfo {

	private String transfereeLegalName;
	private String maritalStatus;
	/**
	 * A string rather than a boolean, so its values depend on whatever fills it; it does not
	 * follow the size of familyMemberList.
	 */
	private String hasFamilyMembers;
	private List<LumpSumPersonalTaskFamilyMember> familyMemberList;
	private String hasPets;
	private List<LumpSumPersonalTaskPetInfo> petInfoList;
	private List<LumpSumPersonalTaskAddress> addressList;
	private String primaryContact;
	/**
	 * The spouse fields below are set independently of this flag, and none is cleared when it
	 * changes.
	 */
	private String hasSpouse;
	private String spouseSalutation;
	private String spouseFirstName;
	private String spouseMiddleName;
	private String spouseLastName;
	private String spouseSuffix;
	/**
	 * Kept apart from first, middle, last and suffix; nothing builds it from those parts.
	 */
	private String spouseLegalName;
	private String spouseRelationToTransferee;
	private String spousePhoneNumber;
	private String spousePhoneNumberExt;
	private String spouseEmail;
	/**
	 * A phone list separate from the spouse's own number fields and from LumpSumPersonalTask's
	 * phoneNumberList.
	 */
	private List<LumpSumPersonalTaskPhoneNumber> phoneNumbers;

	public LumpSumPersonalTaskAdditionalInfo() {
		super();
		// All four lists start empty so callers can add to them at once. Setting one to null
		// undoes this, and a later add on the null the getter returns throws NullPointerException.
		familyMemberList = new ArrayList<LumpSumPersonalTaskFamilyMember>();
		petInfoList = new ArrayList<LumpSumPersonalTaskPetInfo>();
		addressList = new ArrayList<LumpSumPersonalTaskAddress>();
		phoneNumbers = new ArrayList<LumpSumPersonalTaskPhoneNumber>();
	}

	public String getTransfereeLegalName() {
		return transfereeLegalName;
	}

	public void setTransfereeLegalName(String transfereeLegalName) {
		this.transfereeLegalName = transfereeLegalName;
	}

	public String getMaritalStatus() {
		return maritalStatus;
	}

	public void setMaritalStatus(String maritalStatus) {
		this.maritalStatus = maritalStatus;
	}

	public String getHasFamilyMembers() {
		return hasFamilyMembers;
	}

	public void setHasFamilyMembers(String hasFamilyMembers) {
		this.hasFamilyMembers = hasFamilyMembers;
	}

	/**
	 * Returns the live list, so changes a caller makes to it land in this object.
	 */
	public List<LumpSumPersonalTaskFamilyMember> getFamilyMemberList() {
		return familyMemberList;
	}

	/**
	 * Stores the caller's list by reference; later changes the caller makes to it show here.
	 */
	public void setFamilyMemberList(List<LumpSumPersonalTaskFamilyMember> familyMemberList) {
		this.familyMemberList = familyMemberList;
	}

	public String getHasPets() {
		return hasPets;
	}

	public void setHasPets(String hasPets) {
		this.hasPets = hasPets;
	}

	public List<LumpSumPersonalTaskPetInfo> getPetInfoList() {
		return petInfoList;
	}

	public void setPetInfoList(List<LumpSumPersonalTaskPetInfo> petInfoList) {
		this.petInfoList = petInfoList;
	}

	public List<LumpSumPersonalTaskAddress> getAddressList() {
		return addressList;
	}

	public void setAddressList(List<LumpSumPersonalTaskAddress> addressList) {
		this.addressList = addressList;
	}

	public String getPrimaryContact() {
		return primaryContact;
	}

	public void setPrimaryContact(String primaryContact) {
		this.primaryContact = primaryContact;
	}

	public String getHasSpouse() {
		return hasSpouse;
	}

	public void setHasSpouse(String hasSpouse) {
		this.hasSpouse = hasSpouse;
	}

	public String getSpouseSalutation() {
		return spouseSalutation;
	}

	public void setSpouseSalutation(String spouseSalutation) {
		this.spouseSalutation = spouseSalutation;
	}

	public String getSpouseFirstName() {
		return spouseFirstName;
	}

	public void setSpouseFirstName(String spouseFirstName) {
		this.spouseFirstName = spouseFirstName;
	}

	public String getSpouseMiddleName() {
		return spouseMiddleName;
	}

	public void setSpouseMiddleName(String spouseMiddleName) {
		this.spouseMiddleName = spouseMiddleName;
	}

	public String getSpouseLastName() {
		return spouseLastName;
	}

	public void setSpouseLastName(String spouseLastName) {
		this.spouseLastName = spouseLastName;
	}

	public String getSpouseSuffix() {
		return spouseSuffix;
	}

	public void setSpouseSuffix(String spouseSuffix) {
		this.spouseSuffix = spouseSuffix;
	}

	public String getSpouseLegalName() {
		return spouseLegalName;
	}

	public void setSpouseLegalName(String spouseLegalName) {
		this.spouseLegalName = spouseLegalName;
	}

	public String getSpouseRelationToTransferee() {
		return spouseRelationToTransferee;
	}

	public void setSpouseRelationToTransferee(String spouseRelationToTransferee) {
		this.spouseRelationToTransferee = spouseRelationToTransferee;
	}

	public String getSpousePhoneNumber() {
		return spousePhoneNumber;
	}

	public void setSpousePhoneNumber(String spousePhoneNumber) {
		this.spousePhoneNumber = spousePhoneNumber;
	}

	public String getSpousePhoneNumberExt() {
		return spousePhoneNumberExt;
	}

	public void setSpousePhoneNumberExt(String spousePhoneNumberExt) {
		this.spousePhoneNumberExt = spousePhoneNumberExt;
	}

	public String getSpouseEmail() {
		return spouseEmail;
	}

	public void setSpouseEmail(String spouseEmail) {
		this.spouseEmail = spouseEmail;
	}

	public List<LumpSumPersonalTaskPhoneNumber> getPhoneNumbers() {
		return phoneNumbers;
	}

	public void setPhoneNumbers(List<LumpSumPersonalTaskPhoneNumber> phoneNumbers) {
		this.phoneNumbers = phoneNumbers;
	}

}
