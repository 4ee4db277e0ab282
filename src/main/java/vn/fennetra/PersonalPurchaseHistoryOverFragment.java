/*
 * Shows the user's purchase history as a paged list that grows when scrolling stops at its end.
 * setData fetches one page from IListHistoryService on a new thread, using the shared
 * GlobalVariable.sessionId. It then appends the rows to listOrder on the UI thread and creates or
 * refreshes the HistoryAdapter. The scroll callbacks record isLoading and currentScrollState, and
 * isScrollCompleted combines them with loadingPage and page to start the next setData. listOrder,
 * mAdapter, loadingPage and page are changed only on the UI thread.
 */
package vn.fennetra;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentalix.android.flipfragment.OverLayFragment;

import java.util.ArrayList;

import vn.fennetra.dto.HistoryItem;
import vn.fennetra.utils.GlobalVariable;
import vn.fennetra.wservice.IListHistoryService;
import vn.fennetra.wservice.ServiceFactory;

public class PersonalPurchaseHistoryOverFragment extends OverLayFragment implements AbsListView.OnScrollListener{
    private HistoryAdapter mAdapter;
    private ListView mItemsLv;
    private ProgressBar progressBar;
    /**
     * This is the same list object the adapter reads once the first page arrives, so later pages
     * appended to it appear after notifyDataSetChanged.
     */
    private ArrayList<HistoryItem> listOrder;
    /**
     * Set by onScroll to true when the last visible row reaches the end of the list; it does not
     * mean a request is running.
     */
    private boolean isLoading;
    /**
     * Set while a page is loading, so stopping at the end again before it is back loads nothing.
     */
    private boolean loadingPage;
    private int currentScrollState;
    /**
     * Page number of the latest scroll-triggered request. The first load sends -1, and each later
     * load increments this field first. For example, with totalPage 3 the requests are -1, 1, 2
     * and 3.
     */
    private int page = 0;
    public PersonalPurchaseHistoryOverFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.personal_purchase_history, container, false);
        mItemsLv = (ListView) root.findViewById(R.id.lv_manager_items);
        mItemsLv.setOnScrollListener(this);
        progressBar = (ProgressBar) root.findViewById(R.id.progressBar);
        RelativeLayout btnBack = (RelativeLayout) root.findViewById(R.id.rlBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        
        ImageView imgBack = (ImageView) root.findViewById(R.id.img_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs here because setData needs the mItemsLv and progressBar found in onCreateView.
        setData(-1);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("onDestroy", "onDestroy HistoryFragment");
    }
    /**
     * The page parameter hides the field of the same name, so the thread sends exactly the value
     * passed in. loadingPage is raised before the thread starts, which blocks another request
     * until the result is posted back.
     */
    public void setData(final int page) {
        progressBar.setVisibility(View.VISIBLE);
        loadingPage = true;
        Thread loadThread = new Thread() {
            public void run() {
                IListHistoryService bo = ServiceFactory.getService(getActivity(), IListHistoryService.class);
                final ArrayList<HistoryItem> items = bo.getListHistory(GlobalVariable.sessionId, page);
                // If the fragment has detached, the page is dropped and no UI work is posted, so
                // the progress bar is not hidden.
                if(getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
    
                        @Override
                        public void run() {
                            // The list behind the adapter grows only here, on the UI thread.
                            if(listOrder == null) {
                                listOrder = items;
                            } else {
                                listOrder.addAll(items);
                            }
                            loadingPage = false;
                            // Only the first batch creates the adapter over listOrder. Later
                            // batches are already in that list and need only a refresh.
                            if (mAdapter == null) {
                                mAdapter = new HistoryAdapter(getActivity(), R.layout.personal_item, listOrder);
                                mItemsLv.setAdapter(mAdapter);
                            } else {
                                mAdapter.notifyDataSetChanged();
                            }
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }
                this.interrupt();
            };
        };
        loadThread.start();
    }
    public static PersonalHistoryFragment newInstance() {
        PersonalHistoryFragment fragment = new PersonalHistoryFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // Example: with 15 rows, a first visible row of 10 and 5 visible gives 10 + 5 >= 15, so
        // true. An empty list gives 0 + 0 >= 0, also true.
        isLoading = ((firstVisibleItem + visibleItemCount) >= totalItemCount) ? true
                : false;
        
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The check runs only when the scroll state changes, so reaching the end during a fling
        // loads nothing until the list settles to idle.
        currentScrollState = scrollState;
        isScrollCompleted();
    }
    
    /**
     * Loads the next page only when all of these hold: the list is at its end, scrolling is idle,
     * the first batch has produced an adapter, no page is loading, and page is below the shared
     * GlobalVariable.totalPage.
     */
    private void isScrollCompleted() {
        if (isLoading && currentScrollState == SCROLL_STATE_IDLE) {
            if(mAdapter != null && !loadingPage) {
                if(page < GlobalVariable.totalPage) {
                    page ++;
                    setData(page);
                }
            }
        }
    }
    
    /**
     * Renders HistoryItem rows from the list it was built with, and getCount reads that list
     * directly. The layout id passed to super never shapes a row, because getView inflates
     * personal_history itself.
     */
    private class HistoryAdapter extends ArrayAdapter<HistoryItem> {
        private Context mContext;
        private LayoutInflater inflater;
        private ArrayList<HistoryItem> data;

        public HistoryAdapter(Context context, int resource,
                ArrayList<HistoryItem> data) {
            super(context, resource, data);
            this.mContext = context;
            this.inflater = LayoutInflater.from(mContext);
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            wrapper holder;
            // With no recycled view, a row is inflated and its holder is stored as the tag.
            // Recycled rows take the holder back from the tag and skip the lookups.
            if (v == null) {
                v = inflater.inflate(R.layout.personal_history, null);
                holder = new wrapper(v);
                v.setTag(holder);
            } else {
                holder = (wrapper) v.getTag();
            }
            HistoryItem item = data.get(position);
            holder.itemTitle.setText(item.reason);
            holder.itemTermUse.setText(item.createdFormat);
            // dau is placed in front of gold. A dau equal to "-" colours the text red, and any
            // other value, null included, colours it green.
            holder.itemTextState.setText(item.dau + item.gold);
            if("-".equals(item.dau)) {
                holder.itemTextState.setTextColor(Color.RED);
            } else {
                holder.itemTextState.setTextColor(Color.GREEN);
            }
            return v;
        }

        private class wrapper {
            private TextView itemTitle;
            private TextView itemTermUse;
            private TextView itemTextState;

            public wrapper(View parent) {
                if (itemTitle == null) {
                    itemTitle = (TextView) parent.findViewById(R.id.tv_item_title);
                }
                if (itemTermUse == null) {
                    itemTermUse = (TextView) parent.findViewById(R.id.tv_item_term_use);
                }
                if (itemTextState == null) {
                    itemTextState = (TextView) parent.findViewById(R.id.tv_state);
                }
            }
        }
    }
}
