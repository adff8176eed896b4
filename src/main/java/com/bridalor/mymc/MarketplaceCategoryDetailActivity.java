/*
 * Shows suppliers grouped into sections by category, either for one category passed in the
 * launching intent or for all categories when none is passed. onCreate builds the service client,
 * then SetupView reads the extra and starts loading: with a category it fetches suppliers
 * directly, otherwise it fetches categories first and requests suppliers from
 * LumpSumCategoriesReturned. LumpSumSuppliersReturned stores the suppliers and builds the section
 * list by matching each supplier's category id against the chosen categories. A row's button opens
 * supplier detail for a result, and a submitted-quote result closes this screen too.
 */
package com.bridalor.mymc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.koushikdutta.ion.Ion;
import com.bridalor.data.LumpSumCategory;
import com.bridalor.data.LumpSumSupplier;
import com.bridalor.mymc.common.SectionListAdapter;
import com.bridalor.mymc.common.SectionListItem;
import com.bridalor.mymc.common.SectionListView;
import com.bridalor.mymc.service.ServiceApi;
import com.bridalor.mymc.service.ServiceApiListeners;

import java.util.ArrayList;
import java.util.List;

public class MarketplaceCategoryDetailActivity extends MainActivity implements ServiceApiListeners.LumpSumSuppliers, ServiceApiListeners.LumpSumCategories {
	
	/**
	 * Intent extra key under which callers pass a serializable LumpSumCategory; when it is absent,
	 * this screen shows all categories.
	 */
	public static String EXTRA_MARKETPLACE_DETAIL_ITEM_KEY = "EXTRA_MARKETPLACE_DETAIL_ITEM";
    /**
     * Result code that makes this screen finish when it comes back for request code 2; the quote
     * screen sets it with setResult.
     */
    public static int INTENT_RESPONSE_RESULT_SUBMITTED_QUOTE = 20;
    public static int INTENT_RESPONSE_RESULT_CANCELLED_QUOTE = 10;
	private Sirva appState;
	private ServiceApi svcApi;
	/**
	 * Category taken from the intent; null switches every step to the all-categories path.
	 */
	private LumpSumCategory selectedOption = null;
	private List<LumpSumSupplier> allSuppliers;
	/**
	 * Filled only on the all-categories path, before suppliers are requested.
	 */
	private List<LumpSumCategory> allCategories = null;
	private CategoryArrayAdapter arrayAdapter;
	
