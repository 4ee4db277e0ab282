/*
 * Runs the app's screens as fragments inside a flip activity that also has a sliding menu, and
 * serves as the one listener for the callbacks those fragments raise. The login overlay is the
 * first screen. After login, startHomePage waits until the retained fragment has built its image
 * loader, pushes the home page and then removes the login screen. Most navigation methods do
 * nothing while isSwitchFragment is set; startAddFragment sets it and finishAddFragment clears it
 * 500 ms later, so taps made during a transition are dropped. The retained fragment's image loader
 * and timer are handed to each screen through its retain object. The activity also shares to the
 * Facebook feed through a session kept in GlobalVariable, and asks for a second back press before
 * exiting.
 */
package vn.fennetra;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.google.analytics.tracking.android.EasyTracker;
import com.slidingmenu.lib.SlidingMenu;
import com.zentalix.android.flipfragment.app.FlipActivity;
import com.zentalix.android.flipfragment.opengl.OnListenerSwitchFragment;
import com.zentalix.android.flipfragment.opengl.OnSwipePaper;

import java.util.ArrayList;

import vn.fennetra.adapter.CategoryAdapter;
import vn.fennetra.dto.CartItem;
import vn.fennetra.dto.DealItem;
import vn.fennetra.utils.GlobalVariable;
import vn.fennetra.utils.LoadingImage;
import vn.fennetra.utils.OnOpenMenu;
import vn.fennetra.utils.Utils;

