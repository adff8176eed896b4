package com.bridalor.mymc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bridalor.data.ResearchDetail;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ResearchActivity displays resources for the user .
 */
public class ResearchActivity extends MainActivity {

	private Sirva appState;
	/* The listView to display the items. */
	private ListView listView;
	/* Contents of the cached research file. */
	private String result;
	private final List<ResearchDetail> researchList = new ArrayList<ResearchDetail>();
	private ResearchDetail researchDetails;
	/* Shown when there are no resources. */
	AlertDialog.Builder builder;

	private Uri uri;
	private Intent intent;
	private TextView textView;
	private ResearchAdapter researchAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.research);

		appState = (Sirva) getApplicationContext();
		listView = (ListView) findViewById(R.id.researchView);
		textView = (TextView) findViewById(R.id.textPageTitle);
		textView.setText("Research");

		// alert shown when no resources are on file
		builder = new AlertDialog.Builder(this);
		builder.setMessage("There are no resources on file.");
		builder.setNegativeButton("OK",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		try {
			// A missing cache file throws, which ends the screen through the catch below.
			FileInputStream fis = new FileInputStream(appState.getCacheDir()
					+ "/Research.txt");
			BufferedReader r = new BufferedReader(new InputStreamReader(fis));
			StringBuilder total = new StringBuilder();
			String line;

			while ((line = r.readLine()) != null) {
				// readLine drops line terminators and the lines are joined with no separator. For
				// example, "[{" and "}]" become "[{}]".
				total.append(line);
			}
			r.close();
			result = total.toString();

			// An empty file shows the alert, and the empty adapter is still attached below.
			if (result.equals(""))
				builder.show();
			else {
				// Only content starting with "[" is parsed. Anything else leaves the list empty
				// and triggers the alert below.
				if (result != null && !"".equals(result)
						&& result.startsWith("[")) {

					JSONArray jArray = new JSONArray(result);

					for (int i = 0; i < jArray.length(); i++) {

						JSONObject jobj = jArray.getJSONObject(i);
						researchDetails = new ResearchDetail();
						// getString returns "null" for a JSON null, which is stored as a Java
						// null. A missing key throws and ends the screen.
						researchDetails
						.setLinkText("null".equals(jobj
								.getString("LinkName")) ? null
										: jobj.getString("LinkName"));
						researchDetails
						.setNavURL("null".equals(jobj.getString("URL")) ? null
								: jobj.getString("URL"));
						researchList.add(researchDetails);
					}
				}
				// Covers both non-array content and an empty array "[]".
				if (researchList.size() == 0)
					builder.show();
			}
		} catch (Exception e) {			
			// Any read or parse failure sets the session flag and closes this screen.
			HomeActivity.sessionFlag = true;
			finish();
		}

		// Still runs after finish() in the catch. It attaches whatever entries were parsed.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				researchAdapter = new ResearchAdapter(ResearchActivity.this, researchList);

				// Place the Adapter on the list.
				listView.setAdapter(researchAdapter);
				registerForContextMenu(listView);
			}
		});
	}

	/**
	 * Adapter that shows each research link as a row and opens its URL
	 * when the row is clicked.
	 */
	private class ResearchAdapter extends BaseAdapter {

		List<ResearchDetail> datarow = new ArrayList<ResearchDetail>();
		Activity activity;

		public ResearchAdapter(Activity activity,
				List<ResearchDetail> datarow) {
			this.activity = activity;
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
			// The row id is the hash code of the detail object.
			return datarow.get(position).hashCode();
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			View contacRowView;
			// Recycled rows are reused, so every field set below must be set on each call.
			if (convertView == null) {
				LayoutInflater layoutInflator = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				contacRowView = layoutInflator.inflate(
						R.layout.research_list_row, null);

			} else {
				contacRowView = convertView;
			}

			final TextView textLink = (TextView) contacRowView
					.findViewById(R.id.sirvalink);
			final FrameLayout frameLink = (FrameLayout) contacRowView
					.findViewById(R.id.reaserckWebLink);
			final ResearchDetail rDetails = datarow.get(position);
			String linkText = "";
			try {
				// Rows without link text show an empty label and have their click listener cleared.
				if (rDetails.getLinkText() != null) {
					textLink.setText(rDetails.getLinkText().toString());
					frameLink.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							listView.showContextMenuForChild(view);
							if (rDetails.getNavURL() == null) {
								return;
							}
							// Escaped "&amp;" is turned back into "&" before parsing. For example,
							// "a?x=1&amp;y=2" becomes "a?x=1&y=2".
							uri = Uri.parse(rDetails.getNavURL().replace(
									"&amp;", "&"));
							intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
						}
					});
				} else {
					textLink.setText(linkText.toString());
					frameLink.setOnClickListener(null);
				}
			} catch (Exception e) {
			}
			return contacRowView;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by finishing here. All other keys go to the default handling.
		boolean returnValue = true;
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			finish();
			break;

		default:
			returnValue = super.onKeyDown(keyCode, event);
			break;
		}
		return returnValue;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// When either flag was set by the screen just closed, this screen closes as well.
		if (HomeActivity.sessionFlag == true) {
			finish();
		}
		if (HomeActivity.homeFlag == true) {
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {	
		
		super.onDestroy();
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
	protected void onStop() {

		super.onStop();
	}

	@Override
	protected void onStart() {

		super.onStart();
	}
	
	/**
	 * Saves the transferee type and the delegate flag of the user.
	 * */
	
	@Override
	public void onSaveInstanceState(final Bundle savedInstance){
		super.onSaveInstanceState(savedInstance);
		try{							
			savedInstance.putString("TransfereeType", appState.getUserInfo().getTransfereeType());
			savedInstance.putBoolean("userIsDelegate", appState.getUserInfo().isUserIsDelegate());
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		try{			
			appState.getUserInfo().setTransfereeType(savedInstanceState.getString("TransfereeType"));
			// Missing keys restore as null and false.
			appState.getUserInfo().setUserIsDelegate(savedInstanceState.getBoolean("userIsDelegate"));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * It is called by the Android system whenever the device changes
	 * configuration while your activity is running. Note that this method is
	 * only called when you set a value in your manifest file for the
	 * configChanges attribute, and your configuration change matches that
	 * value. Otherwise, the Activity is destroyed and recreated just as it is
	 * by default.
	 * */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
