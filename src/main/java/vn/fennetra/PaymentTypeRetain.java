package vn.fennetra;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

class PaymentTypeRetain implements Parcelable {

	protected View slide;
	protected TextView typeTitle;
	protected PaymentFragment.PaymentListener paymentListener;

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

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(slide);
		dest.writeValue(typeTitle);
		dest.writeParcelable(paymentListener, flags);
	}
}
