/*
 * Hosts the supplier's request-quote web page in a WebView, sending the user's token as a request
 * header. SetupView takes the supplier from the intent, and SetupBrowser configures the WebView
 * and loads the quote URL. Link navigation is intercepted: a URL with status=submitted opens the
 * completion screen, and when that screen returns this one reports a submitted-quote result and
 * finishes. Pages whose URL contains Error.aspx raise an alert once loaded.
 */
package com.bridalor.mymc;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.bridalor.data.LumpSumSupplier;
import com.bridalor.mymc.service.ServiceApi;

import java.util.HashMap;
import java.util.Map;

public class MarketplaceRequestQuoteActivity extends MainActivity {
	
	public static String EXTRA_MARKETPLACE_SUPPLIER_DETAIL_KEY = "EXTRA_MARKETPLACE_SUPPLIER_DETAIL";
	private Sirva appState;
	private LumpSumSupplier supplier;
	private WebView wvBrowser;
	private ServiceApi svcApi;
    private SharedPreferences loginCredentials;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.marketplace_request_quote);

		appState = (Sirva)getApplicationContext();
		svcApi = new ServiceApi(appState.getApplicationServiceBaseUrl(), appState.getUserInfo().getToken(), this);
		SetupView();
	}
	
	private void SetupView() {

		Bundle extras = getIntent().getExtras();
		if ((extras != null) && (extras.getSerializable(EXTRA_MARKETPLACE_SUPPLIER_DETAIL_KEY) != null))
		{
			// SetupBrowser reads this supplier's quote URL, so the extra is required.
			supplier = (LumpSumSupplier)extras.getSerializable(EXTRA_MARKETPLACE_SUPPLIER_DETAIL_KEY);
		}

		SetupBrowser();
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {   
       super.onCreateOptionsMenu(menu);
       MenuInflater inflater = getSupportMenuInflater();
       inflater.inflate(R.menu.actionbar_menu_gone, menu);
       for (int i=0; i < menu.size(); i++)
       {
     	  menu.getItem(i).setVisible(false);
       }
       
       return true;
   }	
	
	private void SetupBrowser() {
		wvBrowser = (WebView)findViewById(R.id.wvBrowseQuote);
		final Map<String, String> headers = new HashMap<String, String>();
		// Token header used on the first load and on navigation that stays on the quote URL's
		// origin.
		headers.put("token", appState.getUserInfo().getToken());
   				
		WebSettings webSettings = wvBrowser.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
		wvBrowser.getSettings().setLoadWithOverviewMode(true);
		wvBrowser.getSettings().setUseWideViewPort(true);
		wvBrowser.getSettings().setSavePassword(false);
		wvBrowser.getSettings().setDomStorageEnabled(true);
		wvBrowser.setWebChromeClient(new WebChromeClient());
		wvBrowser.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				LoadingMessage("Loading...", true);
			}
		    
			@Override 
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				Uri uri = Uri.parse(url);
				
				// getQueryParameter throws on opaque URIs such as mailto:, so those yield a null
				// status instead.
				String status = uri.isHierarchical() ? uri.getQueryParameter("status") : null;
				
				// status=submitted, in any case, means the form was sent; the page is not loaded
				// and the completion screen opens instead.
				if (status != null && status.equalsIgnoreCase("submitted"))
				{
					QuoteCompleted();					
				}
				else if (!url.contains("Error.aspx"))
				{
					// Headers go only to URLs with the same scheme, host and port as the quote
					// URL; a link to another host loads without the token.
					if (isRequestQuoteOrigin(uri))
						view.loadUrl(url, headers);
					else
						view.loadUrl(url);
				}
				
				// Returning true means the WebView never navigates on its own; each URL is loaded
				// above or dropped.
				return true;
			}
			
			@Override
        	public void  onPageFinished (WebView view, String url) {
				LoadingMessage("", false);

				if (url.contains("Error.aspx"))
					ShowAlert("An error occurred while submitting your quote. Please contact your consultant for further assistance.");
        	}
		});
		
		wvBrowser.loadUrl(supplier.getRequestQuoteUrl(), headers);
		LoadingMessage("Loading...", true);
	}
	
	/**
	 * Scheme and host compare case-insensitively and port exactly; getPort gives -1 when no port
	 * is written, so an explicit :443 does not match an implicit default.
	 */
	private boolean isRequestQuoteOrigin(Uri uri) {
		Uri origin = Uri.parse(supplier.getRequestQuoteUrl());
		return origin.getHost() != null && origin.getHost().equalsIgnoreCase(uri.getHost())
				&& origin.getScheme() != null && origin.getScheme().equalsIgnoreCase(uri.getScheme())
				&& origin.getPort() == uri.getPort();
	}
	
	private void QuoteCompleted() {
		Intent intent = new Intent(MarketplaceRequestQuoteActivity.this, MarketplaceRequestQuoteComplete.class);
		intent.putExtra(EXTRA_MARKETPLACE_SUPPLIER_DETAIL_KEY, supplier);
		// Request code 2 is checked in onActivityResult.
		startActivityForResult(intent, 2);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result from the completion screen is passed back to the caller as code 20.
		if (requestCode == 2)
		{
			setResult(MarketplaceCategoryDetailActivity.INTENT_RESPONSE_RESULT_SUBMITTED_QUOTE);
			finish();
		}
	}	
}
