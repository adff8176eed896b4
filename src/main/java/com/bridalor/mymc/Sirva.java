/*
 * Holds process-wide state for the app as its Application subclass: the signed-in user's login
 * record, service base addresses, the current activity, cache and document directories, and
 * location readings. onCreate picks the directories and registers a local broadcast receiver. That
 * receiver reacts to login expiry and finished file downloads by calling into whichever activity
 * was last set as current. Service callbacks arrive through the listener interfaces it implements:
 * returned messages are stored in the database and acknowledged, and survey submission replies
 * remove stored surveys and trigger one message refresh once all have answered. Network helpers
 * issue blocking HTTP requests carrying the user's token header, while a repeating alarm and GPS
 * updates feed the current coordinates.
 */
package com.bridalor.mymc;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.bridalor.data.DelegateRelocation;
import com.bridalor.data.ExpenseUser;
import com.bridalor.data.MessageCenterMessage;
import com.bridalor.data.Survey;
import com.bridalor.data.UserLogin;
import com.bridalor.mymc.common.FileSystemHelper;
import com.bridalor.mymc.common.ISirvaServiceStatus;
import com.bridalor.mymc.common.UserPreferences;
import com.bridalor.mymc.core.CacheManager;
import com.bridalor.mymc.core.LocationQuerierParameter;
import com.bridalor.mymc.core.LocationQuery;
import com.bridalor.mymc.core.Logging;
import com.bridalor.mymc.core.UIEntityManager;
import com.bridalor.mymc.repo.ORM.DatabaseManager;
import com.bridalor.mymc.repo.ORM.MsgCenterMessageMgr;
import com.bridalor.mymc.repo.ORM.SurveyMgr;
import com.bridalor.mymc.repo.ORM.model.DataRepoMapper;
import com.bridalor.mymc.repo.ORM.model.MsgCenterMessage;
import com.bridalor.mymc.repo.ORM.model.SurveyResponse;
import com.bridalor.mymc.service.ServiceApi;
import com.bridalor.mymc.service.ServiceApiListeners;

import java.io.File;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

/**
 * Implements the location and service API listener interfaces itself, so passing this object to
 * LocationManager or ServiceApi routes their callbacks to the listener methods at the end of the
 * class.
 */
