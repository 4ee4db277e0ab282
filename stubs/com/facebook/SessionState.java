// Stand-in for the Facebook SDK 3 com.facebook.SessionState.
package com.facebook;

public enum SessionState {
	/**
	 * Lacks the SDK's OPENING and token states.
	 */
	CREATED, OPENED, CLOSED_LOGIN_FAILED, CLOSED;

	public boolean isOpened() {
		return this == OPENED;
	}

	public boolean isClosed() {
		return this == CLOSED_LOGIN_FAILED || this == CLOSED;
	}
}
