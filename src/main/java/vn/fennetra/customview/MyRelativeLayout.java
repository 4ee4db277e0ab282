/*
 * requestDisallowInterceptTouchEvent records each value before passing it up, and
 * dispatchTouchEvent reads it at every down before normal dispatch; only a later false request
 * turns the repeat off.
 */
package vn.fennetra.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that keeps a requestDisallowInterceptTouchEvent(true): every down clears that
 * request in the parents, so it is made again for each gesture that starts here.
 */
public class MyRelativeLayout extends RelativeLayout {
	/**
	 * Last value passed in, false until the first request.
	 */
	private boolean mDisallowIntercept;

	public MyRelativeLayout(Context context) {
		super(context);
	}

	public MyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		mDisallowIntercept = disallowIntercept;
		super.requestDisallowInterceptTouchEvent(disallowIntercept);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mDisallowIntercept && ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Made while the down is dispatched, the request covers the moves that follow, which
			// is when a parent would otherwise intercept.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return super.dispatchTouchEvent(ev);
	}
}
