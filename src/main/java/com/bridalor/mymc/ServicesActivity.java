/*
 * Shows the services cached in Services.txt in the app's cache directory as a vertical list of
 * rows, each with a name, an initiation date, a status and an HTML detail view. onCreate reads the
 * whole file, parses it as a JSON array, inflates one row per entry and sets each row's id to its
 * index. viewService later uses that id to show one detail view at a time, tracking the open one
 * in viewFlag. An empty file or empty array shows a "no services" dialog, and a read or parse
 * failure shows an error dialog instead.
 */
package com.bridalor.mymc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServicesActivity extends MainActivity {
	
	/**
	 * Index of the row whose web view is shown, or -1 when none is open.
	 */
	private int viewFlag = -1;
	// App State holder
    private Sirva appState;
	
	/**
	 * Parallel per-row arrays, all sized to the JSON array length and indexed by row.
	 */
	private TextView[] serviceTextView,iniDateTextView,statusTextView;	
	private WebView[] webViews;
	private String detailHTML,serviceName, serviceDate,serviceStatus;
	private TextView textView ;
	private LinearLayout linearService;
	AlertDialog.Builder builder ;
	private View[] serviceView;
	private LayoutInflater inflator;
 	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.services);
		
		// Get the application state holder (global variables, etc)
        appState = ((Sirva)getApplicationContext());
        linearService = (LinearLayout)findViewById(R.id.linearService);
        inflator = getLayoutInflater();
        appState.RecordApplicationAppFeature("SERVICES");
        super.ApplyHeaderText("Services");
		
        // Built in advance so both the empty-file case and the empty-array case can show the same
        // dialog.
        builder = new AlertDialog.Builder(this);
		builder.setMessage("There are no services on file.");
		builder.setNegativeButton("OK", 
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
		            dialog.cancel();
					}
		        });
		
		try{
			FileInputStream fis = new FileInputStream(appState.getCacheDir() + "/Services.txt");
			BufferedReader r = new BufferedReader(new InputStreamReader(fis));
	        StringBuilder total = new StringBuilder();
	        String line;
	        // readLine drops line breaks, so the lines are joined directly; the JSON parser does
	        // not need them.
	        while ((line = r.readLine()) != null) {
	            total.append(line);
	        }
	        fis.close();
	        r.close();
	        
	        String result = total.toString();
			
			// Only an empty file or content starting with "[" is handled; any other content adds
			// no rows and shows no dialog.
			if(result.equals("")){
				//No Services
				builder.show();
			}else if(result != null && !"".equals(result) && result.startsWith("[")){
				//Services is an array
				JSONArray jArray = new JSONArray(result);
				   
				serviceView = new View[jArray.length()];
				serviceTextView = new TextView[jArray.length()];
				iniDateTextView = new TextView[jArray.length()];
				statusTextView = new TextView[jArray.length()];
				webViews = new WebView[jArray.length()];
				
				for (int i=0; i < jArray.length(); i++)
				{
					JSONObject jobj = jArray.getJSONObject(i);	//get the service for each count
					// getString throws when a key is missing. That ends the loop and goes to the
					// catch below, and the rows already added stay on screen.
					detailHTML = jobj.getString("DetailsHTML"); //get the html for textview setting
					serviceName= jobj.getString("Name"); //get the name for each TextView setting					
					serviceDate = jobj.getString("InitiationDate");
					serviceStatus = jobj.getString("Status");
										
					serviceView[i] = inflator.inflate(R.layout.servicetextview,null); //inflating the view
					
					serviceTextView[i] = (TextView)serviceView[i].findViewById(R.id.serviceText);	
					iniDateTextView[i] = (TextView)serviceView[i].findViewById(R.id.iniDateText);
					statusTextView[i] = (TextView)serviceView[i].findViewById(R.id.statusText);					
					webViews[i] = (WebView)serviceView[i].findViewById(R.id.serviceWeb);
					
					webViews[i].loadDataWithBaseURL(null, detailHTML, "text/html", "UTF-8", null);
					
					// The id equals the row's index into webViews, which viewService relies on;
					// for example, the third row gets id 2.
					serviceView[i].setId(i); //set the id for each view to help setting the visibility
									
					serviceTextView[i].setText(serviceName); //set the text for each servicetext view
					iniDateTextView[i].setText(serviceDate);
					statusTextView[i].setText(serviceStatus);
					
					linearService.addView(serviceView[i]);
				}
			}	
			
			// serviceView is only assigned when an array was parsed, so this fires for "[]" and
			// not for an empty file, which the first branch already handled.
			if(serviceView != null && serviceView.length == 0){
				builder.show();
			}
		}
		catch(Exception e){
			e.printStackTrace();
			new AlertDialog.Builder(this)
					.setMessage("Services could not be loaded.")
					.setNegativeButton("OK", null)
					.show();
		}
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webViews = null;
		inflator = null;
		serviceView = null;
		serviceTextView = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstance){
		super.onSaveInstanceState(savedInstance);
		
		try{
			// Saves the user type and delegate flag from the shared user info so
			// onRestoreInstanceState can write them back; any failure is only logged.
			savedInstance.putString("TransfereeType", appState.getUserInfo().getTransfereeType());
			savedInstance.putBoolean("userIsDelegate", appState.getUserInfo().isUserIsDelegate());
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
		
		try{
			appState.getUserInfo().setTransfereeType(savedInstanceState.getString("TransfereeType"));
			appState.getUserInfo().setUserIsDelegate(savedInstanceState.getBoolean("userIsDelegate"));
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Toggles one detail at a time and needs the clicked view's id to be a row index. Example:
	 * with row 0 open, tapping row 2 hides 0, shows 2 and sets viewFlag to 2; tapping row 2 again
	 * hides it and resets viewFlag to -1.
	 */
	public void viewService(View textView){
		
		if(viewFlag == textView.getId()){
			webViews[viewFlag].setVisibility(View.GONE);
			viewFlag = -1;
		}else{
			if(viewFlag != -1)
			 webViews[viewFlag].setVisibility(View.GONE);
			webViews[textView.getId()].setVisibility(View.VISIBLE);
			viewFlag = textView.getId();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retval = false;    
		switch (keyCode)
		{
			// Back closes the screen and consumes the event; every other key goes to MainActivity.
			case KeyEvent.KEYCODE_BACK:
	    		finish();
	    		retval = true;
	    		break;	  
			default:
				retval = super.onKeyDown(keyCode, event);
		}
		return retval;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Either static flag on HomeActivity closes this screen when a started activity returns;
		// the request and result codes are not checked.
		if(HomeActivity.sessionFlag){
			finish();
		}
		
		if(HomeActivity.homeFlag){
			finish();
		}
	}
	
	
}
