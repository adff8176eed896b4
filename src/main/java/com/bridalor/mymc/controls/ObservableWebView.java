/*
 * Checks on each scroll change whether the view's bottom edge has reached the scaled page height
 * and, if so, calls the listener.
 */
package com.bridalor.mymc.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that tells its listener when the user has scrolled to the bottom of the page.
 */
public class ObservableWebView extends WebView {

	public interface ObservableWebViewInterface {
		void onScrolledToBottom();
	}

	private ObservableWebViewInterface observableWebViewInterface;

	public ObservableWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setObservableWebViewInterface(ObservableWebViewInterface observableWebViewInterface) {
		this.observableWebViewInterface = observableWebViewInterface;
	}

	@Override
	protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
		super.onScrollChanged(left, top, oldLeft, oldTop);
		// The page height is scaled to view pixels: 1000 at scale 2.0 gives 2000, so top 1200 in
		// an 800-high view reaches it. The listener is called again on every later change at or
		// past that point.
		int contentHeight = (int) Math.floor(getContentHeight() * getScale());
		if (observableWebViewInterface != null && top + getHeight() >= contentHeight) {
			observableWebViewInterface.onScrolledToBottom();
		}
	}
}
