package com.bridalor.data;

import java.io.Serializable;

/**
 * An entry of the expense lookup list of report statuses that ExpenseSupportingEntities holds. Nothing
 * reads that list, so ServiceMapper leaves it unset and the entry has no members.
 */
public class ExpenseReportStatus implements Serializable {

	private static final long serialVersionUID = -874920551836425670L;
}
