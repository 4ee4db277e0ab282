/*
 * Shows one category's deals as a flip list. onCreateView reads a CategoryRetain from the
 * arguments, and onViewCreated then either builds the adapter from the retain's deal list at once
 * or, when that list is null, starts a worker thread. The thread fetches deals for the global
 * province and the retain's category, then builds the adapter on the UI thread. The adapter is
 * built once, and later data goes through setDataChange. onDestroy interrupts a running fetch and
 * unregisters the adapter.
 */
package vn.fennetra;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.analytics.tracking.android.EasyTracker;
import com.zentalix.android.flipfragment.FlipFragment;

import java.util.ArrayList;

import kks.lib.helper.Logger;

import vn.fennetra.adapter.CategoryAdapter;
import vn.fennetra.dto.DealItem;
import vn.fennetra.utils.GlobalVariable;
import vn.fennetra.wservice.IListDealService;
import vn.fennetra.wservice.ServiceFactory;

/**
 * Custom FlipFragment
 */
public class CategoryFragment extends FlipFragment {

	private static final String TAG = CategoryFragment.class.getSimpleName();
	private static final String ARGUMENTS = TAG + ":bundle_arguments";

	private ArrayList<DealItem> listDeals;

	private CategoryAdapter mAdapter;

	private String title = "";

	private CategoryRetain retainFragment;

	/**
	 * Only valid once setAdapt has built mAdapter; before that mAdapter is null.
	 */
	public void setDataChange(ArrayList<DealItem> listDeals, String title) {
		mAdapter.setDataChange(listDeals, title);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Keeps this instance, with its retain, thread and adapter, across activity recreation, so
		// initDataRetain reads the arguments only while retainFragment is still null.
		setRetainInstance(true);
		View view = inflater.inflate(R.layout.list_deal_screen, null);
		initDataRetain();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Relies on onCreateView having run initDataRetain first. A retain rebuilt from a parcel
		// always has a non-null list, even an empty one, so it takes the setAdapt branch and
		// fetches nothing.
		listDeals = retainFragment.list;
		title = retainFragment.title;
		if (listDeals != null) {
			Log.e(TAG, "setAdapt " + System.currentTimeMillis());
			setAdapt();
		} else {
			getData();
		}
	}

	public void getUIElementFromLayout(View view) {
	}

	private void initDataRetain() {
		Log.e(TAG, "initDataRetain " + System.currentTimeMillis());

		if (retainFragment == null) {
			retainFragment = (CategoryRetain) getArguments().get(ARGUMENTS);
		}
	}

	private Thread thread;

	private Runnable runables = new Runnable() {
		@Override
		public void run() {
			IListDealService bo = ServiceFactory.getService(getActivity(),
					IListDealService.class);
			// Runs on the worker thread; listDeals is written here and read by setAdapt on the UI
			// thread.
			listDeals = bo.getListDeals(GlobalVariable.cProvince,
					GlobalVariable.cProvinceId, retainFragment.cate);
			// Read again after the network call, because the fragment may have been detached while
			// it ran.
			FragmentActivity activity = getActivity();
			if (activity == null) {
				// the user left before the deals came: nothing to show
				return;
			}
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The fragment can still be removed between posting this and its run.
					if (!isAdded())
						return;
					setAdapt();
				}
			});
		}
	};

	/**
	 * A Thread can be started only once, so the load starts only with the first call per fragment
	 * instance; a retained instance's later views find it already started.
	 */
	public void getData() {
		if (thread == null) {
			thread = new Thread(runables);
			thread.start();
		}
	}

	private void setAdapt() {
		// Later calls keep the first adapter, so a second fetch or view does not replace its data.
		if (mAdapter == null) {
			mAdapter = new CategoryAdapter(getActivity(),
					R.layout.deal_summary_in_list, listDeals, title,
					retainFragment.mImageLoader,
					retainFragment.onRefreshPaper, retainFragment.timer);
			mAdapter.setInterface(retainFragment.dealFlipviewListener);
			mAdapter.setListView(getViewPaper());
			setAdapter(mAdapter);
			Log.e("setadapter", "setadapter " + System.currentTimeMillis());
		}
	}

	public static CategoryFragment newInstance(
			CategoryRetain retain) {
		CategoryFragment mFragment = new CategoryFragment();
		Bundle b = new Bundle();
		// Stored as a Parcelable, so arguments restored from saved state keep only the fields
		// CategoryRetain reads back.
		b.putParcelable(ARGUMENTS, retain);
		mFragment.setArguments(b);
		return mFragment;
	}

	@Override
	public void onPauseFlipFragment() {
		super.onPauseFlipFragment();
	}

	@Override
	public void onResumeFlipFragment() {
		Log.e("onResumeFlipFragment",
				"onResumeFlipFragment1111 " + System.currentTimeMillis());
		super.onResumeFlipFragment();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Records one screen view on each start and sends queued hits.
		EasyTracker.getTracker().trackView("category_screen");
		EasyTracker.getInstance().dispatch();

	}

	@Override
	public void onSwitchPaper(int posPaper) {
		super.onSwitchPaper(posPaper);
		// One event with value 1 per page switch.
		EasyTracker.getTracker().trackEvent("Flip in Category", "Flip",
				"[Category]Flip", Long.valueOf(1));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.e("tesst", "tetetet");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.d("Dieu", "onDestroy.............................");

		// Interrupts only a fetch that is still running.
		if (thread != null && thread.isAlive() && !thread.isInterrupted()) {
			thread.interrupt();
		}
		if (mAdapter != null) {
			mAdapter.unReg();
		}
	}

}
