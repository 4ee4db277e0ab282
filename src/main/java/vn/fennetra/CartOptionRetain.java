/*
 * Carries a deal's id, image, title, total and meta strings, plus an image loader and a deal
 * listener, into CartOptionOverlayFragment through a Bundle. The first constructor fills every
 * field. The Parcel constructor restores only the five strings, in the order writeToParcel writes
 * them.
 */
package vn.fennetra;

import android.os.Parcel;
import android.os.Parcelable;

import com.nostra13.universalimageloader.core.ImageLoader;

import vn.fennetra.adapter.CategoryAdapter;

class CartOptionRetain implements Parcelable {
	protected ImageLoader imageLoader;
	protected CategoryAdapter.ListDealListener listDealListener;
	protected String id;
	protected String image;
	protected String title;
	protected String total;
	protected String meta;
	
	/**
	 * The argument order is meta then total, unlike the field and parcel order.
	 */
	public CartOptionRetain(ImageLoader imageLoader, CategoryAdapter.ListDealListener listDealListener, String id, String image, String title, String meta, String total) {
		this.imageLoader = imageLoader;
		this.listDealListener = listDealListener;
		this.meta = meta;
		this.id = id;
		this.title = title;
		this.image = image;
		this.total = total;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public CartOptionRetain(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Reads must follow the write order: id, image, title, total, meta. The parcelable written
	 * after them is not read back.
	 */
	private void readFromParcel(Parcel in) {
		id = in.readString();
		image = in.readString();
		title = in.readString();
		total = in.readString();
		meta = in.readString();
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * Android uses this to rebuild instances when unmarshalling a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public CartOptionRetain createFromParcel(Parcel in) {
			return new CartOptionRetain(in);
		}

		public CartOptionRetain[] newArray(int size) {
			return new CartOptionRetain[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The deal data is written and read back, and a copy read back takes the app's shared
		// image loader; the listener survives only while the Bundle is not marshalled.
		dest.writeString(id);
		dest.writeString(image);
		dest.writeString(title);
		dest.writeString(total);
		dest.writeString(meta);
		dest.writeParcelable(listDealListener, flags);
	}
}
