package com.zentalix.android.flipfragment.opengl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;

import lib.vcc.fastflip.bean.Logger;

@SuppressLint({ "NewApi" }) 
public class FlipWebview extends WebView implements GestureDetector.OnGestureListener{
	
	private static final String TAG = FlipWebview.class.getSimpleName();
	
	// Size of the cached page window; in the switch methods MAX_VIEW_CACHE/2 is integer division,
	// so both half-widths are 2.
	private static final int MAX_VIEW_CACHE = 5; 
	public static final String SEND_IMAGE_URL = "DemoFlipboardWebview:imageUrl";		
	public static final String SEND_YOUTUBE_URL = "DemoFlipboardWebview:youtubeUrl";
	public static final String SHARE_URL  = "DemoFlipboardWebview:shareUrl";
	
	// Stays -1 until the page reports its count, so setSwitchPaper rejects every non-negative pos
	// and onFinishAllToDraw stays silent; refreshLoadUrl sets it to 0, which has the same effect.
	public int totalPaper = -1;
	public int currentPaper = 0;

	// Set when the WebView reports the page finished; together with a positive totalPaper it
	// decides when the total is sent to the listener.
	private boolean isFinished = false;
	private boolean isError = false;
	private boolean isWaitReload= false;
	// While true, the next onPageStarted injects the sizing script and then clears it;
	// setFirstLoad(true) makes the next page start inject it again.
	private boolean firstLoad = true;
	// Set by onSingleTapUp and cleared by onDown, so bridge showImage messages and YouTube links
	// act only when the user has just tapped.
	private boolean isSingleClick = false;
	// Images reported by update-snapshot messages, with their page index; showImage marks the
	// tapped one before the list goes to the sender.
	public ArrayList<ImageUrlDTO> imageUrls = new ArrayList<ImageUrlDTO>();
	
	private JavaScriptInterface javaScriptInterface;
	private WebClientCustom webClientCustom;
	private View navigatorView;	
	// The detector gets every touch event first in onTouchEvent, so taps are seen even when this
	// view consumes the event.
	private  GestureDetector mGestureDetector = new GestureDetector(this);
	private OnListernerWebViewSender mOnListernerWebViewSender;
	
	private OnListenerLoadPapeWebView mOnListenerLoadPapeWebView;
	private MemoryCacheViewWeb memoryCacheView;
	// When false, calls to mOnListenerLoadPapeWebView are skipped everywhere (callbacks on
	// mOnListernerWebViewSender are not gated by it), so the view can keep loading without driving
	// the flip renderer.
	private boolean isEnableSendAction = true;
	public void enableSendAction (){
		isEnableSendAction = true;
	}
	
	public void disableSendAction (){
		isEnableSendAction = false;
	}
	    
	  public  FlipWebview(Context context) {
	        super(context);
	        // Built in code, so onFinishInflate never runs init().
	        init();
	    }

	  public FlipWebview(Context context, AttributeSet attrs) {
	        super(context, attrs);
	    }

	  public FlipWebview(Context context, AttributeSet attrs, int defStyle) {
	         super(context, attrs, defStyle);
	    }

	    public FlipWebview(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
	        super(context, attrs, defStyle, privateBrowsing);
	    }

	    
	    
    @Override
    protected void onFinishInflate() {
    	super.onFinishInflate();
    	// init must run before the listener hears of the inflate, because it installs the
    	// WebViewClient and the Android JavaScript interface.
    	init();
    	 if(mOnListenerLoadPapeWebView != null && isEnableSendAction) {
    		 mOnListenerLoadPapeWebView.onFinishInflateView(this.getWidth(),this.getHeight());
    	 }
    }
	
	public void setNavigatorView(View navigator) {
		this.navigatorView = navigator;
	}
	
	protected View getNavigatorView() {
		return this.navigatorView;
	}
    
    public void setFirstLoad(Boolean firstLoad) {
    	this.firstLoad = firstLoad;
    }
	
	public void setOnListernerWebViewSender(OnListernerWebViewSender listener) {
		mOnListernerWebViewSender = listener;
	}
	
	public int getCurrentPage() {
		return currentPaper;
	}
	
	public int getTotalPage() {
		return totalPaper;
	}
	
	public boolean isWaitReload () {
		return isWaitReload;
	}
	
	public void setWaitReload(boolean isReload) {
		this.isWaitReload= isReload; 
	}
	
	 // load web view
	public void startLoadUrl(String url) {
		loadUrl(url);
	}
	