	private SectionListView slvVendors;
	private SectionListAdapter sectionAdapter;
	private volatile int svcCnt;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.marketplace_category_detail);

		appState = (Sirva)getApplicationContext();
		// Service client built from the app's base URL and the user's token, so user info must
		// already be set when this screen opens.
		svcApi = new ServiceApi(appState.getApplicationServiceBaseUrl(), appState.getUserInfo().getToken(), this);
		
		SetupView();
	}
	
	private void SetupView() {
		Bundle extras = getIntent().getExtras();
		// Both checks matter: extras may be absent, and a missing key leaves selectedOption null
		// so the view-all path is taken.
		if ((extras != null) && (extras.getSerializable(EXTRA_MARKETPLACE_DETAIL_ITEM_KEY) != null))
		{
			selectedOption = (LumpSumCategory)extras.getSerializable(EXTRA_MARKETPLACE_DETAIL_ITEM_KEY);
		}

		if (selectedOption != null)
			super.ApplyHeaderText(selectedOption.getCategoryDisplayName());
		else
			super.ApplyHeaderText("View All");

		// Loading is asynchronous; the list is built later in the supplier callback, not here.
		GetData();
		
		TextView breadcrumbText = (TextView)findViewById(R.id.breadcrumbText);
		// The breadcrumb works as a back link that just closes this activity.
		breadcrumbText.setOnClickListener(new View.OnClickListener() 
		{
		    @Override
		    public void onClick(View v) 
		    {
		    	finish();
		    }
		});    			
	}
	
	/**
	 * With a category only suppliers are fetched, since its child categories come with the object;
	 * without one, categories must load first and their callback then asks for suppliers.
	 */
	private void GetData() {
		if (this.selectedOption != null)
			svcApi.GetLumpSumSuppliers(this, true);
		else
			svcApi.GetLumpSumCategories(this, true);
	}

	/**
	 * Flattens suppliers into section items, each labelled with a category display name. For a
	 * selected category with children, each child gets its own label; otherwise all go under the
	 * selected name. In view-all mode a parent's children share the parent's name, so suppliers of
	 * child X under parent P are listed under P. Returns an empty list while data is missing.
	 */
	private List<SectionListItem> GetSectionItems() {
		List<SectionListItem> retval = new ArrayList<SectionListItem>();
		
		if (this.selectedOption != null) {
			if (selectedOption.getChildCategories() != null)
			{
				for (LumpSumCategory cat: selectedOption.getChildCategories())
					for (LumpSumSupplier sup: getSuppliersInCategory(cat.getCategoryId()))
						retval.add(new SectionListItem(sup, cat.getCategoryDisplayName()));
			}
			else
			{
				for (LumpSumSupplier sup: getSuppliersInCategory(selectedOption.getCategoryId()))
					retval.add(new SectionListItem(sup, selectedOption.getCategoryDisplayName()));
			}
		}
		else if (allCategories != null) {
			for (LumpSumCategory cat: allCategories)
			{
				for (LumpSumSupplier sup: getSuppliersInCategory(cat.getCategoryId()))
					retval.add(new SectionListItem(sup, cat.getCategoryDisplayName()));
				
				if (cat.getChildCategories() != null)
					for (LumpSumCategory chld: cat.getChildCategories())
						for (LumpSumSupplier sup: getSuppliersInCategory(chld.getCategoryId()))
							retval.add(new SectionListItem(sup, cat.getCategoryDisplayName()));
			}
		}
		
			
		return retval;
	}
	
	/**
	 * Linear scan of the loaded suppliers, matching category id case-insensitively; empty before
	 * suppliers arrive. Each supplier needs a non-null category id.
	 */
	private List<LumpSumSupplier> getSuppliersInCategory(String categoryId) {
		List<LumpSumSupplier> retval = new ArrayList<LumpSumSupplier>();
		if (allSuppliers != null) {
			for (LumpSumSupplier sup: allSuppliers)
			{
				if (sup.getCategoryId().equalsIgnoreCase(categoryId))
					retval.add(sup);
			}
		}
		return retval;
	}
	
	private void SetupSectionList() {
		List<SectionListItem> sectionItems = GetSectionItems();

		// The adapter holds this array snapshot, so the list shows the suppliers as of this call;
		// a new fetch rebuilds both adapters.
		arrayAdapter = new CategoryArrayAdapter(this, R.layout.marketplace_category_detail_item, sectionItems.toArray(new SectionListItem[sectionItems.size()]));
		slvVendors = (SectionListView) findViewById(R.id.slvVendors);
		sectionAdapter = new SectionListAdapter(getLayoutInflater(), arrayAdapter);
		sectionAdapter.setIsSectionsVisible(true);
		slvVendors.setAdapter(sectionAdapter);
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {   
       super.onCreateOptionsMenu(menu);
       MenuInflater inflater = getSupportMenuInflater();
       inflater.inflate(R.menu.actionbar_menu_gone, menu);
       // Every item from the inflated menu is hidden, leaving the action bar with no actions.
       for (int i=0; i < menu.size(); i++)
       {
     	  menu.getItem(i).setVisible(false);
       }
       
       return true;
   }	

	/**
	 * Renders one supplier row, reusing convertView when given; each item is cast to
	 * LumpSumSupplier.
	 */
	private class CategoryArrayAdapter extends ArrayAdapter<SectionListItem> {
		private final SectionListItem[] items;
		private int textViewResourceId;

		public CategoryArrayAdapter(Context context, int textViewResourceId, SectionListItem[] items) {
			super(context, textViewResourceId, items);
			this.items = items;
			this.textViewResourceId = textViewResourceId;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				LayoutInflater vi = (LayoutInflater)MarketplaceCategoryDetailActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(this.textViewResourceId, null);
			}

			// Reads its own array by position, the same array handed to the base adapter.
			SectionListItem currentItem = items[position];
			if (currentItem != null) {
				final LumpSumSupplier objSection = (LumpSumSupplier)currentItem.item;
				ImageView imgLogo = (ImageView) view.findViewById(R.id.imgSupplierLogo);
				TextView txtSupplierName = (TextView) view.findViewById(R.id.txtSupplierName);
				TextView txtShortDesc = (TextView) view.findViewById(R.id.txtSupplierShortDesc);
				Button btnLearnMore = (Button) view.findViewById(R.id.btnSupplierLearnMore);

				// The short description is HTML rendered through Html.fromHtml; Ion then loads the
				// logo URL into the image view asynchronously.
				txtShortDesc.setText(Html.fromHtml(objSection.getShortDescription()));
				Ion.with(view.getContext())
					.load(objSection.getLogoUrl())
					.intoImageView(imgLogo);				
				txtSupplierName.setText(objSection.getSupplierName());
				// A fresh listener on each bind captures this row's supplier, so a recycled view
				// opens the supplier it now shows.
				btnLearnMore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						NavigateToSupplierDetail(objSection);
					}
				});
			}

			return view;
		}
	}	
	
	
	@Override
	public void LumpSumCategoriesResponded(int statusCode) {
	}

	@Override
	public void LumpSumCategoriesReturned(List<LumpSumCategory> categories) {
		// Categories are stored before suppliers are requested, so GetSectionItems has both when
		// the supplier callback builds the list.
		allCategories = categories;
		svcApi.GetLumpSumSuppliers(this, true);
	}

	@Override
	public void LumpSumSuppliersResponded(int statusCode)
    {
		// Only a non-200 status hides the loading message here; on success the returned callback
		// does it.
		if (statusCode != 200)
			LoadingMessage("", false);
    }
    
    @Override
    public void LumpSumSuppliersReturned(List<LumpSumSupplier> suppliers)
    {
    	LoadingMessage("", false);
    	allSuppliers = suppliers;
    	
		// The list is built only once suppliers arrive; on the view-all path categories were
		// stored earlier.
		SetupSectionList();
    }
	
	public void NavigateToSupplierDetail(LumpSumSupplier supplier) {
		Intent intent = new Intent(MarketplaceCategoryDetailActivity.this, MarketplaceSupplierDetailActivity.class);
		intent.putExtra(MarketplaceSupplierDetailActivity.EXTRA_MARKETPLACE_SUPPLIER_ITEM_KEY, supplier);
		// Request code 2 is matched in onActivityResult below.
		startActivityForResult(intent, 2);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Closes only when result 20 comes back; any other result leaves the user on this list.
		if (requestCode == 2 && resultCode == INTENT_RESPONSE_RESULT_SUBMITTED_QUOTE)
		{
			finish();
		}
	}
}
