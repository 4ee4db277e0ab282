package vn.fennetra;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries the payment listener of PersonalFragment, which hands it on to its function rows.
 */
class PersonalRetain implements Parcelable {

	protected PaymentFragment.PaymentListener paymentListener;

	public PersonalRetain(PaymentFragment.PaymentListener paymentListener) {
		this.paymentListener = paymentListener;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(paymentListener, flags);
	}
}
