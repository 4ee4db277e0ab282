/*
 * Shows a login screen that accepts either an email and password or a Facebook sign-in, checks the
 * credentials with a web service on a background thread, and hands the outcome back to the UI
 * thread through mHandler. onCreate builds the UiLifecycleHelper and closes any active Facebook
 * session. onCreateView reads the LoginRetain from the arguments and looks up the views;
 * onViewCreated then applies saved preferences and wires listeners, so the lookup must come first.
 * Both login paths end in a ResultPoster or a register call, which hides the progress bar,
 * re-enables the buttons on failure and routes through loginRetain.loginListener to the home page
 * or to registration.
 */
package vn.fennetra;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.zentalix.android.flipfragment.OverLayFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vn.fennetra.dto.LoginItem;
import vn.fennetra.dto.UpdateItem;
import vn.fennetra.utils.GlobalVariable;
import vn.fennetra.utils.Preference;
import vn.fennetra.utils.Utils;
import vn.fennetra.wservice.IDataUpdateService;
import vn.fennetra.wservice.ILoginFacebookService;
import vn.fennetra.wservice.ILoginService;
import vn.fennetra.wservice.ServiceFactory;

public class LoginOverLayFragment extends OverLayFragment {
	/**
	 * Callbacks read from the fragment arguments by initDataRetain; navigation methods check it
	 * for null before use.
	 */
	private LoginRetain loginRetain;
	/**
	 * Worker thread of the latest login attempt, so stopThread can interrupt it once a result has
	 * been posted.
	 */
	private Thread mThread;
	private static final String TAG = LoginOverLayFragment.class.getSimpleName();
	/**
	 * Suffix appended to the typed password before hashing, and again at the end of the check
	 * string.
	 */
	private static final String USER_PASWORD_KEY = vn.fennetra.wservice.BaseService.PASSWORD_KEY;
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	/**
	 * Argument key under which newInstance stores the LoginRetain and initDataRetain reads it
	 * back; the class-name prefix keeps it apart from other argument keys.
	 */
	private static final String ARGUMENTS = TAG + ":bundle_arguments";
	private UiLifecycleHelper uiHelper;
	private TextView tvTitle;
	private LoginButton loginButton;
	private RelativeLayout rlParent, rlReg;
	private EditText userName, pwd;
	private CheckBox cbShowPWD, cbRemember;
	private RelativeLayout btnLogin;
	private LinearLayout llUpdate;
	private Preference mPreference;
	/**
	 * user, pass and check are written by checkingLogin on the UI thread, then read by its worker
	 * thread; onDestroy clears them.
	 */
	public String user;
	public String pass;
	public String check;
	/**
	 * The Handler binds to the thread that constructs the fragment, the main thread, so runnables
	 * posted from workers run on the UI thread where views may be touched.
	 */
	private Handler mHandler = new Handler();
	private int width, height;
	private InputMethodManager inputManager;
	private ProgressBar progressBar;
	private RelativeLayout llLogin;

	private class LoginFaceComplete extends BroadcastReceiver {

		public static final String ACTION_COMPLETE = "vcc.com.fennetra.action_complete";

		@Override
		public void onReceive(Context context, Intent intent) {

		}

	};

