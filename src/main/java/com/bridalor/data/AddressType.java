package com.bridalor.data;

import java.io.Serializable;

/**
 * An entry of the expense lookup list of address types that ExpenseSupportingEntities holds. Nothing
 * reads that list, so ServiceMapper leaves it unset and the entry has no members.
 */
public class AddressType implements Serializable {

	private static final long serialVersionUID = -6358132170046632719L;
}
