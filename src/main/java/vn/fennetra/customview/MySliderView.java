/*
 * A slide-to-pay control that draws a payment handle shifted right by a drag offset. Touches go to
 * a MySlider along with the handle's current rectangle, and the slider reports back through
 * scrollingListener. onScroll moves the offset and redraws, onJustify decides from the offset
 * whether payment is reached, and onFinished then calls the payment listener and disables the
 * view. Once payment is reached, touches are ignored until reset.
 */
package vn.fennetra.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import vn.fennetra.R;

public class MySliderView extends View {
	private MySlider slider;
	private boolean mIsPayment;
	private OnPaymentListener mPayment;
	/**
	 * Horizontal shift of the handle in pixels, summed from onScroll distances and zeroed by
	 * reset.
	 */
	private int scrollingOffset;
	private boolean isScrollingPerformed;
	private Drawable mDrawPayment;
	private int mPadding = 2;
	
	public interface OnPaymentListener {
		void onPayment();
	}
	public MySliderView(Context context) {
		super(context, null);
		mIsPayment = false;
		initData(context);
	}
	public MySliderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mIsPayment = false;
		initData(context);
	}
	/**
	 * Both constructors create the slider.
	 */
	private void initData(Context context) {
		// scrollingListener has an instance field initializer, so it is already set when a
		// constructor calls this.
		slider = new MySlider(getContext(), scrollingListener);
	}
	private void setDisable() {
		setEnabled(false);
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Uses the bounds set by the last DrawDrawable, so touches rely on the view having been
		// measured and drawn.
		if(!mIsPayment)
			return slider.onTouchEvent(ev, new RectF(
					mDrawPayment.getBounds()));
		else
			return false;
	}
	MyScroller.ScrollingListener scrollingListener = new MyScroller.ScrollingListener() {
		@Override
		public void onStarted() {
			isScrollingPerformed = true;
		}
		@Override
		public void onScroll(int distance) {
			scrollingOffset += distance;
			invalidate();
		}
		@Override
		public void onFinished() {
			if (isScrollingPerformed) {
				isScrollingPerformed = false;
			}
			if(mIsPayment){
				if(mPayment != null)
					mPayment.onPayment();
				setDisable();
			}
		}
		// Snaps the handle back, or to the end when dragged far enough to pay
		@Override
		public void onJustify() {
			// Example: width 600 and padding 2 give an initValue of 598, and a handle 100 wide
			// gives a maxValue of 598 - 150 = 448. An offset of 300 takes the first branch; an
			// offset of 460 passes 460 + 100 - 598 = -38 and marks payment.
			int initValue = getRight() - getLeft()
					- mPadding;
			int maxValue = (int) (initValue - 1.5 * mDrawPayment
					.getIntrinsicWidth());
			if (scrollingOffset < maxValue){
				slider.scroll(scrollingOffset, 1000);
				mIsPayment = false;
			} else {
				slider.scroll(scrollingOffset
						+ mDrawPayment.getIntrinsicWidth()
						- initValue, 1000);
				mIsPayment = true;
			}
		}
	};
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		InitResourceIfNecessary();
		// Width is whatever the parent offers; height is the handle plus padding, for example 80 +
		// 2 = 82.
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightDrawable = mDrawPayment.getIntrinsicHeight() + mPadding;
		setMeasuredDimension(widthSize, heightDrawable);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		DrawDrawable(canvas);
	}
	private void DrawDrawable(Canvas canvas) {
		Rect bounds = new Rect();
		// The handle is drawn 1 px inside the view's own top-left corner (the canvas is the
		// view's) and shifted right by the drag offset.
		bounds.left = 1 + scrollingOffset;
		bounds.top = 1;
		bounds.right = bounds.left + mDrawPayment.getIntrinsicWidth();
		bounds.bottom = bounds.top + mDrawPayment.getIntrinsicHeight();
		mDrawPayment.setBounds(bounds);
		mDrawPayment.draw(canvas);
	}
	private void InitResourceIfNecessary() {
		// Loaded on the first measure, so later draw, touch and justify steps find it set.
		if (mDrawPayment == null) {
			mDrawPayment = getContext().getResources().getDrawable(
					R.drawable.ic_button_payment);
		}
	}
	public void setPaymentListener(OnPaymentListener listener) {
		mPayment = listener;
	}
	public void reset(){
		// Returns the handle to its start and lets touches reach the slider again.
		scrollingOffset = 0;
		mIsPayment = false;
		isScrollingPerformed = false;
		invalidate();
	}
}
