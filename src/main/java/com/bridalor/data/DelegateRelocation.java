/*
 * Mutable holder for a delegate's relocation and expense settings: transferee type, token, access
 * role, configuration statuses and a lump-sum flag, each written and read through its own setter
 * and getter.
 */
package com.bridalor.data;

public class DelegateRelocation
{
	private String transfereeType;
	/**
	 * Held as given; nothing here validates or clears it.
	 */
	private String token;
	/**
	 * Stored as a string rather than a boolean, so callers compare its text.
	 */
	private String transfereeHasExpenses;
	private String expensesAccessRole;
	private String expensesConfigurationStatus;
	/**
	 * Primitive boolean, so it reads false until setIsLumpSumUser(true) is called; its getter is
	 * named getIsLumpSumUser, not isLumpSumUser.
	 */
	private boolean isLumpSumUser;	
	private String lumpSumInitiationTasksStatus;
	/**
	 * Leaves every string field null.
	 */
	public  DelegateRelocation(){}

	
	public String getTransfereeType()
	{
		return this.transfereeType;
	}

	public void setTransfereeType(String transfereeType)
	{
		this.transfereeType = transfereeType;
	}
	
	public String getToken()
	{
		return this.token;
	}

	public void setToken(String token)
	{
		this.token = token;
	}
	
	public String getTransfereeHasExpenses()
	{
		return this.transfereeHasExpenses;
	}

	public void setTransfereeHasExpenses(String transfereeHasExpenses)
	{
		this.transfereeHasExpenses = transfereeHasExpenses;
	}
	
	public String getExpensesAccessRole()
	{
		return this.expensesAccessRole;
	}

	public void setExpensesAccessRole(String expensesAccessRole)
	{
		this.expensesAccessRole = expensesAccessRole;
	}
	
	public String getExpensesConfigurationStatus()
	{
		return this.expensesConfigurationStatus;
	}

	public void setExpensesConfigurationStatus(String expensesConfigurationStatus)
	{
		this.expensesConfigurationStatus = expensesConfigurationStatus;
	}
	
	

	public boolean getIsLumpSumUser()
	{
		return this.isLumpSumUser;
	}

	public void setIsLumpSumUser(boolean isLumpSumUser)
	{
		this.isLumpSumUser = isLumpSumUser;
	}
	
	public String getLumpSumInitiationTasksStatus()
	{
		return this.lumpSumInitiationTasksStatus;
	}
	
	
	public void setLumpSumInitiationTasksStatus(String lumpSumInitiationTasksStatus)
	{
		this.lumpSumInitiationTasksStatus = lumpSumInitiationTasksStatus;
	}

}
