/*
 * One named section of a Services entry, holding an ordered list of ServicesSectionElement items.
 * Its two fields are serialized by hand.
 */
package com.bridalor.data;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ServicesSection implements Serializable {

	private static final long serialVersionUID = 6616651689784079878L;
	
	private String sectionName;
	private List<ServicesSectionElement> elementList;
	
	/**
	 * Creates an empty ArrayList, so getElementList is not null on a new section.
	 */
	public ServicesSection(){
		this.elementList = new ArrayList<ServicesSectionElement>();
	}

	public String getSectionName() {
		return sectionName;
	}

	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}
	
	public List<ServicesSectionElement> getElementList() {
		return elementList;
	}
	
	public void setElementList(List<ServicesSectionElement> elementList) {
		this.elementList = elementList;
	}
	
	/**
	 * Writes the name first, then the list. readObject reads in this order, so the two methods
	 * must change together.
	 */
	private void writeObject(ObjectOutputStream oos) throws IOException
    {
		oos.writeObject(sectionName);
		oos.writeObject(elementList);
    }

    @SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream ois)
        throws IOException, ClassNotFoundException
    {
    	sectionName = (String)ois.readObject();
		// As in Services, this cast assumes the list was written as an ArrayList.
		elementList = (ArrayList<ServicesSectionElement>)ois.readObject();
    }
}