public class Sirva extends Application implements 
		LocationListener, GpsStatus.Listener, ServiceApiListeners.Messages, 
		ServiceApiListeners.Surveys, ServiceApiListeners.SurveyResponse {
	// location query interval: 30 minutes
	private final static int PERIOD = 1800000;

	/**
	 * Position of the side-menu entry last chosen; it is only stored and returned here.
	 */
	private int slidingMenuSelectedIndex;
	/**
	 * Written by onLocationChanged as the decimal text of the latest GPS fix, together with
	 * currentLongitude; both stay null until the first fix arrives.
	 */
	private String currentLatitude;
	private String currentLongitude;
	private String latitude;
	private String longitude;
	private String newHomeZipCode;
	public Resources resources;

	public Typeface sirvaFont;

	private String fileType;
	private String fileName;
	public int textLength;

	/**
	 * Only stored and handed back through SetNotificationIntent and NotificationIntent.
	 */
	private Intent notificationIntent;
	/**
	 * Only tested for null, in getData and setRelocationID, to decide whether a token header is
	 * sent; the header's value itself is read from the user info, not from this field.
	 */
	private String token = null;
	private boolean success = false;
	private String userName;
	private boolean policyFlag = true;
	private Dialog dialog;

	/**
	 * Base of URL_LOGIN and the address isProduction inspects; ServerUrl may redirect it.
	 */
	private String LOGIN_URL = "https://mobile.mover.example";
	private String BASE_URL_SCHEME = "https"; 
	/**
	 * Null until setBaseUrl runs; getUrlDelegate, getUrlPolicy, getUrlPdfData and
	 * getApplicationServiceBaseUrl all format it into their result, so setBaseUrl must come first.
	 */
	private String BASE_URL;
	private final String SVC_APPLICATION  = "" ;

    /**
     * Filled by setExpenseBaseUrl from the last part of a host name; null before that call.
     */
    public String EXPENSE_BASE_URL;
    public String EXPENSE_BASE_DOMAIN = "expenses.mover";
    /**
     * Begins with a slash because getApplicationServiceExpenseBaseUrl joins it to EXPENSE_BASE_URL
     * with no separator.
     */
    public String EXPENSE_APPLICATION = "/mobile-services/api/user/";


	/**
	 * Computed once while this object is constructed, so the mymc.server property must already be
	 * set at that moment; setting it later does not change this address.
	 */
	public final String URL_LOGIN = ServerUrl(String.format("%s/%s/Authentication/Authenticate/",LOGIN_URL, SVC_APPLICATION));

	/**
	 * The setting "mymc.server" (a system property, e.g. http://127.0.0.1:8080) points every server
	 * address at that server: scheme, host and port are replaced, the path is kept. Unset, the
	 * address stays as given.
	 */
	public static String ServerUrl(String url) {
		String server = System.getProperty("mymc.server");
		return server == null || url == null ? url : url.replaceFirst("^[A-Za-z]+://[^/]+", server);
	}
	
	/**
	 * Each of the three URL getters joins BASE_URL, SVC_APPLICATION and a fixed final segment, so
	 * they differ only in that segment.
	 */
	public String getUrlDelegate() {
		return String.format("%s/%s/Delegates/", BASE_URL, SVC_APPLICATION);
	}

	public String getUrlPolicy() {
		return String.format("%s/%s/Policy/", BASE_URL, SVC_APPLICATION);
	}

	public String getUrlPdfData() {
		return String.format("%s/%s/DocumentData/", BASE_URL, SVC_APPLICATION);
	}
	
	/**
	 * Reports production when the login address, after ServerUrl redirection, still contains the
	 * production host. Setting mymc.server to another server therefore makes it return false,
	 * which also turns on the density log in onCreate.
	 */
	public boolean isProduction() {
		boolean val = false;
		
		if(ServerUrl(LOGIN_URL).contains("mobile.mover.example")) {
			val = true;
		}else {
			Logging.i("SirvaApp", "Currently is development");
		}
		
		return val;
	}

	/**
	 * A non-static inner class, so each instance keeps a reference to this application. pageName
	 * also names a cache file: clearCachedData deletes pageName plus .txt from cacheDir.
	 */
	public class UserScreen {

		public String pageName;
		public String pageURL;
		public Boolean hideScreen;

		public UserScreen(String pageName, String pageURL, Boolean hideScreen) {
			this.pageName = pageName;
			this.pageURL = pageURL;
			this.hideScreen = hideScreen;
		}
	}

	private ArrayList<UserScreen> userScreens = new ArrayList<Sirva.UserScreen>();

	private File cacheDir;
	public File fileDir;

	private JSONArray delegateList;
	private String relocationId;
	private String transfereeType;
	private boolean isUserFirstLogin;
	private boolean isAllowIncurredCurrencyConversion;
	private boolean isUserAckRecordMsg;
	private boolean isChangePasswordRequired;
	private String errorMsg;
	/**
	 * volatile so that a write made on one thread is seen by reads on other threads without
	 * locking; it is only reached through SetIsServiceTokenExpired and IsServiceTokenExpired.
	 */
	private volatile boolean isServiceTokenExpired;
	private boolean isUserImpersonated;

	public final String UserNameKey = "MyMCUserName";
	public final String PasswordKey = "MyMCPassword";
	public final String CredentialsStore = "MyMCSecurity";
	
	private UserLogin userInfo;
    private ExpenseUser expenseUser;
	private volatile boolean isReloTasksLoaded;
	private volatile boolean isPersonalTasksLoaded;
	private volatile int serviceQueueCnt;
	private volatile int myDocumentQueueCnt;
	
	/**
	 * The last activity passed to setCurrentActivity; dialogs, menu toggling, fragment switching
	 * and the broadcast receiver all go through it, and while it is null no dialog can be shown.
	 */
	private Activity currentActivity = null;
    private ISirvaServiceStatus statusListener;

	/**
	 * Number of survey submissions still awaiting a reply; RunSurveyRepoToServiceSyncJob sets it
	 * and SurveyResponseResponded counts it down.
	 */
	private int surveySubmitCnt = 0;
	public boolean menuVisibility = true;
	public String socialMediaMessage;
	
	public Sirva()
	{
		// Created up front so getUserInfo and setUserToken work before any login has stored a real
		// record.
		userInfo = new UserLogin();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

		resources = this.getApplicationContext().getResources();

		// When external storage is mounted, both directories are still made under the internal
		// files directory; otherwise the platform cache and files directories are used directly.
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			File sdDir = super.getFilesDir();
			cacheDir = new File(
					sdDir,
					"/data/MyMC");
			fileDir = new File(sdDir,
					"/sirvadocuments");
		} else {
			// super is called because this class overrides getCacheDir to return the cacheDir
			// field, which is still null at this point.
			cacheDir = super.getCacheDir();
			fileDir = super.getFilesDir();
		}

		// mkdirs also creates any missing parent directories.
		if (cacheDir.exists() == false) {
			cacheDir.mkdirs();
		}
		
		if(fileDir.exists() == false) {
			fileDir.mkdirs();
		}
        // Passes the bundled font's asset path for the SERIF family to TypefaceUtil.
        TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/verdana.ttf");

        // Registering for passed in intent filter names
        IntentFilter i = new IntentFilter();
        i.addAction("com.bridalor.mymc.broadcast.SERVICE_LOGIN_EXPIRED");
        i.addAction("com.bridalor.mymc.broadcast.SERVICE_FILE_DOWNLOAD_COMPLETED");
        
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this process, such
        // as those from SendBroadcast, reach the receiver; the filter admits just these two
        // actions.
        LocalBroadcastManager.getInstance(Sirva.this).registerReceiver(mMessageReceiver, i);

        // Density logging only happens when isProduction finds a non-production login address.
        if(isProduction() == false) {
            LogScreenDensity();
        }

		Logging.i("Sirva", "Application Created");
	}

    private void LogScreenDensity() {
        // densityDpi is compared with the platform's named constants; any value not listed, such
        // as an in-between density, keeps the placeholder text.
        int density = getResources().getDisplayMetrics().densityDpi;
        String description = "Nothing???";

        switch(density) {
            case DisplayMetrics.DENSITY_LOW:
                description = "DENSITY_LOW";
                break;

            case DisplayMetrics.DENSITY_MEDIUM:
                description = "DENSITY_MEDIUM/DEFAULT";
                break;

            case DisplayMetrics.DENSITY_HIGH:
                description = "DENSITY_HIGH";
                break;

            case DisplayMetrics.DENSITY_TV:
                description = "DENSITY_TV";
                break;

            case DisplayMetrics.DENSITY_XHIGH:
                description = "DENSITY_XHIGH";
                break;

            case DisplayMetrics.DENSITY_XXHIGH:
                description = "DENSITY_XXHIGH";
                break;
        }

        Logging.i("Sirva", String.format("Your Device's Screen density is: %s", description));
    }

    @Override
    public void onTerminate()
    {
        // Android calls onTerminate only in emulated process environments, so on real devices this
        // database release and receiver unregistering do not run.
        DatabaseManager.getInstance(this).releaseHelper();

        LocalBroadcastManager.getInstance(Sirva.this).unregisterReceiver(mMessageReceiver);

        Logging.i("Sirva", "Application Terminated");
        super.onTerminate();
    }
	
	// PURPOSE: to ALERT USER IF NO TOKEN
	public void AlertNoToken() {
		// Needs currentActivity to be set, because the dialog builder uses it as its window
		// context.
		AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
		builder.setMessage(
				"Failed to download your document. Your authentication has expired. Please log out and try again.")
				.setNegativeButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void ClearSettings() {
		// Resetting the relocation id to an empty string is all this does; PerformLogout calls it
		// first.
		setRelocationId("");
	}

    /**
     * Kept so that PerformLogout and onLocationChanged use the same manager the updates were
     * requested from; it stays null until location tracking starts.
     */
    private LocationManager locationManager=null;
    private AlarmManager mgr = null;

	public void ConfigureAndStartLocationBackgroundService() {
	    locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

	    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ==false)
	    {
	        createGpsDisabledAlert();
	    }
	    // Updates are requested even while GPS is off, since the alert only offers to open
	    // settings. This object receives fixes at most every 1000 ms and only after 1 metre of
	    // movement.
	    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000 , (float) 1.0, this);

		Intent i = new Intent(this, LocationQuery.class);

	    // add PendingIntent
	    PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, PendingIntent.FLAG_NO_CREATE);

	    // is there already an alarm set?
	    if (pi == null)  
	    {
	    	Logging.v("Sirva", "Pending Intent is null. Setting up new intent.");
            mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

            Bundle bundle = new Bundle();
            LocationQuerierParameter parameter = new LocationQuerierParameter(bundle);

            parameter.setIntentToBroadcastOnCompletion(new Intent(this, LocationReceiver.class));
            parameter.setProviders(new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER });

            // 30 * 1000 = 30,000 ms, a 30-second limit for each location query.
            parameter.setTimeout(30 * 1000);
            // putExtras copies the bundle's entries at this moment, so the parameter setters above
            // must run before it.
            i.putExtras(bundle);

            //add PendingIntent
            pi = PendingIntent.getBroadcast(this, 0, i, 0);
            // ELAPSED_REALTIME_WAKEUP with the current elapsed time fires the first broadcast at
            // once, waking the device if needed, then repeats every PERIOD.
            mgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(),
                    PERIOD, pi);
	    }
	}
	
	public void StopLocationQueryService() {
		Intent i = new Intent(Sirva.this, LocationQuery.class);
		
		 // See if we have any alarm set
	    PendingIntent pi = PendingIntent.getBroadcast(Sirva.this, 0, i, PendingIntent.FLAG_NO_CREATE);
	    boolean alreadyRunning = (pi != null);

	    // cancel the repeating alarm if set
	    if (alreadyRunning == true) {
	        AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
	        // Fetching with flags 0 returns the same existing PendingIntent, because the intent
	        // matches the one used when the alarm was set.
	        pi = PendingIntent.getBroadcast(Sirva.this, 0,
	                                        i,
	                                        0);
	        mgr.cancel(pi);
	        // Cancelling the PendingIntent as well as the alarm makes later FLAG_NO_CREATE lookups
	        // return null, so ConfigureAndStartLocationBackgroundService can set the alarm up
	        // again.
	        pi.cancel();
	    }	
	}
	
	private void createGpsDisabledAlert() {
	    // Without a current activity there is no window for a dialog, so a toast from the
	    // application context is shown instead.
	    if (currentActivity == null) {
	        makeToast(this, resources.getString(R.string.alert_gps_check));
	        return;
	    }
	    AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
	    // The dialog cannot be cancelled, so the user must pick one of its two buttons.
	    builder.setMessage(resources.getString(R.string.alert_gps_dialog))
	            .setCancelable(false)
	            .setPositiveButton(resources.getString(R.string.alert_gps_dialog_enable_button),
	                    new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) {
	                    showGpsOptions();
	                }
	            });
	    builder.setNegativeButton(resources.getString(R.string.alert_gps_dialog_do_nothing_button),
	            new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	            dialog.cancel();
	        }
	    });

	    AlertDialog alert = builder.create();
	    alert.show();
	}

	 
	private void showGpsOptions() {
	    Intent gpsOptionsIntent = new Intent(
	            android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	    // FLAG_ACTIVITY_NEW_TASK is required because the settings screen is started from the
	    // application context, not from an activity.
	    gpsOptionsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(gpsOptionsIntent);
	} 
	
	
	public boolean IsLocationServicesEnabled() {
		LocationManager lm = null;
		boolean gps_enabled = false;
		boolean network_enabled = false;
		if (lm == null)
			lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Each provider is checked separately and any exception counts as disabled; the result is
		// true when at least one of GPS or network is on.
		try {
			gps_enabled = lm
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
		}
		try {
			network_enabled = lm
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
		}
		return gps_enabled || network_enabled;
	}

	/*
	 * Repository Local Storage
	 */
	public void RunSurveyRepoToServiceSyncJob() {
		// Stored surveys are sent only for users whose access role is FullAccess, compared without
		// regard to case.
		if (getUserInfo().getUserAccessRole().equalsIgnoreCase("FullAccess")) {
            ServiceApi svcApi = new ServiceApi(getApplicationServiceBaseUrl(), getUserInfo().getToken(), this);

            // surveySubmitCnt gets the full count before any submit, so SurveyResponseResponded
            // counts down from the total. With no stored surveys nothing is submitted and no
            // message refresh follows from here.
            List<SurveyResponse> repoSurveys = SurveyMgr.getAllPersistedSurveys(DatabaseManager.getInstance(this), true);
            this.surveySubmitCnt = repoSurveys.size();

            for (SurveyResponse r : repoSurveys)
            {
                // This object is passed in, and SurveyResponseResponded handles the replies to
                // submitted surveys.
                svcApi.SubmitSurvey(this, DataRepoMapper.MapSurveyResponseRepoToData(r));
            }
        }
	}

	public void SendBroadcast(String msg) {
        Logging.i("Sirva App Context", "Broadcasting message: " + msg);
		// The message text becomes the intent action, so receivers must register for that same
		// string.
		Intent intent = new Intent(msg);
		LocalBroadcastManager.getInstance(Sirva.this).sendBroadcast(intent);
	}

	public void SendBroadcast(String msg, HashMap<String, String> extras) {
        Logging.i("Sirva App Context", "Broadcasting message: " + msg);
		Intent intent = new Intent(msg);

		// Each entry is removed after it is copied, so the caller's map is empty when this
		// returns.
		Iterator<Map.Entry<String, String>> it = extras.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> pairs = it.next();
			intent.putExtra(pairs.getKey(), pairs.getValue());
			it.remove();
		}

		LocalBroadcastManager.getInstance(Sirva.this).sendBroadcast(intent);
	}
	
	public void runAppJobs() {
		// Stored surveys are submitted before messages are requested; both steps run only for
		// FullAccess users.
		RunSurveyRepoToServiceSyncJob();
		
		if (getUserInfo().getUserAccessRole().equalsIgnoreCase("FullAccess")) {
			ServiceApi svcApi = new ServiceApi(
					getApplicationServiceBaseUrl(), getUserInfo()
							.getToken(), this);

			// Returned messages come back through MessagesReturned.
			svcApi.GetMessages(this, false);
		}
	}
	
	public void PerformLogout() {
		// Order of logout: the relocation id and all cached data are cleared, the alarm is
		// cancelled, GPS updates stop if they were ever requested, and finally the token is
		// dropped from the user record in userInfo.
		ClearSettings();
		clearCachedData();
		StopLocationQueryService();
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
		setUserToken(null);
	}

	public void cacheData() {
		UIEntityManager.GetInstance(this).RefreshEntityCache();

        ExpenseUtils.clearCachedFilesAndDownloadHelpFile(this);
	}

    public void refreshExpenseCacheData() {
        UIEntityManager.GetInstance(this).RefreshExpenseEntityCache();
    }
	
	public void RefreshNotificationRelatedData() {
		// Removes the cached Messages and surveys entries of kind File.
		CacheManager.GetInstance(this).ClearCacheData("Messages", "File");
		CacheManager.GetInstance(this).ClearCacheData("surveys", "File");
	}
	
	private void ClearCacheManager() {
		// Clears every cache key this class knows of, each with kind File, including the expense
		// and lump-sum groups; clearCachedData calls it during logout.
		CacheManager.GetInstance(this).ClearCacheData("Destination", "File");
		CacheManager.GetInstance(this).ClearCacheData("Consultant", "File");
		CacheManager.GetInstance(this).ClearCacheData("Delegates", "File");
		CacheManager.GetInstance(this).ClearCacheData("Contacts", "File");
		CacheManager.GetInstance(this).ClearCacheData("PersonalTask", "File");
		CacheManager.GetInstance(this).ClearCacheData("RelocationTask", "File");
		CacheManager.GetInstance(this).ClearCacheData("Services", "File");
		CacheManager.GetInstance(this).ClearCacheData("Messages", "File");
		CacheManager.GetInstance(this).ClearCacheData("surveys", "File");
		CacheManager.GetInstance(this).ClearCacheData("policy", "File");
		CacheManager.GetInstance(this).ClearCacheData("research", "File");
		CacheManager.GetInstance(this).ClearCacheData("resources", "File");
		
        //Expense
        CacheManager.GetInstance(this).ClearCacheData("ExpenseSummary", "File");
        CacheManager.GetInstance(this).ClearCacheData("Expenses", "File");
        CacheManager.GetInstance(this).ClearCacheData("ExpenseSupportingEntities", "File");
        CacheManager.GetInstance(this).ClearCacheData("ExpensePaymentAccounts", "File");
        CacheManager.GetInstance(this).ClearCacheData("ExpenseUser", "File");

        //LumpSum
        CacheManager.GetInstance(this).ClearCacheData("LumpSumMenuOptions", "File");
        CacheManager.GetInstance(this).ClearCacheData("LumpSumTasks", "File");
        CacheManager.GetInstance(this).ClearCacheData("LumpSumCategories", "File");
        CacheManager.GetInstance(this).ClearCacheData("LumpSumSuppliers", "File");
    }

    /**
     * Sends the feature code together with device and app details as name/value pairs through
     * ServiceApi, using the current token.
     */
    public void RecordApplicationAppFeature(String AppFeatureCode) {
		ServiceApi svcApi = new ServiceApi(
				getApplicationServiceBaseUrl(), getUserInfo()
						.getToken(), getApplicationContext());

		List<NameValuePair> metaData = new ArrayList<NameValuePair>();
		
	    metaData.add(new BasicNameValuePair("OS_VERSION", System.getProperty("os.version")));
	    metaData.add(new BasicNameValuePair("BUILD_VERSION_SDK_INT", String.valueOf(android.os.Build.VERSION.SDK_INT)));
	    metaData.add(new BasicNameValuePair("BUILD_DEVICE", android.os.Build.DEVICE));
	    metaData.add(new BasicNameValuePair("BUILD_MODEL", android.os.Build.MODEL));
	    metaData.add(new BasicNameValuePair("BUILD_PRODUCT", android.os.Build.PRODUCT));
	    metaData.add(new BasicNameValuePair("APP_VERSION", GetAppVersionName()));

        // If no value is stored under this key, the freshly made random UUID serves as the
        // fallback for this call.
        String uniqueId = UserPreferences.GetUserPerference(getApplicationContext(), "USERPREF_CUSTOM_DEVICE_UUID",
                UUID.randomUUID().toString());
        metaData.add(new BasicNameValuePair("CUSTOM_UUID", uniqueId));

		svcApi.RecordApplicationEvent(AppFeatureCode, metaData);
	}
	
    public Context getSirvaApplicationContext()
    {
    	return this.getApplicationContext();
    }
	
	public Typeface GetAppFont() {
		// Builds a new Typeface from the asset on every call; sirvaFont is a separate field this
		// method does not fill.
		Typeface tf = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/verdana.ttf");
		return tf;
	}
	
	public void ToggleMenu() {
		// Any failure is swallowed, including a null current activity or one that is not a
		// SlidingMenuBase, so the call then does nothing.
		try {
			((SlidingMenuBase)currentActivity).toggleMenu();
		} catch(Exception ex) {
		}
	}	
	
	/**
	 * Unlike ToggleMenu there is no guard here, so the current activity must be a SlidingMenuBase.
	 */
	public void SwitchFragment(Fragment frag) {
		((SlidingMenuBase)currentActivity).switchContent(frag);
	}
	
	private String GetAppVersionName() {
        String s = "";

		// Falls back to an empty string if the package lookup fails.
		try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            s = pInfo.versionName;
		}
        catch (Exception e) {
		}

    	return s;
	}
	
	public void SetDelegatesImpersonationOfEE(DelegateRelocation relo) {
		// Replaces the shared user's token and settings with those of the delegated relocation, so
		// later ServiceApi calls built from getUserInfo act for that relocation. The user is
		// marked as not a delegate and as impersonated.
		getUserInfo().setToken(relo.getToken());
		getUserInfo().setTransfereeType(relo.getTransfereeType());
        
        getUserInfo().setUserIsDelegate(false);
		setIsUserImpersonated(true);
        
        getUserInfo().setExpensesAccessRole(relo.getExpensesAccessRole());
        getUserInfo().setExpensesConfigurationStatus(relo.getExpensesConfigurationStatus());
        // The flag arrives as text, and only true in any letter case sets it.
        getUserInfo().setTransfereeHasExpenses(relo.getTransfereeHasExpenses().equalsIgnoreCase("true"));

        getUserInfo().setLumpSumUser(relo.getIsLumpSumUser());
        getUserInfo().setLumpSumInitiationTasksStatus(relo.getLumpSumInitiationTasksStatus());
	}

	public UserLogin getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserLogin userInfo) {
		this.userInfo = userInfo;
	}

	public void setUserToken(String s) {
		userInfo.setToken(s);
	}

	public void clearCachedData() {
		// Each screen's file is handled in its own try block, so a failure is printed and the loop
		// goes on to the remaining screens.
		for (int i = 0; i < userScreens.size(); i++) {
			try {
				File cacheFile = new File(cacheDir,
						userScreens.get(i).pageName + ".txt");
				if (cacheFile.exists()) {
					cacheFile.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// After the per-screen files are removed, the cache manager entries and the
		// UIEntityManager entity data are cleared too.
		ClearCacheManager();
		UIEntityManager.GetInstance(this).ClearEntityData();
	}

	/**
	 * Blocking GET that returns the response body, or an empty string on any failure or when there
	 * is no body; Android forbids this kind of network call on the main thread.
	 */
	public String getData(Context context, String url, String userName,
			String password) {
		String result = "";
		
		DefaultHttpClient httpClient = null;
		try {
			// userName and password become query parameters through addLocationToUrl.
			HttpGet request = new HttpGet(addLocationToUrl(url, userName,
					password));
			HttpParams httpParameters = new BasicHttpParams();
			// Allows 10 s to connect and 15 s of socket inactivity while reading.
			int timeoutConnection = 10000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			int timeoutSocket = 15000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			httpClient = new DefaultHttpClient(httpParameters);
			request.addHeader("Content-Type", "application/json");
			// The header is added only when the token field is non-null, while its value is taken
			// from the user info.
			if (token != null) {
				request.addHeader("token", getUserInfo().getToken());
			}
			httpClient.getParams().setParameter("http.useragent",
					System.getProperty("http.agent"));
			HttpResponse response = httpClient.execute(request);
			HttpEntity entity = response.getEntity();

			if (entity != null) {
				result = EntityUtils.toString(entity);
			}
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (httpClient != null) {
				// Shutting down the connection manager releases the connection whether or not the
				// request succeeded.
				httpClient.getConnectionManager().shutdown();
			}
		}
		return result;
	}

	/**
	 * Returns a status string rather than data: error for HTTP 400, no for 403, and yes once the
	 * body is saved. Socket or other failures give -222 or -333 followed by the exception text,
	 * and an empty string means the response had no body.
	 */
	public String getDocumentData(Context context, String url,
			String documentId, String libraryType, String documentType) {

		String result = "";
		DefaultHttpClient httpClient = null;
		try {
			HttpGet request = new HttpGet(addDocumentKeysToUrl(url, documentId,
					libraryType, documentType));
			HttpParams httpParameters = new BasicHttpParams();

			// Allows 90 s to connect and 900 s, fifteen minutes, of socket inactivity.
			int timeoutConnection = 90000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			int timeoutSocket = 900000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			httpClient = new DefaultHttpClient(httpParameters);
			request.addHeader("Content-Type", "application/json");
			request.addHeader("token", getUserInfo().getToken());
			HttpResponse response = httpClient.execute(request);
			HttpEntity entity = response.getEntity();

			if (response.getStatusLine().getStatusCode() == 400) {
				result = "error";
			} else if (response.getStatusLine().getStatusCode() == 403) {
				result = "no";

			} else if (entity != null) {
				// Any status other than 400 or 403 that carries a body, other errors included, is
				// written over pdfData.txt in cacheDir.
				File file = new File(cacheDir, "pdfData.txt");
				FileOutputStream fos = new FileOutputStream(file);
				try {
					entity.writeTo(fos);
					result = "yes";
					
					// flush runs before close in the inner finally, and the stream is closed even
					// if writing fails; that failure then reaches the catch below and gives -333.
					fos.flush();
				} finally {
					fos.close();
				}
			}
		} catch (SocketException e) {

			result = "-222" + e.toString();
		} catch (Exception e) {

			result = "-333" + e.toString();
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return result;
	}

	/**
	 * POST with headers only and no body, with 30 s limits. Returns the response text, -222 or
	 * -333 followed by the exception on failure, or an empty string when there is no body.
	 */
	public String postDataDelegate(Context context, String url) {
		String result = "";
		int TIMEOUT_MILLISEC = 30000; // 30 seconds
		HttpClient httpclient = null;
		try {
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams,
					TIMEOUT_MILLISEC);
			HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);
			httpclient = new DefaultHttpClient(httpParams);

			HttpPost httppost = new HttpPost(url);
			httppost.addHeader("Content-Type", "application/json");
			httppost.addHeader("token", getUserInfo().getToken());

			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();

			if (entity != null) {
				result = EntityUtils.toString(entity);
			}
		} catch (SocketException e) {

			result = "-222" + e.toString();
		} catch (Exception e) {

			result = "-333" + e.toString();
		} finally {
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}
		return result;
	}

	/**
	 * Sends a GET to url and returns the body text, or an empty string on failure; it does not
	 * change relocationId.
	 */
	public String setRelocationID(Context context, String url) {
		String result = "";
		int TIMEOUT_MILLISEC = 30000; // 30 seconds
		try {
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams,
					TIMEOUT_MILLISEC);
			HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);
			HttpClient httpclient = new DefaultHttpClient(httpParams);

			HttpGet request = new HttpGet(url);
			request.addHeader("Content-Type", "application/json");
			if (token != null) {
				request.addHeader("token", getUserInfo().getToken());
			}

			HttpResponse response = httpclient.execute(request);
			HttpEntity entity = response.getEntity();

			if (entity != null) {
				result = EntityUtils.toString(entity);
			}
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * True when the system reports an active network at all, without checking whether that network
	 * is connected; any exception gives false.
	 */
	public boolean netConnect(Context ctx) {
		NetworkInfo info = null;
		try {
			ConnectivityManager cm = (ConnectivityManager) ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			info = cm.getActiveNetworkInfo();
		} catch (Exception e) {
		}
		boolean bget = (info != null);
		return bget;
	}
	
	private String addLocationToUrl(String url, String userName, String password) {
		// A question mark is appended unless already present. For user a and password b c the
		// result is url?username=a&password=b+c, since form encoding turns spaces into plus signs.
		if (!url.endsWith("?"))
			url += "?";
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("username", userName));
		params.add(new BasicNameValuePair("password", password));
		String paramString = URLEncodedUtils.format(params, "utf-8");
		// With both values empty, the URL comes back with only the added question mark.
		if (userName.equals("") && password.equals(""))
			return url;
		url += paramString;
		return url;
	}

	public String addDocumentKeysToUrl(String url, String documentId,
			String libraryType, String documentType) {
		// Follows the same pattern as addLocationToUrl, but the parameters are always appended: id
		// 12, library L and type pdf give url?documentId=12&libraryType=L&documentType=pdf.
		if (!url.endsWith("?"))
			url += "?";
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("documentId", documentId));
		params.add(new BasicNameValuePair("libraryType", libraryType));
		params.add(new BasicNameValuePair("documentType", documentType));
		String paramString = URLEncodedUtils.format(params, "utf-8");
		url += paramString;
		return url;

	}

	/**
	 * Overrides the platform method so callers get the directory chosen in onCreate; it returns
	 * null before onCreate runs.
	 */
	@Override
	public File getCacheDir() {
		return cacheDir;
	}

	public JSONArray getDelegateList() {
		return delegateList;
	}

	public void setDelegateList(JSONArray delegateList) {
		this.delegateList = delegateList;
	}

	public String getRelocationId() {
		return relocationId;
	}

	public void setRelocationId(String relocationId) {
		this.relocationId = relocationId;
	}

	public String getCurrentLatitude() {
		return currentLatitude;
	}

	public void setCurrentLatitude(String latitude) {
		this.currentLatitude = latitude;
	}

	public String getCurrentLongitude() {
		return currentLongitude;
	}

	public void setCurrentLongitude(String longitude) {
		this.currentLongitude = longitude;
	}

	public void setPolicyFlag(boolean flag) {
		policyFlag = flag;
	}

	public void makeToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
	
	public void setIsUserFirstLogin(boolean val) {
		isUserFirstLogin = val;
	}

	public boolean getIsUserAckRecordMsg() {
		return isUserAckRecordMsg;
	}
	
	public void setIsUserAckRecordMsg(boolean val) {
		isUserAckRecordMsg = val;
	}
	
	public boolean getIsUserFirstLogin() {
		return isUserFirstLogin;
	}

	public void setIsChangePasswordRequired(boolean val) {
		isChangePasswordRequired = val;
	}

	public boolean getIsChangePasswordRequired() {
		return isChangePasswordRequired;
	}
	
	public boolean getIsUserImpersonated() {
		return isUserImpersonated;
	}

    public void setIsUserImpersonated(boolean is) {
        isUserImpersonated = is;
	}

    public boolean AllowIncurredCurrencyConversion() {
        return this.isAllowIncurredCurrencyConversion;
    }

    public void setAllowIncurredCurrencyConversion(boolean isAllow){
        this.isAllowIncurredCurrencyConversion = isAllow;
    }
	
	public String getApplicationServiceBaseUrl()
	{
		// Joins BASE_URL and SVC_APPLICATION with a slash; if setBaseUrl has not run, the result
		// holds the text null, since String.format prints null references that way.
		String retval= String.format("%s/%s",BASE_URL, SVC_APPLICATION);
		return retval;
	}

    public String setBaseUrl(String url)
	{
		// The scheme is prepended to the given host or path, then ServerUrl may redirect the
		// result; the stored value is also returned.
		BASE_URL = ServerUrl(String.format("%s://%s", this.BASE_URL_SCHEME, url));
		return BASE_URL;
	}

    public String getApplicationServiceExpenseBaseUrl() {
        // No separator is added here, because EXPENSE_APPLICATION supplies the leading slash.
        String retval = String.format("%s%s",EXPENSE_BASE_URL, EXPENSE_APPLICATION);
        return retval;
    }

    public void setExpenseBaseUrl(String host) {
        // Only the last dot-separated part of the given host is kept. For host parts a, b and net,
        // the expense host becomes EXPENSE_BASE_DOMAIN followed by .net under the same scheme, and
        // then ServerUrl applies.
        String topLevelDomain = getTldString(String.format("%s://%s", this.BASE_URL_SCHEME, host));

        EXPENSE_BASE_URL =  ServerUrl(String.format("%s://%s.%s", this.BASE_URL_SCHEME, EXPENSE_BASE_DOMAIN, topLevelDomain));
        Log.d("BaseUrl", String.format("Expense Base URL: %s", EXPENSE_BASE_URL));
    }

    private String getTldString(String urlString) {
        String tldString;

        try {
            URL url = new URL(urlString);

            /*
             * split host name by '.'.
             * If host name like 'aa.bb.cc.com', the array is [aa, bb, cc, com].
             * so the last element is top level domain string(com).
            **/
            String[] domainNameParts = url.getHost().split("\\.");

            // A host without dots yields the whole host name as its last part, and a URL that
            // cannot be parsed falls back to com.
            tldString = domainNameParts[domainNameParts.length - 1];
        }
        catch(MalformedURLException e) {
            tldString = "com";
        }

        return tldString;
    }

	public void SetIsServiceTokenExpired(boolean val)
	{
		isServiceTokenExpired = val;
	}
	
	public boolean IsServiceTokenExpired()
	{
		return isServiceTokenExpired;
	}
	
	public void SetNotificationIntent(Intent val)
	{
		notificationIntent = val;
	}
	
	public Intent NotificationIntent()
	{
		return notificationIntent;
	}
	
	
	/**
	 * Receives only the two actions registered in onCreate, so the outer check against
	 * SERVICE_NOLONGER_UNAVAILABLE passes for both.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(!"com.bridalor.mymc.broadcast.SERVICE_NOLONGER_UNAVAILABLE".equals(intent.getAction()))
			{
						if("com.bridalor.mymc.broadcast.SERVICE_LOGIN_EXPIRED".equals(intent.getAction()))
						{
							Logging.i("Sirva Application:", "BROADCAST_SERVICE_LOGIN_EXPIRED called cnt: ");
							
							// With no current activity the expiry is only logged; MainActivity and
							// SlidingMenuBase screens are asked to send the user to login.
							if(currentActivity != null)
							{
								if(currentActivity instanceof MainActivity) {
									((MainActivity)currentActivity).NeedsToLogin();
								}else if(currentActivity instanceof SlidingMenuBase) {
									((SlidingMenuBase)currentActivity).NeedsToLogin();
								}
							}
						}
						else if ("com.bridalor.mymc.broadcast.SERVICE_FILE_DOWNLOAD_COMPLETED".equals(intent.getAction()))
						{
							// A completion broadcast with no extras is ignored entirely.
							if (intent.getExtras() != null) {
								// verify boolean FILE_DOWNLOAD_SUCCESSFUL

								boolean isSuccessful = String.valueOf(intent.getExtras().get("EXTRA_FILE_DOWNLOAD_IS_SUCCESSFUL"))
										.equalsIgnoreCase("true");

								// The failure toast below also shows when the download succeeded
								// but no activity is current.
								if(isSuccessful && getCurrentActivity() != null) {
										final String fileUrl = String.valueOf(intent.getExtras().get("EXTRA_FILE_DOWNLOAD_URL"));
										String message = String.format("The file %s has finished downloading. Would you like open it?", FileSystemHelper.GetFileNameFromUrl(fileUrl));
										DialogInterface.OnClickListener openListener =
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog, int which) {
																// The URL extra is treated as a local file path
																// here, and the current activity is looked up again
																// when the button is pressed.
																File file = new File(fileUrl);
																Logging.d("FileOpen", "File name: "+file.getAbsoluteFile());
																Intent myIntent = new Intent();
																myIntent.setAction(android.content.Intent.ACTION_VIEW);
																// The file is in the app's own files, which a viewer reads only through the FileProvider.
																myIntent.setDataAndType(FileProvider.getUriForFile(Sirva.this, getPackageName() + ".com.bridalor.mymc.core.GenericFileProvider", file), FileSystemHelper.GetMimeTypeForFile(fileUrl));
																// Grants the chosen viewer read access to the
																// content URI for this intent only.
																myIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
																getCurrentActivity().startActivity(myIntent);
															}
														};
										DialogInterface.OnClickListener dismissListener =
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog, int which) {
																dialog.dismiss();
															}
														};
										// A side-menu screen has its own Yes/No alert, taking the No listener first.
										if (getCurrentActivity() instanceof MainActivity)
											((MainActivity)getCurrentActivity()).ShowAlert(message, "YES", "NO", openListener, dismissListener);
										else if (getCurrentActivity() instanceof SlidingMenuBase)
											((SlidingMenuBase)getCurrentActivity()).ShowAlert(message, dismissListener, openListener);
								}
								else {
									Toast.makeText(context, "Your file failed to download. Please try again.", Toast.LENGTH_LONG).show();
								}
							}
						}
			}
		} 
	};
	
	public Activity getCurrentActivity()
	{
		return currentActivity;
	}
	
	public void setCurrentActivity(Activity mCurrentActivity)
	{
		currentActivity = mCurrentActivity;
	}

    public void setStatusListener(ISirvaServiceStatus listener)
    {
        statusListener = listener;
    }

	
	public void setSlidingMenuSelectedIndex(int pos)
	{
		slidingMenuSelectedIndex = pos;
	}
	
	
	public int getSlidingMenuSelectedIndex()
	{
		return slidingMenuSelectedIndex;
	}
	

	/**
	 * Status-only replies to message requests are ignored; the message list itself is handled in
	 * MessagesReturned.
	 */
	@Override
	public void MessagesResponded(int statusCode) {
	}

	@Override
	public void MessagesReturned(List<MessageCenterMessage> messages) {
		SyncAndLoadMessagesFromService(messages);
	}

	
	public void SyncAndLoadMessagesFromService(List<MessageCenterMessage> messages)
	{
        // syncAllMsgCenterMessages stores the service's messages and returns the ones it treats as
        // new, and only those are acknowledged below.
        List<MsgCenterMessage> newMsgs = MsgCenterMessageMgr.syncAllMsgCenterMessages(DatabaseManager.getInstance(this), DataRepoMapper.MapMessageCenterDataToRepo(messages));
        ServiceApi svcApi = new ServiceApi(this.getApplicationServiceBaseUrl(), this.getUserInfo().getToken(), this);

        for(MsgCenterMessage msg : newMsgs)
        {
            if(msg.getTypeCode().equalsIgnoreCase("MESSAGE_TYPE_SURVEY"))
            {
                // A new survey message: its survey is read afresh, not from the surveys cache.
                RefreshNotificationRelatedData();
                // Survey messages are acknowledged by their related survey identifier and other
                // messages by their own message id, both as MSG_DELIVERED, with null as the first
                // argument.
                svcApi.SetMessageStatus(null, msg.getRelatedTypeIdentifier(), "MESSAGE_TYPE_SURVEY", "MSG_DELIVERED");
            }
            else
            {
                svcApi.SetMessageStatus(null, String.valueOf(msg.getMessageId()), "MESSAGE_TYPE_NOTIFICATION", "MSG_DELIVERED");
            }
        }

		// Two local broadcasts tell screens that the message request finished and that message
		// data changed; they are sent even when nothing was new.
		SendBroadcast("com.bridalor.mymc.broadcast.SERVICE_REQUEST_MESSAGECENTER_COMPLETED");
		SendBroadcast("com.bridalor.mymc.broadcast.MESSAGE_CTR_DATA_CHANGED");
	}

	/**
	 * Survey list callbacks do nothing here.
	 */
	@Override
	public void SurveysResponded(int statusCode) {
	}

	@Override
	public void SurveysReturned(List<Survey> services) {
	}

    @Override
    public void SurveyResponseResponded(int statusCode, com.bridalor.data.SurveyResponse requestData) {
        // Every reply counts down, failed or not, so the refresh below happens once all
        // submissions have answered. Example: three stored surveys set the count to 3, and the
        // third reply brings it to 0 and triggers one refresh.
        surveySubmitCnt--;

        // The local copy is deleted only on 200; any other reply keeps it for the next sync job.
        if(statusCode == 200) // 200 = OK
        {
            //Delete from local repository
            SurveyMgr.deleteSurvey(DatabaseManager.getInstance(this), requestData.getSurveyId());
        }

        // Every reply that leaves the count at or below zero clears the Messages cache and
        // requests messages again.
        if(surveySubmitCnt <= 0)
        {
            //Force a MessageCenter Refresh
            CacheManager.GetInstance(this).ClearCacheData("Messages", "File");
            (new ServiceApi(this.getApplicationServiceBaseUrl(), this.getUserInfo().getToken(), this)).GetMessages(this, false);
        }
    }

    /*
    * LOCATION MANAGER LISTENER METHODS
    * */

    @Override
    public void onLocationChanged(Location location) {
        // locationManager is assigned before updates are requested, so it is non-null here; fixes
        // are stored as decimal text only while the GPS provider is enabled.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
        {
            setCurrentLatitude(String.valueOf(location.getLatitude()));
            setCurrentLongitude(String.valueOf(location.getLongitude()));
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onGpsStatusChanged(int event) {
        switch (event) {
            case GpsStatus.GPS_EVENT_STARTED:
                //gps on
                break;
            // When GPS stops and an active network exists, updates are requested again and this
            // object registers for GPS status events.
            case GpsStatus.GPS_EVENT_STOPPED:
                //gps off
                if(netConnect(this))
                {
                    locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);
                    locationManager.requestLocationUpdates(locationManager.GPS_PROVIDER, 1000 , (float) 1.0, this);
                    locationManager.addGpsStatusListener(this);
                }
                break;
        }
    }

    public ExpenseUser getExpenseUser() {
        return expenseUser;
    }

    public void setExpenseUser(ExpenseUser user) {
        expenseUser = user;
    }
}
