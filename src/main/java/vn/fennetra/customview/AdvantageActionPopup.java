/*
 * Shows a popup below an anchor view, with a deal's shortDescription rendered in a WebView. The
 * ActionPopup constructor calls CreateGUI, which inflates the layout, makes a tap on the
 * background layout dismiss the popup, creates the Handler and passes the root to setContentView
 * to configure the popup. Callers call setData and then loadData, which adds the WebView and
 * places the popup and its arrow against the anchor. CreateGUI runs inside super(), before this
 * class's field initializers, so giving these fields initializers would overwrite the values it
 * sets.
 */
package vn.fennetra.customview;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import vn.fennetra.R;
import vn.fennetra.dto.DealDetailItem;

public class AdvantageActionPopup extends ActionPopup {
	/**
	 * Used as the x position whenever the computed x would be negative.
	 */
	private static final int OFFSET_WIDTH = 10;
    LinearLayout mUIContent;
    DealDetailItem mData;
    ImageView arrow;
    private Handler mHandler;

    public AdvantageActionPopup(View lAnchor) {
        super(lAnchor);
    }

    @Override
    protected void CreateGUI() {
        LayoutInflater lInflater = (LayoutInflater) mAnchor.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View lRoot = lInflater.inflate(R.layout.user_condition_action_popup, null);

        mUIContent = (LinearLayout) lRoot.findViewById(R.id.action_popup_content);
        arrow = (ImageView) lRoot.findViewById(R.id.img_action_popup_arrow);
        
        RelativeLayout rl = (RelativeLayout) lRoot.findViewById(R.id.rlUserCondition);
        rl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPopup.dismiss();
			}
		});
        // The Handler is tied to the thread running the constructor; runnables posted to it run
        // later on that thread's looper.
        mHandler = new Handler();

        // This leads to PreShow, which makes the popup full width, focusable and dismissible by an
        // outside touch.
        setContentView(lRoot);
    }

    private void insertUI() {
        if (mUIContent != null) {
            WebView webView = new WebView(mAnchor.getContext());

            LinearLayout.LayoutParams paramsWebview = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            webView.setLayoutParams(paramsWebview);
            // Loading is posted while addView below runs at once, so the WebView is already
            // attached when its HTML loads; mData is read when the runnable runs, not when it is
            // posted.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                	// An empty shortDescription is swapped for a placeholder message.
                	if("".equals(mData.shortDescription))
                		mData.shortDescription= "Không có ưu điểm sử dụng";
                	// The viewport allows zooming up to 2x, and the style stretches tables,
                	// iframes and images to full width.
                	String resultText = "<html><head><meta name=\"viewport\" content=\"user-scalable=yes, initial-scale=1.0, maximum-scale=2.0, width=device-width\" />";
                	resultText +="<style type='text/css'>table {border-collapse:collapse;width: 100% !important;margin: 20px auto;}table td {padding:  5px;}table td b, table td strong{color: #007ED1;}iframe{width: 100% !important} img{width: 100% !important}</style>";
                	resultText += "</head>";
                	// shortDescription is inserted as raw HTML, so any markup in it is rendered.
                	resultText += "<body><p>" + mData.shortDescription + "</p>" + "</body></html>";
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

    @SuppressWarnings("deprecation")
	@Override
    protected void showPopup() {
        super.showPopup();

        ImageView arrow = (ImageView) mRoot.findViewById(R.id.img_action_popup_arrow);

        // Measuring here makes getMeasuredWidth and getMeasuredHeight usable before the popup has
        // been laid out.
        arrow.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        int[] location = new int[2];
        mAnchor.getLocationOnScreen(location);
        Rect anchorRect = new Rect(location[0], location[1], location[0] + mAnchor.getWidth(), location[1] + mAnchor.getHeight());
        WindowManager wm = (WindowManager) mAnchor.getContext().getSystemService(
		        Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Both values are the display size, not the popup's size.
        int rootHeight =  display.getHeight();
        int rootWidth = display.getWidth();
        int screenHeight =  mWindowManager.getDefaultDisplay().getHeight();

        // With a 1080-pixel-wide display and the anchor's right edge at 900, this gives -180, so x
        // becomes 10.
        int xPos =  anchorRect.right - rootWidth;
        if(xPos  < 0){
        	xPos = OFFSET_WIDTH;
        } 
        
        int yPos = anchorRect.bottom;
        // Because rootHeight is the full display height, this holds whenever the anchor's bottom
        // is below 0. With screen 1920, anchor bottom 1500 and arrow height 30, the popup height
        // becomes 1920 - 1500 + 30 = 450.
        if((anchorRect.bottom + rootHeight) > screenHeight){
        	rootHeight =  screenHeight - anchorRect.bottom + arrow.getMeasuredHeight();
        	mPopup.setHeight(rootHeight);
        }

        // For an anchor spanning 700 to 900 and xPos 10, this gives 800 - 5 = 795; with a 40-pixel
        // arrow, the left margin becomes 775.
        int deltaLeftMargin = ((anchorRect.right + anchorRect.left) / 2) - xPos / 2;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = deltaLeftMargin - arrow.getMeasuredWidth() / 2;
        arrow.setLayoutParams(lp);
        mPopup.showAtLocation(mAnchor, Gravity.NO_GRAVITY, xPos, yPos);
    }

    @Override
    public void loadData() {
        super.loadData();

        // insertUI and the first showPopup run only after setData has supplied a non-null item.
        if (mData != null) {
            insertUI();
            showPopup();
        }
        
        showPopup();
    }

    public void setData(DealDetailItem _data) {
        mData = _data;
    }
}
