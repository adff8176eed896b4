/*
 * Lists journal entries read from a local database, each row showing a title and a five-star
 * rating. Tapping a row or adding an entry opens the entry screen in view or add mode. A long
 * press offers sharing to three social networks. The entry's text and that network's length cap
 * are put into shared application state before the matching share screen opens. Every child screen
 * is started with request code 2, and its return reloads the list through the database helper
 * opened in onCreate. The transferee type and delegate flag on the shared user info are saved and
 * restored with the instance state.
 */
package com.bridalor.mymc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.bridalor.data.JournalDetail;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class JournalActivity extends MainActivity {
	private Sirva appState;
	private ListView listView;
	private DBHelper dbHelper;
	private JournalAdapter journalAdapter;
	private TextView textView;
	/**
	 * Starts empty so the adapter still works if the database read fails. Each reload replaces it,
	 * and list positions index directly into it.
	 */
	private List<JournalDetail> jDetailsList = new ArrayList<JournalDetail>();
	/**
	 * Character caps per network, written to appState.textLength just before the matching share
	 * screen opens.
	 */
	private int twitterTextLimit = 140;
	private int linkedInTextLimit = 700;
	private int facebookTextLimit = 63206;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.journal);
		
		appState = (Sirva)getApplicationContext();
		appState.RecordApplicationAppFeature("JOURNAL");
		
		listView = (ListView)findViewById(R.id.listview);
		super.ApplyHeaderText("Journal");

		
		//Get all journal items from the database
		try {
			// The helper is kept in a field for the reload when a child screen returns. A
			// SQLException is swallowed, leaving the list empty.
			dbHelper= new DBHelper(this);
			dbHelper.open();
			jDetailsList = dbHelper.getAllJournalDetails();
		} catch (SQLException e) {
		}
		
		journalAdapter =  new JournalAdapter(this, jDetailsList);
        listView.setAdapter(journalAdapter);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v,
					int position, long id) {
				// The adapter wraps this same list, so the clicked position maps straight to the
				// entry.
				JournalDetail jDetails = jDetailsList.get(position);
				Intent intent= new Intent(JournalActivity.this, JournalNewEntryActivity.class);
				intent.putExtra("jtitle", jDetails.getJournalTitle()); 
				intent.putExtra("jrate", jDetails.getJournalRate());
				intent.putExtra("jcategory", jDetails.getJournalCategory());
				intent.putExtra("jdescription", jDetails.getJournalDesc());
				intent.putExtra("jtime", jDetails.getJournalTimeStamp());
				intent.putExtra("jvcount", jDetails.getJournalVideoCount());
				intent.putExtra("jacount", jDetails.getJournalAudioCount());
				intent.putExtra("jicount", jDetails.getJournalImageCount());
				intent.putExtra("jmcount", jDetails.getJournalMessageCount());
				// View mode sends every stored field plus jid to identify the entry. addNewEntry
				// sends only the add mode.
				intent.putExtra("jmode", "view");
				intent.putExtra("jid", jDetails.getJournalId());
				// Request code 2 makes onActivityResult reload the list when this screen returns.
				startActivityForResult(intent, 2);

			}
		});		
		// A long press on an entry offers to share it
		registerForContextMenu(listView);

		TextView breadcrumbText = (TextView)findViewById(R.id.breadcrumbText);
		breadcrumbText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	public void SendTweet()
	{
		// The cap goes into shared application state rather than the intent. Request code 2 means
		// the list reloads when the share screen returns.
		appState.textLength = twitterTextLimit;
		Intent intent = new Intent(this, TwitterActivity.class);
		startActivityForResult(intent, 2);
	}
	
	
	public void SendFacebook()
	{
		appState.textLength = facebookTextLimit;
		Intent intent = new Intent(this, FacebookActivity.class);
		startActivityForResult(intent, 2);
	}
	
	public void SendLinkedIn()
	{
		appState.textLength = linkedInTextLimit;
		Intent intent = new Intent(this, LinkedInActivity.class);
		startActivityForResult(intent, 2);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(R.string.journal_share);
		// The item ids 0, 1 and 2 are what onContextItemSelected matches. Any id other than 0 or 1
		// falls through to Facebook.
		menu.add(0, 0, 0, R.string.journal_share_twitter);
		menu.add(0, 1, 1, R.string.journal_share_linkedin);
		menu.add(0, 2, 2, R.string.journal_share_facebook);
	}

	/**
	 * The pressed entry's title and text become the message the share screen starts with.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		JournalDetail jDetails = jDetailsList.get(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
		// The message is the title, a colon and the description, for example title Move and
		// description Packed give "Move: Packed".
		appState.socialMediaMessage = String.format("%s: %s", jDetails.getJournalTitle(), jDetails.getJournalDesc());
		if (item.getItemId() == 0)
			SendTweet();
		else if (item.getItemId() == 1)
			SendLinkedIn();
		else
			SendFacebook();
		return true;
	}

	public void addNewEntry(View v) {
		Intent intent= new Intent(JournalActivity.this, JournalNewEntryActivity.class); 
		intent.putExtra("jmode", "add");
		startActivityForResult(intent, 2);		
	}
	
	// handle results returned from the child activity
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		switch(requestCode)
		{
			case 0:
				// Request code 0 finishes this screen as well when HomeActivity.homeFlag is set.
				if(HomeActivity.homeFlag)
					finish();
				break;
				
			case 2:
				// Reuses the helper opened in onCreate. A new adapter over the reloaded list
				// replaces the old one, so the listener's positions match the new data.
				jDetailsList = dbHelper.getAllJournalDetails();
				journalAdapter =  new JournalAdapter(this,jDetailsList);
		        listView.setAdapter(journalAdapter);
				journalAdapter.notifyDataSetChanged();
				
				break;
		}
	}
	
	@Override
	protected void onStop() {		
		super.onStop();
		if(dbHelper!=null){
			dbHelper.close();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(dbHelper!=null){
			dbHelper.close();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
	    //The back key finishes this activity
		boolean blnResultHandled = false;
		
	    // Back finishes the screen directly and reports the key as handled. Every other key goes
	    // to the base class.
	    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	    	finish();
	        blnResultHandled = true;
	    }
	    else
	    	blnResultHandled = super.onKeyDown(keyCode, event);
	    
	    return blnResultHandled;
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstance) {
		super.onSaveInstanceState(savedInstance);
		
		try {

			// Lets onRestoreInstanceState put the transferee type and delegate flag back on the
			// shared user info after recreation. Any exception is only printed.
			savedInstance.putString("TransfereeType", appState.getUserInfo().getTransfereeType());
			savedInstance.putBoolean("userIsDelegate", appState.getUserInfo().isUserIsDelegate());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		try {
			appState.getUserInfo().setTransfereeType(savedInstanceState.getString("TransfereeType"));
			appState.getUserInfo().setUserIsDelegate(savedInstanceState.getBoolean("userIsDelegate"));

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	     super.onConfigurationChanged( newConfig );
	}
	
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		// Inflates the shared menu and then hides every item, so the action bar shows no menu
		// actions here.
		getSupportMenuInflater().inflate(R.menu.actionbar_menu_gone, menu);
		
		//Hide every menu item
		for (int i = 0; i < menu.size(); i++) {	
			menu.getItem(i).setVisible(false);
		}
		
		return true;
	 }
	
	//-----------------------------ADAPTER AND SUPPORTING CLASSES-------------------------------------
		private class JournalAdapter extends BaseAdapter{
			private Activity activity;
			List<JournalDetail> datarow = new ArrayList<JournalDetail>();

			public JournalAdapter(Activity activity,List<JournalDetail> datarow) {
				this.activity = activity;
				// Keeps the caller's list reference, so it stays tied to the list passed in and is
				// not refreshed by a later reload.
				this.datarow = datarow;
			}

			@Override
			public int getCount() {
				return datarow.size();
			}

			@Override
			public Object getItem(int position) {
				return datarow.get(position);
			}

			@Override
			public long getItemId(int position) {
				// The entry's hashCode serves as the row id.
				return datarow.get(position).hashCode();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				LayoutInflater inflater= (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// A fresh row is inflated on every call and convertView is not reused, so the star
				// images added below never pile up on a recycled row.
				View journalRowView=inflater.inflate(R.layout.journalrow, null);
				TextView textTitle = (TextView) journalRowView.findViewById(R.id.texttitle);
				JournalDetail jDetails =datarow.get(position);
			    
				try {
					textTitle.setText(jDetails.getJournalTitle());
					int rate = jDetails.getJournalRate();

					if (rate != 0) {
						// Shows rate filled stars, then 5 minus rate gray ones. For example, rate
						// 3 gives 3 filled and 2 gray. A rate above 5 gives that many filled stars
						// and no gray ones, since the second loop never runs.
						int graystar = 5 - rate;

						for (int index = 0; index < rate; index++) {
							ImageView iv = new ImageView(JournalActivity.this);
							iv.setImageResource(R.drawable.on_rating);
							((ViewGroup) journalRowView).addView(iv);
						}
						for (int index = 0; index < graystar; index++) {
							ImageView iv = new ImageView(JournalActivity.this);
							iv.setImageResource(R.drawable.off_rating);
							((ViewGroup) journalRowView).addView(iv);
						}
					}else {
						// A rate of 0 shows five gray stars.
						for (int index = 0; index < 5; index++) {
							ImageView iv = new ImageView(JournalActivity.this);
							iv.setImageResource(R.drawable.off_rating);
							((ViewGroup) journalRowView).addView(iv);
						}
					}
				} catch (Exception e) {

				}
			    // Any exception while filling the row is swallowed, so the row still gets its
			    // background color and is returned.
			    journalRowView.setBackgroundColor(getResources().getColor(R.color.journal_row_item));
			    return journalRowView;
			}		
		}
}
