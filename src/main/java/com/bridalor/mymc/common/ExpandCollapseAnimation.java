package com.bridalor.mymc.common;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Grows a hidden view from no height to its full height, or shrinks a shown view to no height and
 * then hides it. For a view that is not laid out yet, call setHeightForWrapContent first, so that
 * its full height is known.
 */
public class ExpandCollapseAnimation extends Animation {

	private View animatedView;
	private int fullHeight;
	private boolean isExpanding;

	public ExpandCollapseAnimation(View view, int duration) {
		setDuration(duration);
		animatedView = view;
		isExpanding = view.getVisibility() != View.VISIBLE;
		fullHeight = isExpanding ? view.getLayoutParams().height : view.getHeight();

		if (isExpanding) {
			view.getLayoutParams().height = 0;
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Measures the view at the screen's width with its height wrapping its content, and sets that
	 * height on its layout parameters.
	 */
	public static void setHeightForWrapContent(Activity activity, View view) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		view.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.getLayoutParams().height = view.getMeasuredHeight();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		ViewGroup.LayoutParams layoutParams = animatedView.getLayoutParams();
		if (interpolatedTime < 1.0f) {
			float shownPart = isExpanding ? interpolatedTime : 1.0f - interpolatedTime;
			layoutParams.height = (int) (fullHeight * shownPart);
		} else {
			// At the end the view wraps its content again, so later changes to it still show.
			layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			if (!isExpanding) {
				animatedView.setVisibility(View.GONE);
			}
		}
		animatedView.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
