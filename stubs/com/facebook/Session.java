// Stand-in for the Facebook SDK 3 com.facebook.Session: nobody is signed in to Facebook unless a test calls signInForTest.
package com.facebook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class Session {

	public interface StatusCallback {
		public void call(Session session, SessionState state, Exception exception);
	}

	private static Session activeSession;
	// the Facebook account a test signed in (id, email, name); null while nobody is
	private static Map<String, String> testAccount;
	// callbacks that follow whichever session is active (a UiLifecycleHelper between onResume and onPause)
	static final List<StatusCallback> activeSessionCallbacks = new ArrayList<StatusCallback>();

	private SessionState state = SessionState.CREATED;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private List<String> permissions = Collections.emptyList();
	private Map<String, String> account;

	/**
	 * The context is ignored here, while the SDK's Session reads the application id and the cached
	 * token through it.
	 */
	public Session(Context context) {
	}

	/**
	 * Test hook, for tests only: signs this Facebook account in, so that the next login through the
	 * stand-in opens with it. A null id signs nobody in again.
	 */
	public static void signInForTest(String id, String email, String name) {
		testAccount = null;
		if (id != null) {
			testAccount = new HashMap<String, String>();
			testAccount.put("id", id);
			testAccount.put("email", email);
			testAccount.put("name", name);
		}
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		// without the login UI only an account that is already signed in opens
		if (!allowLoginUI && testAccount == null) {
			return null;
		}
		Session session = new Session(activity);
		setActiveSession(session);
		session.openForRead(Collections.<String> emptyList(), callback);
		return session;
	}

	/** Logs in: opens with the signed-in account, or fails when nobody is signed in. */
	public void openForRead(List<String> readPermissions, StatusCallback callback) {
		// Goes straight to OPENED or CLOSED_LOGIN_FAILED and takes the permissions and callback
		// directly. The SDK's openForRead takes an OpenRequest and passes through OPENING first.
		callbacks.add(callback);
		permissions = readPermissions;
		if (testAccount != null) {
			account = testAccount;
			setState(SessionState.OPENED, null);
		} else {
			setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookOperationCanceledException(
					"No Facebook account is signed in"));
		}
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	// no login activity is ever started, so no result belongs to the session
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void closeAndClearTokenInformation() {
		if (!state.isClosed()) {
			account = null;
			setState(SessionState.CLOSED, null);
		}
	}

	// the /me fields of the account; the e-mail only with the "email" permission
	JSONObject me() {
		Map<String, String> fields = new HashMap<String, String>(account);
		if (!permissions.contains("email")) {
			fields.remove("email");
		}
		fields.values().removeAll(Collections.singleton(null));
		return new JSONObject(fields);
	}

	private void setState(final SessionState newState, final Exception exception) {
		state = newState;
		final List<StatusCallback> targets = new ArrayList<StatusCallback>(callbacks);
		if (this == activeSession) {
			targets.addAll(activeSessionCallbacks);
		}
		// as in the SDK, the callbacks run later on the main thread
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (StatusCallback callback : targets) {
					callback.call(Session.this, newState, exception);
				}
			}
		});
	}
}
