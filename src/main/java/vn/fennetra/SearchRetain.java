/*
 * Pairs the deal list listener and the payment listener so the search screen gets both in one
 * argument; writeToParcel writes them as Parcelables, listDealListener first, and a reader has to
 * take them in that order.
 */
package vn.fennetra;

import android.os.Parcel;
import android.os.Parcelable;

import vn.fennetra.adapter.CategoryAdapter;

/**
 * Carries the listeners of the deal search screen; a picked deal opens through listDealListener.
 */
class SearchRetain implements Parcelable {

	protected CategoryAdapter.ListDealListener listDealListener;

	protected PaymentFragment.PaymentListener paymentListener;

	public SearchRetain(CategoryAdapter.ListDealListener listDealListener,
			PaymentFragment.PaymentListener paymentListener) {
		this.listDealListener = listDealListener;
		this.paymentListener = paymentListener;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(listDealListener, flags);
		dest.writeParcelable(paymentListener, flags);
	}
}
