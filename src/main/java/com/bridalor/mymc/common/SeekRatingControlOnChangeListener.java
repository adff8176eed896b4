/*
 * Callback that SeekRatingControl invokes with each new progress value.
 */
package com.bridalor.mymc.common;

public interface SeekRatingControlOnChangeListener {
	
	public void onRatingChanged(SeekRatingControl seekRatingControl, int progressValue, boolean fromUser);

}
