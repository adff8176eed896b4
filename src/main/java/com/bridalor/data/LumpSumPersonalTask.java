/*
 * Groups one personal task: a task id, personal information, additional information and a list of
 * phone numbers. The constructor creates empty sub-objects and an empty list, so a new task can be
 * filled through its getters without null checks, and only taskId starts null. Setters replace
 * those objects outright and can put null back.
 */
package com.bridalor.data;

import java.util.ArrayList;
import java.util.List;

public class LumpSumPersonalTask {

	private String taskId;
	private LumpSumPersonalTaskPersonalInfo personalInformation;
	private LumpSumPersonalTaskAdditionalInfo additionalInfo;
	private List<LumpSumPersonalTaskPhoneNumber> phoneNumberList;

	public LumpSumPersonalTask() {
		super();
		personalInformation = new LumpSumPersonalTaskPersonalInfo();
		additionalInfo = new LumpSumPersonalTaskAdditionalInfo();
		// This list is separate from the phoneNumbers list inside
		// LumpSumPersonalTaskAdditionalInfo; nothing here keeps the two in step.
		phoneNumberList = new ArrayList<LumpSumPersonalTaskPhoneNumber>();
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public LumpSumPersonalTaskPersonalInfo getPersonalInformation() {
		return personalInformation;
	}

	public void setPersonalInformation(LumpSumPersonalTaskPersonalInfo personalInformation) {
		this.personalInformation = personalInformation;
	}

	public LumpSumPersonalTaskAdditionalInfo getAdditionalInfo() {
		return additionalInfo;
	}

	public void setAdditionalInfo(LumpSumPersonalTaskAdditionalInfo additionalInfo) {
		this.additionalInfo = additionalInfo;
	}

	public List<LumpSumPersonalTaskPhoneNumber> getPhoneNumberList() {
		return phoneNumberList;
	}

	public void setPhoneNumberList(List<LumpSumPersonalTaskPhoneNumber> phoneNumberList) {
		this.phoneNumberList = phoneNumberList;
	}

}
