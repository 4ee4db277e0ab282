package vn.fennetra;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zentalix.android.flipfragment.OverLayFragment;

import vn.fennetra.utils.GlobalVariable;

public class PaymentTouchFragment extends OverLayFragment {

	/**
	 * TAG, and so the arguments key, is built from PaymentFragment's name. newInstance and
	 * initData both use ARGUMENTS, so they still agree.
	 */
	private static final String TAG = PaymentFragment.class.getSimpleName();
	private static final String ARGUMENTS = TAG + ":bundle_arguments";
	private PaymentRetain paymentRetain;
	private Handler handler;
	private WebView mWebView;
	private ProgressBar progressBar;
	private String url;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater
				.inflate(R.layout.payment_touch, container, false);
		initData();
		getUIElementFromLayout(view);
		return view;
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void getUIElementFromLayout(View view) {
		mWebView = (WebView) view.findViewById(R.id.wv_deal_details);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

		mWebView.setWebChromeClient(new WebChromeClient());

		mWebView.setWebViewClient(new MyWebClient());

		// The load is posted 500 ms later on the handler that initData creates. initData must run
		// first or handler is null, which is why onCreateView calls it before this method.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// For example, session "s", product "7" and price "3" give
				// ...ajax.php?act=cart&code=order&request_from=app&session_id=s&product_id=7&price_id=3.
				// Uri.encode percent-escapes the cart JSON so its braces and quotes survive in the
				// query.
				mWebView.loadUrl(vn.fennetra.wservice.ServiceConn.getBaseUrl()
						+ "ajax.php?act=cart&code=order&request_from=app&session_id="
						+ GlobalVariable.sessionId + "&product_id="
						+ paymentRetain.idItem + "&price_id="
						+ paymentRetain.price_id
						// no product: the order is the cart, which only the app holds
						+ ("".equals(paymentRetain.idItem) ? "&cart="
								+ Uri.encode(new Gson().toJson(GlobalVariable.listCart)) : ""));
				mWebView.requestFocus(View.FOCUS_DOWN);
			}
		}, 500);
	}

	/**
	 * Returns the trimmed string, or "0" for null or empty input; for example " 12 " becomes "12".
	 */
	private String changeString(String str) {
		if (str != null && !"".equals(str))
			return str.trim();
		else
			return "0";
	}

	/**
	 * Both values are created once and kept when the view is recreated, because fragment fields
	 * outlive the view.
	 */
	private void initData() {
		if (paymentRetain == null) {
			paymentRetain = getArguments().getParcelable(ARGUMENTS);
		}
		if (handler == null) {
			handler = new Handler();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		url = null;
		// Halts any page still loading once the view has been torn down.
		mWebView.stopLoading();
	}

	public static PaymentTouchFragment newInstance(PaymentRetain paymentRetain) {
		PaymentTouchFragment paymentFragment = new PaymentTouchFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable(ARGUMENTS, paymentRetain);
		paymentFragment.setArguments(bundle);
		return paymentFragment;
	}

	public class MyWebClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			progressBar.setVisibility(View.VISIBLE);

			if (url.startsWith("mcapp://")) {
				view.stopLoading();
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean result = false;
			Log.e("urrrrrrl", "url " + url);
			// Returning true tells the WebView the app handled the URL. Any other URL is loaded
			// into the same WebView and false is returned.
			if (url.startsWith("mcapp://")) {
				if (url.contains("mcapp://cancel")) {
					paymentRetain.paymentListener.backOverlayListener();
					paymentRetain.paymentListener.clearCart();

				} else if (url.contains("mcapp://invalidsession")) {
					Toast.makeText(
							getActivity(),
							getResources().getString(R.string.msgSessionExpire),
							Toast.LENGTH_SHORT).show();
					paymentRetain.homeFragmentListener.logoutFennetra();
				} else {
					Log.e(TAG, url);
					String[] msg = url.split("=");
					if (msg.length >= 2) {
						GlobalVariable.cusInfo.gold = msg[1];
						// This broadcast is sent after gold is updated, so its receivers read the
						// new value.
						Intent it = new Intent(
								"vcc.com.fennetra.fillusername");
						getActivity().sendBroadcast(it);
						// the cart was paid: it is emptied here as on the server
						if ("".equals(paymentRetain.idItem)) {
							GlobalVariable.listCart.clear();
							getActivity().sendBroadcast(new Intent(
									"vcc.com.fennetra.changenotify.homepage"));
						}
						Toast.makeText(
								getActivity(),
								getResources().getString(
										R.string.msgSuccessBuy),
								Toast.LENGTH_SHORT).show();

					}
				}
				result = true;
			} else
				view.loadUrl(url);
			return result;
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
		public void onPageFinished(WebView view, final String url) {
			super.onPageFinished(view, url);
			// The bar hides whenever any page finishes, including intermediate pages on the way.
			progressBar.setVisibility(View.GONE);
		}
	}
}
