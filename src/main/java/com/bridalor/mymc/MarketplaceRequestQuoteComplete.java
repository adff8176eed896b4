/*
 * Confirms a quote request, with the supplier name as header and the supplier's confirmation text
 * rendered as HTML. The return button shows a loading message and requests suppliers; the response
 * callback hides it and finishes this activity whatever the status, so control returns to the
 * quote screen's onActivityResult.
 */
package com.bridalor.mymc;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.bridalor.data.LumpSumSupplier;
import com.bridalor.mymc.common.TextViewHtmlTagHandler;
import com.bridalor.mymc.service.ServiceApi;
import com.bridalor.mymc.service.ServiceApiListeners;

import java.util.List;

public class MarketplaceRequestQuoteComplete extends MainActivity implements ServiceApiListeners.LumpSumSuppliers {
	
	public static String EXTRA_MARKETPLACE_SUPPLIER_DETAIL_KEY = "EXTRA_MARKETPLACE_SUPPLIER_DETAIL";
	private Sirva appState;
	private LumpSumSupplier supplier;
	private ServiceApi svcApi;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.marketplace_request_quote_complete);

		appState = (Sirva)getApplicationContext();
		svcApi = new ServiceApi(appState.getApplicationServiceBaseUrl(), appState.getUserInfo().getToken(), this);
		SetupView();
	}
	
	private void SetupView() {
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			// A missing supplier extra returns early, leaving the header and texts unset.
			if (extras.getSerializable(EXTRA_MARKETPLACE_SUPPLIER_DETAIL_KEY) == null)
				return;
			supplier = (LumpSumSupplier)extras.getSerializable(EXTRA_MARKETPLACE_SUPPLIER_DETAIL_KEY);
		}
		
		super.ApplyHeaderText(supplier.getSupplierName());
		
		String msg = "Thank you - Your request has been successfully submitted.";
		((TextView)findViewById(R.id.txtSuccessMsg)).setText(Html.fromHtml(msg));
		((TextView)findViewById(R.id.txtNextSteps)).setText(Html.fromHtml(supplier.getQuoteConfirmationText(), null, new TextViewHtmlTagHandler()));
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
    
    /**
     * Bound by name from the layout; the fetch's response, not its data, drives finishing.
     */
    public void btnReturnToMarketplace_Click(View v)
    {
    	LoadingMessage("Loading...", true);
    	svcApi.GetLumpSumSuppliers(this, false);
    }

	@Override
	public void LumpSumSuppliersResponded(int statusCode)
    {
		LoadingMessage("", false);
		finish();
    }
    
	/**
	 * Supplier data is ignored; finishing happens in the responded callback.
	 */
	@Override
	public void LumpSumSuppliersReturned(List<LumpSumSupplier> suppliers)
    {
    }
}
