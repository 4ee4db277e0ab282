/*
 * Adds tap detection to the swipe-to-dismiss listener: each event goes to the superclass first,
 * and its result is both what onTouch returns and a veto on the tap. mDownPosition carries the
 * down's row to the up. Dismissed rows are removed straight from the list's adapter, which must be
 * an ArrayAdapter.
 */
package vn.fennetra.utils;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Touch listener of the cart list: a tap on a row is reported through OnItemClickListView, and a
 * row swiped sideways is removed from the list's ArrayAdapter (the cart). setEnabled(false) stops
 * the swipes only, e.g. while a row's amount wheel takes the sideways drags; taps still count.
 */
public class CustomDismissListener extends SwipeDismissListViewTouchListener {

	public interface OnItemClickListView {
		public void setOnClick(View view, int position);
	}

	private ListView mListView;
	private OnItemClickListView mOnItemClick;
	private int mSlop;
	private float mDownX;
	private float mDownY;
	private int mDownPosition = ListView.INVALID_POSITION;

	public CustomDismissListener(ListView listView, OnItemClickListView onItemClick) {
		super(listView, new OnDismissCallback() {
			@Override
			@SuppressWarnings("unchecked")
			public void onDismiss(ListView list, int[] reverseSortedPositions) {
				ArrayAdapter<Object> adapter = (ArrayAdapter<Object>) list.getAdapter();
				for (int position : reverseSortedPositions) {
					// Removal follows the given order; with positions high to low, removing 5
					// first leaves position 2 on the same item.
					adapter.remove(adapter.getItem(position));
				}
			}
		});
		mListView = listView;
		mOnItemClick = onItemClick;
		mSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		boolean handled = super.onTouch(view, event);
		int position = mListView.pointToPosition((int) event.getX(), (int) event.getY());
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getRawX();
			mDownY = event.getRawY();
			mDownPosition = position;
			break;
		case MotionEvent.ACTION_UP:
			// With a slop of 16 px, a 10 px drift still counts as a tap, and a 20 px move does
			// not.
			if (!handled && position != ListView.INVALID_POSITION && position == mDownPosition
					&& Math.abs(event.getRawX() - mDownX) <= mSlop
					&& Math.abs(event.getRawY() - mDownY) <= mSlop) {
				// getChildAt counts visible rows only: with first visible position 10, position 13
				// gives child 3.
				mOnItemClick.setOnClick(
						mListView.getChildAt(position - mListView.getFirstVisiblePosition()),
						position);
			}
			mDownPosition = ListView.INVALID_POSITION;
			break;
		case MotionEvent.ACTION_CANCEL:
			mDownPosition = ListView.INVALID_POSITION;
			break;
		}
		return handled;
	}
}
