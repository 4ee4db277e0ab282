/*
 * Bundles the sliding-menu control, the paper-refresh callback and the navigation listener into
 * one Parcelable so the login fragment can receive them through its arguments.
 */
package vn.fennetra;

import android.os.Parcel;
import android.os.Parcelable;

import vn.fennetra.utils.LoadingImage;
import vn.fennetra.utils.OnOpenMenu;

public class LoginRetain implements Parcelable {
	protected OnOpenMenu onOpenMenu;
	protected LoadingImage.OnRefreshPaper onRefreshPaper;
	protected LoginOverLayFragment.LoginListener loginListener;

	public LoginRetain(LoadingImage.OnRefreshPaper onRefreshPaper,
			LoginOverLayFragment.LoginListener loginListener, OnOpenMenu onOpenMenu) {
		this.onRefreshPaper = onRefreshPaper;
		this.loginListener = loginListener;
		this.onOpenMenu = onOpenMenu;
	}

	public int describeContents() {
		return 0;
	}

	private void readFromParcel(Parcel parcel) {
	}

	public LoginRetain(Parcel parcel) {
		readFromParcel(parcel);
	}

	/**
	 * Rebuilds instances through the Parcel constructor; newArray allocates an array of the right
	 * type.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public LoginRetain createFromParcel(Parcel in) {
			return new LoginRetain(in);
		}

		public LoginRetain[] newArray(int size) {
			return new LoginRetain[size];
		}

	};

	/**
	 * Written in the order refresh callback, login listener, menu control; any reader has to use
	 * the same order.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(onRefreshPaper, flags);
		dest.writeParcelable(loginListener, flags);
		dest.writeParcelable(onOpenMenu, flags);
	}

}
