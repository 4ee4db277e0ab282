/*
 * An overlay fragment that shows a deal's image, title and options, lets the user pick a quantity,
 * and adds a new CartItem built from the deal to the global cart list. newInstance stores a
 * CartOptionRetain in the arguments. onCreateView calls init, which reads the retain back and
 * creates mHandler on the UI thread, then getUIElementFromLayout, which binds the views. That
 * method also starts a worker thread that parses the meta JSON; the option adapter is built
 * through runOnUiThread. Continue and Pay now both call addProduct and then leave through the
 * activity's back press; Pay now also calls the retain's listDealListener 300 ms later.
 */
package vn.fennetra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zentalix.android.flipfragment.OverLayFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.fennetra.adapter.CartOptionAdapter;
import vn.fennetra.dto.CartItem;
import vn.fennetra.dto.CartOptionItem;
import vn.fennetra.dto.CartTotalItem;
import vn.fennetra.dto.MetaItem;
import vn.fennetra.utils.GlobalVariable;
import vn.fennetra.utils.Utils;

public class CartOptionOverlayFragment extends OverLayFragment {
	private static final String TAG = CartOptionOverlayFragment.class.getSimpleName();
	private static final String ARGUMENTS = TAG + ":bundle_arguments";

	private ListView listView;
	private CartOptionAdapter mAdapter;
	private TextView tvTitle, tvContinue, tvPayNow, tvAmount;
	private ArrayList<CartOptionItem> lstOption;
	private Handler mHandler;
	private CartOptionRetain retain;
	private ImageView imgCart;
	private Spinner spAmount;
	private String amount;
	private RelativeLayout rlAmount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.cart_option1, container, false);
		init();
		getUIElementFromLayout(view);
		return view;
	}

	private void init() {
		// Read only once and cached afterwards. The arguments must hold a retain under ARGUMENTS,
		// as newInstance sets, or the calls that follow on retain throw.
		if (null == retain) {
			retain = (CartOptionRetain) getArguments().get(ARGUMENTS);
		}
		if (null == mHandler) {
			mHandler = new Handler();
		}
	}

	private void getData() {
		try {
			ArrayList<CartTotalItem> lstTotal = new ArrayList<CartTotalItem>();
			JSONArray jsonArr = new JSONObject(retain.meta).getJSONObject(
					"totals").getJSONArray("total");
			for (int i = 0; i < jsonArr.length(); i++) {
				CartTotalItem total = Utils.getObjectInJSON(CartTotalItem.class, 
						jsonArr.getJSONObject(i));
				lstTotal.add(total);
			}
			if (lstTotal.size() > 0) {
				JSONObject jsonOb = new JSONObject(retain.meta).getJSONObject("value");
				// An existing list is appended to rather than cleared, so each run adds one row
				// per total.
				if (null == lstOption ){
					lstOption = new ArrayList<CartOptionItem>();
				}
				for (CartTotalItem cartTotalItem : lstTotal) {
					CartOptionItem co = new CartOptionItem();
					co.title = cartTotalItem.title;
					Log.e(TAG, "spinnerTitel " + jsonOb.getString(cartTotalItem.name));
					co.spinnerTitle = jsonOb.getString(cartTotalItem.name);
					lstOption.add(co);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private Runnable run = new Runnable() {

		@Override
		public void run() {
			getData();
			// Read after parsing, because the parse can outlast the fragment's attachment. It is
			// kept in a final local so the UI runnable uses that same activity.
			final Activity activity = getActivity();
			// the user left; nothing to show
			if (activity == null)
				return;
			// a meta without options (or one that does not parse) leaves lstOption null
			if (lstOption != null && lstOption.size() > 0) {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (mAdapter == null) {
							mAdapter = new CartOptionAdapter(activity,
									R.layout.cart_option_adapter, lstOption);
							listView.setAdapter(mAdapter);
						} else {
							mAdapter.notifyDataSetChanged();
						}
					}
				});
			}

		}
	};

	private void getUIElementFromLayout(View view) {
		RelativeLayout llBack = (RelativeLayout) view.findViewById(R.id.rlBack);
		llBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing goes through the activity's back handling instead of removing the
				// fragment here.
				getActivity().onBackPressed();
			}
		});

		ImageView btnBack = (ImageView) view.findViewById(R.id.img_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		listView = (ListView) view.findViewById(R.id.lv_manager_cart_option);
		imgCart = (ImageView) view.findViewById(R.id.img_cart_option);
		// After a parcel round trip this is the shared ImageLoader instance that readFromParcel
		// assigns.
		retain.imageLoader.displayImage(retain.image, imgCart);

		tvTitle = (TextView) view.findViewById(R.id.tv_title_cart_option);
		tvTitle.setText(retain.title);

		tvAmount = (TextView) view.findViewById(R.id.tv_amount);
		
		tvContinue = (TextView) view.findViewById(R.id.tvContinue);
		new Thread(run).start();
		tvContinue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addProduct();
				getActivity().onBackPressed();
			}
		});
		tvPayNow = (TextView) view.findViewById(R.id.tvPayNow);
		tvPayNow.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				addProduct();
				// retain.listDealListener is set only by the CartOptionRetain constructor, never
				// by readFromParcel, so a retain rebuilt from a parcel has none.
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						retain.listDealListener.addPayment("", "");
					}
				}, 300);
				getActivity().onBackPressed();
			}
		});
		
		spAmount = (Spinner) view.findViewById(R.id.spinner_amount);
		getAmount();
		rlAmount = (RelativeLayout) view.findViewById(R.id.rl_amount);
		rlAmount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				spAmount.performClick();
			}
		});
		spAmount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapter, View arg1,
					int pos, long arg3) {
				ArrayAdapter<String> arr = (ArrayAdapter<String>) adapter
						.getAdapter();
				tvAmount.setText(arr.getItem(pos).toString());
				amount = arr.getItem(pos).toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}

	private void addProduct() {
		if (GlobalVariable.listCart == null)
			GlobalVariable.listCart = new ArrayList<CartItem>();
		// A fresh item on every call, so each tap adds a separate cart entry.
		CartItem ci = new CartItem();
		ci.id = retain.id;
		ci.image = retain.image;
		// the spinner's text is padded, e.g. "   3 "
		ci.amount = amount.trim();
		// no adapter when the meta has no options (or they are not loaded yet)
		if (mAdapter != null) {
			ci.lstMeta = mAdapter.getDataMeta();
			ci.optionTitle = mAdapter.getDataTitle();
		}
		ci.title = retain.title;
		// total is the line's price: the deal's unit price times the amount
		ci.total = String.valueOf(Integer.valueOf(retain.total) * Integer.valueOf(ci.amount));
		// For example, a unit price of "50000" and an amount of "3" give the total "150000" above.
		// The meta string is copied along because CartOptionDialog parses ci.meta again when the
		// item is edited.
		ci.meta = retain.meta;
		
		GlobalVariable.listCart.add(ci);
		Intent it = new Intent("vcc.com.fennetra.changenotify.homepage");
		// Must run while the fragment is attached; the click handlers call this before
		// onBackPressed.
		getActivity().sendBroadcast(it);
	}

	/**
	 * Sets the arguments that init reads; the retain is kept in the Bundle as a Parcelable.
	 */
	public static CartOptionOverlayFragment newInstance(CartOptionRetain retain) {
		CartOptionOverlayFragment fragment = new CartOptionOverlayFragment();
		Bundle args = new Bundle();
		args.putParcelable(ARGUMENTS, retain);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Builds 98 padded entries, "   1 " through "   98 ". No initial selection is set here.
	 */
	private void getAmount() {
		ArrayList<String> lst = new ArrayList<String>();
		for (int i = 1; i < 99; i++) {
			lst.add("   " + i + " ");
		}
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
				getActivity(),
				android.R.layout.simple_spinner_dropdown_item, lst);
		spAmount.setAdapter(arrayAdapter);
	}
	
	/**
	 * Shows each MetaItem through its toString and selects the first entry.
	 */
	private void setDataToSpinner(Spinner spinner, ArrayList<MetaItem> list){
		ArrayAdapter<MetaItem> adapter = new ArrayAdapter<MetaItem>(
				getActivity(),
				android.R.layout.simple_dropdown_item_1line,
				list);
		spinner.setAdapter(adapter);
		spinner.setSelection(0);
	}
	
}
