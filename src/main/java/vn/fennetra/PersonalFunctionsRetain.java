package vn.fennetra;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Carries the title view, payment listener and optional image loader for
 * PersonalFunctionsFragment.
 */
class PersonalFunctionsRetain implements Parcelable {
	
	protected TextView typeTitle;
	protected PaymentFragment.PaymentListener paymentListener;
	protected ImageLoader mImageLoader;

	public PersonalFunctionsRetain(TextView typeTitle, PaymentFragment.PaymentListener paymentListener) {
		this.typeTitle = typeTitle;
		this.paymentListener = paymentListener;
	}
	
	public PersonalFunctionsRetain(TextView typeTitle, PaymentFragment.PaymentListener paymentListener, ImageLoader mImageLoader) {
		this.typeTitle = typeTitle;
		this.paymentListener = paymentListener;
		this.mImageLoader = mImageLoader;
	}

	@Override
	public int describeContents() {

		return 0;
	}

	public PersonalFunctionsRetain(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * The listener is the activity, which writes nothing, so it is not read back: a copy read
	 * from a parcel has no title, listener or loader, as LoginRetain's has none.
	 */
	private void readFromParcel(Parcel in) {
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public PersonalFunctionsRetain createFromParcel(Parcel in) {
			return new PersonalFunctionsRetain(in);
		}

		public PersonalFunctionsRetain[] newArray(int size) {
			return new PersonalFunctionsRetain[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// Only paymentListener is written. typeTitle and mImageLoader (a view and the loader)
		// can't be parceled.
		dest.writeParcelable(paymentListener, flags);
	}

}
