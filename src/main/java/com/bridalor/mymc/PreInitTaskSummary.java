package com.bridalor.mymc;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.bridalor.data.LumpSumTask;
import com.bridalor.mymc.service.ServiceApi;
import com.bridalor.mymc.service.ServiceApiListeners;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's lump-sum tasks from the service and opens data entry for open tasks. It
 * finishes with RESULT_CODE_COMPLETED_TASK once no task has status "Received".
 */
public class PreInitTaskSummary extends MainActivity implements ServiceApiListeners.LumpSumTasks
{
	/**
	 * onActivityResult matches on this value, and PreInitPersonalTaskListActivity returns
	 * RESULT_CODE_SAVED_INFO_DATA, also 1. The two must stay equal for the list to refresh after a
	 * submit.
	 */
	public static final int RESULT_CODE_COMPLETED_TASK = 1;	
	
	private Sirva appState;
	private ServiceApi svcApi;
	
	/**
	 * The adapter wraps this same list instance, so it is refilled in place with clear and add
	 * rather than reassigned.
	 */
	private List<LumpSumTask> taskData = new ArrayList<LumpSumTask>();
	private LumpSumTaskListAdapter adapter;	
	
	@Override
	 public void onCreate(Bundle savedInstanceState) 
	 {
		// Call the superclass implementation
	    super.onCreate(savedInstanceState);  
	 
	    // Set the user interface layout for this screen.
	    setContentView(R.layout.pre_init_task_summary);
	    
	    appState = ((Sirva)getApplicationContext());
	    svcApi = new ServiceApi(appState.getApplicationServiceBaseUrl(), appState.getUserInfo().getToken(), this);
	    
	    // Initialize the view.
	    SetupView();	    
	 }
	
