/*
 * Settings screen with two switches that store push-notification and location-tracking choices as
 * "true"/"false" string preferences, and a label showing the app version. SetupView attaches the
 * listeners before BindView sets each switch from its stored value. Because of that order,
 * restoring a checked state can fire the listener again, which rewrites the preference and, for
 * tracking, starts the location service.
 */
package com.bridalor.mymc;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bridalor.mymc.common.UserPreferences;

import org.jraf.android.backport.switchwidget.Switch;

public class SettingsActivity extends MainActivity{
	
	private Sirva appState;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings);
		appState = ((Sirva)getApplicationContext());
		SetupView();
		BindView();
	}
	
	private void SetupView(){
		super.ApplyHeaderText("Settings");

		Switch swPushNotificationsSwitch = (Switch) findViewById(R.id.swPushNotifications);

		swPushNotificationsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				UserPreferences.SetUserPreference(buttonView.getContext(),"IS_PUSH_NOTIFICATIONS_ENABLED",String.valueOf(isChecked));
			}
		});
		
		Switch swTrackLocations = (Switch) findViewById(R.id.swTrackLocations);
		
		swTrackLocations.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			// Stores the new value, then starts or stops the background location service to match
			// it.
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				UserPreferences.SetUserPreference(buttonView.getContext(),"IS_LOCATION_TRACKING_ENABLED",String.valueOf(isChecked));
				if(isChecked){
					appState.ConfigureAndStartLocationBackgroundService();
				}else{
					appState.StopLocationQueryService();
				}
			}
		});
		
	}

	private void BindView()
	{
		Switch swPushNotificationsSwitch = (Switch) findViewById(R.id.swPushNotifications);
		Switch swTrackLocations = (Switch) findViewById(R.id.swTrackLocations);
		
		// A missing preference defaults to "false", and the comparison ignores case, so "TRUE"
		// also counts as on.
		swPushNotificationsSwitch.setChecked(UserPreferences.GetUserPerference(this, "IS_PUSH_NOTIFICATIONS_ENABLED","false").equalsIgnoreCase("true"));
		swTrackLocations.setChecked(UserPreferences.GetUserPerference(this, "IS_LOCATION_TRACKING_ENABLED","false").equalsIgnoreCase("true"));

		// If the package lookup fails, the exception is swallowed and the version label keeps its
		// layout text.
		try{
			PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
			TextView tvAppVersion =  (TextView) findViewById(R.id.tvAppVersion); 
			tvAppVersion.setText(String.format("App Version: %s",pInfo.versionName));
		}catch(Exception ex){

		}

	}
}
