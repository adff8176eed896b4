/*
 * Builds the side navigation drawer as a list whose rows depend on the signed-in user's state, and
 * routes a tapped row either to a new activity or to a content fragment in the hosting activity.
 * GetMenuItems creates the MenuItem list and records its size in menutotal; MenuSideAdapter styles
 * each row by its menuId and position and stores the item in the row's tag. A tap reads that
 * item's title, switchFragment(String) finds the matching item in a freshly built list, and
 * switchFragment(int) dispatches on its menuId. appState must be set in onActivityCreated before
 * any list is built, and mPos keeps the last chosen id, saved into the application object.
 */
package com.bridalor.mymc.views;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridalor.mymc.ChangePassword;
import com.bridalor.mymc.DestinationV2Activity;
import com.bridalor.mymc.ExpenseSummaryActivity;
import com.bridalor.mymc.ExpensesActivity;
import com.bridalor.mymc.JournalActivity;
import com.bridalor.mymc.MarketplaceCategoryListActivity;
import com.bridalor.mymc.MoveDestinationActivity;
import com.bridalor.mymc.MyConsultantActivity;
import com.bridalor.mymc.MyDocuments;
import com.bridalor.mymc.PreInitTaskSummary;
import com.bridalor.mymc.R;
import com.bridalor.mymc.ServicesListActivity;
import com.bridalor.mymc.Sirva;
import com.bridalor.mymc.SlidingMenuBase;
import com.bridalor.mymc.TasksActivity;
import com.bridalor.mymc.core.Logging;

import java.util.ArrayList;
import java.util.List;

public class MenuSideListFragment extends ListFragment
{
	private Sirva appState;

