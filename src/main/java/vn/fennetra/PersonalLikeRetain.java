/*
 * Carries an ImageLoader and two listener callbacks as a Parcelable, so that one instance can
 * travel in a fragment's arguments Bundle. The listeners reach the receiving fragment only when
 * that same in-memory object is handed back. Rebuilding from a Parcel goes through CREATOR, the
 * Parcel constructor and readFromParcel.
 */
package vn.fennetra;

import android.os.Parcel;
import android.os.Parcelable;

import com.nostra13.universalimageloader.core.ImageLoader;

import vn.fennetra.adapter.CategoryAdapter;

class PersonalLikeRetain implements Parcelable {

	protected ImageLoader mImageLoader;

	protected CategoryAdapter.ListDealListener listDealListener;
	protected PaymentFragment.PaymentListener paymentListener;

	public PersonalLikeRetain(ImageLoader imageLoader, CategoryAdapter.ListDealListener listDealListener, PaymentFragment.PaymentListener paymentListener) {

		this.mImageLoader = imageLoader;
		this.listDealListener = listDealListener;
		this.paymentListener = paymentListener;
	}

	public PersonalLikeRetain(Parcel in) {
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

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public PersonalLikeRetain createFromParcel(Parcel in) {
			return new PersonalLikeRetain(in);
		}

		public PersonalLikeRetain[] newArray(int size) {
			return new PersonalLikeRetain[size];
		}
	};

	/**
	 * Left empty to match readFromParcel, which consumes nothing from the parcel.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