	/**
	 * The adapter is attached before GetData, so the callback's notifyDataSetChanged refreshes a
	 * bound list.
	 */
	private void SetupView()
	{	
		//Set the adapter for the data in the list view.
		adapter = new LumpSumTaskListAdapter( this, R.layout.pre_init_task_row, taskData) ;
			
		// Attach the adapter to the list.
		ListView lv = (ListView)findViewById(R.id.lvLumpSumTasks);
		
		//Set the on touch behavior for the list view.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt,
									long mylng) 
			{
				NavigateToDetails(myItemInt);
			}
		});
		
		//Set the on touch behavior for the action bar home icon.
		TextView breadcrumbText = (TextView)findViewById(R.id.breadcrumbText);
		breadcrumbText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//Set the adapter for the list view.
		lv.setAdapter(adapter);
		
		//Get data for the list.
		GetData();
	}
	
	/**
	 * i is the clicked list position. Only tasks with status "Received" do anything. Task names
	 * are matched ignoring case against the exact texts below; any other open task shows an alert.
	 */
	public void NavigateToDetails(int i)
	{
		LumpSumTask selectedTask = taskData.get(i);
		
		//If the task is still open (Received), give the option to go through data collection.
		if (selectedTask.getStatus().equalsIgnoreCase("Received"))
		{
			if (selectedTask.getTaskName().equalsIgnoreCase("Complete Personal Information Task"))
			{
				//Launch into Personal Task Activity screen to add all of the data to the local repository.
				Intent intent = new Intent(this, PreInitPersonalTaskListActivity.class);
				intent.putExtra(PreInitPersonalTaskListActivity.EXTRA_PREINITPERSONALTASKLISTACTIVITY_TASK_ID_KEY, selectedTask.getTaskId());
				startActivityForResult(intent, 0);
			} 
			else if (selectedTask.getTaskName().equalsIgnoreCase("Complete Expense Management Information Task"))
			{
				//Launch into Expense Mgmt. Task Activity screen to add all of the data to the local repository.
				Intent intent = new Intent(this, PreInitExpenseMgmtActivity.class);
				// This key is a literal here and must match what PreInitExpenseMgmtActivity reads.
				intent.putExtra("EXTRA_PREINITEXPENSETASKLISTACTIVITY_TASK_ID", selectedTask.getTaskId());
				startActivityForResult(intent, 0);
			} 
			else
			{
				//Display a message indicating that the task is currently not completable on mobile device.
				ShowAlert("You are unable to complete this task on mobile.");
			}
		}
	}
	
	/**
	 * The loading message is shown right after the request is issued; LumpSumTasksResponded hides
	 * it.
	 */
	private void GetData()
	{
		svcApi.GetLumpSumTasks(this, false);
		
		LoadingMessage("Loading...", true);
	}
	
	/**
	 * A status other than 200 alerts and then closes this screen when the alert is dismissed.
	 */
	@Override
	public void LumpSumTasksResponded(int statusCode) 
	{
		LoadingMessage("", false);
		
		//Determine if there was a failure and if so, show an appropriate message.
		if (statusCode != 200)
		{
			//Give the user a message.
			ShowAlert("An error occurred getting task information. Please try again later.",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						finish();
					}
				});
		}
	}
		
	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
    { 
        super.onCreateOptionsMenu(menu);
        getSupportMenuInflater().inflate(R.menu.actionbar_menu_gone, menu);
        //Make sure all icons are hidden.
        for(int i = 0; i < menu.size(); i++)
        {
        	menu.getItem(i).setVisible(false);
        }
     
        return true; 
    }
	
	/**
	 * Rebuilds the list from scratch. All tasks count as completed only when at least one task
	 * came back and none is "Received". Example: three tasks, one "Received", gives no thank-you.
	 * A null or empty result shows the error alert and finishes on dismiss.
	 */
	@Override
	public void LumpSumTasksReturned(List<LumpSumTask> tasks)
	{
		taskData.clear();
		boolean isAllPreInitTasksCompleted = true;
		
		//If there is at least one initiation task for this user.
		if (tasks != null && tasks.size() > 0)
		{
			//Loop through all items in the collection and save them within the items collection.
			for (LumpSumTask t : tasks) 
			{
		    	taskData.add(t);
		    	
		    	// Case-insensitive, so "received" also counts as open.
		    	if (t.getStatus().equalsIgnoreCase("Received"))
		    		isAllPreInitTasksCompleted = false;
			}	    	
		} 
		else
		{
			//No tasks were returned, so they cannot be treated as completed.
			isAllPreInitTasksCompleted = false;
			
			//Give the user a message.
			ShowAlert("An error occurred getting task information. Please try again later.",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							finish();
						}
					});
		}
				
		//Notify data change
		adapter.notifyDataSetChanged();		
		
		//Determine if we should finish the Activity based on status of other initiation tasks.
		if (isAllPreInitTasksCompleted)
		{
			ShowAlert("Thank you for completing all of your Initiation Tasks.",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							// Tells the launching screen that every initiation task is done.
							setResult(PreInitTaskSummary.RESULT_CODE_COMPLETED_TASK);
							finish();
						}
					});
		}
	}
	
	/**
	 * Only the completed code reloads from the service. Backing out of a child form leaves the
	 * list as it was.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	//Determine the result from the child screen
    	switch(resultCode)
    	{
    		case RESULT_CODE_COMPLETED_TASK:
    			//If a completed result code is specified, the data has already been saved.  
    			//Get data from service to refresh current screen's state.
    			GetData();
    			break;
    	}
    }
	
	// Adapter specifically for this view.
	public class LumpSumTaskListAdapter extends ArrayAdapter<LumpSumTask> 
	{
		// Local variables for this class.
		private int resourceId;

		// Constructor with required variables passed in.
		// @param context = Context
		// @param textViewResourceId = ID
		// @param objects = List object
		public LumpSumTaskListAdapter(Context context, int textViewResourceId, List<LumpSumTask> objects) 
		{
			super(context, textViewResourceId, objects);
			resourceId = textViewResourceId;
		}

		// Method that populates the view.
		// @param position = Position of the item in the list.
		// @param convertView = The view to be converted.
		// @param parent = The parent.
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{	
			// Initialize the view and object.
			LumpSumTask e = getItem(position);
			LinearLayout view;
			
			// Reuses a recycled row when given one. Otherwise a new row layout is inflated into a
			// fresh LinearLayout, which is why convertView can be cast back to LinearLayout.
			if (convertView == null) 
			{
				view = new LinearLayout(getContext());
				String inflator = Context.LAYOUT_INFLATER_SERVICE;
				LayoutInflater li = (LayoutInflater) getContext().getSystemService(inflator);
				li.inflate(resourceId, view, true);
			} 
			else 
				view = (LinearLayout) convertView;
			
			//Save the object within the view's tag.
			view.setTag(e);
			
			// Assign the data to the view and set the completion indicators.
			ImageView txtCompletedIndicator = (ImageView) view.findViewById(R.id.txtCompletedIndicator);
			TextView txtTaskTitle = (TextView) view.findViewById(R.id.txtTaskTitle);
			ImageView imgNavIndicator = (ImageView) view.findViewById(R.id.imgNavIndicator);
			
			txtTaskTitle.setText(e.getTaskName());
			
			// Open rows get a red mark and the navigation arrow. Other rows get a green mark, and
			// the arrow is made INVISIBLE so the row keeps its width.
			if (e.getStatus().equalsIgnoreCase("Received"))
			{
				txtCompletedIndicator.setVisibility(View.VISIBLE);
				txtCompletedIndicator.setImageResource(R.drawable.red_x2);
				imgNavIndicator.setVisibility(View.VISIBLE);
			} 
			else
			{
				txtCompletedIndicator.setVisibility(View.VISIBLE);
				txtCompletedIndicator.setImageResource(R.drawable.green_x2);
				imgNavIndicator.setVisibility(View.INVISIBLE);
			}
			return view;
		}
	}
}
