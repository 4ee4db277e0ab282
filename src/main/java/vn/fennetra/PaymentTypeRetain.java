/*
 * Passes a sliding view, a type title label and a payment listener to a payment-type screen, and
 * is parcelable so it can go into a fragment's arguments. The views exist only in memory. A copy
 * rebuilt from a parcel has all three fields null, because readFromParcel reads nothing.
 */
package vn.fennetra;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

class PaymentTypeRetain implements Parcelable {

	protected View slide;
	protected TextView typeTitle;
	protected PaymentFragment.PaymentListener paymentListener;

	/**
	 * This form leaves paymentListener null.
	 */
	public PaymentTypeRetain(View slide, TextView typeTitle) {
		this.slide = slide;
		this.typeTitle = typeTitle;

	}

	public PaymentTypeRetain(View slide, TextView typeTitle,
			PaymentFragment.PaymentListener paymentListener) {
		this.slide = slide;
		this.typeTitle = typeTitle;
		this.paymentListener = paymentListener;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public PaymentTypeRetain(Parcel in) {
		readFromParcel(in);
	}

	private void readFromParcel(Parcel in) {
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public PaymentTypeRetain createFromParcel(Parcel in) {
			return new PaymentTypeRetain(in);
		}

		public PaymentTypeRetain[] newArray(int size) {
			return new PaymentTypeRetain[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// the views cannot be written to a parcel
		dest.writeParcelable(paymentListener, flags);
	}
}
