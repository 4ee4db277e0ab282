// Stand-in for the Facebook SDK 3 com.facebook.Request: the /me request answers with the account the session is open with.
package com.facebook;

import org.json.JSONObject;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

	public interface GraphUserCallback {
		public void onCompleted(GraphUser user, Response response);
	}

	/** Answers later on the main thread; the user is null unless the session is open. */
	public static void executeMeRequestAsync(Session session, final GraphUserCallback callback) {
		// No network request is made. The user comes from the session's stored account, while the
		// SDK queries the Graph API and returns a task.
		final JSONObject me = session.isOpened() ? session.me() : null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(me == null ? null : new GraphUser() {
					@Override
					public Object getProperty(String propertyName) {
						return me.opt(propertyName);
					}

					@Override
					public JSONObject getInnerJSONObject() {
						return me;
					}
				}, new Response());
			}
		});
	}
}
