/*
 * Serializable expense report holding header fields, status, submitted and approved amounts, line
 * items, receipts, a list of deleted receipts and remittance information. One constructor starts a
 * new draft report, taking its id from ExpenseUtils and its type from setReportType; the other two
 * rebuild a report from known values, one with fresh empty lists and one with lists supplied by
 * the caller. A dirty flag starts false in every constructor and changes only through setDirty.
 */
package com.bridalor.data;

import com.bridalor.mymc.ExpenseUtils;
import com.bridalor.mymc.Sirva;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExpenseReportDetail implements Serializable 
{
	private static final long serialVersionUID = 634751418870915218L;

	
	/**
	 * A new report starts with status "Draft" and status id 1, both amounts 0, no dates, empty
	 * line-item, receipt and deleted-receipt lists, and no remittance information.
	 */
	public ExpenseReportDetail(Sirva appState)
	{
		// The id is drawn from ExpenseUtils for this app state rather than passed in.
		expenseReportId =  ExpenseUtils.getNextExpenseReportId(appState);
		erReportName =  null;
		erRemitCurrencyType =  null;
		erIncurredCurrencyType = null;
		erStatus =  "Draft";
		erStatusId =  1;
		erForPeriodStart =  null;
		erForPeriodEnd =  null;
		erDateSubmitted =  null;
		erAmountSubmitted =  0;
		erDateApproved =  null;
		erAmountApproved =  0;
		erLineItems = new ArrayList<ExpenseReportLineItemDetail>();
		erReceipts = new ArrayList<ExpenseReceiptDetail>();
		erDeletedReceipts = new ArrayList<ExpenseReceiptDetail>();
		remittanceInfo = null;
		erDateCreated = null;
		isDirty = false;
		// Runs last so the report type comes from the app state, since this constructor has no
		// report-type parameter.
		setReportType(appState);
	}
	
	
	/**
	 * Rebuilds a report from known values with fresh empty line-item and receipt lists, which the
	 * caller fills afterwards through getErLineItems and getErReceipts or the setters.
	 */
	public ExpenseReportDetail( int expenseReportId, String reportName, String remitCurrencyType, String erIncurredCurrencyType,
								String status, int statusId, Date periodStart, Date periodEnd, Date submittedDate, double claimedAmount,
								Date approvedDate, double approvedAmount, RemittanceInformation rmi, 
								int reportTypeId, String reportTypeDexcription, Date dateCreated)
	{
		this.expenseReportId = expenseReportId;
		this.erReportName = reportName;
		this.erRemitCurrencyType = remitCurrencyType;
		this.erIncurredCurrencyType = erIncurredCurrencyType;
		this.erStatus = status;
		this.erStatusId = statusId;
		this.erForPeriodStart = periodStart;
		this.erForPeriodEnd = periodEnd;
		this.erDateSubmitted = submittedDate;
		this.erAmountSubmitted = claimedAmount;
		this.erDateApproved = approvedDate;
		this.erAmountApproved = approvedAmount;
		this.erLineItems = new ArrayList<ExpenseReportLineItemDetail>();
		this.erReceipts = new ArrayList<ExpenseReceiptDetail>();
		this.erDeletedReceipts = new ArrayList<ExpenseReceiptDetail>();
		this.remittanceInfo = rmi;
		this.erReportTypeId = reportTypeId;
		this.erReportTypeDescription = reportTypeDexcription;
		this.erDateCreated = dateCreated;
		this.isDirty = false;
	}
	
	public ExpenseReportDetail( int expenseReportId,  String reportName,
			 					String remitCurrencyType, String erIncurredCurrencyType,
			 					String status,  int statusId, Date periodStart, Date periodEnd,
			 					Date submittedDate,  double claimedAmount,  Date approvedDate, double approvedAmount,
			 					List<ExpenseReportLineItemDetail> lineItems, List<ExpenseReceiptDetail> receipts,
			 					RemittanceInformation rmi, int reportTypeId, String reportTypeDexcription, Date dateCreated)
	{
		this.expenseReportId = expenseReportId;
		this.erReportName = reportName;
		this.erRemitCurrencyType = remitCurrencyType;
		this.erIncurredCurrencyType = erIncurredCurrencyType;
		this.erStatus = status;
		this.erStatusId = statusId;
		this.erForPeriodStart = periodStart;
		this.erForPeriodEnd = periodEnd;
		this.erDateSubmitted = submittedDate;
		this.erAmountSubmitted = claimedAmount;
		this.erDateApproved = approvedDate;
		this.erAmountApproved = approvedAmount;
		// Stores the caller's lists themselves, so later changes to them show up in this report
		// and the reverse; a null lineItems makes getErLineItemCount throw NullPointerException.
		this.erLineItems = lineItems;
		this.erReceipts = receipts;
		// Deleted receipts start empty in every constructor and are never taken from the caller.
		this.erDeletedReceipts = new ArrayList<ExpenseReceiptDetail>();
		this.remittanceInfo = rmi;
		this.erReportTypeId = reportTypeId;
		this.erReportTypeDescription = reportTypeDexcription;
		this.erDateCreated = dateCreated;
		this.isDirty = false;
	}
	
	/**
	 * When isExpenseUserGlobal returns true the type becomes id 1 with "Global"; otherwise it
	 * becomes id 2 with "Domestic". It overwrites any type already set, so calling it on a loaded
	 * report replaces the stored type.
	 */
	public void setReportType(Sirva appState) {
		if (ExpenseUtils.isExpenseUserGlobal(appState))
		{
			this.erReportTypeId = 1;
			this.erReportTypeDescription = "Global";
		} else {
			this.erReportTypeId = 2;
			this.erReportTypeDescription = "Domestic";
		}
	}
	
	private int expenseReportId;
	private String erReportName;
	private String erRemitCurrencyType;
	private String erIncurredCurrencyType;
	/**
	 * erStatus and erStatusId are set separately; only the draft constructor pairs them, as
	 * "Draft" with 1.
	 */
	private String erStatus;
	private int erStatusId;
	private Date erForPeriodStart;
	private Date erForPeriodEnd;
	private Date erDateSubmitted;
	/**
	 * Amounts are doubles, so sums can carry binary rounding, for example 0.1 + 0.2 gives
	 * 0.30000000000000004.
	 */
	private double erAmountSubmitted;
	private Date erDateApproved;
	private double erAmountApproved;
	private List<ExpenseReportLineItemDetail> erLineItems;
	private List<ExpenseReceiptDetail> erReceipts;
	/**
	 * Kept apart from erReceipts; in this class only its getter and setter touch it.
	 */
	private List<ExpenseReceiptDetail> erDeletedReceipts;
	/**
	 * May be null: the draft constructor leaves it null and the other constructors store whatever
	 * is passed.
	 */
	private RemittanceInformation remittanceInfo;
	private int erReportTypeId;
	private String erReportTypeDescription;
	private Date erDateCreated;
	/**
	 * Only setDirty changes this; no other setter marks the report dirty, so callers must call
	 * setDirty(true) after editing.
	 */
	private boolean isDirty;
	/**
	 * Set by no constructor, so it reads 0 until setRemittanceMethodId is called.
	 */
	private int RemittanceMethodId;
	


	public int getExpenseReportId()
	{
		return this.expenseReportId;
	}

	public void setExpenseReportId(int expenseReportId)
	{
		this.expenseReportId = expenseReportId;
	}

	public String getErReportName()
	{
		return this.erReportName;
	}

	public void setErReportName(String reportName)
	{
		this.erReportName = reportName;
	}

	public String getErRemitCurrencyType()
	{
		return this.erRemitCurrencyType;
	}

	public void setErRemitCurrencyType(String remitCurrencyType)
	{
		this.erRemitCurrencyType = remitCurrencyType;
	}

	public String getErStatus()
	{
		return this.erStatus;
	}

	public void setErStatus(String status)
	{
		this.erStatus = status;
	}

	public int getErStatusId()
	{
		return this.erStatusId;
	}

	public void setErStatusId(int statusId)
	{
		this.erStatusId = statusId;
	}

	public Date getErForPeriodStart()
	{
		return this.erForPeriodStart;
	}

	public void setErForPeriodStart(Date periodStart)
	{
		this.erForPeriodStart = periodStart;
	}

	public Date getErForPeriodEnd()
	{
		return this.erForPeriodEnd;
	}

	public void setErForPeriodEnd(Date periodEnd)
	{
		this.erForPeriodEnd = periodEnd;
	}

	public Date getErDateSubmitted()
	{
		return this.erDateSubmitted;
	}

	public void setErDateSubmitted(Date dateSubmitted)
	{
		this.erDateSubmitted = dateSubmitted;
	}

	public double getErAmountSubmitted()
	{
		return this.erAmountSubmitted;
	}

	public void setErAmountSubmitted(double amountSubmitted)
	{
		this.erAmountSubmitted = amountSubmitted;
	}

	public Date getErDateApproved()
	{
		return this.erDateApproved;
	}

	public void setErDateApproved(Date dateApproved)
	{
		this.erDateApproved = dateApproved;
	}

	public double getErAmountApproved()
	{
		return this.erAmountApproved;
	}

	public void setErAmountApproved(double amountApproved)
	{
		this.erAmountApproved = amountApproved;
	}

	public List<ExpenseReportLineItemDetail> getErLineItems()
	{
		return this.erLineItems;
	}

	public void setErLineItems(List<ExpenseReportLineItemDetail> lineItems)
	{
		this.erLineItems = lineItems;
	}

	/**
	 * Counts line items only, leaving out receipts and deleted receipts, and requires the
	 * line-item list to be non-null.
	 */
	public int getErLineItemCount()
	{
		return this.erLineItems.size();
	}

	public List<ExpenseReceiptDetail> getErReceipts()
	{
		return this.erReceipts;
	}

	public void setErReceipts(List<ExpenseReceiptDetail> receipts)
	{
		this.erReceipts = receipts;
	}
	
	/**
	 * Returns the live list, so adding to it changes the report directly.
	 */
	public List<ExpenseReceiptDetail> getErDeletedReceipts() {
		return this.erDeletedReceipts;
	}

	public void setErDeletedReceipts(List<ExpenseReceiptDetail> receipts) {
		this.erDeletedReceipts = receipts;
	}

	public RemittanceInformation getRemittanceInfo()
	{
		return this.remittanceInfo;
	}

	public void setRemittanceInfo(RemittanceInformation rmi)
	{
		this.remittanceInfo = rmi;
	}

	public boolean isDirty()
	{
		return this.isDirty;
	}

	public void setDirty(boolean isDirty)
	{
		this.isDirty = isDirty;
	}

	public int getErReportTypeId()
	{
		return this.erReportTypeId;
	}

	public void setErReportTypeId(int reportTypeId)
	{
		this.erReportTypeId = reportTypeId;
	}

	public String getErReportTypeDescription()
	{
		return this.erReportTypeDescription;
	}

	public void setErReportTypeDescription(String reportTypeDescription)
	{
		this.erReportTypeDescription = reportTypeDescription;
	}

	public String getErIncurredCurrencyType()
	{
		return this.erIncurredCurrencyType;
	}

	public void setErIncurredCurrencyType(String erIncurredCurrencyType)
	{
		this.erIncurredCurrencyType = erIncurredCurrencyType;
	}


	public Date getErDateCreated()
	{
		return this.erDateCreated;
	}

	public void setErDateCreated(Date erDateCreated)
	{
		this.erDateCreated = erDateCreated;
	}
	
	public void setRemittanceMethodId(int remittanceMethodId)
	{
		this.RemittanceMethodId = remittanceMethodId;
	}
	
	public int getRemittanceMethodId()
	{
		return this.RemittanceMethodId;
	}

	

}
