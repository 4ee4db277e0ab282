package vn.fennetra;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zentalix.android.flipfragment.OverLayFragment;

import vn.fennetra.utils.GlobalVariable;

public class PaymentCashFragment extends OverLayFragment{
	private static final String TAG = PaymentCashFragment.class.getSimpleName();
	private static final String ARGUMENTS = TAG + ":bundle_arguments";
	private PaymentCashRetain paymentRetain;
	private WebView mWebView;
	private ProgressBar progressBar;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.payment_cash, container, false);
		// initData has to run first, because the web client callbacks dereference paymentRetain as
		// soon as the page starts navigating.
		initData();
		getUIElementFromLayout(root);
		
		return root;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public void getUIElementFromLayout(View root){
		mWebView = (WebView) root.findViewById(R.id.wv_cash_details);
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		
		progressBar  = (ProgressBar) root.findViewById(R.id.progressBar);
		
		// The session id is read once here, so a later change to GlobalVariable.sessionId only
		// reaches the page when the view is created again.
		String url = vn.fennetra.wservice.ServiceConn.getBaseUrl() + "ajax.php?act=gold&code=ready&request_from=app&session_id="+GlobalVariable.sessionId;
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(new MyWebClient());
		mWebView.loadUrl(url);
		mWebView.requestFocus(View.FOCUS_DOWN);
		
	}
	
	
	
	public class MyWebClient extends WebViewClient{
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			progressBar.setVisibility(View.VISIBLE);
			if(url.startsWith("mcapp://")) view.stopLoading();
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// the payment page reports its result through mcapp:// links
			if(url.startsWith("mcapp://")){
				if(url.contains("mcapp://cancel")){
					paymentRetain.paymentListener.backOverlayListener();
				}else if(url.contains("mcapp://invalidsession")){
					Toast.makeText(getActivity(), getResources().getString(R.string.msgSessionExpire), Toast.LENGTH_SHORT).show();
					paymentRetain.homeFragmentListener.logoutFennetra();
				}else{
					String[] mesg = url.split("=");
					if(mesg.length<2) return true;
					GlobalVariable.cusInfo.gold = mesg[1];
					// The broadcast carries no extras, so a receiver has to read the new value
					// from GlobalVariable.cusInfo.
					Intent intent = new Intent("vcc.com.fennetra.fillusername");
				
					getActivity().sendBroadcast(intent);
					Toast.makeText(getActivity(), getResources().getString(R.string.msgCash), Toast.LENGTH_SHORT).show();
				}
				
					
			}else{
				// Any other URL is loaded again in this same WebView rather than opened outside
				// the app.
				view.loadUrl(url);
				return false;
					   
			}
			
			
			return true;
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
			progressBar.setVisibility(View.GONE);
		}
		
	}
	
	private void initData() {
		// This depends on the fragment having been created through newInstance. Otherwise
		// getArguments() returns null and the cast line throws.
		if(paymentRetain == null){
			paymentRetain = (PaymentCashRetain) getArguments().get(ARGUMENTS);
		}
		
	}
	
	public static PaymentCashFragment newInstance(PaymentCashRetain retain){
		PaymentCashFragment payMethodFrgm = new  PaymentCashFragment();
		Bundle args = new Bundle();
		// The same ARGUMENTS key is read in initData, so both sides must keep using this constant.
		args.putParcelable(ARGUMENTS, retain);
		payMethodFrgm.setArguments(args);
		return payMethodFrgm;
		
	}
}
