package com.bridalor.mymc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridalor.data.DelegateRelocation;
import com.bridalor.data.RelocationDetail;
import com.bridalor.data.UserRelocation;
import com.bridalor.mymc.service.ServiceApi;
import com.bridalor.mymc.service.ServiceApiListeners;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's relocations as tappable rows. Tapping one loads that delegate relocation
 * through the service and closes the screen with chosenFlag set.
 */
public class RelocationActivity extends MainActivity implements ServiceApiListeners.DelegateRelocations {

	private ServiceApi svcApi;
	private Sirva appState;
	private final List<RelocationDetail> listRelocations = new ArrayList<RelocationDetail>();
	private RelocationDetail relocationDetail;
	private LayoutInflater inflator;
	private LinearLayout relocationLayout;
	AlertDialog.Builder builder;
	private Dialog dialogAlert = null;
	/**
	 * Shared by all instances. It becomes true only once a delegate relocation has been returned
	 * and stored; the sign-in screen clears it as it takes the choice up, and logout resets it.
	 */
	public static boolean chosenFlag = false;

	ProgressDialog pDialog; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.relocation);

		setTitle("Select Move");
		appState = (Sirva) getApplicationContext();

		relocationLayout = (LinearLayout) findViewById(R.id.relocationLayout);
		inflator = getLayoutInflater();

		svcApi = new ServiceApi(appState.getApplicationServiceBaseUrl(), appState
				.getUserInfo().getToken(), this);


		// alert shown when the user is a delegate on no relocations
		builder = new AlertDialog.Builder(this);
		builder.setMessage("There are no relocations you are a delegate on.");
		builder.setNegativeButton("OK",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		pDialog = new ProgressDialog(this);

		try {

			List<UserRelocation> jDetailsArray = appState.getUserInfo().getRelocationInfo();

			if(jDetailsArray != null && jDetailsArray.size() != 0){
				// Collect the relocations to list
				for (int i = 0; i < jDetailsArray.size(); i++) {

					UserRelocation jobj = jDetailsArray.get(i);

					String reloID = jobj.getRelocationId();					
					String displayInfo = jobj.getRelocationInformation();
					// Turns literal backslash-n pairs into real line breaks, so "Move A\\nOrigin"
					// shows as two lines.
					displayInfo = displayInfo.replace("\\n", "\n");								

					relocationDetail = new RelocationDetail(reloID, displayInfo);

					listRelocations.add(relocationDetail);	
				}
			} else {
				// On a null or empty list the alert shows and ShowDelegatesRelocations still runs,
				// adding no rows.
				builder.show();
			}
		} catch (Exception e) {
			// A failure part way through keeps the entries collected so far. They stay in the same
			// order as getRelocationInfo, which setRelocationID relies on.
			e.printStackTrace();
		}
		ShowDelegatesRelocations();
	}





	private void ShowDelegatesRelocations() {

		// Called from onCreate on the UI thread, so the rows are added at once. Rows added before
		// an exception stay on screen.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					for (int i = 0; i < listRelocations.size(); i++) {

						final RelocationDetail reloDetail = listRelocations
								.get(i);

						View relocationView = inflator.inflate(R.layout.relocationtextview, null);
						// the view id holds the list position for setRelocationID
						relocationView.setId(i);
						TextView relocationText = (TextView) relocationView.findViewById(R.id.relocationText);
						relocationText.setText(reloDetail.getRelocationInfo());

						relocationView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								setRelocationID(view);								
							}
						});


						relocationLayout.addView(relocationView);

					}
				} catch (Exception e) {
				}
			}
		});
	}



	public void logout(View view) {
		chosenFlag = false;
		logoutApplication();
	}

	private void logoutApplication() {

		// A new dialog is built on each logout tap, and dialogAlert points at the latest one.
		dialogAlert = new Dialog(RelocationActivity.this,R.style.customDialogTheme);
		dialogAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogAlert.setContentView(R.layout.alert);

		TextView textMessage = (TextView) dialogAlert.findViewById(R.id.textMessage);
		textMessage.setText(getResources().getString(R.string.alert_message_logout));

		Button btnPositive = (Button) dialogAlert.findViewById(R.id.btnpositive);
		Button btnNegative = (Button) dialogAlert.findViewById(R.id.btnnegative);

		// positive button clears the cached data and closes the screen
		btnPositive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {				
				// Cached data is cleared before the screen finishes, so nothing from the session
				// remains for the next user.
				appState.clearCachedData();
				dialogAlert.dismiss();
				finish();
			}
		});

		btnNegative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialogAlert.dismiss();
			}
		});
		dialogAlert.show();

	}

	public void setRelocationID(View view) {
		// The id equals the row's index in listRelocations.
		int position = view.getId();

		final RelocationDetail reloDetail = listRelocations
				.get(position);
		
		

		try {
			pDialog.setMessage("Loading...");
			pDialog.show();			
			appState.setRelocationId(reloDetail.getRelocationID());

			// The same index is valid here because listRelocations was built from this list in
			// order, with no entries skipped.
			UserRelocation jRelo = appState.getUserInfo().getRelocationInfo()
					.get(position);

			appState.getUserInfo().setDisplayCustomerSatification(
					jRelo.getDisplayCustomerSatisfaction());

			appState.getUserInfo().setUserAccessRole(jRelo.getDelegateType());			

			// The progress dialog stays up until DelegateRelocationsReturned, a failed reply or the
			// catch below hides it.
			svcApi.GetDelegateRelocation(this,  reloDetail.getRelocationID());
			
		} catch (Exception e) {
			pDialog.hide();
			e.printStackTrace();
		}	
	}

	@Override
	public void DelegateRelocationsResponded(int statusCode) {	
		if (statusCode != 200) pDialog.dismiss();
	}

	@Override
	public void DelegateRelocationsReturned(
			DelegateRelocation delegateRelocations) {
		pDialog.hide();				
		
		
		// The impersonation data is stored before chosenFlag is set and the screen finishes, so
		// whatever resumes next sees both.
		appState.SetDelegatesImpersonationOfEE(delegateRelocations);		
		pDialog.dismiss();	
		chosenFlag = true;
		finish();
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
			// Missing keys restore as null and false.
			appState.getUserInfo().setTransfereeType(savedInstanceState.getString("TransfereeType"));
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
