/*
 * Shows one adapter page at a time out of a sliding cache of page views, kept by adapter position
 * in a MemoryCacheView sized by MAX_VIEW_CACHE. setAdapter and the refresh methods rebuild the
 * cache around mIndexAdapter with only that page visible. A message on mHandlerSwap, whose what is
 * a page index, swaps the single attached child to that page, and postSwitPaper later extends the
 * cache toward it. Reaching mIndexBufferLoadData asks UpdateData for more rows, and updateData
 * then widens the threshold and the cache. Detaching from the window drops the adapter and cache,
 * and attaching again rebuilds them.
 */
package com.zentalix.android.flipfragment.opengl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;

import java.util.HashMap;
import java.util.LinkedList;

import lib.vcc.fastflip.R;
import lib.vcc.fastflip.bean.Logger;

@SuppressLint("HandlerLeak")
public class ViewPaper extends AdapterView<Adapter> {

    private static final String TAG = "ViewPaper";
    private static final int INVAILD_MEASURE = 0;

    /**
     * Window size of the cache. init passes the value read at that moment to the cache, while
     * refreshData and postSwitPaper read it each time they do their window arithmetic.
     */
    public static int MAX_VIEW_CACHE = 10;
    /**
     * Number of pages added to the load-more threshold per successful load, and its starting value
     * when not above MAX_VIEW_CACHE.
     */
    public static int DEFAULT_LOAD_MORE_DATA = 5;

    private Adapter mAdapter;

    private int mIndexAdapter = 0;
    private int mTotalPaper = 0;
    private boolean isInitFirsLoadData = false;
    private LinkedList<ViewPaperListener> mListViewPaperListeners;
    /**
     * Page index whose display sends the next load-more request. It starts at min(5, 10) = 5 with
     * the defaults and is reset by setCurrentIndexPaper and showAndChangeData.
     */
    private int mIndexBufferLoadData = Math.min(DEFAULT_LOAD_MORE_DATA, MAX_VIEW_CACHE);
    private UpdateData mUpdateData;
    /**
     * Last measure specs from onMeasure, reused to measure pages that are added outside a measure
     * pass.
     */
    private int widthMeasureSpec = 0;
    private int heightMeasureSpec = 0;
    /**
     * Set while detached; pending runnables and the build loops check it and stop.
     */
    private boolean isDetachWindow = false;
    /**
     * True when no load-more request is outstanding. It is cleared when a request is sent and set
     * again on error or completion, so at most one request is in flight.
     */
    private boolean isMoreLoaing = true;
    /**
     * One-shot flags set by showAndChangeData and refreshAllData and consumed by the next
     * onMeasure, which reports the finished rebuild.
     */
    private boolean isFragmentShowAndChangeData = false;
    public boolean isRefreshAllData = false;
    /**
     * Cached positions marked for a texture refresh; an entry is dropped when the cache evicts its
     * page.
     */
    public LinkedList<Integer> listRefreshTextures = null;
    private MemoryCacheView listViews;
    /**
     * When false, no listener callback in this class is sent.
     */
    private boolean isEnableSendAction = true;

    public void enableSendAction() {
        this.isEnableSendAction = true;
    }

    public void disableSendAction() {
        this.isEnableSendAction = false;
    }

    /**
     * Positions outside the current head..end range are ignored, but the list is still created on
     * the first call.
     */
    public void setRefreshTexture(int position) {
        if(listRefreshTextures==null){
            listRefreshTextures = new LinkedList<>();
        }
        if ( getHeadPostionListView()<=position && position<= getEndPostionListView()) {
            Logger.d(TAG, getTag() + " set refresh position : "+position);
            listRefreshTextures.add(position);
        }
    }

