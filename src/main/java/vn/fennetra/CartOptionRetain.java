package vn.fennetra;

import android.os.Parcel;
import android.os.Parcelable;

import com.nostra13.universalimageloader.core.ImageLoader;

import vn.fennetra.adapter.CategoryAdapter;

/**
 * Carries deal data and live references into the overlay fragment through its arguments.
 */
class CartOptionRetain implements Parcelable {
	protected ImageLoader imageLoader;
	protected CategoryAdapter.ListDealListener listDealListener;
	protected String id;
	protected String image;
	protected String title;
	protected String total;
	protected String meta;
	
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

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only listDealListener is written; the other fields survive only while the Bundle is not
		// marshalled.
		dest.writeParcelable(listDealListener, flags);
	}
}
