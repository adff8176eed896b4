package com.bridalor.data;

/**
 * A policy document read from the cached policy list.
 */
public class PDFData extends PolicyDocumentDetail {

	public PDFData(String documentId, String documentName, String documentType, String documentLibraryType) {
		setDocumentId(documentId);
		setDocumentName(documentName);
		setDocumentType(documentType);
		setDocumentLibraryType(documentLibraryType);
	}
}
