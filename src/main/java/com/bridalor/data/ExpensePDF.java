package com.bridalor.data;

/**
 * An expense report rendered as PDF: the file name and the base64-encoded document.
 */
public class ExpensePDF {

	private String fileName;
	private String encodedPDF;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getEncodedPDF() {
		return encodedPDF;
	}

	public void setEncodedPDF(String encodedPDF) {
		this.encodedPDF = encodedPDF;
	}
}
