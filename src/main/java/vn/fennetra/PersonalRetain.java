/*
 * Wraps one PaymentListener as a Parcelable argument. The public constructor keeps the live
 * listener, and writeToParcel writes it as a Parcelable. When Android rebuilds the argument,
 * CREATOR calls the Parcel constructor, which goes through readFromParcel.
 */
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

	public PersonalRetain(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * The listener is the activity, which writes nothing, so it is not read back (null in a copy
	 * read from a parcel, as in LoginRetain).
	 */
	private void readFromParcel(Parcel in) {
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public PersonalRetain createFromParcel(Parcel in) {
			return new PersonalRetain(in);
		}

		public PersonalRetain[] newArray(int size) {
			return new PersonalRetain[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeParcelable writes the listener's class name ahead of its data.
		dest.writeParcelable(paymentListener, flags);
	}
}