public class FenneTraFragmentActivity extends FlipActivity implements
		LoadingImage.OnRefreshPaper, OnSwipePaper, CategoryAdapter.ListDealListener,
		DealDetailFragment.DealDetailListener, PaymentFragment.PaymentListener, OnListenerSwitchFragment,
		HomePageFragment.HomeFragmentListener, LoginOverLayFragment.LoginListener, OnOpenMenu,
		SlidingFragment.SlidingLitener {
	// tag of activity
	public static final String TAG = FenneTraFragmentActivity.class
			.getSimpleName();
	// xac dinh id fragment can them vao
	private String currentKey = TAG;
	/**
	 * Id of the deal that currentDetailFragment shows; startDetail compares against it so that
	 * reopening the same deal does not reload its data.
	 */
	private String currentNewsId = "";
	/**
	 * One category fragment is reused across calls; startCategory either refreshes it in place or
	 * swaps in a new instance.
	 */
	private CategoryFragment currentCategoryFragment = null;
	/**
	 * Like the other cached screen fields below, this is created on first use and then re-added
	 * instead of being rebuilt.
	 */
	private DealDetailFragment currentDetailFragment = null;
	private PersonalSearchDealOverFragment currentSearchFragment = null;
	private PersonalInvoiceManagementOverFragmentPager currentManagementFragmentPager = null;
	private PersonalInvoiceManagementOverFragment currentManagementFragment = null;
	private PersonalLikeDealOverFragment currentLikeFragment = null;
	public static final int ID_DETAIL_FRAGMENT = R.id.overlay_layout_details;

	private PaymentCashFragment currentPaymentCashFragment = null;
	// du lieu trong fennetra
	public static int POSITION_CURRENT_PAGE_HOMEPAGE = 0;

	/**
	 * Used both as the retry interval in startHomePage and as the wait before a reused detail
	 * fragment gets its new id.
	 */
	public static final int SWITCH_FRAGMENT_DURATION = 500;
	/**
	 * True from startAddFragment until 500 ms after finishAddFragment; while it is true, the
	 * guarded add and start methods return without doing anything.
	 */
	private boolean isSwitchFragment = false;
	// luu cac du lieu ko bi huy khi thay doi cau hinh
	private FenneTraRetainFragment retainFragment;
	/**
	 * Set only in startHomePage, each time the home page is rebuilt.
	 */
	private HomePageFragment homePageFragment;

	// dung de xu ly
	private Handler handler = new Handler();

	// event back 2 lan moi thoat khoi app
	private long timeBeginShowToast = 0;

	public FenneTraFragmentActivity() {
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity as the fragment-switch listener, which routes the
		// startAddFragment and finishAddFragment overrides here.
		setOnListenerSwitchFragment(this);
		// set layout cho frame
		setBehindContentView(R.layout.frame);

		// The menu fragment goes into R.id.frame, which exists only after setBehindContentView
		// above has inflated the frame layout.
		FragmentTransaction t = this.getSupportFragmentManager()
				.beginTransaction();
		// truyen interface vao fragment menuFacebook
		MenuFacebookRetain menuFacebookRetain = new MenuFacebookRetain(this);
		MenuFacebookFragment menufb = MenuFacebookFragment
				.newInstance(menuFacebookRetain);
		t.add(R.id.frame, menufb);
		t.commit();
		setSlidingActionBarEnabled(true);
		// set su kien khi chay sliding
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		getSlidingMenu().setShadowWidthRes(R.dimen.shadow_width);
		getSlidingMenu().setBehindOffsetRes(R.dimen.actionbar_home_width);
		// The behind view moves at a quarter of the speed of the content it sits under.
		getSlidingMenu().setBehindScrollScale(0.25f);
		// kiem tra trang dang nhap
		if (!isSwitchFragment) {
			// isSwitchFragment is still at its initial false here, so the login overlay is always
			// added on creation; the activity itself fills all three listener slots of
			// LoginRetain.
			addCategoryFenneTra(LoginOverLayFragment.newInstance(new LoginRetain(this,
					this, this)), "login_screen",
					R.anim.fade_in, R.anim.fade_out);
		}
	}

	@Override
	public void setSlidingEnable(boolean isEnable) {
		super.setSlidingEnable(isEnable);
	}

	/**
	 * kiem tra fragment giu lieu lich su
	 */
	@SuppressWarnings("deprecation")
	private void init() {
		// Find or create the retain fragment
		if (retainFragment == null) {
			// The retained fragment only builds its image loader in onCreate, which runs once this
			// add transaction executes, so mImageLoader can still be null right after this call.
			retainFragment = FenneTraRetainFragment
					.findOrCreateRetainFragment(getSupportFragmentManager());
		}
		// dung de xu ly
		if (handler == null) {
			handler = new Handler();
		}
	}

	@Override
	public void removeCategoryFenneTra(int animationIn, int animationOut) {
		super.removeCategoryFenneTra(animationIn, animationOut);
	}

	/**
	 * Decides whether to reuse, refresh or replace the category screen: with the same key, no
	 * replace flag and a live adapter, only the adapter's timer is paused and the same fragment is
	 * shown again. With the same key but no adapter, a new fragment is built. With a different key
	 * and a live adapter, the data is updated in place. Otherwise the replace flag is cleared and
	 * a new fragment is built.
	 */
	@Override
	public void startCategory(final String key,
			final ArrayList<DealItem> list, final String title,
			boolean isTopNew) {
		if (!isSwitchFragment) {
			Log.e("startCategory", "currentCategoryFragment "
					+ currentCategoryFragment);
			if (currentCategoryFragment != null) {
				if (currentKey.equals(key) && !GlobalVariable.replace) {
					// dt tra ve giong dt cu ==> kiem tra category fragment cu o
					// onDestroy chua
					Log.e("startCategory",
							"equals "
									+ currentCategoryFragment
											.getAdapter());
					// A null adapter means the old fragment's view is already gone, so it cannot
					// be refreshed and is recreated.
					if (currentCategoryFragment.getAdapter() == null) {
						// double click tren item hoac
						// click tren top new or top view
						currentCategoryFragment = CategoryFragment
								.newInstance(new CategoryRetain(
										retainFragment.mImageLoader, this, key,
										list, title, this,
										retainFragment.timer, this));
						currentKey = key;
					} else {
						((CategoryAdapter) currentCategoryFragment.getAdapter()).pauseTimer(true);
					}
				} else {
					// currentKey khac key trong onclick hoac bat replace=true
					Log.e("startCategory",
							"not equals "
									+ currentCategoryFragment
											.getAdapter());
					// kiem tra category fragment cu o onDestroy chua
					if (currentCategoryFragment.getAdapter() != null
							&& !GlobalVariable.replace) {
						// The flag is set before the data arrives so the fragment knows that the
						// next display is a change of data.
						currentCategoryFragment.isChangeData = true;
						currentCategoryFragment
								.setDataChange(list, title);

						// tao hieu ung doi mau nen category fragment 300
						handler.postDelayed(new Runnable() {
							// Runs 300 ms later, giving the background color change time to show
							// before the new data is displayed.
							public void run() {
								currentCategoryFragment
										.showAndChangeDataFragment();
							};
						}, 300);

					} else {
						// Clearing the global flag here means a set replace forces exactly one
						// rebuild.
						GlobalVariable.replace = false;
						// o onDestroy r
						currentCategoryFragment = CategoryFragment
								.newInstance(new CategoryRetain(
										retainFragment.mImageLoader, this, key,
										list, title, this,
										retainFragment.timer, this));
					}
					currentKey = key;
				}
			} else {
				// lan dau shop2 run
				currentCategoryFragment = CategoryFragment
						.newInstance(new CategoryRetain(
								retainFragment.mImageLoader, this, key,
								list, title, this, retainFragment.timer,
								this));
				currentKey = key;
			}
			// All branches end by pushing currentCategoryFragment, whether it is reused or new.
			addFragmentBackStack(currentCategoryFragment,
					"category_screen", R.anim.slide_in_right,
					R.anim.slide_out_right);
			EasyTracker.getTracker().trackEvent("Click on a Category",
					"Click", "[Category]Click", (long) 1);
		}
	}

	@Override
	public void startDetail(final String id) {
		// End fragment co event touch thi ko cho them
		if (!isSwitchFragment) {
			// For a reused fragment with a new id, prepare runs at once and setData runs after
			// SWITCH_FRAGMENT_DURATION. For the same id, nothing is reloaded and the fragment is
			// simply re-added.
			if (currentDetailFragment != null) {
				if (!currentNewsId.equals(id)) {
					currentNewsId = id;
					currentDetailFragment.prepare();
					handler.postDelayed(new Runnable() {
						public void run() {
							currentDetailFragment.setData(id);
						}
					}, SWITCH_FRAGMENT_DURATION);
				}
			} else {
				currentDetailFragment = DealDetailFragment
						.newInstance(new DealDetailRetain(
								retainFragment.mImageLoader, this, id,
								this));
				currentNewsId = id;
			}
			// The add is posted 50 ms later, so it runs after any work already queued on this
			// handler.
			handler.postDelayed(new Runnable() {
				public void run() {
					addDetailsFenneTra(currentDetailFragment,
							"detail_screen",
							R.anim.slide_in_right,
							R.anim.slide_out_right);
				}
			}, 50);
			EasyTracker.getTracker().trackEvent("Click on a Detail", "Click",
					"[Detail]Click", (long) 1);
		}
	}

	/**
	 * Polls every SWITCH_FRAGMENT_DURATION (500 ms) until the retained fragment and its image
	 * loader exist, because the home page needs the loader. After that it builds the home page
	 * once, unless a fragment switch is in progress.
	 */
	Runnable startHomePage = new Runnable() {
		public void run() {
			Log.e("startHomePage", "startHomePage");
			// page ko the xoa duoc do ko thay doi cauhinh
			if (retainFragment == null || retainFragment.mImageLoader == null) {
				handler.postDelayed(this, SWITCH_FRAGMENT_DURATION);
			} else {
				if (!isSwitchFragment) {
					homePageFragment = HomePageFragment
							.newInstance(new HomePageRetain(
									retainFragment.mImageLoader,
									FenneTraFragmentActivity.this,
									FenneTraFragmentActivity.this,
									retainFragment.timer,
									FenneTraFragmentActivity.this,
									FenneTraFragmentActivity.this));
					homePageFragment.setFromHomeActivity(true);
					addFragmentBackStack(homePageFragment,
							"homepage_screen", -1, -1);
					// Runs after the home page has been pushed, so the swipe listener is chosen by
					// the new current tag.
					setOnSwipe();
					// luon roi kotat fragment log in
					handler.postDelayed(new Runnable() {
						public void run() {
							FenneTraFragmentActivity.this
									.removeCategoryFenneTra(-1, -1);
						};
					}, 700);

				}
			}
		};
	};

	@Override
	public void startHomePage() {
		// init makes sure the retained fragment has been requested before the runnable polls it. A
		// delay of 0 still defers the runnable until the current message has finished.
		init();
		handler.postDelayed(startHomePage, 0);
	}

	@Override
	public void startRegister(String emailFB) {
		// Unlike most add methods, this one is not blocked by isSwitchFragment.
		addDetailsFenneTra(
				RegisterOverLayFragment.newInstance(new RegisterRetain(this,
						emailFB)), "register_screen", -1, -1);
	}

	@Override
	public void startLoginPage() {
		// Returning to login means popping the current screen.
		onBackPressed();
	}

	@Override
	public void hideCategoryFenneTra(int animationIn, int animationOut) {
		super.hideCategoryFenneTra(animationIn, animationOut);
	}

	Runnable startChoosen = new Runnable() {
		public void run() {
			if (!isSwitchFragment) {
				ChosenCityFragment chosenCityFragment = ChosenCityFragment
						.newInstance(new ChosenCityRetain());
				addFragmentOverlayLayout(chosenCityFragment,
						"login_screen_choose_city", -1, -1);
			}
		};
	};

	@Override
	public void startChoosen(int time) {
		// The chosen-city overlay appears after the given number of milliseconds; if a switch is
		// in progress by then, it is skipped.
		handler.postDelayed(startChoosen, time);
	}

	@Override
	public void startLogin() {
		// the app starts on the login screen
		restartFirstActivity();
	}

	@Override
	public void addPayment(String price_id, String id) {
		// Reads retainFragment directly, so it needs init or one of the lazy lookups to have run
		// first.
		if (!isSwitchFragment) {
			PaymentTouchFragment ptf = PaymentTouchFragment
					.newInstance(new PaymentRetain(retainFragment.mImageLoader,
							this, price_id, id, this));
			addFragmentOverlayLayout(ptf, "payment_screen",
					R.anim.slide_in_right, R.anim.slide_out_right);
		}
	}

	@Override
	public void addPaymentSuccess(String id, String amount, String price,
			String feeShip, String totalPrice, String url, String title) {
		if (!isSwitchFragment) {
			PaymentSuccess paymentSuccess = PaymentSuccess
					.newInstance(new PaymentSuccessRetain(
							retainFragment.mImageLoader, id, amount, price,
							feeShip, totalPrice, url, title));
			addFragmentOverlayLayout(paymentSuccess, "payment_screen_success_tag",
					R.anim.slide_in_right, R.anim.slide_out_right);
		}
	}

	public void addSliding() {
		if (!isSwitchFragment) {
			SlidingFragment sl = SlidingFragment
					.newInstance(new SlidingRetain(retainFragment.mImageLoader,
							this, this, this, this));
			addFragmentOverlayLayout(sl, "sliding_screen",
					R.anim.slide_in_top, R.anim.slide_out_top);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Analytics start here and stop in onDestroy; onStop only dispatches queued hits.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().dispatch();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("abvv", "abbbb");
		// Clears shared global state when the activity is destroyed.
		GlobalVariable.clearGlobalData();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	public boolean onPreBackPressed() {
		// Returns true only for a second press within 3500 ms of the last toast. Since
		// timeBeginShowToast starts at 0, the first press always shows the toast. Example: a press
		// at t=10000 shows the toast, records 10000 and returns false; a press at t=12000 gives
		// 2000 ≤ 3500 and returns true.
		long timeCurrent = System.currentTimeMillis();
		if (timeCurrent - timeBeginShowToast > 3500) {
			Utils.createNewToast(
					this.getResources().getString(R.string.backback_to_exit),
					this, -1, Toast.LENGTH_LONG);
			timeBeginShowToast = timeCurrent;
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onRefresh(String tag, int position) {
		setRefreshPaper(tag, position);
	}

	@Override
	public void onRefreshAll(String tag) {
		setRefreshAllPaper(tag);
	}

	@Override
	public void onSwipeLeft() {
		Log.e("onSwipeLeft", "onSwipeLeft " + getCurrentTag());
		// On the home and invoice-management screens a left swipe does not go back. On any other
		// screen it acts as a back press.
		if (getCurrentTag().equals("homepage_screen")
				|| getCurrentTag().equals("quan_ly_don_hang")) {
			// The flip view stopped rendering for the swipe; no back follows to restart it.
			enableTouchFennetra();
		} else {
			onBackPressed();
		}
	}

	@Override
	public void onSwipeRight() {
		Log.e("onSwipeRight", "onSwipeRight " + isBehindShowing());
		// A right swipe only closes the menu when it is open; otherwise it does nothing.
		if (isBehindShowing()) {
			showAbove();
		}
	}

	@Override
	public void backOverlayListener() {
		removeFragmentOverlayLayout(-1, -1);
	}

	@Override
	public void backListener() {
		onBackPressed();
	}

	public void setOnSwipe() {
		// The swipe listener is attached on every screen except the login and sliding screens.
		if (getCurrentTag() != "login_screen"
				&& getCurrentTag() != "sliding_screen") {
			this.setOnSwipe(this);
		} else {
			this.setOnSwipe(null);
		}
	}

	@Override
	public void finishAddFragment() {
		// cho thoi gian 500 de lay gesture
		handler.postDelayed(new Runnable() {
			public void run() {
				isSwitchFragment = false;
			}
		}, 500);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

	// event goi dang nhap
	@Override
	public void loginFaceBook(final Bundle params) {
		openSessionAndPublishFeed(params);
	}

	private void openSessionAndPublishFeed(final Bundle params) {
		// An already opened session goes straight to the feed dialog. Otherwise a session is
		// opened with its login UI allowed, and the dialog appears only after the /me request
		// returns a user.
		if (GlobalVariable.sessionFB != null && GlobalVariable.sessionFB.isOpened()) {
			// ready to make request
			publishFeedDialog(params);
			return;
		} else {
			// The returned session is kept globally so that later shares can skip the login.
			GlobalVariable.sessionFB = Session.openActiveSession(this, true,
					new Session.StatusCallback() {
						@Override
						public void call(Session session, SessionState state,
								Exception exception) {
							if (session.isOpened()) {
								// make request to the /me API
								Request.executeMeRequestAsync(session,
										new Request.GraphUserCallback() {
											// callback after Graph API response
											// with user object
											@Override
											public void onCompleted(GraphUser user, Response response) {
												if (user != null) {
													publishFeedDialog(params);
												}
											}
										});
							}
						}
					});
		}
	}

	private WebDialog feedDialog;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the login result to the active Facebook session; without this, a login begun
		// through openActiveSession would not finish.
		Session.getActiveSession().onActivityResult(this, requestCode,
				resultCode, data);
	}

	/**
	 * Shows the share result as a toast: a post_id means success, no error and no post_id means
	 * cancelled, a cancellation exception means cancelled, and any other error means failure.
	 */
	private void publishFeedDialog(Bundle params) {
		feedDialog = (new WebDialog.FeedDialogBuilder(this,
				Session.getActiveSession(), params))
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {
					@Override
					public void onComplete(Bundle values,
							FacebookException error) {
						if (error == null) {
							// When the story is posted, echo the success and the
							// post Id.
							final String postId = values.getString("post_id");
							if (postId != null) {
								Toast.makeText(FenneTraFragmentActivity.this,
										"Chia sẻ thành công!", Toast.LENGTH_SHORT)
										.show();
							} else {
								// User clicked the Cancel button
								Toast.makeText(getApplicationContext(),
										"Hủy chia sẻ!", Toast.LENGTH_SHORT)
										.show();
							}
						} else if (error instanceof FacebookOperationCanceledException) {
							// User clicked the "x" button
							Toast.makeText(FenneTraFragmentActivity.this
									.getApplicationContext(), "Hủy chia sẻ!",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(FenneTraFragmentActivity.this
									.getApplicationContext(), "Chia sẻ lỗi!",
									Toast.LENGTH_SHORT).show();
						}
					}

				}).build();
		feedDialog.show();
	}

	@Override
	public void addInfoFragment() {
		if (!isSwitchFragment) {
			addFragmentOverlayLayout(new PersonalInfoOverFragment(),
					"sua_thong_tin_ca_nhan", -1, -1);
			// Closing the menu shows the newly added screen.
			showAbove();
		}
	}

	@Override
	public void addDeliveryAddressFragment() {
		if (!isSwitchFragment) {
			addFragmentOverlayLayout(new PersonalDeliveryAddressOverFragment(),
					"sua_dia_chi_nhan_hang", -1, -1);
			showAbove();
		}
	}

	@Override
	public void addInvoiceManagementFragment() {
		if (!isSwitchFragment) {
			if (retainFragment == null) {
				retainFragment = FenneTraRetainFragment
						.findOrCreateRetainFragment(getSupportFragmentManager());
				// the image loader passed below is made when the add executes
				getSupportFragmentManager().executePendingTransactions();
			}
			// Honeycomb and newer get the pager version, older systems the single-page one; each
			// is cached in its own field and uses the same tag.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				if (currentManagementFragmentPager == null) {
					currentManagementFragmentPager = PersonalInvoiceManagementOverFragmentPager
							.newInstance(new PersonalInvoiceRetain(
									retainFragment.mImageLoader, this, this));
				}
				addCategoryFenneTra(currentManagementFragmentPager,
						"quan_ly_don_hang",
						R.anim.slide_in_right, R.anim.slide_out_right);
			} else {
				if (currentManagementFragment == null) {
					currentManagementFragment = PersonalInvoiceManagementOverFragment
							.newInstance(new PersonalInvoiceRetain(
									retainFragment.mImageLoader, this, this));
				}
				addCategoryFenneTra(currentManagementFragment,
						"quan_ly_don_hang",
						R.anim.slide_in_right, R.anim.slide_out_right);
			}
			showAbove();
		}
	}

	@Override
	public void addPurchaseHistoryFragment() {
		if (!isSwitchFragment) {
			Log.e(TAG, "addPurchaseHistoryFragment");
			addFragmentOverlayLayout(new PersonalPurchaseHistoryOverFragment(),
					"lich_su_vi_fennetra", -1, -1);
			showAbove();
		}
	}

	@Override
	public void addPurchaseHistoryRewardFragment() {
		if (!isSwitchFragment) {
			Log.e(TAG, "addPurchaseHistoryRewardFragment");
			addFragmentOverlayLayout(new PersonalRewardHistoryOverFragment(),
					"lich_su_reward", -1, -1);
			showAbove();
		}
	}

	@Override
	public void logoutFennetra() {
		restartFirstActivity();
	}

	private void restartFirstActivity() {
		Intent it = this.getPackageManager().getLaunchIntentForPackage(
				this.getPackageName());
		// CLEAR_TOP together with NEW_TASK brings the launch activity back to the front, finishing
		// any activities above it in its task.
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(it);
	}

	@Override
	public void myDeal() {
		if (!isSwitchFragment) {
			addFragmentOverlayLayout(new PersonalMyDealOverFragment(),
					"deal_cua_ban", -1, -1);
			showAbove();
		}
	}

	@Override
	public void addLikeManagementFragment() {
		if (!isSwitchFragment) {
			if (retainFragment == null) {
				retainFragment = FenneTraRetainFragment
						.findOrCreateRetainFragment(getSupportFragmentManager());
				// the image loader passed below is made when the add executes
				getSupportFragmentManager().executePendingTransactions();
			}
			if (currentLikeFragment == null) {
				currentLikeFragment = PersonalLikeDealOverFragment
						.newInstance(new PersonalLikeOverRetain(
								retainFragment.mImageLoader, this, this));
			} else {
				// A reused like fragment reloads its data instead of being rebuilt.
				currentLikeFragment.setData();
			}
			addCategoryFenneTra(currentLikeFragment,
					"like_deal", R.anim.slide_in_right,
					R.anim.slide_out_right);
			showAbove();
		}
	}

	@Override
	public void addPaymentCash() {
		if (!isSwitchFragment) {
			// Unlike the invoice and like paths, no pending transaction is run here, because this
			// screen is not given the image loader.
			if (retainFragment == null) {
				retainFragment = FenneTraRetainFragment
						.findOrCreateRetainFragment(getSupportFragmentManager());
			}

			if (this.currentPaymentCashFragment == null) {
				currentPaymentCashFragment = PaymentCashFragment
						.newInstance(new PaymentCashRetain(this, this));
			}
			addFragmentOverlayLayout(currentPaymentCashFragment,
					"nap_tien", -1, -1);
			showAbove();
		}
	}

	@Override
	public void toggleMenu() {
		Log.e("show", "show " + isBehindShowing());
		// Toggles the menu: it opens when hidden and closes when shown.
		if (!isBehindShowing()) {
			showBehind();
		} else {
			showAbove();
		}
	}

	@Override
	public void addSearch() {

		if (!isSwitchFragment) {
			if (retainFragment == null) {
				retainFragment = FenneTraRetainFragment
						.findOrCreateRetainFragment(getSupportFragmentManager());
			}

			if (currentSearchFragment == null) {
				currentSearchFragment = PersonalSearchDealOverFragment
						.newInstance(new SearchRetain(this, this));
			}
			addCategoryFenneTra(currentSearchFragment,
					"search_don_hang",
					R.anim.slide_in_right, R.anim.slide_out_right);
			showAbove();
		}
	}

	@Override
	public void startAddFragment(String tag) {
		// Set at once when an add starts; only finishAddFragment's delayed run clears it.
		isSwitchFragment = true;
	}

	@Override
	public void addCartDialog(CartItem ci, boolean isEdit) {
		// Not blocked by isSwitchFragment; this activity receives the dialog's callbacks.
		CartOptionDialog cod = new CartOptionDialog(this, ci, isEdit, retainFragment.mImageLoader);
		cod.setListener(this);
		cod.show();
	}

	@Override
	public void clearCart() {
		// Asks for confirmation first. Only the positive button empties the global cart and
		// broadcasts the change; the negative button just closes the dialog.
		Utils.createConfirmDialog(this,
				this.getResources().getString(R.string.lblWarm), 
				this.getResources().getString(R.string.lblDelete), 
		new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				GlobalVariable.listCart.clear();
				// the badge is refreshed once the cart is empty
				sendBroadcast(new Intent("vcc.com.fennetra.changenotify.homepage"));
			}
		}, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).show();
	}
}
