package vn.fennetra.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import vn.fennetra.R;

/**
 * A sliding drawer that opens in any of four directions: the handle (attr handle) and the content
 * (attr content) slide together; dragging or tapping the handle opens and closes it. With
 * direction topToBottom or leftToRight the content lies before the handle and the drawer opens
 * away from the top or left edge; with bottomToTop or rightToLeft it lies after the handle.
 * topOffset is the space left when open, bottomOffset how far the closed handle hangs out.
 */
public class MultiDirectionSlidingDrawer extends ViewGroup {
	/**
	 * Values of the direction attribute.
	 */
	public static final int ORIENTATION_TTB = 0;
	public static final int ORIENTATION_BTT = 1;
	public static final int ORIENTATION_LTR = 2;
	public static final int ORIENTATION_RTL = 3;

	private static final int ANIMATION_DURATION = 300;
	private static final int ANIMATION_FRAME_DURATION = 16;

	private int mHandleId;
	private int mContentId;
	private View mHandle;
	private View mContent;
	private boolean mVertical;
	/**
	 * True when the content lies before the handle (top or left).
	 */
	private boolean mInvert;
	private int mTopOffset;
	private int mBottomOffset;
	private boolean mAllowSingleTap;
	private boolean mAnimateOnClick;

	private boolean mExpanded;
	private boolean mTracking;
	private boolean mAnimating;
	private int mTouchDelta;
	private int mTouchStart;
	private int mTouchSlop;
	private int mMinFlingVelocity;
	private VelocityTracker mVelocityTracker;
	private Scroller mScroller;
	private final Rect mFrame = new Rect();

	private OnDrawerOpenListener mOnDrawerOpenListener;
	private OnDrawerCloseListener mOnDrawerCloseListener;

	public interface OnDrawerOpenListener {
		void onDrawerOpened();
	}

