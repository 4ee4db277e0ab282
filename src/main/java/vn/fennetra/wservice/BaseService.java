/*
 * Shared base for the service classes: it holds the Android Context set after construction,
 * supplies APP_KEY as the client id for request URLs, and checks connectivity through that
 * context.
 */
package vn.fennetra.wservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public abstract class BaseService implements IBaseService {

	/**
	 * The one salt and app key for every password hash and check the app sends.
	 */
	public static final String PASSWORD_KEY = "YOUR_PASSWORD_SALT";
	public static final String APP_KEY = "YOUR_APP_KEY";

	private Context context;

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public String getClientId() {
		return APP_KEY;
	}

	/**
	 * Needs setContext first, else context is null and this throws; false when no network is
	 * active or the active one is not connected.
	 */
	public boolean isInternetAvailable() {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

}
