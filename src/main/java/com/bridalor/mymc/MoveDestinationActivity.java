/*
 * Shows a description of the user's move destination and lets the user open a fixed external page
 * in an embedded WebView. onCreate first shows the description with no destination filled in, then
 * asks ServiceApi for destinations with this activity as the listener. The service answers through
 * DestinationReturned, which uses the first destination whose address type id is "12000" to
 * rewrite the description. Global transferees see that destination's country, and all other
 * transferees see its city.
 */
package com.bridalor.mymc;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.bridalor.data.Destination;
import com.bridalor.mymc.service.ServiceApi;
import com.bridalor.mymc.service.ServiceApiListeners;

import java.util.ArrayList;
import java.util.List;

public class MoveDestinationActivity extends SherlockFragmentActivity implements
		ServiceApiListeners.Destination {

	private Sirva appState;
	private ServiceApi svcApi;
	private List<Destination> destinationData;

	private final String worldTradeResourceUrl = "https://www.worldtraderesource.com/data/_Employee_2992921";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.move_destination);

		appState = ((Sirva) getApplicationContext());
		destinationData = new ArrayList<Destination>();
		svcApi = new ServiceApi(appState.getApplicationServiceBaseUrl(),
				appState.getUserInfo().getToken(), this);

		SetupView();

		GetData();
	}

	private void SetupView() {
		TextView breadcrumbText = (TextView) findViewById(R.id.breadcrumbText);
		breadcrumbText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		TextView txtGoToWorldTradeResourceLink = (TextView) findViewById(R.id.txtGoToWorldTradeResourceLink);
		txtGoToWorldTradeResourceLink
				.setPaintFlags(txtGoToWorldTradeResourceLink.getPaintFlags()
						| Paint.UNDERLINE_TEXT_FLAG);
		txtGoToWorldTradeResourceLink.setMovementMethod(LinkMovementMethod
				.getInstance());

		// The placeholder keeps the description from being blank while the destination request is
		// running.
		SetWorldTradeDescriptionText(null);
	}

	private void GetData() {
		// Results come back through DestinationReturned or DestinationResponded on this activity.
		svcApi.GetDestinations(this, true);
	}

	/**
	 * Hides the description panel and shows the web panel. With a plain WebViewClient set, links
	 * followed on the page stay inside the WebView instead of opening a browser.
	 */
	public void GoToWorldTradeResource_Click(View v) {
		View linearLayoutWTRDescription = findViewById(R.id.linearLayoutWTRDescription);
		View linearLayoutWTRWebview = findViewById(R.id.linearLayoutWTRWebview);

		linearLayoutWTRDescription.setVisibility(TextView.GONE);
		linearLayoutWTRWebview.setVisibility(TextView.VISIBLE);

		WebView web_view = (WebView) findViewById(R.id.web_view);
		web_view.getSettings().setUseWideViewPort(true);
		web_view.getSettings().setLoadWithOverviewMode(true);
		web_view.getSettings().setJavaScriptEnabled(true);
		web_view.setWebViewClient(new WebViewClient());
		web_view.loadUrl(worldTradeResourceUrl);
	}

	@Override
	public void DestinationReturned(List<Destination> data) {

		// A null list, or a list with no matching address type, leaves the placeholder text
		// unchanged; after the first match, the rest of the list is skipped.
		if (data != null) {
			for (Destination d : data) {
				if (d.getAddressTypeId() != null
						&& d.getAddressTypeId().equals("12000")) {
					SetWorldTradeDescriptionText(d);
					return;
				}
			}
		}
	}

	/**
	 * Builds a suffix such as " to Denver" for a non-Global user whose destination city is Denver.
	 * A null destination, or a missing country or city, gives an empty suffix, which is then
	 * formatted into the move_destination_description string resource.
	 */
	private void SetWorldTradeDescriptionText(Destination d) {

		String destinationText = "";

		if (d != null) {
			if (appState.getUserInfo().getTransfereeType() != null
					&& appState.getUserInfo().getTransfereeType()
							.equalsIgnoreCase("Global")) {
				if (d.getCountry() != null) {
					destinationText = String.format(" to %s", d.getCountry());
				}
			} else {
				if (d.getCity() != null) {
					destinationText = String.format(" to %s", d.getCity());
				}
			}
		}

		destinationText = getString(R.string.move_destination_description,
				destinationText);

		TextView txtMoveDestinationDesc = (TextView) findViewById(R.id.txtMoveDestinationDesc);
		txtMoveDestinationDesc.setText(destinationText);
	}

	@Override
	public void DestinationResponded(int mode) {
	}
}
