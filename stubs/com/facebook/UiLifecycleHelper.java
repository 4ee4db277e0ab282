// Stand-in for the Facebook SDK 3 com.facebook.UiLifecycleHelper: keeps an active Session and hands its state changes to the callback while resumed.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {

	private final Activity activity;
	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
		// The saved state is ignored, while the SDK restores a saved session from it.
		if (Session.getActiveSession() == null) {
			Session.setActiveSession(new Session(activity));
		}
	}

	public void onResume() {
		Session.activeSessionCallbacks.add(callback);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, data);
	}

	public void onPause() {
		Session.activeSessionCallbacks.remove(callback);
	}

	// the stand-in keeps no token, so there is nothing to save
	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
	}
}
