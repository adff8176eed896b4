/*
 * Serializable named section of expense reports, holding a name, a subhead and a list of
 * ExpenseReportDetail. It replaces default serialization with writeObject and readObject, which
 * must keep the same field order for a written group to read back correctly.
 */
package com.bridalor.data;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExpenseReportGroup implements Serializable {

	private static final long serialVersionUID = 7759975589832598051L;

	private String sectionName;
	private String sectionSubhead;
	private List<ExpenseReportDetail> elementList;

	/**
	 * Starts with an empty list, so getElementList is non-null until setElementList replaces it.
	 */
	public ExpenseReportGroup() {
		elementList = new ArrayList<ExpenseReportDetail>();
	}

	public String getSectionName() {
		return this.sectionName;
	}

	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}

	public String getSectionSubhead() {
		return sectionSubhead;
	}

	public void setSectionSubhead(String sectionSubhead) {
		this.sectionSubhead = sectionSubhead;
	}

	public List<ExpenseReportDetail> getElementList() {
		return elementList;
	}

	public void setElementList(List<ExpenseReportDetail> elementList) {
		this.elementList = elementList;
	}

	/*
	 * Custom serialization: the fields are written and read back in a fixed order.
	 */

	private void writeObject(ObjectOutputStream out) throws IOException {
		// Only these three values go to the stream; a new field must be written here and read in
		// the same position in readObject, or it is lost.
		out.writeObject(this.sectionName);
		out.writeObject(this.sectionSubhead);
		out.writeObject(this.elementList);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		this.sectionName = (String) in.readObject();
		this.sectionSubhead = (String) in.readObject();
		// The written list may be any List implementation, so it is read back as a List.
		this.elementList = (List<ExpenseReportDetail>) in.readObject();
	}

}
