/*
 * Carries the arguments of a payment screen (listeners, product id, price id and display strings)
 * as a Parcelable, so it can sit in a fragment's arguments bundle. The constructor fills only the
 * listeners and ids. Callers set price, fee, ship flag, url and title through the protected
 * fields. The strings are parceled in a fixed order that readFromParcel follows.
 */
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

	/**
	 * id is stored as idItem. PaymentTouchFragment treats an empty idItem as an order for the
	 * whole cart.
	 */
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

	public PaymentRetain(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Reads the seven strings in exactly the order writeToParcel writes them; changing one order
	 * without the other shifts every field. Listeners are not read here, so a copy rebuilt from a
	 * parcel has them null.
	 */
	private void readFromParcel(Parcel in) {
		price = in.readString();
		price_id = in.readString();
		idItem = in.readString();
		feeShiping = in.readString();
		isShip = in.readString();
		url = in.readString();
		title = in.readString();
	}

	/**
	 * Android uses CREATOR to rebuild an instance when a bundle that holds one is unparceled.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public PaymentRetain createFromParcel(Parcel in) {
			return new PaymentRetain(in);
		}

		public PaymentRetain[] newArray(int size) {
			return new PaymentRetain[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// the plain fields first, so that a copy read back finds them; the listener is not read back
		dest.writeString(price);
		dest.writeString(price_id);
		dest.writeString(idItem);
		dest.writeString(feeShiping);
		dest.writeString(isShip);
		dest.writeString(url);
		dest.writeString(title);
		dest.writeParcelable(paymentListener, flags);
	}
}
