/*
 * Builds the home screen: a list of feature icons, a message button with an unread badge, and a
 * logout path. onCreate reads the user's flags from the application object. SetupView binds
 * homeIconsList to a HomeBucketAdapter, and BuildHomeIconBucket fills that shared list, so the
 * screen redraws when an item changes and the adapter is notified. Background caching reports
 * progress through the status-listener callbacks, which map each status string to a HomeIcons
 * state or, for messages, to a badge recount. Tapping an icon opens its screen only once its
 * cached text files exist, and the message popover is toggled through _popoverView, which the
 * dismiss callback clears.
 */
package com.bridalor.mymc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bridalor.mymc.common.BucketListAdapter;
import com.bridalor.mymc.common.ISirvaServiceStatus;
import com.bridalor.mymc.common.UserPreferences;
import com.bridalor.mymc.controls.BadgeView;
import com.bridalor.mymc.controls.LupianezPopoverView;
import com.bridalor.mymc.core.Logging;
import com.bridalor.mymc.repo.ORM.DatabaseManager;
import com.bridalor.mymc.repo.ORM.MsgCenterMessageMgr;
import com.bridalor.mymc.views.MessageCenterList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends MainActivity implements
		ISirvaServiceStatus, LupianezPopoverView.PopoverViewDelegate {

	/**
	 * Request code checked in onActivityResult; a RESULT_OK return with it refreshes the message
	 * center list.
	 */
	public static final int ON_ACTIVITY_REQUEST_CODE_SURVEY_FINISHED = 10;
	/**
	 * Passed with the feedback chooser; onActivityResult has no case for it, so its return is only
	 * logged.
	 */
	public static final int ON_ACTIVITY_REQUEST_CODE_FEEDBACK_EMAIL_FINISHED = 20;
	public static final int ON_ACTIVITY_REQUEST_NEW_MESSAGE = 30;

	private Dialog dialogAlert = null;
	private Sirva appState = null;
	/**
	 * Compared case-insensitively with "Global", and a match leaves the Contacts icon out;
	 * onRestoreInstanceState can overwrite it from saved state.
	 */
	private String TransfereeType = "";
	/**
	 * Holds the text "true" or "false" from String.valueOf rather than a boolean, so readers
	 * compare strings; a delegate user gets no Delegates icon.
	 */
	private String userIsDelegate = null;
	/**
	 * Same text form as userIsDelegate; only "true" adds the Expenses icon.
	 */
	private String userHasExpenses = null;
	private HomeBucketAdapter homeIconAdapter;
	/**
	 * The same list instance is handed to the adapter in SetupView, so BuildHomeIconBucket and
	 * UpdateHomeIconItem change it in place and then notify the adapter instead of replacing it.
	 */
	private volatile List<HomeIcons> homeIconsList;
	/**
	 * Created anew by showMessageCenter each time the popover opens; onActivityResult refreshes it
	 * when a survey returns OK.
	 */
	MessageCenterList messageCenterList;
	/**
	 * Created lazily by UpdateMessageCenterIcon the first time the unread count is above zero,
	 * then reused for later counts.
	 */
	private BadgeView messageCenterBadge;
	/**
	 * Static, so it outlives this instance; logout and a missing application object set it, and
	 * onActivityResult finishes the activity whenever it is true.
	 */
	public static boolean sessionFlag = false;
	public static boolean homeFlag = false;
	/**
	 * Non-null while the message popover is showing; MessageCenter_Click uses it to choose between
	 * opening and dismissing, and popoverViewDidDismiss resets it.
	 */
	LupianezPopoverView _popoverView = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The application object supplies user info, cached data and services; registering this
		// activity as its status listener routes caching progress to the ISirvaServiceStatus
		// callbacks below.
		appState = (Sirva) getApplicationContext();
		appState.setStatusListener(this);
		if (appState != null) {
			setContentView(R.layout.home_v2);
			SetupView();
			BuildHomeIconBucket();
		} else {
			HomeActivity.sessionFlag = true;
			this.finish();
		}

		// A missing preference counts as "true", so tracking starts unless the user turned it off;
		// any exception while starting the service is reduced to a toast.
		String LocationStatus = UserPreferences.GetUserPerference(this,
				"IS_LOCATION_TRACKING_ENABLED", "true");
		// Location tracking is Enabled
		if (LocationStatus.equalsIgnoreCase("true")) {
			try {
				this.appState.ConfigureAndStartLocationBackgroundService();
			} catch (Exception ex) {
				appState.makeToast(this,
						appState.resources.getString(R.string.alert_gps_check));
			}
		}

		// Register to receive messages.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mMessageReceiver,
				new IntentFilter("com.bridalor.mymc.broadcast.MESSAGE_CTR_DATA_CHANGED"));

		// check if there is any recorded intent
		this.handleRecordedIntent();
	}

	// UI
	private void SetupView() {
		// User flags and the adapter must be set here before BuildHomeIconBucket runs, since that
		// method reads these fields and notifies homeIconAdapter.
		TransfereeType = appState.getUserInfo().getTransfereeType();
		homeIconsList = new ArrayList<HomeIcons>();
		ListView bucketList = (ListView) findViewById(R.id.lvIconBucketList);
		// 3 is passed to BucketListAdapter as the bucket size.
		homeIconAdapter = new HomeBucketAdapter(this, homeIconsList, 3);
		userIsDelegate = String.valueOf(appState.getUserInfo()
				.isUserIsDelegate());
		userHasExpenses = String.valueOf(appState.getUserInfo()
				.isTransfereeHasExpenses());
		bucketList.setAdapter(homeIconAdapter);

		// Show Message button if needed
		if (this.findViewById(R.id.btnMessages) != null) {
			// INVISIBLE keeps the button's layout space when the user has no message center, so
			// the rest of the header does not move.
			ImageButton btnMessages = (ImageButton) findViewById(R.id.btnMessages);
			if (appState.getUserInfo().isDisplayMessageCenter()) {
				btnMessages.setVisibility(View.VISIBLE);
			} else {
				btnMessages.setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * Rebuilds the icon list from scratch in a fixed order. Seven icons always appear, and
	 * Delegates, Contacts and Expenses are added by user flags, so the count runs from seven to
	 * ten. For example, a non-delegate, non-Global user with expenses gets ten, and a delegate
	 * Global user without expenses gets seven.
	 */
	private void BuildHomeIconBucket() {
		this.homeIconsList.clear();

		boolean isUserDelegate = (this.userIsDelegate != null && this.userIsDelegate
				.equalsIgnoreCase("true")) ? true : false;
		boolean isExpensesEnabled = (this.userHasExpenses != null && this.userHasExpenses
				.equalsIgnoreCase("true")) ? true : false;
		boolean isGlobal = (this.TransfereeType != null && this.TransfereeType
				.compareToIgnoreCase("Global") == 0) ? true : false;
		// The four-argument HomeIcons constructor leaves ItemState at its default 0, which is
		// ITEMSTATE_LOADING, so these icons show their loading drawable and black text until a
		// caching status marks them finished.
		this.homeIconsList
				.add(new HomeIcons(
						"Destination",
						R.drawable.sirva_icon_destination_disabled,
						R.drawable.sirva_icon_destination,
						R.drawable.sirva_icon_destination_disabled));
		this.homeIconsList
				.add(new HomeIcons(
						"My Documents",
						R.drawable.sirva_icon_my_documents_disabled,
						R.drawable.sirva_icon_my_documents,
						R.drawable.sirva_icon_my_documents_disabled));
		this.homeIconsList
				.add(new HomeIcons(
						"Services",
						R.drawable.sirva_icon_services_disabled,
						R.drawable.sirva_icon_services,
						R.drawable.sirva_icon_services_disabled));

		if (!isUserDelegate) {
			this.homeIconsList
					.add(new HomeIcons(
							"Delegates",
							R.drawable.sirva_icon_delegate_disabled,
							R.drawable.sirva_icon_delegate,
							R.drawable.sirva_icon_delegate_disabled));
		}

		if (!isGlobal) {
			this.homeIconsList
					.add(new HomeIcons(
							"Contacts",
							R.drawable.sirva_icon_contact_disabled,
							R.drawable.sirva_icon_contact,
							R.drawable.sirva_icon_contact_disabled));
		}

		// Journal uses one drawable for all three states and starts FINISHED, so it is drawn as
		// ready at once.
		this.homeIconsList.add(new HomeIcons("Journal",
				R.drawable.sirva_icon_journal, R.drawable.sirva_icon_journal,
				R.drawable.sirva_icon_journal,
				HomeIcons.ITEMSTATE_FINISHED));

		if (isExpensesEnabled) {
			this.homeIconsList
					.add(new HomeIcons(
							"Expenses",
							R.drawable.sirva_icon_expensev3_disabled,
							R.drawable.sirva_icon_expensev3,
							R.drawable.sirva_icon_expensev3_disabled));
		}

		this.homeIconsList
				.add(new HomeIcons(
						"Tasks",
						R.drawable.sirva_icon_tasks_disabled,
						R.drawable.sirva_icon_tasks,
						R.drawable.sirva_icon_tasks_disabled));
		this.homeIconsList.add(new HomeIcons("Feedback",
				R.drawable.sirva_icon_bugs_feedback,
				R.drawable.sirva_icon_bugs_feedback,
				R.drawable.sirva_icon_bugs_feedback,
				HomeIcons.ITEMSTATE_FINISHED));
		this.homeIconsList.add(new HomeIcons("Settings",
				R.drawable.sirva_icon_settings_disabled,
				R.drawable.sirva_icon_settings,
				R.drawable.sirva_icon_settings_disabled,
				HomeIcons.ITEMSTATE_FINISHED));

		// The adapter reads this list in place; without this call the old rows stay on screen.
		this.homeIconAdapter.notifyDataSetChanged();
	}

	/**
	 * Sets the state of the first icon whose name matches case-insensitively and redraws. A state
	 * of -1 is ignored, and a name not in the list, such as Contacts for a Global user, changes
	 * nothing.
	 */
	private void UpdateHomeIconItem(String ItemName, int state) {
		if (state != -1) {
			for (HomeIcons item : this.homeIconsList) {
				if (item.getItemName().equalsIgnoreCase(ItemName)) {
					item.setItemState(state);
					this.homeIconAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}

	/**
	 * Reads the unread count from the local database and syncs the badge. A first positive count
	 * creates and shows it, later positive counts update its text, and zero hides it. With no
	 * badge yet and a count of zero nothing is created, so a user with no unread messages never
	 * gets a badge view.
	 */
	private void UpdateMessageCenterIcon() {

		if (this.findViewById(R.id.btnMessages) != null) {
			if (appState.getUserInfo().isDisplayMessageCenter()) {
				ImageButton btnMessages = (ImageButton) findViewById(R.id.btnMessages);
				int badgeCnt = MsgCenterMessageMgr
						.getUnReadMsgCount(DatabaseManager.getInstance(this));
				Logging.i("HomeActivity", String.format(
						"Message Badge Cnt from Local Storage: %s", badgeCnt));
				if (this.messageCenterBadge == null && badgeCnt > 0) {
					this.messageCenterBadge = new BadgeView(this, btnMessages);
					this.messageCenterBadge.setBadgePosition(2);
					this.messageCenterBadge.setBadgeMargin(0);
					this.messageCenterBadge.setText(String.valueOf(badgeCnt));
					this.messageCenterBadge.show();
				} else if (this.messageCenterBadge != null && badgeCnt > 0) {
					this.messageCenterBadge.setText(String.valueOf(badgeCnt));
					this.messageCenterBadge.show();
				} else if (this.messageCenterBadge != null && badgeCnt == 0) {
					this.messageCenterBadge.hide();
				}
			}
		}
	}

	// push notification
	private void handleRecordedIntent() {
		// A notification intent the application object recorded earlier is handled here, last in
		// onCreate, after the views and the broadcast receiver are in place.
		if (appState.NotificationIntent() != null) {
			Logging.i("HomeActivity", "handleRecordedIntent");
			PushIntentReceiver
					.HandlePushIntent(this, appState.NotificationIntent());
		}
	}

	/**
	 * Returns a new ARGB_8888 bitmap of the input's size with 12-pixel rounded corners; the input
	 * bitmap is only read.
	 */
	static public Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);

		final float roundPx = 12;

		paint.setAntiAlias(true);
		// Clears the canvas to fully transparent so the corners outside the rounded rectangle stay
		// see-through.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		// Only this shape's alpha matters here: it becomes the mask that the next draw is clipped
		// to.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// SRC_IN keeps source pixels only where the destination already has alpha, so the bitmap
		// shows inside the rounded rectangle and the corners stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// redraw the icon list on landscape or portrait orientation change
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
				|| newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

			// Dropping the cached drawing and notifying the adapter makes the list rebuild its
			// rows for the new orientation.
			ListView bucketList = (ListView) findViewById(R.id.lvIconBucketList);
			bucketList.destroyDrawingCache();
			this.homeIconAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Toggles the popover: it opens when _popoverView is null and otherwise asks the open one to
	 * dismiss. The badge is recounted in both cases.
	 */
	public void MessageCenter_Click(View v) {
		if (this._popoverView == null) {
			this.showMessageCenter(findViewById(R.id.btnMessages));
		} else {
			this._popoverView.dissmissPopover(true);
		}

		this.UpdateMessageCenterIcon();

	}

	/**
	 * The tag set by HomeBucketAdapter carries the HomeIcons item, and its name picks the target
	 * screen. Feedback sends an email directly and leaves pageName null. A name with no branch
	 * here, such as Delegates, also leaves pageName null, so nothing starts.
	 */
	public void HomeIconClick(View v) {
		String pageName = null;
		Intent intent = null;

		HomeIcons icon = (HomeIcons) v.getTag();
		if (icon.getItemName().equalsIgnoreCase("Destination")) {
			pageName = "Destination";
			intent = new Intent(this, DestinationV2Activity.class);
		} else if (icon.getItemName().equalsIgnoreCase("My Documents")) {
			pageName = "My Documents";
			intent = new Intent(this, MyDocuments.class);
		} else if (icon.getItemName().equalsIgnoreCase("Expenses")) {
			pageName = "Expenses";
			intent = new Intent(this, ExpensesActivity.class);
		} else if (icon.getItemName().equalsIgnoreCase("Services")) {
			pageName = "Services";
			intent = new Intent(this, ServicesListActivity.class);
		} else if (icon.getItemName().equalsIgnoreCase("Contacts")) {
			pageName = "Contacts";
			intent = new Intent(this, ContactsActivity.class);
		} else if (icon.getItemName().equalsIgnoreCase("Journal")) {
			pageName = "Journal";
			intent = new Intent(this, JournalActivity.class);
		} else if (icon.getItemName().equalsIgnoreCase("Tasks")) {
			pageName = "Tasks";
			intent = new Intent(this, TasksActivity.class);
		} else if (icon.getItemName().equalsIgnoreCase("Feedback")) {
			this.SendFeedbackEmail();
		} else if (icon.getItemName().equalsIgnoreCase("Settings")) {
			pageName = "Settings";
			intent = new Intent(this, SettingsActivity.class);
		}

		// Before a screen opens, the cache directory is checked for the text files that hold its
		// data. Journal and Settings open without any check.
		if (pageName != null) {
			if (pageName.equalsIgnoreCase("Journal")) {
				startActivityForResult(intent, 0);
			} else if (pageName.equalsIgnoreCase("Settings")) {
				startActivityForResult(intent, 0);
			} else if (pageName.equalsIgnoreCase("Tasks")) {
				// Tasks opens only when both the personal and the relocation task files exist.
				File personalFile = new File(appState.getCacheDir(),
						"PersonalTask.txt");
				File relocationFile = new File(appState.getCacheDir(),
						"RelocationTask.txt");

				if (personalFile.exists() && relocationFile.exists()) {
					startActivityForResult(intent, 0);
				} else {
					DisplayNotFinishedDownloading(pageName);
				}

			} else if (pageName.equalsIgnoreCase("My Documents")) {
				// My Documents needs all three files; if any one is missing the alert is shown
				// instead.
				File policyFile = new File(appState.getCacheDir(), "policy.txt");
				File resourceFile = new File(appState.getCacheDir(),
						"resources.txt");
				File researchFile = new File(appState.getCacheDir(),
						"research.txt");

				if (policyFile.exists() && resourceFile.exists()
						&& researchFile.exists()) {
					startActivityForResult(intent, 0);
				} else {
					DisplayNotFinishedDownloading(pageName);
				}
			} else {

				// Other pages need one file named after the page, for example "Services" checks
				// Services.txt and "Contacts" checks Contacts.txt.
				File destinationFile = new File(appState.getCacheDir(),
						pageName + ".txt");
				if (destinationFile.exists()) {
					startActivityForResult(intent, 0);
				} else {
					DisplayNotFinishedDownloading(pageName);
				}
			}

		}

	}

	/**
	 * Opens a chooser for an email intent whose subject carries the app's version name; the result
	 * comes back with request code 20.
	 */
	public void SendFeedbackEmail() {
		Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { "feedback@company.example" });
		// Kept as the subject when the package lookup fails, so the email can still be sent.
		String subjectTxt = "Feedback: Connect Ver: Unavailable";
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			String version = pInfo.versionName;
			subjectTxt = String.format("Feedback: Connect Ver: %s", version);
		} catch (PackageManager.NameNotFoundException e) {
		}

		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subjectTxt);

		this.startActivityForResult(
				Intent.createChooser(emailIntent, "Send feedback..."),
				ON_ACTIVITY_REQUEST_CODE_FEEDBACK_EMAIL_FINISHED);

	}

	/**
	 * Shows a modal alert naming the page. setCancelable(false) means only the OK button, which
	 * cancels the dialog, closes it.
	 */
	public void DisplayNotFinishedDownloading(String pageName) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(pageName
				+ " data has not finished downloading, please try again.");
		builder.setCancelable(false);

		builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Builds a fresh MessageCenterList and popover on each call and anchors the popover to the
	 * frame of the given view inside the activity's content root. Because this activity is the
	 * delegate, the show and dismiss callbacks below swap the button image and reset _popoverView.
	 */
	private void showMessageCenter(View v) {

		ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
		this.messageCenterList = new MessageCenterList(this);
		this._popoverView = new LupianezPopoverView(this,
				this.messageCenterList);
		this._popoverView.setDelegate(this);
		this._popoverView.showPopoverFromRectInViewGroup(root,
				LupianezPopoverView.getFrameForView(v),
				15, true);

	}

	@Override
	public void myConsultant(View view) {
		// Returns through onActivityResult with request code 0, which is only logged.
		Intent intent = new Intent(this, MyConsultantActivity.class);
		startActivityForResult(intent, 0);
	}

	public void logout(View view) {
		this.logoutApplication();

	}

	/**
	 * Asks for confirmation in a custom dialog. Confirming clears cached data and settings, stops
	 * the location service, sets sessionFlag and finishes; cancelling only dismisses. The dialog
	 * is held in dialogAlert so both listeners can dismiss it.
	 */
	private void logoutApplication() {
		dialogAlert = new Dialog(this, R.style.customDialogTheme);
		dialogAlert.setContentView(R.layout.alert);

		TextView textMessage = (TextView) dialogAlert
				.findViewById(R.id.textMessage);
		textMessage.setText(getResources().getString(
				R.string.alert_message_logout));
		Button btnPositive = (Button) dialogAlert.findViewById(R.id.btnpositive);
		Button btnNegative = (Button) dialogAlert.findViewById(R.id.btnnegative);
		btnPositive.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				appState.clearCachedData();
				appState.ClearSettings();

				// stop location service
				appState.StopLocationQueryService();

				HomeActivity.sessionFlag = true;
				dialogAlert.dismiss();
				finish();
			}
		});
		btnNegative.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				dialogAlert.dismiss();
			}
		});
		dialogAlert.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true and brings up the logout prompt instead of leaving
		// the screen; other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.logoutApplication();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent output) {
		super.onActivityResult(requestCode, resultCode, output);

		Logging.i(
				"HomeActivity",
				String.format(
						"onActivityResult:Returned: RequestCode:%s  resultCode:%s",
						requestCode, resultCode));

		// Once logout has set the flag, any screen returning here finishes this one too; the
		// switch below still runs.
		if (HomeActivity.sessionFlag == true) {
			this.finish();
		}

		// Only the survey code has handling; the codes 0 and 20 used elsewhere in this class end
		// here after logging.
		switch (requestCode) {
		case HomeActivity.ON_ACTIVITY_REQUEST_CODE_SURVEY_FINISHED:
			if (resultCode == Activity.RESULT_OK) {
				this.messageCenterList.RefreshMessageCenter();
			}
			break;

		}
	}

	// Lifecycle Events
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; without it the broadcast manager keeps a
		// reference to this finished activity.
		super.onDestroy();

		// Unregister since the activity is about to be closed.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mMessageReceiver);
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
	public void onSaveInstanceState(Bundle savedInstance) {
		super.onSaveInstanceState(savedInstance);
		try {
			// Only the transferee type and the delegate flag are stored; an exception is printed
			// and whatever was already put in the bundle stays.
			savedInstance.putString("TransfereeType", appState.getUserInfo()
					.getTransfereeType());
			savedInstance.putString("userIsDelegate", this.userIsDelegate);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		try {
			// This runs after onCreate has already built the icon list from the application
			// object, so these values replace the fields without redrawing the icons.
			this.TransfereeType = savedInstanceState.getString("TransfereeType");
			this.userIsDelegate = savedInstanceState.getString("userIsDelegate");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Implement: ISirvaServiceStatus
	@Override
	public void StartedServiceCachingBatch() {
		// Shows the loading section while a caching batch runs. The completion callback hides it
		// with INVISIBLE, so the layout does not shift.
		LinearLayout linearLayoutLoadingSection = (LinearLayout) findViewById(R.id.linearLayoutLoadingSection);
		linearLayoutLoadingSection.setVisibility(View.VISIBLE);
	}

	@Override
	public void CompletedServiceCachingBatch() {
		LinearLayout linearLayoutLoadingSection = (LinearLayout) findViewById(R.id.linearLayoutLoadingSection);
		linearLayoutLoadingSection.setVisibility(View.INVISIBLE);
	}

	@Override
	public void UpdateServiceCachingStatus(final String pageName,
			final String status) {

		// Defaults to FINISHED, so any status other than "started" or "failed" shows the icon as
		// ready. For example, ("Services", "failed") switches the Services icon to its failed
		// drawable.
		int state = HomeIcons.ITEMSTATE_FINISHED;
		if (status.equalsIgnoreCase("started")) {
			state = HomeIcons.ITEMSTATE_LOADING;
		} else if (status.equalsIgnoreCase("failed")) {
			state = HomeIcons.ITEMSTATE_FAILED;
		} else if (status.equalsIgnoreCase("completed")) {
			state = HomeIcons.ITEMSTATE_FINISHED;
		}

		// "messages" has no icon in the list; its status instead triggers a badge recount from the
		// database.
		if (pageName.equalsIgnoreCase("messages")) {
			this.UpdateMessageCenterIcon();
		} else {
			this.UpdateHomeIconItem(pageName, state);
		}

	}

	// Broadcast listener
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The IntentFilter given at registration already limits the action; a message-center
			// data change recounts the badge. The receiver is created with the field, so it exists
			// before onCreate registers it.
			if ("com.bridalor.mymc.broadcast.MESSAGE_CTR_DATA_CHANGED".equals(intent.getAction())) {
				UpdateMessageCenterIcon();
			}

		}
	};

	// Popover Listener
	@Override
	public void popoverViewWillShow(LupianezPopoverView view) {
		// Swaps the message button to its open image while the popover is up.
		ImageButton btnMessages = (ImageButton) findViewById(R.id.btnMessages);
		btnMessages.setImageDrawable(getResources().getDrawable(
				R.drawable.sirva_message_center_open));
	}

	@Override
	public void popoverViewDidShow(LupianezPopoverView view) {

	}

	@Override
	public void popoverViewWillDismiss(LupianezPopoverView view) {

	}

	@Override
	public void popoverViewDidDismiss(LupianezPopoverView view) {
		// Recounts unread messages from the database, restores the normal button image and resets
		// _popoverView so the next click opens a new popover.
		this.UpdateMessageCenterIcon();
		ImageButton btnMessages = (ImageButton) findViewById(R.id.btnMessages);
		btnMessages.setImageDrawable(getResources().getDrawable(
				R.drawable.messages_button));
		this._popoverView = null;
	}

	// Home Icon Bucket Items
	public class HomeIcons {
		/**
		 * One icon's name, its current state and one drawable per state. The ITEMSTATE values
		 * choose which drawable and text colour HomeBucketAdapter uses, and the default state 0
		 * means loading.
		 */
		public static final int ITEMSTATE_LOADING = 0;
		public static final int ITEMSTATE_FINISHED = 1;
		public static final int ITEMSTATE_FAILED = 2;

		private String ItemName;

		private int ItemState;

		private int IconFailedResource;

		private int IconFinishedResource;

		private int IconLoadingResource;

		/**
		 * Set by the adapter to the Button most recently bound to this item.
		 */
		private Button btnReference;

		/**
		 * Leaves ItemState at 0, ITEMSTATE_LOADING.
		 */
		public HomeIcons(String itemName, int iconFailedResource,
				int iconFinishedResource, int iconLoadingResource) {
			ItemName = itemName;
			IconFailedResource = iconFailedResource;
			IconFinishedResource = iconFinishedResource;
			IconLoadingResource = iconLoadingResource;

		}

		/**
		 * Sets the starting state explicitly, for example ITEMSTATE_FINISHED for icons that have
		 * no cached data to wait for.
		 */
		public HomeIcons(String itemName, int iconFailedResource,
				int iconFinishedResource, int iconLoadingResource,
				int initialState) {
			ItemName = itemName;
			IconFailedResource = iconFailedResource;
			IconFinishedResource = iconFinishedResource;
			IconLoadingResource = iconLoadingResource;
			this.ItemState = initialState;
		}

		public String getItemName() {
			return ItemName;
		}

		public void setItemName(String itemName) {
			ItemName = itemName;
		}

		public int getItemState() {
			return ItemState;
		}

		public void setItemState(int itemState) {
			ItemState = itemState;
		}

		public int getIconFailedResource() {
			return IconFailedResource;
		}

		public void setIconFailedResource(int iconFailedResource) {
			IconFailedResource = iconFailedResource;
		}

		public int getIconFinishedResource() {
			return IconFinishedResource;
		}

		public void setIconFinishedResource(int iconFinishedResource) {
			IconFinishedResource = iconFinishedResource;
		}

		public int getIconLoadingResource() {
			return IconLoadingResource;
		}

		public void setIconLoadingResource(int iconLoadingResource) {
			IconLoadingResource = iconLoadingResource;
		}

		public Button getBtnReference() {
			return btnReference;
		}

		public void setBtnReference(Button btnReference) {
			this.btnReference = btnReference;
		}

	}

	/**
	 * Turns each HomeIcons element into a tappable Button for the bucket rows built by
	 * BucketListAdapter.
	 */
	public class HomeBucketAdapter extends BucketListAdapter<HomeIcons> {

		public HomeBucketAdapter(Activity ctx, List<HomeIcons> elements,
				Integer bucketSize) {
			super(ctx, elements, bucketSize);
		}

		@Override
		protected View getBucketElement(final int position,
				final HomeIcons currentElement, View convertView) {

			Button bucketElement;
			// A recycled view is reused as a Button, so every property below is set again on each
			// call; skipping one would leave the previous item's value showing.
			if (convertView == null) {
				bucketElement = new Button(this.ctx);
			} else {
				bucketElement = (Button) convertView;
			}

			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);

			lp.gravity = Gravity.CENTER;

			// The tag is how HomeIconClick learns which item was tapped.
			bucketElement.setTag(currentElement);
			bucketElement.setLayoutParams(lp);
			bucketElement.setBackgroundColor(HomeActivity.this.getResources()
					.getColor(R.color.transparent));
			bucketElement.setText(currentElement.getItemName());
			// Places the drawable for the item's current state above the label.
			bucketElement.setCompoundDrawablesWithIntrinsicBounds(
					null,
					HomeActivity.this.getResources().getDrawable(
							this.getHomeIconResourceIdforElement(currentElement)),
					null, null);

			// White text marks a ready icon; loading and failed icons get black text.
			if (currentElement.getItemState() == HomeIcons.ITEMSTATE_FINISHED) {
				bucketElement.setTextColor(HomeActivity.this.getResources()
						.getColor(android.R.color.white));
			} else {
				bucketElement.setTextColor(HomeActivity.this.getResources()
						.getColor(android.R.color.black));
			}

			// Each call sets a new listener that forwards to HomeIconClick through the adapter's
			// context, so that context must be a HomeActivity.
			bucketElement.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((HomeActivity) ctx).HomeIconClick(v);
				}
			});

			currentElement.setBtnReference(bucketElement);
			return bucketElement;
		}

		/**
		 * Picks the drawable for the item's state; a state outside the three constants gives -1.
		 */
		private int getHomeIconResourceIdforElement(HomeIcons item) {
			int resourceIcon = -1;
			if (item.getItemState() == HomeIcons.ITEMSTATE_FINISHED) {
				resourceIcon = item.getIconFinishedResource();
			} else if (item.getItemState() == HomeIcons.ITEMSTATE_FAILED) {
				resourceIcon = item.getIconFailedResource();
			} else if (item.getItemState() == HomeIcons.ITEMSTATE_LOADING) {
				resourceIcon = item.getIconLoadingResource();
			}

			return resourceIcon;
		}

	}

}
