/*
 * Wraps a platform GestureDetector and adds the onUp it lacks, so one listener receives a whole
 * touch stream from down to release. onTouchEvent always feeds the detector first and only then
 * checks for the end of the stream, so a fling found on the final ACTION_UP reaches the listener
 * before onUp.
 */
package com.zentalix.android.flipfragment.opengl;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Passes the gestures of android.view.GestureDetector on to its listener, with its sign rules:
 * distanceY > 0 and velocityY < 0 mean the finger moves up. Every ACTION_UP or ACTION_CANCEL
 * also ends the gesture with onUp.
 */
public class GestureDetectorCustom {
	private GestureDetector mGestureDetector;
	private OnGestureListener mListener;

	public interface OnGestureListener {
		void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

		void onDown(MotionEvent e);

		void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

		void onUp(MotionEvent e);

		void onLongPress(MotionEvent e);
	}

	public GestureDetectorCustom(Context context, OnGestureListener listener) {
		mListener = listener;
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mListener.onDown(e);
				// onTouchEvent ignores the detector's result, so these true returns do not change
				// what the caller gets back.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				mListener.onScroll(e1, e2, distanceX, distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				mListener.onFling(e1, e2, velocityX, velocityY);
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				mListener.onLongPress(e);
			}
		});
	}

	/**
	 * Returns isEvent: whether the caller takes the event stream.
	 */
	public boolean onTouchEvent(MotionEvent ev, boolean isEvent) {
		mGestureDetector.onTouchEvent(ev);
		int action = ev.getActionMasked();
		// Masked actions keep ACTION_POINTER_UP apart, so onUp comes only when the last finger
		// lifts or the stream is cancelled.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mListener.onUp(ev);
		}
		return isEvent;
	}
}
