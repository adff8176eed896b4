package com.bridalor.data;

/**
 * One entry of the expense lookup lists.
 */
public class AddressType extends ExpenseLookupItem {

	private static final long serialVersionUID = -6358132170046632719L;
}
