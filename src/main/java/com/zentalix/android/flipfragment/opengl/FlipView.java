/*
 * Hosts an OpenGL surface that draws page-flip animations over either a ViewPaper or a
 * FlipWebview, selected by isDrawViewPaper. initSurface must run first, from onFinishInflate,
 * because it creates the state controller and renderer that every later call uses. The
 * PaperManager appears only when the ViewPaper first reports its size, so several paths check for
 * it. Touch events go to GestureControlCustom, which drives mFlipControlListener to set rotation
 * states and request frames. When a flip settles, onVisiable posts MSG_VISIBLE_VIEW to mHandler,
 * and the swapped view later schedules MSG_INVISIBLE_CARD to hide the GL cards. Fragment changes
 * post MSG_ADD_NEW_FRAGMENT or MSG_ADD_SHOW_FRAGMENT to handlerData, which then runs initData.
 */
package com.zentalix.android.flipfragment.opengl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import kks.lib.helper.Logger;

import lib.vcc.fastflip.R;

/**
 * The suppression covers the two inner Handler subclasses, which keep a reference to this view
 * while their messages are queued.
 */
@SuppressLint("HandlerLeak")
public class FlipView extends FrameLayout {
	public static final int TYPE_SINGLE_CARD = 1;
	public static final int TYPE_MULTI_CARD = 3;
	public static int MAX_MULTI_CARD_DRAW = 3;
	/**
	 * Codes 0, 1 and 2 named MSG_INVISIBLE_CARD, MSG_VISIBLE_VIEW and MSG_INVISIBLE_VIEW belong to
	 * mHandler, and the private MSG_ADD_* and MSG_ENABLE_TOUCH_FLIP codes belong to handlerData;
	 * the numbers overlap, so each code must be sent only to its own handler.
	 */
	public static final int MSG_INVISIBLE_CARD = 0;
	public static final int MSG_VISIBLE_VIEW = 1;
	private static final int MSG_ADD_NEW_FRAGMENT = 1;
	private static final int MSG_ADD_SHOW_FRAGMENT = 2;
	private static final int MSG_ENABLE_TOUCH_FLIP = 3;
	public static final int MSG_INVISIBLE_VIEW = 2;
	private static final boolean DISABLE_GROUP_TOUCH = true;
	private FlipSurface mSurfaceView;
	private PaperManager mPaperManager;
	private FlipRenderer mFlipRenderer;
	private StateController mStateController;
	private View mViewBackground;
	public ViewPaper mViewPaper;
	/**
	 * The no-argument Handler constructor binds it to the Looper of the thread that constructs
	 * this view.
	 */
	private HandlerFlip mHandler = new HandlerFlip();
	private FlipViewListener mFlipViewListener;
	private GestureControlCustom mGestureControl;
	private final String TAG = "FlipView";
	/**
	 * True sends card switches and visible-view updates to mViewPaper; false sends them to
	 * mFlipWebview.
	 */
	private boolean isDrawViewPaper = true;
	/**
	 * Key of the fragment now shown, used to store and look up that fragment's cached textures in
	 * PaperManager.
	 */
	private String mTagCurrent;

