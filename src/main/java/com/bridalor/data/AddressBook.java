/*
 * Bundles a person's check-mailing addresses and direct-deposit accounts as two lists, each held
 * by reference exactly as passed to its setter.
 */
package com.bridalor.data;

import java.util.List;

public class AddressBook 
	{	
		/**
		 * Null until setCheckAddressList is called, because no empty list is created here.
		 */
		private List<ExpenseRemittanceAddress> checkAddressList;		
		private List<ExpenseRemittanceDirectDeposit> directDepositList;
			
		public List<ExpenseRemittanceAddress> getCheckAddressList()
		{
			return this.checkAddressList;
		}

		public List<ExpenseRemittanceDirectDeposit> getdirectDepositList()
		{
			return this.directDepositList;
		}
		
		public void setCheckAddressList(List<ExpenseRemittanceAddress> checkAddressList)
		{
			this.checkAddressList = checkAddressList;
		}

		public void setDirectDepositList(List<ExpenseRemittanceDirectDeposit> directDepositList)
		{
			this.directDepositList = directDepositList;
		}

}
