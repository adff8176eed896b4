/*
 * Serves as a base activity for screens with the Sherlock action bar. It registers itself as the
 * app's current activity on start, restart and resume, and unregisters on pause and destroy. When
 * it becomes visible it checks for an idle session. If the stored last-request time is old enough,
 * it marks the service token expired and broadcasts, unless the token is already marked. It also
 * offers shared helpers for a progress dialog, alerts, headers and the consultant menu item, and
 * NeedsToLogin shows the expiry alert that leads to LoginActivity.
 */
package com.bridalor.mymc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.bridalor.mymc.common.UserPreferences;
import com.bridalor.mymc.core.Logging;

public class MainActivity extends SherlockActivity {

	private Sirva appState;
	private ProgressDialog _progressDialog;
	private AlertDialog _alert;
	/**
	 * Read only when the options menu is created, so subclasses must set it through
	 * setIsMyConsultantIconVisible before that point.
	 */
	private boolean isMyConsultantIconVisible = true;

	/**
	 * Sets the static HomeActivity.homeFlag and finishes this screen.
	 */
	public void goHome(View home) {
		HomeActivity.homeFlag = true;
		finish();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logging.i("MainActivity", "Created");

		super.onCreate(savedInstanceState);
		this.appState = (Sirva) this.getApplicationContext();
	}

