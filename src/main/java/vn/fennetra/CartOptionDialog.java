/*
 * A dialog that lets the user pick options and a quantity for a CartItem, then writes them into
 * that item and the global cart list. onCreate sets up the window and calls
 * getUIElementFromLayout. That method binds the views and starts a worker thread that parses the
 * item's meta JSON into option rows; the adapter is then built through mHandler. It also fills a
 * quantity spinner. Continue and Pay now both call addProduct, which recomputes the total, copies
 * the adapter's selections, adds the item or notifies changeAttListener, and sends a broadcast;
 * Pay now also calls listDealListener 300 ms later.
 */
package vn.fennetra;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.fennetra.adapter.CartOptionAdapter;
import vn.fennetra.adapter.CategoryAdapter;
import vn.fennetra.dto.CartItem;
import vn.fennetra.dto.CartOptionItem;
import vn.fennetra.dto.CartTotalItem;
import vn.fennetra.dto.MetaItem;
import vn.fennetra.utils.GlobalVariable;
import vn.fennetra.utils.Utils;

/**
 * Full-screen dialog for choosing a cart item's options and quantity. When isEdit is true the
 * item is edited in place: Pay now is hidden and Continue reads "Xong".
 */
public class CartOptionDialog extends Dialog {
	private static final String TAG = CartOptionDialog.class.getSimpleName();
	private static final String ARGUMENTS = TAG + ":bundle_arguments";

	private ListView listView;
	private Context mContext;
	private CartOptionAdapter mAdapter;
	private TextView tvTitle, tvContinue, tvPayNow, tvAmount;
	private ArrayList<CartOptionItem> lstOption;
	private Handler mHandler;
	/**
	 * The caller's item. addProduct changes its total, amount and selections on this object, so
	 * the caller's reference sees the changes.
	 */
	private CartItem ci;
	private boolean isEdit;
	private ImageView imgCart;
	private ImageLoader mImageLoader;
	private Spinner spAmount;
	private String amount;
	private RelativeLayout rlAmount;
	/**
	 * Set through setListener. Pay now uses it without a null check, so it must be set before that
	 * button can be tapped.
	 */
	private CategoryAdapter.ListDealListener listDealListener;

	private ChangeAttListener changeAttListener;
	
	public CartOptionDialog(Context context, CartItem ci, boolean isEdit,
			ImageLoader imgLoad) {
		super(context, R.style.full_screen_dialog);
		this.mContext = context;
		this.ci = ci;
		this.isEdit = isEdit;
		this.mImageLoader = imgLoad;
	}

	public CartOptionDialog(Context context, CartItem ci, boolean isEdit,
			ImageLoader imgLoad, ChangeAttListener changeAttListener) {
		super(context, R.style.full_screen_dialog);
		this.mContext = context;
		this.ci = ci;
		this.isEdit = isEdit;
		this.mImageLoader = imgLoad;
		this.changeAttListener = changeAttListener;
		
	}

