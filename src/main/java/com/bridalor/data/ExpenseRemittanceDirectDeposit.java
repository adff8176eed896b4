/*
 * Mutable record of one direct-deposit bank account: currency, account type, name, routing and
 * account numbers in masked and unmasked forms, bank details, an external id and a source. Values
 * are only stored and returned; no method here formats, masks or validates them.
 */
package com.bridalor.data;

/**
 * Does not implement Serializable, unlike ExpenseReportDetail and ExpenseReceiptDetail.
 */
public class ExpenseRemittanceDirectDeposit
{
	private String accountCurrency;
	/**
	 * accountTypeId and accountType are set independently; nothing keeps the text in step with the
	 * number.
	 */
	private int accountTypeId;
	private String accountType;
	private String accountName;
	/**
	 * Masked and unmasked forms are two separate fields; setting one never derives or updates the
	 * other, so callers must set both.
	 */
	private String routingNumber;
	private String routingNumberUnmasked;
	private String accountNumber;
	private String accountNumberUnmasked;
	private String bankName;
	private String bankPhoneNumber;
	private String bankCity;
	private String bankState;
	/**
	 * The field and its accessors keep the spelling "Acount"; the setter's parameter spells it
	 * "Account", which is only the local name.
	 */
	private String externalAcountId;
	private String source;
	/**
	 * Primitive int, so it reads 0 until setAccountId is called; accountTypeId behaves the same
	 * way.
	 */
	private int accountId;

	public String getAccountCurrency()
	{
		return accountCurrency;
	}
	public int getAccountId()
	{
		return accountId;
	}
	public String getAccountName()
	{
		return accountName;
	}
	public String getAccountNumber()
	{
		return accountNumber;
	}
	public String getAccountNumberUnmasked()
	{
		return accountNumberUnmasked;
	}
	public String getAccountType()
	{
		return accountType;
	}
	public int getAccountTypeId()
	{
		return accountTypeId;
	}
	public String getBankName()
	{
		return bankName;
	}
	public String getBankPhoneNumber()
	{
		return bankPhoneNumber;
	}
	public String getBankCity()
	{
		return bankCity;
	}
	public String getExternalAcountId()
	{
		return externalAcountId;
	}
	
	public String getRoutingNumber()
	{
		return routingNumber;
	}
	public String getRoutingNumberUnmasked()
	{
		return routingNumberUnmasked;
	}
	public String getSource()
	{
		return source;
	}
	public String getBankState()
	{
		return bankState;
	}

	public void setAccountCurrency(String accountCurrency)
	{
		this.accountCurrency = accountCurrency;
	}
	public void setAccountId(int accountId)
	{
		this.accountId = accountId;
	}
	public void setAccountName(String accountName)
	{
		this.accountName = accountName;
	}
	public void setAccountNumber(String accountNumber)
	{
		this.accountNumber = accountNumber;
	}
	public void setAccountNumberUnmasked(String accountNumberUnmasked)
	{
		this.accountNumberUnmasked = accountNumberUnmasked;
	}
	/**
	 * Stores a description string in accountType, which getAccountType returns unchanged.
	 */
	public void setAccountType(String accountTypeDescription)
	{
		this.accountType = accountTypeDescription;
	}
	public void setAccountTypeId(int accountTypeId)
	{
		this.accountTypeId = accountTypeId;
	}
	public void setBankName(String bankName)
	{
		this.bankName = bankName;
	}
	public void setBankPhoneNumber(String bankPhoneNumber)
	{
		this.bankPhoneNumber = bankPhoneNumber;
	}
	public void setBankCity(String bankCity) 
	{
		this.bankCity = bankCity;
	}
	public void setExternalAcountId(String externalAccountId)
	{
		this.externalAcountId = externalAccountId;
	}
	public void setRoutingNumber(String routingNumber)
	{
		this.routingNumber = routingNumber;
	}
	public void setRoutingNumberUnmasked(String routingNumberUnmasked)
	{
		this.routingNumberUnmasked = routingNumberUnmasked;
	}
	public void setSource(String source) 
	{
		this.source = source;
	}
	public void setBankState(String bankState)
	{
		this.bankState = bankState;
	}
	

}