	public interface OnDrawerCloseListener {
		void onDrawerClosed();
	}

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiDirectionSlidingDrawer, defStyle, 0);
		int direction = a.getInt(R.styleable.MultiDirectionSlidingDrawer_direction, ORIENTATION_BTT);
		mVertical = direction == ORIENTATION_TTB || direction == ORIENTATION_BTT;
		mInvert = direction == ORIENTATION_TTB || direction == ORIENTATION_LTR;
		mHandleId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_handle, 0);
		mContentId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_content, 0);
		mTopOffset = (int) a.getDimension(R.styleable.MultiDirectionSlidingDrawer_topOffset, 0);
		mBottomOffset = (int) a.getDimension(R.styleable.MultiDirectionSlidingDrawer_bottomOffset, 0);
		mAllowSingleTap = a.getBoolean(R.styleable.MultiDirectionSlidingDrawer_allowSingleTap, true);
		mAnimateOnClick = a.getBoolean(R.styleable.MultiDirectionSlidingDrawer_animateOnClick, true);
		a.recycle();
		if (mHandleId == 0 || mContentId == 0) {
			throw new IllegalArgumentException("The handle and content attributes are required");
		}
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		mScroller = new Scroller(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHandle = findViewById(mHandleId);
		mContent = findViewById(mContentId);
		if (mHandle == null || mContent == null) {
			throw new IllegalArgumentException("The handle and content must be children of the drawer");
		}
		mContent.setVisibility(View.GONE);
	}

	public View getHandle() {
		return mHandle;
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
		mOnDrawerOpenListener = listener;
	}

	public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
		mOnDrawerCloseListener = listener;
	}

	/**
	 * Opens at once, without animation.
	 */
	public void open() {
		setExpanded(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		measureChild(mHandle, widthMeasureSpec, heightMeasureSpec);
		if (mVertical) {
			int height = heightSize - mHandle.getMeasuredHeight() - mTopOffset;
			mContent.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		} else {
			int width = widthSize - mHandle.getMeasuredWidth() - mTopOffset;
			mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(widthSize, heightSize);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mTracking || mAnimating) {
			return;
		}
		layoutAt(mExpanded ? getOpenedPosition() : getClosedPosition());
	}

	/**
	 * Lays the handle out with its leading edge (top or left) at position, the content beside it.
	 */
	private void layoutAt(int position) {
		int handleWidth = mHandle.getMeasuredWidth();
		int handleHeight = mHandle.getMeasuredHeight();
		int contentWidth = mContent.getMeasuredWidth();
		int contentHeight = mContent.getMeasuredHeight();
		if (mVertical) {
			int handleLeft = (getWidth() - handleWidth) / 2;
			mHandle.layout(handleLeft, position, handleLeft + handleWidth, position + handleHeight);
			int contentTop = mInvert ? position - contentHeight : position + handleHeight;
			mContent.layout(0, contentTop, contentWidth, contentTop + contentHeight);
		} else {
			int handleTop = (getHeight() - handleHeight) / 2;
			mHandle.layout(position, handleTop, position + handleWidth, handleTop + handleHeight);
			int contentLeft = mInvert ? position - contentWidth : position + handleWidth;
			mContent.layout(contentLeft, 0, contentLeft + contentWidth, contentHeight);
		}
	}

	private int getLength() {
		return mVertical ? getHeight() : getWidth();
	}

	private int getHandleLength() {
		return mVertical ? mHandle.getHeight() : mHandle.getWidth();
	}

	private int getHandlePosition() {
		return mVertical ? mHandle.getTop() : mHandle.getLeft();
	}

	private int getOpenedPosition() {
		int handleLength = mVertical ? mHandle.getMeasuredHeight() : mHandle.getMeasuredWidth();
		return mInvert ? getLength() - handleLength - mTopOffset : mTopOffset;
	}

	private int getClosedPosition() {
		int handleLength = mVertical ? mHandle.getMeasuredHeight() : mHandle.getMeasuredWidth();
		return mInvert ? -mBottomOffset : getLength() - handleLength + mBottomOffset;
	}

	private int getEventPosition(MotionEvent event) {
		return (int) (mVertical ? event.getY() : event.getX());
	}

	/**
	 * Moves handle and content together, kept between the closed and opened positions.
	 */
	private void moveHandle(int position) {
		int opened = getOpenedPosition();
		int closed = getClosedPosition();
		position = Math.max(Math.min(opened, closed), Math.min(Math.max(opened, closed), position));
		int delta = position - getHandlePosition();
		if (mVertical) {
			mHandle.offsetTopAndBottom(delta);
			mContent.offsetTopAndBottom(delta);
		} else {
			mHandle.offsetLeftAndRight(delta);
			mContent.offsetLeftAndRight(delta);
		}
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_DOWN || mAnimating) {
			return mTracking;
		}
		mHandle.getHitRect(mFrame);
		if (!mFrame.contains((int) event.getX(), (int) event.getY())) {
			return false;
		}
		mTracking = true;
		mContent.setVisibility(View.VISIBLE);
		mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(event);
		mTouchStart = getEventPosition(event);
		mTouchDelta = mTouchStart - getHandlePosition();
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mTracking) {
			return false;
		}
		mVelocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			moveHandle(getEventPosition(event) - mTouchDelta);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocity = mVertical ? mVelocityTracker.getYVelocity() : mVelocityTracker.getXVelocity();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mTracking = false;
			boolean tap = Math.abs(getEventPosition(event) - mTouchStart) < mTouchSlop;
			if (tap && mAllowSingleTap && event.getAction() == MotionEvent.ACTION_UP) {
				if (mAnimateOnClick) {
					animateTo(!mExpanded);
				} else {
					setExpanded(!mExpanded);
				}
			} else if (Math.abs(velocity) > mMinFlingVelocity) {
				// A fling goes the way the finger moved: toward the opened or the closed end
				boolean towardOpened = (getOpenedPosition() > getClosedPosition()) == (velocity > 0);
				animateTo(towardOpened);
			} else {
				int position = getHandlePosition();
				animateTo(Math.abs(position - getOpenedPosition()) < Math.abs(position - getClosedPosition()));
			}
			break;
		}
		return true;
	}

	/**
	 * Slides to the opened or closed end, then reports the new state.
	 */
	private void animateTo(final boolean open) {
		final int start = getHandlePosition();
		int end = open ? getOpenedPosition() : getClosedPosition();
		mAnimating = true;
		mContent.setVisibility(View.VISIBLE);
		mScroller.startScroll(start, 0, end - start, 0, ANIMATION_DURATION);
		post(new Runnable() {
			@Override
			public void run() {
				boolean more = mScroller.computeScrollOffset();
				moveHandle(mScroller.getCurrX());
				if (more) {
					postDelayed(this, ANIMATION_FRAME_DURATION);
				} else {
					mAnimating = false;
					setExpanded(open);
				}
			}
		});
	}

	/**
	 * Sets the state and lays the drawer out at its end.
	 */
	private void setExpanded(boolean open) {
		if (open) {
			openDrawer();
		} else {
			closeDrawer();
		}
		requestLayout();
	}

	private void openDrawer() {
		mContent.setVisibility(View.VISIBLE);
		if (mExpanded) {
			return;
		}
		mExpanded = true;
		if (mOnDrawerOpenListener != null) {
			mOnDrawerOpenListener.onDrawerOpened();
		}
	}

	private void closeDrawer() {
		mContent.setVisibility(View.GONE);
		if (!mExpanded) {
			return;
		}
		mExpanded = false;
		if (mOnDrawerCloseListener != null) {
			mOnDrawerCloseListener.onDrawerClosed();
		}
	}
}
