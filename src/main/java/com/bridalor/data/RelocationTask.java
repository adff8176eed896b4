/*
 * Plain holder for one relocation task. The title, description, due date and status are Strings,
 * so the due date is not parsed or checked here.
 */
package com.bridalor.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A task of the relocation. The required-fields list starts empty.
 */
public class RelocationTask {

	private String taskTitle;
	private String taskDescription;
	private String taskDueDate;
	private String taskStatus;
	/**
	 * Starts as an empty ArrayList, so getRequiredFields can be iterated without a null check.
	 * Calling setRequiredFields(null) would undo that and make the getter return null.
	 */
	private List<String> requiredFields = new ArrayList<String>();

	public String getTaskTitle() {
		return taskTitle;
	}

	public void setTaskTitle(String taskTitle) {
		this.taskTitle = taskTitle;
	}

	public String getTaskDescription() {
		return taskDescription;
	}

	public void setTaskDescription(String taskDescription) {
		this.taskDescription = taskDescription;
	}

	public String getTaskDueDate() {
		return taskDueDate;
	}

	public void setTaskDueDate(String taskDueDate) {
		this.taskDueDate = taskDueDate;
	}

	public String getTaskStatus() {
		return taskStatus;
	}

	public void setTaskStatus(String taskStatus) {
		this.taskStatus = taskStatus;
	}

	public List<String> getRequiredFields() {
		return requiredFields;
	}

	public void setRequiredFields(List<String> requiredFields) {
		this.requiredFields = requiredFields;
	}
}
