/*
 * Shows services fetched from ServiceApi as swipeable pages, one per service, each a sectioned
 * list of field-name and value rows. onCreate reads the starting index from the Intent, then
 * GetData requests the services. ServicesReturned stores them, removes blank elements and empty
 * sections, updates the header and only then builds the ViewPager, so the pager and header exist
 * only after that callback. Each page lists the service's name, initiation date and status under
 * "Service Info", followed by the elements of every detail section. The shown page's index is kept
 * in currentServiceIndex and reflected in the header and the item-number text.
 */
package com.bridalor.mymc;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.bridalor.data.Services;
import com.bridalor.data.ServicesSection;
import com.bridalor.data.ServicesSectionElement;
import com.bridalor.mymc.common.SectionListAdapter;
import com.bridalor.mymc.common.SectionListItem;
import com.bridalor.mymc.common.SectionListView;
import com.bridalor.mymc.service.ServiceApi;
import com.bridalor.mymc.service.ServiceApiListeners;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ServicesDetailActivity extends MainActivity implements ServiceApiListeners.Services {
	/**
	 * Intent extra keys; of these, only the index key is read in this class.
	 */
	public static final String EXTRA_SERVICESDETAILACTIVITY_SERVICES_KEY = "EXTRA_SERVICESDETAILACTIVITY_SERVICES";
	public static final String EXTRA_SERVICESDETAILACTIVITY_SERVICE_INDEX_KEY = "EXTRA_SERVICESDETAILACTIVITY_SERVICE_INDEX";
	public static final String EXTRA_SERVICESDETAILACTIVITY_SERVICE_ITEM_KEY = "EXTRA_SERVICESDETAILACTIVITY_SERVICE_ITEM";
	
	private Sirva appState;
	private ServiceApi svcApi;
	/**
	 * Starts empty and is replaced as a whole by ServicesReturned; GetSectionItems, the header and
	 * the page adapter all index into it.
	 */
	private List<Services> allServices = new ArrayList<Services>();
	private ServicesPageAdapter pageAdapter;
	private ViewPager servicesPager;
	private int currentServiceIndex;
	private SectionListView listView;
	private SectionListAdapter sectionAdapter;
	private ServiceDetailArrayAdapter arrayAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.services_detail);

		appState = ((Sirva)getApplicationContext());
		svcApi = new ServiceApi(appState.getApplicationServiceBaseUrl(),
				appState.getUserInfo().getToken(), this);
		
		// SetupView runs before GetData so currentServiceIndex is already set when the
		// asynchronous result builds the pager with it.
		SetupView();
		
		GetData();
		
		TextView breadcrumbText = (TextView)findViewById(R.id.breadcrumbText);
	    
	    breadcrumbText.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	finish();
            }
	    });
	}
	
	private void SetupView(){
		// Extract data included in the Intent
        Bundle extras = getIntent().getExtras();
        if(extras != null){
			// The index is read only when the extra is present; otherwise currentServiceIndex
			// stays 0 and the first service is shown.
			if(extras.getSerializable(EXTRA_SERVICESDETAILACTIVITY_SERVICE_INDEX_KEY) != null){
	        	currentServiceIndex = extras.getInt(EXTRA_SERVICESDETAILACTIVITY_SERVICE_INDEX_KEY);
	        }
			
			TextView itemNumber = (TextView)findViewById(R.id.itemNumber);
			// getInt returns 0 for a missing key, so without these extras the text reads "0 of 0"
			// until the pager first scrolls.
			itemNumber.setText(String.valueOf(extras.getInt("task_index")) + " of " + String.valueOf(extras.getInt("task_count")));
        }
	}
	
	public void updateHeader(){
		// Shows a one-based position: index 0 with 5 services gives "Services 1 of 5".
		super.ApplyHeaderText(String.format("Services %s of %s", currentServiceIndex + 1, allServices.size()));
	}
	
	public void GetData(){
		svcApi.GetServices(this, true);
	}
	
	/**
	 * Builds the flat row list for one page: three rows headed "Service Info", then each section's
	 * elements headed by that section's name. An index outside allServices throws.
	 */
	private List<SectionListItem> GetSectionItems(int sectionIndex){
		List<SectionListItem> retval = new ArrayList<SectionListItem>();
		
		Services svcItem = allServices.get(sectionIndex);
		
		if(svcItem != null){
			ServicesSectionElement item = new ServicesSectionElement();
			item.setElementType("TEXT");
			item.setElementData(svcItem.getName());
			item.setElementName("Name");
			retval.add(new SectionListItem(item, "Service Info"));
			
			item = new ServicesSectionElement();
			item.setElementType("TEXT");
			item.setElementData(svcItem.getInitiationDate());
			item.setElementName("Initiation Date");
			retval.add(new SectionListItem(item, "Service Info"));
			
			item = new ServicesSectionElement();
			item.setElementType("TEXT");
			item.setElementData(svcItem.getStatus());
			item.setElementName("Status");
			retval.add(new SectionListItem(item, "Service Info"));
			
			for(ServicesSection section : svcItem.getDetail()){
				for(ServicesSectionElement element : section.getElementList()){
					retval.add(new SectionListItem(element, section.getSectionName()));
				}
			}
		}
		
		return retval;
	}
	
	/**
	 * Returns the same content as nested lists. The first inner list holds the name,
	 * initiation-date and status pairs, each later inner list holds one section's elements, and
	 * every pair is [name, data].
	 */
	private ArrayList<ArrayList<ArrayList<String>>> getServiceDetailData(int sectionIndex){
		ArrayList<ArrayList<ArrayList<String>>> data = new ArrayList<ArrayList<ArrayList<String>>>();
		Services svcItem = allServices.get(sectionIndex);
		
		ArrayList<ArrayList<String>> initialElements;
		
		if(svcItem != null){
			
			initialElements = new ArrayList<ArrayList<String>>();
			
			ServicesSectionElement item = new ServicesSectionElement();
			item.setElementType("TEXT");
			item.setElementData(svcItem.getName());
			item.setElementName("Name");
			
			ArrayList<String> nameElement = new ArrayList<String>(); 
			nameElement.add(item.getElementName());
			nameElement.add(item.getElementData());
			
			initialElements.add(nameElement);
			
			ServicesSectionElement item1 = new ServicesSectionElement();
			item1.setElementType("TEXT");
			item1.setElementData(svcItem.getInitiationDate());
			item1.setElementName("Initiation Date");
			
			ArrayList<String> initiationDateElement = new ArrayList<String>(); 
			initiationDateElement.add(item1.getElementName());
			initiationDateElement.add(item1.getElementData());
			
			initialElements.add(initiationDateElement);
			
			ServicesSectionElement item2 = new ServicesSectionElement();
			item2.setElementType("TEXT");
			item2.setElementData(svcItem.getStatus());
			item2.setElementName("Status");
			
			ArrayList<String> statusElement = new ArrayList<String>(); 
			statusElement.add(item2.getElementName());
			statusElement.add(item2.getElementData());
			
			initialElements.add(statusElement);
			
			data.add(initialElements);
			
			for(ServicesSection section : svcItem.getDetail()){
				ArrayList<ArrayList<String>> elementItems = new ArrayList<ArrayList<String>>();
				for(ServicesSectionElement element : section.getElementList()){
					ArrayList<String> elementArray = new ArrayList<String>(); 
					elementArray.add(element.getElementName());
					elementArray.add(element.getElementData());
					elementItems.add(elementArray);
				}
				data.add(elementItems);
			}
		}
		
		return data;
	}
	
	public void SetupPageAdapter(){
		// Instantiate a ViewPager and a PagerAdapter.
	    pageAdapter = new ServicesPageAdapter();
	    
	    servicesPager = (ViewPager)findViewById(R.id.pgrServices);
	    servicesPager.setAdapter(pageAdapter);
	    
	    // Called after setAdapter so the pager already knows how many pages exist when it moves to
	    // the starting one.
	    servicesPager.setCurrentItem(currentServiceIndex);
	    
	    servicesPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
	        @Override
	        public void onPageSelected(int arg0) {
	        	// Keeps the stored index and the header in step with the page the user lands on.
	        	currentServiceIndex = arg0;
	        	updateHeader();
	        }
	        
	        @Override
	        public void onPageScrolled(int position, float arg1, int arg2) {
	        	TextView itemNumber = (TextView)findViewById(R.id.itemNumber);
				// Recomputed on every scroll callback; for example, position 2 of 4 pages shows "3
				// of 4".
				itemNumber.setText((position+1) + " of " + pageAdapter.getCount());
	        }
	        
	        @Override
	        public void onPageScrollStateChanged(int arg0) {
	        }
	    });
	}
	
	/*************************************************************************************************************************************************
	 * Begin adapter instantiation and such
	 *************************************************************************************************************************************************/
	private class ServicesPageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return allServices.size();
		}

		@Override
		public Object instantiateItem(ViewGroup collection, final int position) {
			// A new list is built each time ViewPager asks for a page, and destroyItem discards it
			// again.
			FrameLayout view = SetupListAdapter(position);

			collection.addView(view, 0);

			// The container's tag is overwritten with the position instantiated most recently.
			collection.setTag(position);
			
			return view;
		}

		@Override
		public void destroyItem(ViewGroup collection, int position, Object view) {
			collection.removeView((View)view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity comparison works because instantiateItem returns the page view itself as
			// the page's key.
			return view == object;
		}
		
		@Override
		public void finishUpdate(ViewGroup arg0) {
		}
		
		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No adapter state is saved, and restoreState ignores what it is given.
			return null;
		}

		@Override
		public void startUpdate(ViewGroup arg0) {
		}
	}
	
	/**
	 * Inflates a page frame and attaches a new section adapter to its list. The arrayAdapter,
	 * sectionAdapter and listView fields end up holding the page built last, which is not
	 * necessarily the visible one.
	 */
	public FrameLayout SetupListAdapter(int ServiceIndex){
		FrameLayout frameLayout = (FrameLayout)View.inflate(this, R.layout.services_frame, null);
		
		List<SectionListItem> sectionItems = GetSectionItems(ServiceIndex);
		
		arrayAdapter = new ServiceDetailArrayAdapter(this, R.layout.services_detail_section_list_item,
				sectionItems.toArray(new SectionListItem[sectionItems.size()]));
		
		sectionAdapter = new SectionListAdapter(getLayoutInflater(), arrayAdapter);
	    // The list view id is looked up by name at runtime within the activity class's package.
	    listView = (SectionListView)frameLayout.findViewById(getResources().getIdentifier("lvServiceDetails", "id", getClass().getPackage().getName()));
	    listView.setAdapter(sectionAdapter);

	    return frameLayout;
	}
	
	/*************************************************************************************************************************************************
	 * End adapter instantiation and such
	 *************************************************************************************************************************************************/
	
	private class ServiceDetailArrayAdapter extends ArrayAdapter<SectionListItem> {
		/**
		 * The same array passed to ArrayAdapter, so getView's position indexes both alike.
		 */
		private final SectionListItem[] items;
		/** The data text size, in pixels, of a freshly inflated row. */
		private float dataTextSize;

		public ServiceDetailArrayAdapter(Context context, int textViewResourceId, SectionListItem[] items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			
			// Recycled views are reused as-is, so every per-row property is set again below.
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.services_detail_section_list_item, parent, false);
				// Read from each freshly inflated row before any shrinking, so it holds the
				// layout's default size for restoring later.
				dataTextSize = ((TextView)view.findViewById(R.id.txtElementFieldData)).getTextSize();
			}
			
			// Odd positions, the second, fourth and so on rows on screen, get the "even" color
			// because positions start at 0.
			if(position % 2 == 1){
				view.setBackgroundColor(getResources().getColor(R.color.service_detail_even_background));
			}else{
				view.setBackgroundColor(getResources().getColor(R.color.service_detail_odd_background));
			}
			
			SectionListItem currentItem = items[position];
			
			if (currentItem != null) {
				ServicesSectionElement objSection = ((ServicesSectionElement)(currentItem.item));
				
				TextView lblField = (TextView)view.findViewById(R.id.txtElementFieldName);
				TextView lblData = (TextView)view.findViewById(R.id.txtElementFieldData);
				lblField.setText(String.format("%s:", objSection.getElementName()));
				
				// Matching is case-insensitive. Text, money and fax values are never auto-linked.
				// Every other element type, a missing one too, gets all link kinds (web, email, phone, map).
				String elementTypeString = String.valueOf(objSection.getElementType()).toLowerCase(Locale.getDefault());
				
				if (elementTypeString.equals("text") || elementTypeString.equals("money") || elementTypeString.equals("fax")) {
					lblData.setAutoLinkMask(0);
				}
				else {
					lblData.setAutoLinkMask(Linkify.ALL);
				}
				
				lblData.setText(objSection.getElementData());
				
				//Shrink the text size if needed
				if(lblData.getText().length() > 200) {
					// Data longer than 200 characters, for example 250, is set to 12 sp and the
					// row is fixed at 420 pixels high; shorter data wraps its content.
					lblData.setTextSize(12);
					view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 420));
				} else {
					// A recycled row may have been shrunk for long data.
					lblData.setTextSize(TypedValue.COMPLEX_UNIT_PX, dataTextSize);
					view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				}
			}
			
			return view;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
		
		// Every item in the inflated menu is then hidden, so the action bar shows none of them.
		getSupportMenuInflater().inflate(R.menu.actionbar_menu_gone, menu);
		
		for(int i = 0; i < menu.size(); i++){
			menu.getItem(i).setVisible(false);
		}
		
		return true;
	}
	
	/**************************************************
	 * Call Backs from ServiceApi
	 **************************************************/
	@Override
	public void ServicesReturned(List<Services> services) {
		// Cleaning runs before updateHeader and SetupPageAdapter so the page count and rows
		// already reflect the removed entries.
		allServices = services;
		
		CleanServicesData();
		
		updateHeader();
		
		SetupPageAdapter();
	}
	
	@Override
	public void ServicesResponded(int statusCode) {
		
	}
	
	/**
	 * Removes every element whose data is null or blank after trimming and removing line
	 * separators, then every section left with no elements. Services themselves are kept even when
	 * no sections remain.
	 */
	private void CleanServicesData(){
		// All three loops run backwards, so removing one index leaves the lower indexes still to
		// visit unchanged. Example: elements ["", null, "x"] are checked at 2, 1, 0; removing 1
		// and then 0 leaves ["x"].
		for(int svc=allServices.size()-1;svc >= 0;svc--){
			for(int sec=allServices.get(svc).getDetail().size()-1; sec >= 0; sec--){
				for(int elm=allServices.get(svc).getDetail().get(sec).getElementList().size()-1;elm >= 0;elm--){
					String dataString = allServices.get(svc).getDetail().get(sec).getElementList().get(elm).getElementData();
					
					if(dataString == null){
						allServices.get(svc).getDetail().get(sec).getElementList().remove(elm);
					}
					else if(dataString.trim().replace(System.getProperty("line.separator"), "").length() == 0){
						allServices.get(svc).getDetail().get(sec).getElementList().remove(elm);
					}
				}
				
				// Checked after the element loop, so a section that cleaning emptied is removed as
				// well as one that arrived empty.
				if(allServices.get(svc).getDetail().get(sec).getElementList().size() == 0){
					allServices.get(svc).getDetail().remove(sec);
				}
			}
		}
	}
}
