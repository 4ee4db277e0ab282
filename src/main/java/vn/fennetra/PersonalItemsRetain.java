/*
 * Carries a deal listener, a payment listener and an image loader to PersonalItemsFragment as a
 * Parcelable inside its arguments. The three-argument constructor keeps the objects it is given.
 * CREATOR builds copies through the Parcel constructor, which restores only the loader.
 */
package vn.fennetra;

import android.os.Parcel;
import android.os.Parcelable;

import com.nostra13.universalimageloader.core.ImageLoader;

import vn.fennetra.adapter.CategoryAdapter;

class PersonalItemsRetain implements Parcelable {
    protected CategoryAdapter.ListDealListener listDealListener;
    protected PaymentFragment.PaymentListener paymentListener;
    protected ImageLoader mImageLoader;

    public PersonalItemsRetain(ImageLoader mImageLoader, CategoryAdapter.ListDealListener listDealListener, PaymentFragment.PaymentListener paymentListener) {
        this.mImageLoader = mImageLoader;
        this.listDealListener = listDealListener;
        this.paymentListener = paymentListener;
    }

    public PersonalItemsRetain(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        // Zero says the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Nothing plain is written, so a copy read back has null listeners; the loader is the app's
     * shared one.
     */
    private void readFromParcel(Parcel in) {
        mImageLoader = ImageLoader.getInstance();
    }

    /**
     * Android looks for this static field by name to build copies; each copy goes through the
     * Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public PersonalItemsRetain createFromParcel(Parcel in) {
            return new PersonalItemsRetain(in);
        }

        public PersonalItemsRetain[] newArray(int size) {
            return new PersonalItemsRetain[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the two listeners; the loader is not written, since the read side takes the
        // shared instance.
        dest.writeParcelable(listDealListener, flags);
        dest.writeParcelable(paymentListener, flags);
    }
}
