/*
 * Styles itself as a white bold label on a rounded red background and, when the target sits in a
 * ViewGroup, puts a FrameLayout in the target's slot holding the target and then the badge. The
 * corner comes from FrameLayout gravity and the margin on all four sides; applyLayoutParams writes
 * both after wrapping and after each setter.
 */
package com.bridalor.mymc.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Arrays;

/**
 * A small round-cornered count shown over a corner of a target view. The target is put into a
 * FrameLayout that takes its place in its parent, with the badge on top of it. The badge starts
 * hidden; show() and hide() switch it.
 */
public class BadgeView extends TextView {

	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;

	private static final int DEFAULT_MARGIN_DIP = 5;
	private static final int DEFAULT_BADGE_COLOR = Color.parseColor("#CC3333");

	private int badgePosition = POSITION_TOP_RIGHT;
	private int badgeMargin;

	public BadgeView(Context context, View target) {
		super(context);
		badgeMargin = dipToPixels(DEFAULT_MARGIN_DIP);

		// Eight radii, an x and a y for each of the four corners, all 8 dip; the null inset and
		// inner radii make the shape solid.
		float radius = dipToPixels(8);
		float[] radii = new float[8];
		Arrays.fill(radii, radius);
		ShapeDrawable background = new ShapeDrawable(new RoundRectShape(radii, null, null));
		background.getPaint().setColor(DEFAULT_BADGE_COLOR);
		setBackground(background);

		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setGravity(Gravity.CENTER);
		int padding = dipToPixels(5);
		setPadding(padding, 0, padding, 0);
		setVisibility(View.GONE);

		// Without a target in a ViewGroup the badge is styled but attached nowhere, and
		// applyLayoutParams then does nothing.
		if (target != null && target.getParent() instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) target.getParent();
			// The index and params are read before removal so the container takes the target's
			// exact slot and size; the target must leave its parent first, as a view can have only
			// one parent.
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams targetLayoutParams = target.getLayoutParams();
			parent.removeView(target);

			FrameLayout container = new FrameLayout(getContext());
			container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			parent.addView(container, index, targetLayoutParams);
			applyLayoutParams();
		}
	}

	/**
	 * The result is truncated: 5 dip at density 1.5 is 7.5 and becomes 7 pixels.
	 */
	private int dipToPixels(int dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
	}

	private void applyLayoutParams() {
		// Before the badge is in the container its params are not FrameLayout ones, so a setter
		// called then only stores its value.
		if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
			return;
		}
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
		switch (badgePosition) {
			case POSITION_TOP_LEFT:
				layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
				break;
			case POSITION_BOTTOM_LEFT:
				layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
				break;
			case POSITION_BOTTOM_RIGHT:
				layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
				break;
			// Any value that is not one of the other three constants, including
			// POSITION_TOP_RIGHT, gives top-right.
			default:
				layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
				break;
		}
		layoutParams.setMargins(badgeMargin, badgeMargin, badgeMargin, badgeMargin);
		setLayoutParams(layoutParams);
	}

	/**
	 * @param position one of the POSITION constants
	 */
	public void setBadgePosition(int position) {
		badgePosition = position;
		applyLayoutParams();
	}

	/**
	 * @param margin the badge's distance from the target's edges, in dip
	 */
	public void setBadgeMargin(int margin) {
		badgeMargin = dipToPixels(margin);
		applyLayoutParams();
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
