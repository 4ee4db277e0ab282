// Stand-in for the Facebook SDK 3 com.facebook.widget.LoginButton: a click logs in (or out) through the stand-in Session and hands the fetched user to the UserInfoChangedCallback.
package com.facebook.widget;

import java.util.Collections;
import java.util.List;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

public class LoginButton extends Button {

	public interface UserInfoChangedCallback {
		public void onUserInfoFetched(GraphUser user);
	}

	private UserInfoChangedCallback userInfoChangedCallback;
	private Fragment parentFragment;
	private List<String> readPermissions = Collections.emptyList();

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Session session = Session.getActiveSession();
				if (session != null && session.isOpened()) {
					// Logs out at once, while the SDK's button first asks for confirmation.
					session.closeAndClearTokenInformation();
				} else {
					session = new Session(getContext());
					Session.setActiveSession(session);
					session.openForRead(readPermissions, new Session.StatusCallback() {
						@Override
						public void call(Session openedSession, SessionState state, Exception exception) {
							fetchUserInfo(openedSession);
						}
					});
				}
			}
		});
	}

	// the user of an open session, or null once it is closed
	private void fetchUserInfo(Session session) {
		if (!session.isOpened()) {
			userInfoChangedCallback.onUserInfoFetched(null);
			return;
		}
		Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
			@Override
			public void onCompleted(GraphUser user, Response response) {
				userInfoChangedCallback.onUserInfoFetched(user);
			}
		});
	}

	public void setUserInfoChangedCallback(UserInfoChangedCallback userInfoChangedCallback) {
		this.userInfoChangedCallback = userInfoChangedCallback;
	}

	/** the fragment the login is started from */
	public void setFragment(Fragment fragment) {
		parentFragment = fragment;
	}

	public void setReadPermissions(List<String> permissions) {
		readPermissions = permissions;
	}
}
