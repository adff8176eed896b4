package com.bridalor.data;

import java.io.Serializable;

/**
 * One entry of the expense lookup lists: an id and the text shown for it.
 */
public class ExpenseLookupItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String description;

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
}
