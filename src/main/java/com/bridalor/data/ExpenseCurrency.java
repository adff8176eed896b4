package com.bridalor.data;

import java.io.Serializable;

/**
 * A currency offered for expenses. The description must be set, because the list is sorted by it.
 */
public class ExpenseCurrency implements Serializable {

	private static final long serialVersionUID = -1609825342201177467L;

	private String code;
	private String description;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
