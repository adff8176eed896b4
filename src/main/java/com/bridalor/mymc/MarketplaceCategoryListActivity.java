/*
 * Lists the marketplace categories with alternating row colours and a final View All entry.
 * SetupView binds an initially empty list to the adapter, shows a loading message and requests
 * categories; LumpSumCategoriesReturned fills that shared list and notifies the adapter. Tapping a
 * row reads the category stored in its tag and opens the category detail screen, passing the
 * category except for View All, whose empty id makes the detail screen show everything.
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
import com.bridalor.data.LumpSumCategory;
import com.bridalor.mymc.service.ServiceApi;
import com.bridalor.mymc.service.ServiceApiListeners;

import java.util.ArrayList;
import java.util.List;

public class MarketplaceCategoryListActivity extends MainActivity implements ServiceApiListeners.LumpSumCategories {
	private Sirva appState;
	private ServiceApi svcApi;
	private MarketplaceListAdapter adapter;
	/**
	 * Backing list shared with the adapter; it is changed in place, so notifyDataSetChanged is
	 * enough to refresh.
	 */
	private List<LumpSumCategory> menuOptions = new ArrayList<LumpSumCategory>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.marketplace_category_list);

		appState = (Sirva)getApplicationContext();
		svcApi = new ServiceApi(appState.getApplicationServiceBaseUrl(), appState.getUserInfo().getToken(), this);
		
		SetupView();
	}
	
	private void SetupView() {
		super.ApplyHeaderText("Marketplace");     

		adapter = new MarketplaceListAdapter(this, R.layout.marketplace_category_list_item, menuOptions);
		ListView lv = (ListView)findViewById(R.id.lvMarketplaceList);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{ 
			public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) 
			{           
				Intent intent = new Intent(MarketplaceCategoryListActivity.this, MarketplaceCategoryDetailActivity.class);
				// Rows carry their category as the view tag, set in getView.
				LumpSumCategory cat = ((LumpSumCategory)myView.getTag());
				// The View All entry has an empty id, so no extra is sent and the detail screen
				// falls back to all categories.
				if (!cat.getCategoryId().equalsIgnoreCase(""))
					intent.putExtra(MarketplaceCategoryDetailActivity.EXTRA_MARKETPLACE_DETAIL_ITEM_KEY, ((LumpSumCategory)myView.getTag()));
				
				startActivity(intent);

			}
		});    			

		TextView breadcrumbText = (TextView)findViewById(R.id.breadcrumbText);
		breadcrumbText.setOnClickListener(new View.OnClickListener() 
		{
		    @Override
		    public void onClick(View v) 
		    {
		    	finish();
		    }
		});    			

    	// The adapter is attached before the request so results can update it in place.
    	lv.setAdapter(adapter);
    	
    	LoadingMessage("Loading...", true);
    	svcApi.GetLumpSumCategories(this, true);
	}
	
	@Override
	public void LumpSumCategoriesResponded(int statusCode) {
		// On a non-200 status only the loading message is hidden; the list stays as it was.
		if (statusCode != 200)
		{
			LoadingMessage("", false);
		}
	}

	@Override
	public void LumpSumCategoriesReturned(List<LumpSumCategory> options) {
		LoadingMessage("", false);
		// A null result leaves the list unchanged, without a View All entry.
		if (options != null)
		{
			for (LumpSumCategory item : options)
			{
				// Skip the all-zero category id
				if (!item.getCategoryId().equalsIgnoreCase("00000000-0000-0000-0000-000000000000"))
					menuOptions.add(item);
				
			}

			// Add "View All" item
			LumpSumCategory viewAll = new LumpSumCategory();
			// An empty id marks this as View All; the click handler checks for it.
			viewAll.setCategoryId("");
			viewAll.setCategoryDisplayName("View All");
			// Appended after this response's categories, so it comes last.
			menuOptions.add(viewAll);
			adapter.notifyDataSetChanged();
		}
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
	 * Each row is a LinearLayout wrapping the inflated item layout; casting convertView back to
	 * LinearLayout holds because every row this adapter makes is one.
	 */
	public static class MarketplaceListAdapter extends ArrayAdapter<LumpSumCategory>
	{ 
	    private int resourceId;

	    public MarketplaceListAdapter(Context context, int textViewResourceId, List<LumpSumCategory> objects) 
	    { 
	        super(context, textViewResourceId, objects);
	        this.resourceId = textViewResourceId;        
	    } 

	    
	    @Override 
	    public View getView(int position, View convertView, ViewGroup parent) 
	    { 
	         LinearLayout view; 
	         LumpSumCategory e = getItem(position); 
	         if (convertView == null) 
	         { 
	            view = new LinearLayout(getContext()); 
	            String inflator = Context.LAYOUT_INFLATER_SERVICE;
				LayoutInflater li; 
	            li = (LayoutInflater)getContext().getSystemService(inflator); 
	            li.inflate(this.resourceId, view, true); 
	         } 
	         else 
	            view = (LinearLayout) convertView;
	         
	         // The tag is reset on each bind so a recycled row reports its current category on
	         // click.
	         view.setTag(e);
	         
	         ((TextView)view.findViewById(R.id.txtMarketplaceName)).setText(e.getCategoryDisplayName());
	         // Even positions get white and odd ones light grey; position 3 gives 3 % 2 = 1, grey.
	         // Both branches set a colour because recycled rows keep the old one.
	         if (position % 2 == 0)
	         {
	        	 ((TextView)view.findViewById(R.id.txtMarketplaceName)).setBackgroundColor(0xFFFFFFFF); //white	        	 
	         }
	         else
	         {
	        	 ((TextView)view.findViewById(R.id.txtMarketplaceName)).setBackgroundColor(Color.rgb(221, 221, 221));
	         }
	         
	         return view; 
	    } 
    }
}
