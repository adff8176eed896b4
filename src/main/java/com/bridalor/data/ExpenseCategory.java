package com.bridalor.data;

import java.util.List;

/**
 * An expense category; a parent category holds its child categories.
 */
public class ExpenseCategory extends ExpenseLookupItem {

	private static final long serialVersionUID = 3376049912870046131L;

	private List<ExpenseCategory> childCategories;

	public List<ExpenseCategory> getChildCategories() {
		return childCategories;
	}

	public void setChildCategories(List<ExpenseCategory> childCategories) {
		this.childCategories = childCategories;
	}
}
