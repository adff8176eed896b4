/*
 * Compound rating widget: it inflates a layout holding a SeekBar and a header row, then builds one
 * numbered label per rating and highlights the label that matches the bar's progress. Dragging,
 * setCurrentRating and label taps all change the bar's progress, which reaches onProgressChanged;
 * that restyles the labels and notifies the optional listener. setRatingMax must run before any
 * label exists to highlight. No rating is cached, since the SeekBar's progress is the only stored
 * state.
 */
package com.bridalor.mymc.common;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bridalor.mymc.R;

public class SeekRatingControl extends LinearLayout {

	public SeekRatingControl(Context context) {
		super(context);

		cxt = context;

		LayoutInflater inflater = (LayoutInflater) cxt
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.common_seek_rating_control, this, true);

		// Runs after inflate so findViewById can reach the seek bar.
		SetupView();

	}

	private SeekRatingControlOnChangeListener ratingControlListener;
	private Context cxt;

	private void SetupView() {
		SeekBar sbRatingSelector = (SeekBar) findViewById(R.id.sbRatingSelector);
		sbRatingSelector
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progressValue, boolean fromUser) {
						// Restyles on every change, including those from setProgress, not only
						// user drags.
						ApplyRatingChange(progressValue);
						if (ratingControlListener != null) {
							ratingControlListener.onRatingChanged(
									SeekRatingControl.this, progressValue,
									fromUser);
						}
					}
				});
	}

	private void ApplyRatingChange(int currentRating) {
		// change rating text coloring/styliing
		LinearLayout linearLayoutSelectorHeader = (LinearLayout) findViewById(R.id.linearLayoutSelectorHeader);
		// Child index i stands for rating i because setRatingMax puts a blank spacer at index 0;
		// for example, rating 3 highlights the child at index 3, whose text is "3".
		for (int i = 0; i < linearLayoutSelectorHeader.getChildCount(); i++) {
			TextView txtRatingHeader = (TextView) linearLayoutSelectorHeader
					.getChildAt(i);
			// Rating 0 highlights nothing, since index 0 is the spacer rather than a label.
			if (currentRating == i
					&& (currentRating != 0)) {
				txtRatingHeader.setTypeface(Typeface.DEFAULT_BOLD);
				txtRatingHeader.setBackgroundColor(getResources().getColor(
						R.color.txt_blue));
				txtRatingHeader.setTextColor(getResources().getColor(
						android.R.color.white));
			} else {
				txtRatingHeader.setTypeface(Typeface.DEFAULT);
				txtRatingHeader.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				txtRatingHeader.setTextColor(getResources().getColor(
						android.R.color.black));
			}
		}
	}

	public void setCurrentRating(int currentRating) {
		SeekBar sbRatingSelector = (SeekBar) findViewById(R.id.sbRatingSelector);
		sbRatingSelector.setProgress(currentRating);

		// setProgress calls onProgressChanged only when the value actually changes, so styling is
		// reapplied here for the unchanged case as well.
		ApplyRatingChange(currentRating);
	}

	public int getCurrentRating() {
		SeekBar sbRatingSelector = (SeekBar) findViewById(R.id.sbRatingSelector);
		return sbRatingSelector.getProgress();
	}

	public void setRatingMax(int ratingMax) {
		SeekBar sbRatingSelector = (SeekBar) findViewById(R.id.sbRatingSelector);
		LinearLayout linearLayoutSelectorHeader = (LinearLayout) findViewById(R.id.linearLayoutSelectorHeader);
		// Drops earlier labels so that repeated calls rebuild the row instead of adding to it.
		if (linearLayoutSelectorHeader.getChildCount() > 0) {
			linearLayoutSelectorHeader.removeAllViews();
		}
		sbRatingSelector.setMax(ratingMax);

		// Add Text Header Items (so text is centered)
		LinearLayout.LayoutParams parmsLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
		// One params object is shared by every child; weight 1 gives each an equal slot, so
		// ratingMax 5 yields six equal columns, the spacer included.
		parmsLayoutParams.gravity = Gravity.CENTER;

		// Add Blank Space to make button \ slider alignment work out
		TextView txtRatingHeaderItem = new TextView(cxt);
		txtRatingHeaderItem.setLayoutParams(parmsLayoutParams);
		txtRatingHeaderItem.setText(" ");
		txtRatingHeaderItem.setTextSize(22);
		linearLayoutSelectorHeader.addView(txtRatingHeaderItem);

		for (int i = 0; i < ratingMax; i++) {
			txtRatingHeaderItem = new TextView(cxt);
			txtRatingHeaderItem.setLayoutParams(parmsLayoutParams);
			txtRatingHeaderItem.setText(Integer.toString(i + 1));
			txtRatingHeaderItem.setGravity(Gravity.CENTER);
			txtRatingHeaderItem.setTextSize(22);
			// The tag carries the rating that the click handler sets.
			txtRatingHeaderItem.setTag(Integer.valueOf(i + 1));
			txtRatingHeaderItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Goes through the seek bar, so the listener is told with fromUser false.
					setCurrentRating((Integer) v.getTag());
				}
			});
			linearLayoutSelectorHeader.addView(txtRatingHeaderItem);
		}
		// Applies the highlight for the current progress to the newly built labels.
		ApplyRatingChange(sbRatingSelector.getProgress());
	}

	public void setOnRatingControlListener(SeekRatingControlOnChangeListener listener) {
		ratingControlListener = listener;
	}
}
