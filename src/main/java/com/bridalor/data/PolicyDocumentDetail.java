/*
 * Plain holder for one policy document's id, name, type and library type, all Strings that start
 * null; PDFData fills all four through its constructor.
 */
package com.bridalor.data;

/**
 * A policy document of the user's relocation.
 */
public class PolicyDocumentDetail {

	private String documentId;
	private String documentName;
	private String documentType;
	/**
	 * No value list is enforced; the value is stored and returned as given.
	 */
	private String documentLibraryType;

	public String getDocumentId() {
		return documentId;
	}

	public void setDocumentId(String documentId) {
		this.documentId = documentId;
	}

	public String getDocumentName() {
		return documentName;
	}

	public void setDocumentName(String documentName) {
		this.documentName = documentName;
	}

	public String getDocumentType() {
		return documentType;
	}

	public void setDocumentType(String documentType) {
		this.documentType = documentType;
	}

	public String getDocumentLibraryType() {
		return documentLibraryType;
	}

	public void setDocumentLibraryType(String documentLibraryType) {
		this.documentLibraryType = documentLibraryType;
	}
}
