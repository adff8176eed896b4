/*
 * Serializable bean pairing a navigation URL with the link text shown for it. Both fields are null
 * until their setters run.
 */
package com.bridalor.data;

public class ResearchDetail implements java.io.Serializable
{
	/**
	 * Same number as RelocationDetail uses. Serialization compares it per class, so the two do not
	 * clash.
	 */
	private static final long serialVersionUID = -8645880528237034481L;
	
	//the nav URL
	private String navURL = null;
	//the link text
	private String linkText = null;

	
	public ResearchDetail()
	{		
		
	}
	

	public void setNavURL(String url) {
		this.navURL = url;
	}

	public String getNavURL() {
		return navURL;
	}

	public void setLinkText(String linkText) {
		this.linkText = linkText;
	}

	public String getLinkText() {
		return linkText;
	}
	
}
