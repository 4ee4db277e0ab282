/*
 * Carries the home fragment's callbacks, image loader and timer in one Parcelable so
 * HomePageFragment.newInstance can put them in the fragment's argument Bundle.
 */
package vn.fennetra;

import android.os.Parcel;
import android.os.Parcelable;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Timer;

import vn.fennetra.adapter.CategoryAdapter;
import vn.fennetra.utils.LoadingImage;
import vn.fennetra.utils.OnOpenMenu;

class HomePageRetain implements Parcelable {
    protected HomePageFragment.HomeFragmentListener homeFragmentListener;
    protected CategoryAdapter.ListDealListener listDealListener;
    protected ImageLoader mImageLoader;
    protected Timer timer;
    protected LoadingImage.OnRefreshPaper onRefreshPaper;
    protected OnOpenMenu onOpenMenu;

    /**
     * Stores every collaborator as given; fields are protected so HomePageFragment reads them
     * directly.
     */
    public HomePageRetain(ImageLoader mImageLoader, HomePageFragment.HomeFragmentListener homeFragmentListener, LoadingImage.OnRefreshPaper onRefreshPaper, Timer timer, OnOpenMenu onOpenMenu, CategoryAdapter.ListDealListener listDealListener) {
        this.mImageLoader = mImageLoader;
        this.homeFragmentListener = homeFragmentListener;
        this.listDealListener = listDealListener;
        this.onRefreshPaper = onRefreshPaper;
        this.timer = timer;
        this.onOpenMenu = onOpenMenu;
    }

    /**
     * Rebuilds an instance from a parcel through readFromParcel.
     */
    public HomePageRetain(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by Android to recreate instances from a parcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public HomePageRetain createFromParcel(Parcel in) {
            return new HomePageRetain(in);
        }

        public HomePageRetain[] newArray(int size) {
            return new HomePageRetain[size];
        }
    };

    /**
     * Only the image loader is set here, from ImageLoader.getInstance(); the listener, callback
     * and menu fields written in writeToParcel are not read back and stay null.
     */
    private void readFromParcel(Parcel in) {
        mImageLoader = ImageLoader.getInstance();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only these three members are written. The timer and listDealListener are not parcelled,
        // so they exist only while the Bundle holds this same object; a copy read back takes the
        // app's shared image loader.
        dest.writeParcelable(homeFragmentListener, flags);
        dest.writeParcelable(onRefreshPaper, flags);
        dest.writeParcelable(onOpenMenu, flags);
    }
}
