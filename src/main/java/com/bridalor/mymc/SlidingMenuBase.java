/*
 * Hosts a content fragment beside a side-menu list and an action bar with a refresh action and,
 * for some users, a messages action with an unread-count badge. onCreate sets the layout, picks a
 * fixed side panel or a sliding one, and registers a local broadcast receiver that refreshes the
 * badge and toggles the refresh spinner. menuDisplayState is shared by the sliding-menu listeners,
 * the home button and LoadingMessage, so a loading-dialog request made while the menu is open
 * waits until it closes. Lifecycle callbacks record this activity as the application's current
 * activity, clear it on pause and destroy, and check for an inactive session on start and restart.
 */
package com.bridalor.mymc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.bridalor.mymc.common.LoadingDialogFragment;
import com.bridalor.mymc.common.UserPreferences;
import com.bridalor.mymc.controls.BadgeView;
import com.bridalor.mymc.controls.LupianezPopoverView;
import com.bridalor.mymc.core.Logging;
import com.bridalor.mymc.repo.ORM.DatabaseManager;
import com.bridalor.mymc.repo.ORM.MsgCenterMessageMgr;
import com.bridalor.mymc.views.MenuHome;
import com.bridalor.mymc.views.MenuSideListFragment;
import com.bridalor.mymc.views.MessageCenterList;

/**
 * common Base class  
 * 
 */
