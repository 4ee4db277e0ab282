/*
 * Hosts a stack of up to three flip screens, each a fragment in its own container slot shown
 * through a FlipView, plus four overlay containers (category, detail, general overlay and dialog)
 * layered above them. addFragmentBackStack picks show, add or replace for a tag, keeps the new
 * fragment hidden, and posts a delayed SHOW, ADD_NEW or REPLACE message; mHandler then shows it,
 * counts its slot, resumes it and reports to the switch listener. The overlay add methods show
 * their container at once, while the hide and remove methods post the container id so mHandler
 * sets it GONE later. onBackPressed closes an open overlay first, in a fixed order, and otherwise
 * pops the flip stack through finishFragment. mTagCurrent, mFlipFragmentCurrent,
 * mCountFlipFragment and the tag stack are shared by these paths and must change together.
 */
package com.zentalix.android.flipfragment.app;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.zentalix.android.flipfragment.FlipFragment;
import com.zentalix.android.flipfragment.FlipFragmentBase;
import com.zentalix.android.flipfragment.FlipWebFragment;
import com.zentalix.android.flipfragment.OverLayFragment;
import com.zentalix.android.flipfragment.opengl.FlipView;
import com.zentalix.android.flipfragment.opengl.FlipViewListener;
import com.zentalix.android.flipfragment.opengl.FlipWebview;
import com.zentalix.android.flipfragment.opengl.ManagerData;
import com.zentalix.android.flipfragment.opengl.OnListenerSwitchFragment;
import com.zentalix.android.flipfragment.opengl.OnSwipePaper;
import com.zentalix.android.flipfragment.opengl.Texture;
import com.zentalix.android.flipfragment.opengl.Utils;
import com.zentalix.android.flipfragment.opengl.ViewPaper;
import com.zentalix.android.flipfragment.opengl.ViewPaperListener;

import java.util.Stack;

import lib.vcc.fastflip.R;
import lib.vcc.fastflip.bean.Logger;

public class FlipActivity extends SlidingFragmentActivity implements FragmentManager.OnBackStackChangedListener {

	private static final String TAG = FlipActivity.class.getSimpleName();

	/**
	 * Message codes for mHandler, one per branch of addFragmentBackStack: REPLACE 1, ADD_NEW 2,
	 * SHOW 3.
	 */
	public static final int ADD_NEW = 2;

	/**
	 * Animation id meaning none. Most methods check both ids of a pair against it; the dialog
	 * methods instead require both ids to be positive.
	 */
	public static final int NO_ANIMAION = -1;

	/**
	 * Message code posted by finishFragment after a pop; in the handler its only effect, after the
	 * hook call, is clearing isAnimation.
	 */
	public static final int MSG_ANIMATION = 2412424;

	public static final int REPLACE = 1;

	public static final int SHOW = 3;

	/**
	 * Container ids of the overlay layers; each also serves as the message code that makes
	 * mHandler set that container GONE.
	 */
	public static final int ID_OVERLAY_LAYOUT_CATEGORY = R.id.overlay_layout_Category_fennetra;

	public static final int ID_OVERLAY_LAYOUT_DETAIL = R.id.overlay_layout_details_fennetra;

	public static final int ID_OVERLAY_LAYOUT_DIALOG = R.id.overlay_layout_dialog;

	public static final int ID_OVERLAY_LAYOUT = R.id.overlay_layout;

	public static final int ID_LAYOUT_STACK_FRAGMENT = R.id.stack_fragment;

	public static final int ID_LAYOUT_FRAGMENT0 = R.id.flipfragment0;

	public static final int ID_LAYOUT_FRAGMENT1 = R.id.flipfragment1;

	public static final int ID_LAYOUT_FRAGMENT2 = R.id.flipfragment2;

	/**
	 * Flip screen slots in stacking order; mCountFlipFragment indexes the next free one, so at
	 * most three screens can be stacked.
	 */
	public static final int[] ID_LAYOUT_FRAGMENTS = { ID_LAYOUT_FRAGMENT0, ID_LAYOUT_FRAGMENT1, ID_LAYOUT_FRAGMENT2 };

	/**
	 * Tags of the stacked flip screens, bottom first, whose top is normally the current tag.
	 * lastIndexOf on it refuses a tag that is already stacked, and finishFragment reads the entry
	 * below the top as the screen to go back to.
	 */
	private Stack<String> mStackTagFlipFraments = new Stack<String>();

	/**
	 * Delay in milliseconds between taking a switch request and the handler completing it, and
	 * between most hide calls and their container going GONE.
	 */
	public static final int TIME_ENTER_DEFAULT = 300;

	/**
	 * Tag of the current flip screen. It is static, so it is shared by every instance of this
	 * activity, and onDestroy clears it.
	 */
	public static String mTagCurrent;

	private OnSwipePaper mOnSwipePaper;

	/**
	 * Slots in use, from 0 to 3. It grows only in the handler's switch branches and shrinks only
	 * in finishFragment, which pops only while it is above 1.
	 */
	private int mCountFlipFragment = 0;

	/**
	 * True from an accepted addFragmentBackStack request until its message runs; while true, new
	 * requests return at once and finishFragment pops nothing.
	 */
	private boolean isAnimation = false;

	private FlipView mFlipView;

	private OnListenerSwitchFragment onListenerSwitchFragment;

	public static boolean isHome = false;

	private Context mContext;

	/**
	 * Overlay fragments currently in the general overlay and dialog containers; set by their add
	 * methods, set to null on removal, and read by onBackPressed for their stored animation ids.
	 */
	private OverLayFragment mOLayFragmentCurrent = null;

	private OverLayFragment mOLayFragmentDialogCurrent = null;

	private FrameLayout fr_Overlay_layout;

	private FrameLayout frOverlayDialog;

	private FrameLayout frOverDetailsFennetra;

	private FrameLayout frOverCategoryFennetra;

	/**
	 * Category and detail overlay fragments. Hiding keeps these references, so a later add of the
	 * same instance can show it again; only removeCategoryFenneTra clears the category one.
	 */
	private OverLayFragment categoryFennetraCurrent;

	private OverLayFragment detailFennetraCurrent;

