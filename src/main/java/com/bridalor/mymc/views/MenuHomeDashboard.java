/*
 * Builds a home dashboard of tiles (tasks, destinations, documents, services, expenses, journal,
 * lump-sum balance, marketplace, initiation tasks) from data cached in UIEntityManager, and
 * refreshes the tiles as local broadcasts report that a load started or finished.
 * onActivityCreated shows a blocking progress overlay, registers the receiver, writes the welcome
 * line and binds every tile once through SetupView. A tile whose data is not loaded yet goes into
 * a loading state until its completed broadcast calls the same bind method again. Finished binds
 * report to HomeScreenEnabledDisabled, which hides the overlay once all seven tracked tiles are
 * done. SetWidgetState's completed branch and the batched-completed broadcast also hide the
 * overlay. Users without full access get disabled or hidden tiles.
 */
package com.bridalor.mymc.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridalor.data.AccountBalance;
import com.bridalor.data.Destination;
import com.bridalor.data.JournalDetail;
import com.bridalor.data.LumpSumCategory;
import com.bridalor.data.Services;
import com.bridalor.mymc.R;
import com.bridalor.mymc.Sirva;
import com.bridalor.mymc.SlidingMenuBase;
import com.bridalor.mymc.common.ExpandCollapseAnimation;
import com.bridalor.mymc.core.UIEntityManager;
import com.bridalor.mymc.repo.ORM.DatabaseManager;
import com.bridalor.mymc.repo.ORM.JournalMgr;
import com.bridalor.mymc.uiEntityModels.UIDocumentEntity;
import com.bridalor.mymc.uiEntityModels.UIExpenseEntity;
import com.bridalor.mymc.uiEntityModels.UITaskEntity;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Fragment state is per instance: the completion flags below only go from false to true and are
 * never reset. Once all tracked flags are true, every later completion calls hideLoading again.
 */
public class MenuHomeDashboard extends Fragment {

	/**
	 * Application object cast from the activity's application context. It supplies the user info
	 * every bind method reads, and it holds the menuVisibility switch. It is set in
	 * onActivityCreated, so no bind method may run before that.
	 */
	private Sirva appState;
	private Animation _widgetAnimServices;
	/**
	 * The receiver passes the literals "started" and "completed", and SetWidgetState compares them
	 * against these constants with equals, so both spellings must stay in step.
	 */
	private final String WIDGET_STATE_STARTED = "started";
	private final String WIDGET_STATE_COMPLETED = "completed";
	/**
	 * Computed once in SetupView; expense broadcasts reuse it and never recompute it.
	 */
	private boolean hasExpenses;
	/**
	 * These flags are set by HomeScreenEnabledDisabled from its widget key; only seven of them
	 * take part in its all-done check.
	 */
	public boolean tasksLoadingComplete = false;
	public boolean destinationLoadingComplete = false;
	public boolean contactsLoadingComplete = false;
	public boolean servicesLoadingComplete = false;
	public boolean myDocumentsLoadingComplete = false;
	public boolean expensesLoadingComplete = false;
	public boolean accountBalanceLoadingComplete = false;
	public boolean marketplaceLoadingComplete = false;
	/**
	 * Found in onActivityCreated after showLoading runs; SetWidgetState writes a "Loading
	 * <name>..." line into loadStatusTxt.
	 */
	public FrameLayout loadStatusFrame; 
	public TextView loadStatusTxt;
	/**
	 * Captured in onCreateView so showLoading can use it in onActivityCreated before the other
	 * views are looked up.
	 */
	FrameLayout progressBarHolder;

