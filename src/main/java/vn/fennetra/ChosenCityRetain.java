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

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
