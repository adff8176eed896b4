/*
 * Shows a scrolling list of news items built from six hard-coded entries. Once the host activity
 * exists, onActivityCreated empties the shared list and calls SetupView, which refills it from
 * setMockData and attaches a NewsFeedListAdapter to the ListView inflated by onCreateView. The
 * adapter reads each NewsFeed from that same list, wraps the row layout in a LinearLayout, and
 * copies the title, body and time text into it.
 */
package com.bridalor.mymc.views;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bridalor.mymc.R;

import java.util.ArrayList;
import java.util.List;

public class MenuHomeNewsFeed extends Fragment  implements View.OnClickListener{

	/**
	 * Backing list shared by reference with the adapter; it is filled only by setMockData and
	 * emptied in onActivityCreated.
	 */
	private List<NewsFeed> newsFeedData = new ArrayList<NewsFeed>();
	private NewsFeedListAdapter mNewsFeedAdapter;
	
	
	/**
	 * Appends six items in order, several with identical text. It adds without clearing, so
	 * calling it twice without a clear doubles the list.
	 */
	private void setMockData(){
		//fill in mock data
		NewsFeed item = new NewsFeed();
		item.setPublishedDtm("Yesturday @ 4:45 PM EST");
		item.setTitle("TITLE FOR THE NEWS");
		item.setBody("o you can use any positive integer you like, but in this case there can be some views");
		newsFeedData.add(item);

		item = new NewsFeed();
		item.setPublishedDtm("Yesturday @ 4:45 PM EST");
		item.setTitle("API Update");
		item.setBody(" gets the id that's in the layout that you set in setContentVie");
		newsFeedData.add(item);

		item = new NewsFeed();
		item.setPublishedDtm("2 Days ago");
		item.setTitle("NEW Service Added");
		item.setBody("Which will generate a value suitable for use in setId(int). This value will not collide with ID values generated at build time by aapt for R.id");
		newsFeedData.add(item);
		
		item = new NewsFeed();
		item.setPublishedDtm("Yesturday @ 4:45 PM EST");
		item.setTitle("Again with the relos");
		item.setBody("This is just a test");
		newsFeedData.add(item);

		item = new NewsFeed();
		item.setPublishedDtm("Yesturday @ 4:45 PM EST");
		item.setTitle("TITLE FOR THE NEWS");
		item.setBody("o you can use any positive integer you like, but in this case there can be some views");
		newsFeedData.add(item);

		item = new NewsFeed();
		item.setPublishedDtm("Yesturday @ 4:45 PM EST");
		item.setTitle("TITLE FOR THE NEWS");
		item.setBody("o you can use any positive integer you like, but in this case there can be some views");
		newsFeedData.add(item);

		
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		FrameLayout retval = (FrameLayout) inflater.inflate(R.layout.news_feed_list_view, container, false);
	     return retval;
	}

	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
	    // Emptying first keeps the list at six items when onActivityCreated runs again for the
	    // same fragment instance, since SetupView appends rather than replaces.
	    newsFeedData.clear();
	    super.onActivityCreated(savedInstanceState);	    	    
		SetupView();
	}

	/**
	 * Needs the fragment's view to exist because it finds the ListView through getView(). Here it
	 * is called from onActivityCreated, which comes after onCreateView has returned the layout.
	 */
	private void SetupView(){
		
		setMockData();
		
	    ListView lv = (ListView) getView().findViewById(R.id.lvNewsFeed);
	    // The adapter is given the field list itself, so the rows show exactly what setMockData
	    // put there.
	    mNewsFeedAdapter = new NewsFeedListAdapter(getActivity(),R.layout.news_feed_list_item, newsFeedData);
	    lv.setAdapter(mNewsFeedAdapter);
	}
	
	/**
	 * Plain holder of four text values; source is never set by the mock data and is not shown by
	 * the adapter.
	 */
	public class NewsFeed{
	
		public String getSource() {
			return source;
		}
		public void setSource(String source) {
			this.source = source;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getPublishedDtm() {
			return publishedDtm;
		}
		public void setPublishedDtm(String publishedDtm) {
			this.publishedDtm = publishedDtm;
		}
		public String getBody() {
			return body;
		}
		public void setBody(String body) {
			this.body = body;
		}
		
		private String source;
		private String title;
		private String publishedDtm;
		private String body;
		
	}

	@Override
	public void onClick(View v) {
		
	}
	
	public class NewsFeedListAdapter extends ArrayAdapter<NewsFeed>{
		
		private int resourceId;
		
		/**
		 * Keeps the row layout id because getView inflates it by hand instead of using the base
		 * class's own row creation.
		 */
		public NewsFeedListAdapter(Context context, int listViewRow, List<NewsFeed> objects) {
			super(context, listViewRow, objects);
			resourceId = listViewRow;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			
			NewsFeed e = getItem(position);
			
			LinearLayout view;
			
			// With no recycled row, a new LinearLayout is created and the row layout is inflated
			// into it with attachToRoot true, so the row content becomes that LinearLayout's
			// child.
			if (convertView == null) {
			    view = new LinearLayout(getContext());
			    String inflator = Context.LAYOUT_INFLATER_SERVICE;
			   	LayoutInflater li = (LayoutInflater)getContext().getSystemService(inflator);
			   	li.inflate(resourceId, view, true);
			} else {
			    // The cast holds because every row this adapter creates is such a LinearLayout
			    // wrapper.
			    view = (LinearLayout)convertView;
			}
			
			// Tags the row with its item so code holding only the view can recover the NewsFeed.
			view.setTag(e);
			
			//Now Update the view with the other parameters
			((TextView)view.findViewById(R.id.txtTitle)).setText(e.getTitle());
			((TextView)view.findViewById(R.id.txtBody)).setText(e.getBody());			
			((TextView)view.findViewById(R.id.txtDtm)).setText(e.getPublishedDtm());
			
			return view;
		}	
		
	}

	
}
