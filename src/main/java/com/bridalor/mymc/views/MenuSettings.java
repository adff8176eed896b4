/*
 * Shows the settings screen, where switches for push notifications, location tracking and, outside
 * production, crash logging store their state as "true" or "false" string preferences.
 * onActivityCreated fetches the application object, then SetupView attaches the change listeners
 * and BindView sets each switch from its stored preference and fills in the app version. Because
 * the listeners are attached first, any switch whose state BindView's setChecked changes runs its
 * listener, which saves the value again and, for tracking, starts or stops the location service.
 */
package com.bridalor.mymc.views;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.bridalor.mymc.R;
import com.bridalor.mymc.Sirva;
import com.bridalor.mymc.common.UserPreferences;

import org.jraf.android.backport.switchwidget.Switch;

public class MenuSettings extends Fragment
{	
	/**
	 * Cast from the activity's application context; SetupView, SetupCrashSetting and BindView all
	 * dereference it, so it must be set before they run.
	 */
	private Sirva appState; 
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		// Inflated with no parent, so the fragment machinery attaches it; the cast throws
		// ClassCastException unless the layout's root is a LinearLayout.
		LinearLayout retval = ( LinearLayout ) inflater.inflate( R.layout.menu_settings, null );
		return retval;
	}
	
	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
		super.onActivityCreated( savedInstanceState );
		if ( appState == null )
		{
			appState = ( Sirva )getActivity().getApplicationContext();
		}
		
		SetupView();		
		
		BindView();		
	}
	
	private void SetupView()
	{
		Switch swPushNotificationsSwitch = ( Switch ) getView().findViewById( R.id.swPushNotifications );
		swPushNotificationsSwitch.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
			{
				//Set user preference for push notifications 
				UserPreferences.SetUserPreference( buttonView.getContext(), "IS_PUSH_NOTIFICATIONS_ENABLED", String.valueOf( isChecked ) );
			}
		} );

		final Switch swTrackLocationsSwitch = ( Switch ) getView().findViewById( R.id.swTrackLocations );
		swTrackLocationsSwitch.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
			{
				//Set user preference for location tracking 
				UserPreferences.SetUserPreference( buttonView.getContext(), "IS_LOCATION_TRACKING_ENABLED", String.valueOf( isChecked ) );
				
				// Besides saving the preference, each change starts or stops the location service
				// at once.
				if ( isChecked )
				{
					appState.ConfigureAndStartLocationBackgroundService();
				}
				else
				{
					appState.StopLocationQueryService();
				}				
			}
		} );
		
		//Setup crash log
		SetupCrashSetting();
	}
	
	private void SetupCrashSetting()
	{
		// Outside production the divider and crash-log row are made visible, and the listener is
		// attached only in that case.
		if ( appState.isProduction() == false )
		{
			getView().findViewById( R.id.viewCrashLogDivider ).setVisibility( View.VISIBLE );
			getView().findViewById( R.id.trCrashLogSetting ).setVisibility( View.VISIBLE );
			
			Switch swCrashLog = ( Switch ) getView().findViewById( R.id.swCrashLog );
			swCrashLog.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
				{
					//Set user preference for crash log 
					UserPreferences.SetUserPreference( buttonView.getContext(), "IS_DEV_QA_CRASHLOG_ENABLED", String.valueOf( isChecked ) );
					// Checking starts Crashlytics at once and tags the session as non-production;
					// unchecking only saves the preference and shows the notice, since no call
					// here stops a reporter that is already running.
					if ( isChecked )
					{
						Crashlytics.start( buttonView.getContext() );
						Crashlytics.setBool( "isProduction", false );
					}
					else
					{
						Toast.makeText( buttonView.getContext(), "This App will need to be stopped and restarted before this will take effect.", Toast.LENGTH_LONG ).show();
					}
				}
			} );	
		}
	}
	
	private void BindView()
	{
		Switch swPushNotificationsSwitch = ( Switch ) getView().findViewById( R.id.swPushNotifications );
		Switch swTrackLocationsSwitch = ( Switch ) getView().findViewById( R.id.swTrackLocations );
		// Stored values compare case-insensitively, so "TRUE" or "true" checks the switch; with no
		// stored value the default "false" leaves it unchecked.
		swPushNotificationsSwitch.setChecked( UserPreferences.GetUserPerference( getActivity(), "IS_PUSH_NOTIFICATIONS_ENABLED", "false" ).equalsIgnoreCase( "true" ) );
		swTrackLocationsSwitch.setChecked( UserPreferences.GetUserPerference( getActivity(), "IS_LOCATION_TRACKING_ENABLED", "false" ).equalsIgnoreCase( "true" ) );

		if ( appState.isProduction() == false )
		{
			Switch swCrashLog = ( Switch ) getView().findViewById( R.id.swCrashLog );
			// Unlike the other two, the crash-log default is "true", so with no stored value the
			// switch starts checked.
			swCrashLog.setChecked( UserPreferences.GetUserPerference( getActivity(), "IS_DEV_QA_CRASHLOG_ENABLED", "true" ).equalsIgnoreCase( "true" ) );
		}		
		
		try
		{
			// Flag 0 asks for no extra package data; if the lookup or the cast throws, the
			// exception is swallowed and the label keeps its layout text.
			PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo( getActivity().getPackageName(), 0 );
			( ( TextView ) getView().findViewById( R.id.tvAppVersion ) ).setText( String.format( "App Version: %s", pInfo.versionName ) );
		}
		catch ( Exception ex )
		{
			
		}
	}
}
