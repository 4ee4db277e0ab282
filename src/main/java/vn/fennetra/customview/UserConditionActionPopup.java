/*
 * Shows a deal's terms-of-use text in a popup below an anchor view, with an arrow image pointing
 * at the anchor. CreateGUI inflates the layout, keeps the content container, makes a tap on the
 * rlUserCondition area dismiss the popup, and creates the Handler that insertUI later posts to.
 * Callers pass the deal to setData and then call loadData, which adds a WebView built from
 * mData.tempsOfUse and places the popup through showPopup.
 */
package vn.fennetra.customview;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import vn.fennetra.R;
import vn.fennetra.dto.DealDetailItem;

public class UserConditionActionPopup extends ActionPopup {
	private static final int OFFSET_WIDTH = 10;
	/**
	 * Deal whose tempsOfUse is rendered; the posted Runnable dereferences it, so it must still be
	 * non-null when that Runnable runs.
	 */
	DealDetailItem mData;

	/**
	 * Each insertUI call appends another WebView here, and this class never removes earlier ones.
	 */
	LinearLayout mUIContent;
	ImageView arrow;
	private Handler mHandler;

	public UserConditionActionPopup(View lAnchor) {
		super(lAnchor);
	}

	@Override
	protected void CreateGUI() {
		LayoutInflater inflater = (LayoutInflater) mAnchor.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View lRoot = inflater.inflate(R.layout.user_condition_action_popup, null);

		mUIContent = (LinearLayout) lRoot.findViewById(R.id.action_popup_content);
		arrow = (ImageView) lRoot.findViewById(R.id.img_action_popup_arrow);
		RelativeLayout rl = (RelativeLayout) lRoot.findViewById(R.id.rlUserCondition);
		rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopup.dismiss();

			}
		});
		// A no-argument Handler binds to the Looper of the thread running CreateGUI, so posted
		// work runs on that thread.
		mHandler  = new Handler();
		setContentView(lRoot);
	}

	/**
	 * Adds the WebView at once but builds and loads the HTML in a Runnable queued on mHandler, so
	 * the page loads after the current message finishes.
	 */
	private void insertUI() {
		if (mUIContent != null) {
			WebView webView = new WebView(mAnchor.getContext());			
			LinearLayout.LayoutParams paramsWebview = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			webView.setLayoutParams(paramsWebview);
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					// Only an empty string gets the fixed placeholder, and it is written back into
					// mData; a null value is concatenated as the text null.
					if("".equals(mData.tempsOfUse)){
						mData.tempsOfUse = "Không có điều kiện sử dụng";
					}
					String resultText = "<html><head><meta name=\"viewport\" content=\"user-scalable=yes, initial-scale=1.0, maximum-scale=2.0, width=device-width\" />";
					resultText += "<style type='text/css'>table {border-collapse:collapse;width: 100% !important;margin: 20px auto;}table td {padding:  5px;}table td b, table td strong{color: #007ED1;}iframe{width: 100% !important} img{width: 100% !important}</style>";
					resultText += "</head>";
					// The text is inserted unescaped, so any markup in tempsOfUse renders as HTML.
					resultText += "<body><p>" + mData.tempsOfUse + "</p>";
					resultText += "</body></html>";
					
					webView.getSettings().setLoadWithOverviewMode(true);
					webView.getSettings().setUseWideViewPort(true);
					webView.loadDataWithBaseURL(null, resultText, "text/html", "utf-8", null);					
				}
			});
							
			mUIContent.addView(webView);
		}
	}

	@Override
	protected void setAnimation() {
		mPopup.setAnimationStyle(R.style.Animations_GrowFromTop);
	}

	/**
	 * Sizes come from the whole display, not the popup: an anchor right edge of 700 on a 1080-wide
	 * display gives xPos -380, so OFFSET_WIDTH 10 is used; with a 1920-high screen, anchor bottom
	 * 300 and a 20-pixel arrow, the height becomes 1920 - 300 + 20 = 1640.
	 */
	@Override
	protected void showPopup() {
		super.showPopup();

		ImageView arrow = (ImageView) mRoot.findViewById(R.id.img_action_popup_arrow);
		arrow.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// find the size
		int[] location = new int[2];
		mAnchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + mAnchor.getWidth(), location[1]
				+ mAnchor.getHeight());

		WindowManager wm = (WindowManager) mAnchor.getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		int rootHeight = display.getHeight();
		int rootWidth = display.getWidth();
		int screenHeight = this.mWindowManager.getDefaultDisplay().getHeight();

		int xPos = anchorRect.right - rootWidth;
		if (xPos < 0) {
			xPos = OFFSET_WIDTH;
		}

		int yPos = anchorRect.bottom;
		if (anchorRect.bottom + rootHeight > screenHeight) {
			rootHeight = screenHeight - anchorRect.bottom + arrow.getMeasuredHeight();
			mPopup.setHeight(rootHeight);
		}

		// calculate margin
		int deltaLeftMargin = ((anchorRect.right + anchorRect.left) / 2) - (xPos / 2);

		LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// With anchor left 600, right 700, xPos 10 and a 20-pixel arrow: 650 - 5 = 645, then 645 -
		// 10 = 635 as the arrow's left margin.
		lp.leftMargin = deltaLeftMargin - arrow.getMeasuredWidth() / 2;
		arrow.setLayoutParams(lp);

		mPopup.showAtLocation(this.mAnchor, Gravity.NO_GRAVITY, xPos, yPos);
	}

	@Override
	public void loadData() {
		super.loadData();

		if (mData != null) {
			// update UI
			insertUI();
			showPopup();
		}

		// update UI
		showPopup();
	}

	/**
	 * Keeps the reference only; loadData adds no WebView while mData is null.
	 */
	public void setData(DealDetailItem _data) {
		this.mData = _data;
	}
}
