/*
 * Serializable record of how a payment is sent: a remittance id, a numeric method code, a bank
 * account and a mailing address. Two helpers translate method codes 1 and 2 to and from display
 * labels. remitMethodName is a separate field that neither helper reads or writes.
 */
package com.bridalor.data;

import java.io.Serializable;

public class RemittanceInformation implements Serializable {

	private static final long serialVersionUID = -9026190587324331252L;
	
	private int remittanceId;
	private int remitMethodId; //1 for Direct Deposit and 2 for Check via Mail
	private BankAccount remitAccount;
	private MailingAddress remitAddress;
	private String remitMethodName;
	
	/**
	 * Uses -1 for both ids as the not-set marker and leaves remitMethodName null.
	 */
	public RemittanceInformation() {
		remittanceId = -1;
		remitMethodId = -1;
		remitAccount = null;
		remitAddress = null;
	}
	
	public RemittanceInformation(int remittanceId, int remitMethodId, BankAccount remitAccount,
			MailingAddress remitAddress) {
		this.remittanceId = remittanceId;
		this.remitMethodId = remitMethodId;
		this.remitAccount = remitAccount;
		this.remitAddress = remitAddress;
	}

	public int getRemittanceId() {
		return remittanceId;
	}

	public void setRemittanceId(int remittance_ID) {
		this.remittanceId = remittance_ID;
	}

	public int getRemitMethodId() {
		return remitMethodId;
	}

	public void setRemitMethodId(int remitMethodId) {
		this.remitMethodId = remitMethodId;
	}

	public String getRemitMethodName() {
		return remitMethodName;
	}

	public void setRemitMethodName(String remitMethodName) {
		this.remitMethodName = remitMethodName;
	}

	/**
	 * Matches the label ignoring case, so "direct deposit" sets 1 and "CHECK VIA MAIL" sets 2. Any
	 * other text leaves remitMethodId unchanged. A null argument throws NullPointerException
	 * because equalsIgnoreCase is called on it.
	 */
	public void setRemitMethodId(String remitMethod) {		
		if(remitMethod.equalsIgnoreCase("Direct Deposit")) {
		   remitMethodId =1;
		}else if(remitMethod.equalsIgnoreCase("Check via Mail")) {
		   remitMethodId =2;
		}		
	}

	/**
	 * Reads its argument, not the field. 1 and 2 map to their labels, and any other value,
	 * including the -1 default, returns "Select".
	 */
	public String getRemitMethod(int remitMethodId) {				
		String result= "Select";
		switch(remitMethodId) {
		case 1:
			result= "Direct Deposit";		
			break;
		case 2:
			result= "Check via Mail";
			break;
		default:
			break;
		}
		return result;
	}

	public BankAccount getRemitAccount() {
		return remitAccount;
	}

	public void setRemitAccount(BankAccount remitAccount) {
		this.remitAccount = remitAccount;
	}

	public MailingAddress getRemitAddress() {
		return remitAddress;
	}

	public void setRemitAddress(MailingAddress remitAddress) {
		this.remitAddress = remitAddress;
	}
	
	
}