	/**
	 * PaperManager calls this when the current card changes, and it forwards the index to
	 * whichever page source is active.
	 */
	private PaperManagerListener paperManagerListener = new PaperManagerListener() {

		@Override
		public void onSwitchCardPaper(int indexcard) {
			if (isDrawViewPaper) {
				Logger.d(TAG, "cardPaper :" + indexcard);
				mViewPaper.postSwitPaper(indexcard);
			} else {
				Logger.d(TAG, "on Switch :" + indexcard);
				mFlipWebview.SwitchPaperLoadView(indexcard);
			}
		}
	};
	/**
	 * Callbacks from the ViewPaper that keep PaperManager's texture queues and the view lifecycle
	 * in step with it.
	 */
	public ViewPaperListener viewPaperListener = new ViewPaperListener() {


		@Override
		public void onSuccessPostSwitch(int indexView) {
			Logger.d(TAG, "onSuccessPostSwitch " + indexView);
			// Queues the index so a texture is built from the view that was just switched in.
			mPaperManager.mListNeedMakeTextures.add(indexView);
		}

		@SuppressLint("UseValueOf")
		@Override
		public void onRemoveView(int indexView) {
			Logger.d(TAG, "onRemove view postion:" + indexView);
			// Boxing the index makes List.remove drop that value rather than the element at that
			// position, so a removed view leaves no pending refresh or build.
			mPaperManager.recycleTexture(indexView);
			synchronized (mPaperManager.mListRefreshTextures) {
				mPaperManager.mListRefreshTextures.remove(new Integer(indexView));
			}

			synchronized (mPaperManager.mListNeedMakeTextures) {
				mPaperManager.mListNeedMakeTextures.remove(new Integer(indexView));
			}

		}

		// Only the latest hide request stays pending, because earlier MSG_INVISIBLE_CARD messages
		// are removed before the new delayed one is sent.
		public void onFinishedVisible(final int cardnumber, int delay) {
			Logger.d(TAG, "onFinishedVisible:" + cardnumber);
			mHandler.removeMessages(MSG_INVISIBLE_CARD);
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_INVISIBLE_CARD;
			msg.arg1 = cardnumber;
			mHandler.sendMessageDelayed(msg, delay);
			mStateController.setStateRotate(StateController.STATE_INIT);
			// While returning to a fragment, the listener is not told of the switch and clicks
			// stay as they are until initData clears isBackFragment.
			if (mFlipViewListener != null && !isBackFragment) {
				mFlipViewListener.onSwitchPaper(cardnumber);
				Logger.d("DD", "Start");
				enableClick();
			}
		}

		@Override
		public void onFinishInitViewpaper(int widthPaper, int heightPaper) {
			// The PaperManager is built once, on the first size report, with texture dimensions
			// derived from the paper size; later reports are ignored. Gesture control, state
			// controller and listeners are attached before the renderer receives it.
			if (!isInitSurface) {
				isInitSurface = true;
				mPaperManager = new PaperManager(getContext(), widthPaper, heightPaper,
						Utils.convertToDetermineTexture(widthPaper), Utils.convertToDetermineTexture(heightPaper));
				mPaperManager.setViewBackground(mViewBackground);
				mPaperManager.setVisible(false);
				mGestureControl = new GestureControlCustom(getContext(), mFlipControlListener, mStateController,
						heightPaper);
				mPaperManager.setStateController(mStateController);
				mPaperManager.setFlipControlListener(mFlipControlListener);
				mFlipRenderer.setPaperMananer(mPaperManager);
				mPaperManager.setPaperManagerListener(paperManagerListener);
			}
		}

		@Override
		public void onRemoveAllTexture() {

		}

		@Override
		public void onFinishedRefresh(int currentIndex) {
			// Before the surface is initialised mPaperManager is still null, so the refresh is
			// ignored.
			if (isInitSurface) {
				isFragmentShowAndChangeData = false;
				Logger.d(TAG, "onFinishedRefresh:" + currentIndex);
				if (isDetailFenneTra) {
					enableClick();
					disableRender();
				} else {
					setDrawViewPaper(true);
					if (isFragmentShowAndChangeData)
						handlerData.sendEmptyMessageDelayed(MSG_ADD_SHOW_FRAGMENT, 500);
					else
						handlerData.sendEmptyMessageDelayed(MSG_ADD_NEW_FRAGMENT, 100);
				}
			}
		}

		@Override
		public void onFinishedLoadMoreData(int totalDataUpdate) {
			Logger.d(TAG, "onFinishedLoadMoreData:" + totalDataUpdate);
			// Texture storage is allocated for the new count before iTotalCard is raised to it.
			mPaperManager.allocMemoryTexture(totalDataUpdate);
			mPaperManager.iTotalCard = totalDataUpdate;
		}

		@Override
		public void resetCurrentPaper(int oldPosition) {

		}

		@Override
		public void onFinishedShowAndChangeData() {
			Logger.d(TAG, "onFinishedShowAndChangeData:.......");
			// Setting this makes setViewPaper choose the 500 ms MSG_ADD_SHOW_FRAGMENT path instead
			// of the 100 ms new-fragment path.
			isFragmentShowAndChangeData = true;
			setViewPaper(mViewPaper);
		}

	};

	/**
	 * onSwipe acts only while this is true; entering or leaving a fragment resets it to false.
	 */
	public boolean isHandlerSwipe = false;
	private Handler handlerData;
	/**
	 * Set when a pull-to-refresh reloads the web source, so the next total-page update rebuilds
	 * textures instead of installing the web view anew.
	 */
	public boolean isPullWebView = false;

	public interface onDismissProgessWebView {
		public void showProgessWebView();

		public void dismissProgessWebView();
	}

	public FlipView(Context context) {
		super(context);
	}

