package com.bridalor.data;

/**
 * One entry of the expense lookup lists.
 */
public class AccountType extends ExpenseLookupItem {

	private static final long serialVersionUID = 5527790312871263020L;
}
