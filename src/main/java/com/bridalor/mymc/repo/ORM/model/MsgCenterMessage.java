/*
 * Holds one message-center message as an ORMLite row in the "MsgCenterMessages" table, filled by
 * DataRepoMapper from data-layer messages. With no column names given, each column is named after
 * its field, so renaming a field renames its column.
 */
package com.bridalor.mymc.repo.ORM.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "MsgCenterMessages")
public class MsgCenterMessage {
	/**
	 * This is the primary key, taken as given from the message id rather than generated. A second
	 * message with the same id maps to the same row.
	 */
	@DatabaseField(id = true)
	private int MessageId;

	@DatabaseField
	private String RelatedTypeIdentifier;
	@DatabaseField
	private String MessageTitle;
	@DatabaseField
	private String TypeCode;
	@DatabaseField
	private boolean IsRequireAction;
	@DatabaseField
	private String MessageBody;
	
	/**
	 * Stored as epoch milliseconds in a numeric column, not as an SQL date. A null date is stored
	 * as null.
	 */
	@DatabaseField(dataType = DataType.DATE_LONG)
	private Date messageDtm;
	/**
	 * IsSeen and IsRead are independent flags. The mapper sets IsRead from the acknowledgement
	 * time and leaves IsSeen false.
	 */
	@DatabaseField
	private boolean IsSeen;
	@DatabaseField
	private boolean IsRead;
	
	public MsgCenterMessage() {
	}

	public int getMessageId() {
		return MessageId;
	}

	public void setMessageId(int messageId) {
		MessageId = messageId;
	}

	public String getRelatedTypeIdentifier() {
		return RelatedTypeIdentifier;
	}

	public void setRelatedTypeIdentifier(String relatedTypeIdentifier) {
		RelatedTypeIdentifier = relatedTypeIdentifier;
	}

	public String getMessageTitle() {
		return MessageTitle;
	}

	public void setMessageTitle(String messageTitle) {
		MessageTitle = messageTitle;
	}

	public String getTypeCode() {
		return TypeCode;
	}

	public void setTypeCode(String typeCode) {
		TypeCode = typeCode;
	}

	public boolean getIsRequireAction() {
		return IsRequireAction;
	}

	public void setIsRequireAction(boolean isRequireAction) {
		IsRequireAction = isRequireAction;
	}

	public String getMessageBody() {
		return MessageBody;
	}

	public void setMessageBody(String messageBody) {
		MessageBody = messageBody;
	}

	public Date getMessageDtm() {
		return messageDtm;
	}

	public void setMessageDtm(Date messageDtm) {
		this.messageDtm = messageDtm;
	}

	public boolean getIsSeen() {
		return IsSeen;
	}

	public void setIsSeen(boolean isSeen) {
		IsSeen = isSeen;
	}

	public boolean getIsRead() {
		return IsRead;
	}

	public void setIsRead(boolean isRead) {
		IsRead = isRead;
	}
	
}
