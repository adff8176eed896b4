/*
 * Plain Serializable holder for one marketplace supplier. Every field is a String that starts
 * null, including the ids and lastQuoteSubmittedDtm, so no number or date format is enforced here.
 * The HTML texts are stored exactly as received.
 */
package com.bridalor.data;

import java.io.Serializable;

/**
 * A marketplace supplier of a lump sum category. The description texts are HTML.
 */
public class LumpSumSupplier implements Serializable {

	/**
	 * Fixed, so a stored supplier stays readable after edits to this class as long as the field
	 * set stays compatible.
	 */
	private static final long serialVersionUID = -5040577519917834870L;

	private String supplierId;
	private String supplierName;
	/**
	 * Ties the supplier to its lump sum category by id. The id is compared as text.
	 */
	private String categoryId;
	private String shortDescription;
	private String longDescription;
	/**
	 * Stored as a String, not a URL, so its form is not checked here; it is null when not set.
	 */
	private String logoUrl;
	private String termConditions;
	private String disclaimer;
	/**
	 * Neither the quote type nor the quote URL is validated here; both are returned exactly as
	 * set.
	 */
	private String requestQuoteType;
	private String requestQuoteUrl;
	private String quoteConfirmationText;
	/**
	 * A timestamp kept as text, so ordering or comparing it needs parsing first; it is null until
	 * set.
	 */
	private String lastQuoteSubmittedDtm;

	public String getSupplierId() {
		return supplierId;
	}

	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}

	public String getSupplierName() {
		return supplierName;
	}

	public void setSupplierName(String supplierName) {
		this.supplierName = supplierName;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	public String getLongDescription() {
		return longDescription;
	}

	public void setLongDescription(String longDescription) {
		this.longDescription = longDescription;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getTermConditions() {
		return termConditions;
	}

	public void setTermConditions(String termConditions) {
		this.termConditions = termConditions;
	}

	public String getDisclaimer() {
		return disclaimer;
	}

	public void setDisclaimer(String disclaimer) {
		this.disclaimer = disclaimer;
	}

	public String getRequestQuoteType() {
		return requestQuoteType;
	}

	public void setRequestQuoteType(String requestQuoteType) {
		this.requestQuoteType = requestQuoteType;
	}

	public String getRequestQuoteUrl() {
		return requestQuoteUrl;
	}

	public void setRequestQuoteUrl(String requestQuoteUrl) {
		this.requestQuoteUrl = requestQuoteUrl;
	}

	public String getQuoteConfirmationText() {
		return quoteConfirmationText;
	}

	public void setQuoteConfirmationText(String quoteConfirmationText) {
		this.quoteConfirmationText = quoteConfirmationText;
	}

	public String getLastQuoteSubmittedDtm() {
		return lastQuoteSubmittedDtm;
	}

	public void setLastQuoteSubmittedDtm(String lastQuoteSubmittedDtm) {
		this.lastQuoteSubmittedDtm = lastQuoteSubmittedDtm;
	}
}
