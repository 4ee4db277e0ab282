/*
 * Shows a popup below an anchor view whose content is a single bold, centred header with the
 * msgFunction text. loadData lets the base class prepare, adds the header, then shows the popup.
 * showPopup places the popup from the anchor's screen rectangle and moves the arrow image under
 * the anchor's centre. Tapping rlUserCondition dismisses it.
 */
package vn.fennetra.customview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vn.fennetra.R;

public class ShareActionPopup extends ActionPopup {

	/**
	 * Container that insertUI appends the header to; it is set in CreateGUI.
	 */
	LinearLayout mUIContent;

	public ShareActionPopup(View lAnchor) {
		super(lAnchor);
	}

	@Override
	protected void CreateGUI() {
		LayoutInflater inflater = (LayoutInflater) mAnchor.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View lRoot = inflater.inflate(R.layout.share_action_popup, null);

		mUIContent = (LinearLayout) lRoot
				.findViewById(R.id.action_popup_content);
		RelativeLayout rl = (RelativeLayout) lRoot
				.findViewById(R.id.rlUserCondition);
		rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopup.dismiss();
			}
		});
		setContentView(lRoot);
	}

	private void insertUI() {
			// Skipped while CreateGUI has not set the container; each call appends one more header
			// view.
			if (mUIContent != null) {
				   TextView headerTextView = new TextView(mAnchor.getContext());
				   headerTextView.setText(mAnchor.getContext().getResources().getString(R.string.msgFunction));
				   headerTextView.setTextSize(22f);
				   headerTextView.setPadding(0, 0, 0, 7);
				   headerTextView.setTypeface(null, Typeface.BOLD);
				   LinearLayout.LayoutParams paramsHeader = new LinearLayout.LayoutParams(
				     LinearLayout.LayoutParams.MATCH_PARENT,
				     LinearLayout.LayoutParams.WRAP_CONTENT);
				   
				   headerTextView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
				   headerTextView.setLayoutParams(paramsHeader);
				   mUIContent.addView(headerTextView); 
			}
	}

	@Override
	protected void setAnimation() {
		mPopup.setAnimationStyle(R.style.Animations_GrowFromTop);
	}

	@Override
	public void loadData() {
		super.loadData();
		insertUI();
		showPopup();
	}

	@Override
	protected void showPopup() {
		super.showPopup();

		ImageView arrow = (ImageView) mRoot
				.findViewById(R.id.img_action_popup_arrow);
		arrow.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		int[] location = new int[2];
		mAnchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0]
				+ mAnchor.getWidth(), location[1] + mAnchor.getHeight());

		WindowManager wm = (WindowManager) mAnchor.getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int rootHeight = display.getHeight();
		int rootWidth = display.getWidth();

		// The x position is clamped to 0 here, and no height adjustment is made.
		int xPos = anchorRect.right - rootWidth;
		if (xPos < 0) {
			xPos = 0;
		}

		int yPos = anchorRect.bottom;

		// Anchor centre in the popup's own coordinates, since the popup starts at xPos: an anchor
		// from 600 to 700 with xPos 0 gives 650, and a 30-pixel arrow gets a left margin of 635.
		int deltaLeftMargin = ((anchorRect.right + anchorRect.left) / 2)
				- xPos;

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = deltaLeftMargin - arrow.getMeasuredWidth() / 2;
		arrow.setLayoutParams(lp);

		mPopup.showAtLocation(mAnchor, Gravity.NO_GRAVITY, xPos, yPos);
	}

}