public class SlidingMenuBase extends SlidingFragmentActivity
								implements 	LupianezPopoverView.PopoverViewDelegate, SlidingMenu.OnClosedListener, 
											SlidingMenu.OnOpenListener {

	/**
	 * Fragment currently in content_frame; it is saved under the key "mContent" and read back in
	 * ConfigureResponsiveUI, so a recreated activity shows the same screen.
	 */
	private Fragment mContent; 
	/**
	 * Registered in onCreate for five actions and unregistered in onDestroy; message-center
	 * changes refresh the badge, and the batched-request start and completion broadcasts show and
	 * hide the refresh spinner.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if ((intent.getAction().equals("com.bridalor.mymc.broadcast.MESSAGE_CTR_DATA_CHANGED")) ||
				(intent.getAction().equals("com.bridalor.mymc.broadcast.SERVICE_REQUEST_MESSAGECENTER_COMPLETED"))) {
				updateMessagesBadge();
			}
			else if (intent.getAction().equals("com.bridalor.mymc.broadcast.SERVICE_REQUEST_ALL_BATCHED_STARTED")) {
				// This can arrive before the action bar menu exists; showLoadingIndictor records
				// isLoadingVisible so onCreateOptionsMenu can apply the spinner later.
				showLoadingIndictor();
			}
			else if (intent.getAction().equals("com.bridalor.mymc.broadcast.SERVICE_REQUEST_ALL_BATCHED_COMPLETED")) {
				hideLoadingIndictor();
			}
			else if (intent.getAction().equals("com.bridalor.mymc.broadcast.SERVICE_NOLONGER_UNAVAILABLE")) {
			}
		}
	};

    /**
     * Open message-center popover, or null; the messages action, the home button and the back key
     * test it to decide between dismissing and opening.
     */
    LupianezPopoverView _popoverView;
    
    /**
     * Tag the loading dialog fragment is added under, so a later show or dismiss can find the
     * earlier instance.
     */
    static final String LOADING_DIALOG_TAG = "progress_dialog";

    /**
     * Only the most recent dialog from any ShowAlert overload is kept here; onDestroy dismisses it
     * if it is still showing.
     */
    private AlertDialog _alert;
    private MenuItem refreshAction;
    /**
     * Holds one of the three constants below: FIXED when the layout keeps the menu on screen, and
     * CLOSED or OPEN as set by the sliding-menu listeners.
     */
    private int menuDisplayState;
    private static final int APP_MENU_DISPLAY_STATE_FIXED = 1;
    private static final int APP_MENU_DISPLAY_STATE_CLOSED = 2;
    private static final int APP_MENU_DISPLAY_STATE_OPEN = 3;
    private ProgressDialog _progressDialog;
    /**
     * True from the batched-start broadcast until the batched-completed one; it blocks refresh
     * taps and is replayed onto a newly created menu.
     */
    private boolean isLoadingVisible;
    /**
     * Last value passed to LoadingMessage; onClosed replays it, so a request made while the menu
     * was open takes effect when the menu closes.
     */
    private boolean shouldDisplayLoadingDialog;
    private MenuItem messagesAction;
    /**
     * Set lazily by getAppState; methods that read this field directly expect getAppState to have
     * run already, which onStart and onResume do.
     */
    private Sirva appState;
    /**
     * Created on the first nonzero unread count and reused after that; it is hidden, not
     * discarded, when the count returns to zero.
     */
    private BadgeView messageCenterBadge;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Logging.i("SlidingMenuBase","Created");
    	
    	super.onCreate(savedInstanceState);
    	
    	getSupportActionBar().addOnMenuVisibilityListener(new ActionBar.OnMenuVisibilityListener(){
            @Override
            public void onMenuVisibilityChanged(boolean isVisible) {
            		Logging.i("SlidingMenuBase", String.format("onMenuVisibilityChanged to isVisible: %s", isVisible));
            }
       });    	
    	
	    // The layout has to be in place before ConfigureResponsiveUI, which looks for menu_frame
	    // in it to choose between the fixed and sliding modes.
	    setContentView(R.layout.menu_responsive_content_frame);
	
	    ConfigureResponsiveUI(savedInstanceState);
	    
		// Register local broadcast listener
		IntentFilter localMessageFilter = new IntentFilter();
		localMessageFilter.addAction("com.bridalor.mymc.broadcast.SERVICE_NOLONGER_UNAVAILABLE");
		localMessageFilter.addAction("com.bridalor.mymc.broadcast.SERVICE_REQUEST_MESSAGECENTER_COMPLETED");
		localMessageFilter.addAction("com.bridalor.mymc.broadcast.MESSAGE_CTR_DATA_CHANGED");
		localMessageFilter.addAction("com.bridalor.mymc.broadcast.SERVICE_REQUEST_ALL_BATCHED_STARTED");
		localMessageFilter.addAction("com.bridalor.mymc.broadcast.SERVICE_REQUEST_ALL_BATCHED_COMPLETED");		
		// LocalBroadcastManager delivers only broadcasts sent inside this process; the matching
		// unregister is in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(
							mMessageReceiver, localMessageFilter);
    }

    
    public void setActionBarTitle(String _title) {
    	if (getSupportActionBar() != null) {
        	getSupportActionBar().setTitle(_title);
    	}
    }
	
    /**
     * Shows the messages icon again, replaces the content fragment, and closes the sliding menu
     * after a short delay.
     */
    public void switchContent(Fragment fragment) {
    	
        appState.menuVisibility = true;
        if (messagesAction != null)
        	messagesAction.setVisible(appState.menuVisibility);
        
        // Refresh is offered only for the side-menu entry at index 0; this expects
        // onCreateOptionsMenu to have set refreshAction already.
        if (appState.getSlidingMenuSelectedIndex() == 0) {
        	refreshAction.setVisible(true);
        }
        else {
        	refreshAction.setVisible(false);	
        }
        
        mContent = fragment;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .commit();
        closeMenu(true);
    }
    
    
    public void hideMenuIcon() {
        appState.menuVisibility = false;
        if (messagesAction != null)
        	messagesAction.setVisible(appState.menuVisibility);
    }
    
    
    public void showMenuIcon() {
        appState.menuVisibility = true;
        if (messagesAction != null)
        	messagesAction.setVisible(appState.menuVisibility);
    }
    

	/**
	 * With true, showContent runs 50 ms later through a Handler on the calling thread's looper,
	 * after the fragment transaction has been posted; with false it runs at once, as onPause
	 * needs.
	 */
	public void closeMenu(boolean showContent) {
		if (showContent) {
			// Show the content after a short delay
	    	final Handler h = new Handler();
	    	h.postDelayed(new Runnable() {
	    	  @Override
	    	  public void run() {
	    		  getSlidingMenu().showContent(); 
	    	  }
	    	}, 50);	
		}
		else {
			getSlidingMenu().showContent();
		}
    }  
    	
	
	public void toggleMenu() {
		getSlidingMenu().toggle();
    }	
    
	
    /**
     * When the inflated layout has no menu_frame, the menu lives in a separate behind view that
     * slides in; otherwise the layout already shows menu_frame, so the behind view is an empty
     * View and sliding is turned off.
     */
    private void ConfigureResponsiveUI(Bundle savedInstanceState) {
    	// Listen for open and closed events of the sliding menu
    	getSlidingMenu().setOnOpenListener(this);
    	getSlidingMenu().setOnClosedListener(this);
    	
        // set the Behind View
        if (findViewById(R.id.menu_frame) == null) {
        	menuDisplayState = APP_MENU_DISPLAY_STATE_CLOSED;
        	
            setBehindContentView(R.layout.menu_frame);
            getSlidingMenu().setSlidingEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            
        } else {
        	menuDisplayState = APP_MENU_DISPLAY_STATE_FIXED;
        	
            // add a dummy view
            View v = new View(this);
            setBehindContentView(v);
            getSlidingMenu().setSlidingEnabled(false);
            
        }

        // Only the sliding mode makes the home icon a button, because a fixed menu has nothing to
        // toggle.
        getSupportActionBar().setHomeButtonEnabled(menuDisplayState == APP_MENU_DISPLAY_STATE_CLOSED);
    	getSupportActionBar().setDisplayShowHomeEnabled(true);
        
        // On restart get the saved title and fragment
        if(savedInstanceState != null) {
        	
            // Keys match those written in onSaveInstanceState.
            getSupportActionBar().setTitle(savedInstanceState.getString("actionBarTitle"));
        	
        	mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
        }
        
        // With no saved state, or no saved fragment, the first screen is MenuHome.
        if (mContent == null) {
        	mContent = new MenuHome();
        }
        
        // set the Above View
        getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.content_frame, mContent)
        .commit();
        
        // set the Behind View        
        getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.menu_frame, new MenuSideListFragment())
        .commit();
        
        // customize the SlidingMenu
        SlidingMenu sm = getSlidingMenu();
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.menu_shadow);
        sm.setBehindScrollScale(0.25f);
        sm.setFadeDegree(0.25f);
        // Full-screen touch mode lets a swipe anywhere over the content drag the menu open.
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
    }
    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Refresh is always inflated; the messages action is added only when the message center is
    	// enabled and the access role is FullAccess or ExpensesOnly, compared case-insensitively.
    	super.onCreateOptionsMenu(menu);
    	MenuInflater inflater = getSupportMenuInflater();
    	inflater.inflate(R.menu.actionbar_menu_refresh, menu);
    	
    	if ((getAppState().getUserInfo().isDisplayMessageCenter()) &&
    		( (appState.getUserInfo().getUserAccessRole().equalsIgnoreCase("FullAccess"))  ||
       		  (appState.getUserInfo().getUserAccessRole().equalsIgnoreCase("ExpensesOnly")) ) ) {
	    	inflater.inflate(R.menu.actionbar_menu_messages, menu);
	    	setupMessagesBadge(menu.findItem(R.id.menuMessages));
	    }
    	
    	// A refresh spinner requested before the menu existed only set isLoadingVisible, so it is
    	// applied now.
    	refreshAction = menu.findItem(R.id.menuRefresh); 
    	
    	if (isLoadingVisible) {
    		showLoadingIndictor();
    	}
    	
        return true;
    }
    
    
    // =================================================================
    // ======================== Notification Badges ========================
    // =================================================================
	private void setupMessagesBadge(final MenuItem msgItem) {
		// Kept so that the badge, the visibility toggles and showMessageCenter can reach this item
		// and its action view.
		messagesAction = msgItem;
		msgItem.setActionView(R.layout.common_messages_indicator);
		
		// Hook the messages icon of the action view up to the menu item
		if (msgItem.getActionView().findViewById(R.id.imgMessagesIcon) != null) {
			if (getAppState().getUserInfo().isDisplayMessageCenter()) {
				ImageView imgMessagesIcon = (ImageView)msgItem.getActionView().findViewById(R.id.imgMessagesIcon);
				imgMessagesIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The icon is inflated in the action bar's own themed context, not this activity.
						SlidingMenuBase.this.onOptionsItemSelected(msgItem);
					}
				});
				updateMessagesBadge();
			}
		}
		// Applies the current appState.menuVisibility, so a hideMenuIcon call made before the menu
		// was built still hides the icon.
		if (messagesAction != null)
			messagesAction.setVisible(appState.menuVisibility);
	}
    
	
	/**
	 * Reads the unread count from the local database and chooses one of three cases: with no badge
	 * and a count of 3 it creates one showing "3"; with a badge and a count of 5 it relabels it;
	 * with a badge and a count of 0 it hides it. No badge and a count of 0 changes nothing.
	 */
	private void updateMessagesBadge() {
		if (messagesAction != null) {
			if (getAppState().getUserInfo().isDisplayMessageCenter()) {

				ImageView imgMessagesIcon = (ImageView)messagesAction.getActionView().findViewById(R.id.imgMessagesIcon);
				
				int badgeCnt = MsgCenterMessageMgr.getUnReadMsgCount(DatabaseManager.getInstance(this));
				
				Logging.i("HomeActivity", String.format("Message Badge Cnt from Local Storage: %s", badgeCnt));
				
				if ((messageCenterBadge == null) && (badgeCnt > 0))	{
					messageCenterBadge = new BadgeView(this, imgMessagesIcon);
					messageCenterBadge.setBadgePosition(2);
					messageCenterBadge.setBadgeMargin(0);
					messageCenterBadge.setTextSize(12);
					messageCenterBadge.setText(String.valueOf(badgeCnt));
					messageCenterBadge.show();
				}
				else if ((messageCenterBadge != null) && (badgeCnt > 0))	{
					messageCenterBadge.setText(String.valueOf(badgeCnt));
					messageCenterBadge.show();
				}
				else if ((messageCenterBadge != null) && (badgeCnt == 0)) {
					messageCenterBadge.hide();
				}
			}
		}
	}    
    
	
	/**
	 * Returns true for the three items handled here and the superclass result otherwise, including
	 * the home button when the menu is fixed.
	 */
	@Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	    	boolean defaultRetVal = true;
	    	
	        switch (item.getItemId())
	        {
	        	case android.R.id.home:
	        		if (menuDisplayState != APP_MENU_DISPLAY_STATE_FIXED) {
		        		// An open popover takes precedence, so the first home tap only dismisses
		        		// it and a second one toggles the menu.
		        		if (_popoverView != null && _popoverView.isShown()) {
		    				_popoverView.dissmissPopover(true);
		    				_popoverView = null;
		    			} else {
		    				toggle();
		    			}
	        		} else {
	        			defaultRetVal = super.onOptionsItemSelected(item);
	        		}
	        		break;
	        	// This case runs both for real menu taps and for the icon click forwarded from
	        	// setupMessagesBadge.
	        	case R.id.menuMessages:
		        		// The messages action toggles: an existing popover is dismissed, otherwise
		        		// the message-center list opens in one.
		        		if (_popoverView != null) {
		    				_popoverView.dissmissPopover(true);
		    				_popoverView = null; 
		    			} else {
		    				showMessageCenter(messagesAction.getActionView());
		    			}	        		
	        			break;
	        	case R.id.menuRefresh:
	        			// While a batch is running the tap is ignored; the batched-completed
	        			// broadcast clears isLoadingVisible and restores the icon.
	        			if (!isLoadingVisible) {
	        				getAppState().cacheData();
	    					getAppState().runAppJobs();
	        			}
	        		break;
				default:
					defaultRetVal = super.onOptionsItemSelected(item);
	        }
	
	        return defaultRetVal;
	    }
	 
    
	 /**
	  * The flag is set before the null check so the state survives until refreshAction exists.
	  */
	 protected void showLoadingIndictor() {
		isLoadingVisible = true;
	    if(refreshAction!=null)
	        refreshAction.setActionView(R.layout.common_loading_indicator);
	 }
	
	
	 protected void hideLoadingIndictor() {
	     isLoadingVisible = false;
	     if(refreshAction!=null)
	        refreshAction.setActionView(null);
	 }
	
	 
	 /**
	  * Casts the application context to Sirva on first use and caches it in appState.
	  */
	 protected Sirva getAppState() {
	    if (appState == null) {
	    	appState = (Sirva)this.getApplicationContext();
	     }
	     return appState;
	 }
    
    
   	/**
   	 * The popover is placed in the content root, pointing at the on-screen frame of v; setting the
   	 * delegate lets popoverViewDidDismiss clear _popoverView.
   	 */
   	private void showMessageCenter(View v) {
   		
   		// As HomeActivity does: the message-center list in a popover pointing at the icon.
   		_popoverView = new LupianezPopoverView(this, new MessageCenterList(this));
   		_popoverView.setDelegate(this);
   		_popoverView.showPopoverFromRectInViewGroup((ViewGroup) findViewById(android.R.id.content), LupianezPopoverView.getFrameForView(v), 15, true);
	}
	
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
         super.onConfigurationChanged(newConfig);
         switch (newConfig.orientation) {
	         case Configuration.ORIENTATION_PORTRAIT:
	            	Logging.i("SlidingMenuBase", String.format("onConfigurationChanged to ORIENTATION_PORTRAIT: %s", newConfig.orientation));
	            	break;
	         case Configuration.ORIENTATION_LANDSCAPE:
	            	Logging.i("SlidingMenuBase", String.format("onConfigurationChanged to ORIENTATION_LANDSCAPE: %s", newConfig.orientation));	     
					break;
         }
	}


	/**
	 * Marks the menu closed and replays the last loading request: LoadingMessage(true) while OPEN
	 * only stores the flag, and on closing this call shows the dialog.
	 */
	@Override
	public void onClosed() {
    	Logging.i("SlidingMenuBase", "SlidingMenu.onClosed executed");
		
    	menuDisplayState = APP_MENU_DISPLAY_STATE_CLOSED;
    	LoadingMessage(shouldDisplayLoadingDialog);
	}


	@Override
	public void onOpen() {
    	Logging.i("SlidingMenuBase", "SlidingMenu.onOpen executed");
		 
    	// While OPEN, LoadingMessage only records requests instead of showing or dismissing the
    	// dialog.
    	menuDisplayState = APP_MENU_DISPLAY_STATE_OPEN;
    	
	}	
	
	// =================================================================
    // ======================== Popover Events ========================
    // =================================================================
	
	@Override
	public void popoverViewWillShow(LupianezPopoverView view) {
		
	}

	@Override
	public void popoverViewDidShow(LupianezPopoverView view) {
		
	}

	@Override
	public void popoverViewWillDismiss(LupianezPopoverView view) {

	}

	@Override
	public void popoverViewDidDismiss(LupianezPopoverView view) {
		// Clearing the reference here means the next messages tap opens a fresh popover instead of
		// trying to dismiss one already gone.
		_popoverView = null;
	}

	
	// =================================================================
    // ======================== Events ========================
    // =================================================================

	public void NeedsToLogin(){

		// Shows nothing if the activity is finishing; otherwise a non-cancelable alert whose OK
		// opens the login screen.
		if(!this.isFinishing()) {
			ShowAlert("Your session has expired.  You will need to login again.", new DialogInterface.OnClickListener() {
	    		@Override
	    		public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();
	                NavigateToLogin();
	    		}
			});
		}
	}
		
	private void NavigateToLogin() {
        Intent intent = new Intent(SlidingMenuBase.this, LoginActivity.class);
        // CLEAR_TOP finishes any activities above an existing LoginActivity in the task instead of
        // stacking a new one on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
	}

	/**
	 * Records the request in every mode but acts on it only when the menu is fixed or closed;
	 * onClosed replays it later.
	 */
	public void LoadingMessage(boolean msg){
		shouldDisplayLoadingDialog = msg;
		if ((menuDisplayState == APP_MENU_DISPLAY_STATE_FIXED) ||
			(menuDisplayState == APP_MENU_DISPLAY_STATE_CLOSED)) {
			if(shouldDisplayLoadingDialog) {
				showLoadingDialog();
			} else {
				dismissLoadingDialog();
			}
		}		
	}

	/**
	 * Non-cancelable, so the user has to press OK to close it.
	 */
	public void ShowAlert(String Message){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(SlidingMenuBase.this);
		builder.setMessage(Message)
			   .setCancelable(false)
			   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
				   						   public void onClick(DialogInterface dialog, int id) {
				   							   dialog.dismiss();
				   						   }
			   						   });
		
		_alert = builder.create();
		_alert.show();
	}
    
    /**
     * Non-cancelable; the caller's listener decides what pressing OK does.
     */
    public void ShowAlert(String Message, DialogInterface.OnClickListener listener){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(SlidingMenuBase.this);
		builder.setMessage(Message)
			   .setCancelable(false)
			   .setPositiveButton("OK", listener);
		
		_alert = builder.create();
		_alert.show();
	}

    /**
     * Unlike the other overloads this one stays cancelable, so the back key can close it without
     * either listener running; the No label is bold through Html.fromHtml.
     */
    public void ShowAlert(String Message, DialogInterface.OnClickListener negativeListener, DialogInterface.OnClickListener positiveListener){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(SlidingMenuBase.this);
		Spanned noButtonText = Html.fromHtml("<b>No</b>");
		builder.setMessage(Message)
        	   .setNegativeButton(noButtonText, negativeListener)
        	   .setPositiveButton("Yes", positiveListener);
		
		_alert = builder.create();
		_alert.show();
	}
		
	/**
	 * Compares seconds since the stored last request time with the timeout resource. With last
	 * 1000, now 2900 and a timeout of 1800, 1900 >= 1800, so the token is marked expired and
	 * SERVICE_LOGIN_EXPIRED is broadcast. With no stored value the default "0" makes the elapsed
	 * time the whole epoch count, so it also expires.
	 */
	private void HandleAppSessionExpired(){
		long lastRequestDtm = Long.parseLong(UserPreferences.GetUserPerference(this, "SERVICE_LAST_REQUEST_DTM", "0"));
		long currentDtm = System.currentTimeMillis() / 1000;
		long secondsOfInactivity = Long.parseLong(this.getResources().getString(R.string.login_inactivity_timeout_sec));
		Logging.i("MainActivity", String.format("HandleAppSessionExpired, Last Request made %s seconds ago", String.valueOf(currentDtm - lastRequestDtm)));
		
		// The IsServiceTokenExpired check keeps later starts and restarts from broadcasting again
		// once the token has been marked.
		if (((currentDtm - lastRequestDtm) >= secondsOfInactivity) && (!getAppState().IsServiceTokenExpired())) {
			getAppState().SetIsServiceTokenExpired(true);
			
			Sirva globals = (Sirva)getApplication();
			globals.SendBroadcast("com.bridalor.mymc.broadcast.SERVICE_LOGIN_EXPIRED");
		}							
	}
	
	/**
	 * No only dismisses; Yes logs out through appState, sets HomeActivity.sessionFlag, and opens
	 * the login screen with CLEAR_TOP.
	 */
	public void logoutApplication(){
	    ShowAlert("Are you sure you want to logout?",
	    		new DialogInterface.OnClickListener() 
	    		{
				      @Override
				      public void onClick(DialogInterface dialog, int which) {
				         dialog.dismiss();
				      }
				    },
	    		new DialogInterface.OnClickListener()
	    		{
	                  @Override
	                  public void onClick(DialogInterface dialog, int which) {
	                      appState.PerformLogout();
	                      HomeActivity.sessionFlag = true;
	                      dialog.dismiss();
	                      Intent intent = new Intent(SlidingMenuBase.this, LoginActivity.class);
	                      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                      startActivity(intent);
	                  }
	          });
	}
	
	/*	Handle the event where user presses the back button.
	 * 	1.	If a popoverView is shown, dismiss it and nullify it.
	 * 	2.	Otherwise switch to the home content and close the menu.
	*/
	@Override public void onBackPressed() {
		
		// 1.
		if (_popoverView != null) {
			// Here back only closes the popover and leaves the content and the menu as they are.
			_popoverView.dissmissPopover(true);
			_popoverView = null;
		} 
		
		// 2.
		else {
			// The superclass is never called, so back never leaves this activity; it always
			// returns to MenuHome.
			switchContent(new MenuHome()); closeMenu(true);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		Logging.i("SlidingMenuBase", "SaveInstanceState");
		super.onSaveInstanceState(outState);
		// The same keys are read back in ConfigureResponsiveUI when the activity is recreated.
		getSupportFragmentManager().putFragment(outState, "mContent", mContent);
		outState.putString("actionBarTitle", getSupportActionBar().getTitle().toString());
	}

	@Override
	protected void onDestroy() {
	    clearReferences();
		if ( this._alert != null && this._alert.isShowing() )
			this._alert.dismiss();
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate so the destroyed activity stops getting
		// broadcasts.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		Logging.w("SlidingMenuBase", "Destroyed");
	}

	
	@Override
	public void onLowMemory() {
	    super.onLowMemory();
	    Logging.w("SlidingMenuBase", "Low Memory");
	}	
	
	
	@Override
	protected void onPause() {
		
		// Closes at once rather than after the 50 ms delay, because the activity is leaving the
		// screen.
		closeMenu(false);
		
		// The pointer is set again by onResume, onStart and onRestart.
		clearReferences();
		super.onPause();
		Logging.i("SlidingMenuBase", "Paused");
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Records this activity as the application's current one; clearReferences undoes it.
		getAppState().setCurrentActivity(this);
	}


	@Override
	protected void onRestart() {
		super.onRestart();
		Logging.i("SlidingMenuBase", "Restarted");
		
		getAppState().setCurrentActivity(this);
		// Runs after setCurrentActivity, so code listening for the expiry broadcast sees this
		// activity as current.
		HandleAppSessionExpired();	
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logging.i("SlidingMenuBase", "Stopped");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Logging.i("SlidingMenuBase", "Started");
		
		getAppState().setCurrentActivity(this);
		HandleAppSessionExpired();	
		HomeActivity.homeFlag = false; // home is shown again: the screens that went home have all finished
	}
	
	
	/**
	 * Clears the application's current activity only when it is this one, so a newer activity that
	 * has already registered itself is not erased.
	 */
	private void clearReferences(){
	    Activity currActivity = getAppState().getCurrentActivity();
	    if (currActivity != null && currActivity.equals(this))
	        getAppState().setCurrentActivity(null);
	}
	
	// =================================================================
    // ======================== Loading Dialog ========================
    // =================================================================

    private void showLoadingDialog() {
    	// DialogFragment.show() will take care of adding the fragment
        // in a transaction.  We also want to remove any currently showing
        // dialog, so make our own transaction and take care of that here.
    	
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag(LOADING_DIALOG_TAG);
        if (prev != null) {
            // Removing the earlier instance in the same transaction keeps only one loading dialog
            // showing.
            ft.remove(prev);
        }

        // Create and show the dialog.
        LoadingDialogFragment newFragment = LoadingDialogFragment.newInstance();
        // Non-cancelable, so only LoadingMessage(false) through dismissLoadingDialog removes it.
        newFragment.setCancelable(false);
        newFragment.show(ft, LOADING_DIALOG_TAG);    	
    }
    

    private void dismissLoadingDialog() {
    	// Remove the currently showing loading dialog, if any.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag(LOADING_DIALOG_TAG);
        // Commits only when a dialog was found; with none showing, the empty transaction is left
        // uncommitted.
        if (prev != null) {
            ft.remove(prev);
            ft.commit();
        }
    }
	
}
