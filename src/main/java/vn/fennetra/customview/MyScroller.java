/*
 * Produces x deltas for its listener from three sources. Drags report straight from onTouchEvent,
 * while flings and scroll() calls run a Scroller that animationHandler steps about once a frame,
 * each step reporting the change since lastScrollX. Every motion ends in justify, then a
 * MESSAGE_JUSTIFY run, then onFinished; isScrollingPerformed pairs each onStarted with one
 * onFinished.
 */
package vn.fennetra.customview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.widget.Scroller;

/**
 * Horizontal scrolling for the wheel: finger drags and flings are reported as x deltas to
 * onScroll. When the movement ends, onJustify lets the view snap with scroll(), and onFinished
 * follows once the snap is over.
 */
public class MyScroller {
	public interface ScrollingListener {
		void onStarted();

		/**
		 * Positive when the content moves right.
		 */
		void onScroll(int distance);

		void onFinished();

		void onJustify();
	}

	private static final int MESSAGE_SCROLL = 0;
	private static final int MESSAGE_JUSTIFY = 1;
	/**
	 * Under this many pixels from its end the animation is finished at once.
	 */
	private static final int MIN_DELTA_FOR_SCROLLING = 1;
	/**
	 * Delay between animation steps, about one frame.
	 */
	private static final int FRAME_DELAY = 16;

	private ScrollingListener listener;
	private GestureDetector gestureDetector;
	private Scroller scroller;
	private int lastScrollX;
	private float lastTouchedX;
	private boolean isScrollingPerformed;

	public MyScroller(Context context, ScrollingListener listener) {
		this.listener = listener;
		gestureDetector = new GestureDetector(context, new SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollX = 0;
				// The scroller runs opposite to the finger, as scroll() does.
				scroller.fling(0, 0, (int) -velocityX, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE, 0, 0);
				setNextMessage(MESSAGE_SCROLL);
				return true;
			}
		});
		// With long press on, the detector would stop reporting a fling once a finger had rested
		// long enough; with it off, a slow start can still fling.
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
	}

	/**
	 * Animates over time ms; the onScroll deltas add up to -distance, so scroll(offset, t) brings
	 * an offset back to 0.
	 */
	public void scroll(int distance, int time) {
		scroller.forceFinished(true);
		lastScrollX = 0;
		scroller.startScroll(0, 0, distance, 0, time);
		setNextMessage(MESSAGE_SCROLL);
		startScrolling();
	}

	public void stopScrolling() {
		// Pending messages still run: the next one finds the scroller finished and goes on to
		// justify or onFinished, by its kind.
		scroller.forceFinished(true);
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchedX = event.getX();
			// An interrupted motion gets no onFinished here; isScrollingPerformed stays set, so
			// the next move sends no second onStarted, and the later justify still ends with one
			// onFinished.
			scroller.forceFinished(true);
			clearMessages();
			break;
		case MotionEvent.ACTION_MOVE:
			// Deltas are truncated to whole pixels, and lastTouchedX moves only when the delta is
			// non-zero, so small moves add up: moves of 0.6 then 0.6 give 0, then 1, dropping 0.2.
			int distance = (int) (event.getX() - lastTouchedX);
			if (distance != 0) {
				startScrolling();
				listener.onScroll(distance);
				lastTouchedX = event.getX();
			}
			break;
		}
		// A fling keeps scrolling and justifies when it stops
		if (!onGesture(event) && (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL)) {
			justify();
		}
		return true;
	}

	/**
	 * True when the event started a fling.
	 */
	protected boolean onGesture(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	private void setNextMessage(int message) {
		clearMessages();
		animationHandler.sendEmptyMessage(message);
	}

	private void clearMessages() {
		animationHandler.removeMessages(MESSAGE_SCROLL);
		animationHandler.removeMessages(MESSAGE_JUSTIFY);
	}

	private Handler animationHandler = new Handler() {
		public void handleMessage(Message msg) {
			scroller.computeScrollOffset();
			int currX = scroller.getCurrX();
			int delta = lastScrollX - currX;
			lastScrollX = currX;
			if (delta != 0) {
				listener.onScroll(delta);
			}
			// Positions are ints, so with the value 1 this finishes only when currX equals finalX.
			if (Math.abs(currX - scroller.getFinalX()) < MIN_DELTA_FOR_SCROLLING) {
				scroller.forceFinished(true);
			}
			if (!scroller.isFinished()) {
				animationHandler.sendEmptyMessageDelayed(msg.what, FRAME_DELAY);
			} else if (msg.what == MESSAGE_SCROLL) {
				justify();
			} else {
				finishScrolling();
			}
		}
	};

	private void justify() {
		listener.onJustify();
		// Queued after onJustify, so a snap that the listener starts with scroll() runs as
		// MESSAGE_JUSTIFY and ends in finishScrolling rather than justifying again. With no snap,
		// the first message finds the scroller finished and calls onFinished.
		setNextMessage(MESSAGE_JUSTIFY);
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			listener.onStarted();
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			listener.onFinished();
			isScrollingPerformed = false;
		}
	}
}