    /**
     * Registered on the adapter. onChanged throws, so calling notifyDataSetChanged on the adapter
     * fails, and changes must go through setNotifyDataChangedPaper, refreshAllData or
     * showAndChangeData.
     */
    class MyDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            throw new UnsupportedOperationException(
                    "NO support function notifyDataSetChanged()");
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            Logger.d(TAG, "onInvalidated-------- ");
        }
    }

    private MyDataSetObserver myDataSetObserver;

    /**
     * Null listeners and ones already present are ignored; the list is created on the first add.
     */
    public void addViewPaperListener(ViewPaperListener l) {
        if (mListViewPaperListeners == null)
            mListViewPaperListeners = new LinkedList<ViewPaperListener>();
        if (l != null && mListViewPaperListeners.indexOf(l) == -1)
            mListViewPaperListeners.add(l);
    }

    /**
     * Only moves the current page and resets the load-more threshold. No views are rebuilt until
     * the next refresh, layout or swap.
     */
    public void setCurrentIndexPaper(int currentIndex) {
        this.mIndexAdapter = currentIndex;
        mIndexBufferLoadData = Math.min(DEFAULT_LOAD_MORE_DATA, MAX_VIEW_CACHE);
    }

    /**
     * The message's what is the page index to show; it is handled on the thread the Handler was
     * created on.
     */
    private Handler mHandlerSwap = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            updateSwapVisiableView(msg.what);

        };
    };

    /**
     * Copies cached views in position order, head to end, into an array filled from slot 0. It
     * returns null rather than an empty array when nothing is cached.
     */
    public final View[] getAllItemView() {
        if (listViews.getSize() < 1)
            return null;
        View[] views = new View[listViews.getSize()];
        for (int i = listViews.getHeadPos(), iCount = 0; i <= listViews.getEndPos(); i++,iCount++)
            views[iCount] = listViews.get(i);
        return views;
    }

    public final View getItemView(int index) {
        return getView(index);
    }

    protected synchronized View getView(int index) {
        return listViews.get(index);
    }

    /**
     * Never replaces a view already cached at index.
     */
    protected void putView(int index, View v) {
        if (getView(index) == null)
            listViews.put(index, v);
    }

    public synchronized int getHeadPostionListView() {
        return listViews.getHeadPos();
    }

    public synchronized int getEndPostionListView() {
        return listViews.getEndPos();
    }

    /**
     * Posted to the handler so the cache is extended after the current message. The work is
     * skipped if the view is detached or the cache is gone by then.
     */
    public void postSwitPaper(final int index) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isDetachWindow && listViews != null) {
                    // Extend the cache towards the side where the index runs past the half window
                    int start = -1;
                    int count = 1;
                    // The half window is ceil((MAX_VIEW_CACHE-1)/2) pages before index and the
                    // floor of it after; with 10 that is 5 and 4. Example with head 0 and end 9:
                    // index 7 gives 7+4=11>9, so start 10 and count 2. When neither side is short,
                    // start stays -1 and nothing is built. A downward start of -1 at head 0 is
                    // skipped the same way.
                    if (index - Math.ceil((MAX_VIEW_CACHE - 1) / 2f) < listViews.getHeadPos()) {
                        start = listViews.getHeadPos() - 1;
                        // Example: head 5 and index 3 give 3-5=-2, so start 4 and count 5-(-2)=7.
                        // bufferCacheView then stops at position 0 and builds pages 4 down to 0.
                        count = listViews.getHeadPos() - (index - (int) Math.ceil((MAX_VIEW_CACHE - 1) / 2f));
                        Logger.d("PaperSwitch", "postSwitPaper start ---:" + start);
                    } else if (index + Math.floor((MAX_VIEW_CACHE - 1) / 2f) > listViews.getEndPos()) {
                        start = listViews.getEndPos() + 1;
                        count = (index + (int) Math.floor((MAX_VIEW_CACHE - 1) / 2f)) - listViews.getEndPos();
                    }
                    if (start >= 0 && start < mAdapter.getCount())
                        runPostSwitchPaper(index, start, count);
                }
            }
        });
    }

    private void runPostSwitchPaper(final int index, final int start,
                                    final int count) {
        bufferCacheView(start, count);
    }

    /**
     * Returns 0 after a detach, when the cache is null.
     */
    protected int sizeView() {
        int sizeView = 0;
        if (listViews != null)
            synchronized (listViews) {
                sizeView = listViews.getSize();
            }
        return sizeView;
    }

    Handler handler = new Handler();
    /**
     * Views released from the cache by refreshData, handed back to the adapter as convertView from
     * the front of the list.
     */
    LinkedList<View> listReleaseViews = new LinkedList<View>();
    /**
     * Staging map: refreshData first builds all pages here, then moves them into the cache with
     * their visibility set.
     */
    HashMap<Integer, View> listBufferViews = new HashMap<Integer, View>();

    private void init() {
        Logger.d(TAG, "init......");
        // The cache's eviction hook. Besides the default removal, it drops any pending refresh
        // mark for that position and tells listeners the page is gone.
        listViews = new MemoryCacheView(MAX_VIEW_CACHE){
            @Override
            protected void removeView(int index, View v) {
                super.removeView(index, v);
                if(listRefreshTextures!=null){
                    // A boxed Integer selects remove(Object), so the entry equal to index is
                    // removed rather than the element at that list position.
                    listRefreshTextures.remove(new Integer(index));
                }
                if (mListViewPaperListeners != null && isEnableSendAction)
                    for (ViewPaperListener listener : mListViewPaperListeners) {
                        if (listener != null)
                            listener.onRemoveView(index);
                    }
            }
        };
        myDataSetObserver = new MyDataSetObserver();
    }

    public void setUpdateData(UpdateData updateData) {
        this.mUpdateData = updateData;
    }

    public UpdateData getUpdateData() {
        return mUpdateData;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Logger.i(TAG, String.format("onLayout: %d, %d, %d, %d;", l, t, r, b));
        Logger.d(TAG, "onLayout.........Size: " + getChildCount());

        super.onLayout(changed, l, t, r, b);
        int count = getChildCount();
        // Every page is laid out at the origin with its own measured size, so pages stack and
        // visibility decides which one shows.
        for (int index = 0; index < count; ++index) {
            final View child = getChildAt(index);

            final int width = child.getMeasuredWidth();
            final int height = child.getMeasuredHeight();

            child.layout(0, 0, width, height);


        }
        // Makes the current page visible after each layout; other pages keep their visibility.
        updateVisibleView(mIndexAdapter);
        // One-shot after setAdapter: reports the laid-out size, r-l by b-t, a single time.
        if (isInitFirsLoadData) {
            isInitFirsLoadData = false;
            for (ViewPaperListener listener : mListViewPaperListeners) {
                if (listener != null && isEnableSendAction) {

                    final int width = r - l;
                    final int height = b - t;

                    listener.onFinishInitViewpaper(width, height);
                }
            }
        }
    }

    public void updateVisibleView(int index) {
        final View child = getItemView(index);
        if (child != null) {
            child.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Detaches every child and attaches only the chosen one, so at most one page is attached
     * afterwards. If nothing is cached at index, all children stay detached and mIndexAdapter is
     * unchanged.
     */
    public void updateSwapVisiableView(int index) {
        detachAllViewsFromParent();
        View child = getItemView(index);
        if (child != null)
            child.setVisibility(View.VISIBLE);

        if (child != null) {
            attachViewToParent(child, 0, child.getLayoutParams());
            invalidate();
            mIndexAdapter = index;
            for (ViewPaperListener listener : mListViewPaperListeners) {
                if (listener != null && isEnableSendAction)
                    listener.onFinishedVisible(index,100);
            }
            // With the default threshold of 5, showing page 5 or beyond sends one load-more
            // request. isMoreLoaing blocks further requests until a callback runs.
            if (index >= mIndexBufferLoadData && isMoreLoaing && mUpdateData != null) {
                Logger.d(TAG, "update data next ...............................");
                Logger.d("UpdateData", "update data next ...............................");
                isMoreLoaing = false;
                mUpdateData.update(new UpdateData.OnListenerUpdateData() {
                    @Override
                    public void errorUpdateData(String message) {
                        Logger.d("ViewPaper", "errorUpdateData next ......................error.........");
                        // A failed load lets the next swap past the threshold try again.
                        isMoreLoaing = true;
                    }

                    @Override
                    public void compleateUpdateData(int totalDataAfterUpdate) {
                        Logger.d(TAG, "compleateUpdateData :............." + totalDataAfterUpdate);
                        updateData(totalDataAfterUpdate);
                    }
                });
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Saves the specs for makeChildView, then gives each child the parent's own specs, so
        // every page is sized as the whole view. An IllegalStateException raised here is printed
        // and swallowed.
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int count = getChildCount();

            this.widthMeasureSpec = widthMeasureSpec;
            this.heightMeasureSpec = heightMeasureSpec;

            for (int index = 0; index < count; ++index) {
                final View child = getChildAt(index);

                child.measure(widthMeasureSpec, heightMeasureSpec);

                child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
            }
            // Each flag is cleared before notifying, so each rebuild is reported once, on the
            // first measure after it.
            if (isRefreshAllData) {
                isRefreshAllData = false;
                for (ViewPaperListener listener : mListViewPaperListeners) {
                    if (listener != null && isEnableSendAction)
                        listener.onFinishedRefresh(mTotalPaper);
                }
            }
            if (isFragmentShowAndChangeData) {
                isFragmentShowAndChangeData = false;
                for (ViewPaperListener listener : mListViewPaperListeners) {
                    if (listener != null && isEnableSendAction)
                        listener.onFinishedShowAndChangeData();
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Logger.d(TAG, "setAdapter------size: " + (adapter != null ? adapter.getCount() : 0));
        // Ignored while detached or when the adapter is null or empty; the previous adapter then
        // stays in place.
        if (isDetachWindow || adapter == null || adapter.getCount() == 0)
            return;
        // The observer moves from the old adapter to the new one.
        if (mAdapter != null)
            mAdapter.unregisterDataSetObserver(myDataSetObserver);
        this.mAdapter = adapter;
        this.mAdapter.registerDataSetObserver(myDataSetObserver);
        // Asks the next onLayout to report onFinishInitViewpaper.
        isInitFirsLoadData = true;
        refreshData();
    }

    public int getIndexAdapter() {
        return mIndexAdapter;
    }

    /**
     * Reuses released views front first; null asks the adapter to make a new one.
     */
    private View getReleaseView() {
        return listReleaseViews.isEmpty() ? null : listReleaseViews.poll();
    }

    /**
     * Window of the last refreshData, kept as fields so the delayed second build reads the values
     * current when it runs.
     */
    int count;
    int start;

    /**
     * Rebuilds from page 0. Only page 0 is built at once and the others about 500 ms later; the
     * next measure reports onFinishedShowAndChangeData.
     */
    public void showAndChangeData() {
        isRefreshAllData = false;
        isFragmentShowAndChangeData = true;
        mIndexAdapter = 0;
        mIndexBufferLoadData = Math.min(DEFAULT_LOAD_MORE_DATA,
                MAX_VIEW_CACHE);
        refreshData();
    }

    /**
     * Rebuilds around the current page in one pass; the next measure reports onFinishedRefresh
     * with the new page count.
     */
    public void refreshAllData() {
        isRefreshAllData = true;
        isFragmentShowAndChangeData = false;
        refreshData();
    }

    private Handler handlerRefresh = new Handler();

    /**
     * Drops every child and cached view, then builds up to MAX_VIEW_CACHE pages around
     * mIndexAdapter.
     */
    private void refreshData() {
        if (isDetachWindow || mAdapter == null)
            return;
        detachAllViewsFromParent();
        removeAllViewsInLayout();
        Logger.d("Test", "refreshData mTotalPaper ......" + mTotalPaper);
        mTotalPaper = mAdapter.getCount();
        count = Math.min(MAX_VIEW_CACHE, mAdapter.getCount());
        start = 0;
        float haflMaxViewCache = (MAX_VIEW_CACHE - 1f) / 2f;
        // A current page past the new end is clamped to the last page, and listeners are told the
        // new index.
        if (mIndexAdapter > mTotalPaper - 1) {
            mIndexAdapter = mTotalPaper - 1;
            for (ViewPaperListener listener : mListViewPaperListeners) {
                if (listener != null && isEnableSendAction)
                    listener.resetCurrentPaper(mIndexAdapter);
            }
        }
        // Worked example with 10 cached pages (half 4.5) and 20 pages: index 3 gives start 0;
        // index 7 gives 7-4=3, pages 3 to 12; index 17 is at least 15.5, so start 20-10=10, pages
        // 10 to 19. With 6 pages, count is 6 and any index gives start 0.
        if (mIndexAdapter <= haflMaxViewCache)
            start = 0;
        else if (mIndexAdapter >= mTotalPaper - haflMaxViewCache)
            start = mTotalPaper - count;
        else
            start = mIndexAdapter - (int) haflMaxViewCache;
        if (start < 0)
            start = 0;
        // Old views are kept for reuse by the adapter
        LinkedList<View> listRemoves = listViews.removeAllView();
        if (listRemoves != null && !listRemoves.isEmpty())
            listReleaseViews.addAll(0, listRemoves);
        Logger.d(TAG, "start----------------:" + start);
        Logger.d(TAG, "end------------------:" + count);
        View child = null;
        // Normal path: all pages are built before any enters the cache, then only the current page
        // is VISIBLE and the rest GONE. A detach during the loop returns before layout is
        // requested.
        if (!isFragmentShowAndChangeData) {
            int i = start;
            for (; i < start + count && i < mAdapter.getCount(); i++) {
                if (isDetachWindow || mAdapter == null)
                    return;
                child = mAdapter.getView(i, getReleaseView(), this);
                if (child != null) {
                    setUpChildView(child);
                    // Each page is tagged with its adapter position under key_texture.
                    child.setTag(R.id.key_texture, i);
                    listBufferViews.put(i, child);
                }
            }
            if (listViews != null) {
                for (i = start; i < start + count && i < mAdapter.getCount(); i++) {
                    child = listBufferViews.remove(i);
                    if (i == mIndexAdapter) {
                        if (child != null)
                            child.setVisibility(View.VISIBLE);
                    } else {
                        if (child != null)
                            child.setVisibility(View.GONE);
                    }
                    if (child != null)
                        listViews.put(i, child);
                }
            }
        } else {
            // Build the first page now and the remaining pages after a short delay
            int i;
            i = start;
            child = mAdapter.getView(i, getReleaseView(), this);
            if (child != null) {
                setUpChildView(child);
                child.setTag(R.id.key_texture, i);
                listBufferViews.put(i, child);
            }
            i = start;
            child = listBufferViews.remove(i);
            if (child != null) {
                if (i == mIndexAdapter) {
                    child.setVisibility(View.VISIBLE);
                } else {
                    child.setVisibility(View.GONE);
                }
                listViews.put(i, child);
            }
            // Cancelled by removeTaskCacheView. When it runs it checks the detach flag and the
            // adapter again, and requests layout once the rest of the window is cached.
            handlerRefresh.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isDetachWindow || mAdapter == null)
                        return;
                    for (int i = start + 1; i < start + count && i < mAdapter.getCount(); i++) {
                        if (isDetachWindow || mAdapter == null)
                            return;
                        View child = mAdapter.getView(i, getReleaseView(), null);
                        if (child != null) {
                            setUpChildView(child);
                            child.setTag(R.id.key_texture, i);
                            listBufferViews.put(i, child);
                        }
                    }
                    if (listViews != null) {
                        for (int i = start + 1; i < start + count && i < mAdapter.getCount(); i++) {
                            View child = listBufferViews.remove(i);
                            if (i == mIndexAdapter) {
                                if (child != null)
                                    child.setVisibility(View.VISIBLE);
                            } else {
                                if (child != null)
                                    child.setVisibility(View.GONE);
                            }
                            if (child != null)
                                listViews.put(i, child);
                        }
                    }
                    requestLayout();
                }
            }, 500);
        }
        // Layout is requested on both paths so onMeasure and onLayout size the new pages and show
        // the current one.
        requestLayout();
        Logger.d(TAG, "Tong child view:adapter " + getChildCount());
    }

    /**
     * Rebinds a cached page in place: the adapter gets the cached view as convertView, and the
     * result is measured with the stored specs, attached at index 0 and stored over the old entry.
     * Uncached positions are ignored, and isVisible false leaves visibility unchanged.
     */
    public void setNotifyDataChangedPaper(int index, boolean isVisible) {
        View view = getView(index);
        if (view != null) {
            view = mAdapter.getView(index, view, this);
            view.setTag(R.id.key_texture, index);
            // A page given back while still a child is detached and attached again, not added
            // a second time.
            boolean isChild = view.getParent() == this;
            if (isChild)
                detachViewFromParent(view);
            makeChildView(view, isChild);
            listViews.set(index, view);
            if (isVisible)
                view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setSelection(int position) {
        throw new UnsupportedOperationException(
                "not support funtion this");
    }

    /**
     * Called when a load completes. Growth past the old mTotalPaper raises the threshold by at
     * most DEFAULT_LOAD_MORE_DATA: a threshold of 5 with 10 pages growing to 18 gives
     * 5+min(5,8)=10. The cache is then extended toward the current page before mTotalPaper takes
     * the new count. No growth only re-enables loading.
     */
    private void updateData(int totalDataAfterUpdate) {
        int totalData = mAdapter.getCount();
        Logger.d("ViewPaper", "totalData after update data........." + totalData);
        if (totalDataAfterUpdate > mTotalPaper) {
            isMoreLoaing = true;
            mIndexBufferLoadData += Math.min(DEFAULT_LOAD_MORE_DATA, (totalData - mTotalPaper));
            postSwitPaper(mIndexAdapter);
            mTotalPaper = totalData;
            for (ViewPaperListener listener : mListViewPaperListeners) {
                if (listener != null && isEnableSendAction)
                    listener.onFinishedLoadMoreData(totalData);
            }
        } else
            isMoreLoaing = true;
    }

    /**
     * Views the cache already owns are re-attached and new views are added, both at child index 0.
     * A view without layout params gets fill-parent AbsListView params with view type 0.
     */
    private View setUpChildView(View child, boolean reattach) {
        if (child != null) {
            ViewGroup.LayoutParams p = child.getLayoutParams();

            if (p == null)
                p = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT, 0);

            // A reused view is only re-attached, a new one is added
            if (reattach) {
                attachViewToParent(child, 0, p);
            } else {
                addViewInLayout(child, 0, p);
            }
        }
        return child;
    }

    /**
     * Measures with the specs saved by the last onMeasure, then lays out at the origin, since
     * these pages are added outside a measure pass.
     */
    private View makeChildView(View child, boolean reattach) {
        if (child != null) {
            child.measure(widthMeasureSpec, heightMeasureSpec);
            child.layout(0, 0, child.getMeasuredWidth(),
                    child.getMeasuredHeight());

            setUpChildView(child, reattach);
        }
        return child;
    }

    /**
     * Fills empty cache slots starting at index: upward for count pages when index is past end,
     * downward when it is before head. It never goes past the adapter's last page or below 0, and
     * an index inside the cache does nothing.
     */
    private void bufferCacheView(int index, int count) {
        if (listViews == null || isDetachWindow)
            return;
        if (index > listViews.getEndPos()) {
            for (int i = index; i < index + count && i < mAdapter.getCount() && !isDetachWindow; i++) {
                if (getView(i) == null) {
                    // The view returned by put with a null value is offered to the adapter for
                    // reuse. If the adapter returns that same object, makeChildView re-attaches it
                    // instead of adding it, and set then stores the page.
                    View viewBuff = listViews.put(i, null);

                    View childPost = mAdapter.getView(i, viewBuff, this);
                    if (childPost != null)

                        Logger.d(TAG, "view post is ok./.........");
                    childPost.setTag(R.id.key_texture, i);
                    makeChildView(childPost, childPost == viewBuff);
                    listViews.set(i, childPost);
                    // Each built page is reported on its own.
                    for (ViewPaperListener listener : mListViewPaperListeners) {
                        if (listener != null && isEnableSendAction)
                            listener.onSuccessPostSwitch(i);
                    }
                }
            }
        } else if (index < listViews.getHeadPos()) {
            for (int i = index; i > index - count && i >= 0 && !isDetachWindow; i--) {
                if (getView(i) == null) {
                    Logger.d(TAG, "Buffer Get View: " + mTotalPaper + "  iIndex:" + i);
                    View viewBuff = listViews.put(i, null);

                    View childPre = mAdapter.getView(i, viewBuff, this);

                    childPre.setTag(R.id.key_texture, i);

                    makeChildView(childPre, childPre == viewBuff);
                    listViews.set(i, childPre);
                    for (ViewPaperListener listener : mListViewPaperListeners) {
                        if (listener != null && isEnableSendAction)
                            listener.onSuccessPostSwitch(i);
                    }
                }
            }
        }
    }

    /**
     * Form used by refreshData: it adds the child and never re-attaches.
     */
    private View setUpChildView(View child) {
        if (child != null) {
            ViewGroup.LayoutParams p = child.getLayoutParams();

            if (p == null)
                p = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT, 0);

            addViewInLayout(child, 0, p);
        }
        return child;
    }

    private View makeChildView(View child) {
        if (child != null) {
            child.measure(widthMeasureSpec, heightMeasureSpec);
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());

            setUpChildView(child);
        }
        return child;
    }

    /**
     * -1 tells callers no adapter is set, including after a detach.
     */
    public int getCountPaper() {
        return mAdapter != null ? mAdapter.getCount() : -1;
    }

    /**
     * The detach flag, set after the superclass call, stops pending work; then the adapter, update
     * source and cache are released.
     */
    @Override
    protected void onDetachedFromWindow() {
        Logger.d("ViewPaper", "onDetachedFromWindow..............");
        super.onDetachedFromWindow();
        isDetachWindow = true;
        dettachPreferenceObjects();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isDetachWindow = false;
        // attached again after a detach: a new cache and observer for the next adapter
        if (listViews == null)
            init();
        Logger.d("ViewPaper", "onAttachedToWindow..............");
    }

    /**
     * Releases the adapter, the update source and every cached view. The cache is set to null
     * afterwards, until the view is attached again.
     */
    protected void dettachPreferenceObjects() {
        removeAllViewsInLayout();
        myDataSetObserver = null;
        mUpdateData = null;
        mAdapter = null;
        if (listViews != null)
            listViews.removeAll();
        listViews = null;
    }

    /**
     * Cancels pending cache extensions from postSwitPaper and pending page swaps. The delayed
     * refreshData build is cancelled separately by removeTaskCacheView.
     */
    public void removeAllQueueHandler() {
        handler.removeCallbacksAndMessages(null);
        mHandlerSwap.removeCallbacksAndMessages(null);
    }

    public void removeTaskCacheView() {
        handlerRefresh.removeCallbacksAndMessages(null);
    }

    /**
     * Each constructor builds the cache and the observer through init.
     */
    public ViewPaper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ViewPaper(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewPaper(Context context) {
        super(context);
        init();
    }
}