	public int LastIndexValue;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// ListFragment expects the inflated layout to contain a ListView with the id
		// android.R.id.list.
		return inflater.inflate(R.layout.menu_side_list, null);
	}

	/**
	 * Request code for the feedback chooser; its result only reaches the logging in
	 * onActivityResult.
	 */
	public static final int ON_ACTIVITY_REQUEST_CODE_FEEDBACK_EMAIL_FINISHED = 20;

	/**
	 * Renders one row per MenuItem; styling keys off menuId and the row position, and every row
	 * first goes back to cached defaults so no styling from a recycled row leaks into another
	 * item.
	 */
	public class MenuSideAdapter extends ArrayAdapter<MenuItem>
	{
		/**
		 * Cached from the first row inflated and then shared by all rows as the baseline colour
		 * and padding.
		 */
		private ColorStateList defaultTextColors;
		private int[] defaultTextPadding;
		private int[] defaultIconPadding;

		public MenuSideAdapter(Context context)
		{
			super(context,0);
		}
		
		@Override
		public View getView( int position, View convertView, ViewGroup parent )
		{
			if( convertView == null )
			{
				convertView = LayoutInflater.from( getContext() ).inflate( R.layout.menu_side_list_item, null );
				// Defaults are captured only once, from a freshly inflated row that has not yet
				// been restyled.
				if( defaultTextColors == null )
				{
					TextView text = ( TextView ) convertView.findViewById( R.id.tvMenuSideListText );
					View image = convertView.findViewById( R.id.imgMenuSideListIcon );
					defaultTextColors = text.getTextColors();
					defaultTextPadding = new int[]{ text.getPaddingLeft(), text.getPaddingTop(), text.getPaddingRight(), text.getPaddingBottom() };
					defaultIconPadding = new int[]{ image.getPaddingLeft(), image.getPaddingTop(), image.getPaddingRight(), image.getPaddingBottom() };
				}
			}
			
			// onListItemClick reads the row's MenuItem back from this tag.
			convertView.setTag(getItem(position));
						
			ImageView icon = ( ImageView ) convertView.findViewById( R.id.imgMenuSideListIcon );
			View borderItem = convertView.findViewById(R.id.bvMenuSideListBorder);
			// Hidden for every row first, since a recycled row keeps its last visibility; only
			// Services and the last row show it again below.
			borderItem.setVisibility(View.GONE);
			icon.setImageResource(getItem(position).iconRes);
			
			TextView title = ( TextView ) convertView.findViewById( R.id.tvMenuSideListText );
			title.setText(getItem(position).title);
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, getItem(position).size_sp);
			
			TextView textColor = ( TextView ) convertView.findViewById( R.id.tvMenuSideListText );
			TextView padding = ( TextView ) convertView.findViewById( R.id.tvMenuSideListText );
						
			// Restore the layout's defaults, since a recycled row keeps the state of its last item.
			icon.setVisibility(View.VISIBLE);
			textColor.setTextColor(defaultTextColors);
			padding.setPadding(defaultTextPadding[0], defaultTextPadding[1], defaultTextPadding[2], defaultTextPadding[3]);
			icon.setPadding(defaultIconPadding[0], defaultIconPadding[1], defaultIconPadding[2], defaultIconPadding[3]);

			int padding_in_dp = 5;
			final float scale = getResources().getDisplayMetrics().density;
			// Converts 5 dp to pixels with rounding: at density 2.0, 5 * 2.0 + 0.5 = 10.5,
			// truncated to 10 px; at 1.5, 7.5 + 0.5 gives 8 px.
			int padding_in_px = (int) (padding_in_dp * scale + 0.5f);
			
			if(getItem(position).menuId <= 5 
					|| getItem(position).menuId == 14 // marketplace or pre-init tasks
					|| getItem(position).menuId == 15)
			{
				//for core menu items, text color should be blue and no icon is shown
				textColor.setTextColor(Color.parseColor("#002165"));
				icon.setVisibility(View.GONE);
			}
					
								
			// The 20 here is raw pixels, since setPadding takes pixels, not dp.
			if (getItem(position).menuId == 0 
					|| getItem(position).menuId == 6 
					|| getItem(position).menuId == 13) 
			{
				 //padding of 20 gives some more breathing room between core menu items
				 padding.setPadding( padding_in_px, 20, padding_in_px, padding_in_px);
				 icon.setPadding(padding_in_px, 20, padding_in_px,padding_in_px);
			}
					
			// setPadding replaces all four sides, so for Services (id 6) this undoes the top 20
			// set above; LOGOUT is always the last row, so it too ends with top padding_in_px,
			// bottom 20 and a visible border.
			if(getItem(position).menuId == 6 
					|| position == menutotal-1 )// left side border
			{
				 padding.setPadding( padding_in_px, padding_in_px, padding_in_px, 20); // padding 20 to give extra space between core and non-core menu items
				 icon.setPadding( padding_in_px, padding_in_px, padding_in_px, 20);
				 borderItem.setVisibility(View.VISIBLE);
			}	
			
			// DESTINATION is added right after LOCATIONS only for WTR users, so the 52 px bottom
			// gap lands on whichever of the two sits just above Services.
			if(appState.getUserInfo().getDisplayWTR())//Text shifting for wtr user
			{
				if(getItem(position).title == "DESTINATION")//to get padding top as for locations list 
				{
					padding.setPadding( padding_in_px, 20, padding_in_px, 52 );
				}
			}
			else
			{
				if(getItem(position).title == "LOCATIONS")// Bottom padding to prevent drawer overflowing issue
				{
					padding.setPadding( padding_in_px, 20, padding_in_px, 52 );
				}
			}
			
			return convertView;
		}
	}
		
	/**
	 * Rebuilt on every call from the current user info, so the rows follow changes in lump-sum
	 * status, access role, transferee type and impersonation; as a side effect it sets menutotal,
	 * which getView needs for the last-row border.
	 */
	private List<MenuItem> GetMenuItems()
	{
		boolean isGlobal;
		if(appState.getUserInfo().getTransfereeType() != null && appState.getUserInfo().getTransfereeType().compareToIgnoreCase("Global") == 0)
			isGlobal = true;
		else
			isGlobal = false;
		
		boolean isLumpSum;
		
		if(appState.getUserInfo().isLumpSumUser())
			isLumpSum = true;
		else
			isLumpSum = false;
		
		List<MenuItem> retval = new ArrayList<MenuItem>();
		// Ids are not positions: rows keep insertion order while 14, 15 and 16 sit among lower
		// ids, so clicks dispatch by menuId, never by row index.
		retval.add(new MenuItem("HOME", R.drawable.main,15,0));
		retval.add(new MenuItem("EXPENSES", R.drawable.action_bar_pk_social_cc_bcc,15,1));
		// Lump-sum users get one extra row with id 14 whose title depends on the initiation
		// status, "Active" in any case giving the initiation string upper-cased and anything else
		// MARKETPLACE; switchFragment(int) makes the same check to pick the screen.
		if(isLumpSum)
		{
			if(appState.getUserInfo().getLumpSumInitiationTasksStatus().equalsIgnoreCase("Active"))
			{
				//if-> Active,
				retval.add(new MenuItem(appState.resources.getString(R.string.initiation_text).toUpperCase(),R.drawable.action_bar_pk_social_cc_bcc,15,14));
			}
			else
			{
				//Else -> Goes to marketplace
				retval.add(new MenuItem("MARKETPLACE",R.drawable.action_bar_pk_social_cc_bcc,15,14));
			}
		}
		
		// Only a FullAccess role, compared case-insensitively, adds the task, journal, document,
		// location, destination and Services rows.
		if (appState.getUserInfo().getUserAccessRole().equalsIgnoreCase("FullAccess"))
		{
			retval.add(new MenuItem("PERSONAL TASKS", R.drawable.action_bar_pk_social_cc_bcc,15,2));
			retval.add(new MenuItem("JOURNAL", R.drawable.action_bar_pk_social_cc_bcc,15,3));
			retval.add(new MenuItem("DOCUMENTS" ,R.drawable.action_bar_pk_social_cc_bcc,15,4));
			
			retval.add(new MenuItem("LOCATIONS",R.drawable.action_bar_pk_social_cc_bcc,15,5));
			//Destination visibility is based on the user info
			if(appState.getUserInfo().getDisplayWTR())
			retval.add(new MenuItem("DESTINATION",R.drawable.action_bar_pk_social_cc_bcc,15,15));
			 									
			retval.add(new MenuItem("Services" ,R.drawable.menu_icon_services,15,6));
		}
		// Contacts is left out when the transferee type equals "Global" in any case; a null type
		// counts as not global.
		if (!isGlobal)
		{
			retval.add(new MenuItem("Contacts", R.drawable.menu_icon_contacts,15,7));
		}
		
		retval.add(new MenuItem("SIRVA Rep",R.drawable.menu_icon_sirvarep,15,8));
		retval.add(new MenuItem("Account", R.drawable.menu_icon_account,15,9));
		retval.add(new MenuItem("App Info",R.drawable.menu_icon_appinfo,15,10));
		retval.add(new MenuItem("Settings",R.drawable.sirva_icon_settings,15,16));
		
		// Delegate Mgmt appears for a normal sign-in, or for an impersonated one only with
		// FullAccess.
		if(!appState.getIsUserImpersonated())
		{
			//The normal transferee logged in condition
			retval.add(new MenuItem("Delegate Mgmt", R.drawable.menu_icon_delegatemgmt,15,11));
		}
		else if(appState.getIsUserImpersonated() && appState.getUserInfo().getUserAccessRole().equalsIgnoreCase("FullAccess"))
		{
			//Impersonated users get delegate management only with full access
			retval.add(new MenuItem("Delegate Mgmt", R.drawable.menu_icon_delegatemgmt,15,11));
		}
		
		retval.add(new MenuItem("Contact Us" ,R.drawable.menu_icon_contactus,15,12));
		retval.add(new MenuItem("LOGOUT" ,R.drawable.menu_icon_logout,15,13));
		
		// Example: a FullAccess, non-global, non-lump-sum user without WTR who is not impersonated
		// gets HOME, EXPENSES, four task/journal/document/location rows, Services, Contacts, the
		// rep, Account, App Info, Settings, Delegate Mgmt, Contact Us and LOGOUT, so menutotal is
		// 15.
		menutotal = retval.size();
		
		return retval;
	}

	/**
	 * A row's title, icon, text size in sp and the menuId that switchFragment dispatches on.
	 */
	private class MenuItem 
	{
		/**
		 * Gives the default text size of 16 sp; the four-argument form sets it explicitly.
		 */
		public MenuItem(String titl, int iconRe, int id) 
		{
			title = titl;
			iconRes = iconRe;
			size_sp=16;
			menuId = id;
		}
		
		public MenuItem(String titl, int iconRe, int sizeInSp, int id) 
		{
			title = titl;
			iconRes = iconRe;
			size_sp = sizeInSp;
			menuId = id;
		}
		
		public int iconRes;
		public String title;
		public int size_sp;
		public int menuId;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Set before GetMenuItems runs, since building the list dereferences it.
		appState = (Sirva) getActivity().getApplicationContext();
		MenuSideAdapter adapter = new MenuSideAdapter(getActivity());
		// Restores the last chosen id that onSaveInstanceState stored in the application object.
		mPos = ((Sirva) getActivity().getApplicationContext())
				.getSlidingMenuSelectedIndex();
		for (MenuItem item : GetMenuItems())
		{
			adapter.add(item);
		}

		setListAdapter(adapter);
	}

	private int mPos = 0;

	@Override
	public void onResume()
	{
		super.onResume();
		// The items follow the user's state, which the screens opened from here can change:
		// finished initiation tasks turn INITIATION into MARKETPLACE.
		MenuSideAdapter adapter = new MenuSideAdapter(getActivity());
		// On first display both onActivityCreated and this run, so the list is built twice and
		// this adapter is the one shown.
		for (MenuItem item : GetMenuItems())
		{
			adapter.add(item);
		}
		setListAdapter(adapter);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// The selection goes to the application object, not to outState, so it is read back from
		// there in onActivityCreated.
		super.onSaveInstanceState(outState);

		((Sirva) getActivity().getApplicationContext())
				.setSlidingMenuSelectedIndex(mPos);
	}

	@Override
	public void onListItemClick(ListView lv, View v, int position, long id)
	{		
		// The title is read from the row's tag and looked up again in a fresh list rather than
		// using position, because positions shift with the user's state.
		Logging.i("MenuSideListFragment", String.format("onListItemClick for title: %s", ((MenuItem)v.getTag()).title));
		switchFragment( ( (MenuItem) v.getTag()).title);
	}

	public static final int REQUEST_CODE_PRE_INIT_TASKS = 10;
	
	/**
	 * Records menuPosition as the selected id and as mPos whatever the case does; rows that start
	 * an activity leave frag null, so the content switch below is skipped for them.
	 */
	private void switchFragment(int menuPosition)
	{
		if (getActivity() == null)
			return;

		Fragment frag = null;
		boolean hideMenu = false;
		String actionBarTitle = null;

		SlidingMenuBase activity = (SlidingMenuBase) getActivity();

		switch (menuPosition)
		{
			// Home switches content here directly because the block after the switch only runs for
			// ids above 0.
			case 0:  //Home
			{
				frag = new MenuHome();
				actionBarTitle = "Home";
				activity.switchContent(frag);
				activity.setActionBarTitle(actionBarTitle);
				break;
			}
			case 15: //this is to accomodate destination menu item
			{
				//DestinationActivity
				Intent intentDestination =  new Intent(getActivity(), MoveDestinationActivity.class);
				startActivity(intentDestination);
				break;
			}
			case 14: //this is to accomodate marketplace menu item
			{
				//Marketplace
				Intent intentMarketplace = new Intent(getActivity(), MarketplaceCategoryListActivity.class);
				if(appState.getUserInfo().getLumpSumInitiationTasksStatus().equalsIgnoreCase("Active"))
				{	
					intentMarketplace = new Intent(getActivity(), PreInitTaskSummary.class); //on marketplace click for active pre init tasks
					// Started from the activity, whose onActivityResult marks the tasks done.
					getActivity().startActivityForResult(intentMarketplace,REQUEST_CODE_PRE_INIT_TASKS);
				}
				else
					startActivity(intentMarketplace);
				break;
			}
			case 1: //This is Expenses Menu
			{
				//Variable to hold if user has permission to read ExpenseReportDetail
				boolean canAccessReportDetail = (!appState.getUserInfo().getExpensesAccessRole().equals("NO_ACCESS") && !appState.getUserInfo().getExpensesAccessRole().equals("VIEW_SUMMARY")) ? true : false;
				
				if(canAccessReportDetail)
				{
					Intent intentExpenses = new Intent(getActivity(), ExpensesActivity.class);
					startActivity(intentExpenses);
				}
				else
				{
					Intent intentExpenses = new Intent(getActivity(), ExpenseSummaryActivity.class);
					startActivity(intentExpenses);	
				}
			}
			break;
			case 2:
			{
					Intent intent = new Intent(getActivity(), TasksActivity.class);
					startActivity(intent);
			}
			break;
			
			case 3:
			{
					Intent intent = new Intent(getActivity(), JournalActivity.class);
					startActivity(intent);
					
			}
			break;
			
			case 4: //Called on clicking "DOCUMENTS"
			{
					Intent intent = new Intent(getActivity(), MyDocuments.class);
					startActivity(intent);
			}
			break;
			case 5: //Called on clicking "LOCATIONS"
			{
				Intent intent = new Intent(getActivity(), DestinationV2Activity.class);
				startActivity(intent);
			}
			break;
			case 6: //Called on clicking "SERVICES"
			{
					Intent intent = new Intent(getActivity(), ServicesListActivity.class);
					startActivity(intent);
			}
			break;
			// Contacts, About, Settings and Delegates replace the content and also hide the menu
			// icon.
			case 7:
				frag = new MenuContacts();
				actionBarTitle = "Contacts";
				hideMenu = true;
				break;
			case 8:
				actionBarTitle = "My Consultant";
				Intent intent = new Intent(getActivity(),
						MyConsultantActivity.class);
				startActivity(intent);
				break;
			
			case 9:
				// Determines if User will stay on the current menu or go back to Home after change password
			{
				// mPos still holds the previous selection here; unless it was Home, content also
				// goes back to Home while ChangePassword opens with the extra set to false.
				if(mPos != 0)
				{				    
					frag = new MenuHome();
					actionBarTitle = "SIRVA CONNECT";
				}
				
				Intent intent2 = new Intent(getActivity(), ChangePassword.class);
				intent2.putExtra(ChangePassword.EXTRA_CHANGEPASSWORD_SHOULD_LOG_BACK_IN_KEY, false);
				startActivityForResult(intent2, 0);
			}

				break;
			case 10:
				frag = new MenuAbout();
				actionBarTitle = "About";
				hideMenu = true;
				break;
			case 16:
				frag = new MenuSettings();
				actionBarTitle = "Settings";
				hideMenu = true;
				break;
			case 11:
				frag = new MenuDelegateMgmt();
				actionBarTitle = "Delegates";
				hideMenu = true;
				break;
			case 12:
			{
				SendFeedbackEmail();
			}
				break;
			case 13:
				((SlidingMenuBase) getActivity()).logoutApplication();
				break;
			// Any id without a case, shown or not, falls back to Home.
			default:
				frag = new MenuHome();
				actionBarTitle = "SIRVA CONNECT";
				break;
		}
		
		( ( Sirva ) getActivity().getApplicationContext() ).setSlidingMenuSelectedIndex( menuPosition );
		
		// The content switch needs both an id above 0 and a fragment, so Home and every
		// activity-launching case pass over it.
		if ( menuPosition > 0 && frag != null )
		{
			activity.switchContent( frag );
			activity.setActionBarTitle( actionBarTitle );
			if ( hideMenu == true )
			{
				activity.hideMenuIcon();
			}
		}		
				
		mPos = menuPosition;
	}
	
	private void switchFragment(String menuTitle)
	{
		// The first item whose title matches wins; if the title is no longer in the rebuilt list,
		// nothing happens.
		List<MenuItem> menuItems = GetMenuItems();
		for(int i=0;i< menuItems.size();i++)
		{
			if(menuItems.get(i).title.equals(menuTitle))
			{
				switchFragment(menuItems.get(i).menuId);
				break;
			}
		}
	}

	/**
	 * Records the CONTACT feature, then offers a chooser for a plain-text send with the app
	 * version in the subject.
	 */
	public void SendFeedbackEmail()
	{
		appState.RecordApplicationAppFeature("CONTACT");
		
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "feedback@company.example" });
		// Kept as the subject when the package lookup throws NameNotFoundException.
		String subjectTxt = "Feedback: Connect Ver: Unavailable";
		try
		{
			String name = getActivity().getApplicationContext().getPackageName();
			PackageInfo pInfo = getActivity().getApplicationContext().getPackageManager().getPackageInfo(name, 0);
			subjectTxt = String.format("Feedback: Connect Ver: %s", pInfo.versionName);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			//Ignore this error
		}
		
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subjectTxt);
		startActivityForResult(Intent.createChooser(emailIntent, "Send feedback..."),  ON_ACTIVITY_REQUEST_CODE_FEEDBACK_EMAIL_FINISHED);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	super.onActivityResult(requestCode, resultCode, data);
	// Results, such as the feedback chooser's, are only logged; REQUEST_CODE_PRE_INIT_TASKS goes to
	// the activity.
	Logging.i("MenuSideListFragment", String.format("onActivityResult:Returned: RequestCode:%s  resultCode:%s", requestCode, resultCode));
	}
	
	/**
	 * Written by GetMenuItems and read by getView to border the last row; it stays 0 until the
	 * first list is built.
	 */
	public int menutotal=0;
	
}
