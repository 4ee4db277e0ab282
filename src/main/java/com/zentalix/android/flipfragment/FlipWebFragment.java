/*
 * Hosts a FlipWebview in a fragment, loads a URL into it, and relays its page-load events to a
 * listener set by the host. The fragment registers itself as the web view's load listener. Each
 * event updates the local page counters or texture arrays where relevant, and is forwarded only
 * while a listener is set and sending is enabled. A URL given to loadUrl or reloadUrl is stored
 * first, and ensureWebView loads a stored URL when it first resolves the web view. The web view
 * outlives onDestroyView and is paused by reflection and destroyed in onDestroy, while the
 * textures are dropped with the view.
 */
package com.zentalix.android.flipfragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.zentalix.android.flipfragment.opengl.FlipView;
import com.zentalix.android.flipfragment.opengl.FlipWebview;
import com.zentalix.android.flipfragment.opengl.OnListernerWebViewSender;
import com.zentalix.android.flipfragment.opengl.Texture;
import com.zentalix.android.flipfragment.opengl.Utils;

import lib.vcc.fastflip.R;
import lib.vcc.fastflip.bean.Logger;

public class FlipWebFragment extends FlipFragmentBase
        implements FlipWebview.OnListenerLoadPapeWebView,
        ControlStateFlipFragment,
        FlipView.onDismissProgessWebView {
    private static final String TAG = FlipWebFragment.class.getSimpleName();
    /**
     * Preference file and keys that loadUrl reads for the status bar height and the text type.
     */
    public final static String SHARE_PREFERENCE_NAME = "vcc.mobile.sohanew:share_preference";
    public final static String SHARE_PREFERENCE_DETAILS_TEXTTYPE = "sohanew:detail_texttype";
    public final static String SHARE_PREFERENCE_STATUSBAR_HEIGHT = "sohanew:statusBar_height";
    private final static int ID_WEBVIEW = R.id.webviewflip;
    public FlipWebview mWebViewDetails;
    public Texture[] textures;
    private FlipWebview.OnListenerLoadPapeWebView mOnListenerLoadPape;
    /**
     * Page position and count reported by the web view; reloadUrl resets both to 0.
     */
    private int mCurrentPaper = 0;
    private int mTotalPaper = 0;
    private String mUrlNews = "";
    /**
     * Kept the same length as textures by allocMemoryTexture; setRefreshTexture sets a position's
     * flag to true.
     */
    public boolean[] listRefreshTextures = null;
    public boolean isReloadPage = false;
    /**
     * Gates every forward to mOnListenerLoadPape, and is also pushed to the web view when one is
     * held.
     */
    private boolean isEnableSendAction = true;

    /**
     * The flag is stored here as well as on the web view, so forwarding stops even while no web
     * view is held.
     */
    public void enableSendAction() {
        this.isEnableSendAction = true;
        if (mWebViewDetails != null) {
            mWebViewDetails.enableSendAction();
        }
    }

    public void disableSendAction() {
        this.isEnableSendAction = false;
        if (mWebViewDetails != null) {
            mWebViewDetails.disableSendAction();
        }
    }

    /**
     * Bounds are checked before locking, and the lock is the current array object. Returns false
     * for an out-of-range position, an empty slot or a destroyed texture.
     */
    public boolean isValidTexture(int position) {
        if (textures != null && position < textures.length && position >= 0) {
            synchronized (textures) {
                return !(textures[position] == null || textures[position].isDestroyed());
            }
        } else {
            return false;
        }
    }

    /**
     * Has no effect until allocMemoryTexture has created the flag array, or when position is at or
     * beyond its length.
     */
    public void setRefreshTexture(int position) {
        if (listRefreshTextures != null && position < listRefreshTextures.length) {
            Logger.d(TAG, "set refresh position : " + position);
            listRefreshTextures[position] = true;
        }
    }

    /**
     * Grows textures and listRefreshTextures together, so their lengths stay equal. Old entries
     * keep their index, and new ones start null or false. Example: both arrays at length 4 and a
     * request of 6 copy 4 entries into 6-slot arrays; a second request of 6 changes nothing.
     */
    public void allocMemoryTexture(int number_texture_allocate_memory) {
        if (number_texture_allocate_memory > 0) {
            if (textures == null) {
                textures = new Texture[number_texture_allocate_memory];
                listRefreshTextures = new boolean[number_texture_allocate_memory];
            } else {
                if (number_texture_allocate_memory > textures.length) {
                    boolean[] listRefreshTmp = new boolean[number_texture_allocate_memory];
                    Texture[] arrayTextureTmp = new Texture[number_texture_allocate_memory];
                    System.arraycopy(listRefreshTextures, 0, listRefreshTmp, 0, listRefreshTextures.length);
                    System.arraycopy(textures, 0, arrayTextureTmp, 0, textures.length);
                    listRefreshTextures = listRefreshTmp;
                    textures = arrayTextureTmp;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A web view still held is returned as the root; ensureWebView accepts a root that is
        // itself a FlipWebview. It is first taken out of the frame of the view destroyed before.
        if (mWebViewDetails != null) {
            if (mWebViewDetails.getParent() != null) {
                ((ViewGroup) mWebViewDetails.getParent()).removeView(mWebViewDetails);
            }
            return mWebViewDetails;
        }
        Logger.d(TAG, "onCreatView...");
        Context context = getActivity();
        ViewGroup frame = new FrameLayout(context);
        FlipWebview webViewDetails = new FlipWebview(context);
        webViewDetails.setId(ID_WEBVIEW);
        // The fragment receives the web view's load events and relays them in the callbacks below.
        webViewDetails.setOnListenerLoadPape(this);
        frame.addView(webViewDetails, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        frame.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return frame;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Resolves mWebViewDetails and loads any URL stored before the view existed.
        ensureWebView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG, "onCreate...");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.d(TAG, "onDestroyView...");
        // The listener is asked to destroy the textures before the field is nulled. The web view
        // itself survives until onDestroy, which is why onCreateView can return it.
        if (textures != null) {
            destroyAllTextureWebView(textures);
            textures = null;
        }
    }

    @Override
    public void onDestroy() {
        Logger.d(TAG, "onDestroy...");
        super.onDestroy();
        // WebView.onPause is looked up and invoked by reflection. A failure is only printed, and
        // the view is still cleared and destroyed.
        if (mWebViewDetails != null) {
            mWebViewDetails.clearTaskSnapshot();
            Logger.d(TAG, "onDestroy Webview.");
            try {
                WebView.class
                        .getMethod("onPause")
                        .invoke(mWebViewDetails);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            mWebViewDetails.clearView();
            mWebViewDetails.destroy();
            mWebViewDetails = null;
        }
    }

    /**
     * Throws IllegalStateException before the view exists.
     */
    public void setViewNavigator(View view) {
        ensureWebView();
        mWebViewDetails.setNavigatorView(view);
    }

    /**
     * Uses mWebViewDetails directly, so the web view must already be resolved, for example through
     * getWebViewDetails.
     */
    public void setOnListernerWebViewSender(OnListernerWebViewSender mOnListernerWebView) {
        mWebViewDetails.setOnListernerWebViewSender(mOnListernerWebView);
    }

    public void setOnListenerLoadPage(FlipWebview.OnListenerLoadPapeWebView mOnListenerLoadPape) {
        this.mOnListenerLoadPape = mOnListenerLoadPape;
    }

    public Texture[] getTextures() {
        return textures;
    }

    public int getCurrentPaper() {
        return mCurrentPaper;
    }

    public int getTotalPaper() {
        return mTotalPaper;
    }

    /**
     * The URL is stored before ensureWebView runs. If that call throws because the view does not
     * exist yet, onViewCreated later loads the stored URL through ensureWebView.
     */
    public void loadUrl(String url) {
        Logger.d(TAG, "load Url ");
        this.mUrlNews = url;
        ensureWebView();
        if (mWebViewDetails == null) {
            return;
        }
        mWebViewDetails.setFinished(false);
        if (url == null) {
            Logger.e(TAG, "url is null");
        } else {
            Logger.d(TAG, "url : " + url);
            int statusBarHeight;
            SharedPreferences settings;
            settings = getActivity().getSharedPreferences(SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE);
            statusBarHeight = settings.getInt(SHARE_PREFERENCE_STATUSBAR_HEIGHT, 0);
            DisplayMetrics metrics = getResources()
                    .getDisplayMetrics();
            float density = metrics.density;
            String sohaflipPrintSize = settings.getString(SHARE_PREFERENCE_DETAILS_TEXTTYPE, "normal");
            String width = (Utils.getScreenWidth(getActivity()) / density) + "";
            String height = ((Utils.getScreenHeigh(getActivity()) - statusBarHeight) / density) + "";
            String top = (Utils.convertDpToPixel(60, getActivity()) / density) + "";

            String jsContent = "javascript: window.sohaflipNativeFlip = true; window.isAndroid = true; window.sohaflipMagazine = true;"
                    + "window.sohaflipBridgeEnabled = true; window.sohaflipShowImageEnabled = true;"
                    + "window.sohaflipPageSizes = {portrait:{height:" + height + ", width:" + width + "}, landscape:{height:800, width:1280}};"
                    + "window.sohaflipSocialBarHeight = "
                    + top + ";"
                    + "window.sohaflipOrientation = 0;"
                    + "sohaflipPrintSize=\"" + sohaflipPrintSize + "\"";
            Logger.d("Tag", jsContent + "");
            mWebViewDetails.loadUrl(url);
        }
    }

    /**
     * Blanks the current page and asks the web view to free memory; reloadUrl calls it just before
     * loading the new URL.
     */
    public void clearDataView() {
        mWebViewDetails.loadDataWithBaseURL("", "", "", "", "");
        mWebViewDetails.clearView();
        if (mWebViewDetails != null) {
            mWebViewDetails.clearView();
            mWebViewDetails.freeMemory();
        }
    }

    /**
     * A null or empty URL is ignored. Otherwise the counters, the web view's image list and page
     * fields, and the textures are reset. The listener is told the current page is 0, and the
     * stored URL is then loaded.
     */
    public void reloadUrl(String url) {
        if (!(TextUtils.isEmpty(url))) {
            mCurrentPaper = 0;
            mTotalPaper = 0;
            this.mUrlNews = url;
            ensureWebView();
            if (mWebViewDetails == null) {
                return;
            }
            if (mWebViewDetails.imageUrls != null) {
                mWebViewDetails.imageUrls.clear();
            }
            mWebViewDetails.totalPaper = 0;
            mWebViewDetails.currentPaper = 0;
            // destroyAllTextureWebView forwards this.textures, so it has to run before the field
            // is nulled.
            destroyAllTextureWebView(textures);
            textures = null;
            mWebViewDetails.setFinished(false);
            if (mOnListenerLoadPape != null && isEnableSendAction) {
                mOnListenerLoadPape.resetCurrentPaperWebView(0);
            }
            showProgessWebView();
            clearDataView();
            mWebViewDetails.loadUrl(this.mUrlNews);
        }
    }

    public FlipWebview getWebViewDetails() {
        ensureWebView();
        return mWebViewDetails;
    }

    /**
     * The body runs only while mWebViewDetails is null. The root is either the FlipWebview itself
     * (the reuse case in onCreateView) or a container searched by ID_WEBVIEW. A missing or wrongly
     * typed view throws RuntimeException.
     */
    private void ensureWebView() {
        if (mWebViewDetails == null) {
            final View root = getView();//internalPrivate view container
            if (root == null) {
                throw new IllegalStateException("Content view not yet created");
            }
            if (root instanceof FlipWebview) {
                mWebViewDetails = (FlipWebview) root;
            } else {
                final View webViewContains = root.findViewById(ID_WEBVIEW);//findIDViewpaper
                if (webViewContains == null) {
                    throw new RuntimeException(
                            "Your content must have a ViewPaper whose id attribute is " +
                                    "'com.zentalix.android.flipfragment.R.id.webviewflip'");
                }
                if (!(webViewContains instanceof FlipWebview)) {
                    throw new RuntimeException(
                            "Content has view with id attribute 'com.zentalix.android.flipfragment.R.id.webviewflip' "
                                    + "that is not a ViewPaper class");
                }
                mWebViewDetails = (FlipWebview) webViewContains;
            }
            if (mWebViewDetails != null) {
                mWebViewDetails.setOnListenerLoadPape(this);
            }
            Logger.e(TAG, "Create new webview...");
            // loadUrl calls back into ensureWebView, which returns at once now that the field is
            // set.
            if (!(mUrlNews.equals(""))) {
                loadUrl(mUrlNews);
            } else {
                Logger.d(TAG, "Url empty...");
            }
        }
    }

    @Override
    public void onFinishInflateView(int width, int height) {

    }

    @Override
    public void onFinishWebView(int width, int height) {
        Logger.d(TAG, "on Finish...");
        if (mOnListenerLoadPape != null && isEnableSendAction) {
            mOnListenerLoadPape.onFinishWebView(width, height);
        }
    }

    @Override
    public void onErrorWebView() {
        Logger.d(TAG, "on Error...");
        if (mOnListenerLoadPape != null && isEnableSendAction) {
            mOnListenerLoadPape.onErrorWebView();
        }
    }

    /**
     * Grows both arrays before forwarding, so positions 0 to totalPaper - 1 are in range for
     * isValidTexture and setRefreshTexture. A smaller count leaves larger arrays in place.
     */
    @Override
    public void onUpdateTotalPaperWebView(int totalPaper) {
        Logger.d(TAG, "on Update total Paper: " + totalPaper);
        mTotalPaper = totalPaper;
        allocMemoryTexture(totalPaper);
        if (mOnListenerLoadPape != null && isEnableSendAction) {
            mOnListenerLoadPape.onUpdateTotalPaperWebView(totalPaper);
        }
    }

    /**
     * Records the page even while forwarding is disabled, so getCurrentPaper stays current.
     */
    @Override
    public void switchPaperWebView(int position) {
        Logger.d(TAG, "on switch Paper: " + position);
        mCurrentPaper = position;
        if (mOnListenerLoadPape != null && isEnableSendAction) {
            mOnListenerLoadPape.switchPaperWebView(position);
        }
    }

    @Override
    public void onCreateTexture(int position) {
    }

    @Override
    public void removeTextureWebView(int position) {
        Logger.d(TAG, "on remove Texture : " + position);
        if (mOnListenerLoadPape != null && isEnableSendAction) {
            mOnListenerLoadPape.removeTextureWebView(position);
        }
    }

    @Override
    public void onRefreshPaperWebView(int position) {
        Logger.d(TAG, "on Refresh Paper: " + position);
        if (mOnListenerLoadPape != null && isEnableSendAction) {
            mOnListenerLoadPape.onRefreshPaperWebView(position);
        }
    }

    @Override
    public void onStartLoadPageWebView() {
        Logger.d(TAG, "on Start load page: ");
        if (mOnListenerLoadPape != null && isEnableSendAction) {
            mOnListenerLoadPape.onStartLoadPageWebView();
        }
    }

    /**
     * The argument is only null-checked; the field this.textures is what gets forwarded.
     */
    @Override
    public void destroyAllTextureWebView(Texture[] textures) {
        if (textures != null && mOnListenerLoadPape != null && isEnableSendAction) {
            mOnListenerLoadPape.destroyAllTextureWebView(this.textures);
        }
    }

    /**
     * The progress show and dismiss callbacks do nothing in this class.
     */
    @Override
    public void showProgessWebView() {
    }

    @Override
    public void dismissProgessWebView() {
    }

    /**
     * Not acted on here; reloadUrl sends this event to the listener itself.
     */
    @Override
    public void resetCurrentPaperWebView(int currentPaper) {

    }

    /**
     * Pauses the web view through WebView.onPause by reflection; exceptions are printed and
     * ignored.
     */
    @Override
    public void onPauseFlipFragment() {
        Logger.d(TAG, getTag() + " web onPauseFlipFragment");
        if (mWebViewDetails != null) {
            try {
                WebView.class
                        .getMethod("onPause")
                        .invoke(mWebViewDetails);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Resumes the web view through WebView.onResume by reflection, in the same way as
     * onPauseFlipFragment.
     */
    @Override
    public void onResumeFlipFragment() {
        Logger.d(TAG, getTag() + " web onResumeFlipFragment");
        if (mWebViewDetails != null) {
            try {
                WebView.class
                        .getMethod("onResume")
                        .invoke(mWebViewDetails);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
