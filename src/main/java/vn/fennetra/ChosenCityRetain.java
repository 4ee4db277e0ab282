/*
 * Holds no fields, so writeToParcel writes nothing and readFromParcel reads nothing; an instance
 * rebuilt through CREATOR matches one made with the empty constructor.
 */
package vn.fennetra;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Argument of ChosenCityFragment. The chooser needs no listener: it reports the choice through
 * GlobalVariable, Preference and the "vcc.com.fennetra.choose" broadcast.
 */
class ChosenCityRetain implements Parcelable {

	public ChosenCityRetain() {
	}

	public ChosenCityRetain(Parcel in) {
		readFromParcel(in);
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public ChosenCityRetain createFromParcel(Parcel in) {
			return new ChosenCityRetain(in);
		}

		public ChosenCityRetain[] newArray(int size) {
			return new ChosenCityRetain[size];
		}
	};

	private void readFromParcel(Parcel in) {
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so there are no content flags.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
