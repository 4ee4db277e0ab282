/*
 * Holds the confirmation screen's data as seven strings plus an image loader, and is parcelable so
 * it can travel in PaymentSuccess's arguments. The strings are written and read in the same order.
 * The loader is never parceled, so a rebuilt copy uses ImageLoader.getInstance().
 */
package vn.fennetra;

import android.os.Parcel;
import android.os.Parcelable;

import com.nostra13.universalimageloader.core.ImageLoader;

class PaymentSuccessRetain implements Parcelable {
	protected ImageLoader imageLoader;
	protected String id, amount, price, feeShip, totalPrice, title, url;

	/**
	 * url comes before title in this parameter list, but the parcel order puts title before url;
	 * callers must follow the parameter order.
	 */
	public PaymentSuccessRetain(ImageLoader imageLoader, String id,
			String amount, String price, String feeShip, String totalPrice,
			String url, String title) {
		this.imageLoader = imageLoader;
		this.id = id;
		this.amount = amount;
		this.price = price;
		this.feeShip = feeShip;
		this.totalPrice = totalPrice;
		this.title = title;
		this.url = url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public PaymentSuccessRetain(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Must mirror writeToParcel exactly: id, amount, price, feeShip, totalPrice, title, url.
	 */
	private void readFromParcel(Parcel in) {
		id = in.readString();
		amount = in.readString();
		price = in.readString();
		feeShip = in.readString();
		totalPrice = in.readString();
		title = in.readString();
		url = in.readString();
		imageLoader = ImageLoader.getInstance();
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public PaymentSuccessRetain createFromParcel(Parcel in) {
			return new PaymentSuccessRetain(in);
		}

		public PaymentSuccessRetain[] newArray(int size) {
			return new PaymentSuccessRetain[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// the image loader cannot be written to a parcel; a copy read back takes the shared one
		dest.writeString(id);
		dest.writeString(amount);
		dest.writeString(price);
		dest.writeString(feeShip);
		dest.writeString(totalPrice);
		dest.writeString(title);
		dest.writeString(url);
	}

}
