/*
 * Plain bean for one remittance account, read and written only through its getters and setters.
 * ExpenseUtils.validatePaymentMethod checks externalAccountId for a global user and the name,
 * type, bank and number fields for anyone else, and ExpenseUtils.convertExpenseReportToJSON copies
 * every property into the RemitAccount object. Every field but accountTypeId is a String that
 * starts null; accountTypeId starts at 0.
 */
package com.bridalor.data;

import java.io.Serializable;

/**
 * A payment account of an expense report's remittance: a direct deposit account, or a global
 * account whose accountType names the remittance method (e.g. "Check").
 */
public class BankAccount implements Serializable {

	/**
	 * Fixed, so a serialized account stays readable after edits to this class as long as the field
	 * set stays compatible.
	 */
	private static final long serialVersionUID = 4120839312460171822L;

	private String accountId;
	private String accountName;
	/**
	 * For a non-global user, validatePaymentMethod requires this to be non-blank after trimming.
	 */
	private String accountType;
	/**
	 * Sent as AccountTypeId even when never set, in which case it is 0.
	 */
	private int accountTypeId;
	private String accountCurrency;
	private String bankName;
	private String bankCity;
	private String bankState;
	private String bankPhone;
	/**
	 * Routing and account numbers are Strings, so leading zeros are kept and no digit check
	 * happens here.
	 */
	private String routingNumber;
	private String accountNumber;
	/**
	 * The only field validatePaymentMethod checks for a global user; a null or blank value fails
	 * that check.
	 */
	private String externalAccountId;

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public int getAccountTypeId() {
		return accountTypeId;
	}

	public void setAccountTypeId(int accountTypeId) {
		this.accountTypeId = accountTypeId;
	}

	public String getAccountCurrency() {
		return accountCurrency;
	}

	public void setAccountCurrency(String accountCurrency) {
		this.accountCurrency = accountCurrency;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getBankCity() {
		return bankCity;
	}

	public void setBankCity(String bankCity) {
		this.bankCity = bankCity;
	}

	public String getBankState() {
		return bankState;
	}

	public void setBankState(String bankState) {
		this.bankState = bankState;
	}

	public String getBankPhone() {
		return bankPhone;
	}

	public void setBankPhone(String bankPhone) {
		this.bankPhone = bankPhone;
	}

	public String getRoutingNumber() {
		return routingNumber;
	}

	public void setRoutingNumber(String routingNumber) {
		this.routingNumber = routingNumber;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public String getExternalAccountId() {
		return externalAccountId;
	}

	public void setExternalAccountId(String externalAccountId) {
		this.externalAccountId = externalAccountId;
	}
}
