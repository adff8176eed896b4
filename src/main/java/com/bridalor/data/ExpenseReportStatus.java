package com.bridalor.data;

/**
 * One entry of the expense lookup lists.
 */
public class ExpenseReportStatus extends ExpenseLookupItem {

	private static final long serialVersionUID = -874920551836425670L;
}
