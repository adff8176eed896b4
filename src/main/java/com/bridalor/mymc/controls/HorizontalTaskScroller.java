/*
 * Shows tasks as a row of pages, one per task, that the user swipes through one page at a time.
 * setScrollerView builds every page up front and installs the touch handling, so it has to run
 * before the first layout pass, where onLayout reads the activity it stores. A fast horizontal
 * fling moves one page through the gesture listener; any other release snaps to the nearest page.
 * currentPosition and mActiveFeature hold the shown page index, and each change is reported to the
 * activity as a 1-based page of taskSize.
 */
package com.bridalor.mymc.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridalor.mymc.R;
import com.bridalor.mymc.Sirva;
import com.bridalor.mymc.TaskDetailActivity;
import com.bridalor.mymc.TasksActivity;

import java.util.ArrayList;
import java.util.List;

public class HorizontalTaskScroller extends HorizontalScrollView{
	/**
	 * Copy of the task list; the fling handler uses its size to keep the page index in range.
	 */
	private ArrayList mItems = null;
    private int mActiveFeature = 0;
    /**
     * Minimum horizontal travel in pixels and minimum speed in pixels per second for a motion to
     * count as a page fling.
     */
    private static final int SWIPE_MIN_DISTANCE = 5;
    private static final int SWIPE_THRESHOLD_VELOCITY = 300;
    private GestureDetector mGestureDetector;
    TaskDetailActivity parentView;
	private Sirva appState;

	private int currentPosition;
	private int taskSize;
	
	public HorizontalTaskScroller(Context context) {
		super(context);
	}

	public HorizontalTaskScroller(Context context,AttributeSet attrs){
		super(context,attrs);
	}
	
	public HorizontalTaskScroller(Context context,AttributeSet attrs,int defaultStyle){
		super(context, attrs, defaultStyle);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
	    super.onLayout(changed, l, t, r, b);
	    DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
	    int width = metrics.widthPixels;
	    this.getScrollX();
	    // Every layout pass jumps straight back to the stored page: for page 2 on a
	    // 1080-pixel-wide screen this scrolls to x = 2160.
	    int cpX = currentPosition * width;
	    this.scrollTo(cpX, 0);
	    parentView.updatePagination(currentPosition+1, taskSize);
	}
	
