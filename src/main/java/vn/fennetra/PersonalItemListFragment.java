package vn.fennetra;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import vn.fennetra.dto.OrderItem;
import vn.fennetra.utils.GlobalVariable;
import vn.fennetra.wservice.IListOrderService;
import vn.fennetra.wservice.ServiceFactory;

/**
 * Shows one filter's orders and loads them page by page on a background thread, starting the first
 * time the page becomes visible. The listeners and the image loader come from the retain object
 * stored in the arguments.
 */
public class PersonalItemListFragment extends Fragment implements AdapterView.OnItemClickListener {
    private static final String TAG = PersonalItemListFragment.class.getSimpleName();
    /**
     * Key for the retain object in the arguments bundle. It works out to
     * "PersonalItemListFragment:bundle_arguments", and newInstance and initData must use the same
     * key.
     */
    private static final String ARGUMENTS = TAG + ":bundle_arguments";
    private static final String FILTERS = TAG + ":filters";
    private ArrayList<OrderItem> listOrder;
    private int total;
    private OrderAdapter mAdapter;
    private View view;
    private PersonalInvoiceRetain retain;
    private ListView mItemsLv;
    private TextView tvNoDeal;
    private ProgressBar progressBar;
    private String filters;
    private Button btnAdd;
    /**
     * The next page of this tab ("" when there is none), copied from GlobalVariable.page_no right
     * after each load, since the five tabs share that one global.
     */
    private String pageNo = "";
    /**
     * Set once the first load has started, so setUserVisibleHint loads only once per view.
     */
    private boolean check;
    /**
     * Set while a page is loading, so a second tap on the button before it is back does nothing.
     */
    private boolean loading;

