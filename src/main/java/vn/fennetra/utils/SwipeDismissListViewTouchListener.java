/*
 * Touch listener that follows one gesture at a time. ACTION_DOWN records the row under the finger
 * and starts a VelocityTracker. ACTION_MOVE turns the gesture into a swipe once it is mostly
 * horizontal, then moves and fades the row. ACTION_UP either animates the row out and calls
 * performDismiss when the animation ends, or animates it back. reset() ends every gesture that
 * began on a row, so no tracker or down state carries over into the next one.
 */
package vn.fennetra.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Swipe a list row sideways to dismiss it: a row dragged past half the list width, or flung
 * sideways, slides out and the callback gets its position; a shorter drag slides it back. Set it
 * as the list's touch listener and makeScrollListener() as its scroll listener, so no swipe
 * starts while the list scrolls.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

	public interface OnDismissCallback {
		/**
		 * Positions of the dismissed rows, highest first; remove them from the list data in this
		 * order.
		 */
		public void onDismiss(ListView listView, int[] reverseSortedPositions);
	}

	private ListView mListView;
	private OnDismissCallback mCallback;
	/**
	 * Distance in pixels a finger must travel sideways before a drag counts as a swipe.
	 */
	private int mSlop;
	private int mMinFlingVelocity;
	private int mMaxFlingVelocity;
	private long mAnimationTime;
	/**
	 * When true, a new ACTION_DOWN is ignored and a started gesture no longer moves the row.
	 */
	private boolean mPaused;

	// cham hien tai
	private float mDownX;
	private float mDownY;
	private boolean mSwiping;
	private VelocityTracker mVelocityTracker;
	/**
	 * INVALID_POSITION between gestures.
	 */
	private int mDownPosition = ListView.INVALID_POSITION;
	private View mDownView;

	public SwipeDismissListViewTouchListener(ListView listView, OnDismissCallback callback) {
		ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
		mSlop = vc.getScaledTouchSlop();
		// Sixteen times the system minimum, so only a fast fling dismisses a row that was dragged
		// less than half the width.
		mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
		mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		mAnimationTime = listView.getContext().getResources()
				.getInteger(android.R.integer.config_shortAnimTime);
		mListView = listView;
		mCallback = callback;
	}

	/**
	 * false stops new swipes (e.g. while the list scrolls).
	 */
	public void setEnabled(boolean enabled) {
		mPaused = !enabled;
	}

	public AbsListView.OnScrollListener makeScrollListener() {
		return new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Disabled while a finger drags the list; enabled again when the list goes idle or
				// flings.
				setEnabled(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		};
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		int width = mListView.getWidth();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (mPaused) {
				return false;
			}
			// A press outside every row starts no gesture; mVelocityTracker stays null, so the
			// later events of that gesture fall through.
			int position = mListView.pointToPosition((int) event.getX(), (int) event.getY());
			if (position != ListView.INVALID_POSITION) {
				mDownPosition = position;
				// Child views cover only the visible rows, so the adapter position is shifted by
				// the first visible position to find the child.
				mDownView = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
				mDownX = event.getRawX();
				mDownY = event.getRawY();
				mVelocityTracker = VelocityTracker.obtain();
				mVelocityTracker.addMovement(event);
			}
			// the list still handles the press (click, scroll)
			return false;

		case MotionEvent.ACTION_MOVE:
			if (mVelocityTracker == null || mPaused) {
				break;
			}
			mVelocityTracker.addMovement(event);
			float deltaX = event.getRawX() - mDownX;
			float deltaY = event.getRawY() - mDownY;
			// A swipe starts only when sideways travel passes the slop and vertical travel is
			// under half of it: dx 40, dy 15 starts one; dx 40, dy 25 does not.
			if (!mSwiping && Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
				mSwiping = true;
				// Stops parent views from intercepting the rest of this gesture.
				mListView.requestDisallowInterceptTouchEvent(true);
				// the list drops its press and scroll for this gesture
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				mListView.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (mSwiping) {
				mDownView.setTranslationX(deltaX);
				// Alpha falls from 1 to 0 while the row moves half the width: on a 600 px list,
				// 150 px gives 0.5 and 300 px or more gives 0.
				mDownView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / width)));
				return true;
			}
			break;

		case MotionEvent.ACTION_UP:
			if (mVelocityTracker == null) {
				break;
			}
			// Saved before reset() clears it, so a swipe's UP is reported as consumed while a
			// tap's UP goes on to the list.
			boolean swiped = mSwiping;
			if (mSwiping) {
				float dX = event.getRawX() - mDownX;
				mVelocityTracker.addMovement(event);
				// Velocity in pixels per second.
				mVelocityTracker.computeCurrentVelocity(1000);
				float velocityX = mVelocityTracker.getXVelocity();
				float absVelocityX = Math.abs(velocityX);
				float absVelocityY = Math.abs(mVelocityTracker.getYVelocity());
				boolean dismiss = false;
				boolean toRight = false;
				// Past half the width the row is dismissed in the direction of travel, whatever
				// its speed.
				if (Math.abs(dX) > width / 2) {
					dismiss = true;
					toRight = dX > 0;
				} else if (mMinFlingVelocity <= absVelocityX && absVelocityX <= mMaxFlingVelocity
						&& absVelocityY < absVelocityX && (velocityX < 0) == (dX < 0)) {
					// Reached only by a fling: speed within the system range, faster sideways than
					// vertically, and in the direction the row was dragged. A fling back toward
					// the start slides the row back instead.
					dismiss = true;
					toRight = velocityX > 0;
				}
				if (dismiss) {
					// Copied to finals because reset() clears the fields before the animation
					// ends.
					final View dismissView = mDownView;
					final int dismissPosition = mDownPosition;
					dismissView.animate().translationX(toRight ? width : -width).alpha(0)
							.setDuration(mAnimationTime).setListener(new AnimatorListenerAdapter() {
								@Override
								public void onAnimationEnd(Animator animation) {
									performDismiss(dismissView, dismissPosition);
								}
							});
				} else {
					// Clearing the listener stops a dismiss listener left on this view's animator
					// from firing when the slide-back ends.
					mDownView.animate().translationX(0).alpha(1).setDuration(mAnimationTime)
							.setListener(null);
				}
			}
			reset();
			return swiped;

		case MotionEvent.ACTION_CANCEL:
			if (mVelocityTracker == null) {
				break;
			}
			if (mSwiping) {
				// A cancelled swipe is never dismissed; the row slides back.
				mDownView.animate().translationX(0).alpha(1).setDuration(mAnimationTime)
						.setListener(null);
			}
			reset();
			break;
		}
		return false;
	}

	private void reset() {
		// Must run only while a tracker is held; every caller checks mVelocityTracker for null
		// first.
		mVelocityTracker.recycle();
		mVelocityTracker = null;
		mDownX = 0;
		mDownY = 0;
		mDownView = null;
		mDownPosition = ListView.INVALID_POSITION;
		mSwiping = false;
	}

	/**
	 * The row view is put back in place for reuse, the callback removes the data, and the list is
	 * told its data changed.
	 */
	private void performDismiss(View dismissView, int dismissPosition) {
		dismissView.animate().setListener(null);
		// The row is restored before the callback, so the view the list reuses for another
		// position shows in place and opaque.
		dismissView.setTranslationX(0);
		dismissView.setAlpha(1);
		// Always a single position, so the highest-first order the callback expects holds
		// trivially.
		mCallback.onDismiss(mListView, new int[] { dismissPosition });
		ListAdapter adapter = mListView.getAdapter();
		// Adapters that are not BaseAdapter are not notified here; the callback has to refresh
		// those itself.
		if (adapter instanceof BaseAdapter) {
			((BaseAdapter) adapter).notifyDataSetChanged();
		}
	}
}