	/**
	 * msg.what is either an operation code (REPLACE, ADD_NEW, SHOW, MSG_ANIMATION) or a container
	 * id whose view is to be hidden. The codes 1 to 3 sit apart from the generated R.id values.
	 * Adding a layer removes its container's pending hide, which would otherwise hide it again.
	 * The handler is bound to the thread that builds the activity.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message, including the container-hide ids, first passes the current tag to the
			// onFinishSwipeAnimation hook, which is empty here.
			onFinishSwipeAnimation(mTagCurrent);
			int idLayout = msg.what;
			// Sent by finishFragment 300 ms after a pop; it only clears the switch flag.
			if (idLayout == MSG_ANIMATION) {
				isAnimation = false;
			}

			// Container ids sent by the hide and remove methods: the container is set GONE once
			// its fragment's exit has had time to run.
			if (idLayout == ID_OVERLAY_LAYOUT_DETAIL) {

				frOverDetailsFennetra.setVisibility(View.GONE);

			} else if (idLayout == ID_OVERLAY_LAYOUT_CATEGORY) {

				frOverCategoryFennetra.setVisibility(View.GONE);

			} else if (idLayout == ID_OVERLAY_LAYOUT_DIALOG) {
				frOverlayDialog.setVisibility(View.GONE);
			} else if (idLayout == ID_OVERLAY_LAYOUT) {
				Logger.d("TEST", " Overlayout");
				fr_Overlay_layout.setVisibility(View.GONE);

			} else if (idLayout == ID_LAYOUT_FRAGMENT0) {
				Logger.d("TEST", " GONE layout0");
				// A slot id hides that slot, using the current screen's pop animation when both of
				// its animation ids are set.
				if (mFlipView != null) {
					View view = mFlipView.findViewById(ID_LAYOUT_FRAGMENT0);
					if (mFlipFragmentCurrent.iAnimationEnter != NO_ANIMAION
							&& mFlipFragmentCurrent.iAnimationPop != NO_ANIMAION) {
						Animation animation = AnimationUtils.loadAnimation(mContext, mFlipFragmentCurrent.iAnimationPop);
						view.startAnimation(animation);
					}
					view.setVisibility(View.GONE);
				}
			} else if (idLayout == ID_LAYOUT_FRAGMENT1) {

				Logger.d("TEST", " GONE layout1");
				if (mFlipView != null) {
					View view = mFlipView.findViewById(ID_LAYOUT_FRAGMENT1);
					if (mFlipFragmentCurrent.iAnimationEnter != NO_ANIMAION
							&& mFlipFragmentCurrent.iAnimationPop != NO_ANIMAION) {
						Animation animation = AnimationUtils.loadAnimation(mContext, mFlipFragmentCurrent.iAnimationPop);
						view.startAnimation(animation);
					}
					view.setVisibility(View.GONE);
				}
			} else if (idLayout == ID_LAYOUT_FRAGMENT2) {

				Logger.d("TEST", " GONE layout2");
				if (mFlipView != null) {
					View view = mFlipView.findViewById(ID_LAYOUT_FRAGMENT2);
					if (mFlipFragmentCurrent.iAnimationEnter != NO_ANIMAION
							&& mFlipFragmentCurrent.iAnimationPop != NO_ANIMAION) {
						Animation animation = AnimationUtils.loadAnimation(mContext, mFlipFragmentCurrent.iAnimationPop);
						view.startAnimation(animation);
					}
					view.setVisibility(View.GONE);
				}
			} else if (idLayout == REPLACE) {
				// Second half of the replace branch: the fragment committed hidden in
				// addFragmentBackStack is shown through a fragment transition built from its enter
				// and pop ids, and the slot at index mCountFlipFragment is made visible before the
				// count grows. Example: count 1 shows flipfragment1 and leaves count 2.
				Logger.d("TEST", "mHandler Replace");
				FragmentTransaction frt = getSupportFragmentManager().beginTransaction();
				if (mFlipFragmentCurrent.iAnimationEnter != NO_ANIMAION
						&& mFlipFragmentCurrent.iAnimationPop != NO_ANIMAION) {
					frt.setCustomAnimations(mFlipFragmentCurrent.iAnimationEnter, mFlipFragmentCurrent.iAnimationPop);
				}
				frt.show(mFlipFragmentCurrent);
				frt.commit();
				mFlipView.findViewById(ID_LAYOUT_FRAGMENTS[mCountFlipFragment]).setVisibility(View.VISIBLE);
				mCountFlipFragment++;
				resumeFlipFragmentCurrent();
				if (onListenerSwitchFragment != null) {

					onListenerSwitchFragment.finishAddFragment();
				}

				isAnimation = false;

			} else if (idLayout == ADD_NEW) {

				// Second half of the add branch: unlike REPLACE, the enter animation runs on the
				// slot view itself rather than on the transaction. The slot index is read before
				// the increment, so a first screen at count 0 lands in flipfragment0 and leaves
				// the count at 1.
				Logger.d("TEST", "mHandler Add new");
				FragmentTransaction frt = getSupportFragmentManager().beginTransaction();
				frt.show(mFlipFragmentCurrent);
				frt.commit();
				View view = mFlipView.findViewById(ID_LAYOUT_FRAGMENTS[mCountFlipFragment]);
				if (mFlipFragmentCurrent.iAnimationEnter != NO_ANIMAION
						&& mFlipFragmentCurrent.iAnimationPop != NO_ANIMAION) {
					Animation animation = AnimationUtils.loadAnimation(mContext, mFlipFragmentCurrent.iAnimationEnter);
					view.startAnimation(animation);
				}
				view.setVisibility(View.VISIBLE);

				mCountFlipFragment++;

				resumeFlipFragmentCurrent();
				if (onListenerSwitchFragment != null) {
					onListenerSwitchFragment.finishAddFragment();
				}
				Logger.d(TAG, "id_new " + ID_LAYOUT_FRAGMENT0);
				Logger.d(TAG, "id_new-- " + mFlipFragmentCurrent.getId());
				isAnimation = false;

			} else if (idLayout == SHOW) {
				// Second half of the show branch for a fragment already added under this tag; its
				// tag is stacked here rather than in addFragmentBackStack, so it is absent from
				// the stack during the 300 ms wait.
				FragmentTransaction frt = getSupportFragmentManager().beginTransaction();
				frt.show(mFlipFragmentCurrent);
				frt.commit();
				// The reused screen is still in the slot it was added to, which need not be the
				// slot of this count (a third screen reopened over the first one).
				View view = mFlipView.findViewById(mFlipFragmentCurrent.getId());
				if (mFlipFragmentCurrent.iAnimationEnter != NO_ANIMAION
						&& mFlipFragmentCurrent.iAnimationPop != NO_ANIMAION) {

					Animation animation = AnimationUtils.loadAnimation(mContext, mFlipFragmentCurrent.iAnimationEnter);
					view.startAnimation(animation);
				}
				view.setVisibility(View.VISIBLE);
				Logger.d("TEST", "Show 1 + " + mTagCurrent);
				mStackTagFlipFraments.push(mTagCurrent);
				if (mFlipFragmentCurrent instanceof FlipFragment) {
					// isChangeData was copied from the fragment when the request was taken. When
					// it is false, FlipView is rebound to the fragment's paper 100 ms later
					// through setViewPaper; when it is true, only the field is assigned, without
					// calling setViewPaper.
					if (!isChangeData) {
						
						if(mFlipFragmentCurrent instanceof FlipFragment){
							mHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								mFlipView.isHandlerSwipe = mFlipFragmentCurrent.isHandlerSwipe;
								mFlipView.setViewPaper(((FlipFragment) mFlipFragmentCurrent).mViewPaper);
							}
						}, 100);
							
						}
						
					
					}else{
						Logger.d(TAG, "isChangeData......................");
						mFlipView.isHandlerSwipe = mFlipFragmentCurrent.isHandlerSwipe;
						mFlipView.mViewPaper = ((FlipFragment) mFlipFragmentCurrent).mViewPaper;
					}
				} else if (mFlipFragmentCurrent instanceof FlipWebFragment) {
					// A web screen gets its swipe flag at once; its web view is handed to FlipView
					// and its progress dismissed here only when its data did not change, and
					// onUpdateTotalPaperWebView does the same binding whenever it is called.
					mFlipView.isHandlerSwipe = mFlipFragmentCurrent.isHandlerSwipe;
					if (!isChangeData) {
						Logger.d(TAG, "show FlipWebFragment.....................");
						mFlipView.setFlipWeb(((FlipWebFragment) mFlipFragmentCurrent).mWebViewDetails);
						((FlipWebFragment) mFlipFragmentCurrent).dismissProgessWebView();
					}
					
				}
				// Each completed switch ends the same way: count up, resume the new current
				// screen, tell the listener, and clear isAnimation so the next request is
				// accepted.
				mCountFlipFragment++;
				resumeFlipFragmentCurrent();
				if (onListenerSwitchFragment != null) {
					Logger.d(TAG, "show flipfragment is complete...");
					onListenerSwitchFragment.finishAddFragment();
				}
				isAnimation = false;
			}

		}
	};

	public boolean isDetailFenneTra = false;

	/**
	 * True on Honeycomb or later when the screen is not small; set once in onCreate.
	 */
	public boolean isHighDevice;