	public void setListener(CategoryAdapter.ListDealListener listDealListener) {
		this.listDealListener = listDealListener;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.cart_option1);
		getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		init();
		getUIElementFromLayout();
	}

	private void init() {
		// Handler() binds to the calling thread's looper. It is created here from onCreate, so
		// every runnable posted to it runs on the UI thread.
		if(mHandler == null)
			mHandler = new Handler();
	}

	/**
	 * Parses ci.meta twice. totals.total gives one CartTotalItem per option, and the value object
	 * maps each total's name to the text shown for that option. When there are no totals, nothing
	 * is assigned and lstOption stays null. A JSONException such as a missing key stops the loop,
	 * but rows already added stay in lstOption.
	 */
	private void getData() {
		try {
			ArrayList<CartTotalItem> lstTotal = new ArrayList<CartTotalItem>();
			JSONArray jsonArr = new JSONObject(ci.meta).getJSONObject("totals")
					.getJSONArray("total");
			for (int i = 0; i < jsonArr.length(); i++) {
				CartTotalItem total = Utils.getObjectInJSON(
						CartTotalItem.class, jsonArr.getJSONObject(i));
				lstTotal.add(total);
			}
			if (lstTotal.size() > 0) {
				ci.lstTotal = lstTotal;
				JSONObject jsonOb = new JSONObject(ci.meta)
						.getJSONObject("value");
				if (lstOption == null)
					lstOption = new ArrayList<CartOptionItem>();
				for (int i = 0; i < lstTotal.size(); i++) {
					CartOptionItem co = new CartOptionItem();
					co.title = lstTotal.get(i).title;
					Log.e(TAG,
							"spinnerTitel "
									+ jsonOb.getString(lstTotal.get(i).name));
					co.spinnerTitle = jsonOb.getString(lstTotal.get(i).name);
					if (ci.lstMeta != null)
						co.spinnerTitleSelected = ci.lstMeta.get(i).title;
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
			// Parsing runs on this worker thread. The adapter is built and attached only inside
			// the posted runnable, because list views must be changed on the UI thread.
			getData();
			// a meta without options leaves lstOption null
			if (lstOption != null && lstOption.size() > 0) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mAdapter == null) {
							mAdapter = new CartOptionAdapter(mContext,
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

	private void getUIElementFromLayout() {
		RelativeLayout llBack = (RelativeLayout) findViewById(R.id.rlBack);
		llBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		ImageView btnBack = (ImageView) findViewById(R.id.img_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		listView = (ListView) findViewById(R.id.lv_manager_cart_option);
		imgCart = (ImageView) findViewById(R.id.img_cart_option);
		mImageLoader.displayImage(ci.image, imgCart);

		tvTitle = (TextView) findViewById(R.id.tv_title_cart_option);
		tvTitle.setText(ci.title);

		tvAmount = (TextView) findViewById(R.id.tv_amount);

		tvContinue = (TextView) findViewById(R.id.tvContinue);

		// Started before the buttons are wired, so a tap can arrive before the options load. In
		// that case mAdapter is null and addProduct keeps the item's earlier selections.
		new Thread(run).start();

		tvContinue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addProduct();
				dismiss();
			}
		});
		tvPayNow = (TextView) findViewById(R.id.tvPayNow);
		if (isEdit) {
			tvPayNow.setVisibility(View.GONE);
			tvContinue.setText("Xong");
		}
		tvPayNow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addProduct();
				// Runs 300 ms later, after the dismiss below has already closed the dialog.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						listDealListener.addPayment("", "");
					}
				}, 300);
				dismiss();
			}
		});

		spAmount = (Spinner) findViewById(R.id.spinner_amount);
		getAmount();
		rlAmount = (RelativeLayout) findViewById(R.id.rl_amount);
		rlAmount.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				spAmount.performClick();
			} 
		});
		// The position is the amount minus one: a stored " 2" trims to 2 and selects "   2 ". A
		// non-numeric amount throws NumberFormatException here.
		spAmount.setSelection(Integer.valueOf(ci.amount.trim()) - 1);

		spAmount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapter, View arg1,
					int pos, long arg3) {
				// Item text keeps its padding, e.g. "   3 "; addProduct trims it.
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

	/**
	 * A new item is added by reference, so adding twice stores the same object twice. The
	 * broadcast goes out in both modes.
	 */
	private void addProduct() {
		/**
		 * If <b>listCart</b> is null, initialises it as a new list
		 */
		if (GlobalVariable.listCart == null)
			GlobalVariable.listCart = new ArrayList<CartItem>();

		// total is the line's price: unit price (total / old amount) times the new amount
		ci.total = String.valueOf(Integer.valueOf(ci.total) / Integer.valueOf(ci.amount.trim())
				* Integer.valueOf(amount.trim()));
		// The total above was computed from the old amount, so this overwrite must come after it.
		// For example, total 300000 at amount 3 becomes 300000 / 3 * 5 = 500000 for amount 5. The
		// integer division drops any remainder before the multiply.
		ci.amount = amount.trim();
		// no adapter when the meta has no options (or they are not loaded yet)
		if (mAdapter != null) {
			// Takes the selections from the adapter, which was built over lstOption.
			ci.lstMeta = mAdapter.getDataMeta();
			ci.optionTitle = mAdapter.getDataTitle();
		}

		/**
		 * isEdit=false means adding the product to the cart
		 */
		if (!isEdit) {
			GlobalVariable.listCart.add(ci);
		} 
		/**
		 * isEdit=true means the product was edited in place
		 */
		else {
			// Null when the four-argument constructor was used; edit mode then only updates the
			// item itself.
			if (changeAttListener != null) {
				changeAttListener.changeAtt();
			}
		}
		Intent it = new Intent("vcc.com.fennetra.changenotify.homepage");
		mContext.sendBroadcast(it);
	}

	/**
	 * Builds 98 padded entries, "   1 " through "   98 ", so spinner position p stands for amount
	 * p + 1.
	 */
	private void getAmount() {
		ArrayList<String> lst = new ArrayList<String>();
		for (int i = 1; i < 99; i++) {
			lst.add("   " + i + " ");
		}
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_spinner_dropdown_item, lst);
		spAmount.setAdapter(arrayAdapter);
	}

	/**
	 * Shows each MetaItem through its toString and selects the first entry.
	 */
	private void setDataToSpinner(Spinner spinner, ArrayList<MetaItem> list) {
		ArrayAdapter<MetaItem> adapter = new ArrayAdapter<MetaItem>(mContext,
				android.R.layout.simple_dropdown_item_1line, list);
		spinner.setAdapter(adapter);
		spinner.setSelection(0);
	}

	/**
	 * Called by addProduct in edit mode after the item has been updated.
	 */
	public interface ChangeAttListener {
		public void changeAtt();
	}
}
