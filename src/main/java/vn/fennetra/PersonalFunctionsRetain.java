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

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// Only paymentListener is written. typeTitle and mImageLoader are never parceled.
		dest.writeParcelable(paymentListener, flags);
	}

}