    public PersonalItemListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.personal_item_list_fragment, null);
        View footerView = inflater.inflate(R.layout.personal_footer, null, false);
        initData();
        // An empty pageNo makes the next setData replace listOrder instead of appending to it.
        // A view made again for this instance starts as the first did: it loads when shown and
        // its list gets a new adapter, even when the old view's page was dropped while loading.
        pageNo = "";
        check = false;
        loading = false;
        mAdapter = null;
        mItemsLv = (ListView) view.findViewById(R.id.lv_manager_items_pager);
        // The footer is added before any adapter is set, because setData attaches the adapter
        // later.
        mItemsLv.addFooterView(footerView);
        mItemsLv.setOnItemClickListener(this);
        tvNoDeal = (TextView) view.findViewById(R.id.tvNoDeal);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        btnAdd = (Button) footerView.findViewById(R.id.btnAdd);
        // Loads the next page of orders
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is visible only while pageNo is non-empty, so this call appends to
                // the current list.
                setData(filters, pageNo);
            }
        });
        return view;
    }

    /**
     * The arguments are set only by newInstance. Calling this on an instance built any other way
     * finds no bundle.
     */
    private void initData() {
        if (retain == null) {
            retain = (PersonalInvoiceRetain) getArguments().get(ARGUMENTS);
        }
        // An instance the system made again with the no-argument constructor has its filter only
        // there.
        if (filters == null) {
            filters = getArguments().getString(FILTERS);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Later visibility changes keep the list that is already loaded and do not fetch again.
        if (isVisibleToUser && !check) {
            check = true;
            Log.e("setUserVisibleHint", "setUserVisibleHint");
            setData(filters, "1");
        }
    }

    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }

    /**
     * Fetches one page off the UI thread, then updates listOrder and the views on the UI thread.
     * It appends when pageNo is non-empty and a list already exists; otherwise the fetched list
     * replaces listOrder.
     */
    public void setData(final String filters, final String page) {
        if (loading) return;
        loading = true;
        final boolean append = !pageNo.equals("") && listOrder != null;
        Thread t = new Thread() {

            public void run() {
                IListOrderService bo = ServiceFactory.getService(getActivity(), IListOrderService.class);
                final ArrayList<OrderItem> orders = bo.getListOrder(GlobalVariable.sessionId, "list", filters, null, page);
                pageNo = GlobalVariable.page_no;
                Log.e("listorer", "sdf " + pageNo);
                // getActivity() returns null once the fragment is detached. In that case the
                // fetched page is dropped and no view is touched.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // The list behind the adapter changes only here, on the UI thread.
                            if (append) {
                                listOrder.addAll(orders);
                            } else {
                                listOrder = orders;
                            }
                            loading = false;
                            // The load-more button is shown only while pageNo is non-empty.
                            if (pageNo.equals("")) {
                                btnAdd.setVisibility(View.GONE);
                            } else {
                                btnAdd.setVisibility(View.VISIBLE);
                            }
                            if (listOrder.size() > 0) {
                                tvNoDeal.setVisibility(View.GONE);

                                // The adapter is created on the first non-empty result. Later
                                // loads only call notify, because the adapter reads the listOrder
                                // field directly.
                                if (mAdapter == null) {
                                    mAdapter = new OrderAdapter(getActivity(), R.layout.personal_item, listOrder);
                                    mItemsLv.setAdapter(mAdapter);
                                } else {
                                    mAdapter.notifyDataSetChanged();
                                }
                            } else {
                                tvNoDeal.setVisibility(View.VISIBLE);
                            }
                            progressBar.setVisibility(View.GONE);

                        }
                    });
                }
                interrupt();
            }
        };
        t.start();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
        // The footer is a list row too, past the last order.
        if (mAdapter == null || position >= mAdapter.getCount()) return;
        OrderItem item = mAdapter.getItem(position);
        // A click can arrive before retain is read, so it is loaded here first.
        if (retain == null) {
            initData();
        }
        retain.listDealListener.startDetail(item.item_id);
    }


    /**
     * getItem and getCount read the fragment's listOrder field rather than the list passed in. The
     * rows therefore follow setData even after it replaces that field.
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
            this.data = data;
            // Rows use a placeholder while loading and for empty URIs, with memory and disc
            // caching. RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888. Corners are
            // rounded with radius 50.
            options = new DisplayImageOptions.Builder()
                    .showStubImage(R.xml.no_image)
                    .showImageForEmptyUri(R.xml.no_image)
                    .cacheInMemory()
                    .cacheOnDisc()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT).displayer(new RoundedBitmapDisplayer(50))
                    .build();
        }

        @Override
        public OrderItem getItem(int position) {
            return listOrder.get(position);
        }

        @Override
        public int getCount() {
            return listOrder.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;
            wrapper w;
            // A recycled row already carries its wrapper in its tag, so findViewById runs only for
            // newly inflated rows.
            if (v == null) {
                v = inflater.inflate(R.layout.personal_item, null);
                w = new wrapper(v);
                v.setTag(w);
            } else {
                w = (wrapper) v.getTag();
            }
            OrderItem item = listOrder.get(position);
            w.itemTitle.setText(item.itemTitle);
            w.itemCode.setText(item.order_code);
            w.itemPrice.setText(item.total_price);
            w.itemTermUse.setText(item.expired);
            // Shown as the lblStatus string, then ": ", then tinhtrang.
            w.itemTextState.setText(getActivity().getResources().getString(R.string.lblStatus) + ": " + item.tinhtrang);
            retain.mImageLoader.displayImage(item.image_small, w.itemImg, options);
            return v;
        }


        /**
         * Caches the row's subviews. The fields start null, so every lookup runs once in the
         * constructor.
         */
        private class wrapper {
            private TextView itemTitle, itemTermUse, itemTextState, itemCode, itemPrice;
            private ImageView itemImg;
            private RelativeLayout rlCode;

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

                if (itemCode == null) {
                    itemCode = (TextView) parent.findViewById(R.id.tv_msp);
                }

                if (itemPrice == null) {
                    itemPrice = (TextView) parent.findViewById(R.id.tv_item_price);
                }

                if (itemImg == null) {
                    itemImg = (ImageView) parent.findViewById(R.id.img_item);
                }
                if (rlCode == null) {
                    rlCode = (RelativeLayout) parent.findViewById(R.id.rlCode);
                }
            }
        }
    }

    /**
     * filters goes into the arguments too, beside the retain object as a Parcelable.
     */
    public static PersonalItemListFragment newInstance(PersonalInvoiceRetain retainFragment, String filters) {
        PersonalItemListFragment fragment = new PersonalItemListFragment();
        fragment.filters = filters;
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARGUMENTS, retainFragment);
        bundle.putString(FILTERS, filters);
        fragment.setArguments(bundle);
        return fragment;
    }
}
