/*
 * Carries the login listener and the email to prefill into the register fragment as a Parcelable
 * argument, with CREATOR rebuilding instances through the Parcel constructor.
 */
package vn.fennetra;

import android.os.Parcel;
import android.os.Parcelable;

class RegisterRetain implements Parcelable { 

	protected LoginOverLayFragment.LoginListener loginListener; 
	public String mEmail;
	
	public RegisterRetain(LoginOverLayFragment.LoginListener _loginListener, String _mEmail) {
		loginListener = _loginListener; 
		mEmail = _mEmail;
	}

	public RegisterRetain(Parcel parcel) {
		readFromParcel(parcel);
	}
 
	@Override
	public int describeContents() {
		return 0;
	}

	private void readFromParcel(Parcel parcel) {

	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written in this order, email first and then listener, so any reader must consume them in
		// the same order.
		dest.writeString(mEmail);
		dest.writeParcelable(loginListener, flags); 
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public RegisterRetain createFromParcel(Parcel in) {
			return new RegisterRetain(in);
		}

		@Override
		public RegisterRetain[] newArray(int size) {
			return new RegisterRetain[size];
		}
	};
}
