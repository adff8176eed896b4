/*
 * Lists the signed-in user's services and opens a detail screen for a tapped row. onCreate builds
 * a ServiceApi from the application's base URL and user token, then SetupView wires the adapter to
 * the shared servicesData list before GetData requests the data. The API reports back through
 * ServicesReturned and ServicesResponded. ServicesReturned refills that same list in place and
 * notifies the adapter. The inner adapter draws each row with alternating backgrounds, a formatted
 * initiation date and the status.
 */
package com.bridalor.mymc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.bridalor.data.Services;
import com.bridalor.mymc.service.ServiceApi;
import com.bridalor.mymc.service.ServiceApiListeners;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ServicesListActivity extends MainActivity implements ServiceApiListeners.Services {
	/**
	 * Backing list handed to the adapter; it must keep this same instance, so it is refilled and
	 * never reassigned.
	 */
	private List<Services> servicesData = new ArrayList<Services>();
	private ServiceApi svcApi;
	private Sirva appState;
	private ServicesListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.services_list);
		appState = ((Sirva)getApplicationContext());
		appState.RecordApplicationAppFeature("SERVICES");
		svcApi = new ServiceApi(appState.getApplicationServiceBaseUrl(),appState.getUserInfo().getToken(),this);
		SetupView();
		TextView breadcrumbText = (TextView) this.findViewById(R.id.breadcrumbText);
		breadcrumbText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

	}

	public void SetupView()  {
		super.ApplyHeaderText("Services");
		ConfigureList();
		GetData();
	}

	/**
	 * Must run before GetData so the adapter exists when ServicesReturned calls
	 * notifyDataSetChanged.
	 */
	private void ConfigureList(){
		adapter = new ServicesListAdapter(this, R.layout.services_list_item, servicesData);
		ListView lv = (ListView) this.findViewById(R.id.lvServices);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> myAdapter, View myView,int myItemInt, long mylng) {
				// Sends the zero-based index, a one-based position and the row count: tapping the
				// third of five rows sends 2, 3 and 5.
				NavigateToDetails(myItemInt, (myItemInt+1),myAdapter.getCount());
			}
		});
		lv.setAdapter(adapter);
	}

	public void NavigateToDetails(int serviceIndex, int itemPosition, int itemsCount){
		Intent intent = new Intent(this, ServicesDetailActivity.class);
		intent.putExtra("EXTRA_SERVICESDETAILACTIVITY_SERVICE_INDEX", serviceIndex);
		intent.putExtra("task_index", itemPosition);
		intent.putExtra("task_count", itemsCount);
		startActivity(intent);
	}

	public void GetData(){
		// Shows the loading message before the request; ServicesReturned or a non-200 response
		// hides it again.
		LoadingMessage("Loading..",true);
		svcApi.GetServices(this,true);
	}

	@Override
	public void ServicesReturned(List<Services> services) {
		LoadingMessage("",false);
		// Cleared and refilled rather than replaced, because the adapter reads this exact list
		// object.
		servicesData.clear();
		for(Services s:services)
		{
			servicesData.add(s);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void ServicesResponded(int statusCode){
		// A 200 leaves the message up, since ServicesReturned is expected to hide it once the data
		// arrives.
		if (statusCode != 200) LoadingMessage("", false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Inflate the menu XML resource.
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.actionbar_menu_gone, menu);

		//Hide all menu items
		for(int i=0;i<menu.size();i++)
			menu.getItem(i).setVisible(false);

		return true;
	}

	public class ServicesListAdapter extends ArrayAdapter<Services> {

		private int resourceId;

		public ServicesListAdapter(Context context, int textViewResourceId,List<Services> objects) {
			super(context, textViewResourceId, objects);
			resourceId = textViewResourceId;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Services service = getItem(position);
			LinearLayout view;

			// Reuses a recycled row when one is given; otherwise it inflates the item layout into
			// a new LinearLayout.
			if(convertView == null){
				view = new LinearLayout(getContext());
				String inflator = Context.LAYOUT_INFLATER_SERVICE;
				LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(inflator);
				layoutInflater.inflate(resourceId, view, true);
			} else {
				view = (LinearLayout) convertView;
			}

			// Even positions are white and odd ones light grey, so row 0 is white and row 1 is
			// grey.
			if (position % 2 == 0)
				view.setBackgroundColor(Color.WHITE);
			else
				view.setBackgroundColor(getResources().getColor(R.color.services_row_lt_grey));

			view.setTag(service);

			TextView lblServices = (TextView) view.findViewById(R.id.lblServices);
			TextView lblInitDate = (TextView) view.findViewById(R.id.lblInitDate);
			TextView lblStatus = (TextView) view.findViewById(R.id.lblStatus);

			SimpleDateFormat initDtmFormat = new SimpleDateFormat("M/d/yy", Locale.getDefault());
			StringBuilder dateText = new StringBuilder();
			StringBuilder statusText = new StringBuilder();
			dateText.append(getResources().getString(R.string.services_init_date));
			statusText.append(getResources().getString(R.string.services_status_inline));
			dateText.append(" ");
			statusText.append(" ");

			// The initiation date string is parsed to milliseconds and reformatted as
			// month/day/two-digit year. Any parse or null failure blanks the label instead of
			// crashing the row.
			try{
				lblInitDate.setText(dateText.append(initDtmFormat.format(Date.parse(service.getInitiationDate()))));
			}catch(Exception ex){
				lblInitDate.setText("");
			}
			lblServices.setText(service.getName());
			lblStatus.setText(statusText.append(service.getStatus()));

			return view;
		}
	}
}
