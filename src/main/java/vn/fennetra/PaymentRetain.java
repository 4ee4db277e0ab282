package vn.fennetra;

import android.os.Parcel;
import android.os.Parcelable;

import com.nostra13.universalimageloader.core.ImageLoader;

class PaymentRetain implements Parcelable {

	protected PaymentFragment.PaymentListener paymentListener;
	protected String price;
	protected HomePageFragment.HomeFragmentListener homeFragmentListener;
	protected String price_id;
	protected String idItem;
	protected String feeShiping;
	protected String isShip, url, title;

	public PaymentRetain(ImageLoader mImageLoader,
			PaymentFragment.PaymentListener paymentListener, String price_id, String id,
			HomePageFragment.HomeFragmentListener homeFragmentListener) {
		this.paymentListener = paymentListener;
		this.homeFragmentListener = homeFragmentListener;
		this.price_id = price_id;
		this.idItem = id;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(paymentListener, flags);
		dest.writeString(price);
		dest.writeString(price_id);
		dest.writeString(idItem);
	}
}
