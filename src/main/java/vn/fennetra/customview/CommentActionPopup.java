/*
 * Shows a deal's comment page in a WebView inside a popup anchored to a view. setData must supply
 * the deal before loadData. loadData runs the base loading, then insertUI builds the page URL from
 * the deal id and the global session id and loads it, then showPopup places the window and arrow
 * with the same math as the cart popup. MyWebClient shows the progress bar while a page loads and
 * turns app-scheme links into toast messages instead of navigation.
 */
package vn.fennetra.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import vn.fennetra.R;
import vn.fennetra.dto.DealDetailItem;
import vn.fennetra.utils.GlobalVariable;

public class CommentActionPopup extends ActionPopup {

	private LinearLayout mUIContent;
	/**
	 * Read by insertUI for the deal id, so setData has to be called before loadData.
	 */
	private DealDetailItem mData;
	private ProgressBar progressBar;
	private static final int OFFSET_WIDTH = 10;
	private WebView mWebViewComment;

	public CommentActionPopup(View anchor) {
		super(anchor);
	}

	@Override
	protected void CreateGUI() {
		LayoutInflater inflater = (LayoutInflater) mAnchor.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View root = inflater.inflate(R.layout.detail_comment, null);
		setContentView(root);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void insertUI() {
		// Looked up through mRoot rather than in CreateGUI; JavaScript is enabled for the comment
		// page.
		progressBar = (ProgressBar) mRoot.findViewById(R.id.progressBar);
		mWebViewComment = (WebView) mRoot.findViewById(R.id.wv_details_conment);
		mWebViewComment.getSettings().setJavaScriptEnabled(true);
		// The query carries the page name, the deal id, request_from=app and the current
		// GlobalVariable.sessionId, appended as plain strings.
		String url = vn.fennetra.wservice.ServiceConn.getBaseUrl() + "?page=wap_comment&" +
						"id="+mData.id+"&request_from=app&session_id="+ GlobalVariable.sessionId; 
		mWebViewComment.setWebChromeClient(new WebChromeClient());
		mWebViewComment.setWebViewClient(new MyWebClient());
		mWebViewComment.loadUrl(url);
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
		final ImageView arrow = (ImageView) mRoot
				.findViewById(R.id.img_action_popup_arrow);
		arrow.measure(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		int[] location = new int[2];
		mAnchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0]
				+ mAnchor.getWidth(), location[1] + mAnchor.getHeight());

		WindowManager wm = (WindowManager) mAnchor.getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int rootHeight = display.getHeight();
		int rootWidth = display.getWidth();
		int screenHeight = mWindowManager.getDefaultDisplay().getHeight();
		int xPos = anchorRect.right - rootWidth;
		if (xPos < 0) {
			xPos = OFFSET_WIDTH;
		}
		int yPos = anchorRect.bottom;
		// Shrink the popup so it fits between the anchor and the screen bottom
		if (anchorRect.bottom + rootHeight > screenHeight) {
			rootHeight = screenHeight - (anchorRect.bottom - arrow.getMeasuredHeight());
			
			mPopup.setHeight(rootHeight);
		}
		int deltaLeftMargin = ((anchorRect.right + anchorRect.left) / 2)
				- (xPos / 2);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = deltaLeftMargin - arrow.getMeasuredWidth() / 2;
		arrow.setLayoutParams(layoutParams);
		mPopup.showAtLocation(mAnchor, Gravity.NO_GRAVITY, xPos, yPos);
	}

	public class MyWebClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			progressBar.setVisibility(View.VISIBLE);

			// App-scheme loads are stopped here; the message they carry is shown by
			// shouldOverrideUrlLoading.
			if (url.startsWith("mcapp://")) {
				view.stopLoading();
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// For app-scheme links, the text after the first '=' (up to any second one) is
			// URL-decoded as UTF-8 and shown as a toast, and returning true stops the WebView from
			// navigating. For example, a link ending in "=Done%20ok" shows "Done ok". If decoding
			// fails, the raw text is shown.
			boolean isOverride = true;
			// App scheme carries a URL-encoded message after '='
			if (url.startsWith("mcapp://")) {
				String[] msg = url.split("=");
				String err = msg[1];
				try {
					err = URLDecoder.decode(err, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				Toast.makeText(mAnchor.getContext(), err, Toast.LENGTH_LONG)
						.show();
			} else {
				// Other links are loaded in this same WebView, and false is returned.
				view.loadUrl(url);
				isOverride = false;
			}
			return isOverride;
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Hides the indicator shown in onPageStarted.
			progressBar.setVisibility(View.GONE);
		}
	}
	/**
	 * Stores the deal whose comments insertUI will load.
	 */
	public void setData(DealDetailItem _data) {
		mData = _data;
	}
}
