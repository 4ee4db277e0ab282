/*
 * Draws a horizontal row of titles, one for each item of mContent, which the user scrolls
 * sideways; the item at mCurrentIndex sits in the centre slot and is drawn in the selected colour.
 * Touches go to a MyScroller. Its listener callbacks move scrollingOffset through doScroll, snap
 * it in onJustify to whole unit widths while shifting mCurrentIndex, and reset it to 0 in
 * onFinished. onDraw recomputes mUnitWidth from the view width on every pass and lays each title
 * out from the index and the offset. It then draws a background, the visible titles and a focus
 * frame over the centre slot. Index changes from snapping or from setCurrentIndex are reported to
 * the registered OnCenterChangedClickListener.
 */
package vn.fennetra.customview;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import vn.fennetra.R;

public class MyWheelView extends View {
	public String TAG = MyWheelView.class.getSimpleName();

	/**
	 * Horizontal inset in pixels that drawOvalWithStroke clips on each side, so titles never draw
	 * into the outer 10 pixels of the view.
	 */
	private final int clipPadding = 10;
	private final Paint mPaintText = new Paint();
	/**
	 * Items to show; each one is drawn with its toString(). It is read on every draw and touch, so
	 * it must not be null.
	 */
	public ArrayList<?> mContent;
	private final Paint myPaint = new Paint();
	private NinePatchDrawable bgFocus;
	private NinePatchDrawable bgCurve;
	/**
	 * True between the scroller's onStarted and onFinished callbacks.
	 */
	private boolean isScrollingPerformed;
	/**
	 * Pixel shift added to every title's x position. Negative values move titles left, which
	 * onJustify turns into a higher index. It is reset to 0 when scrolling finishes.
	 */
	private int scrollingOffset;

	/**
	 * Item drawn in the centre slot. onDraw reads bounds.get(mCurrentIndex), so the index has to
	 * lie within mContent.
	 */
	private int mCurrentIndex;

	/**
	 * The unit width is width / (mDivideInto - 1), so this value must be at least 2.
	 */
	private int mDivideInto;

	private int mColorSelected;
	private int mColorText;
	private boolean mBoldText;

	/**
	 * Distance that onDraw uses to decide whether the centre title counts as selected and bold;
	 * see the percentages below.
	 */
	private float mCurrentOffset;

	private MyScroller scroller;
	/**
	 * Bridge from MyScroller back into this view: it moves scrollingOffset during a drag or fling
	 * and settles it onto a slot afterwards.
	 */
	MyScroller.ScrollingListener scrollingListener = new MyScroller.ScrollingListener() {
		public void onStarted() {
			isScrollingPerformed = true;
		}

		public void onScroll(int distance) {
			doScroll(distance);
		}

		public void onFinished() {
			if (isScrollingPerformed) {
				isScrollingPerformed = false;
			}
			scrollingOffset = 0;
			invalidate();
		}

		public void onJustify() {
			// Snaps the offset to whole slots. Example with mUnitWidth 100 and scrollingOffset
			// -160: change is 1 and deltaPosition is round(-1.6) = -2. The offset becomes -160 +
			// 200 = 40, the index grows by 2, and the remaining 40 pixels go to scroller.scroll.
			// An offset within 1 pixel of rest is left alone.
			if (Math.abs(scrollingOffset) > 1) {
				int oldPage = mCurrentIndex;
				int change = (scrollingOffset < 0) ? 1 : -1;
				int deltaPosition = Math.round(scrollingOffset / mUnitWidth);
				scrollingOffset += change * mUnitWidth * Math.abs(deltaPosition);
				mCurrentIndex = mCurrentIndex - deltaPosition;
				// Past either end, the index is clamped to the first or last item and the offset
				// is set to plus or minus half the view width before it is handed to the scroller.
				if (mCurrentIndex < 0) {
					scrollingOffset = getWidth() / 2;
					mCurrentIndex = 0;
				} else if (mCurrentIndex > mContent.size() - 1) {
					mCurrentIndex = mContent.size() - 1;
					scrollingOffset = -getWidth() / 2;
				}
				scroller.scroll(scrollingOffset, 0);
				// The listener fires only when snapping actually moved the index.
				if (mCurrentIndex != oldPage && mCenterItemChangeListener != null) {
					mCenterItemChangeListener.onCenterChange(mCurrentIndex);
				}
			}
		}
	};

