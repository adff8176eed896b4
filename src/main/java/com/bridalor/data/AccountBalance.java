/*
 * Plain holder pairing an account string with a double amount, filled and read only through its
 * setters and getters.
 */
package com.bridalor.data;

public class AccountBalance {

	private String sterlingAccount;
	private double amount;
	public double getAmount() {
		return amount;
	}
	public void setAmount(double amount) {
		this.amount = amount;
	}
	public String getSterlingAccount() {
		return sterlingAccount;
	}
	public void setSterlingAccount(String sterlingAccount) {
		this.sterlingAccount = sterlingAccount;
	}
}
