/*
 * Represents one node of a category tree: an id, a code, a display name, a display order, and a
 * list of child categories of the same type, so a whole hierarchy hangs from its root nodes.
 * Nothing here sorts children by display order. The class is Serializable without a
 * serialVersionUID, so that id is computed from the class shape.
 */
package com.bridalor.data;

import java.io.Serializable;
import java.util.List;

public class LumpSumCategory implements Serializable {

	private String categoryId;
	private String categoryCode;
	private String categoryDisplayName;
	private int categoryDisplayOrder;
	/**
	 * Stays null until set, as a leaf may leave it, so readers need a null check before iterating.
	 */
	private List<LumpSumCategory> childCategories;

	public LumpSumCategory() {
		super();
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryCode() {
		return categoryCode;
	}

	public void setCategoryCode(String categoryCode) {
		this.categoryCode = categoryCode;
	}

	public String getCategoryDisplayName() {
		return categoryDisplayName;
	}

	public void setCategoryDisplayName(String categoryDisplayName) {
		this.categoryDisplayName = categoryDisplayName;
	}

	public int getCategoryDisplayOrder() {
		return categoryDisplayOrder;
	}

	public void setCategoryDisplayOrder(int categoryDisplayOrder) {
		this.categoryDisplayOrder = categoryDisplayOrder;
	}

	public List<LumpSumCategory> getChildCategories() {
		return childCategories;
	}

	public void setChildCategories(List<LumpSumCategory> childCategories) {
		this.childCategories = childCategories;
	}

}