	/**
	 * Inflates the grid without attaching it (false), because the fragment machinery adds the
	 * returned view to the container itself.
	 */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
		RelativeLayout retval= (RelativeLayout) inflater.inflate(R.layout.dashboard_widget_grid, container, false);
		LinearLayout layout = (LinearLayout) retval.findViewById(R.id.linearLayoutItemExpensesWidget);
		progressBarHolder= (FrameLayout) retval.findViewById(R.id.progressBarHolder);
        return retval;
    }
	
	/**
	 * The order of steps matters: appState first, then the overlay, then the view lookups and
	 * receiver, and binding last.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    // appState must exist before showLoading, which writes appState.menuVisibility.
	    if (appState == null)
            appState = (Sirva)this.getActivity().getApplicationContext();
        // showLoading only touches progressBarHolder and appState, so it is safe to call before
        // loadStatusFrame is found.
        showLoading();
	    loadStatusTxt =(TextView) getView().findViewById(R.id.currentLoadStatus);
	    loadStatusFrame = (FrameLayout) getView().findViewById(R.id.loadStatusOverlay);
	    // Registered before SetupView, so a load that finishes after a tile was first shown as
	    // loading still triggers a rebind.
	    InitBroadcastListeners();
	    
	    ImageView linearLayoutItemContactsWidget = (ImageView) getView().findViewById(R.id.linearLayoutItemContactsWidget);
	    View contactsDivider = getView().findViewById(R.id.contactsDivider);
	    
	    // A transferee type equal to Global, ignoring case, hides the contacts icon and its
	    // divider; a null type counts as not global.
	    boolean isGlobal = false;
    	if(appState.getUserInfo().getTransfereeType()!=null){
    	         if(appState.getUserInfo().getTransfereeType().compareToIgnoreCase("Global")==0)
    	        	  isGlobal=true;
    	}
    	if(isGlobal){
    		 linearLayoutItemContactsWidget.setVisibility(View.GONE);
     	     contactsDivider.setVisibility(View.GONE);
    	}
    	
    	
	    // Welcome name fallback: full name, else login user name, else a fixed label. Example:
	    // name null and login "jdoe" gives "Welcome jdoe".
	    String userName=appState.getUserInfo().getName();
	    TextView textview = (TextView) getView().findViewById(R.id.welcome_first_last_text);
	    StringBuilder welcomeText= new StringBuilder();
	    welcomeText.append("Welcome ");
	    if(userName==null){
	      userName=appState.getUserInfo().getLoginUserName();
	      if(userName==null) welcomeText.append("Sirva Client");
	      else  welcomeText.append(userName);
	    }else{
	    	welcomeText.append(userName);
	    }
	    textview.setText(welcomeText);
	    SetupView();
	}
	
	/**
	 * Shows the progress overlay and clears the menu flag on the application object so the menu
	 * stays unavailable while loading.
	 */
	public void showLoading(){
		progressBarHolder.setVisibility(View.VISIBLE);
		appState.menuVisibility=false;
	}
	
	/**
	 * Undoes showLoading and also hides the status text frame. The host activity must be a
	 * SlidingMenuBase or the cast throws. This method may run several times from different
	 * completion paths.
	 */
	public void hideLoading(){
		progressBarHolder.setVisibility(View.GONE);
		loadStatusFrame.setVisibility(View.GONE);
		appState.menuVisibility=true;
		((SlidingMenuBase) getActivity()).showMenuIcon();
	}
	
	/**
	 * Unregisters the receiver added in InitBroadcastListeners, so broadcasts stop reaching a
	 * destroyed fragment.
	 */
	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	/**
	 * Each action listed here reaches onReceive, which matches the same literal strings. Renaming
	 * an action means changing it both here and in the receiver, or the tile silently stops
	 * updating.
	 */
	private void InitBroadcastListeners() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.bridalor.mymc.broadcast.SERVICE_REQUEST_TASKS_STARTED");
		intentFilter.addAction("com.bridalor.mymc.broadcast.SERVICE_REQUEST_TASKS_COMPLETED");
		intentFilter.addAction("com.bridalor.mymc.broadcast.SERVICE_REQUEST_DESTINATION_STARTED");
		intentFilter.addAction("com.bridalor.mymc.broadcast.SERVICE_REQUEST_DESTINATION_COMPLETED");
		intentFilter.addAction("com.bridalor.mymc.broadcast.SERVICE_REQUEST_CONTACTS_STARTED");
		intentFilter.addAction("com.bridalor.mymc.broadcast.SERVICE_REQUEST_CONTACTS_COMPLETED");
		intentFilter.addAction("com.bridalor.mymc.broadcast.SERVICE_REQUEST_SERVICES_STARTED");
		intentFilter.addAction("com.bridalor.mymc.broadcast.SERVICE_REQUEST_SERVICES_COMPLETED");
		intentFilter.addAction("com.bridalor.mymc.broadcast.SERVICE_REQUEST_MYDOCUMENTS_STARTED");
		intentFilter.addAction("com.bridalor.mymc.broadcast.SERVICE_REQUEST_MYDOCUMENTS_COMPLETED");
		intentFilter.addAction("com.bridalor.mymc.broadcast.SERVICE_REQUEST_EXPENSES_STARTED");
		intentFilter.addAction("com.bridalor.mymc.broadcast.SERVICE_REQUEST_EXPENSES_COMPLETED");		
		intentFilter.addAction("com.bridalor.mymc.broadcast.SERVICE_REQUEST_EXPENSES_SUMMARY_STARTED");
		intentFilter.addAction("com.bridalor.mymc.broadcast.SERVICE_REQUEST_EXPENSES_SUMMARY_COMPLETED");
		intentFilter.addAction("com.bridalor.mymc.broadcast.JOURNAL_DATA_CHANGED");
		intentFilter.addAction("com.bridalor.mymc.broadcast.SERVICE_REQUEST_LUMPSUM_ACCOUNT_BALANCE_STARTED");
		intentFilter.addAction("com.bridalor.mymc.broadcast.SERVICE_REQUEST_LUMPSUM_ACCOUNT_BALANCE_COMPLETED");
		intentFilter.addAction("com.bridalor.mymc.broadcast.SERVICE_REQUEST_LUMPSUM_MARKETPLACE_STARTED");
		intentFilter.addAction("com.bridalor.mymc.broadcast.SERVICE_REQUEST_LUMPSUM_MARKETPLACE_COMPLETED");
		intentFilter.addAction("com.bridalor.mymc.broadcast.BROADCAST_LUMPSUM_INIT_TASK_STATUS_UPDATED");
		intentFilter.addAction("com.bridalor.mymc.broadcast.SERVICE_REQUEST_ALL_BATCHED_COMPLETED");
		// Registration through LocalBroadcastManager keeps these broadcasts inside the app
		// process; onDestroy removes it.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, intentFilter);

	}

	// ============================================================
	// Handle incoming broadcast messages
	// ============================================================
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		// Dispatches on the action: a STARTED action puts its tile into the loading state, and a
		// COMPLETED action calls the tile's bind method, which reads the now-loaded entity.
		// Example: TASKS_STARTED hides the tasks content and shows "Loading...", and
		// TASKS_COMPLETED fills the rows and expands them.
		@Override
		public void onReceive(Context context, Intent intent) {
							
			if (intent.getAction().equals("com.bridalor.mymc.broadcast.SERVICE_REQUEST_TASKS_STARTED")) {
				SetWidgetState("Tasks", "started");
			} else if (intent.getAction().equals("com.bridalor.mymc.broadcast.SERVICE_REQUEST_TASKS_COMPLETED")) {
				BindWidgetData_TASKS();
			} else if (intent.getAction().equals("com.bridalor.mymc.broadcast.SERVICE_REQUEST_DESTINATION_STARTED")) {
				SetWidgetState("Destination", "started");
			} else if (intent.getAction().equals("com.bridalor.mymc.broadcast.SERVICE_REQUEST_DESTINATION_COMPLETED")) {
				BindWidgetData_DESTINATION();
			} else if (intent.getAction().equals("com.bridalor.mymc.broadcast.SERVICE_REQUEST_CONTACTS_STARTED")) {
				SetWidgetState("Contacts", "started");
			} else if (intent.getAction().equals("com.bridalor.mymc.broadcast.SERVICE_REQUEST_CONTACTS_COMPLETED")) {
				// Contacts maps to no layout in SetWidgetState, so this call has no visible
				// effect.
				SetWidgetState("Contacts", "completed");
			} else if (intent.getAction().equals("com.bridalor.mymc.broadcast.SERVICE_REQUEST_SERVICES_STARTED")) {
				SetWidgetState("Services", "started");
			} else if (intent.getAction().equals("com.bridalor.mymc.broadcast.SERVICE_REQUEST_SERVICES_COMPLETED")) {
				BindWidgetData_SERVICES();
			} else if (intent.getAction().equals("com.bridalor.mymc.broadcast.SERVICE_REQUEST_MYDOCUMENTS_STARTED")) {
				SetWidgetState("My Documents", "started");
			} else if (intent.getAction().equals("com.bridalor.mymc.broadcast.SERVICE_REQUEST_MYDOCUMENTS_COMPLETED")) {
				BindWidgetData_DOCUMENTS();
			} else if (intent.getAction().equals("com.bridalor.mymc.broadcast.SERVICE_REQUEST_EXPENSES_SUMMARY_STARTED")) {
				SetWidgetState("ExpenseSummary", "started");
			} else if (intent.getAction().equals("com.bridalor.mymc.broadcast.SERVICE_REQUEST_EXPENSES_SUMMARY_COMPLETED") || intent.getAction().equals("com.bridalor.mymc.broadcast.SERVICE_REQUEST_EXPENSES_COMPLETED")) {
				BindWidgetData_EXPENSES();
			}else if (intent.getAction().equals("com.bridalor.mymc.broadcast.JOURNAL_DATA_CHANGED")) {			
				BindWidgetData_JOURNAL();								
			} else if (intent.getAction().equals("com.bridalor.mymc.broadcast.SERVICE_REQUEST_LUMPSUM_ACCOUNT_BALANCE_STARTED")) {
				SetWidgetState("LumpSumAcctBal", "started");
			} else if (intent.getAction().equals("com.bridalor.mymc.broadcast.SERVICE_REQUEST_LUMPSUM_ACCOUNT_BALANCE_COMPLETED")) {
				BindWidgetData_LUMPSUM_ACCOUNT_BALANCE();
			} else if (intent.getAction().equals("com.bridalor.mymc.broadcast.SERVICE_REQUEST_LUMPSUM_MARKETPLACE_STARTED")) {
				SetWidgetState("LumpSumMarketplace", "started");
			} else if (intent.getAction().equals("com.bridalor.mymc.broadcast.SERVICE_REQUEST_LUMPSUM_MARKETPLACE_COMPLETED")) {
				BindWidgetData_LUMPSUM_MARKETPLACE();
			}else if (intent.getAction().equals("com.bridalor.mymc.broadcast.BROADCAST_LUMPSUM_INIT_TASK_STATUS_UPDATED")) {
				BindWidgetData_LUMPSUM_INIT_TASKS();
				BindWidgetData_LUMPSUM_MARKETPLACE();
			} else if (intent.getAction().equals("com.bridalor.mymc.broadcast.SERVICE_REQUEST_ALL_BATCHED_COMPLETED")) {
				// Hides the overlay directly, whatever the per-widget flags say.
				hideLoading();
			}	
		}
	};
	
	/**
	 * Hidden only when the access role equals NO_ACCESS exactly. Otherwise the tile shows when the
	 * user has expenses or the configuration status is not CLIENT_PENDING (ignoring case).
	 * Example: role null, no expenses, status "ACTIVE" gives true, while status "client_pending"
	 * gives false. The status is read only when the user has no expenses, and then it must not be
	 * null.
	 */
	private boolean isExpenseWidgetVisible(){
		boolean retval=false;
		boolean HasNoAccess = false;
		if (appState.getUserInfo().getExpensesAccessRole() != null)
			HasNoAccess = appState.getUserInfo().getExpensesAccessRole().equals("NO_ACCESS");
		retval = !HasNoAccess && (appState.getUserInfo().isTransfereeHasExpenses() || !appState.getUserInfo().getExpensesConfigurationStatus().equalsIgnoreCase("CLIENT_PENDING"));
		return retval;
	}

	// ============================================================
		// Setup widgets
		// ============================================================
		private void SetupView() {		
			// Must be set before BindWidgetData_EXPENSES runs below, since that method branches on
			// it.
			hasExpenses=isExpenseWidgetVisible();
			// Each bind either fills its tile from loaded data or puts it into the loading state
			// and waits for its completed broadcast.
			BindWidgetData_TASKS();
			BindWidgetData_DESTINATION();
			BindWidgetData_MOVE_DESTINATION();
			BindWidgetData_DOCUMENTS();
			BindWidgetData_SERVICES();
			BindWidgetData_EXPENSES();	
			BindWidgetData_JOURNAL();
			BindWidgetData_LUMPSUM_ACCOUNT_BALANCE();
			BindWidgetData_LUMPSUM_MARKETPLACE();
			BindWidgetData_LUMPSUM_INIT_TASKS();
		}

	/**
	 * Maps an entity key to its tile's content layout. Started shows "Loading..." and collapses
	 * the content. Completed hides the status text, expands the content if it was hidden, and
	 * hides the overlay. Keys with no layout, such as Contacts or unknown names, change nothing.
	 */
	private void SetWidgetState(String uiEntity, String state) {

		LinearLayout widgetLayout = null;

		// The view can already be gone when a broadcast or a delayed completion arrives.
		if (getView() == null)
			return;

		// Select proper dashboard widget
		if (uiEntity.equals("Tasks"))
			widgetLayout = (LinearLayout) getView().findViewById(R.id.linearLayoutItemTasksWidgetContent);

		else if (uiEntity.equals("Destination"))
			widgetLayout = (LinearLayout) getView().findViewById(R.id.linearLayoutItemLocationWidgetContent);

		else if (uiEntity.equals("Contacts"))
			widgetLayout = null;

		else if (uiEntity.equals("Services"))
			widgetLayout = (LinearLayout) getView().findViewById(R.id.linearLayoutItemServicesWidgetContent);
			
		else if (uiEntity.equals("My Documents"))
			widgetLayout = (LinearLayout) getView().findViewById(R.id.linearLayoutItemDocsWidgetContent);
		else if (uiEntity.equals("ExpenseSummary"))
			widgetLayout = (LinearLayout) getView().findViewById(R.id.linearLayoutItemExpensesWidgetContent);
		else if (uiEntity.equals("LumpSumAcctBal"))
			widgetLayout = (LinearLayout) getView().findViewById(R.id.linearLayoutItemAcctSummaryWidgetContent);
		else if (uiEntity.equals("LumpSumMarketplace"))
			widgetLayout = (LinearLayout) getView().findViewById(R.id.linearLayoutItemMarketPlaceWidgetContent);


		if (widgetLayout != null) {
			// The status text is looked up under the content's parent, so each tile's
			// txtWidgetStatus must sit inside that parent.
			ViewGroup view = (ViewGroup) widgetLayout.getParent();
			TextView txtStatus = (TextView) view.findViewById(R.id.txtWidgetStatus);
			// Show loading text and hide the widget content
			if (state.equals(WIDGET_STATE_STARTED)) {
				txtStatus.setText("Loading...");
				if (widgetLayout.getVisibility() == View.VISIBLE)
					widgetLayout.setVisibility(View.GONE);
			} else if (state.equals(WIDGET_STATE_COMPLETED)) {
				txtStatus.setVisibility(View.GONE);
				txtStatus.setText("");
				// The 700 ms expand animation only runs when the content is GONE, so rebinding a
				// tile that is already visible does not replay it.
				if (widgetLayout.getVisibility() == View.GONE) {
					ExpandCollapseAnimation.setHeightForWrapContent(getActivity(),widgetLayout);
					ExpandCollapseAnimation expandAni = new ExpandCollapseAnimation(widgetLayout,700);
					widgetLayout.startAnimation(expandAni);
				}
				// The completion of any single tile hides the whole overlay here, separately from
				// the flag check in HomeScreenEnabledDisabled.
				hideLoading();
			}
			// Builds a status line from the key, for example "Loading My Documents...". It is
			// written in both the started and completed states.
			StringBuilder builder= new StringBuilder();
			builder.append("Loading ");
			builder.append(uiEntity.toString());
			builder.append("...");
			if(!builder.equals("Loading "))
				loadStatusTxt.setText(builder);
		}
	}
	
	/**
	 * Sets the flag that matches the key; an unknown key sets nothing. Example: after tasks,
	 * destination, documents, services, expenses and balance, the "marketplace" call makes all
	 * seven flags true and hides the overlay.
	 */
	private void HomeScreenEnabledDisabled(String widget){		

		if(widget.equals("tasks")) tasksLoadingComplete = true;
		if(widget.equals("destination")) destinationLoadingComplete = true;		
		if(widget.equals("documents")) myDocumentsLoadingComplete = true;
		if(widget.equals("services")) servicesLoadingComplete = true;
		if(widget.equals("expenses")) expensesLoadingComplete = true;
		if(widget.equals("balance")) accountBalanceLoadingComplete = true;
		if(widget.equals("marketplace")) marketplaceLoadingComplete = true;
		
		if(tasksLoadingComplete == true && destinationLoadingComplete == true && myDocumentsLoadingComplete == true &&  servicesLoadingComplete == true && expensesLoadingComplete == true && accountBalanceLoadingComplete == true && marketplaceLoadingComplete == true){
			hideLoading();
		}

		
	}
	

	// ============================================================
	// Bind data to widget
	// ============================================================
	private void BindWidgetData_TASKS() {

		// The bind methods share one shape: stop if there is no view, handle users without access,
		// show loading if the entity is not ready, otherwise fill the tile and report completion.
		if (getView() == null)
			return;
		
		// Needs a non-null access role. Users without full access get a disabled tile with a
		// disabled icon. The method returns before HomeScreenEnabledDisabled, so their tasks flag
		// stays false.
		if( appState.getUserInfo().getUserAccessRole().equalsIgnoreCase("FullAccess") == false)
		{
			getView().findViewById(R.id.linearLayoutItemTasksWidget).setEnabled(false);			
			((ImageView) getView().findViewById(R.id.linearLayoutItemTasksWidget).findViewById(R.id.imgWidgetTaskImg)).setImageResource(R.drawable.tasks_icon_with_text_disabled);
			return;
		}
						
		// Not loaded yet: the TASKS_COMPLETED broadcast will call this method again.
		if (UIEntityManager.GetInstance(appState).IsEntityLoaded("Tasks") == false) {
			SetWidgetState("Tasks", WIDGET_STATE_STARTED);
			return;
		}

		LinearLayout content = (LinearLayout) getView().findViewById(R.id.linearLayoutItemTasksWidgetContent);
		// The manager returns a plain object, so this unchecked cast relies on Tasks being stored
		// as a list of UITaskEntity.
		List<UITaskEntity> entityTasks = (List<UITaskEntity>) UIEntityManager.GetInstance(appState).GetEntity("Tasks");

		if (entityTasks == null || entityTasks.size() <= 0)
			SetupContainer(content, false);
		else {
			SetupContainer(content, true);

			// Three fixed rows. One task hides rows 2 and 3, two tasks hide row 3, and three or
			// more fill all rows. Five tasks add "And 2 more...".
			if (entityTasks.size() == 1) {
				content.findViewById(R.id.relLayoutTask2).setVisibility(View.GONE);
				content.findViewById(R.id.relLayoutTask3).setVisibility(View.GONE);
				BindWidgetData_TASKS_Configure_row((RelativeLayout) content.findViewById(R.id.relLayoutTask1),entityTasks.get(0));
			} else if (entityTasks.size() == 2) {
				content.findViewById(R.id.relLayoutTask3).setVisibility(View.GONE);
				BindWidgetData_TASKS_Configure_row((RelativeLayout) content.findViewById(R.id.relLayoutTask1),entityTasks.get(0));
				BindWidgetData_TASKS_Configure_row((RelativeLayout) content.findViewById(R.id.relLayoutTask2),entityTasks.get(1));
			} else {
				BindWidgetData_TASKS_Configure_row((RelativeLayout) content.findViewById(R.id.relLayoutTask1),entityTasks.get(0));
				BindWidgetData_TASKS_Configure_row((RelativeLayout) content.findViewById(R.id.relLayoutTask2),entityTasks.get(1));
				BindWidgetData_TASKS_Configure_row((RelativeLayout) content.findViewById(R.id.relLayoutTask3),entityTasks.get(2));

				if (entityTasks.size() > 3) {
					TextView txtTasksExtra = (TextView) content.findViewById(R.id.txtTasksExtra);
					txtTasksExtra.setText(String.format("And %s more...",(entityTasks.size() - 3)));
				}
			}
			// The content is hidden on purpose so the delayed completed state finds it GONE and
			// runs the expand animation. An empty list skips this, so no animation plays.
			content.setVisibility(View.GONE);
		}
		
		// The Handler uses the current thread's looper. After 200 ms it marks the tile completed
		// and records the tasks flag; by then the view may be gone, which SetWidgetState checks.
		Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
        	  
        	  SetWidgetState("Tasks", WIDGET_STATE_COMPLETED);
        	  HomeScreenEnabledDisabled("tasks");
        	  
          }
        }, 200);
	}

	/**
	 * Task type, status and alert tag must be non-null. A Relocation type gets the relocation icon
	 * and any other type gets the personal icon. A pending task with no due date leaves the date
	 * text as the layout had it.
	 */
	private void BindWidgetData_TASKS_Configure_row(RelativeLayout view,UITaskEntity task) {
		
		if(task.getTaskType().equals("Relocation")) 
			((ImageView) view.findViewById(R.id.imgTaskType)).setImageDrawable(getView().getResources().getDrawable(R.drawable.relocation_icon));
		else 
			((ImageView) view.findViewById(R.id.imgTaskType)).setImageDrawable(getView().getResources().getDrawable(R.drawable.personal_icon));
		
		((TextView) view.findViewById(R.id.txtTaskTitle)).setText(task.getTaskTitle()); 
		
		if(task.getTaskStatus().equals("Completed"))
			((TextView) view.findViewById(R.id.txtTaskDtm)).setText(String.format("Completed on: %s",task.getTaskCompletedDate())); 
		else 
			if(task.getTaskDueDate() != null && task.getTaskDueDate().length() > 0)
				((TextView) view.findViewById(R.id.txtTaskDtm)).setText(String.format("Due on: %s",task.getTaskDueDate())); 
		
		TextView tag = (TextView) view.findViewById(R.id.txtTaskTag);
		tag.setText(task.getTaskAlertTag());
		
		// Only Completed, Pending and Overdue set a color; any other tag keeps the existing
		// background.
		if(task.getTaskAlertTag().equals("Completed")) tag.setBackgroundColor(appState.getResources().getColor(R.color.dashboard_indicator_state_green));
		else if(task.getTaskAlertTag().equals("Pending")) tag.setBackgroundColor(appState.getResources().getColor(R.color.dashboard_indicator_state_orange));
		else if(task.getTaskAlertTag().equals("Overdue")) tag.setBackgroundColor(appState.getResources().getColor(R.color.dashboard_indicator_state_red));
			
	}

	/**
	 * Only hides the destination tile and its divider when the user lacks full access or
	 * getDisplayWTR is false; otherwise it leaves them as laid out. It records no completion flag.
	 */
	private void BindWidgetData_MOVE_DESTINATION()
	{
		if (getView() == null)
			return;
		
		if( appState.getUserInfo().getUserAccessRole().equalsIgnoreCase("FullAccess") == false ||
			appState.getUserInfo().getDisplayWTR() == false)
		{			
			getView().findViewById(R.id.linearLayoutItemDestinationWidget).setVisibility(View.GONE);
			getView().findViewById(R.id.vMoveDestinationWidgetDivider).setVisibility(View.GONE);			
			return;
		}
	}
	
	/**
	 * Shows the number of destinations as a single count.
	 */
	private void BindWidgetData_DESTINATION() {
		if (getView() == null)
			return;
		
		if( appState.getUserInfo().getUserAccessRole().equalsIgnoreCase("FullAccess") == false)
		{			
			getView().findViewById(R.id.linearLayoutItemLocationWidget).setEnabled(false);			
			((ImageView) getView().findViewById(R.id.linearLayoutItemLocationWidget).findViewById(R.id.imgWidgetLocationsImg)).setImageResource(R.drawable.locations_icon_with_text_disabled);
			return;
		}
						
		if (UIEntityManager.GetInstance(appState).IsEntityLoaded("Destination") == false) {
			SetWidgetState("Destination", WIDGET_STATE_STARTED);
			return;
		}

		// Declared outside the else so the low-density check below also reaches it when the list
		// is empty.
		LinearLayout content = (LinearLayout) getView().findViewById(R.id.linearLayoutItemLocationWidgetContent);
		List<Destination> entityLocations = (List<Destination>) UIEntityManager.GetInstance(appState).GetEntity("Destination");

		if (entityLocations == null || entityLocations.size() <= 0)
			SetupContainer(content, false);
		else {
			SetupContainer(content, true);

			// Set Locations Information
			int locationCnt = entityLocations.size();

			TextView txtLocationsCnt = (TextView) content.findViewById(R.id.txtLocationsCnt);
			txtLocationsCnt.setText(String.valueOf(locationCnt));
		}

		// on low density screens, hide the widget description label
		if (this.getResources().getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_MEDIUM)
			( (TextView) content.findViewById(R.id.txtWidgetDescription) ).setVisibility(View.GONE);
		
		// Completes at once, unlike tasks and services, which post a 200 ms delay. The content is
		// not hidden first, so it only animates if a started state hid it earlier.
		SetWidgetState("Destination", WIDGET_STATE_COMPLETED);
		HomeScreenEnabledDisabled("destination");
	}

	/**
	 * Counts documents into three fixed types. Example: 3 policy, 1 resource and 2 of another type
	 * show 3, 0 and 1.
	 */
	private void BindWidgetData_DOCUMENTS() {
		if (getView() == null)
			return;
		
		if( appState.getUserInfo().getUserAccessRole().equalsIgnoreCase("FullAccess") == false)
		{
			getView().findViewById(R.id.linearLayoutItemDocsWidget).setEnabled(false);			
			((ImageView) getView().findViewById(R.id.linearLayoutItemDocsWidget).findViewById(R.id.imgWidgetDocImg)).setImageResource(R.drawable.documents_icon_with_text_disabled);
			return;
		}
		
		// No early return here; completion and the documents flag sit in the else, so the loading
		// case skips them.
		if (UIEntityManager.GetInstance(appState).IsEntityLoaded("My Documents") == false) 
			SetWidgetState("My Documents", WIDGET_STATE_STARTED);
		 else {
	
			LinearLayout content = (LinearLayout) getView().findViewById(R.id.linearLayoutItemDocsWidgetContent);
			List<UIDocumentEntity> entityDocuments = (List<UIDocumentEntity>) UIEntityManager.GetInstance(appState).GetEntity("My Documents");
	
			if (entityDocuments == null || entityDocuments.size() <= 0) 
				SetupContainer(content, false);
			 else {
				SetupContainer(content, true);
	
				// Count documents by type
				int policyCnt = 0, researchCnt = 0, resourceCnt = 0;
				for (UIDocumentEntity d : entityDocuments) {
					// getMyDocumentType must be non-null; types that match none of the three
					// strings are not counted.
					if (d.getMyDocumentType().equals("DOCUMENT_TYPE_POLICY")) 
						policyCnt++;
					 else if (d.getMyDocumentType().equals("DOCUMENT_TYPE_RESEARCH")) 
						researchCnt++;
					 else if (d.getMyDocumentType().equals("DOCUMENT_TYPE_RESOURCE")) 
						resourceCnt++;
				}
	
				TextView txtMyDocumentsPolicyCnt = (TextView) content.findViewById(R.id.txtMyDocumentsPolicyCnt);
				txtMyDocumentsPolicyCnt.setText(String.valueOf(policyCnt));
				
				TextView txtMyDocumentsResearchCnt = (TextView) content.findViewById(R.id.txtMyDocumentsResearchCnt);
				txtMyDocumentsResearchCnt.setText(String.valueOf(researchCnt));
				
				TextView txtMyDocumentsResourceCnt = (TextView) content.findViewById(R.id.txtMyDocumentsResourceCnt);
				txtMyDocumentsResourceCnt.setText(String.valueOf(resourceCnt));
				
				//if density is 160 or below then we are dealing with phones
	            if(this.getResources().getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_MEDIUM)
	            	( (TextView) content.findViewById(R.id.txtWidgetDescription) ).setVisibility(View.GONE);
			}	
			
			SetWidgetState("My Documents", WIDGET_STATE_COMPLETED);
			HomeScreenEnabledDisabled("documents");
		}
	}

	/**
	 * Row visibility by count: 1–2 services hide rows 2 and 3, 3–4 hide row 3, 5–6 show all rows,
	 * and more than 6 adds a remainder line. Example: 9 services gives "And 3 more...". Names are
	 * written for the first six at most.
	 */
	private void BindWidgetData_SERVICES() {
		
		if (getView() == null)
			return;
		
		if( appState.getUserInfo().getUserAccessRole().equalsIgnoreCase("FullAccess") == false)
		{
			getView().findViewById(R.id.linearLayoutItemServicesWidget).setEnabled(false);			
			((ImageView) getView().findViewById(R.id.linearLayoutItemServicesWidget).findViewById(R.id.imgWidgetServicesImg)).setImageResource(R.drawable.services_icon_with_text_disabled);
			return;
		}
		
		if (UIEntityManager.GetInstance(appState).IsEntityLoaded("Services") == false) {
			SetWidgetState("Services", WIDGET_STATE_STARTED);
			return;
		}

		LinearLayout content = (LinearLayout) getView().findViewById(R.id.linearLayoutItemServicesWidgetContent);
		List<Services> entityServices = (List<Services>) UIEntityManager.GetInstance(appState).GetEntity("Services");

		if (entityServices == null || entityServices.size() <= 0)
			SetupContainer(content, false);
		else {
			SetupContainer(content, true);

			int size = entityServices.size();
			if (size < 3) {
				content.findViewById(R.id.linearLayoutServiceWidgetRow2).setVisibility(View.GONE);
				content.findViewById(R.id.linearLayoutServiceWidgetRow3).setVisibility(View.GONE);
			} else if (size < 5)
				content.findViewById(R.id.linearLayoutServiceWidgetRow3).setVisibility(View.GONE);
			else if (size > 6) {
				TextView txtServiceExtra = (TextView) content.findViewById(R.id.txtServiceExtra);
				txtServiceExtra.setText(String.format("And %s more...", (size - 6)));
			}

			if (size >= 1) {
				TextView txtName = (TextView) content.findViewById(R.id.txtServiceName1);
				txtName.setText(entityServices.get(0).getName());
			}

			if (size >= 2) {
				TextView txtName = (TextView) content.findViewById(R.id.txtServiceName2);
				txtName.setText(entityServices.get(1).getName());
			}

			if (size >= 3) {
				TextView txtName = (TextView) content.findViewById(R.id.txtServiceName3);
				txtName.setText(entityServices.get(2).getName());
			}
			if (size >= 4) {
				TextView txtName = (TextView) content.findViewById(R.id.txtServiceName4);
				txtName.setText(entityServices.get(3).getName());
			}
			if (size >= 5) {
				TextView txtName = (TextView) content.findViewById(R.id.txtServiceName5);
				txtName.setText(entityServices.get(4).getName());
			}
			if (size >= 6) {
				TextView txtName = (TextView) content.findViewById(R.id.txtServiceName6);
				txtName.setText(entityServices.get(5).getName());
			}
		}
		
		// Completion is delayed 200 ms like tasks. The content is not hidden first, so the expand
		// animation only runs after an earlier started state.
		Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
        	  
        	  SetWidgetState("Services", WIDGET_STATE_COMPLETED);
        	  HomeScreenEnabledDisabled("services");
        	  
          }
        }, 200);
	}

	/**
	 * Three outcomes. Without expense access the tile is grayed and the flag is recorded with no
	 * state change. If the summary is not loaded, the tile shows loading. Otherwise the pending,
	 * submitted and paid counts are filled.
	 */
	private void BindWidgetData_EXPENSES() {
		
		if (getView() == null)
			return;
		
		if (!hasExpenses) {
			getView().findViewById(R.id.linearLayoutItemExpensesWidget).findViewById(R.id.imgExpenses).setVisibility(View.GONE);
			getView().findViewById(R.id.linearLayoutItemExpensesWidget).findViewById(R.id.imgExpensesDisabled).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.linearLayoutItemExpensesWidget).setBackgroundColor(getResources().getColor(R.color.home_sirva_green_disabled));
			HomeScreenEnabledDisabled("expenses");
		} else if (UIEntityManager.GetInstance(appState).IsEntityLoaded("ExpenseSummary") == false) {
			SetWidgetState("ExpenseSummary", WIDGET_STATE_STARTED);
			return;
		} 
		else {
			LinearLayout content = (LinearLayout) getView().findViewById(R.id.linearLayoutItemExpensesWidgetContent);
			UIExpenseEntity entityExpenses = (UIExpenseEntity) UIEntityManager.GetInstance(appState).GetEntity("ExpenseSummary");

			// A null summary shows the no-items text, but the tile still completes and records its
			// flag.
			if (entityExpenses == null)
				SetupContainer(content, false);
			else {
				SetupContainer(content, true);

				TextView txtExpensesPendingCnt = (TextView) content.findViewById(R.id.txtExpensesPendingCnt);
				txtExpensesPendingCnt.setText(String.valueOf(entityExpenses.getPendingCnt()));
				TextView txtExpensesSubmittedCnt = (TextView) content.findViewById(R.id.txtExpensesSubmittedCnt);
				txtExpensesSubmittedCnt.setText(String.valueOf(entityExpenses.getSubmittedCnt()));
				TextView txtExpensesPaidCnt = (TextView) content.findViewById(R.id.txtExpensesPaidCnt);
				txtExpensesPaidCnt.setText(String.valueOf(entityExpenses.getPaidCnt()));

			}
			 //if density is 160 or below then we are dealing with phones
            if(this.getResources().getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_MEDIUM)
            	( (TextView) content.findViewById(R.id.txtWidgetDescription) ).setVisibility(View.GONE);
			
			SetWidgetState("ExpenseSummary", WIDGET_STATE_COMPLETED);
			HomeScreenEnabledDisabled("expenses");
		}
	}
	
	/**
	 * Reads the journal count from the local database on every call. A null list leaves the
	 * previous count text. The journal tile takes no part in the overlay flags or widget states.
	 */
	private void BindWidgetData_JOURNAL() {
		if (getView() == null)
			return;
		
		if( appState.getUserInfo().getUserAccessRole().equalsIgnoreCase("FullAccess") == false)
		{
			getView().findViewById(R.id.linearLayoutItemJournalWidget).setEnabled(false);		
			
			((ImageView)getView().findViewById(R.id.linearLayoutItemJournalWidget).findViewById(R.id.imgWidgetJournalImg)).setImageResource(R.drawable.journal_icon_with_text_disabled);	
			return;
		}
			
		LinearLayout content = (LinearLayout) getView().findViewById(R.id.linearLayoutItemJournalWidgetContent);
		List<JournalDetail> journals = JournalMgr.getJournals(DatabaseManager.getInstance(getActivity()));
    			
 		if (journals != null) 
 		{
 			((TextView)content.findViewById(R.id.txtJournalCnt)).setText(String.valueOf(journals.size()));
 		}

        //if density is 160 or below then we are dealing with phones
        if(this.getResources().getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_MEDIUM)
        	( (TextView) content.findViewById(R.id.txtWidgetDescription) ).setVisibility(View.GONE);
	}

	/**
	 * The tile is hidden for non-lump-sum users or users without full access, and the balance flag
	 * is still recorded so the overlay check can finish.
	 */
	private void BindWidgetData_LUMPSUM_ACCOUNT_BALANCE() {
		if (getView() == null)
			return;
		
		
		if(!(appState.getUserInfo().isLumpSumUser()) || !(appState.getUserInfo().getUserAccessRole().equalsIgnoreCase("FullAccess"))){
			getView().findViewById(R.id.linearLayoutItemAcctSummaryWidget).setVisibility(View.GONE);	
			HomeScreenEnabledDisabled("balance");
			return;
		}
		
		
		if (UIEntityManager.GetInstance(appState).IsEntityLoaded("LumpSumAcctBal") == false) {
			SetWidgetState("LumpSumAcctBal", WIDGET_STATE_STARTED);
			return;
		} else {
			LinearLayout content = (LinearLayout) getView().findViewById(R.id.linearLayoutItemAcctSummaryWidgetContent);		
			AccountBalance entityBalance = (AccountBalance) UIEntityManager.GetInstance(appState).GetEntity("LumpSumAcctBal");

			if (entityBalance == null)
				SetupContainer(content, false);
			else {
				SetupContainer(content, true);
				
				// The pattern groups by thousands, and at least two decimals are forced. Example:
				// 1234.5 becomes "$1,234.50", and 1234567.891 becomes "$1,234,567.89".
				DecimalFormat formatter = new DecimalFormat("$#,###.##");
				formatter.setMinimumFractionDigits(2);
				String amountFormatted = formatter.format(entityBalance.getAmount());
				
				TextView currentBalance = (TextView) content.findViewById(R.id.txtCurrentBalance);
				currentBalance.setText(String.valueOf(amountFormatted));
				
				// The same amount is also written to a TextView found in the whole fragment view,
				// outside the tile's content.
				TextView currentHomeBalance = (TextView)getView().findViewById(R.id.txtCurrentBalanceHome);
				currentHomeBalance.setText(String.valueOf(amountFormatted));
			}
			 //if density is 160 or below then we are dealing with phones
            if(this.getResources().getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_MEDIUM)
            	( (TextView) content.findViewById(R.id.txtWidgetDescription) ).setVisibility(View.GONE);
			
			SetWidgetState("LumpSumAcctBal", WIDGET_STATE_COMPLETED);
			HomeScreenEnabledDisabled("balance");
		}
	}
	
	/**
	 * Both layouts are looked up before the access check, because the status branch below uses the
	 * tile.
	 */
	private void BindWidgetData_LUMPSUM_MARKETPLACE() {
		if (getView() == null)
			return;
		
		
		LinearLayout content = (LinearLayout) getView().findViewById(R.id.linearLayoutItemMarketPlaceWidgetContent); 
        LinearLayout widgetTile = (LinearLayout) getView().findViewById(R.id.linearLayoutItemMarketPlaceWidget); 

		if(!(appState.getUserInfo().isLumpSumUser()) || !(appState.getUserInfo().getUserAccessRole().equalsIgnoreCase("FullAccess"))){
			getView().findViewById(R.id.linearLayoutItemMarketPlaceWidget).setVisibility(View.GONE);			
			getView().findViewById(R.id.marketplaceHorizontalDivider).setVisibility(View.GONE);		
			getView().findViewById(R.id.marketplaceHorizontalDividerTwo).setVisibility(View.GONE);		
			
			HomeScreenEnabledDisabled("marketplace");
			return;
		}
		

    	
		// Needs a non-null initiation status. InActive and Active (ignoring case) select the
		// inactive panel and the gray icon; any other value selects the active panel.
		if( appState.getUserInfo().getLumpSumInitiationTasksStatus().equalsIgnoreCase("InActive") ||
			appState.getUserInfo().getLumpSumInitiationTasksStatus().equalsIgnoreCase("Active") ){
			widgetTile.findViewById(R.id.linearLayoutInActive).setVisibility(View.VISIBLE);
			widgetTile.findViewById(R.id.linearLayoutActive).setVisibility(View.GONE);								
			
			ImageView iconmarketplace = (ImageView) getView().findViewById(R.id.marketplaceIcon);
        	iconmarketplace.setImageResource(R.drawable.marketplace_icon_with_text_gray);
		}										
		else{
			widgetTile.findViewById(R.id.linearLayoutInActive).setVisibility(View.GONE);
	        widgetTile.findViewById(R.id.linearLayoutActive).setVisibility(View.VISIBLE);

		}
		
		
		
		// A null entity is the loading signal here, with no IsEntityLoaded check. An empty list
		// counts as loaded and completes the tile.
		List<LumpSumCategory> entityMenuOptions = (List<LumpSumCategory>)UIEntityManager.GetInstance(appState).GetEntity("LumpSumMarketplace");

		if (entityMenuOptions == null){
			SetWidgetState("LumpSumMarketplace", WIDGET_STATE_STARTED);
			return;
		} 
		else {
			// The items panel is shown whether or not the list has entries.
			SetupContainer(content, true);
	        if(this.getResources().getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_MEDIUM)
	        	( (TextView) content.findViewById(R.id.txtWidgetDescription) ).setVisibility(View.GONE);
	        
	        SetWidgetState("LumpSumMarketplace", WIDGET_STATE_COMPLETED);
			HomeScreenEnabledDisabled("marketplace");

		}   
       
	}
	
	/**
	 * Sets up the initiation tile from the lump-sum status. A status of NONE shows the inactive
	 * panel and gray icon even for non-lump-sum or limited users; those users with any other
	 * status get the tile hidden. Full-access lump-sum users see the inactive panel for InActive
	 * and the active panel for Active, while other values leave the panels unchanged. No
	 * completion flag is recorded.
	 */
	private void BindWidgetData_LUMPSUM_INIT_TASKS() {
		if (getView() == null)
			return;
		
        LinearLayout widgetTile = (LinearLayout) getView().findViewById(R.id.linearLayoutItemInitTasksWidget); 
		
		if(!(appState.getUserInfo().isLumpSumUser()) || 
		   (appState.getUserInfo().getLumpSumInitiationTasksStatus().equalsIgnoreCase("NONE")) ||
		   !(appState.getUserInfo().getUserAccessRole().equalsIgnoreCase("FullAccess"))){
			// This status is read even when the first check short-circuits, so it must be non-null
			// for every user.
			if(appState.getUserInfo().getLumpSumInitiationTasksStatus().equalsIgnoreCase("NONE")){
				widgetTile.findViewById(R.id.linearLayoutInActive).setVisibility(View.VISIBLE);
				widgetTile.findViewById(R.id.linearLayoutActive).setVisibility(View.GONE);
				
				ImageView iconmarketplace = (ImageView) getView().findViewById(R.id.initiation_icon);
	        	iconmarketplace.setImageResource(R.drawable.initiation_icon_with_text_gray);
				
			}
			else{
				widgetTile.setVisibility(View.GONE);		
			}
			
		} else{
			if(appState.getUserInfo().getLumpSumInitiationTasksStatus().equalsIgnoreCase("InActive")){
				widgetTile.findViewById(R.id.linearLayoutInActive).setVisibility(View.VISIBLE);
				widgetTile.findViewById(R.id.linearLayoutActive).setVisibility(View.GONE);								
				
				ImageView iconmarketplace = (ImageView) getView().findViewById(R.id.initiation_icon);
	        	iconmarketplace.setImageResource(R.drawable.initiation_icon_with_text_gray);
			}										
			else if(appState.getUserInfo().getLumpSumInitiationTasksStatus().equalsIgnoreCase("Active")){
				widgetTile.findViewById(R.id.linearLayoutInActive).setVisibility(View.GONE);
		        widgetTile.findViewById(R.id.linearLayoutActive).setVisibility(View.VISIBLE);

			}
		}
	}

		
	/**
	 * Toggles between the no-items text and the items panel inside a tile's content; every content
	 * layout passed here must contain both ids.
	 */
	private void SetupContainer(LinearLayout widgetLayout, boolean hasRecords) {
		if (hasRecords) {
			widgetLayout.findViewById(R.id.txtNoItemsFound).setVisibility(View.GONE);
			widgetLayout.findViewById(R.id.linearLayoutItemsFound).setVisibility(View.VISIBLE);
		} else {
			widgetLayout.findViewById(R.id.txtNoItemsFound).setVisibility(View.VISIBLE);
			widgetLayout.findViewById(R.id.linearLayoutItemsFound).setVisibility(View.GONE);
		}
	}

}
