/*
 * A ClickableSpan that keeps the link string passed to its constructor in a private field.
 */
package com.bridalor.mymc.common;

import android.text.style.ClickableSpan;
import android.view.View;

public class ConnectClickableSpan extends ClickableSpan {

	private String url; 
	
	public ConnectClickableSpan(String link)
	{
		super();
		url = link; 
	}
	
	@Override
	public void onClick(View v) {
	}
	
	
}
