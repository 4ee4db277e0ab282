package vn.fennetra;

import android.os.Parcel;
import android.os.Parcelable;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Parcelable holder of the detail screen's state. mImageLoader is not written to the parcel, and
 * only id is read back from it.
 */
class DealDetailRetain implements Parcelable {
	protected ImageLoader mImageLoader;
	protected DealDetailFragment.DealDetailListener detailListener;
	protected HomePageFragment.HomeFragmentListener homeListener;
	protected String id;

	public DealDetailRetain(ImageLoader mImageLoader,
			DealDetailFragment.DealDetailListener detailListener, String id,
			HomePageFragment.HomeFragmentListener homeListener) {
		super();
		this.mImageLoader = mImageLoader;
		this.detailListener = detailListener;
		this.homeListener = homeListener;
		this.id = id;
	}

	public DealDetailRetain(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public DealDetailRetain createFromParcel(Parcel in) {
			return new DealDetailRetain(in);
		}

		@Override
		public DealDetailRetain[] newArray(int size) {
			return new DealDetailRetain[size];
		}
	};

	private void readFromParcel(Parcel in) {
		this.id = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes id first, then the detail listener and the home listener.
		dest.writeString(id);
		dest.writeParcelable(detailListener, flags);
		dest.writeParcelable(homeListener, flags);
	}
}
