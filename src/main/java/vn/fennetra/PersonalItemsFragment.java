/*
 * Shows a list of orders with a progress bar and a text view, and passes taps on to listeners held
 * by a retain object. The retain object travels through the fragment's arguments: newInstance
 * stores it, and initData reads it back in onViewCreated, or on the first click if it is still
 * null. As the user scrolls, onScroll records whether the last row is on screen, and
 * onScrollStateChanged uses that to advance a page counter once scrolling stops. OrderAdapter
 * binds each order's title, price and image to a recycled row.
 */
package vn.fennetra;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

import vn.fennetra.dto.OrderItem;
import vn.fennetra.utils.GlobalVariable;

public class PersonalItemsFragment extends Fragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    private static final String TAG = CategoryFragment.class.getSimpleName();
    private static final String ARGUMENTS = TAG + ":bundle_arguments";
    private ArrayList<OrderItem> listOrder;
    /**
     * Zero-based page counter; isScrollCompleted raises it one step at a time and never past
     * GlobalVariable.totalPageOrder.
     */
    private int page = 0;
    private int currentScrollState;
    /**
     * True whenever the last row is on screen, as onScroll computes it; it does not mean a fetch
     * is running.
     */
    private boolean isLoading;
    private OrderAdapter mAdapter;
    private PersonalItemsRetain retain;
    private ListView mItemsLv;
    private TextView txtAll;
    private ProgressBar progressBar;


    public PersonalItemsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false with the container gives the root its layout params without attaching it;
        // the fragment manager attaches the returned view.
        View root = inflater.inflate(R.layout.personal_manage_items, container, false);
        mItemsLv = (ListView) root.findViewById(R.id.lv_manager_items);
        mItemsLv.setOnScrollListener(this);
        mItemsLv.setOnItemClickListener(this);
        progressBar = (ProgressBar) root.findViewById(R.id.progressBar);
        txtAll = (TextView) root.findViewById(R.id.tv_all);
        return root;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Reads retain here so the listeners and image loader are ready before rows or clicks need
        // them.
        initData();
    }

    private void initData() {
        if (retain == null) {
            retain = (PersonalItemsRetain) getArguments().get(ARGUMENTS);
        }
    }


    /**
     * The retain object goes under the ARGUMENTS key, the same key initData reads.
     */
    public static PersonalItemsFragment newInstance(PersonalItemsRetain retainFragment) {
        PersonalItemsFragment fragment = new PersonalItemsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARGUMENTS, retainFragment);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, with firstVisibleItem 10, visibleItemCount 5 and totalItemCount 15, the sum
        // 15 reaches the total, so the flag is true; with a total of 16 it is false.
        isLoading = (firstVisibleItem + visibleItemCount) >= totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.currentScrollState = scrollState;
        // Checks the page rule on every state change, and it only passes when the new state is
        // idle.
        this.isScrollCompleted();
    }

    private void isScrollCompleted() {
        // All four must hold: the last row is on screen, scrolling has stopped, an adapter exists,
        // and more pages remain. For example, with page 2 and totalPageOrder 3, page becomes 3,
        // and a further stop at the end leaves it at 3.
        if (this.isLoading && this.currentScrollState == SCROLL_STATE_IDLE && mAdapter != null
                && page < GlobalVariable.totalPageOrder) {
            page++;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
        // Reads the adapter's own data list at the tapped position.
        OrderItem item = mAdapter.getItem(position);

        if (retain == null) {
            initData();
        }
        // Opens the order's detail first, then tells the payment listener to close its overlay.
        retain.listDealListener.startDetail(item.item_id);
        retain.paymentListener.backOverlayListener();
    }


    /**
     * Binds only title, price and image; the holder also looks up the term and state views, but
     * getView does not fill them.
     */
    private class OrderAdapter extends ArrayAdapter<OrderItem> {
        Context mContext;
        LayoutInflater inflater;
        private ArrayList<OrderItem> data;
        private DisplayImageOptions options = null;

        public OrderAdapter(Context context, int resource, ArrayList<OrderItem> data) {
            super(context, resource, data);
            mContext = context;
            inflater = LayoutInflater.from(context);
            // Keeps a reference to the given list; getItem and getView both index into it.
            this.data = data;
            // Shows the no_image resource while loading and for an empty URI, and caches images in
            // memory and on disk.
            options = new DisplayImageOptions.Builder()
                    .showStubImage(R.xml.no_image)
                    .showImageForEmptyUri(R.xml.no_image)
                    .cacheInMemory()
                    .cacheOnDisc()
                    .build();
        }

        @Override
        public OrderItem getItem(int position) {
            return data.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;
            wrapper w;
            // A new row gets a holder stored as its tag, so a recycled row skips the view lookups.
            if (v == null) {
                v = inflater.inflate(R.layout.personal_item, null);
                w = new wrapper(v);
                v.setTag(w);
            } else {
                w = (wrapper) v.getTag();
            }
            OrderItem item = data.get(position);
            w.itemTitle.setText(item.itemTitle);
            w.itemPrice.setText(item.total_price);
            // Uses the retain object's loader; a copy read back from a parcel gets the app-wide
            // instance.
            retain.mImageLoader.displayImage(item.image_small, w.itemImg, options);
            return v;
        }


        private class wrapper {
            private TextView itemTitle, itemPrice, itemTermUse, itemTextState;
            private ImageView itemImg, itemState;

            public wrapper(View parent) {
                if (itemTitle == null) {
                    itemTitle = (TextView) parent.findViewById(R.id.tv_item_title);
                }

                if (itemPrice == null) {
                    itemPrice = (TextView) parent.findViewById(R.id.tv_item_price);
                }

                if (itemTermUse == null) {
                    itemTermUse = (TextView) parent.findViewById(R.id.tv_item_term_use);
                }

                if (itemTextState == null) {
                    itemTextState = (TextView) parent.findViewById(R.id.tv_state);
                }

                if (itemImg == null) {
                    itemImg = (ImageView) parent.findViewById(R.id.img_item);
                }
            }
        }
    }
}
