package vn.fennetra;

import android.os.Parcel;
import android.os.Parcelable;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Parcelable holder of the detail screen's state. mImageLoader is not written to the parcel, and
 * only pos is read back from it.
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
		this.pos = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes pos first, then the detail listener and the home listener.
		dest.writeString(pos);
		dest.writeParcelable(detailListener, flags);
		dest.writeParcelable(homeListener, flags);
	}
}
