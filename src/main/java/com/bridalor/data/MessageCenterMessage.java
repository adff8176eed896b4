/*
 * Mutable bean for one message center item: its id, title, body, type code, action flag, creation
 * and acknowledgement times as text, and a list of MessageCenterDetail entries. Each accessor
 * stores or returns its field as given, with no checks between fields.
 */
package com.bridalor.data;

import java.util.List;

public class MessageCenterMessage {

	/**
	 * These codes are instance fields, final but not static, so each object carries its own copy
	 * and code must read them through an instance. setTypeCode accepts any string and does not
	 * compare it with them.
	 */
	public final String MESSAGE_TYPE_CODE_SURVEY = "MESSAGE_TYPE_SURVEY";
	public final String MESSAGE_TYPE_CODE_NOTIFICATION = "MESSAGE_TYPE_NOTIFICATION";
	public final String MESSAGE_TYPE_CODE_THREAD = "MESSAGE_TYPE_THREAD";
		
	private int messageId;
	private String relatedTypeIdentifier;
	private String messageTitle;
	private String typeCode;
	private boolean isRequireAction;
	private String messageBody;
	/**
	 * This is null until setDetailsList is called. The setter keeps the caller's list reference,
	 * so later changes to that list show here.
	 */
	private List<MessageCenterDetail> detailsList;
	/**
	 * Both timestamps are kept as unparsed strings and stay null until set.
	 */
	private String AckDtm;
	private String CreateDtm;
	
	public int getMessageId() {
		return messageId;
	}
	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}
	public String getRelatedTypeIdentifier() {
		return relatedTypeIdentifier;
	}
	public void setRelatedTypeIdentifier(String relatedTypeIdentifier) {
		this.relatedTypeIdentifier = relatedTypeIdentifier;
	}
	public String getMessageTitle() {
		return messageTitle;
	}
	public void setMessageTitle(String messageTitle) {
		this.messageTitle = messageTitle;
	}
	public String getTypeCode() {
		return typeCode;
	}
	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}
	public boolean isRequireAction() {
		return isRequireAction;
	}
	public void setRequireAction(boolean isRequireAction) {
		this.isRequireAction = isRequireAction;
	}
	public String getMessageBody() {
		return messageBody;
	}
	public void setMessageBody(String messageBody) {
		this.messageBody = messageBody;
	}
	public List<MessageCenterDetail> getDetailsList() {
		return detailsList;
	}
	public void setDetailsList(List<MessageCenterDetail> DetailsList) {
		this.detailsList = DetailsList;
	}
	public void setAckDtm(String AckDtm) {
		this.AckDtm = AckDtm;	
	}
	public String getAckDtm() {
		return AckDtm;		
	}
	public void setCreateDtm(String CreateDtm) {
		this.CreateDtm = CreateDtm;
	}
	public String getCreateDtm() {
		return CreateDtm;	
	}
}
