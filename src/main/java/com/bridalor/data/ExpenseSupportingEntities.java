/*
 * Bundles lookup lists into one serializable holder: account types, address types, remittance
 * methods, report statuses, expense categories and currencies, plus an address book. Every list
 * except currencies starts null until set, and the currency list starts empty. Reading the
 * currency list sorts the stored list in place by description on each call, so the getter has the
 * side effect of reordering it.
 */
package com.bridalor.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ExpenseSupportingEntities implements Serializable {

    private static final long serialVersionUID = -6117474252774541499L;

    private List<AccountType> accountTypes;
    private List<AddressType> addressTypes;
    private List<RemittanceMethod> remittanceMethods;
    private List<ExpenseReportStatus> reportStatuses;
    private List<ExpenseCategory> expenseCategories;
    /**
     * This is the only list given a default, so getExpenseCurrency returns an empty list rather
     * than null until a setter replaces it; setting null brings a null return back.
     */
    private List<ExpenseCurrency> expenseCurrency = new ArrayList<ExpenseCurrency>();
    private AddressBook addressBook;

    public List<AccountType> getAccountTypes() {
        return accountTypes;
    }

    public void setAccountTypes(final List<AccountType> accountTypes) {
        this.accountTypes = accountTypes;
    }

    public List<AddressType> getAddressTypes() {
        return addressTypes;
    }

    public void setAddressTypes(final List<AddressType> addressTypes) {
        this.addressTypes = addressTypes;
    }

    public List<RemittanceMethod> getRemittanceMethods() {
        return remittanceMethods;
    }

    public void setRemittanceMethods(final List<RemittanceMethod> remittanceMethods) {
        this.remittanceMethods = remittanceMethods;
    }

    public List<ExpenseReportStatus> getReportStatuses() {
        return reportStatuses;
    }

    public void setReportStatuses(final List<ExpenseReportStatus> reportStatuses) {
        this.reportStatuses = reportStatuses;
    }

    public List<ExpenseCategory> getExpenseCategories() {
        return expenseCategories;
    }

    public void setExpenseCategories(final List<ExpenseCategory> expenseCategories) {
        this.expenseCategories = expenseCategories;
    }

    public List<ExpenseCurrency> getExpenseCurrency() {

    	// Keeps a null list, set through setExpenseCurrency, from reaching Collections.sort.
    	if (expenseCurrency != null) {
    		// Sorts the stored list itself, not a copy, by comparing getDescription values with
    		// compareTo. A null description on the left-hand side makes the sort throw
    		// NullPointerException, and an unmodifiable list makes it throw
    		// UnsupportedOperationException.
    		Collections.sort(expenseCurrency, new Comparator<ExpenseCurrency>() {
    			@Override
            	public int compare(final ExpenseCurrency accounts1, final ExpenseCurrency accounts2) {
    				return accounts1.getDescription().compareTo(accounts2.getDescription());
    			}
    		});
    	}

        return expenseCurrency;
    }

    public void setExpenseCurrency(final List<ExpenseCurrency> expenseCurrency) {
        this.expenseCurrency = expenseCurrency;
    }

    public void setAddressBook(final AddressBook addressBook) {
    	this.addressBook = addressBook;
    }

    public AddressBook getAddressBook() {
    	return addressBook;
    }

}
