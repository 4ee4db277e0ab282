/*
 * Carries the image loader and the deal, payment, refresh and sliding listeners into
 * SlidingFragment, which stores it in its arguments Bundle under ARGUMENTS. As a Parcelable it
 * writes the four listeners, but reading a parcel only sets the shared ImageLoader instance.
 */
package vn.fennetra;

import android.os.Parcel;
import android.os.Parcelable;

import com.nostra13.universalimageloader.core.ImageLoader;

import vn.fennetra.adapter.CategoryAdapter;
import vn.fennetra.utils.LoadingImage;

/**
 * Danh sách cần lưu lại khi Slide xuống.
 */
class SlidingRetain implements Parcelable {

	protected ImageLoader mImageLoader;

	protected CategoryAdapter.ListDealListener listDealListener;
	protected PaymentFragment.PaymentListener paymentListener;
	protected LoadingImage.OnRefreshPaper onRefreshPaper;
	protected SlidingFragment.SlidingLitener slidingLitener;

	public SlidingRetain(ImageLoader mImageLoader,
			CategoryAdapter.ListDealListener listDealListener,
			PaymentFragment.PaymentListener paymentListener,
			LoadingImage.OnRefreshPaper onRefreshPaper,
			SlidingFragment.SlidingLitener slidingLitener) {
		super();
		this.mImageLoader = mImageLoader;
		this.listDealListener = listDealListener;
		this.paymentListener = paymentListener;
		this.onRefreshPaper = onRefreshPaper;
		this.slidingLitener = slidingLitener;
	}

	public SlidingRetain(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Rebuilds through the Parcel constructor, so a copy holds only the shared loader.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public SlidingRetain createFromParcel(Parcel in) {
			return new SlidingRetain(in);
		}

		public SlidingRetain[] newArray(int size) {
			return new SlidingRetain[size];
		}
	};

	/**
	 * Reads nothing from the parcel; the listener fields of a rebuilt copy stay null, and the
	 * values written by writeToParcel are left unread.
	 */
	private void readFromParcel(Parcel in) {
		mImageLoader = ImageLoader.getInstance();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes only the four listeners, in this order. mImageLoader is not written: a copy read
	 * back takes the app's shared loader.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(this.listDealListener, flags);
		dest.writeParcelable(this.paymentListener, flags);
		dest.writeParcelable(this.onRefreshPaper, flags);
		dest.writeParcelable(this.slidingLitener, flags);
	}

}
