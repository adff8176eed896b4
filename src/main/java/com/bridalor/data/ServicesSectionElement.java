/*
 * Leaf of the services tree: a named piece of data with a type string. It is serialized by writing
 * and reading its three string fields in a fixed order.
 */
package com.bridalor.data;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ServicesSectionElement implements Serializable {

	private static final long serialVersionUID = -5267155947776473931L;
	/**
	 * The only element type value declared. setElementType accepts any string and does not check
	 * it against this value.
	 */
	public static final String ELEMENTTYPE_TEXT = "TEXT";

	/**
	 * No constructor is declared, so all three fields start null.
	 */
	private String elementName;
	private String elementData;
	private String elementType;

	public String getElementName() {
		return elementName;
	}

	public void setElementName(String elementName) {
		this.elementName = elementName;
	}

	public String getElementData() {
		return elementData;
	}

	public void setElementData(String elementData) {
		this.elementData = elementData;
	}
	
	public String getElementType() {
		return elementType;
	}

	public void setElementType(String elementType) {
		this.elementType = elementType;
	}

	/**
	 * The order is name, data, type, and readObject relies on it. Reordering either method breaks
	 * streams that were already written.
	 */
	private void writeObject(ObjectOutputStream oos) throws IOException
    {
		oos.writeObject(elementName);
		oos.writeObject(elementData);
		oos.writeObject(elementType);
    }

    private void readObject(ObjectInputStream ois)
        throws IOException, ClassNotFoundException
    {
    	elementName = (String)ois.readObject();
		elementData = (String)ois.readObject();
		elementType = (String)ois.readObject();
    }
}
