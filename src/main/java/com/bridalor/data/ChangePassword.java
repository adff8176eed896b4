/*
 * Carries the fields of one password change request as plain properties. Nothing here checks them,
 * so every String starts null and acknowledged starts false until it is set.
 */
package com.bridalor.data;

/**
 * A password change request.
 */
public class ChangePassword {

	private String email;
	private String oldPassword;
	private String password;
	/**
	 * Kept as a String, the same type as the keys of SecretQuestions.getQuestions().
	 */
	private String secretQuestionID;
	private String secretAnswer;
	private boolean acknowledged;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getOldPassword() {
		return oldPassword;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSecretQuestionID() {
		return secretQuestionID;
	}

	public void setSecretQuestionID(String secretQuestionID) {
		this.secretQuestionID = secretQuestionID;
	}

	public String getSecretAnswer() {
		return secretAnswer;
	}

	public void setSecretAnswer(String secretAnswer) {
		this.secretAnswer = secretAnswer;
	}

	/**
	 * Returns the primitive flag, which is false until setAcknowledged(true) is called.
	 */
	public boolean getAcknowledged() {
		return acknowledged;
	}

	public void setAcknowledged(boolean acknowledged) {
		this.acknowledged = acknowledged;
	}
}
