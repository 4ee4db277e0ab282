/*
 * Bundles the image loader, the deal-list listener and the payment listener that the overlay
 * favourites fragment needs, so they can travel in a fragment's arguments as a Parcelable. The
 * object built directly keeps all three references, while a copy made from a Parcel gets only the
 * shared image loader.
 */
package vn.fennetra;

import android.os.Parcel;
import android.os.Parcelable;

import com.nostra13.universalimageloader.core.ImageLoader;

import vn.fennetra.adapter.CategoryAdapter;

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

	public PersonalLikeOverRetain(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Nothing is written, so a copy read back has null listeners; the loader is the app's shared
	 * one.
	 */
	private void readFromParcel(Parcel in) {
		mImageLoader = ImageLoader.getInstance();
	}

	/**
	 * Each copy is rebuilt through the Parcel constructor, and newArray returns an array of nulls
	 * of the requested size.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public PersonalLikeOverRetain createFromParcel(Parcel in) {
			return new PersonalLikeOverRetain(in);
		}

		public PersonalLikeOverRetain[] newArray(int size) {
			return new PersonalLikeOverRetain[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}



}
