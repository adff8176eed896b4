/*
 * Plain holder of an id, display text and selected flag; the no-argument constructor leaves id and
 * text null.
 */
package com.bridalor.mymc.common;

public class SimpleSpinnerListItem {

	private String itemId;
	private String itemDisplayText;
	private boolean isSelected;

	public SimpleSpinnerListItem(){
		
	}

	/**
	 * isSelected stays false here.
	 */
	public SimpleSpinnerListItem(String listItemId, String listItemDisplayText){
        this.itemId = listItemId;
        this.itemDisplayText = listItemDisplayText;
    }
	
	public String getItemId() {
		return itemId;
	}

	public void setItemId(String listItemId) {
		this.itemId = listItemId;
	}

	public String getItemDisplayText() {
		return itemDisplayText;
	}

	public void setItemDisplayText(String listItemDisplayName) {
		this.itemDisplayText = listItemDisplayName;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
