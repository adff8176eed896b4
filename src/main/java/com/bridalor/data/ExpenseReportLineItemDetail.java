/*
 * Holds one line item of an expense report as a mutable, serializable bean. It records the owning
 * report id and its own line id, a name, a period, category and subcategory codes, an amount and a
 * description. It also keeps exchange rate, exchange date, incurred amount and exchange method.
 * Two constructors take an application state object and ask ExpenseUtils.getNextLineItemId for the
 * line id, so that lookup runs each time one of them is used. The third takes the line id
 * directly. clone gives a shallow copy, so the Date fields stay shared between the original and
 * the copy.
 */
package com.bridalor.data;

import com.bridalor.mymc.ExpenseUtils;
import com.bridalor.mymc.Sirva;

import java.io.Serializable;
import java.util.Date;

/**
 * Class representing a line item of an expense report
 * 
 */
public class ExpenseReportLineItemDetail implements Serializable, Cloneable {

    /**
     * Fixed serialization id; changing it makes instances serialized under the old value fail to
     * deserialize.
     */
    private static final long serialVersionUID = -3401260207657447397L;

    private int expenseReportId;
    private int expenseLineItemId;
    private String liName;
    private java.util.Date liPeriodStart;
    private java.util.Date liPeriodEnd;
    private int liCategory;
    private int liSubCategory;
    private double liAmount;
    private String liDescription;
    private double liExchangeRate;
    private java.util.Date liExchangeDate;
    private double liIncurredAmount;
    private String liExchangeMethod;
    
    /**
     * method to construct a expense report line item
     * 
     * @param appState
     * @param expenseReportId
    */

    public ExpenseReportLineItemDetail(Sirva appState, int expenseReportId ) {
        this.expenseReportId = expenseReportId;
        // The line id is whatever ExpenseUtils.getNextLineItemId returns for this report id,
        // looked up once here and never recomputed.
        this.expenseLineItemId = ExpenseUtils.getNextLineItemId(appState, expenseReportId);
        // Strings start empty and dates start null, so callers must null-check the period and
        // exchange dates but not the name, description or exchange method.
        this.liName = "";
        this.liPeriodStart = null;
        this.liPeriodEnd = null;
        this.liCategory = 0;
        this.liSubCategory = 0;
        // Amount, exchange rate and incurred amount all start at zero.
        this.liAmount = 0.00d;
        this.liDescription = "";
        this.liExchangeRate = 0.00d;
        this.liExchangeDate = null;
        this.liIncurredAmount = 0.00d;
        this.liExchangeMethod = "";
    }

    
    /**
     * Does the same id lookup as the two-argument constructor, but every other field comes from
     * the arguments as given, nulls included; liDesc is stored in liDescription.
     */
    public ExpenseReportLineItemDetail(Sirva appState, int expenseReportId, String liName,
                                        Date liPeriodStart, Date liPeriodEnd, int liCategory,
                                        int liSubCategory, double liAmount, String liDesc, 
                                        double liExchangeRate, Date liExchangeDate, double liIncurredAmount, 
                                        String liExchangeMethod) {

        this.expenseReportId = expenseReportId;
        this.expenseLineItemId = ExpenseUtils.getNextLineItemId(appState, expenseReportId);
        this.liName = liName;
        this.liPeriodStart = liPeriodStart;
        this.liPeriodEnd = liPeriodEnd;
        this.liCategory = liCategory;
        this.liSubCategory = liSubCategory;
        this.liAmount = liAmount;
        this.liDescription = liDesc;
        this.liExchangeRate = liExchangeRate;
        this.liExchangeDate = liExchangeDate;
        this.liIncurredAmount = liIncurredAmount;
        this.liExchangeMethod = liExchangeMethod;
    }
  
    /**
     * Takes the line id from the caller instead of asking ExpenseUtils, so no application state is
     * needed; nothing checks that the id is unique within the report.
     */
    public ExpenseReportLineItemDetail(int expenseReportId, int expenseLineItemId, String liName,
        Date liPeriodStart, Date liPeriodEnd, int liCategory,
        int liSubCategory, double liAmount, String liDesc, 
        double liExchangeRate, Date liExchangeDate, double liIncurredAmount, 
        String liExchangeMethod) {

            this.expenseReportId = expenseReportId;
            this.expenseLineItemId = expenseLineItemId;
            this.liName = liName;
            this.liPeriodStart = liPeriodStart;
            this.liPeriodEnd = liPeriodEnd;
            this.liCategory = liCategory;
            this.liSubCategory = liSubCategory;
            this.liAmount = liAmount;
            this.liDescription = liDesc;
            this.liExchangeRate = liExchangeRate;
            this.liExchangeDate = liExchangeDate;
            this.liIncurredAmount = liIncurredAmount;
            this.liExchangeMethod = liExchangeMethod;
    }

    public int getExpenseReportId() {
        return expenseReportId;
    }

    public void setExpenseReportId(int expenseReportId) {
        this.expenseReportId = expenseReportId;
    } 

    public int getExpenseLineItemId() {
        return expenseLineItemId;
    }

    /**
     * Replaces the id chosen at construction; nothing here keeps it consistent with other items of
     * the same report.
     */
    public void setExpenseLineItemId(int expenseLineItemId) {
        this.expenseLineItemId = expenseLineItemId;
    }

    public String getLiName() {
        return liName;
    }

    public void setLiName(String liName) {
        this.liName = liName;
    }

    /**
     * Returns the stored Date reference itself, so a caller changing it changes this item and any
     * clone made from it.
     */
    public Date getLiPeriodStart() {
        return liPeriodStart;
    }
    public void setLiPeriodStart(Date liPeriodStart) {
        this.liPeriodStart = liPeriodStart;
    }

    public Date getLiPeriodEnd() {
        return liPeriodEnd;
    }

    public void setLiPeriodEnd(Date liPeriodEnd) {
        this.liPeriodEnd = liPeriodEnd;
    }

    public int getLiCategory() {
        return liCategory;
    }

    public void setLiCategory(int liCategory) {
        this.liCategory = liCategory;
    }

    public int getLiSubCategory() {
        return liSubCategory;
    }

    public void setLiSubCategory(int liSubCategory) {
        this.liSubCategory = liSubCategory;
    }

    public double getLiAmount() {
        return liAmount;
    }

    public void setLiAmount(double liAmount) {
        this.liAmount = liAmount;
    }

    public String getLiDescription() {
        return liDescription;
    }

    public void setLiDescription(String liDesc) {
        this.liDescription = liDesc;
    }

	public double getLiExchangeRate() {
		return liExchangeRate;
	}

	public void setLiExchangeRate(double liExchangeRate) {
		this.liExchangeRate = liExchangeRate;
	}

	public Date getLiExchangeDate() {
		return liExchangeDate;
	}

	public void setLiExchangeDate(Date liExchangeDate) {
		this.liExchangeDate = liExchangeDate;
	}

	public double getLiIncurredAmount() {
		return liIncurredAmount;
	}

	public void setLiIncurredAmount(double liIncurredAmount) {
		this.liIncurredAmount = liIncurredAmount;
	}

	public String getLiExchangeMethod() {
		return liExchangeMethod;
	}

	public void setLiExchangeMethod(String liExchangeMethod) {
		this.liExchangeMethod = liExchangeMethod;
	}

	/**
	 * Object.clone copies field values one for one, so strings and primitives are independent
	 * afterwards, but the three Date fields point at the same objects as in the original.
	 * super.clone does not throw here because the class implements Cloneable.
	 */
	@Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
