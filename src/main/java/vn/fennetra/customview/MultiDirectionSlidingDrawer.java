/*
 * FrameLayout offering the drawer members its caller uses. The handle and content children are
 * looked up by id on each call, and open() is a plain visibility change with no animation or
 * dragging. The open listener runs after the content is visible, so it sees the opened state.
 */
package vn.fennetra.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import vn.fennetra.R;

/**
 * The drawer of SlidingFragment, its only user, with the members it calls: a frame holding the
 * handle (id handle) and the content (id content); open() shows the content and tells the open
 * listener.
 */
public class MultiDirectionSlidingDrawer extends FrameLayout {

	private OnDrawerOpenListener mOnDrawerOpenListener;
	private OnDrawerCloseListener mOnDrawerCloseListener;

	public interface OnDrawerOpenListener {
		void onDrawerOpened();
	}

	public interface OnDrawerCloseListener {
		void onDrawerClosed();
	}

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Null when no child carries the id handle.
	 */
	public View getHandle() {
		return findViewById(R.id.handle);
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
		mOnDrawerOpenListener = listener;
	}

	public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
		mOnDrawerCloseListener = listener;
	}

	public void open() {
		findViewById(R.id.content).setVisibility(View.VISIBLE);
		if (mOnDrawerOpenListener != null) {
			mOnDrawerOpenListener.onDrawerOpened();
		}
	}
}
