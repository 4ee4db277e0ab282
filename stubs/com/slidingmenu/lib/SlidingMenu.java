// Stand-in for SlidingMenu (jfeinstein10) com.slidingmenu.lib.SlidingMenu: the behind view lies under the above view, which moves aside to reveal it.
package com.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private View mBehind;
	private View mAbove;
	private boolean mBehindShowing = false;
	private boolean mSlidingEnabled = true;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mShadowWidth;
	private int mBehindOffset;
	private float mBehindScrollScale = 0.33f;

	// touch sliding
	private final int mTouchSlop;
	private final int mMarginThreshold;
	private float mDownX;
	private float mDownY;
	private boolean mSlid;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMarginThreshold = (int) (48 * context.getResources().getDisplayMetrics().density);
	}

	/** the view shown above (the activity content) */
	public void setContent(View view) {
		mAbove = view;
		addView(mAbove);
	}

	/** the view behind, under the content; its width leaves the behind offset free */
	public void setMenu(View view) {
		mBehind = view;
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.rightMargin = mBehindOffset;
		addView(mBehind, 0, params);
		mBehind.setVisibility(mBehindShowing ? View.VISIBLE : View.INVISIBLE);
	}

	public void showBehind() {
		mBehindShowing = true;
		mBehind.setVisibility(View.VISIBLE);
		placeAbove();
	}

	public void showAbove() {
		mBehindShowing = false;
		placeAbove();
		mBehind.setVisibility(View.INVISIBLE);
	}

	public boolean isBehindShowing() {
		return mBehindShowing;
	}

	// the above view keeps only the behind offset on screen while the behind shows
	private void placeAbove() {
		mAbove.setTranslationX(mBehindShowing ? Math.max(0, getWidth() - mBehindOffset) : 0);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		placeAbove();
	}

	public void setSlidingEnabled(boolean enabled) {
		mSlidingEnabled = enabled;
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void setShadowWidthRes(int resId) {
		// Only stored, so no shadow is drawn. The library draws one this wide beside the above
		// view.
		mShadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		if (mBehind != null) {
			((LayoutParams) mBehind.getLayoutParams()).rightMargin = mBehindOffset;
			mBehind.requestLayout();
		}
		placeAbove();
	}

	/**
	 * Only stored, so the behind view never moves. The library scrolls it by this fraction of the
	 * above view's travel.
	 */
	public void setBehindScrollScale(float scale) {
		mBehindScrollScale = scale;
	}

	// a horizontal drag opens (to the right) or closes (to the left) the behind view
	private boolean canSlide() {
		if (!mSlidingEnabled) {
			return false;
		}
		if (mBehindShowing) {
			return true;
		}
		return mTouchModeAbove == TOUCHMODE_FULLSCREEN
				|| (mTouchModeAbove == TOUCHMODE_MARGIN && mDownX <= mMarginThreshold);
	}

	private boolean slide(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		if (mSlid || !canSlide() || Math.abs(dx) < mTouchSlop || Math.abs(dx) < Math.abs(ev.getY() - mDownY)) {
			return mSlid;
		}
		mSlid = true;
		// Jumps straight to the end position, while the library follows the finger and animates
		// the rest.
		if (dx > 0) {
			showBehind();
		} else {
			showAbove();
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSlid = false;
			// while the behind shows, touches on the uncovered strip of the above view close it
			return mSlidingEnabled && mBehindShowing && mDownX >= mAbove.getTranslationX();
		case MotionEvent.ACTION_MOVE:
			return slide(ev);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSlid = false;
			return canSlide();
		case MotionEvent.ACTION_MOVE:
			slide(ev);
			break;
		case MotionEvent.ACTION_UP:
			if (!mSlid && mBehindShowing && mDownX >= mAbove.getTranslationX()) {
				showAbove();
			}
			break;
		}
		return true;
	}
}
