package com.bridalor.data;

import java.util.List;

/**
 * The outcome of a password change; on failure, the rules the new password broke.
 */
public class ChangePasswordResponse {

	private boolean success;
	private List<String> validationErrors;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public List<String> getValidationErrors() {
		return validationErrors;
	}

	public void setValidationErrors(List<String> validationErrors) {
		this.validationErrors = validationErrors;
	}
}
