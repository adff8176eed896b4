/*
 * Shows the expense help PDF. The isGlobal extra picks the global or the domestic help file under
 * the service base URL. The file is rendered in a WebView through an embedded online document
 * viewer. A tappable link to the raw PDF is shown as a fallback.
 */
package com.bridalor.mymc;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class ExpenseHelpActivity extends Activity implements View.OnClickListener {

	private Sirva appState;
	public static final String IS_GLOBAL = "isGlobal";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appState = (Sirva) getApplicationContext();

		setContentView(R.layout.expense_help);

		// Defaults to the global help file when the extra is absent.
		boolean isGlobal = getIntent().getBooleanExtra(IS_GLOBAL, true);

		WebView ackDocument = (WebView) findViewById(R.id.expenseHelpWebView);
		TextView txtUnableToView	= (TextView) findViewById(R.id.txtUnableToViewDocument);
		String url;
		
		if(isGlobal)
			url = String.format("%s/Help_iOS_Global.pdf", appState.getApplicationServiceBaseUrl());
		else
			url = String.format("%s/Help_iOS_Domestic.pdf", appState.getApplicationServiceBaseUrl());		
		// Html.fromHtml turns the anchor into a link span. LinkMovementMethod makes it respond to
		// taps and open the PDF URL directly.
		txtUnableToView.setText(Html.fromHtml(String.format("Unable to view the document? <a href=\"%s\">Tap here</a>", url)));		
		txtUnableToView.setMovementMethod(LinkMovementMethod.getInstance());

		/* PDF VIEWER */
		ackDocument.setVerticalScrollBarEnabled(true);
		ackDocument.getSettings().setJavaScriptEnabled(true);

		ackDocument.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});



		// WebView does not render PDFs itself, so it loads the viewer page and passes the PDF URL
		// as its url parameter.
		ackDocument.loadUrl(String.format("http://docs.google.com/gview?embedded=true&url=%s", url));
	}



	@Override
	public void onClick(View v) {

	}

}
