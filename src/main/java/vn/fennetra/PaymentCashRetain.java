/*
 * Carries PaymentListener and HomeFragmentListener together as one Parcelable argument.
 * writeToParcel writes both as Parcelables, paymentListener first, but readFromParcel reads
 * nothing. An instance rebuilt through CREATOR therefore has both fields null, and only an
 * instance made by the two-argument constructor holds the listeners.
 */
package vn.fennetra;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries the listeners of the top-up screen: back to the previous layer, and logout when the
 * session is no longer valid.
 */
class PaymentCashRetain implements Parcelable {

	protected PaymentFragment.PaymentListener paymentListener;
	protected HomePageFragment.HomeFragmentListener homeFragmentListener;

	public PaymentCashRetain(PaymentFragment.PaymentListener paymentListener,
			HomePageFragment.HomeFragmentListener homeFragmentListener) {
		this.paymentListener = paymentListener;
		this.homeFragmentListener = homeFragmentListener;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public PaymentCashRetain(Parcel in) {
		readFromParcel(in);
	}

	private void readFromParcel(Parcel in) {
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public PaymentCashRetain createFromParcel(Parcel in) {
			return new PaymentCashRetain(in);
		}

		public PaymentCashRetain[] newArray(int size) {
			return new PaymentCashRetain[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(paymentListener, flags);
		dest.writeParcelable(homeFragmentListener, flags);
	}
}
