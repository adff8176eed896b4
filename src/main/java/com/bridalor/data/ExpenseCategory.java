package com.bridalor.data;

import java.io.Serializable;
import java.util.List;

/**
 * An expense category; a parent category holds its child categories.
 */
public class ExpenseCategory implements Serializable {

	private static final long serialVersionUID = 3376049912870046131L;

	private int id;
	private String description;
	private List<ExpenseCategory> childCategories;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<ExpenseCategory> getChildCategories() {
		return childCategories;
	}

	public void setChildCategories(List<ExpenseCategory> childCategories) {
		this.childCategories = childCategories;
	}
}
