/*
 * Holds one detail entry of a message center item as a mutable bean: a numeric id, the text, title
 * and sender, and the numeric id of its parent message. The accessors store and return values with
 * no checks.
 */
package com.bridalor.data;

public class MessageCenterDetail {

	private int id;
	private String message;
	/**
	 * A plain int link back to a parent message. It is 0 until set, and nothing here checks that
	 * such a message exists.
	 */
	private int messageCenterID;
	private String sentBy;
	private String title;
	
	
	public int getId() {
		return id;
	}
	public void setId(int Id) {
		this.id = Id;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String Message) {
		this.message = Message;
	}
	public int getMessageCenterID() {
		return messageCenterID;
	}
	public void setMessageCenterID(int MessageCenterID) {
		this.messageCenterID = MessageCenterID;
	}
	public String getSentBy() {
		return sentBy;
	}
	public void setSentBy(String SentBy) {
		this.sentBy = SentBy;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String Title) {
		this.title = Title;
	}
	
	
	
}
