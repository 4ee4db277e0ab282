/*
 * Carries the home screen's listener inside a Parcelable so it can ride in the menu fragment's
 * arguments bundle, where every menu click reads homeFragmentListener.
 */
package vn.fennetra;

import android.os.Parcel;
import android.os.Parcelable;

class MenuFacebookRetain implements Parcelable{
    protected HomePageFragment.HomeFragmentListener homeFragmentListener;

    public MenuFacebookRetain(HomePageFragment.HomeFragmentListener homeFragmentListener){
        this.homeFragmentListener = homeFragmentListener;
    }

	public MenuFacebookRetain() {
	}

	@Override
    public int describeContents() {
        return 0;
    }

    public MenuFacebookRetain(Parcel in){
        readFromParcel(in);
    }
    
    private void readFromParcel(Parcel in){
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the listener as a nested Parcelable and passes the caller's flags on.
        dest.writeParcelable(homeFragmentListener, flags);
    }

    /**
     * createFromParcel builds instances through the Parcel constructor, and newArray returns an
     * array of the requested size holding only nulls.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public MenuFacebookRetain createFromParcel(Parcel in) {
            return new MenuFacebookRetain(in);
        }

        public MenuFacebookRetain[] newArray(int size) {
            return new MenuFacebookRetain[size];
        }
    };
}
