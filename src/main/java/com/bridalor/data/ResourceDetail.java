/*
 * Fixed after construction: the constructor sets all six values once and the class has no setters.
 * compareTo orders resources by upper-cased title.
 */
package com.bridalor.data;

import java.util.Locale;

/**
 * A resource document or link. Resources sort by title, ignoring case.
 */
public class ResourceDetail implements Comparable<ResourceDetail> {

	private String documentId;
	private String type;
	private String title;
	private String documentLibraryType;
	private String description;
	private String url;

	public ResourceDetail(String documentId, String type, String title, String documentLibraryType, String description, String url) {
		this.documentId = documentId;
		this.type = type;
		this.title = title;
		this.documentLibraryType = documentLibraryType;
		this.description = description;
		this.url = url;
	}

	public String getDocumentId() {
		return documentId;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getDocumentLibraryType() {
		return documentLibraryType;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public int compareTo(ResourceDetail another) {
		// Both titles must be non-null. Upper-casing first makes "apple" sort before "Banana",
		// where a plain compare would put "Banana" first, since 'B' (66) is below 'a' (97). The
		// default locale is used, so the order follows the device language.
		return title.toUpperCase(Locale.getDefault()).compareTo(another.getTitle().toUpperCase(Locale.getDefault()));
	}
}
