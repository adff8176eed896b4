/*
 * Holds the tax details of a lump sum expense task (an SSN, a filing status and a dependent count)
 * plus the task id, all kept as strings with no validation or conversion.
 */
package com.bridalor.data;

public class LumpSumExpenseTask {
	
	private String SSN;
	private String TaxFillingStatus;
	/**
	 * Kept as a string, so callers parse it; nothing checks that it is numeric.
	 */
	private String NumberOfDependents;
	private String taskId;
	
	public String getTaskId() {
		return taskId;
	}
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
	public String getSSN() {
		return SSN;
	}
	public void setSSN(String sSN) {
		SSN = sSN;
	}
	public String getTaxFillingStatus() {
		return TaxFillingStatus;
	}
	public void setTaxFillingStatus(String taxFillingStatus) {
		TaxFillingStatus = taxFillingStatus;
	}
	public String getNumberOfDependents() {
		return NumberOfDependents;
	}
	public void setNumberOfDependents(String numberOfDependents) {
		NumberOfDependents = numberOfDependents;
	}
	
	
	

}
