// Stand-in for the SlidingMenu library's view: it holds a behind (menu) view and an above (content)
// view; opening the menu shows the behind view. No animation, shadow, fade or touch sliding.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_FULLSCREEN = 1;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private View mAbove;
	private View mBehind;
	private int mBehindOffset;
	private boolean mMenuShowing;
	private OnOpenListener mOpenListener;
	private OnClosedListener mClosedListener;

	public SlidingMenu(Context context) {
		super(context);
	}

	/** Sets the above (content) view, which fills the menu while it is closed. */
	public void setContent(View view) {
		if (mAbove != null)
			removeView(mAbove);
		mAbove = view;
		addView(view, 0);
		applyVisibility();
	}

	/** Sets the behind (menu) view, which leaves the behind offset free at its right. */
	public void setMenu(View view) {
		if (mBehind != null)
			removeView(mBehind);
		mBehind = view;
		addView(view, behindLayoutParams());
		applyVisibility();
	}

	public void setOnOpenListener(OnOpenListener listener) {
		mOpenListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mClosedListener = listener;
	}

	public void showContent() {
		if (!mMenuShowing)
			return;
		mMenuShowing = false;
		applyVisibility();
		if (mClosedListener != null)
			mClosedListener.onClosed();
	}

	public void toggle() {
		if (mMenuShowing)
			showContent();
		else
			showMenu();
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		if (mBehind != null)
			mBehind.setLayoutParams(behindLayoutParams());
	}

	// Sliding by touch, the shadow, the fade and the scroll speed belong to drawing and touch,
	// which this stand-in does not do; the menu opens and closes only through the calls above.
	public void setSlidingEnabled(boolean enabled) {
	}

	public void setTouchModeAbove(int mode) {
	}

	public void setShadowWidthRes(int resId) {
	}

	public void setShadowDrawable(int resId) {
	}

	public void setBehindScrollScale(float scale) {
	}

	public void setFadeDegree(float degree) {
	}

	private void showMenu() {
		if (mMenuShowing)
			return;
		mMenuShowing = true;
		applyVisibility();
		if (mOpenListener != null)
			mOpenListener.onOpen();
	}

	private LayoutParams behindLayoutParams() {
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.rightMargin = mBehindOffset;
		return params;
	}

	private void applyVisibility() {
		if (mAbove != null)
			mAbove.setVisibility(mMenuShowing ? View.INVISIBLE : View.VISIBLE);
		if (mBehind != null)
			mBehind.setVisibility(mMenuShowing ? View.VISIBLE : View.GONE);
	}
}
