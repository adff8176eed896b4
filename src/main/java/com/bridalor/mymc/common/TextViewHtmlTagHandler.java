package com.bridalor.mymc.common;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

import org.xml.sax.XMLReader;

/**
 * Handles the custom &lt;list&gt; tag that callers write in place of &lt;li&gt; (with the bullet
 * and the line break already in the text): each item is indented.
 */
public class TextViewHtmlTagHandler implements Html.TagHandler {

	private static final int LIST_ITEM_INDENT = 20;

	private int listItemStart;

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		if (!tag.equalsIgnoreCase("list")) {
			return;
		}
		if (opening) {
			listItemStart = output.length();
		} else if (output.length() > listItemStart) {
			output.setSpan(new LeadingMarginSpan.Standard(LIST_ITEM_INDENT), listItemStart, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
}
