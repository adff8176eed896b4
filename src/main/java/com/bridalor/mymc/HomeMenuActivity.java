/*
 * Shows the home screen tiles on a sliding-menu base and themes the screen by the user's SAP flag.
 * On first creation it caches data, starts the app jobs and, if enabled, starts location tracking.
 * Taps on tiles and sub-menu items open screens through startActivityForResult. Only the
 * pre-initiation tasks tile uses a nonzero request code, and its completed result clears that
 * status and broadcasts the change. One flag, kept in the saved instance state, stops the startup
 * jobs from running again when the activity is recreated.
 */
package com.bridalor.mymc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bridalor.mymc.common.UserPreferences;
import com.bridalor.mymc.views.MenuAbout;
import com.bridalor.mymc.views.MenuContacts;

public class HomeMenuActivity extends SlidingMenuBase {
	public static final int REQUEST_CODE_PRE_INIT_TASKS=10;
	public static final int RESULT_CODE_COMPLETED_PRE_INIT_TASKS=1;	
	
	public static String INTENT_EXTRA_KEY_NEED_REFRESH_DATA = "NEED_REFRESH_DATA";
	public static String INSTANCE_STATE_NEEDS_TO_EXECUTE_JOB = "NEEDS_TO_EXECUTE_JOB";
	 
	
	/**
	 * Starts true so a fresh launch runs the jobs. RunInitJobs clears it, and onSaveInstanceState
	 * stores it so a recreated instance skips them.
	 */
	private boolean needsToExecuteJob = true;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is chosen before super.onCreate builds any views, because a theme set after
		// that would not apply to them.
		if (getAppState().getUserInfo().getIsSAP())
			setTheme(R.style.Theme_Sirva_Connect_SAP);
		else
			setTheme(R.style.Theme_Sirva_Connect);
		
		super.onCreate(savedInstanceState);

		if(savedInstanceState != null) {
			// A restored instance takes the saved flag, defaulting to false when the key is
			// absent, so the jobs do not run a second time.
			needsToExecuteJob = savedInstanceState.getBoolean(INSTANCE_STATE_NEEDS_TO_EXECUTE_JOB, false);
		} else if (getIntent() != null) {
			if( getIntent().getBooleanExtra(INTENT_EXTRA_KEY_NEED_REFRESH_DATA, false) )
				needsToExecuteJob = true;
		}
		
