package com.bridalor.data;

/**
 * One expense report in the summary. An empty submit date means pending, a submit date without a
 * paid date means submitted.
 */
public class ExpenseSummary {

	private String submitDate;
	private String paidDate;

	public String getSubmitDate() {
		return submitDate;
	}

	public void setSubmitDate(String submitDate) {
		this.submitDate = submitDate;
	}

	public String getPaidDate() {
		return paidDate;
	}

	public void setPaidDate(String paidDate) {
		this.paidDate = paidDate;
	}
}