	/**
	 * Does nothing while finishing; otherwise the user must press OK, which dismisses the alert
	 * and opens LoginActivity with FLAG_ACTIVITY_CLEAR_TOP.
	 */
	public void NeedsToLogin() {
		if (!isFinishing()) {
			this.ShowAlert("Your session has expired.  You will need to login again.", 
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					NavigateToLogin();
				}
			});
		}
	}

	private void NavigateToLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Returns true only for the home item, which finishes the screen, and for the consultant item;
	 * any other item returns false so other handlers can take it.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bRetVal = false;

		/* Handle item selection */
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			bRetVal = true;
			break;

		case R.id.menuMyConsultant:
			myConsultant(null);
			bRetVal = true;
			break;

		default:
			break;
		}
		
		return bRetVal;
	}

	public void myConsultant(View view) {
		Intent intent = new Intent(this, MyConsultantActivity.class);
		startActivityForResult(intent, 0);
	}

	public void ApplyHeaderText(String txt) {
		getSupportActionBar().setTitle(txt);
	}

	public void ApplySubHeaderTitle(String txt) {
		getSupportActionBar().setSubtitle(txt);
	}

	/**
	 * Does nothing when the layout has no btnHomeAction view.
	 */
	public void SetHomeIconVisible(boolean isVisible) {

		if (this.findViewById(R.id.btnHomeAction) != null) {
			((ImageView) this.findViewById(R.id.btnHomeAction))
					.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);

			// The home icon is always hidden regardless of the requested visibility
			((ImageView) this.findViewById(R.id.btnHomeAction))
					.setVisibility(View.GONE);
		}
	}

	protected void setIsMyConsultantIconVisible(boolean isVisible) {
		this.isMyConsultantIconVisible = isVisible;
	}

	/**
	 * Always returns true so the menu is shown, and adds the consultant item only when the flag is
	 * set.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
		if (this.isMyConsultantIconVisible)
			inflater.inflate(R.menu.actionbar_menu_myconsultant, menu);

		return true;
	}

	/**
	 * Keeps a single dialog with no count of callers, so one hide closes it for everyone; a show
	 * while it is up only updates the text. Hiding ignores any exception from dismiss and always
	 * drops the reference, so the next show builds a new dialog.
	 */
	public void LoadingMessage(String message, boolean showMsg) {
		if (showMsg) {
			if (_progressDialog != null && _progressDialog.isShowing()) {
				_progressDialog.setMessage(message);
			} else {
				this._progressDialog = ProgressDialog.show(this, "", message, true);
				this._progressDialog.show();
			}
		} else {
			try {
				if (_progressDialog != null && _progressDialog.isShowing())
					this._progressDialog.dismiss();

			} catch (IllegalArgumentException e) {
			} catch (Exception e) {
			} finally {
				_progressDialog = null;
			}
		}
	}

	/**
	 * Each ShowAlert overload keeps the dialog in _alert so onDestroy can dismiss it, makes it
	 * non-cancelable so Back or an outside tap won't close it, and shows nothing while the
	 * activity is finishing.
	 */
	public void ShowAlert(String Message) {
		if (!isFinishing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(Message).setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
			this._alert = builder.create();

			this._alert.show();
		}
	}

	public void ShowAlert(String Message, DialogInterface.OnClickListener listener) {
		if (!isFinishing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(Message).setCancelable(false)
					.setPositiveButton("OK", listener);
			this._alert = builder.create();

			this._alert.show();
		}
	}

	public void ShowAlert(String Message, String okText,
			String cancelText,
			DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener) {
		if (!isFinishing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(Message).setCancelable(false)
					.setPositiveButton(okText, okListener)
					.setNegativeButton(cancelText, cancelListener);
			this._alert = builder.create();

			this._alert.show();
		}
	}

	/**
	 * Compares the seconds since the last service request, stored as a string preference, with the
	 * login_inactivity_timeout_sec resource. For example, last 1000, now 1900 and timeout 900 give
	 * 900 ≥ 900, so the session counts as expired. A missing preference reads as 0, which makes
	 * the gap the whole epoch time in seconds. Both values must parse as longs or parseLong
	 * throws.
	 */
	private void HandleAppSessionExpired() {
		long lastRequestDtm = Long.parseLong(UserPreferences.GetUserPerference(this,
				"SERVICE_LAST_REQUEST_DTM", "0"));
		long currentDtm = System.currentTimeMillis() / 1000;
		long secondsOfInactivity = Long.parseLong(getResources().getString(
				R.string.login_inactivity_timeout_sec));

		Logging.i("MainActivity", String.format("HandleAppSessionExpired, Last Request made %s seconds ago",
				String.valueOf(currentDtm - lastRequestDtm)));
		if (currentDtm - lastRequestDtm >= secondsOfInactivity) {
			// The flag check means only the first screen to notice the expiry sends the broadcast.
			if (!this.appState.IsServiceTokenExpired()) {
				this.appState.SetIsServiceTokenExpired(true);
				((Sirva) this.getApplication())
						.SendBroadcast("com.bridalor.mymc.broadcast.SERVICE_LOGIN_EXPIRED");
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRetVal = false;

		// Back always finishes without calling the base class; every other key goes to the base
		// handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			bRetVal = true;
		} else
			/* pass any non-handled keys to the base class */
			bRetVal = super.onKeyDown(keyCode, event);

		return bRetVal;
	}

	/**
	 * Unregisters and closes any open dialog before the base class destroys the activity.
	 */
	@Override
	protected void onDestroy() {
		clearReferences();
		if ( this._progressDialog != null )
			this._progressDialog.cancel();
		if ( this._alert != null && this._alert.isShowing() )
			this._alert.dismiss();

		super.onDestroy();
		Logging.w("MainActivity", "Destroyed");
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Logging.w("MainActivity", "Low Memory");
	}

	@Override
	protected void onPause() {
		clearReferences();
		super.onPause();
		Logging.i("MainActivity", "Paused");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resumed screen registers itself, so the app state points at the one now in front.
		appState.setCurrentActivity(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Logging.i("MainActivity", "Restarted");
		appState.setCurrentActivity(this);
		HandleAppSessionExpired();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logging.i("MainActivity", "Stopped");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Logging.i("MainActivity", String.format("Activity Started: %s", this.getClass().getSimpleName()));
		appState.setCurrentActivity(this);
		HandleAppSessionExpired();
	}

	/**
	 * Clears the current activity only if it is still this one, so a screen that has already
	 * registered itself is not wiped out when this one pauses or is destroyed.
	 */
	private void clearReferences(){
		Activity currActivity = appState.getCurrentActivity();
		if (currActivity != null && currActivity.equals(this))
			appState.setCurrentActivity(null);
	}
}
