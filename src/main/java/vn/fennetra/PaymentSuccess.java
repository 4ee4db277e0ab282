/*
 * Shows an order confirmation overlay (order id, amount to pay, item title, quantity, price,
 * shipping fee, total and image), all taken from a PaymentSuccessRetain. newInstance puts the
 * retain into the arguments bundle. onCreateView loads it lazily through initDataRetain and then
 * fills the views in getUIElementFromLayout. The fragment is also the click listener for four map
 * entries; each opens a geo: query, built from string resources, in a map app.
 */
package vn.fennetra;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentalix.android.flipfragment.OverLayFragment;

public class PaymentSuccess extends OverLayFragment implements
		View.OnClickListener {
	/**
	 * TAG is the class name and also the prefix of the arguments key, so newInstance and
	 * initDataRetain use the same key.
	 */
	private static final String TAG = PaymentSuccess.class.getSimpleName();
	private static final String ARGUMENTS = TAG + ":bundle_arguments";
	PaymentSuccessRetain retain;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater
				.inflate(R.layout.payment_success, container, false);
		initDataRetain();
		getUIElementFromLayout(root);
		return root;
	}

	public void getUIElementFromLayout(View view) {
		TextView txtId = (TextView) view.findViewById(R.id.order_id);
		TextView txtPay = (TextView) view.findViewById(R.id.pay_money);
		TextView txtTitle = (TextView) view
				.findViewById(R.id.tv_payment_invoice_title);
		TextView txtAmount = (TextView) view.findViewById(R.id.tv_amount);
		TextView txtPrice = (TextView) view.findViewById(R.id.tv_payment_price);
		TextView txtFee = (TextView) view.findViewById(R.id.tv_fee);
		TextView txtTotal = (TextView) view.findViewById(R.id.tv_payment_total_price);
		ImageView img = (ImageView) view.findViewById(R.id.img_payment_invoice);
		ImageView img_back = (ImageView) view.findViewById(R.id.img_back);
		img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		// This method is public and may run before onCreateView has loaded the retain, so it loads
		// the retain itself.
		if (retain == null) {
			initDataRetain();
		}

		// Both texts are a resource label, a space, then the value, for example the label followed
		// by " " and retain.id.
		txtId.setText(getResources()
				.getString(R.string.lblThanhToanThanhCongChoDonHang) + " "
				+ retain.id);
		txtPay.setText(getResources().getString(R.string.lblSoTienCanThanhToan)
				+ " " + retain.totalPrice);
		txtTitle.setText(retain.title);
		txtAmount.setText(retain.amount);
		txtPrice.setText(retain.price);
		txtFee.setText(retain.feeShip);
		txtTotal.setText(retain.totalPrice);
		// The retain's image loader loads the picture at retain.url into img asynchronously.
		retain.imageLoader.displayImage(retain.url, img);
	}

	/**
	 * Only the first call reads the bundle; later calls keep the cached retain. The arguments must
	 * have been set, so the fragment must come from newInstance.
	 */
	private void initDataRetain() {
		if (retain == null) {
			retain = getArguments().getParcelable(ARGUMENTS);
		}
	}

	public static PaymentSuccess newInstance(PaymentSuccessRetain retain) {
		PaymentSuccess paymentSuccess = new PaymentSuccess();
		Bundle bundle = new Bundle();
		bundle.putParcelable(ARGUMENTS, retain);
		paymentSuccess.setArguments(bundle);
		return paymentSuccess;
	}

	public void viewMap_1_onClick(View view) {
		Toast.makeText(getActivity(), "MUA CHUNG", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Replaces every whitespace character with '+', so "Office 1 Street" becomes
	 * "Office+1+Street". A null keyword throws NullPointerException.
	 */
	public static String strForSearch(String txtKeyword) {
		return txtKeyword.replaceAll("\\s", "+");
	}

	@Override
	public void onClick(View view) {
		String uri = "";
		switch (view.getId()) {
		// Each case searches for the office name followed by its address. For example, name "A"
		// and address "B C" give "geo:0,0?q=A+B+C".
		case R.id.map_vp1:
			uri = "geo:0,0?q="
					+ strForSearch(getResources().getString(R.string.map_vp1_name)
							+ " "
							+ getResources()
									.getString(R.string.map_vp1_address));
			break;
		case R.id.map_vp2:
			uri = "geo:0,0?q="
					+ strForSearch(getResources().getString(R.string.map_vp2_name)
							+ " "
							+ getResources()
									.getString(R.string.map_vp2_address));
			break;
		case R.id.map_vp3:
			uri = "geo:0,0?q="
					+ strForSearch(getResources().getString(R.string.map_vp3_name)
							+ " "
							+ getResources()
									.getString(R.string.map_vp3_address));
			break;
		case R.id.map_vp4:
			uri = "geo:0,0?q="
					+ strForSearch(getResources().getString(R.string.map_vp4_name)
							+ " "
							+ getResources()
									.getString(R.string.map_vp4_address));
			break;
		default:
			break;
		}
		// ACTION_VIEW with a geo: URI lets the system choose a map app; if no app handles it,
		// startActivity throws ActivityNotFoundException.
		Intent inten = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		startActivity(inten);
	}
}
