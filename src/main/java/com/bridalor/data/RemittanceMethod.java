package com.bridalor.data;

/**
 * One entry of the expense lookup lists.
 */
public class RemittanceMethod extends ExpenseLookupItem {

	private static final long serialVersionUID = 2280176930651487513L;
}