		if(needsToExecuteJob) 
			RunInitJobs();
	}
	
	private void RunInitJobs()
	{
		getAppState().cacheData();
		getAppState().runAppJobs();
		// Location tracking starts unless turned off, as on the earlier home screen; a failure to
		// start only shows a toast.
		try {
			if (UserPreferences.GetUserPerference(this, UserPreferences.USERPREF_IS_LOCATION_TRACKING_ENABLED, "true").equalsIgnoreCase("true"))
				getAppState().ConfigureAndStartLocationBackgroundService();
		} catch (Exception ex) {
			getAppState().makeToast(this, getString(R.string.alert_gps_check));
		}
		
		// Cleared after the try block, so it is false even when starting location tracking threw.
		needsToExecuteJob = false;
	}
	
	public void OnWidget_Click(View v) {
		// The expense tile opens the report list for those who may read reports, else the summary.
		Class<?> expensesScreen = ExpenseSummaryActivity.class;
		// Roles NO_ACCESS and VIEW_SUMMARY keep the summary screen. Any other role string gets
		// ExpensesActivity.
		if(!getAppState().getUserInfo().getExpensesAccessRole().equals("NO_ACCESS") && !getAppState().getUserInfo().getExpensesAccessRole().equals("VIEW_SUMMARY")) {
			expensesScreen = ExpensesActivity.class;
		}
		
		// Only widgets with an empty status text are clickable
		if (v.findViewById(R.id.txtWidgetStatus) == null)
			return;
		if (((TextView)v.findViewById(R.id.txtWidgetStatus)).getText().length() > 0)
			return;
		
		Intent intent = null;
		
		// Stays 0 for every tile except the pre-initiation tasks tile, so onActivityResult ignores
		// the results of the other screens.
		int RequestCode = 0;
		
		
		switch(v.getId())
		{
			case R.id.linearLayoutItemExpensesWidget:
				intent = new Intent(HomeMenuActivity.this, expensesScreen);
				break;
				
			case R.id.linearLayoutItemDocsWidget:
				intent = new Intent (HomeMenuActivity.this, MyDocuments.class);
				break;
				
			case R.id.linearLayoutItemJournalWidget:
				intent = new Intent(HomeMenuActivity.this, JournalActivity.class);
				break;
				
			case R.id.linearLayoutItemMarketPlaceWidget:
				// The marketplace opens only while the lump-sum initiation status is NONE,
				// compared case-insensitively. Otherwise intent stays null and the tap does
				// nothing.
				if(getAppState().getUserInfo().getLumpSumInitiationTasksStatus().equalsIgnoreCase("NONE"))
				intent = new Intent(HomeMenuActivity.this, MarketplaceCategoryListActivity.class);
				break;
				
			case R.id.linearLayoutItemDestinationWidget:
				intent = new Intent (HomeMenuActivity.this, MoveDestinationActivity.class);
				break;
				
			case R.id.linearLayoutItemLocationWidget:
				intent = new Intent (HomeMenuActivity.this, DestinationV2Activity.class);
					break;
				
			case R.id.linearLayoutItemTasksWidget:
				intent = new Intent(HomeMenuActivity.this, TasksActivity.class);
				break;
				
			case R.id.linearLayoutItemServicesWidget:
				intent = new Intent(HomeMenuActivity.this, ServicesListActivity.class);
				break;
				
			case R.id.linearLayoutItemInitTasksWidget:
				// Opens the task summary only while the status is Active, compared
				// case-insensitively. The request code lets onActivityResult react when it
				// finishes.
				if (getAppState().getUserInfo().getLumpSumInitiationTasksStatus().equalsIgnoreCase("Active")) {
					intent = new Intent(HomeMenuActivity.this, PreInitTaskSummary.class);
					RequestCode = REQUEST_CODE_PRE_INIT_TASKS;
				}
				break;
				
			case R.id.linearLayoutItemLogoutWidget:
				// Logout opens no screen, so intent stays null and nothing is started below.
				logoutApplication();
				break;
		}
		
		if (intent != null)
			startActivityForResult(intent, RequestCode);
	}
	
	
	public void OnSubWidget_Click(View v) {
		Intent intent = null;
		
		int RequestCode = 0;
		
		switch(v.getId())
		{		
			case R.id.linearLayoutItemAccountWidget:
				intent = new Intent (this, ChangePassword.class);
				// Passes false under the change-password screen's log-back-in key.
				intent.putExtra(ChangePassword.EXTRA_CHANGEPASSWORD_SHOULD_LOG_BACK_IN_KEY, false);	
				break;
				
			case R.id.linearLayoutItemRepWidget:
				intent = new Intent (HomeMenuActivity.this, MyConsultantActivity.class);
				break;
				
			case R.id.linearLayoutItemContactsWidget:
				// Contacts and About replace the sliding content in place instead of starting an
				// activity, and the menu icon is hidden while they show.
				switchContent(new MenuContacts());				
				hideMenuIcon();
				break;
				
			case R.id.linearLayoutItemLogoutWidget:
				logoutApplication();
				break;
				
			case R.id.linearLayoutItemFooterAppInfoWidget:
				switchContent(new MenuAbout());				
				hideMenuIcon();
				break;
		}
		
		if (intent != null)
			startActivityForResult(intent, RequestCode);
	}
	
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode)
		{
			case REQUEST_CODE_PRE_INIT_TASKS:
				if(resultCode == RESULT_CODE_COMPLETED_PRE_INIT_TASKS)
				{
					// Setting the status to NONE stops the init-tasks tile from opening again and
					// lets the marketplace tile open. The broadcast tells any registered receivers
					// about the change.
					getAppState().getUserInfo().setLumpSumInitiationTasksStatus("NONE");
					getAppState().SendBroadcast("com.bridalor.mymc.broadcast.BROADCAST_LUMPSUM_INIT_TASK_STATUS_UPDATED");
				}
				break;
		}
	}
	
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Saving the flag lets a recreated activity, such as after rotation, skip RunInitJobs.
		outState.putBoolean(INSTANCE_STATE_NEEDS_TO_EXECUTE_JOB, needsToExecuteJob);
	}

}