	/**
	 * Callbacks handed to every flip fragment so it can switch FlipView's flip detection and click
	 * handling; mOnControlFlipView forwards each one to FlipView.
	 */
	public interface OnControlFlipView {
		public void onDisableTouchClick();

		public void onDisableTouchFlip();

		public void onEnableTouchFlip();

		public void onEnableTouchClick();
	}

	/**
	 * Turns FlipView rendering back on after an overlay add has stopped it.
	 */
	public void enableTouchFennetra()
	{
		mFlipView.enableRender();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flip);
		// Small means the SCREENLAYOUT_SIZE_SMALL bucket as reported by Utils.getConfigureScreen.
		boolean isSreenSmall = (Utils.getConfigureScreen(this) == Configuration.SCREENLAYOUT_SIZE_SMALL);

		// Both limits are static on ViewPaper, so the lower values hold for every ViewPaper in the
		// process from here on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !isSreenSmall) {
			isHighDevice = true;
		} else {
			// smaller caches on low-end or small-screen devices
			ViewPaper.MAX_VIEW_CACHE = 5;
			ViewPaper.DEFAULT_LOAD_MORE_DATA = 3;
			isHighDevice = false;

		}

		// initView must run after setContentView, since it looks up the containers and FlipView in
		// that layout.
		initView();

	}

	/**
	 * Caches the four overlay containers and makes the dialog and general overlay consume every
	 * touch, so touches on them never reach the flip screens beneath.
	 */
	public void initView() {

		mContext = this;

		fr_Overlay_layout = (FrameLayout) findViewById(ID_OVERLAY_LAYOUT);
		frOverlayDialog = (FrameLayout) findViewById(ID_OVERLAY_LAYOUT_DIALOG);
		frOverCategoryFennetra = (FrameLayout) findViewById(ID_OVERLAY_LAYOUT_CATEGORY);
		frOverDetailsFennetra = (FrameLayout) findViewById(ID_OVERLAY_LAYOUT_DETAIL);
		frOverlayDialog.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		fr_Overlay_layout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}
		});
		init();

	}

	/**
	 * The setIndexTexture value is passed to ManagerData as is. A missing FlipView fails here at
	 * once, since the switch, back and listener paths all dereference mFlipView.
	 */
	private void init() {
		ManagerData.getInstance().setIndexTexture(10);
		mFlipView = (FlipView) findViewById(R.id.flipview);
		if (mFlipView == null) {
			throw new RuntimeException("Can't init content layout flipview");
		}

		mFlipView.setFlipViewListener(mFlipViewListener);

		getSupportFragmentManager().addOnBackStackChangedListener(this);

	}

	/**
	 * tag must be non-null, because tag.equals runs before the checks in addFragmentBackStack.
	 * isDetailFenneTra is true only for "detail_screen".
	 */
	public void addFragmentBackStackFenneTra(FlipFragmentBase flipFragment, String tag) {
		Logger.d(TAG, "addFragmentBackStackFenneTra..............." + tag);
		isDetailFenneTra = tag.equals("detail_screen");
		addFragmentBackStack(flipFragment, tag);
	}

	/**
	 * Unlike the two-argument form, this one also stops FlipView rendering before switching.
	 */
	public void addFragmentBackStackFenneTra(FlipFragmentBase flipFragment, String tag, int iAnimationEnter,
			int iAnimationPop) {
		Logger.d(TAG, "addFragmentBackStackFenneTra..............." + tag);
		isDetailFenneTra = tag.equals("detail_screen");
		mFlipView.disableRender();
		addFragmentBackStack(flipFragment, tag, iAnimationEnter, iAnimationPop);
	}

	/**
	 * Starts a switch to the flip screen under tag and returns before it is visible; the handler
	 * finishes it after TIME_ENTER_DEFAULT. Example: stack [a], count 1, a new fragment for tag b:
	 * b is added hidden into flipfragment1, pushed, and ADD_NEW shows it 300 ms later, leaving
	 * count 2.
	 */
	public void addFragmentBackStack(FlipFragmentBase flipFragment, String tag, int iAnimationEnter, int iAnimationPop) {

		if (this == null || isFinishing() || isAnimation) {
			return;
		}

		if (mStackTagFlipFraments.lastIndexOf(tag) > -1) {
			isAnimation = false;
			return;
		} else {

			// A web screen is accepted only as the third screen: with count 0 or 1 it is dropped
			// here, with count 3 the next check drops it, so it can only land in flipfragment2.
			if (flipFragment instanceof FlipWebFragment && mCountFlipFragment < 2) {
				return;
			}

			// With all three slots used, the request is dropped and the count stays as it is.
			if (mCountFlipFragment >= 3) {
				return;
			}

			// These checks come after the early returns, so a null fragment or tag reaching here
			// throws; lastIndexOf above accepts a null tag without throwing.
			if (mFlipView == null || flipFragment == null || tag == null || tag.length() <= 0) {
				throw new NullPointerException("Fragment mus not null && tag must not null");
			}

			// stop loading images of the current screen

			if (!TextUtils.isEmpty(mTagCurrent)) {
				ImageLoader.getInstance().stop();
			}

			// Each flip fragment gets the shared touch-control callbacks before it becomes
			// current.
			flipFragment.setOnControlFlipview(mOnControlFlipView);

			// Clicks stay disabled and isAnimation blocks further switches until the handler
			// message; isChangeData is reset so only the show branch can set it.
			mFlipView.disableClick();
			isChangeData = false;
			isAnimation = true;

			flipFragment.iAnimationEnter = iAnimationEnter;
			flipFragment.iAnimationPop = iAnimationPop;

			// FlipView is told the new tag first, and the outgoing screen's actions are disabled
			// while it is still mFlipFragmentCurrent.
			mFlipView.onEnterFragment(tag);

			disableAllActionViewPaperOrFlipWeb();

			mFlipView.isHandlerSwipe = flipFragment.isHandlerSwipe;

			// check case show / add / replace

			Fragment flipFragmentExist = getSupportFragmentManager().findFragmentByTag(tag);

			// Show branch: this same instance is already added under the tag. Its isChangeData is
			// read and cleared here, and SHOW later picks how to rebind FlipView from the copied
			// value. Only this branch calls startAddFragment.
			if (flipFragment.isAdded() && flipFragment.equals(flipFragmentExist)) {

				Logger.d("Tester", "show :" + mTagCurrent);

				Logger.d("TEST", "Show" + mCountFlipFragment);

				pauseFlipFragmentCurrent();
				if (flipFragment instanceof FlipFragment) {
					isChangeData = ((FlipFragment) flipFragment).isChangeData;
					((FlipFragment) flipFragment).isChangeData = false;
				} else if (flipFragment instanceof FlipWebFragment) {
					isChangeData = ((FlipWebFragment) flipFragment).isChangeData;
					((FlipWebFragment) flipFragment).isChangeData = false;
				}

				mFlipFragmentCurrent = flipFragment;
				mTagCurrent = tag;
				enableAllActionViewPaperOrFlipWeb();

				mHandler.sendEmptyMessageDelayed(SHOW, TIME_ENTER_DEFAULT);

				if (onListenerSwitchFragment != null) {
					onListenerSwitchFragment.startAddFragment(tag);
				}

			} else if (flipFragmentExist == null) {
				// Add branch: nothing is registered under the tag yet. The fragment goes into the
				// slot at index mCountFlipFragment, then a second transaction hides it so ADD_NEW
				// can reveal it with its enter animation.
				Logger.d("Tester", "new :" + mTagCurrent);

				// set listener
				if (flipFragment instanceof FlipFragment) {
					((FlipFragment) flipFragment).setViewPaperListener(mViewPaperListener);
				} else if (flipFragment instanceof FlipWebFragment) {

					((FlipWebFragment) flipFragment).setOnListenerLoadPage(onListenerLoadPapeWebView);

				}

				// The outgoing screen is paused before mFlipFragmentCurrent moves to the new one.
				pauseFlipFragmentCurrent();

				FragmentTransaction frt = getSupportFragmentManager().beginTransaction();

				frt.add(ID_LAYOUT_FRAGMENTS[mCountFlipFragment], flipFragment, tag);
				frt.commit();

				mFlipFragmentCurrent = flipFragment;
				enableAllActionViewPaperOrFlipWeb();

				mTagCurrent = tag;
				mStackTagFlipFraments.push(mTagCurrent);

				getSupportFragmentManager().beginTransaction().hide(flipFragment).commit();
				// Add new Flipfragment

				mHandler.sendEmptyMessageDelayed(ADD_NEW, TIME_ENTER_DEFAULT);

			} else if (!flipFragmentExist.equals(flipFragment)) {

				// Replace branch: another instance is registered under the tag, so the slot's
				// content is replaced with this instance, hidden, and later shown by REPLACE.
				Logger.d("Tester", "replace :" + mTagCurrent);

				Logger.d("TEST", "replace :" + mCountFlipFragment);

				enableAllActionViewPaperOrFlipWeb();
				pauseFlipFragmentCurrent();

				FragmentTransaction frt = getSupportFragmentManager().beginTransaction();

				frt.replace(ID_LAYOUT_FRAGMENTS[mCountFlipFragment], flipFragment, tag);
				frt.commit();

				// set listener
				if (flipFragment instanceof FlipFragment) {
					((FlipFragment) flipFragment).setViewPaperListener(mViewPaperListener);
				} else if (flipFragment instanceof FlipWebFragment) {

					((FlipWebFragment) flipFragment).setOnListenerLoadPage(onListenerLoadPapeWebView);

				}
				mFlipFragmentCurrent = flipFragment;
				mTagCurrent = tag;
				mStackTagFlipFraments.push(mTagCurrent);
				// Hidden FlipFragment

				getSupportFragmentManager().beginTransaction().hide(flipFragment).commit();
				mHandler.sendEmptyMessageDelayed(REPLACE, TIME_ENTER_DEFAULT);

			}

		}
	}

	/**
	 * Enters with slide-in-right and leaves with slide-out-right.
	 */
	public void addFragmentBackStack(FlipFragmentBase flipFragment, String tag) {
		addFragmentBackStack(flipFragment, tag, R.anim.slide_in_right, R.anim.slide_out_right);

	}

	/**
	 * Type dispatch over the current screen; with no current screen, as before the first switch,
	 * nothing happens. The enable, pause and resume helpers below have the same shape.
	 */
	private void disableAllActionViewPaperOrFlipWeb() {
		if (mFlipFragmentCurrent != null) {
			if (mFlipFragmentCurrent instanceof FlipFragment) {
				((FlipFragment) mFlipFragmentCurrent).disableAllAction();
			}
			if (mFlipFragmentCurrent instanceof FlipWebFragment) {
				((FlipWebFragment) mFlipFragmentCurrent).disableSendAction();
			}

		}
	}

	private void enableAllActionViewPaperOrFlipWeb() {
		if (mFlipFragmentCurrent != null) {
			if (mFlipFragmentCurrent instanceof FlipFragment) {
				((FlipFragment) mFlipFragmentCurrent).enableAllAction();
			}
			if (mFlipFragmentCurrent instanceof FlipWebFragment) {
				((FlipWebFragment) mFlipFragmentCurrent).enableSendAction();
			}

		}

	}

	private void pauseFlipFragmentCurrent() {
		if (mFlipFragmentCurrent != null) {
			if (mFlipFragmentCurrent instanceof FlipFragment) {
				((FlipFragment) mFlipFragmentCurrent).onPauseFlipFragment();
			}
			if (mFlipFragmentCurrent instanceof FlipWebFragment) {
				((FlipWebFragment) mFlipFragmentCurrent).onPauseFlipFragment();
			}
		}
	}

	private void resumeFlipFragmentCurrent() {
		if (mFlipFragmentCurrent != null) {
			if (mFlipFragmentCurrent instanceof FlipFragment) {
				((FlipFragment) mFlipFragmentCurrent).onResumeFlipFragment();
			}
			if (mFlipFragmentCurrent instanceof FlipWebFragment) {
				((FlipWebFragment) mFlipFragmentCurrent).onResumeFlipFragment();
			}
		}
	}

	/**
	 * Shows overlayFragment in the category container: added when the tag is free, shown when this
	 * same added instance is registered, otherwise replaced. The container's pending hide is
	 * cancelled before it is made visible; then the overlay is resumed and the flip screen paused.
	 */
	public void addCategoryFenneTra(OverLayFragment overLayFragment, String tag, int animationIn, int animationOut) {
		if (overLayFragment == null) {
			throw new NullPointerException("FlipFragment must not null");
		}
		mFlipView.disableRender();

		FragmentTransaction frt = getSupportFragmentManager().beginTransaction();
		if (animationIn != NO_ANIMAION && animationOut != NO_ANIMAION) {
			// Enter and exit both take animationIn, and the pop pair takes animationOut.
			frt.setCustomAnimations(animationIn, animationIn, animationOut, animationOut);
		}

		Fragment fragmentExist = getSupportFragmentManager().findFragmentByTag(tag);

		if (fragmentExist == null) {

			frt.add(ID_OVERLAY_LAYOUT_CATEGORY, overLayFragment, tag);

		} else if (overLayFragment.equals(fragmentExist) && overLayFragment.isAdded()) {

			frt.show(overLayFragment);

		} else {
			frt.replace(ID_OVERLAY_LAYOUT_CATEGORY, overLayFragment, tag);
		}

		frt.commit();

		mHandler.removeMessages(ID_OVERLAY_LAYOUT_CATEGORY);
		frOverCategoryFennetra.setVisibility(View.VISIBLE);
		overLayFragment.iAnimationEnter = animationIn;
		overLayFragment.iAnimationPop = animationOut;
		categoryFennetraCurrent = overLayFragment;

		overLayFragment.onResumeFlipFragment();

		pauseFlipFragmentCurrent();

	}

	/**
	 * Hides the fragment but keeps categoryFennetraCurrent, so a later add with the same instance
	 * takes the show branch. The container is set GONE 300 ms later.
	 */
	public void hideCategoryFenneTra(int animationIn, int animationOut) {
		mFlipView.enableRender();
		// Unlike hideDetailsFenneTra, this neither pauses the overlay nor resumes the flip screen.
		if (categoryFennetraCurrent != null) {

			FragmentTransaction frmt = getSupportFragmentManager().beginTransaction();

			if (animationIn != NO_ANIMAION && animationOut != NO_ANIMAION) {
				frmt.setCustomAnimations(animationIn, animationOut);
			}
			frmt.hide(categoryFennetraCurrent).commit();
			mHandler.sendEmptyMessageDelayed(ID_OVERLAY_LAYOUT_CATEGORY, TIME_ENTER_DEFAULT);
		}
	}

	/**
	 * Pauses the category overlay, resumes the flip screen, removes the fragment and forgets it,
	 * so a later add goes through the add or replace branch; the container goes GONE 300 ms later.
	 */
	public void removeCategoryFenneTra(int animationIn, int animationOut) {

		Logger.d(TAG, "removeFragmentOverlayLayout.....................");
		if (categoryFennetraCurrent != null) {

			categoryFennetraCurrent.onPauseFlipFragment();
			resumeFlipFragmentCurrent();
			FragmentTransaction frmt = getSupportFragmentManager().beginTransaction();

			if (animationIn != NO_ANIMAION && animationOut != NO_ANIMAION) {
				frmt.setCustomAnimations(animationIn, animationOut);
			}

			frmt.remove(categoryFennetraCurrent).commit();
			categoryFennetraCurrent = null;
			mHandler.sendEmptyMessageDelayed(ID_OVERLAY_LAYOUT_CATEGORY, TIME_ENTER_DEFAULT);

		}
	}

	/**
	 * Same flow as addCategoryFenneTra, for the detail container.
	 */
	public void addDetailsFenneTra(OverLayFragment overLayFragment, String tag, int animationIn, int animationOut) {
		if (overLayFragment == null) {
			throw new NullPointerException("FlipFragment must not null");
		}

		mFlipView.disableRender();
		FragmentTransaction frt = getSupportFragmentManager().beginTransaction();
		if (animationIn != NO_ANIMAION && animationOut != NO_ANIMAION) {
			frt.setCustomAnimations(animationIn, animationIn, animationOut, animationOut);
		}

		Fragment fragmentExist = getSupportFragmentManager().findFragmentByTag(tag);

		if (fragmentExist == null) {

			frt.add(ID_OVERLAY_LAYOUT_DETAIL, overLayFragment, tag);

		} else if (overLayFragment.equals(fragmentExist) && overLayFragment.isAdded()) {

			frt.show(overLayFragment);

		} else {
			frt.replace(ID_OVERLAY_LAYOUT_DETAIL, overLayFragment, tag);
		}

		frt.commit();

		mHandler.removeMessages(ID_OVERLAY_LAYOUT_DETAIL);
		frOverDetailsFennetra.setVisibility(View.VISIBLE);
		overLayFragment.iAnimationEnter = animationIn;
		overLayFragment.iAnimationPop = animationOut;
		detailFennetraCurrent = overLayFragment;

		overLayFragment.onResumeFlipFragment();

		pauseFlipFragmentCurrent();

	}

	/**
	 * Pauses the detail overlay and resumes the flip screen but keeps detailFennetraCurrent, so a
	 * later add of the same instance takes the show branch.
	 */
	public void hideDetailsFenneTra(int animationIn, int animationOut) {
		mFlipView.enableRender();
		if (detailFennetraCurrent != null) {

			detailFennetraCurrent.onPauseFlipFragment();
			resumeFlipFragmentCurrent();
			FragmentTransaction frmt = getSupportFragmentManager().beginTransaction();

			if (animationIn != NO_ANIMAION && animationOut != NO_ANIMAION) {
				frmt.setCustomAnimations(animationIn, animationOut);
			}
			frmt.hide(detailFennetraCurrent).commit();
			mHandler.sendEmptyMessageDelayed(ID_OVERLAY_LAYOUT_DETAIL, TIME_ENTER_DEFAULT);

		}
	}

	/**
	 * Always replaces whatever the general overlay container holds; there is no show path here as
	 * in the category and detail adds.
	 */
	public void addFragmentOverlayLayout(OverLayFragment overLayFragment, String tag, int animationIn, int animationOut) {
		if (overLayFragment == null) {
			throw new NullPointerException("FlipFragment must not null");
		}

		mFlipView.disableRender();
		FragmentTransaction frt = getSupportFragmentManager().beginTransaction();
		if (animationIn != NO_ANIMAION && animationOut != NO_ANIMAION) {
			frt.setCustomAnimations(animationIn, animationIn, animationOut, animationOut);
		}

		frt.replace(ID_OVERLAY_LAYOUT, overLayFragment, tag);

		frt.commit();

		mHandler.removeMessages(ID_OVERLAY_LAYOUT);
		fr_Overlay_layout.setVisibility(View.VISIBLE);
		overLayFragment.iAnimationEnter = animationIn;
		overLayFragment.iAnimationPop = animationOut;
		mOLayFragmentCurrent = overLayFragment;

		overLayFragment.onResumeFlipFragment();

		pauseFlipFragmentCurrent();

	}

	public void addFragmentOverlayLayoutDialog(OverLayFragment overLayFragment, String tag, int animationIn, int animationOut) {
		if (overLayFragment == null) {
			throw new NullPointerException("FlipFragment must not null");
		}

		FragmentTransaction frt = getSupportFragmentManager().beginTransaction();
		// Here an animation pair is used only when both ids are positive rather than compared with
		// NO_ANIMAION, and FlipView rendering is left as it is.
		if (animationIn > 0 && animationOut > 0) {

			frt.setCustomAnimations(animationIn, animationIn, animationOut, animationOut);
		}

		frt.replace(ID_OVERLAY_LAYOUT_DIALOG, overLayFragment, tag);
		frt.commit();

		mHandler.removeMessages(ID_OVERLAY_LAYOUT_DIALOG);
		frOverlayDialog.setVisibility(View.VISIBLE);
		overLayFragment.iAnimationEnter = animationIn;
		overLayFragment.iAnimationPop = animationOut;
		mOLayFragmentDialogCurrent = overLayFragment;
		overLayFragment.onResumeFlipFragment();
		pauseFlipFragmentCurrent();
	}

	/**
	 * Image loading is stopped first, and the container goes GONE only after 1000 ms; until then
	 * it stays VISIBLE with mOLayFragmentCurrent null, so a back press in that window is consumed
	 * by onBackPressed's first branch and does nothing.
	 */
	public void removeFragmentOverlayLayout(int animationIn, int animationOut) {

		Logger.d(TAG, "removeFragmentOverlayLayout.....................");
		mFlipView.enableRender();
		if (mOLayFragmentCurrent != null) {

			ImageLoader.getInstance().stop();

			mOLayFragmentCurrent.onPauseFlipFragment();
			resumeFlipFragmentCurrent();
			FragmentTransaction frmt = getSupportFragmentManager().beginTransaction();

			if (animationIn != NO_ANIMAION && animationOut != NO_ANIMAION) {
				frmt.setCustomAnimations(animationIn, animationOut);
			}
			frmt.remove(mOLayFragmentCurrent).commit();
			mOLayFragmentCurrent = null;
			mHandler.sendEmptyMessageDelayed(ID_OVERLAY_LAYOUT, 1000);

		}
	}

	public void removeFragmentOverlayLayoutDialog(int animationIn, int animationOut) {

		if (mOLayFragmentDialogCurrent != null) {

			mOLayFragmentDialogCurrent.onPauseFlipFragment();
			resumeFlipFragmentCurrent();
			FragmentTransaction frmt = getSupportFragmentManager().beginTransaction();
			// The same positive check as the add and the hiding below: NO_ANIMAION is no
			// animation resource, and loading it would throw when the removal runs.
			if (animationIn > 0 && animationOut > 0) {
				frmt.setCustomAnimations(animationIn, animationOut);
			}
			frmt.remove(mOLayFragmentDialogCurrent).commit();
			mOLayFragmentDialogCurrent = null;

			// Without an animation the container is hidden at once, as there is no exit to wait
			// for.
			if (animationIn > 0 && animationOut > 0) {
				mHandler.sendEmptyMessageDelayed(ID_OVERLAY_LAYOUT_DIALOG, TIME_ENTER_DEFAULT);
			} else {
				frOverlayDialog.setVisibility(View.GONE);
			}

		}

	}

	/**
	 * Commits a hide for the given fragment and ignores null; neither the count nor the tag stack
	 * changes.
	 */
	protected void hiddenFragmentBackStack(Fragment flipFragment) {
		if (flipFragment != null) {

			FragmentTransaction frt = getSupportFragmentManager().beginTransaction();
			frt.hide(flipFragment);
			frt.commit();

		}
	}

	private FlipFragmentBase mFlipFragmentCurrent;

	/**
	 * Refreshes mFlipFragmentCurrent from the fragment manager by mTagCurrent, throwing on an
	 * empty tag. The cast assumes the tag belongs to a FlipFragmentBase, and the result is null
	 * when no fragment has that tag.
	 */
	protected void getCurrentFlipFragment() {
		if (mTagCurrent == null || mTagCurrent.length() <= 0) {
			throw new NullPointerException("mTagCurrent is null");
		}
		int count = getSupportFragmentManager().getBackStackEntryCount();
		Logger.d(TAG, "count :" + count);
		Logger.d(TAG, "name tag current " + mTagCurrent);
		mFlipFragmentCurrent = (FlipFragmentBase) getSupportFragmentManager().findFragmentByTag(mTagCurrent);

	}

	protected String getCurrentTag() {

		return mTagCurrent;
	}

	/**
	 * Registered on each FlipFragment added or replaced through addFragmentBackStack; it forwards
	 * every callback to FlipView's own viewPaperListener.
	 */
	ViewPaperListener mViewPaperListener = new ViewPaperListener() {

		@Override
		public void resetCurrentPaper(int currentPaper) {

			mFlipView.viewPaperListener.resetCurrentPaper(currentPaper);

		}

		@Override
		public void onSuccessPostSwitch(int position) {
			mFlipView.viewPaperListener.onSuccessPostSwitch(position);
		}

		@Override
		public void onRemoveView(int position) {
			mFlipView.viewPaperListener.onRemoveView(position);
		}

		@Override
		public void onRemoveAllTexture() {
			mFlipView.viewPaperListener.onRemoveAllTexture();
		}

		@Override
		public void onFinishedVisible(int position, int timeDelay) {
			mFlipView.viewPaperListener.onFinishedVisible(position, timeDelay);
		}

		@Override
		public void onFinishedRefresh(int totalPaper) {
			Logger.d(TAG, "onFinishedRefresh...........:" + totalPaper);

			mFlipView.viewPaperListener.onFinishedRefresh(totalPaper);

		}

		@Override
		public void onFinishedLoadMoreData(int totalDataUpdate) {

			Logger.d(TAG, "onFinishedLoadMoreData : " + totalDataUpdate);
			mFlipView.viewPaperListener.onFinishedLoadMoreData(totalDataUpdate);

		}

		@Override
		public void onFinishInitViewpaper(int width, int height) {
			Logger.d(TAG, "onFinishInitViewpaper width:" + width + "height:" + height);
			mFlipView.viewPaperListener.onFinishInitViewpaper(width, height);

			// After the forward, FlipView is bound to the current screen's paper; the cast
			// requires the current screen to be a FlipFragment.
			mFlipView.isHandlerSwipe = mFlipFragmentCurrent.isHandlerSwipe;
			mFlipView.setViewPaper(((FlipFragment) mFlipFragmentCurrent).mViewPaper);

		}

		@Override
		public void onFinishedShowAndChangeData() {

			Logger.d(TAG, "onFinishedShowAndChangeData........");
			mFlipView.viewPaperListener.onFinishedShowAndChangeData();
		}

	};

	/**
	 * Receives FlipView's gestures and passes them on to the current screen or to the swipe
	 * listener.
	 */
	private FlipViewListener mFlipViewListener = new FlipViewListener() {

		@Override
		public void onSwitchPaper(int paper) {

			Logger.d(TAG, "onSwitchPaper............." + paper);
			if (mFlipFragmentCurrent instanceof FlipFragment) {
				((FlipFragment) mFlipFragmentCurrent).onSwitchPaper(paper);
			}

		}

		@Override
		public void onSwipeRight() {
			// Swipes are forwarded only when a listener is set and the current screen accepts
			// swipe handling; mFlipFragmentCurrent must be set by then.
			if (mOnSwipePaper != null && mFlipFragmentCurrent.isHandlerSwipe)
				mOnSwipePaper.onSwipeRight();
		}

		@Override
		public void onSwipeLeft() {
			if (mOnSwipePaper != null && mFlipFragmentCurrent.isHandlerSwipe)
				mOnSwipePaper.onSwipeLeft();
		}

		@Override
		public void onPullToRefresh() {
			Logger.d(TAG, "onPullToRefresh().........");
			if (mFlipFragmentCurrent instanceof FlipFragment) {
				if (((FlipFragment) mFlipFragmentCurrent).getOnPullToRefresh() != null) {
					((FlipFragment) mFlipFragmentCurrent).getOnPullToRefresh().onPullToRefresh();
				}

			}
		}

		@Override
		public void onDismissProcessWebView() {

			if (mFlipFragmentCurrent != null) {
				if (mFlipFragmentCurrent instanceof FlipWebFragment) {
					((FlipWebFragment) mFlipFragmentCurrent).dismissProgessWebView();
				}
			}

		}

	};
	/**
	 * Copied from the shown fragment in the show branch of addFragmentBackStack and read by SHOW;
	 * each accepted request resets it to false first.
	 */
	boolean isChangeData = false;

	/**
	 * Handed to each flip fragment; every callback is ignored while mFlipView is null.
	 */
	private OnControlFlipView mOnControlFlipView = new OnControlFlipView() {

		@Override
		public void onEnableTouchFlip() {
			if (mFlipView != null)
				mFlipView.enableDetectTouchFlip();
		}

		@Override
		public void onDisableTouchFlip() {
			if (mFlipView != null)
				mFlipView.disableDetectTouchFlip();
		}

		@Override
		public void onDisableTouchClick() {
			if (mFlipView != null)
				mFlipView.disableClick();
		}

		@Override
		public void onEnableTouchClick() {
			if (mFlipView != null)
				mFlipView.enableClick();

		}

	};
	/**
	 * Registered on each FlipWebFragment added or replaced; only the total-page update acts,
	 * binding the current web screen's view to FlipView.
	 */
	private FlipWebview.OnListenerLoadPapeWebView onListenerLoadPapeWebView = new FlipWebview.OnListenerLoadPapeWebView() {

		@Override
		public void switchPaperWebView(int position) {

		}

		@Override
		public void resetCurrentPaperWebView(int currentPaper) {

		}

		@Override
		public void removeTextureWebView(int position) {
		}

		@Override
		public void onUpdateTotalPaperWebView(int totalPaper) {
			Logger.d(TAG, "onUpdateTotalPaperWebView........" + totalPaper);
			if (mFlipFragmentCurrent instanceof FlipWebFragment) {
				mFlipView.isHandlerSwipe = mFlipFragmentCurrent.isHandlerSwipe;
				mFlipView.setFlipWeb(((FlipWebFragment) mFlipFragmentCurrent).mWebViewDetails);
				((FlipWebFragment) mFlipFragmentCurrent).dismissProgessWebView();
			}

		}

		@Override
		public void onStartLoadPageWebView() {

		}

		@Override
		public void onRefreshPaperWebView(int position) {
			Logger.d(TAG, "on Refresh Paper: " + position);
		}

		@Override
		public void onFinishWebView(int width, int height) {

		}

		@Override
		public void onErrorWebView() {

		}

		@Override
		public void onCreateTexture(int position) {

		}

		@Override
		public void destroyAllTextureWebView(Texture[] textures) {

		}

		@Override
		public void onFinishInflateView(int width, int height) {

		}
	};

	public void setOnSwipe(OnSwipePaper onSwipePaper) {
		mOnSwipePaper = onSwipePaper;
	}

	public void setOnListenerSwitchFragment(OnListenerSwitchFragment onListenerSwitchFragment) {
		this.onListenerSwitchFragment = onListenerSwitchFragment;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing isAnimation here lets addFragmentBackStack and finishFragment run again after a
		// pause, even if a switch message is still queued.
		isAnimation = false;
		if (mFlipView != null)
			mFlipView.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mFlipView != null) {
			mFlipView.onResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static tag is cleared and every queued message and runnable is dropped, so no switch
		// or hide completes after destruction.
		mTagCurrent = null;
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void onBackPressed() {
		// Checks run in a fixed order and act on the first match: general overlay, dialog over the
		// overlay, detail overlay, category overlay, dialog alone, and finally the flip stack.
		// Each overlay case closes that layer with the animation ids stored when it was added.
		Logger.d(TAG, "onBackPress.............++++");

		// overlay layout shown without dialog
		if (fr_Overlay_layout.getVisibility() == View.VISIBLE && frOverlayDialog.getVisibility() == View.GONE) {
			// For these overlay tags, closing also opens the sliding menu behind.
			if (mOLayFragmentCurrent != null) {
				if ("sua_thong_tin_ca_nhan".equals(mOLayFragmentCurrent.getTag())
						|| "sua_dia_chi_nhan_hang".equals(mOLayFragmentCurrent.getTag())
						|| "lich_su_vi_fennetra".equals(mOLayFragmentCurrent.getTag())
						|| "lich_su_reward".equals(mOLayFragmentCurrent.getTag()) || "deal_cua_ban".equals(mOLayFragmentCurrent.getTag())
						|| "nap_tien".equals(mOLayFragmentCurrent.getTag())) {

					showBehind();

				}

				removeFragmentOverlayLayout(mOLayFragmentCurrent.iAnimationEnter, mOLayFragmentCurrent.iAnimationPop);

			}
			return;
		}

		else if (fr_Overlay_layout.getVisibility() == View.VISIBLE && frOverlayDialog.getVisibility() == View.VISIBLE) {
			if (mOLayFragmentDialogCurrent != null) {

				removeFragmentOverlayLayoutDialog(mOLayFragmentDialogCurrent.iAnimationEnter, mOLayFragmentDialogCurrent.iAnimationPop);
			}
			return;
		}

		else if (frOverDetailsFennetra.getVisibility() == View.VISIBLE) {
			if (detailFennetraCurrent != null) {
				hideDetailsFenneTra(detailFennetraCurrent.iAnimationEnter, detailFennetraCurrent.iAnimationPop);
			}
			return;
		}

		// Closing the overlay or its dialog above also ends the press: those containers stay VISIBLE
		// until their delayed message arrives, so this layer would otherwise close in the same press.
		if (frOverCategoryFennetra.getVisibility() == View.VISIBLE) {
			// With no current flip screen the default back handling runs first, and the category
			// overlay is still hidden afterwards.
			if (getCurrentTag() == null) {
				super.onBackPressed();
			}
			if (categoryFennetraCurrent != null) {
				// Closing any category overlay except "login_screen" opens the sliding menu;
				// "login_screen" hands the press to the default back handling instead.
				if (!"login_screen".equals(categoryFennetraCurrent.getTag())) {
					showBehind();
				} else {
					super.onBackPressed();
				}

			}

			if (categoryFennetraCurrent != null)
				hideCategoryFenneTra(categoryFennetraCurrent.iAnimationEnter, categoryFennetraCurrent.iAnimationPop);

		}

		else if (fr_Overlay_layout.getVisibility() == View.VISIBLE && frOverlayDialog.getVisibility() == View.GONE) {
			if (mOLayFragmentCurrent != null) {

				removeFragmentOverlayLayout(mOLayFragmentCurrent.iAnimationEnter, mOLayFragmentCurrent.iAnimationPop);
			}
		}

		else if (fr_Overlay_layout.getVisibility() == View.VISIBLE && frOverlayDialog.getVisibility() == View.VISIBLE) {
			if (mOLayFragmentDialogCurrent != null) {

				removeFragmentOverlayLayoutDialog(mOLayFragmentDialogCurrent.iAnimationEnter, mOLayFragmentDialogCurrent.iAnimationPop);
			}
		}

		else if (fr_Overlay_layout.getVisibility() == View.GONE && frOverlayDialog.getVisibility() == View.VISIBLE) {
			// A dialog shown without the general overlay is closed on its own.
			if (mOLayFragmentDialogCurrent != null) {

				removeFragmentOverlayLayoutDialog(mOLayFragmentDialogCurrent.iAnimationEnter, mOLayFragmentDialogCurrent.iAnimationPop);
			}
		}

		else {

			// finishFragment returns false only when at most one screen is stacked; the default
			// back handling then runs if onPreBackPressed agrees.
			boolean isBackPress = finishFragment();

			if (!isBackPress) {

				if (onPreBackPressed()) {
					super.onBackPressed();
				}
			}

		}

	}

	/**
	 * Hook for subclasses: returning false keeps the last back press from reaching the default
	 * handling.
	 */
	public boolean onPreBackPressed() {

		return true;
	}

	/**
	 * True while either container is visible, including the delay before a closed overlay is set
	 * GONE.
	 */
	public boolean checkOverlayFragmentLive() {

		return fr_Overlay_layout.getVisibility() == View.VISIBLE || frOverlayDialog.getVisibility() == View.VISIBLE;

	}

	/**
	 * Closes the overlay layer through onBackPressed, which takes its first or second branch
	 * because the overlay is visible.
	 */
	public void finishOverlayFragment() {

		if (fr_Overlay_layout.getVisibility() == View.VISIBLE) {
			onBackPressed();
		}

	}

	/**
	 * Pops one flip screen when more than one is stacked, and returns false otherwise; during a
	 * switch it pops nothing and returns true. For example, count 3 with stack [a, b, c]: FlipView
	 * goes back to "b", slot 2 is hidden, the count becomes 2, "c" is popped, "b" becomes current,
	 * and slot 1 is shown.
	 */
	private boolean finishFragment() {
		Logger.d("Texture", "Finish Fragment");

		// A press during a switch is dropped: the new tag is stacked but its slot is not counted
		// until the switch message arrives.
		if (isAnimation) {
			return true;
		}

		// Pop path: disable the leaving screen, point FlipView at the tag beneath, pause and hide
		// the leaving screen, then make the tag beneath current.
		if (mCountFlipFragment > 1) {

			disableAllActionViewPaperOrFlipWeb();

			if (mFlipView != null) {
				this.mFlipView.onBackFragment(mStackTagFlipFraments.get(mStackTagFlipFraments.size() - 2));
			}
			if (mFlipFragmentCurrent != null) {
				if (mFlipFragmentCurrent instanceof FlipFragment) {
					((FlipFragment) mFlipFragmentCurrent).onPauseFlipFragment();
				}
				if (mFlipFragmentCurrent instanceof FlipWebFragment) {
					((FlipWebFragment) mFlipFragmentCurrent).onPauseFlipFragment();
				}
			}

			if (mFlipView != null) {
				// The closing screen's own slot, as a reused screen shows in its own slot.
				View view = mFlipView.findViewById(mFlipFragmentCurrent.getId());
				if (mFlipFragmentCurrent.iAnimationEnter != NO_ANIMAION
						&& mFlipFragmentCurrent.iAnimationPop != NO_ANIMAION) {
					Animation animation = AnimationUtils.loadAnimation(mContext, mFlipFragmentCurrent.iAnimationPop);
					view.startAnimation(animation);
				}
				view.setVisibility(View.GONE);
			}

			Logger.d("TEST", "Send hidden FM:" + (mCountFlipFragment - 1));
			mCountFlipFragment--;

			// pop removes the leaving tag; the read that follows takes the new top without
			// removing it.
			mTagCurrent = mStackTagFlipFraments.pop();
			Logger.d("TEST", "POP TAG: " + mTagCurrent);
			mTagCurrent = mStackTagFlipFraments.get(mStackTagFlipFraments.size() - 1);
			Logger.d("TEST", "GET TAG: " + mTagCurrent);
			// The slot below the new count is shown, which is the slot the screen beneath was
			// stacked in.
			mFlipView.findViewById(ID_LAYOUT_FRAGMENTS[mCountFlipFragment - 1]).setVisibility(View.VISIBLE);
			Logger.d("TEST", "Send show luon layout:" + (mCountFlipFragment - 1));

			getCurrentFlipFragment();

			if (mFlipFragmentCurrent != null) {

				enableAllActionViewPaperOrFlipWeb();
				if (mFlipFragmentCurrent instanceof FlipFragment) {
					// Image loading, stopped when a switch starts, is resumed here only for a
					// paper screen.
					ImageLoader.getInstance().resume();
					mFlipView.isHandlerSwipe = mFlipFragmentCurrent.isHandlerSwipe;
					mFlipView.setViewPaper(((FlipFragment) mFlipFragmentCurrent).mViewPaper);

					((FlipFragment) mFlipFragmentCurrent).onResumeFlipFragment();
				}
				if (mFlipFragmentCurrent instanceof FlipWebFragment) {

					((FlipWebFragment) mFlipFragmentCurrent).onResumeFlipFragment();
				}
			}

			// isAnimation is not set here; the message only reaches the hook and clears the flag
			// 300 ms later.
			mHandler.sendEmptyMessageDelayed(MSG_ANIMATION, TIME_ENTER_DEFAULT);
			return true;
		}

		return false;
	}

	@Override
	public void onBackStackChanged() {
		// Registered in init; it only logs.
		Logger.d(TAG, "Onbackstack listenner");

	}

	/**
	 * Hook called at the start of every handler message with the current tag; empty here.
	 */
	public void onFinishSwipeAnimation(String mTagCurrent) {

	}

	/**
	 * Refreshes one page in FlipView and, when the tag belongs to a FlipFragment, in that
	 * fragment's textures too.
	 */
	public void setRefreshPaper(String tag, int position) {

		Logger.d(TAG, "setRefreshPaper :" + "tag:" + tag + "position:" + position);
		mFlipView.refreshPaper(tag, position);

		FlipFragmentBase flipFragmentBase = (FlipFragmentBase) getSupportFragmentManager().findFragmentByTag(tag);

		if (flipFragmentBase instanceof FlipFragment) {
			((FlipFragment) flipFragmentBase).setRefreshTexture(position);
		}

	}

	public void setRefreshAllPaper(String tag) {
		Logger.d(TAG, "setRefreshAllPaper :" + tag);
		// Has no effect unless the tag names a FlipFragment.
		Fragment flipFragment = getSupportFragmentManager().findFragmentByTag(tag);
		if (flipFragment instanceof FlipFragment) {
			((FlipFragment) flipFragment).refreshAllPaper();
		}
	}

	public void showAndChangeDataFrangmet() {
		Logger.d(TAG, "showAndChangeDataFrangmet :");
		// Acts only when the current screen is a FlipFragment.
		if (mFlipFragmentCurrent instanceof FlipFragment) {
			((FlipFragment) mFlipFragmentCurrent).showAndChangeDataFragment();
		}

	}

	public void setIsHome(boolean home) {

	}

	public void enableRender() {

		// Null-guarded wrapper around FlipView rendering; the overlay methods call FlipView
		// directly.
		if (mFlipView != null) {
			mFlipView.enableRender();
		}

	}

	public void disableRender() {

		if (mFlipView != null) {
			mFlipView.disableRender();
		}

	}

}