	public boolean isFinished() {
		return isFinished;
	}
 
	public void setFinished(boolean isFinished) {
		this.isFinished = isFinished;
	}
     
    // Enables JavaScript and DOM storage for the bridge, installs WebClientCustom, exposes
    // javaScriptInterface to the page as "Android" and switches off zoom, scrollbars and long
    // clicks.
    @SuppressLint("SetJavaScriptEnabled") private void init() {
    	javaScriptInterface = new JavaScriptInterface(getContext());    
    	webClientCustom = new WebClientCustom();
    	WebSettings webSettings = getSettings();    	
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        setWebViewClient(webClientCustom);
        
		// LOAD_NO_CACHE makes the WebView ignore its HTTP cache, while the application cache below
		// is still given an 8 MB store under Utils.getPathCacheDir.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // enable cache
		webSettings.setAppCacheEnabled(true);
		webSettings.setAppCachePath(Utils.getPathCacheDir (getContext()));
		webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        
        setSaveEnabled(true);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		setLongClickable(false);
        addJavascriptInterface(javaScriptInterface, "Android");
		setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);      
		// Returning true consumes every long press, so the WebView shows no text selection or
		// context menu.
		setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});     
    }    
        
    public void refreshLoadUrl() {    	
    	// Zeroing the count and clearing images means onFinishAllToDraw stays silent until the
    	// reloaded page sends a fresh pagination-did-finish message.
    	totalPaper = 0;
    	if(imageUrls != null) {
    		imageUrls.clear();    	
    	}
    	setFinished(false);
    	// Asks the page's own SLReload function to repaginate in place instead of reloading the
    	// URL.
    	loadUrl("javascript: window.SLReload();");
    }
    
    public void setOnListenerLoadPape(OnListenerLoadPapeWebView listener) {
    	this.mOnListenerLoadPapeWebView = listener;
    }
    
    /**
     * reset position view
     * reset total paper view
     */
    public void resetState(int totalPaper) {
    	// Builds a fresh window each time the page count arrives; the override forwards every
    	// cache removal to the listener, so the matching texture is freed.
    	memoryCacheView = new MemoryCacheViewWeb(MAX_VIEW_CACHE) {
    		@Override
    		protected synchronized void removeView(int positionView) {
    			// remove view
    			super.removeView(positionView);
    			if(mOnListenerLoadPapeWebView != null && isEnableSendAction) {
    				mOnListenerLoadPapeWebView.removeTextureWebView(positionView);
    			}
    		}
    	};
    	// load view cache
    	for (int i = 0; i < Math.min(MAX_VIEW_CACHE, totalPaper); i++){
    		memoryCacheView.put(i, i);
    	}
    }
    
    protected void setSwitchPaper(int pos) {
    	if(pos < totalPaper) {
    		// mHeight is in density-independent pixels, so with a 1920 px screen, a 60 px status
    		// bar and density 3 it is 620, and page 2 scrolls to 1240.
    		loadUrl("javascript:window.scrollTo(0, " + mHeight*pos + ");");
    		currentPaper = pos;
    		// extend the cached range by one page toward the current page
    		int posV = -1;
    		// If the cache reports head 0 and end 4, pos 3 gives 3-2=1, which is not below 0, and
    		// 3+2=5, which is above 4, so page 5 is added and its texture created; only one page
    		// is added per call.
    		if (pos - Math.ceil(MAX_VIEW_CACHE/2) < memoryCacheView.getHeadPos()) {
    			posV = memoryCacheView.getHeadPos() -1;
    		} else if (pos + Math.floor(MAX_VIEW_CACHE/2) > memoryCacheView.getEndPos()) {
    			posV = memoryCacheView.getEndPos() + 1;
    		}
    		// Blocks growth before page 0 and past the last page, so at either end of the article
    		// the window stops extending.
    		if(posV >= 0 && posV < totalPaper) {
    			memoryCacheView.put(posV, posV);
            	if(mOnListenerLoadPapeWebView != null && isEnableSendAction) {
            		mOnListenerLoadPapeWebView.onCreateTexture(posV);
            	}    		
    		}
    	}
    	
    }  
    
    // Moves the cache window and requests textures exactly as setSwitchPaper does, but injects no
    // scroll script.
    protected void SwitchPaperLoadView(int pos) {
    	if(pos < totalPaper) {
    		currentPaper = pos;
    		int posV = -1;
    		if (pos - Math.ceil(MAX_VIEW_CACHE/2) < memoryCacheView.getHeadPos()) {
    			posV = memoryCacheView.getHeadPos() -1;
    		} else if (pos + Math.floor(MAX_VIEW_CACHE/2) > memoryCacheView.getEndPos()) {
    			posV = memoryCacheView.getEndPos() + 1;
    		}
    		if(posV >= 0 && posV < totalPaper) {
    			memoryCacheView.put(posV, posV);
            	if(mOnListenerLoadPapeWebView != null && isEnableSendAction) {
            		mOnListenerLoadPapeWebView.onCreateTexture(posV);
            	}    		
    		}
    	}
    }
  
    
    @Override
    public void setDownloadListener(DownloadListener listener) {
    	super.setDownloadListener(listener);
    }
   
   
    //==============================
    
    
    /**
     * WebViewClient that reports page load events and handles the
     * sohaflip:// bridge URLs sent by the page.
     */
    private class WebClientCustom extends WebViewClient {
         
    	/**
    	 * Keys into a private preference file that supplies the status bar height and the text
    	 * size passed to the page script.
    	 */
    	public final String SHARE_PREFERENCE_NAME = "vcc.mobile.sohanew:share_preference";
    	public final String SHARE_PREFERENCE_STATUSBAR_HEIGHT = "sohanew:statusBar_height";
    	public final String SHARE_PREFERENCE_DETAILS_TEXTTYPE = "sohanew:detail_texttype";
    	       
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);       
            if(mOnListenerLoadPapeWebView != null && isEnableSendAction) {
            	mOnListenerLoadPapeWebView.onStartLoadPageWebView();
            }
            
            // The sizing script runs from onPageStarted, so the page globals exist before the
            // page's own scripts paginate.
            if(firstLoad) {
                // init javascript
					String jsContent;
					if(mOnListenerLoadPapeWebView != null && isEnableSendAction) {
						mOnListenerLoadPapeWebView.onStartLoadPageWebView();
					}
					SharedPreferences settings =  getContext().getSharedPreferences(SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE);
					int statusBarHeight = settings.getInt(SHARE_PREFERENCE_STATUSBAR_HEIGHT, 0);
	        		float den = getResources().getDisplayMetrics().density;
	        		String sohaflipPrintSize = settings.getString(SHARE_PREFERENCE_DETAILS_TEXTTYPE, "normal");
					
					// Sizes go to the page in density-independent pixels, so a 1080 px wide screen
					// at density 3 becomes width 360.0; landscape always gets a fixed 1280 by 800.
					String w = "" + (Utils.getScreenWidth((Activity)getContext())/ den ) ;
					String h = "" + ((Utils.getScreenHeigh((Activity)getContext()) - statusBarHeight)/ den )  ;
					String socialbar_h = "" + (Utils.convertDpToPixel(60.0F, getContext()) / den)  ;
					// Kept as an int page height for the scroll offsets in setSwitchPaper; before
					// the first injection it is 0, so every scroll goes to the top.
					mHeight = (int) ((Utils.getScreenHeigh((Activity)getContext()) - statusBarHeight) / den);
					//java notice: this is parameter of js depend on screen orientation
					jsContent = "javascript: window.sohaflipNativeFlip = true; " +
							"window.isAndroid = true;" +
						    "window.sohaflipMagazine = true;" +
						    "window.sohaflipBridgeEnabled = true;" +
						    "window.sohaflipShowImageEnabled = true;" +
						    "window.sohaflipPageSizes = {portrait:{height:" + h+ ", width:" + w +
						    "}, landscape:{height:800, width:1280}};" +
						    "window.sohaflipSocialBarHeight = "+ socialbar_h+ ";" +
						    "window.sohaflipOrientation = 0;" +
						    "sohaflipPrintSize=\"" + sohaflipPrintSize + "\"";
					Logger.i(TAG, "Init Js w: " + w + " h: " + h);
					Logger.d("Tag", jsContent + "");
					loadUrl(jsContent);
						firstLoad = false;
            }
        }
 
      
		@Override
		public void onPageFinished(final WebView view, String url) {
			super.onPageFinished(view, url);
			Logger.d(TAG, "onPageFinished");			
			Logger.d("TEST","Finished page" );
			 if(mOnListenerLoadPapeWebView != null && isEnableSendAction) {
				 mOnListenerLoadPapeWebView.onFinishWebView(view.getWidth(), view.getHeight());
			 }
			// Pagination may arrive before or after the page finishes; whichever comes second
			// triggers onFinishAllToDraw, so the total is sent once both are known.
			setFinished(true);
			onFinishAllToDraw();
		}
		
		
		public void onFinishAllToDraw() {
			// Requires totalPaper above 0, so before any pagination message or after
			// refreshLoadUrl nothing is sent and the wait-reload flag stays as it is.
			if(mOnListenerLoadPapeWebView != null && totalPaper > 0 && isEnableSendAction) {
				mOnListenerLoadPapeWebView.onUpdateTotalPaperWebView(totalPaper);
				setWaitReload(false);
			}
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Logger.d(TAG, "Error: " + description);
					if(mOnListenerLoadPapeWebView != null && isEnableSendAction) {
						mOnListenerLoadPapeWebView.onErrorWebView();
					}
					// Records the failure; the listener is told through onErrorWebView.
					isError = true;
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger.d(TAG, "shouldOverrideUrlLoading : " + url);
			if (url.contains("sohaflip://")) {
				// Every bridge URL first answers the page with SLBridge.setReady(true), before the
				// command is parsed.
				String jsContent = "javascript: window.SLBridge.setReady(true);";
				loadUrl(jsContent);
				if (url.contains("pagination-did-finish")) {
					try {
						Logger.d("shouldOverrideUrlLoading", "Load finish: ?");
						Uri paginationUrl = Uri.parse(url);
						// A missing or non-numeric totalPage throws and is caught below, leaving
						// totalPaper and the cache unchanged.
						int totalPage = Integer.parseInt(paginationUrl.getQueryParameter("totalPage"));
						
						totalPaper = totalPage;
						Logger.d("TEST","Total page: "+totalPage );
						resetState(totalPage);
						
						Logger.d("shouldOverrideUrlLoading", "Total page:" + totalPage);
						if (isFinished) {
							onFinishAllToDraw();
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (url.contains("showImage") && isSingleClick) {
					try {
						Uri imageUrl = Uri.parse(url);
						String strImageUrl = imageUrl.getQueryParameter("url");
						Logger.i("ShowImage", "url: " + strImageUrl);
						boolean isOk = false;
						// Exactly the entries whose URL and page match the tapped image on the
						// current page get view true; all others are reset, so the sender sees
						// which image was chosen.
						for (ImageUrlDTO image : imageUrls) {
							if(strImageUrl.equals(image.url) && currentPaper == image.position) {
								Logger.i("ShowImage", "State page: " + currentPaper + " / " + image.position );
								image.view = true;
								isOk = true;
							}else {
								image.view = false;
							}
						}
						if(isOk) {
							if(mOnListernerWebViewSender != null) {
								mOnListernerWebViewSender.watchImage(imageUrls, 1);
							}
						}
						// Returns as soon as the message is handled, even when no image matched
						// and nothing was sent.
						return true;
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (url.contains("article-url")) {
					Uri uri = Uri.parse(url);
					String shareURl = uri.getQueryParameter("url");
					if(mOnListernerWebViewSender != null) {
						mOnListernerWebViewSender.shareUrl(shareURl, 3);
					}
				} else if (url.contains("play-video")) {
					Uri uri = Uri.parse(url);
					String videoUrl = uri.getQueryParameter("url");
					if(mOnListernerWebViewSender != null) {
						mOnListernerWebViewSender.watchVideo(videoUrl, 5);
					}
				}
				else if (url.contains("update-snapshot")) {
					Uri uri = Uri.parse(url);
					int pageIndex = Integer.parseInt(uri.getQueryParameter("pageIndex"));
					String imageUrl = uri.getQueryParameter("src");
					
					// A refresh is scheduled only for pages inside the cached window; the 250 ms
					// delay carries the page index in msg.what to mHandlerUpdateSnapshot.
					if(imageUrl != null && !"".equals(imageUrl)  && !"null".equals(imageUrl) &&
							memoryCacheView != null && pageIndex >= memoryCacheView.getHeadPos() && pageIndex <=	memoryCacheView.getEndPos() ) {
						Logger.d(TAG, "on Refresh Paper: " + pageIndex);
						mHandlerUpdateSnapshot.sendEmptyMessageDelayed(pageIndex, 250);
					}
					
					// Every valid snapshot is recorded whether or not it is cached; a repeated
					// message adds another entry, and the list is recreated if
					// onDetachedFromWindow nulled it.
					if(imageUrl != null && !"".equals(imageUrl)  && !"null".equals(imageUrl) ) {
						if (imageUrls== null) {
							imageUrls = new ArrayList<ImageUrlDTO>();
							
						}
						imageUrls.add(new ImageUrlDTO (imageUrl, pageIndex, false));
					}
				}
			} else {
				// Plain links are ignored except YouTube watch pages, and those are passed on only
				// right after a tap.
				if(url.contains("youtube.com/watch")) {
					if(isSingleClick && mOnListernerWebViewSender != null ) {
						mOnListernerWebViewSender.watchVideo(url, 2);
					}
				} 
			}
			return true;

			}
		}
    
    // Callbacks that drive the flip renderer; every call from this view is gated by
    // isEnableSendAction.
    public interface OnListenerLoadPapeWebView{
    	public void onRefreshPaperWebView(int pos);
    	public void onFinishInflateView(int width, int height);
    	public void onFinishWebView(int width, int height);
    	public void onErrorWebView();
    	public void onStartLoadPageWebView();
    	public void onUpdateTotalPaperWebView(int total);
    	public void switchPaperWebView(int pos);
    	public void onCreateTexture(int pos);
    	public void removeTextureWebView(int pos);
    	public void destroyAllTextureWebView (Texture[] arraytex);
    	public void resetCurrentPaperWebView(int pos);
    }
   
    //=============================
    
    
	@Override
	public void postInvalidate() {
		super.postInvalidate();
		Logger.d(TAG, "postInvalidate...");
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Logs the load progress on every draw; the drawing itself is left to WebView.
		Logger.d(TAG, "onDraw..." + getProgress() );
	}
	
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		Logger.d(TAG, "draw " + drawingTime);
		return super.drawChild(canvas, child, drawingTime);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		Logger.d(TAG, 0 + "  Action: " + ev.getAction());
		// Returning false on moves leaves drags to this view's own onTouchEvent instead of any
		// child view.
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			return false;
		} else {
			return super.onInterceptTouchEvent(ev);
		}
	}
	
	private boolean isCullpaper = false;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector runs before the checks below, so tap and down flags update even for
		// consumed events.
		mGestureDetector.onTouchEvent(event);
		Logger.d(TAG, " Touch Event Action: " + event.getAction());
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Cleared before the checks, so the ACTION_UP that ends a drag still reaches WebView.
			isCullpaper = false;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Moves are consumed and never reach WebView, so the page does not scroll by dragging;
			// non-move events that follow a move are consumed too until the next up.
			isCullpaper = true;
			return true;
		} else if (isCullpaper) {
			return true;
		} else {
			return super.onTouchEvent(event);
		}
	}


	@Override
	public boolean onDown(MotionEvent e) {
		isSingleClick = false;
		return false;
	}


	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}


	@Override
	public void onLongPress(MotionEvent e) {
		
	}


	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}


	@Override
	public void onShowPress(MotionEvent e) {
		
	}


	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		Logger.d(TAG, " Singel tap: " + e.getAction());
		isSingleClick = true;
		return false;
	}

	// delivers delayed page snapshot refreshes; msg.what is the page index
	private Handler mHandlerUpdateSnapshot = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (mOnListenerLoadPapeWebView != null && isEnableSendAction) {
				mOnListenerLoadPapeWebView.onRefreshPaperWebView(msg.what);
			}
			
		};
	};
	
	private int mHeight = 0;
	
	// The handler stays for a view attached again; only its pending messages are dropped.
	public void clearTaskSnapshot() {
		if (mHandlerUpdateSnapshot!= null) {
			mHandlerUpdateSnapshot.removeCallbacksAndMessages(null);
		}
	}
	
	/**
	 * manager view cache memory
	 */
	protected synchronized int getHeadPostionListView() {
		
		// Returns 0 when no page count has arrived yet or after detach, as well as when the window
		// really starts at page 0.
		return memoryCacheView != null ?  memoryCacheView.getHeadPos() : 0;
	}
	
	protected synchronized int getEndPostionListView() {
		
		return memoryCacheView != null ? memoryCacheView.getEndPos() : 0;
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
	}
	
	
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Clears the image list, the cache window and the pending snapshot refreshes, so no
		// callback runs for a detached view; a new pagination message rebuilds the cache.
		if(imageUrls != null) {			
			imageUrls.clear();
		}
		imageUrls = null;
		if (memoryCacheView != null) {
			memoryCacheView.removeAll();
		}
		memoryCacheView = null;
		clearTaskSnapshot();
	}
	
	
	
	
}
