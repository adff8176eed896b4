/*
 * Top of a serializable three-level tree: a service with a name, initiation date, status and
 * supplier holds ServicesSection objects, and each of those holds ServicesSectionElement objects.
 * All three classes write their fields one by one in custom writeObject methods and read them back
 * in the same order. The stream layout is therefore fixed by those methods, not by the field
 * declarations.
 */
package com.bridalor.data;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Services implements Serializable{
	
	private static final long serialVersionUID = -1244998523515068358L;
	private String name;
	private String initiationDate;
	private String status;
	private List<ServicesSection> detail;
	private String supplier;

	/**
	 * Starts detail as an empty ArrayList, so getDetail is not null on a new object.
	 */
	public Services(){
		this.detail = new ArrayList<ServicesSection>();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getInitiationDate() {
		return initiationDate;
	}

	public void setInitiationDate(String initiationDate) {
		this.initiationDate = initiationDate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public List<ServicesSection> getDetail() {
		return detail;
	}

	public void setDetail(List<ServicesSection> detail) {
		this.detail = detail;
	}

	public String getSupplier() {
		return supplier;
	}

	public void setSupplier(String supplier) {
		this.supplier = supplier;
	}
	
	/**
	 * Writes the five fields in a fixed order. readObject must read them in the same order, and
	 * any new field has to be added to both methods.
	 */
	private void writeObject(ObjectOutputStream oos) throws IOException
    {
		oos.writeObject(name);
		oos.writeObject(initiationDate);
		oos.writeObject(status);
		oos.writeObject(detail);
		oos.writeObject(supplier);
    }

    @SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream ois)
        throws IOException, ClassNotFoundException
    {
    	name = (String)ois.readObject();
		initiationDate = (String)ois.readObject();
		status = (String)ois.readObject();
		// The cast expects the written list to be an ArrayList, the type the constructor creates.
		// A list of another List class would fail here with ClassCastException.
		detail = (ArrayList<ServicesSection>)ois.readObject();
		supplier = (String)ois.readObject();
    }
}
