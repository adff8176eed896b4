package com.bridalor.data;

/**
 * The user's customer satisfaction answer. The comment is null when skipped.
 */
public class FastFeedbackResponse {

	private int level;
	private boolean canContact;
	private String comment;

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public boolean getCanContact() {
		return canContact;
	}

	public void setCanContact(boolean canContact) {
		this.canContact = canContact;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
