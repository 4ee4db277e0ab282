/*
 * Runs an overlay with a sliding drawer that holds a deal search box and a list, all wired in
 * onCreateView. Once the global deal-title lists are loaded, the list gets a SearchAdapter, built
 * either at once or by a background thread that polls every second. Each text change filters it.
 * Tapping a row turns the position into a deal id, opens that deal through the retained listener
 * and closes the overlay. Closing the drawer saves the removed categories when the category
 * adapter is in repair mode. Listeners arrive in a SlidingRetain passed through newInstance's
 * arguments.
 */
package vn.fennetra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zentalix.android.flipfragment.OverLayFragment;

import java.util.ArrayList;

import vn.fennetra.adapter.ListCategoryAdapter;
import vn.fennetra.customview.MultiDirectionSlidingDrawer;
import vn.fennetra.dto.CategoriesItem;
import vn.fennetra.dto.LoginItem;
import vn.fennetra.dto.OrderItem;
import vn.fennetra.utils.GlobalVariable;
import vn.fennetra.utils.Utils;
import vn.fennetra.wservice.IListCateService;
import vn.fennetra.wservice.ServiceFactory;

public class SlidingFragment extends OverLayFragment implements
AbsListView.OnScrollListener {

	private static final String TAG = LoginFragment.class.getSimpleName();
	/**
	 * Bundle key for the SlidingRetain; newInstance writes under it and initDataRetain reads under
	 * it.
	 */
	private static final String ARGUMENTS = TAG + ":" + "bundle_arguments";

	public MultiDirectionSlidingDrawer multiDirectionSlidingDrawer;
	public ListView listView;
	private ListCategoryAdapter mAdapter;
	private FragmentManager fragmentManager;
	private int currentScrollState;
	/**
	 * Search vietnamese
	 */
	public SearchAdapter sAdapter;
	/**
	 * Set once the focus handler has installed its own SearchAdapter; later focus changes only
	 * reset that adapter's filter.
	 */
	private boolean isSearch = false; // register adapter search data

	// view ID user
	protected RelativeLayout loginLayout;
	private LoginItem loginItem;
	private TextView tv_account, tv_login;
	HomePageFragment.HomeFragmentListener homeFragmentListener;

	private EditText dealSearch;

	private ProgressBar progressBar;

	private SlidingRetain retainFragment;

	private LinearLayout handle;
	private ArrayList<OrderItem> listOrder;
	private OrderAdapter mOrderAdapter;
	/**
	 * True while the last visible row reaches the end of the list; set by onScroll and read by
	 * isScrollCompleted.
	 */
	private boolean isLoading;
	/**
	 * Order page counter, raised by isScrollCompleted up to GlobalVariable.totalPageOrder.
	 */
	private int page = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.sliding_screen, null);

		// Must run before the views are wired, because the drawer-close and row-click handlers
		// call listeners held by retainFragment.
		initDataRetain();

		getUIElementFromLayout(view);

		return view;

	}

	private void setTran(View view) {
		handle = (LinearLayout) view.findViewById(R.id.handle);
		// Drawable alpha runs from 0 to 255, so 130 leaves the handle background about half
		// opaque.
		handle.getBackground().setAlpha(130);
	}

	private void getUIElementFromLayout(View view) {
		fragmentManager = getFragmentManager();
		if (multiDirectionSlidingDrawer == null)
			multiDirectionSlidingDrawer = (MultiDirectionSlidingDrawer) view
			.findViewById(R.id.drawer1);
		// The drawer starts open; closing it runs the close listener below, which returns through
		// backOverlayListener.
		multiDirectionSlidingDrawer.open();
		setTran(view);
		multiDirectionSlidingDrawer
		.setOnDrawerOpenListener(new MultiDirectionSlidingDrawer.OnDrawerOpenListener() {

			@Override
			public void onDrawerOpened() {
			}

		});
		multiDirectionSlidingDrawer
		.setOnDrawerCloseListener(new MultiDirectionSlidingDrawer.OnDrawerCloseListener() {

			@Override
			public void onDrawerClosed() {
				hideKeyboard();
				// Only when the category adapter is in repair mode does this clear positionRef to
				// -1, copy the selected ids into listCategoryRemoved, save them and broadcast a
				// deal-refresh intent; backOverlayListener runs on every close.
				if (mAdapter != null && mAdapter.isRepair) {
					GlobalVariable.positionRef = -1;
					GlobalVariable.listCategoryRemoved = new ArrayList<>(
							mAdapter.getmSelectedIds());
					Utils.saveListCateRemoved(getActivity());
					final Intent it = new Intent(
							"vcc.com.fennetra.refreshdeal");
					getActivity().sendBroadcast(it);
				}
				// back home page
				retainFragment.paymentListener.backOverlayListener();

			}
		});
		if (listView == null) {
			listView = (ListView) view.findViewById(R.id.cateListView);
		}
		if (tv_account == null) {
			tv_account = (TextView) view.findViewById(R.id.tv_account);
		}
		if (tv_login == null) {
			tv_login = (TextView) view.findViewById(R.id.tv_login);
		}
		if (progressBar == null) {
			progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		}

		// The header shows the name and the formatted gold only when both a session id and
		// customer info exist; otherwise the layout's own texts stay.
		if (GlobalVariable.sessionId != null
				&& GlobalVariable.cusInfo != null) {
			tv_account.setText(GlobalVariable.cusInfo.fullName);
			tv_login.setText(getActivity().getResources().getString(
					R.string.lbl_vi)
					+ " " + Utils.formatString(GlobalVariable.cusInfo.gold));
		}

		if (loginLayout == null) {
			loginLayout = (RelativeLayout) view.findViewById(R.id.loginLayout);
		}

		dealSearch = (EditText) view.findViewById(R.id.txtDealSearch);
		dealSearch.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter on key-down hides the keyboard and returns true so the key is consumed;
				// any other key returns false and passes on.
				boolean isAction = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_ENTER) {
					isAction = true;
					hideKeyboard();

				}
				return isAction;
			}
		});

		TextView lblQuanLyDonHang = (TextView) view.findViewById(R.id.lblQuanLyDonHang);
		dealSearch
		.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus) {
					// Equal sizes keep title index i aligned with listAllDeals, which the
					// adapter's id lookup and the row-click handler rely on. The first focus
					// builds a new adapter, and every focus resets its filter so the full list
					// shows again.
					if ((GlobalVariable.listAllDeals.size() != 0)
							&& (GlobalVariable.listDealTitleVietnamese.size() == GlobalVariable.listAllDeals
							.size())) {
						if (isSearch == false) {

							sAdapter = new SearchAdapter(getActivity(),
									R.layout.list_black_text,
									new ArrayList<String>(
											GlobalVariable.listDealTitleVietnamese),
											new ArrayList<String>(
													GlobalVariable.listDealTitleVietnameseNoAccented));

							listView.setAdapter(sAdapter);
							isSearch = true;

						}
						sAdapter.resetFilter();
						sAdapter.notifyDataSetChanged();

					}
				}
			}

		});

		// Same readiness test as on focus: if the titles are there the adapter is built now,
		// otherwise the progress bar shows while the thread below waits.
		if (GlobalVariable.listAllDeals.size() != 0
				&& GlobalVariable.listDealTitleVietnamese.size() == GlobalVariable.listAllDeals
				.size()) {

			sAdapter = new SearchAdapter(getActivity(),
					R.layout.list_black_text, new ArrayList<String>(
							GlobalVariable.listDealTitleVietnamese),
							new ArrayList<String>(
									GlobalVariable.listDealTitleVietnameseNoAccented));
			listView.setAdapter(sAdapter);
		} else {

			progressBar.setVisibility(View.VISIBLE);
		}

		// check and load fully search
		final Thread threadSearchCheck = new Thread(new Runnable() {

			@Override
			public void run() {
				boolean isNotComplete = true;
				while (isNotComplete) {
					if (GlobalVariable.listAllDeals.size() != 0
							&& GlobalVariable.listDealTitleVietnamese.size() == GlobalVariable.listAllDeals
							.size()) {
						// check data is loaded
						FragmentActivity activity = getActivity();
						if (activity == null) {
							// the overlay was closed before the titles came: nothing to show
							return;
						}
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// The fragment may have been removed between posting and running,
								// in which case nothing is touched.
								if (!isAdded())
									return;
								sAdapter = new SearchAdapter(getActivity(),
										R.layout.list_black_text,
										new ArrayList<String>(
												GlobalVariable.listDealTitleVietnamese),
												new ArrayList<String>(
														GlobalVariable.listDealTitleVietnameseNoAccented));
								listView.setAdapter(sAdapter);
								progressBar.setVisibility(View.GONE);
							}
						});

						isNotComplete = false;
					}
					try {
						// An interrupt is only printed; the loop keeps polling.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		threadSearchCheck.start();

		// Search deals Save ID here

		dealSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// the search adapter exists only once the deal titles are loaded
				if (sAdapter == null) {
					return;
				}
				// Filtering is asynchronous: performFiltering reads the original lists, and
				// publishResults later replaces the shown titles and rows.
				sAdapter.resetFilter();
				sAdapter.getFilter().filter(dealSearch.getText().toString());

			}
		});

		loginLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {

				String idDeal = null;
				try {
					hideKeyboard();
					// With an empty box the rows are all titles in deal order, so the position
					// indexes listAllDeals; otherwise it indexes the ids from the last filtering.
					// Example: if "ca" matched deals 0 and 2, row 1 opens the id of deal 2.
					if (Utils.isNull(dealSearch.getText().toString())) {
						idDeal = GlobalVariable.listAllDeals.get(position).id;
					} else
						idDeal = sAdapter.mArrayIDSearchResult.get(position);

					retainFragment.listDealListener.startDetail(idDeal);

					// back home page
					retainFragment.paymentListener.backOverlayListener();
				} catch (Exception e) {
					// Any exception, such as a position beyond the id list, is printed, and the
					// overlay stays open because backOverlayListener is skipped.
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * Needs dealSearch from getUIElementFromLayout and an attached activity; HIDE_NOT_ALWAYS
	 * leaves a keyboard that was shown forced.
	 */
	private void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getActivity()
		.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(dealSearch.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

	}

	private void hidenHandle(View view) {
		multiDirectionSlidingDrawer.getHandle().setVisibility(View.GONE);
	}

	/**
	 * getListCate returns the list directly, so the service call runs on the calling thread; the
	 * new category adapter replaces whatever the list showed.
	 */
	private void loadCategory() {

		IListCateService bo = ServiceFactory.getService(getActivity(),
				IListCateService.class);
		ArrayList<CategoriesItem> listTemp = bo
		.getListCate(GlobalVariable.cProvince);
		listView.setAdapter(new ListCategoryAdapter(getActivity(),
				R.layout.list_slide_category, listTemp));
	}

	/**
	 * Needs fragmentManager from getUIElementFromLayout; adds the fragment over sliding_container
	 * under the tag "frag_personal" with slide-in and slide-out animations.
	 */
	private void addFrag(Fragment fragment) {
		FragmentTransaction fragmentTransaction = fragmentManager
		.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.slide_in_right,
				R.anim.slide_out_right);
		fragmentTransaction.add(R.id.sliding_container, fragment,
				"frag_personal");
		fragmentTransaction.commit();

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void initDataRetain() {
		if (retainFragment == null) {
			// Read once; requires creation through newInstance, since getArguments is otherwise
			// null.
			retainFragment = (SlidingRetain) getArguments().get(ARGUMENTS);
		}
	}

	/**
	 * The only way to supply retainFragment; onCreateView reads it back under ARGUMENTS.
	 */
	public static SlidingFragment newInstance(SlidingRetain retain) {
		SlidingFragment slidingFragment = new SlidingFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable(ARGUMENTS, retain);
		slidingFragment.setArguments(bundle);
		return slidingFragment;
	}

	private class ChangeInfoCustomReceiver extends BroadcastReceiver {
		public static final String ACTION_CHAN = "vcc.com.fennetra.changeuinfo";

		@Override
		public void onReceive(Context arg0, Intent intent) {

			// Reads a LoginItem from the "omsgchan" extra and, when present, shows its name and
			// its gold through the lblWallet format.
			loginItem = (LoginItem) intent.getExtras().getSerializable(
					"omsgchan");

			if (loginItem != null) {
				tv_account.setText(loginItem.fullName);
				String msg = String.format(getResources().getString(
						R.string.lblWallet), loginItem.gold);
				tv_login.setText(msg);
			}

		}

	}

	public interface SlidingLitener extends Parcelable {
		public void setIsHome(boolean isHome);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: first 10, visible 5 and total 15 give 15 >= 15, so true; an empty list gives 0
		// >= 0, also true.
		this.isLoading = ((firstVisibleItem + visibleItemCount) >= totalItemCount);

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.currentScrollState = scrollState;
		this.isScrollCompleted();
	}

	/**
	 * The page rises by one only at the list end, once scrolling is idle and an order adapter
	 * exists, and it stops at totalPageOrder. Example: with 3 pages, page goes 0, 1, 2, 3 and then
	 * stays.
	 */
	private void isScrollCompleted() {
		if (this.isLoading) {
			if (currentScrollState == SCROLL_STATE_IDLE) {
				if (mOrderAdapter != null) {
					Log.e("aaaa", "aa " + GlobalVariable.totalPageOrder);
					if (page < GlobalVariable.totalPageOrder) {
						page += 1;

					}

				}

			}
		}
	}

	public class OrderAdapter extends ArrayAdapter<OrderItem> {

		Context mContext;
		LayoutInflater inflater;
		private ArrayList<OrderItem> data;

		private DisplayImageOptions options;

		public OrderAdapter(Context context, int resource,
				ArrayList<OrderItem> data) {
			super(context, resource, data);
			this.mContext = context;
			inflater = LayoutInflater.from(context);
			this.data = data;
			// Shows the no_image resource while loading and for an empty URI, and caches images in
			// memory and on disk.
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.xml.no_image)
					.showImageForEmptyUri(R.xml.no_image).cacheInMemory()
					.cacheOnDisc().build();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			wrapper w;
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

			// Images go through the loader in retainFragment, so the adapter needs the fragment's
			// retain object set.
			retainFragment.mImageLoader.displayImage(item.image_small,
					w.itemImg, options);
			return v;
		}

		private class wrapper {
			private TextView itemTitle;
			private TextView itemPrice;
			private ImageView itemImg;
			private TextView itemTermUse;
			private ImageView itemState;
			private TextView itemTextState;

			/**
			 * Built once per inflated row and kept as its tag, so recycled rows skip the view
			 * lookups.
			 */
			public wrapper(View row) {
				if (itemTitle == null) {
					itemTitle = (TextView) row.findViewById(R.id.tv_item_title);
				}
				if (itemPrice == null) {
					itemPrice = (TextView) row.findViewById(R.id.tv_item_price);
				}
				if (itemTermUse == null) {
					itemTermUse = (TextView) row
							.findViewById(R.id.tv_item_term_use);
				}
				if (itemTextState == null) {
					itemTextState = (TextView) row.findViewById(R.id.tv_state);
				}
				if (itemImg == null) {
					itemImg = (ImageView) row.findViewById(R.id.img_item);
				}
			}

		}

	}
}
