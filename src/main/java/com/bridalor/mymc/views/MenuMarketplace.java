/*
 * Lists marketplace categories fetched from the service and opens a detail screen when one is
 * tapped. onActivityCreated builds a ServiceApi from the application's base URL and user token.
 * SetupView then wires the list and breadcrumb, shows the loading message, and requests the
 * categories with this fragment as the listener. Both callbacks hide the loading message, and the
 * success callback rebuilds menuOptions, which the adapter shares, and appends a View All entry.
 */
package com.bridalor.mymc.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bridalor.data.LumpSumCategory;
import com.bridalor.mymc.MarketplaceCategoryDetailActivity;
import com.bridalor.mymc.MarketplaceCategoryListActivity;
import com.bridalor.mymc.R;
import com.bridalor.mymc.Sirva;
import com.bridalor.mymc.SlidingMenuBase;
import com.bridalor.mymc.service.ServiceApi;
import com.bridalor.mymc.service.ServiceApiListeners;

import java.util.ArrayList;
import java.util.List;

public class MenuMarketplace extends Fragment  implements ServiceApiListeners.LumpSumCategories{

	private ServiceApi svcApi;
	private Sirva appState;
	/**
	 * Shared with the adapter and rebuilt in place by LumpSumCategoriesReturned, so the adapter
	 * always reads this same list.
	 */
	private List<LumpSumCategory> menuOptions = new ArrayList<LumpSumCategory>();
	private MarketplaceCategoryListActivity.MarketplaceListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		LinearLayout retval = (LinearLayout) inflater.inflate(R.layout.marketplace_category_list, null);
	     return retval;
	}

	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
	    super.onActivityCreated(savedInstanceState);	    

	    appState = ((Sirva)this.getActivity().getApplicationContext());
	    // Must be built before SetupView runs, because SetupView uses it to start the category
	    // request.
	    svcApi = new ServiceApi(appState.getApplicationServiceBaseUrl(),appState.getUserInfo().getToken(),this.getActivity());

		SetupView();
	}

	private void SetupView(){
		adapter = new MarketplaceCategoryListActivity.MarketplaceListAdapter(getActivity(),R.layout.marketplace_category_list_item, menuOptions);
		ListView lv = (ListView) getView().findViewById(R.id.lvMarketplaceList);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?>myAdapter,View myView,int myItemInt,long mylng) {
				Intent intent = new Intent(getActivity(), MarketplaceCategoryDetailActivity.class);
				//Determine whether to pass categoryId
				LumpSumCategory cat = (LumpSumCategory) myView.getTag();
				// An entry with an empty id, such as the appended View All entry, starts the
				// detail activity without the category extra.
				if(!cat.getCategoryId().equalsIgnoreCase("")){
					intent.putExtra(MarketplaceCategoryDetailActivity.EXTRA_MARKETPLACE_DETAIL_ITEM_KEY, ((LumpSumCategory)myView.getTag()));
				}
				startActivity(intent);
			}
		});
		TextView breadcrumbText = (TextView) getView().findViewById(R.id.breadcrumbText);
		breadcrumbText.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Tapping the breadcrumb switches the app back to the home menu fragment.
				appState.SwitchFragment(new MenuHome());
			}
		});
		lv.setAdapter(adapter);
		((SlidingMenuBase)getActivity()).LoadingMessage(true);
		svcApi.GetLumpSumCategories(this,true);
	}	
	
	/**
	 * Only non-200 codes hide the loading message here; on a 200 that is left to
	 * LumpSumCategoriesReturned. The getActivity() check covers a response that arrives after the
	 * fragment has detached.
	 */
	@Override
	public void LumpSumCategoriesResponded(int statusCode) {
		//Check for error codes
		if(statusCode != 200 && getActivity() != null){
			((SlidingMenuBase)getActivity()).LoadingMessage(false);
		}
	}

	@Override
	public void LumpSumCategoriesReturned(List<LumpSumCategory> options) {
		if(getActivity() != null)
			((SlidingMenuBase)getActivity()).LoadingMessage(false);	
		
		// A null result leaves the current list and the adapter untouched.
		if(options != null){
			menuOptions.clear();
			for(LumpSumCategory i : options){
				//skip categories whose categoryId is the empty GUID
				if(!i.getCategoryId().equalsIgnoreCase("00000000-0000-0000-0000-000000000000"))
					menuOptions.add(i);
			}
			// Added after filtering so it is the last row on every successful load.
			LumpSumCategory viewAll = new LumpSumCategory();
			viewAll.setCategoryId("");
			viewAll.setCategoryDisplayName("View All");
			menuOptions.add(viewAll);
			// Makes the list redraw from the rebuilt menuOptions.
			adapter.notifyDataSetChanged();
		}
	}

}