	public FlipView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The surface and background are child views, so initSurface can only find them once inflation
	 * is complete; the constructors do not call it.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initSurface();
	}

	/**
	 * Related openglsurfaceview init. 1- set Zorder surface 2- set
	 * renderer/viewbackground/stateController
	 */
	public void initSurface() {
		mStateController = new StateController();
		mViewBackground = findViewById(R.id.view_background);
		mSurfaceView = (FlipSurface) findViewById(R.id.surface_fragment);
		mFlipRenderer = new FlipRenderer();
		mFlipRenderer.setFlipControlListerner(mFlipControlListener);
		// GLSurfaceView requires the config chooser before setRenderer; this asks for 8-bit RGBA,
		// a 16-bit depth buffer and no stencil.
		mSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		// On top of the window with a translucent format, the GL cards draw over the views while
		// the rest of the surface stays see-through.
		mSurfaceView.setZOrderOnTop(true);
		mSurfaceView.setRenderer(mFlipRenderer);
		mSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		// Frames are drawn only when requestRender is called, which is why every state change
		// below ends with a render request.
		mSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		mSurfaceView.requestRender();
	}

	public void setFlipViewListener(FlipViewListener flipViewListener) {
		this.mFlipViewListener = flipViewListener;
	}

	/**
	 * The textures of the fragment being left are cleared under the old mTagCurrent, so this must
	 * happen before the tag is replaced.
	 */
	public void onBackFragment(String fragmentKey) {
		if (isPreparingData) {
			mPaperManager.clearCacheTextures(mTagCurrent);
		}
		enableClick();
		enableDetectTouchFlip();
		isPreparingData = false;
		mTagCurrent = fragmentKey;
		isHandlerSwipe = false;
		// Blocks the onSwitchPaper notification in onFinishedVisible until initData runs for the
		// returned fragment.
		isBackFragment = true;
		Logger.d(TAG, "onSwitchBackFragment..............:" + fragmentKey);
		mStateController.setStateRotate(StateController.STATE_INIT);
		if (isDetailFenneTra) {
			enablTouchFenneTra();
		} else {
			disableRender();
			// Cancels any pending initData so it cannot run for the fragment being left.
			handlerData.removeCallbacksAndMessages(null);
			if (mViewPaper != null) {
				mViewPaper.removeTaskCacheView();
				mViewPaper.removeAllQueueHandler();
				mHandler.removeCallbacksAndMessages(null);
			}
		}
		mFlipRenderer.removeCallBackTakeBitmap();
		// mPaperManager is null until the ViewPaper has reported its size once.
		if (mPaperManager != null) {
			mPaperManager.releaseAllState();
			mPaperManager.mListNeedMakeTextures.clear();
			mPaperManager.mListRefreshTextures.clear();
		}

	}

	private boolean isBackFragment = false;
	private boolean isInitSurface = false;
	private boolean isPause = false;

	/**
	 * When the current fragment had prepared textures, they are copied to the cache under the old
	 * tag, which lets initData reuse them through getCacheTextures on return.
	 */
	public void onEnterFragment(String fragmentKey) {
		isBackFragment = false;
		isPullWebView = false;
		if (isPreparingData && mPaperManager != null) {
			mPaperManager.copyAllTextureToCacheTexture(mTagCurrent);
		}
		isPreparingData = false;
		mTagCurrent = fragmentKey;
		isHandlerSwipe = false;
		handlerData.removeCallbacksAndMessages(null);
		mStateController.setStateRotate(StateController.STATE_INIT);
		enableClick();
		disableRender();
		if (mViewPaper != null) {
			mViewPaper.removeTaskCacheView();
		}
		if (mPaperManager != null) {
			mPaperManager.releaseAllState();
			mPaperManager.mListNeedMakeTextures.clear();
			mPaperManager.mListRefreshTextures.clear();
		}
	}

	public void onResume() {
		enableClick();
		enableDetectTouchFlip();
		Logger.d("FlipRenderer", "OnResume Flipview");
		enableRender();
		if (mSurfaceView != null)
			mSurfaceView.onResume();
		if (mFlipRenderer != null)
			mFlipRenderer.onResume();
		if (isPause)
			isPause = false;
	}

	/**
	 * Pending texture work is discarded before the renderer and GL thread are paused.
	 */
	public void onPause() {
		isPause = true;
		if (mPaperManager != null) {
			mPaperManager.mListNeedMakeTextures.clear();
			mPaperManager.mListRefreshTextures.clear();
			mPaperManager.mListRecycleTextures.clear();
			mPaperManager.mListCacheTextures.clear();
		}
		if (mFlipRenderer != null) {
			mFlipRenderer.onPause();
		}
		if (mSurfaceView != null)
			mSurfaceView.onPause();
	}

	@SuppressLint("UseValueOf")
	public void refreshPaper(String fragmentKey, int position) {
		// Refreshes are accepted only for the fragment now shown; a position already queued is not
		// added twice, and a frame is requested only while the renderer is enabled.
		if (isInitSurface && !TextUtils.isEmpty(mTagCurrent) && mTagCurrent.equals(fragmentKey)) {
			if (!mPaperManager.mListRefreshTextures.contains(new Integer(position))) {
				Logger.d(TAG, "refresh Paper " + position);
				mPaperManager.mListRefreshTextures.add(position);
			}
			if (mFlipRenderer.isEnableRender())
				mSurfaceView.requestRender();
		}
	}

	public void onUpdateTotalPaper(int totalPaper) {
		if (isInitSurface) {
			// Totals above 100 leave iTotalCard unchanged; for example 150 is only logged.
			if (totalPaper <= 100)
				mPaperManager.iTotalCard = totalPaper;
			Logger.d(TAG, "totalPaper :" + totalPaper);
		}
	}

	/**
	 * Runs the visible/invisible card steps on the thread that created the view.
	 */
	private class HandlerFlip extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_INVISIBLE_CARD:
				invisiableCardDraw();
				break;
			case MSG_VISIBLE_VIEW: {
				int postion = msg.arg1;
				Logger.d(TAG, "MSG_VISIBLE_VIEW " + postion);
				if (isDrawViewPaper)
					mViewPaper.updateSwapVisiableView(postion);
				else {
					// The web source has no ViewPaper callback to report the swap, so
					// onFinishedVisible is called directly with a 500 ms hide delay.
					mFlipWebview.setSwitchPaper(postion);
					viewPaperListener.onFinishedVisible(postion, 500);
				}
			}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Hides the GL cards so the real view beneath shows, resets rotation, and requests a frame to
	 * draw the hidden state.
	 */
	public void invisiableCardDraw() {
		mPaperManager.setVisible(false);
		mFlipControlListener.onRequestRender();
		mStateController.setStateRotate(StateController.STATE_INIT);
	}

	/**
	 * True while a flip is in progress; onInterceptTouchEvent passes it to gesture control so taps
	 * are not left to the child views.
	 */
	private boolean isEnableInterceptEventClick = true;

	public void enableClick() {
		Logger.d("DD", "enableClick");
		isEnableInterceptEventClick = false;
	}

	public void disableClick() {
		Logger.d("DD", "disable Click");
		isEnableInterceptEventClick = true;
	}

	private boolean isEnableDetectTouchFlip = true;

	public void disableDetectTouchFlip() {
		isEnableDetectTouchFlip = false;
	}

	public void enableDetectTouchFlip() {
		isEnableDetectTouchFlip = true;
	}

	public void disableRender() {
		if (mFlipRenderer != null)
			mFlipRenderer.disableRender();
	}

	public void enableRender() {
		if (mFlipRenderer != null)
			mFlipRenderer.enableRender();
	}

	/**
	 * Three paths: in isDetailFenneTra mode gesture control only tracks the event; with flip
	 * detection on it decides the result; otherwise the fallback detector looks for horizontal
	 * swipes and FrameLayout decides.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Logger.d("FLIPVIEW", "On touch event");
		boolean handled = false;
		if (isDetailFenneTra) {
			mGestureControl.onTouchEvent(event, true);
			handled = super.onTouchEvent(event);
		} else
			if (mGestureControl != null && isEnableDetectTouchFlip) {
				handled = mGestureControl.onTouchEvent(event, true);
			} else {
				gestureDetector.onTouchEvent(event);
				handled = super.onTouchEvent(event);
			}
		return handled;

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		Logger.d("FLIPVIEW", "onInterceptTouchEvent");
		boolean handled = false;
		if (isDetailFenneTra) {
			mGestureControl.onTouchEvent(ev, false);
			handled = super.onInterceptTouchEvent(ev);
		} else
			if (mGestureControl != null && isEnableDetectTouchFlip) {
				// The flag lets gesture control claim the event from children while clicks are
				// disabled.
				handled = mGestureControl.onTouchEvent(ev, isEnableInterceptEventClick);
			} else {
				gestureDetector.onTouchEvent(ev);
				handled = super.onInterceptTouchEvent(ev);
			}
		return handled;
	}

	/**
	 * Fallback detector used when flip detection is off; onDown returns true so the rest of the
	 * gesture is delivered.
	 */
	GestureDetector gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {
		long startTime;

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		// a fling counts as a horizontal swipe when its angle to the X axis is under 30 degrees
		private boolean dectectSwipe(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean isSwipe = false;
			// For dy 20 and dx 50 the tangent is 0.4 and atan gives about 21.8 degrees, which
			// counts as a swipe. With dx 0 the tangent is infinite, giving 90 degrees; 0/0 gives
			// NaN, and the comparison is false, so neither is a swipe.
			float tangent = Math.abs(e2.getY() - e1.getY()) / Math.abs(e2.getX() - e1.getX());
			if (Math.atan(tangent) * 180 / Math.PI < 30) {
				isSwipe = true;
				// A positive X velocity reports onSwipe(true).
				if (velocityX > 0) {
					Logger.d(TAG, "flying swipe X left ........");
					if (mFlipControlListener != null)
						mFlipControlListener.onSwipe(true);
				} else {
					Logger.d(TAG, "flying swipe X right ........");
					if (mFlipControlListener != null)
						mFlipControlListener.onSwipe(false);
				}
			}
			return isSwipe;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Only flings that end within 300 ms of the down event stamped in onDown are tested; a
			// slow drag released after 500 ms is ignored.
			if (System.currentTimeMillis() - startTime < 300) {
				dectectSwipe(e1, e2, velocityX, velocityY);
			}
			return true;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			startTime = System.currentTimeMillis();
			return true;
		}
	});

	/**
	 * Receives gesture, renderer and PaperManager callbacks and turns them into rotation states,
	 * card pushes and render requests.
	 */
	private FlipControlListener mFlipControlListener = new FlipControlListener() {
		public String LOG = "FlipviewControler";

		@Override
		public void onVisiable(int indexcard) {
			// The pull-to-refresh flag armed by a fling or release is consumed here, once, when
			// the flip settles.
			if (mPaperManager.isPullToRefresh()) {
				mPaperManager.setPullToRefresh(false);
				Logger.d("HomePageFragment", "onPullToRefresh....from lib..........");
				if (isDrawViewPaper && mFlipViewListener != null)
					mFlipViewListener.onPullToRefresh();
				else if (!isDrawViewPaper && mFlipWebview != null) {
					// Posted rather than run inline, so the reload happens on handlerData's thread
					// after this callback returns.
					handlerData.post(new Runnable() {

						@Override
						public void run() {
							isPullWebView = true;
							mFlipWebview.setWaitReload(true);
							mFlipWebview.refreshLoadUrl();
						}
					});
				}
			}
			Logger.d("FlipView", "onVisiable :" + indexcard);
			// Image loading paused by onScrollGesture resumes once a card is settled.
			ImageLoader.getInstance().resume();
			// Clears every pending mHandler message, including a scheduled hide, before asking for
			// the new view to become visible.
			mHandler.removeCallbacksAndMessages(null);
			mStateController.setStateRotate(StateController.STATE_INIT);
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_VISIBLE_VIEW;
			msg.arg1 = indexcard;
			mHandler.sendMessage(msg);
		}

		// Negative Y velocity means next. A fling in the direction of an animation already running
		// only requests a frame; any other fling starts a new automatic flip.
		public void onFlingGesture(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			disableClick();
			Logger.d(LOG, "onFlingGesture State: " + mStateController.getStateRotate());
			mHandler.removeCallbacksAndMessages(null);
			if (velocityY < 0 && mStateController.getStateRotate() == StateController.STATE_AUTO_PRE) {
				onRequestRender();
			} else if (velocityY > 0 && mStateController.getStateRotate() == StateController.STATE_AUTO_NEXT) {
				onRequestRender();
			} else {
				// In manual rotation with cards already drawn, the fling finishes the dragged card
				// instead of pushing a new automatic one.
				boolean isAutoCard = true;
				if (mStateController.getStateRotate() == StateController.STATE_ROTATE_MANUAL
						&& mPaperManager.getCountCardDraw() != 0) {
					isAutoCard = false;
				}
				// Before the first card (index below zero), an angle in [80, 115) arms
				// pull-to-refresh; for example 90 arms it and 120 does not.
				if (mPaperManager.getCurrentIndexCard() < 0) {
					float valueToCenterScreen = mPaperManager.getSingleDrawAngle();
					if (valueToCenterScreen >= 80 && valueToCenterScreen < 115) {
						mPaperManager.setPullToRefresh(true);
					}
				}

				Logger.d(LOG, "onFlingGesture VelocityY: " + velocityY);

				if (velocityY < 0) {
					mStateController.setStateRotate(StateController.STATE_AUTO_NEXT);
					// A manual card is pushed forward only if the drag was not already drawing the
					// next card; the backward branch mirrors this.
					if (isAutoCard)
						mPaperManager.pushCardMultiSwipNext(true);
					else if (!mPaperManager.isDrawNextManual())
						mPaperManager.pushCardMultiSwipNext(false);
				} else {
					mStateController.setStateRotate(StateController.STATE_AUTO_PRE);
					if (isAutoCard)
						mPaperManager.pushCardMultiSwipPre(true);
					else if (mPaperManager.isDrawNextManual())
						mPaperManager.pushCardMultiSwipPre(false);
				}
				onRequestRender();
			}
		}

		// On release during a manual drag the card completes forward at 90 degrees or more, so 100
		// goes to next and 60 falls back to the previous card.
		public void onUpGesture() {
			Logger.d(LOG, "onUpGesture + " + mStateController.getAngle());
			if (mStateController.getStateRotate() == StateController.STATE_ROTATE_MANUAL) {
				mPaperManager.setVisible(true);
				if (mPaperManager.getCurrentIndexCard() < 0) {
					float valueToCenterScreen = mPaperManager.getSingleDrawAngle();
					if (valueToCenterScreen >= 80 && valueToCenterScreen < 115) {
						mPaperManager.setPullToRefresh(true);
					}
				}
				if (mStateController.getAngle() >= 90) {
					mStateController.setStateRotate(StateController.STATE_AUTO_NEXT);
					if (!mPaperManager.isDrawNextManual())
						mPaperManager.pushCardMultiSwipNext(false);
				} else {
					mStateController.setStateRotate(StateController.STATE_AUTO_PRE);
					if (mPaperManager.isDrawNextManual())
						mPaperManager.pushCardMultiSwipPre(false);
				}
				onRequestRender();
			}
		}

		public void onRequestRender() {
			mSurfaceView.requestRender();
		}

		// A left swipe stops rendering and resets rotation before notifying the listener; a right
		// swipe only notifies.
		public void onSwipe(boolean isSwipeToLeft) {
			if (isHandlerSwipe)
				if (isSwipeToLeft) {
					disableRender();
					mStateController.setStateRotate(StateController.STATE_INIT);
					if (mFlipViewListener != null)
						mFlipViewListener.onSwipeLeft();
				} else {
					if (mFlipViewListener != null)
						mFlipViewListener.onSwipeRight();
				}
		}

		@Override
		public void onTransferViewBackground(View viewbackground) {

		}

		@Override
		public void onScrollGesture(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

		}

		// A manual drag pauses image loading, cancels any pending hide so the cards stay visible,
		// and stores the angle truncated to an int before drawing.
		@Override
		public void onScrollGesture(boolean isNext, float angle) {
			Logger.d(LOG, "onScrollGesture2 Index: " + mPaperManager.getCurrentIndexCard() + " Next: " + isNext);
			ImageLoader.getInstance().pause();
			disableClick();
			mHandler.removeMessages(MSG_INVISIBLE_CARD);
			mStateController.setStateRotate(StateController.STATE_ROTATE_MANUAL);
			mPaperManager.setDrawNextManual(isNext);
			mPaperManager.setVisible(true);

			mStateController.setAngle((int) angle);
			onRequestRender();
		}

		@Override
		public void enableRender() {
			mFlipRenderer.enableRender();
		}

		@Override
		public void disableRender() {
			mFlipRenderer.disableRender();
			mSurfaceView.requestRender();
		}

	};

	/**
	 * Callbacks from the FlipWebview that forward texture create, refresh and destroy requests to
	 * the renderer.
	 */
	private FlipWebview.OnListenerLoadPapeWebView mOnListenerLoadPapeWebView = new FlipWebview.OnListenerLoadPapeWebView() {

		@Override
		public void switchPaperWebView(int position) {

		}

		@Override
		public void resetCurrentPaperWebView(int oldPosition) {

		}

		@Override
		public void removeTextureWebView(int indexView) {
			mFlipRenderer.pushTextureDestroy(indexView);
			Logger.e("FlipRenderer", "Push destroy: " + indexView);
		}

		@Override
		public void onUpdateTotalPaperWebView(int totalPaper) {
			Logger.d("FlipView", "onUpdateTotalPaperWebView........." + totalPaper);
			// After a pull-to-refresh, all textures are recycled and reallocated for the new
			// total. Without one, the web view is reset to page 0 and installed through
			// setFlipWeb.
			if (isPullWebView) {
				isPullWebView = false;
				mPaperManager.recycleAllTexture();
				mPaperManager.allocMemoryTexture(totalPaper);
				mFlipRenderer.setTotalCard(totalPaper);
				if (mFlipWebview.isWaitReload()) {
					// The range is inclusive, so head 2 and end 4 refresh positions 2, 3 and 4.
					for (int i = mFlipWebview.getHeadPostionListView(); i <= mFlipWebview.getEndPostionListView(); i++) {
						mFlipRenderer.pushTextureRefresh(i);
					}
				}
				mFlipControlListener.onRequestRender();
				if(mFlipViewListener!=null){
					mFlipViewListener.onDismissProcessWebView();
				}
			} else {
				mFlipWebview.currentPaper = 0;
				setFlipWeb(mFlipWebview);
				if(mFlipViewListener!=null){
					mFlipViewListener.onDismissProcessWebView();
				}
			}

		}

		@Override
		public void onStartLoadPageWebView() {

		}

		@Override
		public void onRefreshPaperWebView(int indexView) {
			mFlipRenderer.pushTextureRefresh(indexView);
			mSurfaceView.requestRender();
		}

		@Override
		public void onFinishWebView(int widthViewPager, int heightViewpager) {
			Logger.d(TAG, "onFinishWebView");
			if (isInitSurface) {
			}
		}

		@Override
		public void onErrorWebView() {

		}

		@Override
		public void onCreateTexture(int indexView) {
			mFlipRenderer.pushTextureCreate(indexView);

		}

		@Override
		public void destroyAllTextureWebView(Texture[] mListcacheTextures) {

		}

		@Override
		public void onFinishInflateView(int widthPaper, int heightPaper) {

		}

	};

	/**
	 * When true, rendering stays off and touches are only tracked; setViewPaper and
	 * onFinishedRefresh just enable clicks, and initData does nothing.
	 */
	public boolean isDetailFenneTra = false;
	private FlipWebview mFlipWebview;
	/**
	 * True once textures have been pushed for the current fragment; entering or leaving a fragment
	 * uses it to decide whether to cache or clear them.
	 */
	boolean isPreparingData = false;
	{
		handlerData = new Handler() {
			public void handleMessage(android.os.Message msg) {

				switch (msg.what) {
				case MSG_ADD_NEW_FRAGMENT:
					// A new fragment waits for any running rotation: the message is re-sent every
					// 100 ms until the state is STATE_INIT. The show path does not wait.
					if (mStateController.getStateRotate() == StateController.STATE_INIT) {
						Logger.d("FlipRenderer", "mStateController.getStateRotate() Flipview");
						initData();
					} else {
						handlerData.sendEmptyMessageDelayed(MSG_ADD_NEW_FRAGMENT, 100);
					}
					break;
				case MSG_ADD_SHOW_FRAGMENT:
					Logger.d("FlipRenderer", "MSG_ADD_SHOW_FRAGMENT Flipview");
					initData();
					break;
				case MSG_ENABLE_TOUCH_FLIP:
					// Re-enables rendering 100 ms after initData has run.
					enableRender();
					break;
				default:
					break;
				}
			};
		};
	}

	private boolean isFragmentShowAndChangeData = false;

	private void initData() {
		if (!isDetailFenneTra) {
			// A paper detached since the message was sent has dropped its adapter and pages.
			if (mViewPaper == null || mViewPaper.getAdapter() == null) {
				Logger.e(TAG, "mViewPaper.........................................");
			} else {
				mFlipRenderer.setViewPaper(mViewPaper);
				// A cached array shorter than the adapter is grown: with a cache of 10 and a count
				// of 15, a 15-slot array gets the first 10 copied and the rest left null. A count
				// of 15 or less keeps the array as it is.
				Texture[] cacheTexture = mPaperManager.getCacheTextures(mTagCurrent);
				if (cacheTexture != null) {
					int totalpaper = mViewPaper.getAdapter().getCount();
					int lengthCache = cacheTexture.length;
					if (totalpaper > 0 && totalpaper > lengthCache) {
						Texture[] cacheTmp = new Texture[totalpaper];
						System.arraycopy(cacheTexture, 0, cacheTmp, 0, lengthCache);
						cacheTexture = cacheTmp;
						Logger.d(TAG, "initData  and allocation texture.................." + totalpaper);
					}
				}
				// Moves the ViewPaper's pending refreshes into PaperManager and puts the current
				// position first. With current 3 and pending [1, 3, 5], the queue becomes 3, the
				// existing entries, then 1 and 5.
				int currentPosition = mViewPaper.getIndexAdapter();
				if (mViewPaper.listRefreshTextures != null) {
					while (!mViewPaper.listRefreshTextures.isEmpty()) {
						int position = mViewPaper.listRefreshTextures.removeFirst();
						Logger.d(TAG, "position refresh ++:" + position);
						if (position == currentPosition) {
							mPaperManager.mListRefreshTextures.addFirst(position);
						} else
							mPaperManager.mListRefreshTextures.add(position);
					}
				}

				if (mPaperManager != null) {
					mPaperManager.initData(currentPosition, mViewPaper.getHeadPostionListView(),
							mViewPaper.getEndPostionListView(), mViewPaper.getAdapter().getCount(), cacheTexture);
				}
				Logger.d("FlipRenderer", "Init Data Flipview");
				if (mFlipControlListener != null)
					mFlipControlListener.enableRender();

				if (mSurfaceView != null)
					mSurfaceView.requestRender();
				handlerData.sendEmptyMessageDelayed(MSG_ENABLE_TOUCH_FLIP, 100);
				// Clearing isBackFragment lets onFinishedVisible notify the listener again, and
				// isPreparingData marks the textures as worth caching on the next fragment change.
				isBackFragment = false;
				isPreparingData = true;
			}
		}
	}

	public void enablTouchFenneTra() {
		enableClick();
		disableRender();
	}

	/**
	 * The previous paper's queued work and visible/invisible messages are cancelled before the new
	 * paper is stored. Initialisation then waits 500 ms after a show-and-change or 100 ms for a
	 * new fragment.
	 */
	public void setViewPaper(ViewPaper view) {
		Logger.d(TAG, "setViewPaper..................................");
		if (isDetailFenneTra) {
			enableClick();
			disableRender();
		} else {
			if (mViewPaper != null) {
				mViewPaper.removeAllQueueHandler();
				mHandler.removeCallbacksAndMessages(null);
			}
			disableRender();
			setDrawViewPaper(true);
			mViewPaper = view;
			if (isFragmentShowAndChangeData)
				handlerData.sendEmptyMessageDelayed(MSG_ADD_SHOW_FRAGMENT, 500);
			else
				handlerData.sendEmptyMessageDelayed(MSG_ADD_NEW_FRAGMENT, 100);
		}
	}

	/**
	 * Switches the source to the web view. mPaperManager must already exist, so a ViewPaper must
	 * have reported its size first; the manager is initialised from the web page range and the
	 * current tag's cached textures.
	 */
	public void setFlipWeb(FlipWebview flipWeb) {
		if (flipWeb != null) {
			enableRender();
			Logger.d("TEST", "Set flip");
			this.mFlipWebview = flipWeb;
			mFlipRenderer.setFlipWeb(mFlipWebview);
			mFlipWebview.setOnListenerLoadPape(mOnListenerLoadPapeWebView);
			setDrawViewPaper(false);
			mPaperManager.initData(mFlipWebview.getCurrentPage(), mFlipWebview.getHeadPostionListView(),
					mFlipWebview.getEndPostionListView(), mFlipWebview.getTotalPage(), mPaperManager
							.getCacheTextures(mTagCurrent));
			mFlipRenderer.setTotalCard(mFlipWebview.getTotalPage());

			for (int i = mFlipWebview.getHeadPostionListView(); i < mFlipWebview
					.getHeadPostionListView(); i++) {
				mFlipRenderer.pushTextureCreate(i);
			}
			// Card drawing starts hidden until a gesture makes the cards visible.
			mFlipRenderer.setVisiableDraw(false);
			mFlipControlListener.onRequestRender();
			isPreparingData = true;
		}
	}

	public boolean isDrawViewPaper() {
		return isDrawViewPaper;
	}

	/**
	 * Chooses which source paperManagerListener and HandlerFlip send card switches to.
	 */
	public void setDrawViewPaper(boolean isDrawViewPaper) {
		this.isDrawViewPaper = isDrawViewPaper;
	}

}
