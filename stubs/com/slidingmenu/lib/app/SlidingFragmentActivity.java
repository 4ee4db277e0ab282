// Stand-in for SlidingMenu (jfeinstein10) com.slidingmenu.lib.app.SlidingFragmentActivity: the content and the behind view share one SlidingMenu set as the window content.
package com.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu mSlidingMenu;
	private boolean mSlidingActionBarEnabled = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
		// both views are in the window, so findViewById also finds the views of the behind layout
		super.setContentView(mSlidingMenu);
	}

	@Override
	public void setContentView(int id) {
		// Only this overload routes into the SlidingMenu. The View overloads still reach the
		// window and replace it, unlike the library's activity.
		mSlidingMenu.setContent(getLayoutInflater().inflate(id, mSlidingMenu, false));
	}

	public void setBehindContentView(int id) {
		mSlidingMenu.setMenu(getLayoutInflater().inflate(id, mSlidingMenu, false));
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	/** the value is kept only: this stand-in slides the content view, never an action bar */
	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
		mSlidingActionBarEnabled = slidingActionBarEnabled;
	}

	public void showBehind() {
		mSlidingMenu.showBehind();
	}

	public void showAbove() {
		mSlidingMenu.showAbove();
	}

	public boolean isBehindShowing() {
		return mSlidingMenu.isBehindShowing();
	}

	/** turns opening and closing the behind view by touch on or off */
	public void setSlidingEnable(boolean isEnable) {
		mSlidingMenu.setSlidingEnabled(isEnable);
	}

	// Back closes the behind view first
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && isBehindShowing()) {
			showAbove();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
