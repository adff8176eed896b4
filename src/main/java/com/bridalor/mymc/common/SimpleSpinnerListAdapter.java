/*
 * Array adapter that shows each SimpleSpinnerListItem's display text in the platform spinner
 * layouts, plus a static helper that selects a spinner row by item id. Both view methods reuse the
 * recycled row or inflate a new one, then cast its root to TextView.
 */
package com.bridalor.mymc.common;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

public class SimpleSpinnerListAdapter extends ArrayAdapter<SimpleSpinnerListItem> {
    private Activity context;
    /**
     * Same list handed to super, so positions here match getPosition.
     */
    List<SimpleSpinnerListItem> data = null;



	public SimpleSpinnerListAdapter(Activity context, List<SimpleSpinnerListItem> objects) {

        super(context, android.R.layout.simple_spinner_item, objects);
		this.context = context;
        this.data = objects;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            // attachToRoot false gives the row parent-based layout params without adding it.
            row = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
        }

        SimpleSpinnerListItem item = data.get(position);
      
        // A null item leaves a recycled row's previous text showing.
        if (item != null) {
	    	TextView valueText = (TextView) row;
            valueText.setText(item.getItemDisplayText());

        }

	    return row;
    }
    
    @Override
    public View getDropDownView(int position, View row, ViewGroup parent)
    {
        if (row == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            row = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }
        
        SimpleSpinnerListItem item = data.get(position);
        if (item != null) {
            TextView valueText = (TextView) row;
            valueText.setText(item.getItemDisplayText());
        }  
        
         return row;
    }
    
    
    public static void SetSimpleSpinnerSelectedAtId(Spinner simpleSpinner, String setIdToSelect, List<SimpleSpinnerListItem> listItems){
		// Stays at row 0 when no id matches or listItems is empty.
		int selectIdx = 0;
		SimpleSpinnerListAdapter adapter = (SimpleSpinnerListAdapter) simpleSpinner.getAdapter();
		for (SimpleSpinnerListItem item : listItems){
	        if (item.getItemId().equals(setIdToSelect)) {
	           	// getPosition matches by equals, which SimpleSpinnerListItem does not override, so
	           	// listItems must hold the adapter's own instances.
	           	selectIdx = adapter.getPosition(item);
	            break;
	        }       	
		}
    	
        simpleSpinner.setSelection(selectIdx); 
    }
}
