package vn.fennetra;

import android.os.Parcel;
import android.os.Parcelable;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Parcelable holder of the detail screen's state. mImageLoader is not written to the parcel.
 */
class DealDetailRetain implements Parcelable {
	protected ImageLoader mImageLoader;
	protected DealDetailFragment.DealDetailListener detailListener;
	protected HomePageFragment.HomeFragmentListener homeListener;
	protected String pos;

	public DealDetailRetain(ImageLoader mImageLoader,
			DealDetailFragment.DealDetailListener detailListener, String pos,
			HomePageFragment.HomeFragmentListener homeListener) {
		super();
		this.mImageLoader = mImageLoader;
		this.detailListener = detailListener;
		this.homeListener = homeListener;
		this.pos = pos;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes pos first, then the detail listener and the home listener.
		dest.writeString(pos);
		dest.writeParcelable(detailListener, flags);
		dest.writeParcelable(homeListener, flags);
	}
}
