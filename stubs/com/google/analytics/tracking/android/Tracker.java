// Stand-in for Google Analytics v2 com.google.analytics.tracking.android.Tracker: nothing is tracked or sent.
package com.google.analytics.tracking.android;

public class Tracker {

	Tracker() {
	}

	public void trackView(String appScreen) {
	}

	public void trackEvent(String category, String action, String label, Long value) {
	}
}
