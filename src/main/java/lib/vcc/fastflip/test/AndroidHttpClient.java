/*
 * The constructor is private, so newInstance is the only way to build one; it puts the timeouts
 * and the user agent into the params passed to DefaultHttpClient.
 */
package lib.vcc.fastflip.test;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Apache HttpClient 4.5 client with a user agent and connect and socket timeouts, in place of the
 * platform's android.net.http.AndroidHttpClient. Its params are read on every request, so
 * timeouts set after newInstance still apply.
 */
public class AndroidHttpClient extends DefaultHttpClient {

	private AndroidHttpClient(HttpParams params) {
		super(params);
	}

	public static AndroidHttpClient newInstance(String userAgent, int timeout) {
		HttpParams params = new BasicHttpParams();
		// One value, in milliseconds, bounds both the connection setup and each socket read; 0
		// means no limit.
		HttpConnectionParams.setConnectionTimeout(params, timeout);
		HttpConnectionParams.setSoTimeout(params, timeout);
		HttpProtocolParams.setUserAgent(params, userAgent);
		return new AndroidHttpClient(params);
	}
}
