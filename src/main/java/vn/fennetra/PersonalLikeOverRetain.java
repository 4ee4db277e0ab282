package vn.fennetra;

import android.os.Parcel;
import android.os.Parcelable;

import com.nostra13.universalimageloader.core.ImageLoader;

import vn.fennetra.adapter.CategoryAdapter;

/**
 * Holds the image loader and the listeners the favourite screens call. It reaches them as a
 * Parcelable fragment argument.
 */
class PersonalLikeOverRetain implements Parcelable{

	protected ImageLoader mImageLoader;

	protected CategoryAdapter.ListDealListener listDealListener;

	protected PaymentFragment.PaymentListener paymentListener;

	public PersonalLikeOverRetain(ImageLoader imageLoader,
			CategoryAdapter.ListDealListener listDealListener , PaymentFragment.PaymentListener paymentListener) {
		this.mImageLoader = imageLoader;
		this.listDealListener = listDealListener;
		this.paymentListener = paymentListener;

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}



}