	/**
	 * Pixel distance between neighbouring title centres. It is assigned only in
	 * calculateAllBounds, so it stays 0 until the first draw.
	 */
	private float mUnitWidth;

	/**
	 * Fractions of the width within which the centre title is drawn selected (0.25) or bold
	 * (0.05).
	 */
	private static final float SELECTION_FADE_PERCENTAGE = 0.25f;
	private static final float BOLD_FADE_PERCENTAGE = 0.05f;

	private OnCenterChangedClickListener mCenterItemChangeListener;

	public MyWheelView(Context context) {
		this(context, null);
	}

	public MyWheelView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.bemTitlePageIndicatorStyle);
	}

	public MyWheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Resource defaults, used when neither the XML attributes nor the style supply a value.
		Resources res = getResources();

		int defaultSelectedColor = res.getColor(R.color.default_title_indicator_selected_color);
		boolean defaultSelectedBold = res.getBoolean(R.bool.default_title_indicator_selected_bold);
		int defaultTextColor = res.getColor(R.color.default_title_indicator_text_color);
		float defaultTextSize = res.getDimension(R.dimen.default_title_indicator_text_size);
		int defaultDivideInto = res.getInteger(R.integer.default_divide_into);

		// Retrieve styles attributes
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitlePageIndicator, defStyle, R.style.Widget_TitlePageIndicator);

		mDivideInto = typedArray.getInteger(R.styleable.TitlePageIndicator_divideInto, defaultDivideInto);
		mColorSelected = typedArray.getColor(R.styleable.TitlePageIndicator_selectedColor, defaultSelectedColor);
		mColorText = typedArray.getColor(R.styleable.TitlePageIndicator_textColor, defaultTextColor);
		mBoldText = typedArray.getBoolean(R.styleable.TitlePageIndicator_selectedBold, defaultSelectedBold);
		float textSize = typedArray.getDimension(R.styleable.TitlePageIndicator_textSize, defaultTextSize);

		mPaintText.setTextSize(textSize);
		mPaintText.setAntiAlias(true);

		// The TypedArray goes back to the pool once all values are read and must not be used after
		// this.
		typedArray.recycle();
		mCurrentIndex = 0;
		initData(context);

	}

	/**
	 * Creates the scroller bound to scrollingListener and loads the two backgrounds; the casts
	 * require both drawables to be nine-patch images.
	 */
	private void initData(Context _context) {
		if (mContent == null) {
			mContent = new ArrayList<Object>();
		}
		scroller = new MyScroller(getContext(), scrollingListener);
		bgFocus = (NinePatchDrawable) _context.getResources().getDrawable(R.drawable.bg_focus_center);
		bgCurve = (NinePatchDrawable) _context.getResources().getDrawable(R.drawable.bg_curve);
	}

	private void doScroll(int distance) {
		int halfWidth = getWidth() / 2;
		// Example with width 400, mUnitWidth 100, index 2 and 5 items: maxwidth is 200 + 200 = 400
		// and minwidth is (2 - 5 - 1) * 100 - 200 = -600.
		int minwidth = (int) ((mCurrentIndex - mContent.size() - 1) * mUnitWidth) - halfWidth;
		int maxwidth = (int) (mCurrentIndex * mUnitWidth + halfWidth);
		// The range test uses the offset from before this step is added. Once the offset crosses a
		// limit, it is pinned there and the scroller is stopped instead of moving.
		if (scrollingOffset > maxwidth) {
			scrollingOffset = maxwidth;
			scroller.stopScrolling();
		} else if (scrollingOffset < minwidth) {
			scrollingOffset = minwidth;
			scroller.stopScrolling();
		} else {
			scrollingOffset += distance;
			invalidate();
		}
	}

	/**
	 * Calculate views bounds and scroll them according to the current index
	 */
	private ArrayList<RectF> calculateAllBounds(Paint paint) {
		ArrayList<RectF> list = new ArrayList<RectF>();
		int count = mContent.size();
		int widthParent = getWidth();
		int halfWidth = widthParent / 2;

		// Integer division: a 400-pixel view with mDivideInto 5 gives 400 / 4 = 100 pixels per
		// slot.
		mUnitWidth = ((widthParent) / (mDivideInto - 1));
		// Fil all of the rectangles in.
		for (int i = 0; i < count; i++) {
			// Calculate the width and the height.
			RectF rect = calcBounds(i, paint);
			// Item i is centred (i - mCurrentIndex) slots from the view centre, shifted by
			// scrollingOffset. Example: width 400, unit 100, index 2, item 3 of width 60 and
			// offset 0 give left = 100 + 200 - 30 = 270.
			float w = (rect.right - rect.left);
			float h = (rect.bottom - rect.top);

			// Move the rectangle into place.
			rect.left = (i - mCurrentIndex) * mUnitWidth + halfWidth - (w / 2) + scrollingOffset;
			rect.right = rect.left + w;
			rect.top = 0;
			rect.bottom = h;

			// Save the bounds based on their index.
			list.add(rect);
		}
		return list;
	}

	private RectF calcBounds(int index, Paint paint) {
		// Calculate the text bounds.
		RectF bounds = new RectF();
		// Only the size matters here: the rectangle starts at 0,0 and calculateAllBounds moves it
		// into place.
		bounds.right = paint.measureText(mContent.get(index).toString());
		bounds.bottom = paint.descent() - paint.ascent();
		return bounds;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// With no items the event is not consumed; otherwise the scroller decides.
		return (mContent.size() > 0) ? scroller.onTouchEvent(event) : false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// If we have content...
		if (mContent.size() < 1)
			return;

		// Saved so that the restore at the end undoes the clip set in drawOvalWithStroke.
		canvas.save();

		RectF myBounds = null;

		// The background is drawn before the clip is set, so it covers the whole view while the
		// titles are cut off clipPadding from each edge.
		drawOvalWithStroke(myBounds, canvas);
		// Calculate views bounds and display them.
		ArrayList<RectF> bounds = calculateAllBounds(mPaintText);
		int boundsSize = bounds.size();

		float halfWidth = getWidth() / 2f;
		@SuppressWarnings("unused")
		int top = getTop();
		// The bounds are in the view's own coordinates, so the visible range is 0 to the width.
		int left = 0;
		int right = getWidth();
		@SuppressWarnings("unused")
		int bottom = getBottom();
		int width = getWidth();
		@SuppressWarnings("unused")
		int height = getHeight();
		int page = mCurrentIndex;
		float offsetPercent;

		// offsetPercent is the distance to the nearer edge as a fraction of the width. Example:
		// width 400 and mCurrentOffset 50 give 0.125, which is selected but not bold; 0 gives
		// both.
		if (mCurrentOffset <= halfWidth) {
			offsetPercent = 1f * mCurrentOffset / width;
		} else {
			offsetPercent = 1f * (width - mCurrentOffset) / width;
		}

		boolean currentSelected = (offsetPercent <= SELECTION_FADE_PERCENTAGE);
		boolean currentBold = (offsetPercent <= BOLD_FADE_PERCENTAGE);
		float selectionFade = (SELECTION_FADE_PERCENTAGE - offsetPercent) / SELECTION_FADE_PERCENTAGE;

		RectF curPageBound = bounds.get(mCurrentIndex);
		float curPageWidth = curPageBound.right - curPageBound.left;
		// Now draw views...
		int alpha = mColorText >>> 24;
		// A title is drawn when either of its edges lies strictly inside the view, so a title
		// wider than the view, with both edges outside, is skipped.
		for (int i = 0; i < boundsSize; i++) {
			// Get the title's bounds.
			RectF bound = bounds.get(i);
			// Only if one side is visible.
			if ((bound.left > left && bound.left < right) || (bound.right > left && bound.right < right)) {
				boolean currentPage = (i == page);
				// Only the current page may be bold.
				mPaintText.setFakeBoldText(currentPage && currentBold && mBoldText);
				// Each visible title is drawn grey first, and the centre one is then redrawn on
				// top in the selected colour. The baseline at half the height plus a quarter of
				// the text height puts the text near the vertical middle.
				mPaintText.setColor(0xffa7a7a7);
				// Draw text as unselected
				canvas.drawText(mContent.get(i).toString(), bound.left, getHeight() / 2 + bound.height() / 4, mPaintText);
				
				if (currentPage && currentSelected) {
					// Draw the selected text over it
                	mPaintText.setColor(mColorSelected);
					canvas.drawText(mContent.get(i).toString(), bound.left, getHeight() / 2 + bound.height() / 4, mPaintText);
				}

			}
		}

		// Drawn after the titles, so the focus frame overlays the centre one.
		drawCenterRectangle(myBounds, canvas);

		// Restore canvas after drawing onto it.
		canvas.restore();
	}

	private void drawOvalWithStroke(RectF myBounds, Canvas canvas) {
		myPaint.reset();
		RectF myBounds1 = new RectF();
		myBounds1.top = 0;
		myBounds1.bottom = getHeight();
		myBounds1.left = 0;
		myBounds1.right = getWidth();
		if (bgCurve != null) {
			bgCurve.setBounds((int) myBounds1.left, (int) myBounds1.top, (int) myBounds1.right, (int) myBounds1.bottom);
			bgCurve.draw(canvas);
		}
		
		canvas.clipRect(clipPadding, 0, getWidth() - clipPadding, getHeight());
	}

	private void drawCenterRectangle(RectF myBounds, Canvas canvas) {
		myPaint.reset();
		RectF myBounds1 = new RectF();
		// Frame one slot wide, centred horizontally and inset by an eighth of the height at top
		// and bottom: an 80-pixel-tall view gives top 10 and bottom 70.
		myBounds1.top = getHeight() / 8;
		myBounds1.bottom = getHeight() - getHeight() / 8;
		myBounds1.left = getWidth() / 2 - mUnitWidth / 2;
		myBounds1.right = myBounds1.left + mUnitWidth;
		if (bgFocus != null) {
			bgFocus.setBounds((int) myBounds1.left, (int) myBounds1.top, (int) myBounds1.right, (int) myBounds1.bottom);
			bgFocus.draw(canvas);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is whatever the parent offers. Height is the exact size when one is given,
		// otherwise one line of text (descent minus ascent).
		int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		float measuredHeight;
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
		} else {
			RectF bounds = new RectF();
			bounds.bottom = mPaintText.descent() - mPaintText.ascent();
			measuredHeight = bounds.bottom - bounds.top;
		}
		setMeasuredDimension(measuredWidth, (int) measuredHeight);
	}

	public int getSelectedColor() {
		return mColorSelected;
	}

	public void setSelectedColor(int selectedColor) {
		this.mColorSelected = selectedColor;
		invalidate();
	}

	public boolean isSelectedBold() {
		return mBoldText;
	}

	public void setSelectedBold(boolean selectedBold) {
		this.mBoldText = selectedBold;
		invalidate();
	}

	public int getTextColor() {
		return mColorText;
	}

	public void setTextColor(int textColor) {
		mPaintText.setColor(textColor);
		this.mColorText = textColor;
		invalidate();
	}

	public float getTextSize() {
		return mPaintText.getTextSize();
	}

	/**
	 * Sets the text size.
	 * 
	 * @param textSize
	 *            Pixel size of the text.
	 */
	public void setTextSize(float textSize) {
		mPaintText.setTextSize(textSize);
		invalidate();
	}

	/**
	 * Set the typeface of the text
	 * 
	 * @param typeface
	 */
	public void setTypeface(Typeface typeface) {
		mPaintText.setTypeface(typeface);
		invalidate();
	}

	/**
	 * Get the typeface of the text
	 */
	public Typeface getTypeface() {
		return mPaintText.getTypeface();
	}

	public interface OnCenterChangedClickListener {
		public void onCenterChange(int position);
	}

	public void setOnCenterItemClickListener(OnCenterChangedClickListener listener) {
		this.mCenterItemChangeListener = listener;
	}

	/**
	 * Stores the list reference as given and requests no redraw. mCurrentIndex is left as it is,
	 * so it must still fit the new list.
	 */
	public void setContent(ArrayList<?> content) {
		mContent = content;
	}

	public int getCurrentIndex() {
		return mCurrentIndex;
	}

	/**
	 * Reports the index to the listener even when it is unchanged, and does not check the range.
	 */
	public void setCurrentIndex(int _index) {
		mCurrentIndex = _index;
		invalidate();

		if (mCenterItemChangeListener != null) {
			mCenterItemChangeListener.onCenterChange(_index);
		}
	}
}
