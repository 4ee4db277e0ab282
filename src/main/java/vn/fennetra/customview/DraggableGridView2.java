/*
 * Shows adapter items in a grid of columnCount columns and rowCount rows, and lets the user
 * long-press an item, drag a floating bitmap copy of it, and drop it at a new index. Touch
 * handling runs through mTouch: ACTION_DOWN records the start point, the long-click listener turns
 * a still press into a drag through animateDragged, ACTION_MOVE calls onDrag to move the copy and
 * open gaps, and ACTION_UP or ACTION_CANCEL calls onDrop to reorder the children. A separate scale
 * state pads every item and shows its remove button. That change is animated by runAnimate, which
 * redraws every 50 ms while drawChild draws scaled cached bitmaps. newPositions holds one
 * animated-slot entry per child and is kept in step with the children by addView, removeViewAt and
 * the layout code.
 */
package vn.fennetra.customview;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

import vn.fennetra.R;
import vn.fennetra.utils.OnOpenMenu;
import vn.fennetra.utils.Utils;

/**
 * Uses the adapter only to create views and item ids; selection is not supported.
 */
public class DraggableGridView2 extends AdapterView implements GestureDetector.OnGestureListener {
	/**
	 * Share of a column width an item takes before padding is worked out; also the end scale of
	 * the edit animation. For w=1000 and 2 columns: 500*0.95=475, padding=(1000-950)/3=16,
	 * childWidth=(1000-16)/2=492.
	 */
	public static float childRatio = 0.95f;
	/**
	 * Duration in milliseconds of each gap TranslateAnimation.
	 */
	public static int animT = 400;
	private static final int INVALID_INDEX = -1;
	// indicate the touching is happening
	private int touchState = 0;
	private static final int TOUCH_STATE_RESTING = 0;
	private static final int TOUCH_STATE_CLICK = 1;
	/**
	 * True while the grid is in the padded edit layout entered by animateScale(1, ...).
	 */
	private boolean scale_State = false;
	/**
	 * When true, the last child cannot be picked up by a long press.
	 */
	private boolean isLastGridView = false;
	/**
	 * Multiplier on the child size when centring the floating copy under the finger.
	 */
	float scales = 1.0f;
	private Paint mPaint;
	protected int columnCount = 2;
	protected int rowCount = 3;
	protected int padding;
	protected int childWidth;
	protected int childHeight;
	protected int listTop;
	protected int mTop; // margin top
	protected float lastDelta = 0;
	protected boolean isAnimate = false;
	/**
	 * -1 before any scale change, 1 while entering the edit layout, 2 after leaving it; drawChild
	 * uses it to pick the direction of the scale animation and onLayout re-enters edit mode when
	 * it is 1.
	 */
	protected int isScaleState = -1;
	private int indexPage = 0;

	protected int scroll = 0;
	private LinkedList<View> cachedItemViews = new LinkedList<View>();
	/**
	 * dragged is the child index being dragged, or -1; lastTarget is the index the drag points at,
	 * or -1 if no cell has been hit yet.
	 */
	protected int dragged = -1, lastX = -1, lastY = -1, lastTarget = -1;
	// scroll
	protected boolean enabled = false, touching = false;
	/**
	 * For each child, the slot the gap animation has visually moved it to, or -1 when it sits in
	 * its own slot.
	 */
	protected ArrayList<Integer> newPositions = new ArrayList<Integer>();
	private final static int LAYOUT_MODE_BELOW = 0;

	private final static int LAYOUT_MODE_ABOVE = 1;

	protected OnRearrangeListener onRearrangeListener;
	protected OnSinalRefresh mOnSingalRefresh;
	private AdapterView.OnItemClickListener onItemClickListener;
	private SwitchPageListener onSwitchPageListener;
	private Adapter mAdapter;
	private GestureDetector mGestureDetector = new GestureDetector(this);
	private OnOpenMenu onOpenMenu;
	// Screen height and the edge zone that triggers a page switch while dragging
	private int mWHeight;
	/**
	 * Edge zone size: 5% of screen height, e.g. 1920 px gives 96 px.
	 */
	private int mDelta;
	/** The camera instance used to obtain the base matrix for child animation */
	private Camera mCamera;
	/** The matrix used to scale the child bitmaps while animating */
	private Matrix mMatrix;

	public DraggableGridView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		// set enable to re-arrange the child view (setting custom index order
		// fro drawing)
		setChildrenDrawingOrderEnabled(true);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		mWHeight = displaymetrics.heightPixels;