	public void setScrollerView(List<TasksActivity.Task> tasks, TaskDetailActivity act, int curPos)
	{
		// This row becomes the scroll view's only child, and a scroll view accepts only one direct
		// child, so this method works once per instance.
		LinearLayout view= new LinearLayout(this.getContext());
		view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		view.setOrientation(LinearLayout.HORIZONTAL);
		this.addView(view);
		parentView = act;
		currentPosition = curPos;
		mActiveFeature = curPos;
		mItems = new ArrayList<TasksActivity.Task>(tasks);
		
		/* Determine Screen Width */
	    DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
	    int width = metrics.widthPixels;
	    
	    taskSize = tasks.size();
		
		for(int i=0;i<taskSize; i++)
		{
			TasksActivity.Task currentTask = tasks.get(i);
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View taskDetailView = inflater.inflate(R.layout.task_detail_item, view,false);
			// Each page is exactly one screen wide, which makes the page index times the width the
			// page's left edge.
			taskDetailView.setLayoutParams(new FrameLayout.LayoutParams(width,FrameLayout.LayoutParams.MATCH_PARENT));
			
			// Only tasks whose type is "Relocation", in any letter case, show the instructions and
			// the list of required fields.
			if(currentTask.getTaskType().equalsIgnoreCase("Relocation")) {
				((LinearLayout)taskDetailView.findViewById(R.id.linearLayoutRelocationTaskInstructions)).setVisibility(View.VISIBLE);
				((LinearLayout)taskDetailView.findViewById(R.id.trRequiredFields)).setVisibility(View.VISIBLE);
				((TextView)taskDetailView.findViewById(R.id.lblRequiredFields)).setText((BuildRelocationTaskRequiredFieldList(currentTask)));
			} else {
				((LinearLayout)taskDetailView.findViewById(R.id.linearLayoutRelocationTaskInstructions)).setVisibility(View.GONE);
				((LinearLayout)taskDetailView.findViewById(R.id.trRequiredFields)).setVisibility(View.GONE);
			}
	        ((TextView)taskDetailView.findViewById(R.id.lblTaskTitle)).setText(currentTask.getTaskTitle());
	        if(currentTask.getTaskDescription() != null) {
	        	((TextView)taskDetailView.findViewById(R.id.lblTaskDesc)).setText(currentTask.getTaskDescription());
	        }
	        
	        // A null or empty due date or completed date hides its whole row instead of leaving a
	        // blank label.
	        if(currentTask.getTaskDueDate() != null && currentTask.getTaskDueDate().length() > 0) {
	        	 ((TextView)taskDetailView.findViewById(R.id.lblTaskDueDate)).setText(currentTask.getTaskDueDate());
	        } else {
	        	((LinearLayout)taskDetailView.findViewById(R.id.trDueDateRow)).setVisibility(View.GONE);
	        }
	        
	        if(currentTask.getTaskCompletedDate() != null && currentTask.getTaskCompletedDate().length() > 0) {
	        	((TextView)taskDetailView.findViewById(R.id.lblTaskCompletedDate)).setText(currentTask.getTaskCompletedDate());
	        } else {
	        	((LinearLayout)taskDetailView.findViewById(R.id.trCompletedDateRow)).setVisibility(View.GONE);
	        }
	        
	        if(currentTask.getTaskMilestoneName() != null && currentTask.getTaskMilestoneName().length() > 0) {
	        	((LinearLayout)taskDetailView.findViewById(R.id.trMilestoneRow)).setVisibility(View.VISIBLE);
	        	 ((TextView)taskDetailView.findViewById(R.id.lblMilestoneDesc)).setText(currentTask.getTaskMilestoneName());
	        } else {
	        	((LinearLayout)taskDetailView.findViewById(R.id.trMilestoneRow)).setVisibility(View.GONE);
	        }

	        ((TextView)taskDetailView.findViewById(R.id.lblTaskStatus)).setText(currentTask.getTaskStatus());
		      
	        view.addView(taskDetailView);
		}
		
		this.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// The gesture detector sees each event first; when it reports a fling, onFling has
				// already moved mActiveFeature, so only the stored position and the pagination
				// need syncing.
				if (mGestureDetector.onTouchEvent(event)) {
					currentPosition = mActiveFeature;
					parentView.updatePagination(mActiveFeature+1, taskSize);
					return true;
				}
				
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					
					int scrollX = getScrollX();
					int featureWidth = v.getMeasuredWidth();
					// Adding half a page before the integer division rounds to the nearest page:
					// with a width of 1080 and scrollX 1700, (1700 + 540) / 1080 = 2, so the view
					// settles at 2160.
					mActiveFeature = ((scrollX + (featureWidth/2))/featureWidth);
					int scrollTo = mActiveFeature*featureWidth;
				    smoothScrollTo(scrollTo, 0);
				    // Later layout passes keep this page.
				    currentPosition = mActiveFeature;
				    parentView.updatePagination(mActiveFeature+1, taskSize);
				    
				    return true;
				}
				else {
				    // Returning false for moves and downs lets the scroll view drag the content
				    // with the finger.
				    return false;
				 }
			}
		});
		
		   // The detector is created after the listener is set, which is fine because the listener
		   // only reads it once touches arrive.
		   mGestureDetector = new GestureDetector(new MyGestureDetector());
	}
	
	/**
	 * Each required field becomes a bullet followed by two line separators, so items are separated
	 * by a blank line. For example, fields A and B give "•A", a blank line, "•B", a blank line. A
	 * null or empty list gives the fallback sentence.
	 */
	private String BuildRelocationTaskRequiredFieldList(TasksActivity.Task t) {
		StringBuilder s = new StringBuilder();
	
		if(t.getRequiredFields() != null && t.getRequiredFields().size() > 0) {
			for(String r : t.getRequiredFields()){
				 s.append(String.format( "\u2022%s%s", r, System.getProperty("line.separator") ));
				 s.append(System.getProperty("line.separator"));
			}
		}
		
		if(s.length() == 0)
			s.append("No requirements to complete.");
		
		return s.toString();
	}
	
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
	    @Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	        try {
	            // A start point to the right of the end point means the finger moved left, which
	            // advances one page. The index stays capped at the last task, so with four tasks
	            // page 3 stays page 3.
	            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	            	
	            	// Page positions here use the scroller's measured width, while the pages and
	            	// onLayout use the screen width, so they line up when the scroller spans the
	            	// screen.
	            	int featureWidth = HorizontalTaskScroller.this.getMeasuredWidth();
	            	mActiveFeature = (mActiveFeature < (mItems.size() - 1))? mActiveFeature + 1:mItems.size() -1;
	            	HorizontalTaskScroller.this.smoothScrollTo(mActiveFeature*featureWidth, 0);
	            	return true;
	            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	                // For left to right swipe
	            	int featureWidth = HorizontalTaskScroller.this.getMeasuredWidth();
	            	// A rightward swipe steps back one page and never goes below page 0.
	            	mActiveFeature = (mActiveFeature > 0)? mActiveFeature - 1:0;
	            	HorizontalTaskScroller.this.smoothScrollTo(mActiveFeature*featureWidth, 0);
	            	return true;
	            }
	        } catch (Exception e) {
	        	// After an error, or any motion below the thresholds, the method returns false,
	        	// and the touch handler falls back to snapping on release.
	        	Log.e("Fling", "There was an error processing the Fling event:" + e.getMessage());
	        }
	        return false;
	    }
	}
}
