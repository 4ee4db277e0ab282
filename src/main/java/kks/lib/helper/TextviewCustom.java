/*
 * A TextView that chooses between a bold and a regular font loaded from the app's assets, driven
 * by the "fontstyle" XML attribute. Every constructor ends in init, which reads the attribute and
 * then applies the matching Typeface. Both Typefaces are held in static fields shared by all
 * instances. onDraw replaces the normal drawing only for text that is vertically centered but not
 * horizontally centered.
 */
package kks.lib.helper;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class TextviewCustom extends TextView{
	/**
	 * Static caches: each font file is loaded on first request and then reused by every instance.
	 */
	private static Typeface typefaceHelveticaBold;
	private static Typeface typefaceHelveticaRegular;
	private boolean customDraw = false;

	String font = "";

	public TextviewCustom(Context context) {
		super(context);
		init(null);
	}

	public TextviewCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public TextviewCustom(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}
	
	/**
	 * With no attributes (the code-only constructor), font stays "" and the regular face is
	 * chosen.
	 */
	private void init(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MyTextView);
			font = typedArray.getString(R.styleable.MyTextView_fontstyle);
            // getString returns null when the attribute is absent; the empty string stops the
            // equals call in getTypefaceTextView from throwing.
            if (font == null) {
                font = "";
            }
	        typedArray.recycle();
	        
	        int verticalGravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
	        int horizontalGravity = getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
	        Logger.d("TEXT", String.format("Gravity: %d - %d", verticalGravity, horizontalGravity));
		}

		Typeface tf = getTypefaceTextView(getContext(), font);
		setTypeface(tf);
	}
	
    /**
     * Only the exact string "bold" selects the bold face; any other value, including "" or "Bold",
     * gives the regular one.
     */
    public Typeface getTypefaceTextView(Context context, String font) {
		Typeface tf = null;
		if (font.equals("bold")) {
			if (typefaceHelveticaBold == null) {
				typefaceHelveticaBold = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaWorldBold.ttf");
			}
			tf = typefaceHelveticaBold;
		}else {
			if (typefaceHelveticaRegular == null) {
				typefaceHelveticaRegular = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaWorldRegular.ttf");
			}
			tf = typefaceHelveticaRegular;
		}
    	return tf;
    }

	@Override
	protected void onDraw(Canvas canvas) {
		// Text that is not vertically centered, or is fully centered, takes the standard drawing
		// path.
		if ((getGravity() & Gravity.VERTICAL_GRAVITY_MASK) != Gravity.CENTER_VERTICAL) {
			super.onDraw(canvas);
			return;
		}
		
		if ((getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {
			super.onDraw(canvas);
			return;
		}

		// Vertically centered but not horizontally centered: draw the text at the left edge
		ColorStateList csl = getTextColors();
		int color = csl.getDefaultColor();
		int height = getHeight();
		float textSize = getTextSize();
		TextPaint textpaint = getPaint();
		textpaint.setColor(color);
		Logger.d("TEXT", String.format("Padding: %d", getPaddingTop()));
		// The text is drawn at x 0 with its baseline at half the height plus half the text size,
		// and padding is not applied. For example, height 100 and text size 20 give a baseline y
		// of 60. Only the default color is used, whatever the view's state.
		canvas.drawText(getText().toString(), 0, height/2 + textSize/2, textpaint);
	}
	
}
