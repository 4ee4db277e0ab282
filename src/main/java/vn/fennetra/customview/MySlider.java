/*
 * Feeds MyScroller only gestures whose down lands on the handle; since onGesture never reports a
 * fling, lifting the finger always leads straight to justify.
 */
package vn.fennetra.customview;

import android.content.Context;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * MyScroller for a slider handle: a drag starts only on the handle, and the handle follows the
 * finger without flinging.
 */
public class MySlider extends MyScroller {

	public MySlider(Context context, ScrollingListener listener) {
		super(context, listener);
	}

	/**
	 * False for a down outside handleBounds, so the rest of that gesture is not sent here.
	 */
	public boolean onTouchEvent(MotionEvent event, RectF handleBounds) {
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& !handleBounds.contains(event.getX(), event.getY())) {
			return false;
		}
		// Only the down is tested; later events pass here wherever they fall.
		return onTouchEvent(event);
	}

	@Override
	protected boolean onGesture(MotionEvent event) {
		return false;
	}
}
