/*
 * Pages through the user's reward history, adding rows each time scrolling comes to rest at the
 * bottom of the list. setData asks IListHistoryService.getListReward for one page on a background
 * thread, using GlobalVariable.sessionId. It posts the result to the UI thread, where the rows are
 * appended to listOrder and the HistoryAdapter is created or refreshed. onScroll and
 * onScrollStateChanged record the end-of-list test and the scroll state. isScrollCompleted
 * combines these with loadingPage, page and GlobalVariable.totalPage.
 */
package vn.fennetra;

import android.content.Context;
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

import vn.fennetra.dto.RewardItem;
import vn.fennetra.utils.GlobalVariable;
import vn.fennetra.wservice.IListHistoryService;
import vn.fennetra.wservice.ServiceFactory;

public class PersonalRewardHistoryOverFragment extends OverLayFragment implements AbsListView.OnScrollListener{
    private HistoryAdapter mAdapter;
    private ListView mItemsLv;
    private ProgressBar progressBar;
    /**
     * Becomes the adapter's backing list on the first result, and later pages are appended to this
     * same object.
     */
    private ArrayList<RewardItem> listOrder;
    /**
     * Set by onScroll when the last visible row reaches the item count; it says nothing about a
     * running request.
     */
    private boolean isLoading;
    /**
     * Set while a page is loading, so stopping at the end again before it is back loads nothing.
     */
    private boolean loadingPage;
    private int currentScrollState;
    /**
     * Page number of the latest scroll-triggered load. The first load sends -1, and each later
     * load increments this field first. The sequence is -1, 1, 2 and so on, and it ends once page
     * equals GlobalVariable.totalPage.
     */
    private int page = 0;
    public PersonalRewardHistoryOverFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.personal_reward_history, container, false);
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
        // Loading starts only once the view exists, because setData touches progressBar and
        // mItemsLv.
        setData(-1);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("onDestroy", "onDestroy Reward Fragment");
    }
    /**
     * The parameter shadows the page field. loadingPage goes true on the UI thread before the
     * worker starts, so scroll checks made while waiting skip a second request.
     */
    public void setData(final int page) {
        progressBar.setVisibility(View.VISIBLE);
        loadingPage = true;
        Thread loadThread = new Thread() {
            public void run() {
                IListHistoryService bo = ServiceFactory.getService(getActivity(), IListHistoryService.class);
                final ArrayList<RewardItem> items = bo.getListReward(GlobalVariable.sessionId, page);
                // When the fragment is detached, the loaded rows are dropped and the adapter and
                // progress bar are left untouched.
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
                            // Only the first arrival builds the adapter around listOrder. After
                            // that, the new rows are already in that list, and a data-change
                            // notice redraws it.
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
    public static PersonalRewardHistoryOverFragment newInstance() {
        PersonalRewardHistoryOverFragment fragment = new PersonalRewardHistoryOverFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // Example: with 20 rows, a first visible row of 14 and 6 visible gives 14 + 6 = 20, which
        // meets the total, so the end is reached. With a first visible row of 10 the sum is 16, so
        // it is not.
        isLoading = ((firstVisibleItem + visibleItemCount) >= totalItemCount) ? true
                : false;
        
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A request can start only from here, on a state change, so the list must come to idle at
        // its end before more rows load.
        currentScrollState = scrollState;
        isScrollCompleted();
    }
    
    /**
     * Fetches one more page only at the list end with scrolling idle, after the first load has
     * created an adapter, with no page loading, and while page < GlobalVariable.totalPage.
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
     * Binds RewardItem rows from the given list and counts them straight from it. getView inflates
     * personal_history for new rows, so the personal_item id handed to super never shapes a row.
     */
    private class HistoryAdapter extends ArrayAdapter<RewardItem> {
        private Context mContext;
        private LayoutInflater inflater;
        private ArrayList<RewardItem> data;

        public HistoryAdapter(Context context, int resource,
                ArrayList<RewardItem> data) {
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
            // With no view to recycle, a row is inflated and a holder is attached as its tag.
            // Recycled rows take the holder back from the tag.
            if (v == null) {
                v = inflater.inflate(R.layout.personal_history, null);
                holder = new wrapper(v);
                v.setTag(holder);
            } else {
                holder = (wrapper) v.getTag();
            }
            RewardItem item = data.get(position);
            holder.itemTitle.setText(item.reason);
            holder.itemTermUse.setText(item.createdFormat);
            // dau is joined in front of point, and no text colour is set for this column.
            holder.itemTextState.setText(item.dau + item.point);
            return v;
        }

        /**
         * Caches one row's three TextViews so that findViewById runs once per inflated view.
         */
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
