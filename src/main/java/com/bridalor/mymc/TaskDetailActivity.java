/*
 * Shows the detail screen for one task, reading the task, its 1-based position and three
 * serialized task lists (open, pending, closed) from the launching intent's extras. The lists are
 * merged in that order, minus placeholder entries, and handed to a horizontal scroller along with
 * this activity, so it can call updatePagination when the selection changes. updatePagination
 * rewrites the "Item x of y" label and, through updateBreadcrumb, the header text and icon.
 * Tapping the breadcrumb text finishes the activity.
 */
package com.bridalor.mymc;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.bridalor.mymc.TasksActivity.Task;
import com.bridalor.mymc.controls.HorizontalTaskScroller;

import java.util.ArrayList;
import java.util.List;

public class TaskDetailActivity extends MainActivity {
	
	/**
	 * Key under which the launching intent stores the Serializable task shown first.
	 */
	public static String EXTRA_TASKDETAILACTIVITY_TASK_ITEM_KEY = "EXTRA_TASKDETAILACTIVITY_TASK_ITEM";
	
	/**
	 * Merged open, pending and closed tasks with placeholders removed; updatePagination reads it
	 * with a 1-based index.
	 */
	private List<Task> viewableTasks;
	/**
	 * Set only from the intent extras and used for the first header update.
	 */
	private Task currentTask;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {        
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.task_detail);

    	SetupView();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        
    	super.onCreateOptionsMenu(menu);  
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.actionbar_menu_gone, menu);
        
        // Hides every item now in the menu, including any added by the superclass, while still
        // returning true.
        for(int i = 0; i < menu.size(); i++)
        	menu.getItem(i).setVisible(false);
        
        return true;
    }

    private void SetupView()
    {
    	viewableTasks = new ArrayList<Task>();
    	
    	Bundle b = getIntent().getExtras();
    	
    	if(b != null){
    		
    		if(b.getSerializable(EXTRA_TASKDETAILACTIVITY_TASK_ITEM_KEY) != null)
    			currentTask = (Task)b.getSerializable(EXTRA_TASKDETAILACTIVITY_TASK_ITEM_KEY);
    		
    		//TEXTVIEW Task Pagination
    		TextView itemNumber = (TextView) findViewById(R.id.itemNumber);		
    		// task_index is treated as 1-based: with index 3 and count 10 the label reads "Item 3
    		// of 10".
    		itemNumber.setText("Item " + String.valueOf(b.getInt("task_index")) + " of " + String.valueOf(b.getInt("task_count")));

    		//Do not allow the addition of any tasks titled 'No Tasks Available' to the task scroller.
    		List<Task> tasksOpen = (List<Task>)b.getSerializable("tOpen");
    		List<Task> tasksPending = (List<Task>)b.getSerializable("tPending");
    		List<Task> tasksClosed = (List<Task>)b.getSerializable("tClosed");
    		
    		// Open, pending, closed order fixes each task's position in the scroller; any title
    		// containing the placeholder text anywhere is skipped.
    		for(Task t : tasksOpen)
    			if(!t.getTaskTitle().contains("No Tasks Available"))
    				viewableTasks.add(t);
    		
    		for(Task t : tasksPending)
    			if(!t.getTaskTitle().contains("No Tasks Available"))
    				viewableTasks.add(t);
    		
    		for(Task t : tasksClosed)
    			if(!t.getTaskTitle().contains("No Tasks Available"))
    				viewableTasks.add(t);
    		
    		int viewableTaskCount = viewableTasks.size();
    		
    		//TASKS UI
    		HorizontalTaskScroller horizontalScroller = (HorizontalTaskScroller) findViewById(R.id.horizontalScroller);
    		// Converts the 1-based task_index to the scroller's 0-based position, so 3 becomes 2.
    		horizontalScroller.setScrollerView(viewableTasks, this, b.getInt("task_index") - 1);
    	}
    	
       	// Runs whether or not extras were present.
       	updateBreadcrumb(currentTask);
		
		//LISTENERS
		TextView breadcrumbText = (TextView)findViewById(R.id.breadcrumbText);		
		breadcrumbText.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	finish();
	        }
	    });   
		
    }
    
    private void updateBreadcrumb(Task t)
    {
    	//Header
		if(t.getTaskType().toString().toLowerCase().contains("relocation")){
			
			TextView headerText = (TextView)findViewById(R.id.headerText);		
			headerText.setText(getString(R.string.tasks_legend_relocation_task));

			ImageView imageView = (ImageView)findViewById(R.id.imageView);
			imageView.setImageResource(R.drawable.menu_icon_relocation_white);
			
		}else{
			TextView headerText = (TextView)findViewById(R.id.headerText);		
			headerText.setText(getString(R.string.tasks_legend_personal_task));
			
			ImageView imageView = (ImageView)findViewById(R.id.imageView);
			imageView.setImageResource(R.drawable.menu_icon_tasks_white);
		}  
    }
    
    //Called after the Task has been changed in the scroller
    public void updatePagination(int idx, int totalTasks)
    {
    	//0 index and 1 page -> add 1
    	if(idx == 0 && totalTasks == 1)
    		idx = 1;
    	
    	TextView itemNumber = (TextView) findViewById(R.id.itemNumber);		
		itemNumber.setText("Item " + String.valueOf(idx) + " of " + String.valueOf(totalTasks));
		
		// idx is 1-based here, so idx 2 shows viewableTasks.get(1); the earlier bump of 0 to 1 for
		// a single task keeps this from reading index -1.
		updateBreadcrumb(viewableTasks.get(idx - 1));
    }
    
    
    
    /******************************************************
     * RELOCATION TASK INFO
     ******************************************************/
    private String BuildRelocationTaskRequiredFieldList(Task t)
    {
        StringBuilder s = new StringBuilder();
        
        if(t.getRequiredFields() != null && t.getRequiredFields().size() > 0) {
        	    	
	    	for(String r : t.getRequiredFields()) {	    		
	    		// Each field becomes a bullet line plus a blank line, so fields A and B give "•A",
	    		// blank, "•B", blank, using the platform line separator.
	    		s.append(String.format("\u2022%s%s", r, System.getProperty("line.separator")));
	    		s.append(System.getProperty("line.separator"));
	    	}	    	
        } else {
        	// Used when the field list is null or empty.
        	s.append("No requirements to complete.");
        }
        
        return s.toString(); 
    }  
}
