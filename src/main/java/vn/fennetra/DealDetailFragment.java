/*
 * Shows one deal's details in a WebView over the list beneath it, with buttons to like, share,
 * comment, view conditions, advantages and places, and to buy. The deal id arrives through a
 * DealDetailRetain object parceled into the fragment arguments by newInstance, and onCreateView or
 * setData hands it to a background DealDetailTask. That task fetches the deal, stores it in
 * dealDetailItem, and then renders HTML on the UI thread; every button handler reads that shared
 * field and does nothing until it is set. Cart, favorite and login state live in GlobalVariable
 * and are shared with the rest of the app. Navigation, payment and Facebook actions go through the
 * listeners held by the retain object.
 */
package vn.fennetra;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.google.analytics.tracking.android.EasyTracker;
import com.zentalix.android.flipfragment.OverLayFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import lib.vcc.fastflip.bean.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import vn.fennetra.customview.AdvantageActionPopup;
import vn.fennetra.customview.CommentActionPopup;
import vn.fennetra.customview.PlaceActionPopup;
import vn.fennetra.customview.UserConditionActionPopup;
import vn.fennetra.dto.CartItem;
import vn.fennetra.dto.DealDetailItem;
import vn.fennetra.utils.GlobalVariable;
import vn.fennetra.utils.Utils;
import vn.fennetra.wservice.IListDealDetailService;
import vn.fennetra.wservice.IListFavoriteItemService;
import vn.fennetra.wservice.ServiceFactory;