	/**
	 * Receives Facebook session changes from uiHelper and passes them to onSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Each lifecycle override forwards its event to uiHelper so the Facebook session follows
		// the fragment's state.
		uiHelper.onResume();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Facebook login result arrives here and must reach uiHelper, or the session cannot
		// finish opening.
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		// An opened session only shows progress and stores the session globally; the actual login
		// continues in onUserInfoFetched once LoginButton has loaded the user.
		if (state.isOpened()) {
			progressBar.setVisibility(View.VISIBLE);
			GlobalVariable.sessionFB = session;
		} else if (state.isClosed()) {

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// uiHelper must exist before any lifecycle event is forwarded, because every override
		// dereferences it.
		uiHelper = new UiLifecycleHelper(getActivity(), callback);
		uiHelper.onCreate(savedInstanceState);
		// Closing the active session and clearing its token forces a fresh Facebook sign-in each
		// time this screen is created.
		Session openSession = Session.getActiveSession();
		if (openSession != null) {
			openSession.closeAndClearTokenInformation();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.login, container, false);
		// Must run before loginRetain is used on the next line, and requires the fragment to have
		// been built by newInstance so the arguments hold a LoginRetain.
		initDataRetain();
		// Turns off the sliding menu while the login screen is showing.
		loginRetain.onOpenMenu.setSlidingEnable(false);
		getUIElementFromLayout(root);
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Posting defers the measurement until after layout, when getWindowVisibleDisplayFrame
		// reports the real visible area; its top edge is then the status bar height.
		view.post(new Runnable() {
			@Override
			public void run() {
				Rect rect = new Rect();
				Window win = getActivity().getWindow(); // Get the Window
				win.getDecorView().getWindowVisibleDisplayFrame(rect);
				int statusBarHeight = rect.top;
				mPreference.setStatusBarHeight(statusBarHeight);
			}
		});
		// Relies on the views and mPreference that getUIElementFromLayout assigned in
		// onCreateView.
		setElementProperties();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
		if (inputManager != null) {
			inputManager = null;
		}
		// Drops the hashed credentials and check string held from the last attempt.
		user = null;
		pass = null;
		check = null;
		System.gc();
		Runtime.getRuntime().gc();
	}

	/**
	 * Walks the tree depth first, detaching each background drawable's callback, and empties every
	 * ViewGroup only after its children have been visited.
	 */
	public static void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		} else {

		}
	}

	/**
	 * Fetches update info on a new thread, then on the UI thread hides the update panel and
	 * compares the installed versionName with the first returned item. Any difference, compared as
	 * plain strings, opens a dialog whose positive button goes to the store and whose other button
	 * ends the process. The code expects at least one item in the list.
	 */
	private void readDataToUpdate() {
		new Thread() {
			@Override
			public void run() {
				IDataUpdateService bo = ServiceFactory.getService(
						getActivity(), IDataUpdateService.class);
				final ArrayList<UpdateItem> ui = bo.getUpdateInfo();
				this.interrupt();
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						llUpdate.setVisibility(View.GONE);
						String currentVersion = getVersion();
						String newVersion = ui.get(0).version;
						if (!currentVersion.equals(newVersion)
								&& getActivity() != null) {
							Utils.createConfirmDialog(getActivity(),
									"Check update", "update",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialogInterface,
												int position) {
											startPlayStore();

										}
									}, new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialogInterface, int which) {
												System.exit(0);
										}
									}).show();
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Tries the market: URI first; if no app handles it, ActivityNotFoundException falls back to
	 * the web store URL with the same id string.
	 */
	private void startPlayStore() {
		final String appName = "vn.fennetra&feature=search_result#?t=W251bGwsMSwxLDEsInZuLm11YWNodW5nIl0.";
		try {

			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=" + appName)));

		} catch (ActivityNotFoundException anfe) {
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id="
							+ appName)));
		}
	}

	/**
	 * Returns the installed versionName, or an empty string when the package lookup throws
	 * NameNotFoundException.
	 */
	private String getVersion() {
		String version = "";
		try {
			PackageInfo pInfo = getActivity().getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return version;
	}

	private void getUIElementFromLayout(View view) {
		tvTitle = (TextView) view.findViewById(R.id.tvLoginTitle);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		height = Utils.getScreenHeigh(getActivity());
		RelativeLayout.LayoutParams paramTitle = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The title's top margin is 5% of screen height, e.g. 1920 px gives 96 px.
		paramTitle.topMargin = (int) (height * 0.05);
		tvTitle.setLayoutParams(paramTitle);
		llUpdate = (LinearLayout) view.findViewById(R.id.ll_update);
		loginButton = (LoginButton) view.findViewById(R.id.authButton);
		// After Facebook sign-in, LoginButton fetches the user and this callback sends the id and
		// email to the Facebook login service on a worker thread. If the first item has no error,
		// the session id and customer info are stored and the home page opens. An item carrying an
		// error sends the user to registration with the email filled in, and a null or empty list
		// is reported as TIMEOUT.
		loginButton
				.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
					@Override
					public void onUserInfoFetched(final GraphUser user) {

						if (user != null) {
							final String id = (String) user.getProperty("id");
							final String email = (String) user.getProperty("email");

							mThread = new Thread() {
								@Override
								public void run() {
									
									ILoginFacebookService bo = ServiceFactory
											.getService(
													getActivity(),
													ILoginFacebookService.class);
									final ArrayList<LoginItem> pi = bo
											.getLoginItem("YOUR_APP_KEY", email,
													id);
									if (pi != null && pi.size() > 0) {
										if (pi.get(0).error == null) {
											// Globals are set before the post so the home page can
											// see them when ResultPoster switches screens.
											GlobalVariable.sessionId = pi.get(0).sessionId;
											GlobalVariable.cusInfo = pi.get(0);
											mHandler.post(new ResultPoster(null));
										} else if (loginRetain != null) {
											mHandler.post(new Runnable() {
												@Override
												public void run() {
													stopThread();
													loginRetain.loginListener.startRegister(email);
												}
											});

										}
									} else {
										mHandler.post(new ResultPoster(
												ILoginService.IOnLoginCheckingCompleted.LOGIN_ERROR.TIMEOUT));
									}
									// Interrupting itself only sets the flag; run returns right
									// after anyway.
									interrupt();
								}
							};
							mThread.start();
						}

					}
				});

		// Lets LoginButton start its login activity from this fragment, so the result comes back
		// through onActivityResult.
		loginButton.setFragment(this);
		loginButton.setReadPermissions(Arrays.asList("user_likes",
				"user_status", "email"));
		rlReg = (RelativeLayout) view.findViewById(R.id.rlReg);
		rlParent = (RelativeLayout) view.findViewById(R.id.rlLoginParent);
		// Any click listener makes the parent clickable, so taps on the overlay are consumed
		// instead of reaching the views beneath it.
		rlParent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// The register bar is 8% of screen height and pinned to the bottom, e.g. 1920 px gives
		// (int) 153.6 = 153 px.
		RelativeLayout.LayoutParams regParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, (int) (Utils
						.getScreenHeigh(getActivity()) * 0.08));
		regParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlReg.setLayoutParams(regParam);
		userName = (EditText) view.findViewById(R.id.userName);
		userName.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		pwd = (EditText) view.findViewById(R.id.password);
		pwd.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		cbShowPWD = (CheckBox) view.findViewById(R.id.cbShowPWD);
		cbRemember = (CheckBox) view.findViewById(R.id.cbRemember);
		btnLogin = (RelativeLayout) view.findViewById(R.id.btnLogin);
		// Created here because onViewCreated, which runs next, reads the saved flags and
		// credentials from it.
		mPreference = new Preference(getActivity());
		inputManager = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
	}

	private void setElementProperties() {
		boolean show = mPreference.getShowPass();
		cbShowPWD.setChecked(show);
		boolean remember = mPreference.getRememberPass();
		cbRemember.setChecked(remember);
		if (remember) {
			userName.setText(mPreference.getUserName());
			pwd.setText(mPreference.getPass());
		}
		// Unless show-password was saved as true, the field starts with a password input type.
		if (!show) {
			pwd.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		cbShowPWD.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null transformation shows the text in the clear; a
				// PasswordTransformationMethod masks it again.
				PasswordTransformationMethod method = null;
				if (!cbShowPWD.isChecked()) {
					method = new PasswordTransformationMethod();
				}
				pwd.setTransformationMethod(method);
				mPreference.setShowPass(cbShowPWD.isChecked());
			}
		});
		cbRemember.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPreference.setRememberPass(cbRemember.isChecked());
			}
		});
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			// Both login buttons are disabled so no second request starts; they are re-enabled by
			// a failed validation, an error ResultPoster or the dismissed error dialog.
			loginButton.setEnabled(false);
			btnLogin.setEnabled(false);	
			// Remembered credentials are saved as typed before validation runs, so they are stored
			// even when the checks later reject them.
			if (cbRemember.isChecked()) {
					mPreference.setUserName(userName.getText().toString());
					mPreference.setPass(pwd.getText().toString());
				}
				// getCurrentFocus can be null; the catch swallows the resulting exception so the
				// login still goes ahead.
				try {
					inputManager.hideSoftInputFromWindow(getActivity()
							.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
				}
				checkingLogin();
			}
		});
		// IME Next on the user name moves focus to the password field; returning true consumes the
		// action in every case.
		userName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				switch (actionId) {
				case EditorInfo.IME_ACTION_NEXT:
					pwd.focusSearch(View.FOCUS_RIGHT);
					if (pwd != null) {
						// If the password field refuses focus, an IllegalStateException is thrown
						// on the UI thread.
						if (!pwd.requestFocus(View.FOCUS_RIGHT)) {
							throw new IllegalStateException(
									"unfocucsable view.....");
						}
					} else {
						pwd = (EditText) v.focusSearch(View.FOCUS_DOWN);
						if (pwd != null
								&& !pwd.requestFocus(View.FOCUS_DOWN)) {
							throw new IllegalStateException(
									"unfocucsable view...");
						}
					}
					break;
				default:
					break;
				}
				return true;
			}
		});
		// IME Next on the password toggles the keyboard away and submits; here the remembered
		// credentials are saved after checkingLogin has started.
		pwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				switch (actionId) {
				case EditorInfo.IME_ACTION_NEXT:
					inputManager.toggleSoftInput(0, 0);
					checkingLogin();
					if (cbRemember.isChecked()) {
						mPreference.setUserName(userName.getText().toString());
						mPreference.setPass(pwd.getText().toString());
					}
					break;
				default:
					break;
				}
				return true;
			}
		});
		rlReg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Registration is opened with no email, unlike the Facebook path, which passes the
				// account's email.
				switchRegisterScreen();
			}
		});
	}

	private void addFrag(Fragment fragment) {

	}

	OnDoneListener listener;

	/**
	 * Stores one listener; a later call replaces the earlier one.
	 */
	public void setOnDoneListener(OnDoneListener l) {
		this.listener = l;
	}

	public interface OnDoneListener {
		void onDone(boolean success,
				ILoginService.IOnLoginCheckingCompleted.LOGIN_ERROR err);
	}

	private void switchHomepageScreen() { 
		if (loginRetain != null) {
			loginRetain.loginListener.startHomePage();
		}
	}
	private void switchRegisterScreen() {
		if (loginRetain != null) {
			loginRetain.loginListener.startRegister(null);
		}
	}

	/**
	 * Checks run in a fixed order: empty user name, empty password, then the email format. Each
	 * failure shows a message, re-enables both buttons and returns before any network call. The
	 * hashes are computed before validation, so user, pass and check are always refreshed.
	 */
	private void checkingLogin() {
		user = userName.getText().toString().trim();
		// pass is MD5 of the trimmed password plus the key, and check hashes the app key, user,
		// pass and key together in that order.
		pass = Utils
				.md5(pwd.getText().toString().trim() + USER_PASWORD_KEY);
		check = Utils.md5("YOUR_APP_KEY" + user + pass + USER_PASWORD_KEY);
		if (user == null || user.equals("")) {
			Toast.makeText(getActivity(),
					getActivity().getResources().getString(R.string.wrong_user),
					Toast.LENGTH_SHORT).show();
			btnLogin.setEnabled(true);
			loginButton.setEnabled(true);
			return;
		}
		// pass is a hash and never empty, so the typed password is checked
		if (pass == null || pass.equals("")
				|| pwd.getText().toString().trim().equals("")) {
			Toast.makeText(getActivity(),
					getActivity().getResources().getString(R.string.wrong_user),
					Toast.LENGTH_SHORT).show();
			loginButton.setEnabled(true);
			btnLogin.setEnabled(true);
			return;
		}
		// A user name that fails Utils.IsMatch is rejected with an invalid-email dialog.
		if (!Utils.IsMatch(user)) {
			Utils.createInfoDialog(getActivity(), "Error", "Invalid email !",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
			btnLogin.setEnabled(true);
			loginButton.setEnabled(true);
			return;
		}
		progressBar.setVisibility(View.VISIBLE);
		// The worker calls the login service, whose completion callback posts ResultPoster with
		// null on success or with the error; cusInfo is then taken from the first returned item,
		// if any.
		mThread = new Thread() {
			@Override
			public void run() {
				ILoginService bo = ServiceFactory.getService(getActivity(),
						ILoginService.class);
				final ArrayList<LoginItem> pi = bo
						.getLoginItem(user, pass, check,
								new ILoginService.IOnLoginCheckingCompleted() {
									@Override
									public void onCompleted(
											boolean success,
											vn.fennetra.wservice.ILoginService.IOnLoginCheckingCompleted.LOGIN_ERROR error) {
										if (success) {
											mHandler.post(new ResultPoster(null));
										} else {
											mHandler.post(new ResultPoster(error));
										}
									}
								});
				this.interrupt();
				if (pi != null && pi.size() > 0) {
					GlobalVariable.cusInfo = pi.get(0);
				}
			}
		};
		mThread.start();
	}

	/**
	 * Runs on the UI thread. A null error means success and switches to the home page; each known
	 * error maps to its own string resource, and anything else shows the generic error.
	 */
	private class ResultPoster implements Runnable {
		private ILoginService.IOnLoginCheckingCompleted.LOGIN_ERROR _err;
		public ResultPoster(
				vn.fennetra.wservice.ILoginService.IOnLoginCheckingCompleted.LOGIN_ERROR err) {
			_err = err;
		}
		@Override
		public void run() {
			stopThread();
			if (_err != null) {
				btnLogin.setEnabled(true);
				loginButton.setEnabled(true);
				if (_err == ILoginService.IOnLoginCheckingCompleted.LOGIN_ERROR.NO_INTERNET_CONNECTION)
					showDialog(R.string.no_internet);
				else if (_err == ILoginService.IOnLoginCheckingCompleted.LOGIN_ERROR.TIMEOUT)
					showDialog(R.string.cant_connect);
				else if (_err == ILoginService.IOnLoginCheckingCompleted.LOGIN_ERROR.ERROR_PASS)
					showDialog(R.string.password);
				else if (_err == ILoginService.IOnLoginCheckingCompleted.LOGIN_ERROR.INVALID_EMAIL)
					showDialog(R.string.invalid_email);
				else if (_err == ILoginService.IOnLoginCheckingCompleted.LOGIN_ERROR.INVALID_PARAM)
					showDialog(R.string.invalid_param);
				else if (_err == ILoginService.IOnLoginCheckingCompleted.LOGIN_ERROR.BLOCK)
					showDialog(R.string.block);
				else if (_err == ILoginService.IOnLoginCheckingCompleted.LOGIN_ERROR.UNACTIVATE)
					showDialog(R.string.un_active);
				else
					showDialog(R.string.error);
			} else {
				switchHomepageScreen();
			}

		}
	}
	
	/**
	 * Hides the progress bar and sets the worker's interrupt flag unless it is already set.
	 */
	private void stopThread() {
		progressBar.setVisibility(View.GONE);
		if (mThread != null && !mThread.isInterrupted()) {
			mThread.interrupt();
		}
	}

	private void showDialog(int err) {
		// getActivity is null once the fragment is detached, and then no dialog is shown; the
		// buttons were already re-enabled by ResultPoster.
		if (getActivity() != null) {
			Utils.createInfoDialog(getActivity(),
					getActivity().getString(R.string.check_login),
					getActivity().getString(err),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							loginButton.setEnabled(true);
							btnLogin.setEnabled(true);
						}
					}).show();
		}
	}

	private void initDataRetain() {
		// Reads the arguments only once; later calls keep the instance already read.
		if (loginRetain == null) {
			Bundle args = getArguments();
			loginRetain = (LoginRetain) args.get(ARGUMENTS);
		}
	}

	/**
	 * The only factory that puts a LoginRetain into the arguments, under the key initDataRetain
	 * reads.
	 */
	public static LoginOverLayFragment newInstance(LoginRetain loginRetain) {
		LoginOverLayFragment fragment = new LoginOverLayFragment();
		Bundle args = new Bundle();
		args.putParcelable(ARGUMENTS, loginRetain);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Extends Parcelable so LoginRetain.writeToParcel can write the listener as a nested
	 * Parcelable.
	 */
	public interface LoginListener extends Parcelable {
		public void startHomePage();

		public void startRegister(String emailFB);

		public void startLoginPage();

		public void hideCategoryFenneTra(int i, int j);
	}
}
