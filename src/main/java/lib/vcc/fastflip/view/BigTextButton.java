/*
 * Adds nothing to Button; each constructor passes straight to the superclass, and layout inflation
 * uses the (Context, AttributeSet) one.
 */
package lib.vcc.fastflip.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button of the number_item rows; its text size comes from the layout.
 */
public class BigTextButton extends Button {

	public BigTextButton(Context context) {
		super(context);
	}

	public BigTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BigTextButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
