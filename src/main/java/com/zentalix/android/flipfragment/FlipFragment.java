/*
 * Wraps a ViewPaper view in a fragment and forwards adapter, listener, UpdateData and refresh
 * calls to it. onCreateView builds a full-size FrameLayout around a new ViewPaper, or returns the
 * ViewPaper still held. ensureViewPaper then resolves mViewPaper from the fragment's root and
 * applies the stored listener and UpdateData. setAdapter keeps only the first adapter and passes
 * it to the view once one is resolved. A Texture array grows on demand and its slots are emptied
 * on every onPause. onDestroyView drops both the adapter and the ViewPaper reference.
 */
package com.zentalix.android.flipfragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.FrameLayout;

import com.zentalix.android.flipfragment.opengl.OnPullToRefresh;
import com.zentalix.android.flipfragment.opengl.Texture;
import com.zentalix.android.flipfragment.opengl.UpdateData;
import com.zentalix.android.flipfragment.opengl.ViewPaper;
import com.zentalix.android.flipfragment.opengl.ViewPaperListener;

import lib.vcc.fastflip.R;
import lib.vcc.fastflip.bean.Logger;

public class FlipFragment extends FlipFragmentBase implements ControlStateFlipFragment {
    private static final String TAG = "FlipFragment";
    /**
     * Id given to the ViewPaper built in onCreateView; ensureViewPaper looks the view up by the
     * same id.
     */
    private final static int ID_VIEWPAPER = R.id.viewpaperflip;
    /**
     * Resolved lazily by ensureViewPaper and cleared in onDestroyView. Several forwarding methods
     * below skip their call while it is null.
     */
    public ViewPaper mViewPaper;
    /**
     * Sized by allocMemoryTexture; clearAllTexture sets its slots to null on each onPause.
     */
    public Texture[] textures;
    private ViewPaperListener mViewPaperListener;
    private Adapter mAdapter;
    private OnPullToRefresh mOnPullToRefresh;
    private UpdateData mUpdateData;
    /**
     * Set by onPauseFlipFragment/onResumeFlipFragment, separately from the fragment's own
     * lifecycle pause.
     */
    private boolean isPauseFragment = false;
    private boolean isFromHomeActivity = false;

    public void setViewPaperListener(ViewPaperListener mViewPaperListener) {
        this.mViewPaperListener = mViewPaperListener;
    }

    /**
     * Forwarded only when the ViewPaper exists; a call made earlier is neither applied nor stored.
     */
    public void setRefreshTexture(int pos) {
        if (mViewPaper != null) {
            mViewPaper.setRefreshTexture(pos);
        }
    }

    public void setIsPauseFragment(boolean isPauseFragment) {
        this.isPauseFragment = isPauseFragment;
    }

    public boolean isPauseFragment() {
        return isPauseFragment;
    }

    /**
     * Grows the array and never shrinks it: existing textures keep their index and new slots start
     * null. Example: length 3 and a request of 5 give a 5-slot array with slots 0-2 copied. A
     * request of zero or less, or one not above the current length, leaves the array unchanged.
     */
    public void allocMemoryTexture(int number_texture_allocate_memory) {
        if (number_texture_allocate_memory > 0) {
            if (textures == null) {
                textures = new Texture[number_texture_allocate_memory];
            } else {
                if (number_texture_allocate_memory > textures.length) {
                    Texture[] arrayTextureTmp = new Texture[number_texture_allocate_memory];
                    System.arraycopy(textures, 0, arrayTextureTmp, 0, textures.length);
                    textures = arrayTextureTmp;
                }
            }
        }
    }

    /**
     * Returning the held ViewPaper reuses it as the root, and ensureViewPaper accepts a root that
     * is itself a ViewPaper. Otherwise the new ViewPaper gets the current listener and has sending
     * enabled before it is framed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mViewPaper != null) {
            return mViewPaper;
        }
        Logger.d(TAG, "onCreatView...");
        Context context = getActivity();
        ViewGroup frame = new FrameLayout(context);
        ViewPaper viewPaper = new ViewPaper(context);
        viewPaper.setId(ID_VIEWPAPER);
        viewPaper.addViewPaperListener(mViewPaperListener);
        viewPaper.enableSendAction();
        frame.addView(viewPaper, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        frame.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return frame;
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.d(TAG, "onStop()");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.d(TAG, "onPause()");
        // Only the references are cleared; the array keeps its length.
        clearAllTexture();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.d(TAG, "onDetach()");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Resolves mViewPaper from the new root and wires the stored listener and UpdateData into
        // it.
        ensureViewPaper();
        if (mViewPaper != null) {
            mViewPaper.invalidate();
        }
    }

    /**
     * Stored so ensureViewPaper and setAdapter can apply it later, and forwarded at once when the
     * ViewPaper exists.
     */
    public void setUpdateData(UpdateData mUpdateData) {
        this.mUpdateData = mUpdateData;
        if (mViewPaper != null) {
            mViewPaper.setUpdateData(mUpdateData);
        }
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
        // Clearing the adapter lets a later setAdapter take effect again, since setAdapter ignores
        // calls while one is held.
        mAdapter = null;
        mViewPaper = null;
    }