		mDelta = mWHeight * 5 / 100;

	}

	public void setNumRow(int row) {

		this.rowCount = row;
	}

	public void setIndexPage(int indexpage) {
		this.indexPage = indexpage;
	}

	/**
	 * Dragging only works after this call, because it installs the touch and long-click listeners.
	 */
	public void setTouchViewItem() {
		this.setOnTouchListener(this.mTouch);
		this.setOnLongClickListener(mLongClickListener);
	}

	private OnLongClickListener mLongClickListener = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {

			if (touchState == TOUCH_STATE_CLICK) {

				int index = getContainingChildIndex(touchStartX, touchStartY);
				// Ignores presses outside every child, and presses on the last child when
				// isLastGridView is set.
				if (index != -1 &&(index != getChildCount() - 1 || !isLastGridView)) {

					lastTarget = index;
					longClickChild(index);
				}
			}
			return true;
		}
	};
	protected int touchStartX;
	protected int touchStartY;

	private void startTouch(MotionEvent ev) {

		// A second DOWN during a pending click keeps the first start point; an empty grid never
		// enters CLICK.
		if ((touchState != TOUCH_STATE_CLICK) && getChildCount() != 0) {

			touchStartX = (int) ev.getX();
			touchStartY = (int) ev.getY();
			touchState = TOUCH_STATE_CLICK;
		}
	}

	/**
	 * Hit test against each child's current hit rectangle; the lowest index that contains the
	 * point wins, -1 if none.
	 */
	private int getContainingChildIndex(int x, int y) {

		if (rectangle == null)
			rectangle = new Rect();
		for (int index = 0; index < getChildCount(); index++) {
			getChildAt(index).getHitRect(rectangle);
			if (rectangle.contains(x, y)) {
				return index;
			}
		}
		return -1;
	}

	/**
	 * Reports the long click to the AdapterView listener first, then starts the drag with this
	 * child as dragged.
	 */
	private void longClickChild(int index) {

		View itemView = getChildAt(index);
		long id = mAdapter.getItemId(index);
		OnItemLongClickListener listener = getOnItemLongClickListener();
		if (listener != null) {
			listener.onItemLongClick(DraggableGridView2.this, itemView, index, id);
		}

		if (index != -1) {
			dragged = index;
			animateDragged();
		}
	}

	/**
	 * Leaves the edit layout if it is shown and returns true, so a caller can treat the event as
	 * consumed; returns false otherwise.
	 */
	public boolean onBackStateScale() {
		boolean result = false;
		if (scale_State) {
			this.onOpenMenu.setSlidingEnable(false);
			animateScale(0, false, true, true);
			result = true;
		}
		return result;
	}

	private Rect rectangle;

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Every event also goes to the gesture detector so that onSingleTapUp can report item
		// clicks.
		this.mGestureDetector.onTouchEvent(e);

		return super.onTouchEvent(e);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Never takes events from the children.
		return false;
	}

	@Override
	public void setAdapter(Adapter adapt) {

		// A null adapter is ignored. The observer moves from the old adapter to the new one, and
		// one -1 entry is appended to newPositions per item.
		if (adapt != null) {
			if (this.mAdapter != null) {
				this.mAdapter.unregisterDataSetObserver(this.mCustomDataSetObserver);

			}
			this.mAdapter = adapt;
			this.mAdapter.registerDataSetObserver(this.mCustomDataSetObserver);
			for (int i = 0; i < this.mAdapter.getCount(); i++) {

				newPositions.add(-1);
			}
		}
	}

	@Override
	public Adapter getAdapter() {
		return this.mAdapter;
	}

	int iTotalChildAnimation = 0;
	int timeDrawDelay = 50;
	/**
	 * Number of animation frames: 250 / 50 = 5. iFlag keeps this start value as the divisor for
	 * the per-frame scale step.
	 */
	int iCount = 250 / timeDrawDelay;
	int iFlag = iCount;
	CustomDataSetObserver mCustomDataSetObserver = new CustomDataSetObserver();

	/**
	 * On any data change, clears every child and requests a layout, so onLayout refills the grid
	 * from item 0.
	 */
	private class CustomDataSetObserver extends DataSetObserver {
		@Override
		public void onChanged() {

			// Resets the flag while entering edit mode, so the animateScale(1, ...) call in
			// onLayout can apply the edit layout to the refilled children.
			if (isScaleState == 1) {
				scale_State = false;
			}

			removeAllViewsInLayout();

			// Clear all Views
			detachAllViewsFromParent();
			super.onChanged();
			// onLayout refills the emptied grid
			requestLayout();

		}
	};
	/**
	 * Redraws every timeDrawDelay ms while counting iCount from 5 down to 0, and drawChild reads
	 * iCount for the current scale. It then resets the counter, ends the animation and posts
	 * delayRefresh 300 ms later.
	 */
	Runnable runAnimate = new Runnable() {

		@Override
		public void run() {

			if (iCount > 0) {

				DraggableGridView2.this.invalidate();
				iCount--;
				DraggableGridView2.this.postDelayed(this, timeDrawDelay);
			} else {

				iCount = 250 / timeDrawDelay;
				isAnimate = false;
				DraggableGridView2.this.postDelayed(delayRefresh, 300);

			}
		}
	};
	/**
	 * Sends the refresh signal with true once the scale animation has finished.
	 */
	Runnable delayRefresh = new Runnable() {

		@Override
		public void run() {

			if (mOnSingalRefresh != null) {

				mOnSingalRefresh.OnRefresh(true, 0);
			}
		}
	};

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		if (this.mAdapter == null) {
			return;
		}

		this.mTop = getTop();
		int w = r - l;
		int h = getHeight();

		if (this.rowCount == 1) {

			this.childWidth = (w / this.columnCount);
			this.childWidth = Math.round(childWidth * childRatio);
			this.padding = (w - this.childWidth * this.columnCount) / (this.columnCount + 1);
			this.childWidth = (w - this.padding) / 2;
			// With a single row, one item fills the whole height minus one padding.
			this.childHeight = Math.round(h - this.padding);
		} else {

			// calculate the padding according to the real size of the this
			// view
			this.childWidth = (w / this.columnCount);
			this.childWidth = Math.round(childWidth * childRatio);
			this.padding = (w - this.childWidth * this.columnCount) / (this.columnCount + 1);
			this.childWidth = (w - this.padding) / 2;
			// h / rowCount is an integer division, so the rounding has no effect; 1000/3 gives
			// 333.
			this.childHeight = Math.round(h / rowCount);
		}

		// make and add the first time
		if (this.getChildCount() == 0) {
			// Refill starts from adapter item 0 on the first layout and after the observer cleared
			// the children.
			this.lastItemPosition = -1;
			this.fillListDown(this.listTop, 0);
			if (this.isScaleState == 1) {

				animateScale(1, false, false, true);
			}

		}
		positionItems(); // Position the newly placed children
		invalidate();
	}

	private int lastItemPosition;

	/**
	 * Appends adapter views after lastItemPosition. top and dy do not change inside the loop, so
	 * while top + dy is above the bottom edge, every remaining item is added; otherwise only the
	 * current row is completed.
	 */
	private void fillListDown(int top, int dy) {
		int bottomEdge = getHeight();
		Point topLeft;
		int itemsCount = this.mAdapter.getCount();
		while ((top + dy < bottomEdge || (lastItemPosition + 1) % columnCount > 0) && lastItemPosition < itemsCount - 1) {
			this.lastItemPosition++;

			topLeft = getCoordinatesFromIndex(lastItemPosition);
			// items added after setAdapter get their slot here
			while (newPositions.size() <= lastItemPosition)
				newPositions.add(-1);
			View view = this.mAdapter.getView(lastItemPosition, this.getCachedView(), this);
			addAndMeasureChild(view, LAYOUT_MODE_BELOW);
			if (this.rowCount == 1) {
				// In the single-row layout, even items start at x=0 and odd items span childWidth
				// plus padding from their column x.
				if (lastItemPosition % 2 == 0)
					view.layout(0, topLeft.y, 0 + this.childWidth, topLeft.y + this.childHeight + this.padding);
				else
					view.layout(topLeft.x, topLeft.y, topLeft.x + this.childWidth + this.padding, topLeft.y
							+ this.childHeight + this.padding);
			} else
				view.layout(topLeft.x, topLeft.y, topLeft.x + this.childWidth, topLeft.y + this.childHeight + this.padding);

		}
	}

	/**
	 * LAYOUT_MODE_ABOVE inserts the child at index 0 and any other mode appends it; new layout
	 * params default to the current child size.
	 */
	private void addAndMeasureChild(final View child, final int layoutMode) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(childWidth, childHeight);
		}
		addViewInLayout(child, layoutMode == LAYOUT_MODE_ABOVE ? 0 : -1, params, true);
		child.measure(childWidth, childHeight);

	}

	/**
	 * Removes and releases the floating drag copy; does nothing when no copy is shown.
	 */
	public void removeViewWindowManager() {
		if (mDragView != null) {
			mDragView.setVisibility(View.GONE);
			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			wm.removeView(mDragView);
			mDragView.setImageDrawable(null);
			mDragView.invalidate();
			mDragView = null;
		}
	}

	/**
	 * Tracks touches on the grid: starts a potential long click, moves the
	 * dragged view and drops it when the finger is lifted.
	 */
	private OnTouchListener mTouch = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent ev) {

			switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				lastX = (int) ev.getX();
				lastY = (int) ev.getY();
				touching = true;
				startTouch(ev);
				break;

			case MotionEvent.ACTION_UP:
			// a parent taking the gesture sends a cancel instead: the drag ends the same way
			case MotionEvent.ACTION_CANCEL:

				removeViewWindowManager();
				touchState = TOUCH_STATE_RESTING;
				if (dragged != -1)
					onDrop();
				touching = false;
				break;

			case MotionEvent.ACTION_MOVE:

				if (touchState == TOUCH_STATE_CLICK) {
					// A move of more than 10 px from the start cancels the pending long press,
					// since onLongClick then sees a resting state.
					if ((Math.abs(touchStartX - ev.getX()) > 10) || (Math.abs(touchStartY - ev.getY()) > 10)) {
						touchState = TOUCH_STATE_RESTING;
						touching = false;
						return false;
					}
				}

				int deltaY = lastY - (int) ev.getY();
				if (dragged != -1) {
					// the user is dragging
					onDrag(ev);
				}
				lastX = (int) ev.getX();
				lastY = (int) ev.getY();
				lastDelta = deltaY;

				break;
			}
			// The event is consumed only while an item is being dragged.
			return (dragged != -1) ? true : false;

		}
	};

	// ===========================================================================
	// Drag / Scroll
	// ===========================================================================

	private ImageView mDragView;
	/**
	 * Obtained on the first drag; the null check in animateDragged also uses it to build
	 * windowParams only once.
	 */
	private WindowManager windowManager;
	private WindowManager.LayoutParams windowParams;

	/**
	 * Centres the floating copy under the finger, in window coordinates offset by mTop. Cells
	 * outside the grid leave lastTarget unchanged, so the last gap stays open.
	 */
	protected void onDrag(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();

		int l = (int) (x - (childWidth * scales / 2));
		int t = (int) (y - (childHeight * scales / 2));

		this.windowParams.alpha = 1f;
		this.windowParams.x = l;
		this.windowParams.y = mTop + t;

		windowManager.updateViewLayout(mDragView, windowParams);

		int target = getIndexFromCoor(x, y);
		if (lastTarget != target) {
			if (target != INVALID_INDEX) {
				animateGap(target);
				lastTarget = target;
			}
		}
		if (this.onSwitchPageListener != null) {

			// Converts y to screen-height terms. With mWHeight 1920 and mDelta 96, y below 96 asks
			// for the previous page and y above 1824 asks for the next, once per move event while
			// in the zone.
			y = mTop + y;
			if (y < mDelta) {
				this.onSwitchPageListener.onSwitchPage(false);
			} else if (y > mWHeight - mDelta) {

				this.onSwitchPageListener.onSwitchPage(true);
			}
		}
	}

	/**
	 * If a cell was reached the children are reordered; otherwise the dragged child is put back in
	 * its own slot. Either way it is shown again and the drag state is cleared.
	 */
	protected void onDrop() {

		View v = getChildAt(dragged);
		if (lastTarget != -1) {

			reorderChildren();

		} else {

			Point xy = getCoordinatesFromIndex(dragged);
			v.layout(xy.x, xy.y, xy.x + childWidth, xy.y + childHeight);
		}
		if (v instanceof ImageView) {

			((ImageView) v).setAlpha(255);
		}
		v.setVisibility(View.VISIBLE);
		lastTarget = -1;
		dragged = -1;
		// The false refresh is skipped while a scale animation is running; that animation sends
		// its own refresh through delayRefresh.
		if (this.mOnSingalRefresh != null && !isAnimate) {

			this.mOnSingalRefresh.OnRefresh(false, 0);
		}
	}

	/**
	 * Enters the edit layout, snapshots the child, adds the snapshot as an ImageView window at the
	 * child's scaled position, then hides the real child so only the copy is seen.
	 */
	protected void animateDragged() {

		animateScale(1, true, true, false);
		View v = getChildAt(dragged);
		Point xy = getCoordinatesFromIndex(dragged);
		int left = xy.x + v.getWidth() / 2;
		int top = xy.y + v.getHeight() / 2;
		int l = (int) (left - (v.getWidth() * scales / 2));
		int t = (int) (top - (v.getHeight() * scales / 2));
		// Any earlier copy is removed before a new window is added.
		removeViewWindowManager();
		Bitmap bitmap = Utils.takeScreenshot(v);
		if (windowManager == null) {
			windowParams = new WindowManager.LayoutParams();
			windowParams.gravity = Gravity.TOP | Gravity.LEFT;

			windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
					| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
			windowParams.format = PixelFormat.TRANSLUCENT;
			windowParams.windowAnimations = 0;
		}
		windowParams.x = l;
		windowParams.y = mTop + t;
		ImageView mImageView = new ImageView(getContext());
		mImageView.setImageBitmap(bitmap);
		windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(mImageView, windowParams);
		windowParams.alpha = 0.5f;
		mDragView = mImageView;
		v.setVisibility(GONE);
		invalidate();
	}

	@Override
	public void postInvalidate() {
		super.postInvalidate();
	}

	/**
	 * opt 1 enters the edit layout only if it is not shown, opt 0 leaves it only if it is shown,
	 * and any other case just clears isAnimate. runAnimate is posted in every case, so a refresh
	 * always follows 300 ms after the 5 frames.
	 */
	protected void animateScale(int opt, boolean animation, boolean notify, boolean refresh) {
		isAnimate = animation;
		if (!scale_State && opt == 1) {

			// onOpenMenu is dereferenced here, so setOnOpenMenu must be called before edit mode
			// can be entered.
			this.onOpenMenu.setSlidingEnable(false);
			isScaleState = opt;

			for (int i = 0; i < this.getChildCount(); i++) {
				View view = getChildAt(i);
				RelativeLayout relate = (RelativeLayout) view.findViewById(R.id.layout_item);
				if (relate != null) {
					int paddingW = (int) Utils.convertDpToPixel(13, this.getContext());
					// The vertical padding follows the child aspect ratio. With childHeight 400
					// and childWidth 492, 5200/492 gives 10 dp against 13 dp horizontally.
					int paddingH = (int) Utils.convertDpToPixel((childHeight * 13) / childWidth, this.getContext());
					if (this.rowCount == 1) {

						relate.setPadding(paddingW, paddingH, paddingW, (int)(paddingH * 2.5));
					} else {
						relate.setPadding(paddingW, paddingH, paddingW, paddingH);
					}
				}
				Button btn = (Button) view.findViewById(R.id.btn_remove);
				if (btn != null) {

					btn.setVisibility(View.VISIBLE);
				}

				Point topLeft = this.getCoordinatesFromIndex(i);
				view.measure(childWidth, childHeight);

				view.layout(topLeft.x, topLeft.y, topLeft.x + view.getMeasuredWidth(), topLeft.y + childHeight);
				// Re-laying out does not change visibility, so the dragged child stays hidden
				// while its floating copy is shown.
				if (i == dragged)
					view.setVisibility(View.GONE);
			}
			scale_State = true;
		} else if (scale_State && opt == 0) {
			// With state 2, drawChild scales each child from 95% back up toward 100% instead of
			// from 105% down.
			isScaleState = 2;

			for (int i = 0; i < this.getChildCount(); i++) {
				View view = getChildAt(i);
				RelativeLayout relate = (RelativeLayout) view.findViewById(R.id.layout_item);
				if (relate != null) {
					relate.setPadding(0, 0, 0, 0);
				}
				Button btn = (Button) view.findViewById(R.id.btn_remove);
				if (btn != null) {

					btn.setVisibility(View.GONE);
				}
				Point topLeft = this.getCoordinatesFromIndex(i);

				view.measure(childWidth, childHeight);

				view.layout(topLeft.x, topLeft.y, topLeft.x + childWidth, topLeft.y + childHeight);
			}
			scale_State = false;
		} else {
			this.isAnimate = false;

		}
		post(runAnimate);

	}

	/**
	 * Finds where each non-dragged child would sit if the dragged item moved to target. Children
	 * between the two slots shift one step toward the dragged item's old slot; for dragged=1 and
	 * target=3, children 2 and 3 move to slots 1 and 2.
	 */
	protected void animateGap(int target) {
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (i == dragged)
				continue;
			int newPos = i;
			if (dragged < target && i >= dragged + 1 && i <= target) {
				newPos--;
			} else if (target < dragged && i >= target && i < dragged) {
				newPos++;
			}

			// animate
			int oldPos = i;
			// A child with no entry, or with -1, starts from its own slot.
			if (newPositions.size() > i && newPositions.get(i) != -1) {
				oldPos = newPositions.get(i);
			}
			if (oldPos == newPos)
				continue;

			Point oldXY = getCoordinatesFromIndex(oldPos);
			Point newXY = getCoordinatesFromIndex(newPos);
			// TranslateAnimation offsets are relative to the view's real layout position, so both
			// slots are turned into offsets from getLeft/getTop.
			Point oldOffset = new Point(oldXY.x - view.getLeft(), oldXY.y - view.getTop());
			Point newOffset = new Point(newXY.x - view.getLeft(), newXY.y - view.getTop());
			TranslateAnimation translate = new TranslateAnimation(Animation.ABSOLUTE, oldOffset.x, Animation.ABSOLUTE, newOffset.x,
					Animation.ABSOLUTE, oldOffset.y, Animation.ABSOLUTE, newOffset.y);
			translate.setDuration(animT);
			translate.setFillEnabled(true);
			// Fill-after keeps the child in its new slot until reorderChildren clears the
			// animations.
			translate.setFillAfter(true);
			view.clearAnimation();
			view.startAnimation(translate);

			newPositions.set(i, newPos);
		}
	}

	@Override
	public void draw(Canvas canvas) {

		super.draw(canvas);
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean more;

		if (!this.isAnimate) {
			more = super.drawChild(canvas, child, drawingTime);
		} else if (this.isAnimate) {

			// Draw the child's cached bitmap scaled around its center.
			child.buildDrawingCache();
			Bitmap bitmap = child.getDrawingCache();

			// Create the Camera instance if required and create the matrix.
			if (mCamera == null) {
				mCamera = new Camera();
			}

			mCamera.save();

			if (mMatrix == null) {
				mMatrix = new Matrix();
			}

			mCamera.getMatrix(mMatrix);
			mCamera.restore();

			// <-- translate to the image center and scale -->
			mMatrix.preTranslate(-(childWidth / 2), -(childHeight / 2));

			float fScales;
			if (this.isScaleState == 1) {

				this.iTotalChildAnimation = getChildCount() - 1;

				// Entering edit mode: with iCount from 5 down to 1, scale goes 1.05, 1.04 ...
				// 1.01. The leaving branch gives 0.95 up to 0.99.
				fScales = 1.0f + (1.0f - childRatio) / iFlag * DraggableGridView2.this.iCount;
			} else {
				this.iTotalChildAnimation = getChildCount();

				fScales = 1.0f - (1.0f - childRatio) / iFlag * DraggableGridView2.this.iCount;
			}

			mMatrix.postScale(fScales, fScales);

			mMatrix.postTranslate(child.getLeft() + childWidth / 2, child.getTop() + childHeight / 2);

			if (mPaint == null) {

				mPaint = new Paint();
				mPaint.setAntiAlias(true);
				mPaint.setFilterBitmap(true);
			}
			// <-- end -->
			canvas.drawBitmap(bitmap, mMatrix, mPaint);

			more = false;

		} else {

			more = super.drawChild(canvas, child, drawingTime);
		}

		return more;
	}

	/**
	 * Notifies the rearrange listener with the old and new index, detaches all children, moves the
	 * dragged child to lastTarget by adjacent swaps, and re-adds the children in the new order.
	 */
	protected void reorderChildren() {
		if (onRearrangeListener != null) {
			onRearrangeListener.onRearrange(dragged, lastTarget);
		}

		ArrayList<View> children = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).clearAnimation();
			children.add(getChildAt(i));
		}
		this.removeAllViewsInLayout();

		// Each pass moves dragged one step toward lastTarget, so the loop ends. Example [A,B,C]
		// with dragged 0 and lastTarget 2 gives [B,A,C] and then [B,C,A].
		while (dragged != lastTarget) {
			if (lastTarget == children.size()) // dragged and dropped to the
			// right of the last element
			{
				children.add(children.remove(dragged));
				dragged = lastTarget;
			} else if (dragged < lastTarget) // shift to the right
			{
				Collections.swap(children, dragged, dragged + 1);
				dragged++;
			} else if (dragged > lastTarget) // shift to the left
			{
				Collections.swap(children, dragged, dragged - 1);
				dragged--;
			}
		}
		for (int i = 0; i < children.size(); i++) {
			newPositions.set(i, -1);
			addView(children.get(i));
		}

		// onLayout is called directly so every re-added child is placed in its slot; the children
		// are present, so no refill happens.
		onLayout(true, getLeft(), getTop(), getRight(), getBottom());
	}

	/** Scroll */
	public void scrollToTop() {
		this.scroll = 0;
	}

	public void scrollToBottom() {
		this.scroll = Integer.MAX_VALUE;
		clampScroll();
	}

	/**
	 * Keeps scroll within half the view height past either end. Within 3 px of an end it snaps to
	 * that end; farther out, and only when no finger is down, it moves back a third of the way,
	 * e.g. -30 becomes -20.
	 */
	protected void clampScroll() {
		int stretch = 3, overreach = getHeight() / 2;
		int max = getMaxScroll();
		max = Math.max(max, 0);

		if (this.scroll < -overreach) {
			this.scroll = -overreach;
			this.lastDelta = 0;
		} else if (this.scroll > max + overreach) {
			this.scroll = max + overreach;
			this.lastDelta = 0;
		} else if (this.scroll < 0) {
			if (this.scroll >= -stretch) {
				this.scroll = 0;
			} else if (!this.touching) {
				this.scroll -= this.scroll / stretch;
			}
		} else if (this.scroll > max) {
			if (this.scroll <= max + stretch) {
				this.scroll = max;
			} else if (!this.touching) {
				this.scroll += (max - this.scroll) / stretch;
			}
		}
	}

	/**
	 * Content height minus view height. For 5 children in 2 columns: 3 rows, childHeight 400 and
	 * padding 16 give 1200 + 64 - 1200 = 64.
	 */
	protected int getMaxScroll() {

		int rowCount = (int) Math.ceil((double) getChildCount() / this.columnCount), max = this.childHeight * rowCount
				+ (rowCount + 1) * this.padding - getHeight();

		return max;
	}

	// ===========================================================================
	// Util
	// ===========================================================================

	public int getIndexFromCoor(int x, int y) {

		int col = getColOrRowFromCoor(x, false), row = getColOrRowFromCoor(y, true);
		int index;
		if (col == -1 || row == -1) // touch is between columns or rows
		{
			index = INVALID_INDEX;
		} else {

			index = row * this.columnCount + col;
			if (index >= getChildCount()) {
				index = INVALID_INDEX;
			}
		}
		return index;
	}

	/**
	 * Steps over cells of size plus padding after a leading padding. With padding 16 and
	 * childWidth 492, x=600 becomes 584, then 76 after one step, so column 1 is returned. A point
	 * in a gap, or at or before the first padding, gives -1.
	 */
	protected int getColOrRowFromCoor(int coor, boolean getRow) {
		coor -= this.padding;
		for (int i = 0; coor > 0; i++) {
			if (!getRow) {
				if (coor < this.childWidth)
					return i;
				coor -= this.childWidth + this.padding;
			} else {
				if (coor < this.childHeight)
					return i;
				coor -= this.childHeight + this.padding;
			}
		}
		return -1;
	}

	/**
	 * Probes a quarter of a child width to each side of the point. Hits in the same child, or in
	 * no child, give -1; otherwise it returns the insertion index, lowered by one when it lies
	 * after the dragged item.
	 */
	protected int getTargetFromCoor(int x, int y) {
		if (getColOrRowFromCoor(y + this.scroll, true) == -1) { // touch is
			// between
			// rows
			return -1;
		}
		int leftPos = getIndexFromCoor(x - this.childWidth / 4, y);
		int rightPos = getIndexFromCoor(x + this.childWidth / 4, y);

		if (leftPos == INVALID_INDEX && rightPos == INVALID_INDEX) { // touch is in the middle of
			// nowhere
			return INVALID_INDEX;
		}
		if (leftPos == rightPos) { // touch is in the middle of a child
			return INVALID_INDEX;
		}

		int target = INVALID_INDEX;

		if (rightPos > -1) {
			target = rightPos;
		} else if (leftPos > -1) {
			target = leftPos + 1;
		}
		if (this.dragged < target)
			return target - 1;
		return target;
	}

	/**
	 * x has no leading padding. For index 3 with 2 columns, childWidth 492, padding 16 and
	 * childHeight 400 in the multi-row layout, the point is (508, 400).
	 */
	protected Point getCoordinatesFromIndex(int index) {
		int column = index % this.columnCount;
		int row = index / this.columnCount;

		int x = (this.childWidth + this.padding) * column;
		int y = 0;
		if (rowCount == 1) {

			y = this.padding + (this.childHeight + this.padding) * row + this.listTop;
		} else {
			y = (this.childHeight) * row + this.listTop;
		}
		return new Point(x, y);
	}

	// ============================================================================
	// Interface
	// ============================================================================

	@Override
	public void addView(View child) {
		// Appends the child and a -1 newPositions entry, which keeps the two in step.
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		addViewInLayout(child, -1, params);

		newPositions.add(-1);
	}

	@Override
	public void removeViewAt(int index) {
		super.removeViewAt(index);
		// Removes the matching newPositions entry to keep indexes aligned with the children.
		newPositions.remove(index);

	}

	@Override
	protected int getChildDrawingOrder(int childCount, int itemNumber) {
		if (dragged == INVALID_INDEX)
			return itemNumber;
		if (itemNumber == childCount - 1)
			return dragged;
		if (itemNumber >= dragged)
			return itemNumber + 1;

		return itemNumber;
	}

	// ===========================================================================
	// Inner Classes
	// ===========================================================================

	public interface OnRearrangeListener {
		public abstract void onRearrange(int oldIndex, int newIndex);
	}

	@Override
	public void removeAllViewsInLayout() {
		super.removeAllViewsInLayout();
		// A refill after clearing starts again at the top.
		this.listTop = 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		MeasureSpec.getSize(heightMeasureSpec);
	}

	// ==============================================================
	// View Caching
	// ==============================================================
	private View getCachedView() {
		if (this.cachedItemViews.size() == 0) {
			return null; // There are no cached views
		} else {

			return this.cachedItemViews.removeFirst(); // Pop the first cached
			// view
		}
	}

	@Override
	public void setSelection(int position) {
		// Selection is not supported; the exception is only printed, so callers get no error.
		try {
			throw new UnsupportedOperationException("Not supported");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View getSelectedView() {
		return null;

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * Places existing children with the same geometry fillListDown uses for new ones.
	 */
	protected void positionItems() {
		for (int index = 0; index < getChildCount(); index++) {
			View item = getChildAt(index);
			Point xy = getCoordinatesFromIndex(index);

			if (this.rowCount == 1) {

				if (index % 2 == 0)
					item.layout(0, xy.y, xy.x + this.childWidth, xy.y + this.childHeight + this.padding);
				else
					item.layout(xy.x, xy.y, xy.x + this.childWidth + this.padding, xy.y + this.childHeight + this.padding);
			} else {
				item.layout(xy.x, xy.y, xy.x + this.childWidth, xy.y + this.childHeight + this.padding);
			}
		}
	}

	// ============================================================
	// public methods
	// ===========================================================
	public void setOnRearrangeListener(OnRearrangeListener l) {
		onRearrangeListener = l;
	}

	public void setOnSingalRefresh(OnSinalRefresh onSingalRefresh) {

		this.mOnSingalRefresh = onSingalRefresh;
	}

	@Override
	public void setOnItemClickListener(OnItemClickListener l) {
		this.onItemClickListener = l;
	}

	public void setOnSwitchPageListener(SwitchPageListener switchPagelistener) {
		this.onSwitchPageListener = switchPagelistener;
	}

	public interface SwitchPageListener {
		public abstract void onSwitchPage(boolean increment);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.GestureDetector.OnGestureListener#onDown(android.view.MotionEvent
	 * )
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.GestureDetector.OnGestureListener#onFling(android.view.MotionEvent
	 * , android.view.MotionEvent, float, float)
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.GestureDetector.OnGestureListener#onLongPress(android.view.MotionEvent
	 * )
	 */
	@Override
	public void onLongPress(MotionEvent e) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.GestureDetector.OnGestureListener#onScroll(android.view.
	 * MotionEvent, android.view.MotionEvent, float, float)
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.GestureDetector.OnGestureListener#onShowPress(android.view
	 * .MotionEvent)
	 */
	@Override
	public void onShowPress(MotionEvent e) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.GestureDetector.OnGestureListener#onSingleTapUp(android.view
	 * .MotionEvent)
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent ev) {

		// A tap while in edit mode, with no click listener, or off every item, goes to
		// onBackStateScale instead of a click.
		if (this.scale_State || this.onItemClickListener == null || this.getLastIndex() == INVALID_INDEX) {
			onBackStateScale();

		} else {
			// The parent argument is null and the id passed is the row of the item, e.g. index 3
			// with 2 columns gives 1.
			this.onItemClickListener.onItemClick(null, this.getChildAt(this.getLastIndex()), this.getLastIndex(), this.getLastIndex()
					/ this.columnCount);

		}
		return true;
	}

	public int getLastIndex() {

		// Same mapping as getIndexFromCoor, using the last touch point and adding the scroll
		// offset to y.
		int col = getColOrRowFromCoor(this.lastX, false), row = getColOrRowFromCoor(this.lastY + this.scroll, true);
		int index;
		if (col == -1 || row == -1) // touch is between columns or rows
		{
			index = INVALID_INDEX;
		} else {

			index = row * this.columnCount + col;
			if (index >= getChildCount()) {
				index = INVALID_INDEX;
			}
		}
		return index;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Attached again after a detach (a reused page): what the detach dropped is made again.
		if (newPositions == null) {
			mCustomDataSetObserver = new CustomDataSetObserver();
			mGestureDetector = new GestureDetector(this);
			// One -1 entry per current child, so newPositions lines up with the children already
			// attached.
			newPositions = new ArrayList<Integer>(Collections.nCopies(getChildCount(), -1));
			cachedItemViews = new LinkedList<View>();
		}
	}

	@Override
	protected void onDetachedFromWindow() {

		super.onDetachedFromWindow();
		// Releases the adapter, listeners and lists, and removes any floating copy so no window is
		// left on screen.
		dettachPreferenceObjects();
	}

	/**
	 * Drops the adapter, listeners and lists on detach, and removes a floating drag copy. The
	 * observer, gesture detector and lists are made again in onAttachedToWindow.
	 */
	private void dettachPreferenceObjects() {
		mAdapter = null;
		mCustomDataSetObserver = null;
		mGestureDetector = null;
		removeViewWindowManager();
		mTouch = null;
		mOnSingalRefresh = null;
		if (this.newPositions != null) {
			this.newPositions.clear();
		}
		this.newPositions = null;
		if (this.cachedItemViews != null) {
			this.cachedItemViews.clear();
		}
		this.cachedItemViews = null;
	}

	public boolean isLastGridView() {
		return isLastGridView;
	}

	public void setOnOpenMenu(OnOpenMenu onOpenMenu) {
		this.onOpenMenu = onOpenMenu;
	}

	/**
	 * Controls whether the last child can be picked up by a long press.
	 */
	public void setLastGridView(boolean isLastGridView) {
		this.isLastGridView = isLastGridView;
	}

}
