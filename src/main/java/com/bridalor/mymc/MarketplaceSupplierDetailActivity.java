/*
 * Shows the details of one supplier passed in through the launching intent, and lets the user
 * either open the supplier's web page or move on to a quote request screen. onCreate builds a
 * ServiceApi from the application object's base URL and user token, then SetupView reads the
 * serialized supplier and fills the header, logo, description, terms, disclaimer and last-quote
 * line. SetupView and btnRequestQuote_Click both branch on the supplier's request-quote type. The
 * external-web type records a statistic and opens the URL; any other type starts the quote
 * activity with request code 2, and onActivityResult passes a submitted-quote result back to this
 * screen's caller.
 */
package com.bridalor.mymc;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.koushikdutta.ion.Ion;
import com.bridalor.data.LumpSumSupplier;
import com.bridalor.data.LumpSumSupplierStatistics;
import com.bridalor.mymc.common.FileSystemHelper;
import com.bridalor.mymc.common.StringHelpers;
import com.bridalor.mymc.common.TextViewHtmlTagHandler;
import com.bridalor.mymc.common.UIHelpers;
import com.bridalor.mymc.service.ServiceApi;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MarketplaceSupplierDetailActivity extends MainActivity {
	
	private LumpSumSupplier supplier;
	private Sirva appState;
	private SharedPreferences loginCredentials;
	private ServiceApi svcApi;
	/**
	 * Compared case-insensitively with the supplier's request-quote type; a match switches both
	 * the button label and the click action to the external-site flow.
	 */
	public final static String REQUEST_QUOTE_TYPE_EXTERNAL_WEB = "ThirdParty";	
	/**
	 * Callers must put a serializable LumpSumSupplier under this extra key before starting the
	 * activity.
	 */
	public static String EXTRA_MARKETPLACE_SUPPLIER_ITEM_KEY = "EXTRA_MARKETPLACE_SUPPLIER_ITEM";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		setContentView(R.layout.marketplace_suppiler_detail);
		
		appState = ((Sirva) getApplicationContext());
		svcApi = new ServiceApi(appState.getApplicationServiceBaseUrl(), appState.getUserInfo().getToken(), this);		
		
		SetupView();
		
	}
	
	
	
	private void SetupView() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if(extras.getSerializable(EXTRA_MARKETPLACE_SUPPLIER_ITEM_KEY) != null) {
				this.supplier = (LumpSumSupplier)extras.getSerializable(EXTRA_MARKETPLACE_SUPPLIER_ITEM_KEY);
			}
		}
		
		// Every step from here reads this.supplier, so the launching intent must have carried one
		// under EXTRA_MARKETPLACE_SUPPLIER_ITEM_KEY.
		super.ApplyHeaderText(this.supplier.getSupplierName());
		
		ImageView imgLogo = (ImageView)findViewById(R.id.imgSupplierLogo);
		TextView txtDescription = (TextView)findViewById(R.id.txtSupplierLongDesc);	
		TextView txtRequestAckNote = (TextView)findViewById(R.id.txtRequestAckNote);
		TextView txtTermsConditions = (TextView)findViewById(R.id.txtTermsConditions);
		TextView txtTermsConditionsLabel = (TextView)findViewById(R.id.txtTermsConditionsLabel);
		TextView txtDisclaimer = (TextView)findViewById(R.id.txtDisclaimer);
		TextView txtDisclaimerLabel = (TextView)findViewById(R.id.txtDisclaimerLabel);
		TextView txtLastRequestedQuote = (TextView)findViewById(R.id.txtLastRequestedQuote);
		Button btnRequestQuote = (Button)findViewById(R.id.btnRequestQuote);
		
		// Ion fetches the logo asynchronously and sets it on the image view when it arrives, so
		// setup does not wait for the network.
		Ion.with(this)
			.load(this.supplier.getLogoUrl())
			.intoImageView(imgLogo); 
		
		// Each list item is rewritten into a custom list tag with a bullet prefix and a trailing
		// line break, which TextViewHtmlTagHandler receives as an unknown tag. For example
		// "<li>Packing</li>" becomes "<list>• Packing</list>" with a "<br>" before the closing
		// tag.
		String desc = this.supplier.getLongDescription().replaceAll("<li>", "<list>\u2022 ");
		desc = desc.replaceAll("</li>", "<br></list>");
		txtDescription.setText(Html.fromHtml(desc, null, new TextViewHtmlTagHandler()));		
		
		TextView breadcrumbText = (TextView)findViewById(R.id.breadcrumbText);
		breadcrumbText.setOnClickListener(new View.OnClickListener() {			 
            public void onClick(View v) {                
                finish();
            }
		});		
		
		
		/* Make Link Clickable */
		txtDescription.setMovementMethod(LinkMovementMethod.getInstance());					
		 // This has to run after the Html text is set, since it reads those spans back.
		 // UIHelpers.replaceAll swaps every URLSpan for a ConnectClickableSpan, so a tapped link
		 // starts a file download instead of opening a browser. The LinkMovementMethod set above
		 // is what delivers the taps to the spans.
		 Spanned text = (Spanned) txtDescription.getText();
		 URLSpanConverter converter = new URLSpanConverter();
		 txtDescription.setText(UIHelpers.replaceAll(text, URLSpan.class,
		        converter));
		
		
		txtRequestAckNote.setText(String.format("By requesting a free quote, your contact information will be sent to %s.", this.supplier.getSupplierName()));
		
		// A null or empty value hides both the text and its label, so no heading is left without
		// content.
		if(this.supplier.getTermConditions() != null && this.supplier.getTermConditions().length() > 0) {
			txtTermsConditions.setText(Html.fromHtml(this.supplier.getTermConditions()));
		} else {
			txtTermsConditions.setVisibility(TextView.GONE);
			txtTermsConditionsLabel.setVisibility(TextView.GONE);
		}
		
		if(this.supplier.getDisclaimer() != null && this.supplier.getDisclaimer().length() > 0) {
			txtDisclaimer.setText(Html.fromHtml(this.supplier.getDisclaimer()));	
			txtDisclaimer.setVisibility(TextView.VISIBLE);
			txtDisclaimerLabel.setVisibility(TextView.VISIBLE);
		} else {
			txtDisclaimer.setVisibility(TextView.GONE);
			txtDisclaimerLabel.setVisibility(TextView.GONE);
		}
		
		// The line is only made visible when a date string exists. It is parsed by StringHelpers
		// and shown as month/day/year without leading zeros.
		if(this.supplier.getLastQuoteSubmittedDtm() != null && this.supplier.getLastQuoteSubmittedDtm().length() > 0) {
			txtLastRequestedQuote.setVisibility(TextView.VISIBLE);
			
			Date dtm = StringHelpers.GetDateFromString(this.supplier.getLastQuoteSubmittedDtm());
			SimpleDateFormat sfDt = new SimpleDateFormat("M/d/yyyy"); 
			
			
			txtLastRequestedQuote.setText(String.format("Your last quote was requested on %s", sfDt.format(dtm)));
		}		
		
		// The external-site flow sends no contact details through the app, so both the
		// acknowledgement note and the last-quote line are hidden.
		if(this.supplier.getRequestQuoteType().equalsIgnoreCase(REQUEST_QUOTE_TYPE_EXTERNAL_WEB)) {
			btnRequestQuote.setText("Visit Supplier Site");	
			txtLastRequestedQuote.setVisibility(TextView.GONE);
			txtRequestAckNote.setVisibility(TextView.GONE);
		} else {
			btnRequestQuote.setText("Request a Quote");	
		}
	}
	
	/**
	 * Adapter handed to UIHelpers.replaceAll; it keeps only the URL of each URLSpan.
	 */
	public class URLSpanConverter implements UIHelpers.SpanConverter<URLSpan, ConnectClickableSpan> {
		  public ConnectClickableSpan convert(URLSpan span) {
		    return new ConnectClickableSpan(span.getURL());
		  }
	}
	
	
	/**
	 * Link span that, on tap, shows a toast naming the file taken from its URL and then hands the
	 * URL to FileSystemHelper to download.
	 */
	public class ConnectClickableSpan extends ClickableSpan {
		private String url;

		public ConnectClickableSpan(String url) {
			this.url = url;
		}

		@Override
		public void onClick(View view) {
			String toastText = String.format("File %s Download Started.. ", FileSystemHelper.GetFileNameFromUrl(this.url));
			Toast.makeText(view.getContext(), toastText, Toast.LENGTH_SHORT).show();
			FileSystemHelper.DownloadFileFromUrl(view.getContext(), this.url, null);
		}
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);				
        
		getSupportMenuInflater().inflate(R.menu.actionbar_menu_gone, menu);
    
        for(int i=0; i<menu.size(); i++) {
        	menu.getItem(i).setVisible(false);
        }
        
        return true;
	}
	
	public void btnRequestQuote_Click(View v) {
		if(this.supplier.getRequestQuoteType().equalsIgnoreCase(REQUEST_QUOTE_TYPE_EXTERNAL_WEB)) {
			RecordStat();					
			
		    Uri uri = Uri.parse(this.supplier.getRequestQuoteUrl());
		    Intent intent = new Intent(Intent.ACTION_VIEW, uri);		   
		    
		    // Checking resolveActivity first avoids an ActivityNotFoundException when no installed
		    // app can open the URL; an alert is shown instead.
		    if (intent.resolveActivity(getPackageManager()) != null) {
		        startActivity(intent);
		    } else {
		    	this.ShowAlert(String.format("There is no app installed to handle this url: %s", this.supplier.getRequestQuoteUrl()));		      
		    }
						
		} else {			
			Intent i = new Intent(this, MarketplaceRequestQuoteActivity.class);		
			i.putExtra(MarketplaceRequestQuoteActivity.EXTRA_MARKETPLACE_SUPPLIER_DETAIL_KEY, this.supplier);
			// Request code 2 is the value matched in onActivityResult.
			startActivityForResult(i, 2);
		}
		
	}
	
	/**
	 * Sends a statistic that carries only the supplier id through svcApi.
	 */
	private void RecordStat() {
		LumpSumSupplierStatistics stat = new LumpSumSupplierStatistics();
		SharedPreferences sharedPreferencesUnencrypted = getSharedPreferences("MyMCSecurity", MODE_PRIVATE);
		loginCredentials = new SecureSharedPreferences(this, sharedPreferencesUnencrypted);	  
		
		stat.setSupplierId(this.supplier.getSupplierId());
		svcApi.SetLumpSupplierStatistic(stat);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the submitted-quote result is forwarded to the caller. Any other result, such as
		// backing out of the quote screen, leaves this screen open.
		if(requestCode == 2) {
			if(resultCode == MarketplaceCategoryDetailActivity.INTENT_RESPONSE_RESULT_SUBMITTED_QUOTE) {
				setResult(resultCode);
				finish();
			}
		}
	}

	
	
}
