package vn.fennetra;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import vn.fennetra.dto.HistoryItem;
import vn.fennetra.utils.GlobalVariable;
import vn.fennetra.wservice.IListHistoryService;
import vn.fennetra.wservice.ServiceFactory;

/**
 * Lists the customer's history one page at a time. Scrolling to the end of the list and stopping
 * there loads the next page.
 */
public class PersonalHistoryFragment extends Fragment implements AbsListView.OnScrollListener {
	private HistoryAdapter mAdapter;
	private ArrayList<HistoryItem> listOrder;
	private ListView mItemsLv;
	private boolean isLoading;
	/**
	 * Set while a page is loading, so stopping at the end again before it is back loads nothing.
	 */
	private boolean loadingPage;
	private ProgressBar progressBar;
	private int currentScrollState;
	private int page = 0;
	private TextView txtAll;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		View root = inflater.inflate(R.layout.personal_manage_history, container, false);
		mItemsLv = (ListView) root.findViewById(R.id.lv_manager_items);
		mItemsLv.setOnScrollListener(this);
		progressBar = (ProgressBar) root.findViewById(R.id.progressBar);
		txtAll = (TextView) root.findViewById(R.id.tv_all);
		return root;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The first request passes -1. Later requests pass the page field, which starts at 0 and
		// is incremented before each call, so pages 1, 2, ... follow. A view made again for this
		// instance starts as the first did, so its first page is not appended to the old rows.
		listOrder = null;
		mAdapter = null;
		page = 0;
		setData(-1);
	}


	public void setData(final int page) {
		progressBar.setVisibility(View.VISIBLE);
		txtAll.setVisibility(View.GONE);
		loadingPage = true;
		Thread t = new Thread() {
			@Override
			public void run() {
				IListHistoryService bo = ServiceFactory.getService(getActivity(), IListHistoryService.class);
				final ArrayList<HistoryItem> items = bo.getListHistory(GlobalVariable.sessionId, page);
				// The fragment may be detached by the time the request returns. In that case the
				// UI update is skipped.
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The first response becomes the list itself, and later pages are
							// appended to it here, on the UI thread. Because the adapter holds this
							// same list object, appended rows show after notifyDataSetChanged.
							if (listOrder == null)
								listOrder = items;
							else
								listOrder.addAll(items);
							loadingPage = false;
							txtAll.setVisibility(View.VISIBLE);

							// we have to init adapter for listview to show the data
							txtAll.setText("Tất cả("+listOrder.size()+")");
							// The adapter is created only once. Later pages only need a refresh.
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
				interrupt();
			}
		};
		t.start();
	}


	public static PersonalHistoryFragment newInstance() {
		PersonalHistoryFragment fragment = new PersonalHistoryFragment();
		Bundle bundle = new Bundle();
		fragment.setArguments(bundle);
		return fragment;
	}
	private class HistoryAdapter extends ArrayAdapter<HistoryItem> {
		private LayoutInflater inflater;
		private ArrayList<HistoryItem> data;
		private Context mContext;

		public HistoryAdapter(Context context, int resource, ArrayList<HistoryItem> data) {
			super(context, resource, data);
			mContext = context;
			inflater = LayoutInflater.from(context);
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			wrapper w;
			if (v == null) {
				v = inflater.inflate(R.layout.personal_history, null);
				// The holder caches the row's views, so recycled rows skip the findViewById
				// lookups.
				w = new wrapper(v);
				v.setTag(w);
			} else {
				w = (wrapper) v.getTag();
			}

			HistoryItem item = data.get(position);
			w.itemTitle.setText(item.reason);
			w.itemTermUse.setText(item.createdFormat);
			w.itemTextState.setText(item.dau + "" + item.gold);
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

	 @Override
	 public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	     // True when the last visible row reaches the end. For example, first 10 plus 5 visible is
	     // 15, which is at least a total of 15.
	     isLoading = (firstVisibleItem+visibleItemCount)>=totalItemCount;
	 }
	
	 public void onScrollStateChanged(AbsListView view, int scrollState) {
	      this.currentScrollState=scrollState;
	      this.isScrollCompleted();
	 }
	
	 private void isScrollCompleted() {
	      // Requiring mAdapter keeps scroll events before the first page from starting a load.
	      // With totalPage 3, pages 1, 2 and 3 are requested, and then loading stops.
	      if (this.isLoading && this.currentScrollState == SCROLL_STATE_IDLE && mAdapter != null && !loadingPage) {
	          // Load the next page
	          if(page < GlobalVariable.totalPage) {
	              page++;
	              setData(page);
	          }
	      }
	 }

}
