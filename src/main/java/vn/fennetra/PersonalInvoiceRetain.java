/*
 * Bundles the image loader and the two listeners the invoice screens use, so one object can be
 * handed to their fragments through arguments as a Parcelable. The main constructor stores all
 * three; the Parcel constructor goes through readFromParcel.
 */
package vn.fennetra;

import android.os.Parcel;
import android.os.Parcelable;

import com.nostra13.universalimageloader.core.ImageLoader;

import vn.fennetra.adapter.CategoryAdapter;

class PersonalInvoiceRetain implements Parcelable
{
	/**
	 * Used by the invoice list to open an order's detail through startDetail.
	 */
	protected CategoryAdapter.ListDealListener listDealListener;
	/**
	 * The invoice list calls its backOverlayListener after opening a detail.
	 */
	protected PaymentFragment.PaymentListener paymentListener;
	/**
	 * Draws each row's image in the invoice list.
	 */
	protected ImageLoader mImageLoader;
	
	
	public PersonalInvoiceRetain (
		ImageLoader 		imageLoader,
		CategoryAdapter.ListDealListener	listDealListener,
		PaymentFragment.PaymentListener		paymentListener
	)
	{

		
		mImageLoader 		= imageLoader;
		this.listDealListener 	= listDealListener;
		this.paymentListener 	= paymentListener;
		
	}
	
	
	public PersonalInvoiceRetain(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so the flags are 0.
		return 0;
	}

	/**
	 * Nothing plain is written, so a copy read back has null listeners; the loader is the app's
	 * shared one.
	 */
	private void readFromParcel(Parcel in) {
		mImageLoader = ImageLoader.getInstance();
	}

	/**
	 * Android finds this CREATOR when unparcelling, so it must stay public, static and named
	 * CREATOR.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public PersonalInvoiceRetain createFromParcel(Parcel in) {
			return new PersonalInvoiceRetain(in);
		}

		public PersonalInvoiceRetain[] newArray(int size) {
			return new PersonalInvoiceRetain[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeParcelable accepts only Parcelable values, so both listener types must implement
		// Parcelable.
		dest.writeParcelable( listDealListener, flags ); 

		dest.writeParcelable( paymentListener, flags );
				
	}

	

}
