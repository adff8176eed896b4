/*
 * Shows the user's tasks as one list split into open, pending and completed sections, built from
 * two service requests: personal tasks and relocation tasks. GetData clears the sections, sets a
 * counter of two outstanding requests and starts both. Each response or failure callback lowers
 * the counter, and the call that reaches zero pads empty sections, sorts them and picks a starting
 * tab. Picking a tab builds a new section adapter and refills the three section lists in place
 * from the master list, filtered by task type. Tapping a real row sends the task, its position and
 * the three lists to TaskDetailActivity.
 */
package com.bridalor.mymc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.bridalor.data.PersonalTask;
import com.bridalor.data.RelocationTask;
import com.bridalor.mymc.common.SeparatedListAdapter;
import com.bridalor.mymc.core.Logging;
import com.bridalor.mymc.service.ServiceApi;
import com.bridalor.mymc.service.ServiceApiListeners;
import com.bridalor.mymc.uiEntityModels.UITaskEntity;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TasksActivity  extends MainActivity implements ServiceApiListeners.PersonalTasks, ServiceApiListeners.RelocationTasks {
	/**
	 * Number of service requests still outstanding. GetData sets it to 2 and each callback that
	 * counts as finished lowers it, so finalization runs once, on the call that reaches zero.
	 */
	private int requestCnt = 0;
	/**
	 * The three section lists are handed by reference to the section adapters in ConfigureList, so
	 * FilterList must clear and refill them rather than assign new lists. They hold the rows for
	 * the selected tab, plus a placeholder row in each empty section.
	 */
	List<Task> tasksOpen = new ArrayList<Task>();
	List<Task> tasksPending = new ArrayList<Task>();
	List<Task> tasksClosed = new ArrayList<Task>();
	/**
	 * Every task received from both requests, whatever the tab. FilterList rebuilds the section
	 * lists from it and GetTaskTypeCount counts over it. GetData does not clear it.
	 */
	List<Task> masterList = new ArrayList<Task>();
	/**
	 * Replaced on every tab selection by ConfigureList. FilterList calls notifyDataSetChanged on
	 * it, so ConfigureList must have run first.
	 */
	private SeparatedListAdapter adapter;
	private Sirva appState;
	LinearLayout legendLayout;
	TranslateAnimation upAnimation;
	TranslateAnimation downAnimation;
	private ServiceApi svcApi;
	/**
	 * Tag of the last tapped tab.
	 */
	private String tabState;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.tasks_list);
        appState = ((Sirva)getApplicationContext());
		// The client is built from the base URL and the signed-in user's token, and it reports
		// results back through this activity's listener methods.
		svcApi = new ServiceApi(appState.getApplicationServiceBaseUrl(),
                appState.getUserInfo().getToken(),
                this);
        appState.RecordApplicationAppFeature("TASKS");
        // Must come after svcApi is assigned, because SetupView ends by calling GetData, which
        // starts the requests.
        SetupView();
	}
	private void SetupView(){
		super.ApplyHeaderText("Tasks");   
		TextView breadcrumbText = (TextView) findViewById(R.id.breadcrumbText);
		breadcrumbText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });		
		GetData();		
	}

    /**
     * Builds a new section adapter for the current tab, with Open, Pending and Completed sections.
     */
    private void ConfigureList() {
       	adapter = new SeparatedListAdapter(this, R.layout.tasks_header);
		
		TasksListAdapter openAdapter = new TasksListAdapter(this, R.layout.tasks_list_item, tasksOpen);
		TasksListAdapter pendingAdapter = new TasksListAdapter(this, R.layout.tasks_list_item, tasksPending);
		TasksListAdapter closedAdapter = new TasksListAdapter(this, R.layout.tasks_list_item, tasksClosed);		
		adapter.addSection("0", "Open Tasks", openAdapter);
		adapter.addSection("1", "Pending Tasks", pendingAdapter);
		adapter.addSection("2", "Completed Tasks", closedAdapter);
		
		ListView lv = (ListView) findViewById(R.id.lvTasks);

		
		// Header rows and placeholder rows do not open details. Only rows whose tagged task has a
		// non-empty id do.
		lv.setOnItemClickListener(new ListView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) {
		    	int viewType   = adapter.getItemViewType(myItemInt);
		        // The task comes from the tag that TasksListAdapter.getView sets on every row view
		        // it returns.
		        Task selectedTask = (Task)  myView.getTag();
                if (selectedTask.getTaskId().length() > 0){
                    // totalRows counts real tasks across all three sections. blankOffset counts
                    // placeholder rows in the sections before the tapped one, where the code
                    // treats viewType above 0 as past the open section and above 1 as past the
                    // pending section.
                    int totalRows = 0;
                    int blankOffset = 0;
                    for (Task t : tasksOpen){
                        // This is a reference comparison. It recognizes placeholders only because
                        // FinalizeListView builds them from the same string literal, which Java
                        // interns, so the literal must stay identical in all these places.
                        if (t.getTaskTitle() != "No Tasks Available") {
                            totalRows++;
                        } else {
                            if (viewType > 0){
                                blankOffset++;
                            }
                        }
                    }
                    for (Task t : tasksPending){
                        if (t.getTaskTitle() != "No Tasks Available") {
                            totalRows++;
                        } else {
                            if (viewType > 1){
                                blankOffset++;
                            }
                        }
                    }
                    for (Task t : tasksClosed){
                        if (t.getTaskTitle() != "No Tasks Available") {
                            totalRows++;
                        }
                    }
		        	// Example: tapping position 5 with viewType 2, and one placeholder in the open
		        	// section, gives blankOffset 1 and an index of 5 - 1 - 1 = 3.
		        	NavigateToDetails(selectedTask, myItemInt - (viewType -1) - blankOffset, totalRows, tasksOpen, tasksPending, tasksClosed);
                }
			}
		}); 
		
		// The adapter is attached after the click listener. Its section order (open, pending,
		// completed) is the order the index arithmetic above relies on.
		lv.setAdapter(this.adapter);
    }

	private void GetData() {
		// requestCnt must equal the number of requests started below. Adding a request without
		// raising it would finalize before every response is in.
		tasksOpen.clear();
	    tasksPending.clear();
	    tasksClosed.clear();
		requestCnt = 2;
		// Stays visible until a callback hides it. RelocationTasksResponded does not hide it on
		// failure.
		super.LoadingMessage("Loading Tasks",true);
		svcApi.GetPersonalTasks(this, true);
		svcApi.GetRelocationTasks(this, true);
	}
	
	/**
	 * Returns true only for the call that brings the count to zero. With two requests, the first
	 * call goes 2→1 and returns false, the second goes 1→0 and returns true.
	 */
	private boolean DecrementRequestCnt(){
	    this.requestCnt--;
	    return (requestCnt == 0);
	}
	
	public void NavigateToDetails(Task t, int itemPosition, int itemsCount, List<Task> tOpen, List<Task> tPending, List<Task> tClosed){
		Intent intent = new Intent(this, TaskDetailActivity.class);
		intent.putExtra(TaskDetailActivity.EXTRA_TASKDETAILACTIVITY_TASK_ITEM_KEY, t);
		// The index and count come from the click handler's arithmetic. The lists are the filtered
		// sections for the current tab, placeholders included.
		intent.putExtra("task_index", itemPosition);
		intent.putExtra("task_count", itemsCount);
		// ArrayList and Task are both Serializable, so the lists can be put in the intent
		// directly.
		intent.putExtra("tOpen", (Serializable) tOpen);
		intent.putExtra("tPending", (Serializable) tPending);
		intent.putExtra("tClosed", (Serializable) tClosed);
		startActivity(intent);
	}
	
	public void linearLayoutLedgend_Click(View v) {
	}
	
	public void TabSelected_Click(View v) {
		//Tab Selected. Reset all first
		LinearLayout all = (LinearLayout) findViewById(R.id.linearLayoutTaskTabAll);
		LinearLayout personal = (LinearLayout) findViewById(R.id.linearLayoutTaskTabPersonal);
		LinearLayout relocation = (LinearLayout) findViewById(R.id.linearLayoutTaskTabRelocation);		
		// The tag picks the filter. "Personal" and "Relocation" match specific types, and any
		// other tag highlights the All tab. FilterList only lists everything when the tag equals
		// "ALL" ignoring case, so the All tab's tag must be that value.
		tabState = v.getTag().toString();
		// Builds a fresh adapter over the same section lists before FilterList refills them and
		// notifies it.
		ConfigureList();
		// All three tab backgrounds are reset first, so only the branch below leaves one tab
		// active.
		personal.setBackgroundResource(R.drawable.task_background);
		relocation.setBackgroundResource(R.drawable.task_background);
		all.setBackgroundResource(R.drawable.task_background);
		TextView headerText = (TextView) findViewById (R.id.headerText); // header text
		ImageView headerImage = (ImageView) findViewById (R.id.imageView); // header icon
		// Change tab background color and tab icon based on selection
		if(v.getTag().toString().equalsIgnoreCase("Personal")) {
		  personal.setBackgroundResource(R.drawable.active_task_background);
		  ImageView personalIcon = (ImageView) findViewById(R.id.imgTaskTabPersonal);
		  personalIcon.setImageResource(R.drawable.personal_tasks_footer_tab_with_icon_active);
		  headerText.setText(appState.resources.getString(R.string.tasks_legend_personal_task));
		  headerImage.setImageResource(R.drawable.menu_icon_tasks_white);
		}
		else if(v.getTag().toString().equalsIgnoreCase("Relocation")) {
		  relocation.setBackgroundResource(R.drawable.active_task_background);
		  ImageView relocationIcon = (ImageView) findViewById(R.id.imgTaskTabRelocation);
		  relocationIcon.setImageResource(R.drawable.relocat_tasks_footer_tab_with_icon_active);
		  headerText.setText(appState.resources.getString(R.string.tasks_legend_relocation_task));
		  headerImage.setImageResource(R.drawable.menu_icon_relocation_white);
		}
		else {
		  all.setBackgroundResource(R.drawable.active_task_background);
		  ImageView allIcon = (ImageView) findViewById(R.id.imgTaskTabAll);
		  allIcon.setImageResource(R.drawable.viewall_tasks_footer_tab_with_icon_active);
		  headerText.setText(appState.resources.getString(R.string.tasks_legend_view_all));
		  headerImage.setImageResource(R.drawable.menu_icon_viewall_white);
		}
		FilterList(v.getTag().toString());		
	}
	
	private void FinalizeListView(){
		// Does nothing while a request is still outstanding. From FilterList the count is already
		// zero, so padding and sorting always happen there.
		if (requestCnt == 0) {
	       // Add a placeholder row to each empty section
	       if (tasksOpen.size() == 0) {
	          // A placeholder has an empty id, which makes both the click handler and getView
	          // treat it as a non-task row.
	          tasksOpen.add(new Task("","No Tasks Available","","","","",""));
	       }
	       if (tasksPending.size() == 0) {
	          tasksPending.add(new Task("","No Tasks Available","","","","",""));
	       }
	       if (tasksClosed.size() == 0) {
	          tasksClosed.add(new Task("","No Tasks Available","","","","",""));
	       }
	       // Sorting happens after padding, so a padded section is a single placeholder row.
	       // Task.compareTo orders rows by parsed due date.
	       Collections.sort(tasksOpen); // sort list
	       Collections.sort(tasksPending); // sort list
	       Collections.sort(tasksClosed); // sort list			
		}		
	}
	
	/**
	 * Reveals the tab strip and chooses the starting tab from the task counts in masterList. Each
	 * branch ends by calling TabSelected_Click, which fills the list.
	 */
	private void FinalizeTabs(){
		LinearLayout tabContainer = (LinearLayout)findViewById(R.id.tvTaskTypes);
		tabContainer.setVisibility(View.VISIBLE);  
		int personalCnt = GetTaskTypeCount(Task.TASK_TYPE_PERSONAL);
		int reloCnt = GetTaskTypeCount(Task.TASK_TYPE_RELOCATION);
		 // With no relocation tasks, only Personal stays usable. If both counts are zero this
		 // branch still runs, and the Personal tab shows three placeholder rows.
		 if (reloCnt == 0){
			    ((LinearLayout)findViewById(R.id.linearLayoutTaskTabAll)).setEnabled(false);
			    ((ImageView)findViewById(R.id.imgTaskTabAll)).setImageResource(R.drawable.viewall_tasks_footer_tab_with_icon_deactivated);
			    ((LinearLayout)findViewById(R.id.linearLayoutTaskTabRelocation)).setEnabled(false);
			    ((ImageView)findViewById(R.id.imgTaskTabRelocation)).setImageResource(R.drawable.relocat_tasks_footer_tab_with_icon_deactivated);
				TabSelected_Click(findViewById(R.id.linearLayoutTaskTabPersonal));
		 } else if (personalCnt == 0) {
			    ((LinearLayout)findViewById(R.id.linearLayoutTaskTabAll)).setEnabled(false);
			    ((ImageView)findViewById(R.id.imgTaskTabAll)).setImageResource(R.drawable.viewall_tasks_footer_tab_with_icon_deactivated);
			    ((LinearLayout)findViewById(R.id.linearLayoutTaskTabPersonal)).setEnabled(false);
			    ((ImageView)findViewById(R.id.imgTaskTabPersonal)).setImageResource(R.drawable.personal_tasks_footer_tab_with_icon_deactivated);		 
				TabSelected_Click(findViewById(R.id.linearLayoutTaskTabRelocation));
		 } else {  
				TabSelected_Click(findViewById(R.id.linearLayoutTaskTabAll));//Display all tasks/default
		 }				
	}
		
	private void FilterList(String TaskType){
	    // The sections are rebuilt from scratch. Each master item goes into at most one section,
	    // matched by status and type ignoring case. Unlike the response callbacks, which send any
	    // other status to the completed section, statuses matching none of the three constants are
	    // left out here.
	    tasksOpen.clear();
	    tasksClosed.clear();
	    tasksPending.clear();
	    for (Task item : masterList){
	    	if (item.getTaskStatus().equalsIgnoreCase(Task.TASK_STATUS_OPEN)){
	    		if (TaskType.equalsIgnoreCase(Task.TASK_TYPE_PERSONAL) && item.getTaskType().equalsIgnoreCase(Task.TASK_TYPE_PERSONAL))
	    			tasksOpen.add(item);
	    		else if (TaskType.equalsIgnoreCase(Task.TASK_TYPE_RELOCATION) && item.getTaskType().equalsIgnoreCase(Task.TASK_TYPE_RELOCATION))
	    			tasksOpen.add(item);
	    		else if (TaskType.equalsIgnoreCase(Task.TASK_TYPE_ALL))
	    			tasksOpen.add(item);
	    	}
	    	if (item.getTaskStatus().equalsIgnoreCase(Task.TASK_STATUS_PENDING)){
	    		if (TaskType.equalsIgnoreCase(Task.TASK_TYPE_PERSONAL) && item.getTaskType().equalsIgnoreCase(Task.TASK_TYPE_PERSONAL))
	    			tasksPending.add(item);
	    		else if (TaskType.equalsIgnoreCase(Task.TASK_TYPE_RELOCATION) && item.getTaskType().equalsIgnoreCase(Task.TASK_TYPE_RELOCATION))
	    			tasksPending.add(item);
	    		else if (TaskType.equalsIgnoreCase(Task.TASK_TYPE_ALL))
	    			tasksPending.add(item);
	    	}
	    	if (item.getTaskStatus().equalsIgnoreCase(Task.TASK_STATUS_CLOSED)){
	    		if (TaskType.equalsIgnoreCase(Task.TASK_TYPE_PERSONAL) && item.getTaskType().equalsIgnoreCase(Task.TASK_TYPE_PERSONAL))
	    			tasksClosed.add(item);
	    		else if (TaskType.equalsIgnoreCase(Task.TASK_TYPE_RELOCATION) && item.getTaskType().equalsIgnoreCase(Task.TASK_TYPE_RELOCATION))
	    			tasksClosed.add(item);
	    		else if (TaskType.equalsIgnoreCase(Task.TASK_TYPE_ALL))
	    			tasksClosed.add(item);
	    	}	    	
	    }
	    
	    // Re-pads empty sections and re-sorts before notifying the adapter, so a tab with no tasks
	    // of a status still shows its placeholder row.
	    FinalizeListView();
	    adapter.notifyDataSetChanged();
	}
	
	/**
	 * Counts masterList entries of the given type, ignoring case. Returns 0 before any response
	 * has arrived.
	 */
	private int GetTaskTypeCount(String TaskType) {
		int retval = 0;
		for (Task item : masterList){
			if (item.getTaskType().equalsIgnoreCase(TaskType))
				retval++;
		}
	       return retval;
	}
	@Override
	public void PersonalTasksResponded(int statusCode) {
		// A failed personal request clears the loading message and counts as reported, so the
		// list and tabs are finalized once the other request is in.
		if (statusCode != 200){
		    super.LoadingMessage("",false);
			if (DecrementRequestCnt()){
				FinalizeListView();
			    FinalizeTabs();
		    }
		}
	}
	@Override
	public void PersonalTasksReturned(List<PersonalTask> tasks) {
		// Personal tasks keep their service id, so their rows can be tapped. Any status other than
		// Open or Pending, ignoring case, is routed to the completed section.
		super.LoadingMessage("",false);
	   for (PersonalTask item : tasks){
	      Task itemToAdd = new Task(
	    	      item.getPersonalTaskId(),
	    	      item.getTaskTitle(), 
	    	      item.getTaskDescription(),
	    	      item.getDueDate(),
	    	      item.getCompleteDate(),
	    	      item.getTaskStatus(),
	    	      Task.TASK_TYPE_PERSONAL
	    	  );
	      itemToAdd.setTaskMilestoneName(item.getMilestoneDefinitionName());
	      masterList.add(itemToAdd);
	      if (item.getTaskStatus().equalsIgnoreCase(Task.TASK_STATUS_OPEN))
	    	  tasksOpen.add(itemToAdd);
	      else if (item.getTaskStatus().equalsIgnoreCase(Task.TASK_STATUS_PENDING))
	    	  tasksPending.add(itemToAdd);
	      else
	    	  tasksClosed.add(itemToAdd);
	   }
	   // Only the last callback finalizes. FinalizeTabs then refills the sections from masterList
	   // through FilterList, replacing the routing done above.
	   if (DecrementRequestCnt()){
			FinalizeListView();
		    FinalizeTabs();
	   }
	}
	
	/**
	 * Row model shared by both task sources and passed to the detail screen in an intent. The
	 * status constants are matched against service values ignoring case. TASK_TYPE_ALL is only a
	 * filter value and is never stored in a task.
	 */
	public class Task implements Serializable, Comparable<Task>{
	    private static final long serialVersionUID = -8372921604321486869L;
	    public static final String TASK_STATUS_OPEN = "Open";
	    public static final String TASK_STATUS_PENDING = "Pending";
	    public static final String TASK_STATUS_CLOSED = "Completed";
	    public static final String TASK_TYPE_PERSONAL = "Personal";
	    public static final String TASK_TYPE_RELOCATION = "Relocation";
	    public static final String TASK_TYPE_ALL = "ALL";

	    private String taskId;
	    private String taskTitle;
	    private String taskDescription;
	    private String taskDueDate;
	    private String taskStatus;
	    private String taskType;
	    private String taskCompletedDate;
	    private String taskMilestoneName;
	    /**
	     * Starts as an empty list from the constructor. RelocationTasksReturned appends to it.
	     */
	    private List<String> requiredFields;
	    
		/**
		 * Parameter order differs from the field order: the completed date comes before status,
		 * then type. Every caller passes its arguments in this order.
		 */
		public Task(String taskId, String taskTitle, String taskDescription, 
				String taskDueDate, String taskCompletedDate, String taskStatus, String taskType) {
			this.taskId = taskId;
			this.taskTitle = taskTitle;
			this.taskDescription = taskDescription;
			this.taskDueDate = taskDueDate;
			this.taskCompletedDate = taskCompletedDate;
			this.taskStatus = taskStatus;
			this.taskType = taskType;
			// Guarantees the list is non-null, so RelocationTasksReturned can add to it straight
			// away.
			this.setRequiredFields(new ArrayList<String>());
		}

		public String getTaskId() {
			return taskId;
		}

		public void setTaskId(String taskId) {
			this.taskId = taskId;
		}

		public String getTaskTitle() {
			return taskTitle;
		}

		public void setTaskTitle(String taskTitle) {
			this.taskTitle = taskTitle;
		}

		public String getTaskDescription() {
			return taskDescription;
		}

		public void setTaskDescription(String taskDescription) {
			this.taskDescription = taskDescription;
		}

		public String getTaskDueDate() {
			return taskDueDate;
		}

		public void setTaskDueDate(String taskDueDate) {
			this.taskDueDate = taskDueDate;
		}

		public String getTaskStatus() {
			return taskStatus;
		}

		public void setTaskStatus(String taskStatus) {
			this.taskStatus = taskStatus;
		}

		public String getTaskType() {
			return taskType;
		}

		public void setTaskType(String taskType) {
			this.taskType = taskType;
		}
		
	    /**
	     * Writes nine values in a fixed order that readObject reads back in the same order. A new
	     * field must be added at the same position in both methods.
	     */
	    private void writeObject(ObjectOutputStream stream) throws IOException {
	      stream.writeObject(taskId);
	      stream.writeObject(taskTitle);
	      stream.writeObject(taskDescription);
	      stream.writeObject(taskStatus);
	      stream.writeObject(taskType);
	      stream.writeObject(taskDueDate);
	      stream.writeObject(taskCompletedDate);
	      stream.writeObject(taskMilestoneName);
	      stream.writeObject(requiredFields);
	    }

	    /**
	     * The last value is cast to ArrayList<String>. requiredFields is always an ArrayList when
	     * set through the constructor.
	     */
	    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
	      taskId = (String) stream.readObject();
	      taskTitle = (String) stream.readObject();
	      taskDescription = (String) stream.readObject();
	      taskStatus = (String) stream.readObject();
	      taskType = (String) stream.readObject();
	      taskDueDate = (String) stream.readObject();
	      taskCompletedDate = (String) stream.readObject();
	      taskMilestoneName = (String) stream.readObject();
	      requiredFields = (ArrayList<String>) stream.readObject();
	    }

		public String getTaskCompletedDate() {
			return taskCompletedDate;
		}

		public void setTaskCompletedDate(String taskCompletedDate) {
			this.taskCompletedDate = taskCompletedDate;
		}

		public String getTaskMilestoneName() {
			return taskMilestoneName;
		}

		public void setTaskMilestoneName(String taskMilestoneName) {
			this.taskMilestoneName = taskMilestoneName;
		}

		public List<String> getRequiredFields() {
			return requiredFields;
		}

		public void setRequiredFields(List<String> requiredFields) {
			this.requiredFields = requiredFields;
		}
		
		@Override
		public int compareTo(Task another) {
			// A new formatter is made for every comparison. The pattern is month/day/four-digit
			// year.
			SimpleDateFormat fmter = new SimpleDateFormat("MM/dd/yyyy",Locale.getDefault());
			Date mine = UITaskEntity.parseDueDate(fmter, getTaskDueDate());
			Date theirs = UITaskEntity.parseDueDate(fmter, another.getTaskDueDate());
			// Unparseable or missing due dates sort after valid ones and compare as equal to each other
			if (mine == null || theirs == null) {
				// Example: a valid date against a null date returns -1, so the valid row sorts
				// first. Two null dates return 0.
				return mine == null ? (theirs == null ? 0 : 1) : -1;
			}
    	    return mine.compareTo(theirs);
		}
	}
	
	 /**
	  * Renders one section's tasks. The click handler reads each row's Task back from the view
	  * tag.
	  */
	 public class TasksListAdapter extends ArrayAdapter<Task> {
         private int resourceId;
	     public TasksListAdapter(Context context, int textViewResourceId, List<Task> objects) {
	            super(context, textViewResourceId, objects);
				resourceId = textViewResourceId;
	     }
	  
	     @Override
	     public View getView(int position, View convertView, ViewGroup parent) {
	            Task e = getItem(position);
	            LinearLayout view;
                String inflator = Context.LAYOUT_INFLATER_SERVICE;
                // A new row inflates the layout into a LinearLayout wrapper. A recycled row is
                // cast back to LinearLayout, which holds because every view this adapter creates
                // is that wrapper.
                if (convertView == null) {
                	view = new LinearLayout(getContext());
                	LayoutInflater li;
                    li = (LayoutInflater)getContext().getSystemService(inflator);
                    li.inflate(resourceId, view, true);
                }
                else {
                    view = (LinearLayout)convertView;
                }
                view.setTag(e);
                TextView txtTitle = (TextView) view.findViewById(R.id.lblTaskTitle);
                TextView txtDate = (TextView) view.findViewById(R.id.lblTaskDueDate);
                ImageView imgImportant = (ImageView) view.findViewById(R.id.imgImportant);
                ImageView imgTaskTypeIcon = (ImageView) view.findViewById(R.id.imgTaskTypeIcon);
                ImageView taskArrowIcon = (ImageView) view.findViewById(R.id.taskArrowIcon);
                TextView txtDescription = (TextView) view.findViewById(R.id.lblDescription);
                // A non-empty id marks a real task. Placeholder rows take the else branch, which
                // blanks every field and icon that a recycled view may still carry from a previous
                // task.
                if (e.getTaskId().length() > 0) {
	                txtTitle.setText(e.getTaskTitle());
                    imgTaskTypeIcon.setVisibility(View.VISIBLE); 
                    taskArrowIcon.setVisibility(View.VISIBLE);
	                
	                // Show the important icon for open tasks whose due date has passed
	                if (e.getTaskDueDate() != null && e.getTaskDueDate().length() > 0 
	                		&& e.getTaskStatus().equalsIgnoreCase(Task.TASK_STATUS_OPEN)){	               
		                try {
		                	// Date.parse reads the string leniently and throws for text it cannot
		                	// read, so an unreadable due date lands in the catch, which logs it
		                	// and hides the marker.
		                	long taskTime = Date.parse(e.getTaskDueDate());
		                	long now = new Date().getTime();
		                	// The marker shows only for open tasks whose due time is earlier than
		                	// now.
		                	if (taskTime < now){
		                		imgImportant.setVisibility(View.VISIBLE); 
		                	}else {
		                		imgImportant.setVisibility(View.INVISIBLE);
		                	}
		                }
		                catch(Exception ex){
		                	Logging.e("TasksListAdapter",String.format("Failed to parse date for task id: %s",e.getTaskId()));
		                	imgImportant.setVisibility(View.INVISIBLE); 
		                }
	                }else {
	                	imgImportant.setVisibility(View.INVISIBLE);
	                }
	                // Date label by status: Completed shows "Completed on: X" or "Completed".
	                // Pending shows "Due on: X" or "Pending". Any other status shows "Due on: X"
	                // or "Open".
	                if (e.getTaskStatus() != null && e.getTaskStatus().equalsIgnoreCase(Task.TASK_STATUS_CLOSED)){
	                	imgTaskTypeIcon.setImageResource(R.drawable.closed_task_icon);
	                	if (e.getTaskCompletedDate() != null && e.getTaskCompletedDate().length() > 0) {
                            txtDate.setText(String.format("Completed on: %s", e.getTaskCompletedDate()));
                        }
	                	else {
                             txtDate.setText( "Completed");
	                	}
	                }else if (e.getTaskStatus() != null && e.getTaskStatus().equalsIgnoreCase(Task.TASK_STATUS_PENDING)){
	                	imgTaskTypeIcon.setImageResource(R.drawable.open_task_icon);
	                	if (e.getTaskDueDate() != null && e.getTaskDueDate().length() > 0) {
	                		txtDate.setText(String.format("Due on: %s", e.getTaskDueDate()));
	                    }
	                		    else {
	                		   txtDate.setText( "Pending");
	               		    }
	                	}
	                else {
	                	imgTaskTypeIcon.setImageResource(R.drawable.open_task_icon);
	                	if (e.getTaskDueDate() != null && e.getTaskDueDate().length() > 0) {
	                		txtDate.setText(String.format("Due on: %s", e.getTaskDueDate()));
	                    }
	                		else {
	         	           txtDate.setText( "Open");
	            		    }
	                	}
	                txtDescription.setText(e.getTaskDescription());
                }
                else {
                	txtTitle.setText(e.getTaskTitle());
                	imgImportant.setVisibility(View.INVISIBLE);
                	imgTaskTypeIcon.setVisibility(View.INVISIBLE);
                	taskArrowIcon.setVisibility(View.INVISIBLE);
                	txtDate.setText("");
                	txtDescription.setText("");
                }
                                
                return view;
	     }
	 }
	
	 // Hides every ActionBar menu item on this screen.
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
         super.onCreateOptionsMenu(menu);
         getSupportMenuInflater().inflate(R.menu.actionbar_menu_gone, menu);
         for (int i = 0; i < menu.size(); i ++){
       	  menu.getItem(i).setVisible(false);
         }         
         return true;
 	 }


	@Override
	public void RelocationTasksResponded(int statusCode) {
		// && short-circuits, so the counter is lowered only for a non-200 status.
		if (statusCode != 200 && DecrementRequestCnt()) {
			FinalizeListView();
			FinalizeTabs();
		}
	}

	@Override
	public void RelocationTasksReturned(List<RelocationTask> tasks) {
	   super.LoadingMessage("",false);
	   for (RelocationTask item : tasks){
	      // Relocation tasks all share this fixed non-empty id, so their rows count as real tasks
	      // in the click handler and getView. An empty completed date makes their completed rows
	      // read just "Completed".
	      Task itemToAdd = new Task(
	    	      "PlaceholderId",
	    	      item.getTaskTitle(), 
	    	      item.getTaskDescription(),
	    	      item.getTaskDueDate(),
	    	      "", 
	    	      item.getTaskStatus(),
	    	      Task.TASK_TYPE_RELOCATION
	    	  );
	      masterList.add(itemToAdd);
	      if (item.getRequiredFields().size() > 0) {
	    	  // Copies the required field names into the list the Task constructor created, rather
	    	  // than sharing the source list.
	    	  for (String string : item.getRequiredFields()) {
	    		  itemToAdd.getRequiredFields().add(string);
	    	  }
	      }
	      if (item.getTaskStatus().equalsIgnoreCase(Task.TASK_STATUS_OPEN))
	    	  tasksOpen.add(itemToAdd);
	      else if (item.getTaskStatus().equalsIgnoreCase(Task.TASK_STATUS_PENDING))
	    	  tasksPending.add(itemToAdd);
	      else
	    	  tasksClosed.add(itemToAdd);
	   }
	   // As with personal tasks, only the last callback finalizes the list and chooses a tab.
	   if (DecrementRequestCnt()){
			FinalizeListView();
		    FinalizeTabs();
	   }
	}


	
}