public class DealDetailFragment extends OverLayFragment implements
		View.OnTouchListener {

	private final static String TAG = DealDetailFragment.class.getSimpleName();
	/**
	 * Bundle key under which newInstance stores the retain object and initDataRetain reads it
	 * back; the two must use the same key.
	 */
	private final static String ARGUMENTS = TAG + ":bundle_arguments";
	/**
	 * Supplies the deal id plus the listeners for login, back, payment, cart and Facebook; it is
	 * read from the arguments once, by initDataRetain.
	 */
	private DealDetailRetain retainFragment;
	private ProgressBar progressBar;
	private ImageView mUIImgBack;
	private ImageView mUIImgLike;
	private ImageView mUIImgPlace;
	private ImageView mUIImgComment;
	private ImageView mUIImgShare;
	private TextView mUIBuy;
	public WebView mUIWbDealDetails;
	/**
	 * Written on the DealDetailTask thread and read by the click handlers; it stays null until the
	 * first fetch returns at least one item.
	 */
	private DealDetailItem dealDetailItem;
	private View rootView;
	private TextView tvCondition;
	private TextView tvAdvantage;
	private TextView tvPlace;
	private RelativeLayout rlBuyNow;
	private LinearLayout llDetailCondition;
	/**
	 * Time in milliseconds of the last tap on like while the deal was already favorited, used to
	 * throttle the toast.
	 */
	private long timeOut;
	private RelativeLayout parrentDetail;
	private ImageView imgLine;
	private boolean expand = false;

	/**
	 * Empties the body of the page being shown so the old deal is not seen while the next one
	 * loads; it does nothing before the view exists.
	 */
	public void prepare() {
		if (mUIWbDealDetails != null) {
			mUIWbDealDetails.loadUrl("javascript:document.body.innerHTML = \"\";");
		}
	}

	/**
	 * Needs onCreateView to have run first, since it reads mUIWbDealDetails and progressBar. The
	 * bar is shown after loadData starts the task, and the task hides it again once content is
	 * rendered.
	 */
	public void setData(String id) {
		loadData(id);
		Log.e("setData", "get " + mUIWbDealDetails.getTop());
		progressBar.setVisibility(View.VISIBLE);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.deal_details, null);

		// Order matters here: loadData reads retainFragment.id and may touch progressBar, so the
		// retain object and the views must both be ready before the load starts.
		initDataRetain();
		getUIElementFromLayout(rootView);

		loadData(retainFragment.id);

		return rootView;
	}

	private void loadData(String id) {
		// A null id starts nothing. With no internet and no Wi-Fi the bar is hidden and a toast is
		// shown instead of fetching.
		if (id != null) {
			if (!Utils.isInternetAvailable(getActivity())
					&& !Utils.isWifiAvailable(getActivity())) {
				progressBar.setVisibility(View.GONE);
				noInternet();
			} else {
				Thread newTask = new Thread(new DealDetailTask(id));
				newTask.start();
			}

		}
	}

	public void getUIElementFromLayout(View view) {

		parrentDetail = (RelativeLayout) view
				.findViewById(R.id.parrentDetail);

		// An empty listener still makes the container clickable, so taps on blank areas are
		// consumed here and not passed to views behind the overlay.
		parrentDetail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		mUIWbDealDetails = (WebView) view.findViewById(R.id.wv_deal_details);
		mUIWbDealDetails.setOnTouchListener(this);
		mUIWbDealDetails.setWebViewClient(new MyWebClient());
		
		mUIImgBack = (ImageView) view.findViewById(R.id.img_back_deal_detail);
		mUIImgLike = (ImageView) view.findViewById(R.id.img_like_deal_detail);
		mUIImgLike.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dealDetailItem == null) {
					return;
				}
				// Only a deal not yet in the favorite list is added. The icon, the local list and
				// the broadcast are updated at once, and the server call and favorite refresh run
				// afterward on a separate thread.
				if (!Utils
						.isExistedInList(GlobalVariable.listFavoriteID, dealDetailItem.id)) {
					mUIImgLike.setImageResource(R.drawable.icon_add);
					Utils.addLike(dealDetailItem.id);
					Intent itCate = new Intent("vcc.com.fennetra.changelike");
					itCate.putExtra("change_like_id", dealDetailItem.id);
					getActivity().sendBroadcast(itCate);

					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							IListFavoriteItemService bo = ServiceFactory
									.getService(getActivity(),
											IListFavoriteItemService.class);
							bo.updateListFavoriteItem("add", dealDetailItem.id);
							Utils.getFavoriteFromServer(getActivity());
						}
					});
					t.start();
				} else {
					// Throttle the "already liked" toast to once every 3 seconds
					if (timeOut < System.currentTimeMillis() - 3000) {
						Toast.makeText(getActivity(),
								getActivity().getResources().getString(R.string.msgIsLiked),
								Toast.LENGTH_SHORT).show();
					}
					timeOut = System.currentTimeMillis();
				}
			}
		});
		mUIImgPlace = (ImageView) view.findViewById(R.id.img_place_deal_detail);
		mUIImgComment = (ImageView) view
				.findViewById(R.id.img_comment_deal_detail);
		mUIImgShare = (ImageView) view
				.findViewById(R.id.img_share_deal_detail);

		llDetailCondition = (LinearLayout) view
				.findViewById(R.id.ll_deal_details_condition);
		tvCondition = (TextView) view.findViewById(R.id.tv_condition);
		tvCondition.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utils.isInternetAvailable(getActivity())
						&& !Utils.isWifiAvailable(getActivity())) {
					noInternet();
				} else {
					if (dealDetailItem != null) {
						UserConditionActionPopup actionPopup = new UserConditionActionPopup(
								v);
						actionPopup.setData(dealDetailItem);
						actionPopup.loadData();
					}
				}
			}
		});
		tvAdvantage = (TextView) view.findViewById(R.id.tv_advantage);
		tvAdvantage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utils.isInternetAvailable(getActivity())
						&& !Utils.isWifiAvailable(getActivity())) {
					noInternet();
				} else {
					if (dealDetailItem != null) {
						AdvantageActionPopup actionPopup = new AdvantageActionPopup(
								v);
						actionPopup.setData(dealDetailItem);
						actionPopup.loadData();
					}
				}
			}
		});
		tvPlace = (TextView) view.findViewById(R.id.tv_place);
		tvPlace.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utils.isInternetAvailable(getActivity())
						&& !Utils.isWifiAvailable(getActivity())) {
					noInternet();
				} else {

					// Unlike the other buttons, this one opens the popup even before
					// dealDetailItem is loaded.
					PlaceActionPopup actionPopup = new PlaceActionPopup(v);
					actionPopup.loadData();
				}
			}
		});
		mUIBuy = (TextView) view.findViewById(R.id.ll_deal_detail_buy);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		mUIBuy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utils.isInternetAvailable(getActivity())
						&& !Utils.isWifiAvailable(getActivity())) {
					noInternet();
				} else {
					// A null customer means no one is logged in, so login is started instead of
					// buying.
					if (GlobalVariable.cusInfo == null) {
						retainFragment.homeListener.startLogin();
					} else {
						if (dealDetailItem != null) {
							// Province "999999" takes the cart path; any other province goes
							// straight to payment with the first option's price id.
							if (GlobalVariable.cProvince
									.equals("999999")) {
								try {
									// isExistedList guards against adding the same deal id twice;
									// a duplicate only gets a toast.
									if (!Utils.isExistedList(
											GlobalVariable.listCart,
											dealDetailItem.id)) {
										// meta must parse as a JSON object or the JSONException
										// aborts the whole add. The total comes from
										// options[0].price.amount with its whitespace trimmed.
										JSONObject js = new JSONObject(
												dealDetailItem.meta);
										String total = dealDetailItem.options
												.getJSONObject(0)
												.getJSONObject("price")
												.getString("amount").trim();
										CartItem ci = new CartItem();
										ci.id = dealDetailItem.id;
										ci.image = dealDetailItem.smallImage;
										ci.amount = "1";
										ci.title = dealDetailItem.title;
										ci.total = total;
										ci.meta = dealDetailItem.meta;
										// When meta has an "error" key, the item goes straight
										// into the global cart, creating the list if it is null,
										// and a broadcast tells the home page to refresh.
										// Otherwise the listener's cart dialog handles the item in
										// add mode (isEdit false).
										if (js.has("error")) {
											if (GlobalVariable.listCart == null)
												GlobalVariable.listCart = new ArrayList<CartItem>();
											GlobalVariable.listCart.add(ci);
											Intent it = new Intent(
													"vcc.com.fennetra.changenotify.homepage");
											getActivity().sendBroadcast(it);
											Toast.makeText(
													getActivity(),
													"Đã thêm vào giỏ hàng",
													Toast.LENGTH_SHORT).show();
										} else {
											retainFragment.detailListener.addCartDialog(
													ci, false);
										}
									} else {
										Toast.makeText(
												getActivity(),
												"Sản phẩm đã có trong giỏ hàng",
												Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								try {
									// Reads options[0].price.id. A missing option or key throws
									// JSONException, which is swallowed, so no payment starts and
									// the user sees nothing.
									String price_id = dealDetailItem.options
											.getJSONObject(0)
											.getJSONObject("price")
											.getString("id");
									retainFragment.detailListener
											.addPayment(price_id,
													dealDetailItem.id);
								} catch (JSONException e) {
								}
							}
						}
					}
				}
			}
		});
		mUIImgComment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utils.isInternetAvailable(getActivity())
						&& !Utils.isWifiAvailable(getActivity())) {
					noInternet();
				} else {
					if (dealDetailItem != null) {
						CommentActionPopup actionPopup = new CommentActionPopup(
								v);
						actionPopup.setData(dealDetailItem);
						actionPopup.loadData();
					}
				}
			}
		});
		mUIImgShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utils.isInternetAvailable(getActivity())
						&& !Utils.isWifiAvailable(getActivity())) {
					noInternet();
				} else {
					if (dealDetailItem != null) {
						publishFeedDialog();
					}
				}
			}
		});
		mUIImgBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				retainFragment.detailListener.backListener();
			}
		});

		mUIImgPlace.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utils.isInternetAvailable(getActivity())
						&& !Utils.isWifiAvailable(getActivity())) {
					noInternet();
				} else {
					// Places are refused for province "999999" here, while the tv_place handler
					// above does not make that check.
					if (GlobalVariable.cProvince.equals("999999")) {
						Toast.makeText(getActivity(),
								"Không hỗ trợ đơn hàng toàn quốc",
								Toast.LENGTH_SHORT).show();
					} else {
						PlaceActionPopup actionPopup = new PlaceActionPopup(v);
						actionPopup.loadData();
					}
				}
			}
		});
		rlBuyNow = (RelativeLayout) view.findViewById(R.id.rl_deal_detail_buy);
		// Repeats the mUIBuy flow step for step, so any change to the purchase rules must be made
		// in both handlers.
		rlBuyNow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utils.isInternetAvailable(getActivity())
						&& !Utils.isWifiAvailable(getActivity())) {
					noInternet();
				} else {
					if (GlobalVariable.cusInfo == null) {
						retainFragment.homeListener.startLogin();
					} else {
						if (dealDetailItem != null) {
							if (GlobalVariable.cProvince.equals("999999")) {
								try {
									if (!Utils.isExistedList(
											GlobalVariable.listCart,
											dealDetailItem.id)) {
										JSONObject js = new JSONObject(
												dealDetailItem.meta);
										String total = dealDetailItem.options
												.getJSONObject(0)
												.getJSONObject("price")
												.getString("amount").trim();
										CartItem ci = new CartItem();
										ci.id = dealDetailItem.id;
										ci.image = dealDetailItem.smallImage;
										ci.amount = "1";
										ci.title = dealDetailItem.title;
										ci.total = total;
										ci.meta = dealDetailItem.meta;
										if (js.has("error")) {
											if (GlobalVariable.listCart == null)
												GlobalVariable.listCart = new ArrayList<CartItem>();
											GlobalVariable.listCart.add(ci);
											Intent it = new Intent(
													"vcc.com.fennetra.changenotify.homepage");
											getActivity().sendBroadcast(it);
											Toast.makeText(
													getActivity(),
													"Đã thêm vào giỏ hàng",
													Toast.LENGTH_SHORT).show();
										} else {
											retainFragment.detailListener.addCartDialog(
													ci, false);
										}
									} else {
										Toast.makeText(
												getActivity(),
												"Sản phẩm đã có trong giỏ hàng",
												Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								try {
									String price_id = dealDetailItem.options
											.getJSONObject(0)
											.getJSONObject("price")
											.getString("id");
									retainFragment.detailListener
											.addPayment(price_id,
													dealDetailItem.id);
								} catch (JSONException e) {
								}
							}
						}
					}

				}
			}
		});
		imgLine = (ImageView) view.findViewById(R.id.imgLine);
	}

	/**
	 * Needs an attached activity, since it reads the message string through getActivity().
	 */
	private void noInternet() {
		Toast.makeText(getActivity(),
				getActivity().getString(R.string.msgRequireInternet),
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Records the screen view and dispatches it at once instead of waiting for the tracker's
		// batch.
		EasyTracker.getTracker().trackView("detail_screen");
		EasyTracker.getInstance().dispatch();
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
			Log.e("urrrrrrl", "url " + url);

			if (url.startsWith("mcapp://")) {
				String msg[] = url.split("=");
				String err = msg[1];
				try {
					err = URLDecoder.decode(err, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				Toast.makeText(getActivity(), err, Toast.LENGTH_LONG).show();
				return true;
			} else
				view.loadUrl(url);
			return false;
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
			// Hides the bar and logs a detail event for every finished page, including the HTML
			// that the task loads.
			progressBar.setVisibility(View.GONE);
			EasyTracker.getTracker().trackEvent("Flip in Detail", "Flip",
					"[Detail]Flip", 1L);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Passes the deal title, web link and small image to the listener, which takes over the
	 * Facebook login and publishing.
	 */
	private void publishFeedDialog() {

		Bundle params = new Bundle();
		params.putString("name", dealDetailItem.title);

		params.putString("link", dealDetailItem.webLink);
		params.putString("picture", dealDetailItem.smallImage);
		retainFragment.detailListener.loginFaceBook(params);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every activity result to the active Facebook Session so a login or publish it
		// started can finish.
		Session.getActiveSession().onActivityResult(getActivity(), requestCode,
				resultCode, data);
	}

	/**
	 * Builds a chooser whose extra entries cover each activity that handles ACTION_SEND. Each
	 * entry is a LabeledIntent aimed at that component and carries the title, image and link.
	 */
	private void share() {
		Intent sentIntent = new Intent(android.content.Intent.ACTION_SEND);
		sentIntent.putExtra(android.content.Intent.EXTRA_TEXT,
				dealDetailItem.webLink);
		sentIntent.setType("text/plain");

		Intent openInChooser = Intent.createChooser(sentIntent, "Share");
		PackageManager pm = getActivity().getPackageManager();
		List<ResolveInfo> resInfo = pm
				.queryIntentActivities(
						new Intent(android.content.Intent.ACTION_SEND), 0);
		Intent[] extraIntents = new Intent[resInfo.size()];
		for (int i = 0; i < resInfo.size(); i++) {
			// Extract the label, append it, and repackage it in a LabeledIntent
			ResolveInfo ri = resInfo.get(i);
			String packageName = ri.activityInfo.packageName;

			Intent intent = new Intent();
			intent.setComponent(new ComponentName(packageName,
					ri.activityInfo.name));
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_TEXT, "" + dealDetailItem.title);
			intent.putExtra(Intent.EXTRA_STREAM, "" + dealDetailItem.title);
			intent.putExtra("image_share", dealDetailItem.smallImage);
			intent.putExtra("link_share", dealDetailItem.webLink);
			intent.setType("text/plain");
			CharSequence s = "";
			// A label that fails to load leaves that entry with an empty label instead of dropping
			// it.
			try {
				s = TextUtils.concat(ri.loadLabel(pm), "");
			} catch (Exception e) {
			}
			extraIntents[i] = new LabeledIntent(intent, packageName, s, ri.icon);
		}
		openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
		startActivity(openInChooser);
	}

	/**
	 * Runs off the UI thread because the service call blocks; it only ever posts UI work back
	 * through runOnUiThread.
	 */
	private class DealDetailTask implements Runnable {
		private String id;

		public DealDetailTask(String id) {
			this.id = id;
		}

		@Override
		public void run() {
			IListDealDetailService bo = ServiceFactory
					.getService(getActivity(), IListDealDetailService.class);
			ArrayList<DealDetailItem> listOfDealDetails = bo
					.getListDealDetail(
							GlobalVariable.cProvince,
							id);
			// An empty result leaves dealDetailItem and the page unchanged, and the progress bar
			// stays visible.
			if (listOfDealDetails.size() > 0) {
				// Stored before the activity check, so the item is kept even if the fragment has
				// detached.
				dealDetailItem = listOfDealDetails.get(0);
				FragmentActivity activity = getActivity();
				if (activity == null) {
					// the user left before the detail came: nothing to show
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String resultText = "<html><head><meta name=\"viewport\" content=\"user-scalable=yes, initial-scale=1.0, maximum-scale=2.0, width=device-width\" />";
						resultText += "<style type='text/css'>table {border-collapse:collapse;width: 100% !important;margin: 20px auto;}table td {padding:  5px;}table td b, table td strong{color: #007ED1;}iframe{width: 100% !important} img{width: 100% !important}</style>";
						resultText += "</head>";
						// The short title is HTML-encoded, and a null becomes the literal text
						// "null". The description is inserted as raw HTML so its own tables and
						// images are rendered, with their width forced to 100% by the style block
						// above.
						resultText += "<body><h4>" + TextUtils.htmlEncode(dealDetailItem.shortTitle == null ? "null" : dealDetailItem.shortTitle)
								+ "</h4><p>"
								+ dealDetailItem.description
								+ "</p>"
								+ "</body></html>";
						mUIWbDealDetails.getSettings().setLoadWithOverviewMode(
								true);
						mUIWbDealDetails.getSettings().setUseWideViewPort(true);
						// JavaScript is switched on here, and prepare relies on it for its
						// "javascript:" URL to clear the page.
						mUIWbDealDetails.getSettings().setJavaScriptEnabled(true);
						mUIWbDealDetails.getSettings().setPluginState(
								WebSettings.PluginState.ON);
						mUIWbDealDetails.loadDataWithBaseURL(null, resultText,
								"text/html", "utf-8", null);
						progressBar.setVisibility(View.GONE);

						// The like icon is synced to the favorite list each time a deal loads:
						// icon_add means it is already liked.
						if (Utils.isExistedInList(
								GlobalVariable.listFavoriteID, dealDetailItem.id)) {
							mUIImgLike.setImageResource(R.drawable.icon_add);
						} else {
							mUIImgLike.setImageResource(R.drawable.ic_user_like_detail);
						}

					}
				});

			}
		}

	}

	/**
	 * Reads the arguments only when the field is still null, so later calls keep the same object.
	 */
	private void initDataRetain() {
		if (retainFragment == null) {
			retainFragment = (DealDetailRetain) getArguments().get(ARGUMENTS);
		}
	}

	/**
	 * Use this factory instead of the constructor, because initDataRetain expects the retain
	 * object to be in the arguments.
	 */
	public static DealDetailFragment newInstance(DealDetailRetain retainFragment) {
		DealDetailFragment fragment = new DealDetailFragment();

		Bundle bundle = new Bundle();
		bundle.putParcelable(ARGUMENTS, retainFragment);
		fragment.setArguments(bundle);

		return fragment;
	}

	/**
	 * A fling within 30 degrees of horizontal counts as a horizontal swipe; anything steeper shows
	 * or hides the condition bar.
	 */
	GestureDetector mGestureDetector = new GestureDetector(getActivity(),
			new GestureDetector.SimpleOnGestureListener() {
			
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocityX, float velocityY) {

					boolean result = false;
					float yDiff = Math.abs(e2.getY() - e1.getY()); 
					float xDiff = Math.abs(e2.getX() - e1.getX());  
					
					// When xDiff is 0 the float division gives Infinity, so the angle is 90 and
					// the fling is treated as vertical. For example, dx = 100 and dy = 50 give a
					// slope of 0.5 and about 26.6 degrees, which is horizontal.
					float slope = yDiff  / xDiff;
					// Angle of the fling against the horizontal axis, in degrees
					double angle = Math.atan(slope)*180/(Math.PI);

					if(angle<30){
						// Only a positive velocityX, meaning the finger moved right, closes the
						// screen through onBackPressed, and only that case returns true.
						boolean flingFromRight = velocityX > 0;
						if (flingFromRight) {
							Log.e(TAG,"flying swipe X left ........");
							getActivity().onBackPressed();
							result = true;
						} else {
							Logger.d(TAG,"flying swipe X right ........");
						}
					} else {
						// A downward fling (positive velocityY) hides the condition bar and an
						// upward one shows it; each change is made only if the bar is not already
						// in the target state.
						boolean flingFromBelow = velocityY > 0;
						if (flingFromBelow) {
							if(llDetailCondition.getVisibility() == View.VISIBLE)
							 llDetailCondition.setVisibility(View.GONE);
							Log.e(TAG,"flying abbove Y ........");
						} else {
							if(llDetailCondition.getVisibility() == View.GONE)
								llDetailCondition.setVisibility(View.VISIBLE);
							Log.e(TAG,"flying behind Y ........");
						}
					}
					return result;
				}
	});

	
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// expand flips on every move event, and the scroll position is only logged.
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			float yPos = mUIWbDealDetails.getScrollY();
			
			if (expand) {
				expand = false;
			} else if (!expand) {
				expand = true;
			}
		
			Log.e("Scroll", "yPos = " + yPos);
		}
		// The detector's result is returned, so the WebView still receives any touch the detector
		// does not consume.
		return mGestureDetector.onTouchEvent(event);
	}
	
	
	/**
	 * Grows the condition bar from 0 to height over 500 ms; for example, with height 200 the bar
	 * is 100 px tall halfway through. Each frame replaces its layout params with fresh ones, which
	 * drops any RelativeLayout rules set earlier.
	 */
	private void setAnim(final float height) {
		Animation anim = new Animation() {

			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				super.applyTransformation(interpolatedTime, t);
				llDetailCondition.setLayoutParams(new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						(int) (height * interpolatedTime)));
			}
		};
		anim.setDuration(500); // time duration
		llDetailCondition.startAnimation(anim);
	}
	
	/**
	 * Actions the fragment hands back to its host. It extends Parcelable so implementations can be
	 * put into a Bundle.
	 */
	public interface DealDetailListener extends Parcelable {

		public void backListener();

		public void loginFaceBook(Bundle params);

		public void addPayment(String price_id, String item_id);

		/**
		 * The buy handlers always pass isEdit as false when adding a new item.
		 */
		public void addCartDialog(CartItem ci, boolean isEdit);
	}
}
