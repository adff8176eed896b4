// Stand-in for the SlidingMenu library's activity: a SherlockFragmentActivity whose content view
// becomes the above view of a SlidingMenu, with the behind view set by setBehindContentView.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {

	private SlidingMenu mSlidingMenu;

	public SlidingMenu getSlidingMenu() {
		if (mSlidingMenu == null)
			mSlidingMenu = new SlidingMenu(this);
		return mSlidingMenu;
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false));
	}

	@Override
	public void setContentView(View view) {
		getSlidingMenu().setContent(view);
		if (mSlidingMenu.getParent() == null)
			super.setContentView(mSlidingMenu);
	}

	public void setBehindContentView(int layoutResID) {
		setBehindContentView(getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false));
	}

	public void setBehindContentView(View view) {
		getSlidingMenu().setMenu(view);
	}

	public void toggle() {
		getSlidingMenu().toggle();
	}
}
