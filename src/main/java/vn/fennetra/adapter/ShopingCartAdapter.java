/*
 * Fills cart rows with a product image, title, amount, total and option text, plus a wheel for
 * choosing an amount from 1 to 98. getCount takes its size from GlobalVariable.listCart while
 * getView reads rows from list, so both must have the same length. Turning the wheel writes the
 * new amount and a recomputed total into the CartItem, refreshes the two text views and calls the
 * OnChangeAmount listener. setListener must be called before any amount changes, or that call
 * throws a NullPointerException. setPos picks the one row whose rlTest panel is shown.
 */
package vn.fennetra.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import vn.fennetra.R;
import vn.fennetra.customview.MyRelativeLayout;
import vn.fennetra.customview.MyWheelView;
import vn.fennetra.dto.CartItem;
import vn.fennetra.utils.GlobalVariable;
import vn.fennetra.utils.Utils;

public class ShopingCartAdapter extends ArrayAdapter<CartItem> {

	private ImageLoader mImageLoader;
	private LayoutInflater mInflater;
	private Context mContext;
	private DisplayImageOptions options = null;
	private ArrayList<CartItem> list;
	private ArrayList<String> listString;
	private OnChangeAmount onChangeAmount;

	public void setListener(OnChangeAmount onChangeAmount) {
		this.onChangeAmount = onChangeAmount;
	}

	public ShopingCartAdapter(Context context, int textViewResourceId,	ArrayList<CartItem> objects,ImageLoader mImageLoader) {
		super(context, textViewResourceId, objects);
		this.mContext = context;
		this.list = objects;
		this.mImageLoader = mImageLoader;
		mInflater = LayoutInflater.from(mContext);
		// While an image loads, and when its URI is empty, no_image is shown. Loaded images are
		// cached in memory and on disk and decoded as RGB_565.
		options = new DisplayImageOptions.Builder().showStubImage(R.xml.no_image).showImageForEmptyUri(R.xml.no_image)
				.cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		// The list is always null at this point, so it is filled with "1" to "98"; entry i - 1
		// holds amount i.
		if (listString == null) {
			listString = new ArrayList<String>();
			for (int i = 1; i < 99; i++) {
				listString.add(String.valueOf(i));
			}
		}

	}
	boolean isExpanded = true;
	/**
	 * -1 matches no position, since positions start at 0, so no row is expanded until setPos is
	 * called.
	 */
	private int mPos = -1;
	public void setPos(int pos) {
		mPos = pos;
	}
	@Override
	public int getCount() {
		return GlobalVariable.listCart.size();
	}

	public void setList(ArrayList<CartItem> list){
		this.list = list;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cart_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final CartItem ci = list.get(position);
		mImageLoader.displayImage(ci.image,holder.imgProduct,options);
		holder.tvName.setText(ci.title);
		holder.tvAmount.setText("Số lượng: "+ci.amount.trim());
		holder.tvTotal.setText("Tổng tiền: "+Utils.formatString(ci.total)+"đ");
		// The panel is shown only for the row at mPos, and only when that item has no optionTitle.
		if (mPos == position && ci.optionTitle == null) {
			holder.rlTest.setVisibility(View.VISIBLE);
		} else
			holder.rlTest.setVisibility(View.GONE);
		addOption(ci,holder.llOption);
		 // A final copy, so the anonymous listener can reach this row's views.
		 final ViewHolder holder1 = holder;
		holder.myWheelView.setOnCenterItemClickListener(new MyWheelView.OnCenterChangedClickListener(){

			@Override
			public void onCenterChange(int position) {
				// change amount of cart item in ListView
				String newValue = (String) holder1.myWheelView.mContent.get(position);
				if (!newValue.equals(ci.amount)) {
					// The unit price comes from integer division before amount is overwritten. For
					// total "300000" and amount "3" it is "100000", so a new amount of "5" gives
					// total "500000". Any remainder is dropped, and text that is not a number
					// throws NumberFormatException.
					String curTotal = String.valueOf(Integer.valueOf(ci.total)/Integer.valueOf(ci.amount));
					ci.amount = newValue;
					ci.total = String.valueOf(Integer.valueOf(ci.amount)*Integer.valueOf(curTotal));
					Log.e("onCenterChange", "onCenterChange " + ci.amount);
					holder1.tvAmount.setText("Số lượng: "+ci.amount.trim());
					holder1.tvTotal.setText("Tổng tiền: "+Utils.formatString(ci.total)+"đ");
					onChangeAmount.setChangeAmount();
				}
			}
		});
		// the wheel starts at the row's amount; the listener sees the same amount and keeps it
		holder.myWheelView.setCurrentIndex(Integer.valueOf(ci.amount) - 1);
		
		Log.e("setOnClick", "getView "+ convertView.getHeight());
		return convertView;
	}
	
	public interface OnChangeAmount{
		void setChangeAmount();
	}

	class ViewHolder {
		private ImageView imgProduct;
		private RelativeLayout llCart;
		private TextView llOption;
		private RelativeLayout rlTest;
		private TextView tvName;
		private TextView tvAmount;
		private TextView tvTotal;
		MyRelativeLayout myRelativeLayout;
		private MyWheelView myWheelView;;
		public ViewHolder(View convertView) {
			if (imgProduct == null) {
				imgProduct = (ImageView) convertView
						.findViewById(R.id.imgProduct);
			}
			if (llCart == null) {
				llCart = (RelativeLayout) convertView.findViewById(R.id.ll_deal_details_condition);
			}
			if (llOption == null) {
				llOption = (TextView) convertView
						.findViewById(R.id.llOption);
			}
			if (rlTest == null) {
				rlTest = (RelativeLayout) convertView
						.findViewById(R.id.llTest);
			}
			if (tvName == null) {
				tvName = (TextView) convertView
						.findViewById(R.id.tvName);
			}
			if (tvAmount == null) {
				tvAmount = (TextView) convertView
						.findViewById(R.id.tvAmount);
			}
			if (myRelativeLayout == null) {
				myRelativeLayout = (MyRelativeLayout) convertView.findViewById(R.id.rel_type_of_food);
				// Asks the parent views not to take this layout's touch events, so the ListView
				// does not capture gestures meant for the wheel.
				myRelativeLayout.requestDisallowInterceptTouchEvent(true);
			}
			if (myWheelView == null) {
				myWheelView = (MyWheelView) convertView
						.findViewById(R.id.mwv_menu_items);
				// Set only when the view is inflated; recycled views keep the same content.
				myWheelView.setContent(listString);
			}
			if(tvTotal==null){
				tvTotal = (TextView) convertView
						.findViewById(R.id.tvTotal);
			}
		}
	}
	
	/**
	 * Joins "title: value" pairs with ", " by pairing optionTitle[i] with lstTotal.get(i).title,
	 * so lstTotal needs at least as many entries. Titles "Size" and "Color" with options {"L",
	 * "Red"} give "Size: L, Color: Red". Items without options hide the view.
	 */
	private void addOption(CartItem ci,TextView llOptionItem){
		String optionText = "";
		if(ci.optionTitle!=null){
			llOptionItem.setVisibility(View.VISIBLE);
			for(int i = 0;i<ci.optionTitle.length;i++){
				if(i==ci.optionTitle.length-1){
					optionText += ci.lstTotal.get(i).title + ": " + ci.optionTitle[i];
				}else{
					optionText += ci.lstTotal.get(i).title + ": " + ci.optionTitle[i] + ", ";
				}
			}
			llOptionItem.setText(optionText);
		}else{
			llOptionItem.setVisibility(View.GONE);
		}
		
	}
	
}