    @Override
    public void onDestroy() {
        Logger.d(TAG, "onDestroy...");
        super.onDestroy();
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    public Texture[] getTextures() {
        return textures;
    }

    public void syncCurrentPaper() {
        mViewPaper.getIndexAdapter();
    }
    /**
     * Throws IllegalStateException from ensureViewPaper if called before the view exists.
     */
    public int getCurrentPaper() {
        ensureViewPaper();
        return mViewPaper.getIndexAdapter();
    }

    /**
     * Throws NullPointerException when no adapter is set or after onDestroyView cleared it.
     */
    public int getTotalPaper() {
        return mAdapter.getCount();
    }

    /**
     * Only the first adapter is kept: while mAdapter is non-null, later calls just log. The count
     * is read for the log first, so a null argument throws. Because ensureViewPaper runs here, a
     * call before the view exists stores the adapter and then throws IllegalStateException.
     */
    public void setAdapter(Adapter adapter) {
        Logger.d(TAG, "size adapter " + adapter.getCount());
        if (mAdapter == null) {
            mAdapter = adapter;
            ensureViewPaper();
            if (mViewPaper != null) {
                mViewPaper.setAdapter(mAdapter);
                mViewPaper.setUpdateData(mUpdateData);
            }
        }
    }

    /**
     * Throws IllegalStateException before the view exists, and RuntimeException if the root has no
     * ViewPaper under ID_VIEWPAPER.
     */
    public ViewPaper getViewPaper() {
        ensureViewPaper();
        return mViewPaper;
    }

    /**
     * getAllItemView and getItemView return null while no ViewPaper is held.
     */
    public final View[] getAllItemView() {
        return mViewPaper != null ? mViewPaper.getAllItemView() : null;
    }

    public final View getItemView(int position) {
        return mViewPaper != null ? mViewPaper.getItemView(position) : null;
    }

    /**
     * The body runs only while mViewPaper is null, so the wiring happens once per held ViewPaper.
     * The root is either the ViewPaper itself (the reuse case in onCreateView) or a container
     * searched by ID_VIEWPAPER. A missing view, or one of another type, throws RuntimeException.
     */
    private void ensureViewPaper() {
        if (mViewPaper == null) {
            final View root = getView();//internalPrivate view container
            if (root == null) {
                throw new IllegalStateException("Content view not yet created");
            }
            if (root instanceof ViewPaper) {
                mViewPaper = (ViewPaper) root;
            } else {
                final View viewPaperContains = root.findViewById(ID_VIEWPAPER);//findIDViewpaper
                if (viewPaperContains == null) {
                    throw new RuntimeException(
                            "Your content must have a ViewPaper whose id attribute is " +
                                    "'com.zentalix.android.flipfragment.R.id.view_paper'");
                }
                if (!(viewPaperContains instanceof ViewPaper)) {
                    throw new RuntimeException(
                            "Content has view with id attribute 'com.zentalix.android.flipfragment.R.id.view_paper' "
                                    + "that is not a ViewPaper class");
                }
                mViewPaper = (ViewPaper) viewPaperContains;
            }
            // Re-applies the listener, sending and UpdateData, because the ViewPaper may have been
            // found rather than built in this instance.
            if (mViewPaper != null) {
                mViewPaper.addViewPaperListener(mViewPaperListener);
                mViewPaper.enableSendAction();
                mViewPaper.setUpdateData(mUpdateData);
            }
            // Because mAdapter is already non-null, this nested setAdapter call only logs the
            // count. When the outer caller is setAdapter, that caller hands the adapter to the
            // view after this method returns.
            if (mAdapter != null) {
                setAdapter(mAdapter);
            } else {
                Logger.d(TAG, "no data...");
            }
        }
    }

    /**
     * Needs an adapter, or it throws NullPointerException with a message; the ViewPaper is used
     * directly.
     */
    public void refreshAllPaper() {
        Logger.d(TAG, "refreshAllPaper................");
        if (mAdapter == null) {
            throw new NullPointerException("can't refresh data ,adapter is null");
        }
        mViewPaper.refreshAllData();
    }

    public void showAndChangeDataFragment() {
        Logger.d(TAG, "refreshAllPaper................");
        if (mAdapter == null) {
            throw new NullPointerException("can't refresh data ,adapter is null");
        }
        mViewPaper.showAndChangeData();
    }

    public void setOnPullToRefresh(OnPullToRefresh mOnPullToRefresh) {
        this.mOnPullToRefresh = mOnPullToRefresh;
    }

    public void setFromHomeActivity(boolean isFromHomeActivity) {
        this.isFromHomeActivity = isFromHomeActivity;
    }

    public boolean getFromHomeActivity() {
        return isFromHomeActivity;
    }

    public OnPullToRefresh getOnPullToRefresh() {
        return mOnPullToRefresh;
    }

    /**
     * Ignored while no ViewPaper is held; position and isDirect are passed through unchanged.
     */
    public void setNotifyDataChangedViewPaper(int position, boolean isDirect) {
        if (mViewPaper != null) {
            mViewPaper.setNotifyDataChangedPaper(position, isDirect);
        }
    }

    /**
     * No flag is kept here, so a ViewPaper resolved later starts with sending enabled by
     * ensureViewPaper.
     */
    public void disableAllAction() {
        if (mViewPaper != null) {
            mViewPaper.disableSendAction();
        }
    }

    public void enableAllAction() {
        if (mViewPaper != null) {
            mViewPaper.enableSendAction();
        }
    }

    /**
     * Does nothing in this class; a subclass may override it.
     */
    public void onSwitchPaper(int position) {

    }

    /**
     * Only sets isPauseFragment. The ViewPaper and textures are left as they are, unlike in the
     * lifecycle onPause.
     */
    @Override
    public void onPauseFlipFragment() {
        Logger.d(TAG, getTag() + " onPauseFlipFragment");
        setIsPauseFragment(true);
    }

    @Override
    public void onResumeFlipFragment() {
        Logger.d(TAG, getTag() + " onResumeFlipFragment");
        setIsPauseFragment(false);
    }

    /**
     * Nulls each slot but keeps the array, so allocMemoryTexture's grow-only check still sees the
     * old length.
     */
    public void clearAllTexture() {
        if (textures != null) {
            for (int i = 0; i < textures.length; i++) {
                textures[i] = null;
            }
        }
    }
}
