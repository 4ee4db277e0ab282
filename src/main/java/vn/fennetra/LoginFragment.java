/*
 * Shows a login form, fills it from saved preferences, and turns the typed credentials into hashes
 * that a login service checks on a background thread. The login button or the editor action on the
 * password field calls checkingLogin. That method validates the input, starts a worker thread that
 * calls ILoginService.getLoginItem, and the service's completion callback posts a ResultPoster to
 * mHandler. ResultPoster hides the progress bar and then either shows an error dialog chosen from
 * the LOGIN_ERROR value or hands off to the home page. btnLogin stays disabled while a check is
 * running. Each lifecycle event is also forwarded to a Facebook UiLifecycleHelper so the
 * LoginButton's session works.
 */
package vn.fennetra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

import vn.fennetra.dto.LoginItem;
import vn.fennetra.utils.GlobalVariable;
import vn.fennetra.utils.Preference;
import vn.fennetra.utils.Utils;
import vn.fennetra.wservice.ILoginService;
import vn.fennetra.wservice.ILoginService.IOnLoginCheckingCompleted;
import vn.fennetra.wservice.ILoginService.IOnLoginCheckingCompleted.LOGIN_ERROR;
import vn.fennetra.wservice.ServiceFactory;

public class LoginFragment extends Fragment {

    /**
     * Appended to the trimmed password before hashing and again to the check string, so changing
     * it changes every hash sent to the login service.
     */
    private final static String USER_PASWORD_KEY = "YOUR_PASSWORD_SALT";

    /**
     * ARGUMENTS is built from this TAG, so newInstance and initDataRetain agree on the argument
     * key only because both read the same constant.
     */
    private final static String TAG = LoginOverLayFragment.class.getSimpleName();

    private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");

    /* Runable add to handler process queue */
    private Handler mHandler = new Handler();

    private InputMethodManager inputManager;

    private RelativeLayout rlReg;

    private TextView tvTitle;
    /* CheckBox show password, Remember password */
    private CheckBox cbShowPWD;
    private CheckBox cbRemember;

    private RelativeLayout btnLogin;

    private EditText userName;
    private EditText pwd;

    /* Preference */
    private Preference mPreference;

    /* Facebook */
    private UiLifecycleHelper uiHelper;

    private LoginButton loginButton;

    private GraphUser userFaceBook;

    /**
     * Written on the main thread by checkingLogin and read by the worker thread started there;
     * onDestroy sets them to null.
     */
    public String check, user, pass;

    /**
     * Read from the fragment arguments in onCreateView; on a successful login its loginListener
     * gets startHomePage.
     */
    private LoginRetain loginRetain;

    public interface OnDoneListener {
        void onDone(boolean success, LOGIN_ERROR err);
    }

    OnDoneListener listener;

    /**
     * Extends Parcelable, so an implementation can be written into a Bundle or Parcel.
     */
    public interface LoginListener extends Parcelable {
        void startHomePage();

        void startSplash();

        void startRegister();
    }

    /* Shown while the login check runs */
    private ProgressBar progressBar;

    /* Create Thread */
    private Thread mThread;

    /* Show layout property */
    private int width, height;

    private RelativeLayout rlParent;

    private static final String ARGUMENTS = TAG + ":bundle_arguments";

    /**
     * This and the other lifecycle overrides below pass each event on to uiHelper, which tracks
     * the Facebook session through these callbacks.
     */
    @Override
    public void onResume() {
        super.onResume();
        uiHelper.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // LoginButton is bound to this fragment through setFragment, so the result of the Facebook
        // login screen arrives here and must reach uiHelper.
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        uiHelper.onSaveInstanceState(savedState);
    }

    /**
     * Given to UiLifecycleHelper in onCreate, so every Facebook session state change goes through
     * onSessionStateChange.
     */
    private StatusCallback callback = new StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    /**
     * Only logs when the session opens; a closed or any other state does nothing.
     */
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        if (state.isOpened()) {
            Log.e("sesion", "sseeee");
        } else if (state.isClosed()) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Closes any active Facebook session and clears its cached token before the helper exists,
        // so each creation of this fragment starts logged out of Facebook.
        Session openSession = Session.getActiveSession();
        if (openSession != null) {
            openSession.closeAndClearTokenInformation();
        }

        // create Facebook uiHelper
        uiHelper = new UiLifecycleHelper(getActivity(), callback);

        // Passing savedInstanceState lets the helper restore the session data it wrote in
        // onSaveInstanceState.
        uiHelper.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.login, container, false);

        // getUIElementFromLayout also creates mPreference, which onViewCreated and
        // setElementProperties need, so both must run here before onViewCreated.
        initDataRetain();
        getUIElementFromLayout(root);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Stick the status bar height to "mPreference"
        view.post(new Runnable() {
            @Override
            public void run() {
                // Runs from view.post, after layout, so the window's visible frame is known; its
                // top edge is taken as the status bar height, e.g. a frame starting at 72 px
                // stores 72.
                Rect rect = new Rect();
                Window win = getActivity().getWindow(); // Get the Window object
                win.getDecorView().getWindowVisibleDisplayFrame(rect);
                int statusBarHeight = rect.top;
                mPreference.setStatusBarHeight(statusBarHeight);
            }
        });

        // Needs the views and mPreference assigned in getUIElementFromLayout.
        setElementProperties();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        uiHelper.onDestroy();
        // Clears background callbacks and removes every child under rlParent, so this view tree
        // cannot be shown again after this.
        unbindDrawables(rlParent);
        if (inputManager != null) {
            inputManager = null;
        }

        /* set null for easy collecting of Garbage Collector */
        user = null;
        pass = null;
        check = null;
        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Walks the tree depth first, clearing each background's callback, and removes a group's
     * children only after they have been processed. A null view throws.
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
        }

    }

    /* Get element from android layout */
    private void getUIElementFromLayout(View view) {
        tvTitle = (TextView) view.findViewById(R.id.tvLoginTitle);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        /* Get width and height of the current screen */
        width = Utils.getScreenWidth(getActivity());
        height = Utils.getScreenHeigh(getActivity());

        LayoutParams layoutParamsTitle = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Pushes the title down by 10% of the screen height, e.g. 1920 px gives a 192 px top
        // margin.
        layoutParamsTitle.topMargin = (int) (height * 0.1);
        tvTitle.setLayoutParams(layoutParamsTitle);

        /* Facebook */
        loginButton = (LoginButton) view.findViewById(R.id.authButton);
        // Reads the user's email from the raw Graph JSON only to log it; if the field is missing,
        // JSONException is printed and email stays null.
        loginButton.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
            public void onUserInfoFetched(GraphUser user) {
                if (user != null) {
                    Log.e("234234sesion", "sseeee23423434234 " + user);
                    String email = null;
                    try {
                        email = user.getInnerJSONObject().getString("email");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    Log.e("234234sesion", "sseeee23423434234 " + email);
                }
            }
        });
        // Binding the button to this fragment sends the login flow's activity result to this
        // fragment's onActivityResult.
        loginButton.setFragment(this);
        loginButton.setReadPermissions(Arrays.asList("user_likes", "user_status"));

        rlReg = (RelativeLayout) view.findViewById(R.id.rlReg);
        rlParent = (RelativeLayout) view.findViewById(R.id.rlLoginParent);
        // The register bar is 8% of the screen height, truncated by the int cast, e.g. 1920 px
        // gives 153 px, and it is pinned to the parent's bottom.
        LayoutParams regParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (Utils.getScreenHeigh(getActivity()) * 0.08));
        regParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlReg.setLayoutParams(regParam);

        /* EditText User name and user Password */
        userName = (EditText) view.findViewById(R.id.userName);
        userName.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        pwd = (EditText) view.findViewById(R.id.password);
        // Both fields use IME_ACTION_NEXT; the password listener below treats NEXT as submit.
        pwd.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        /* CheckBox remember user and password */
        cbShowPWD = (CheckBox) view.findViewById(R.id.cbShowPWD);
        cbRemember = (CheckBox) view.findViewById(R.id.cbRemember);

        btnLogin = (RelativeLayout) view.findViewById(R.id.btnLogin);

        mPreference = new Preference(getActivity());

        inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void setElementProperties() {
        /* Get CheckBox property in Preference */
        boolean show = mPreference.getShowPass();
        cbShowPWD.setChecked(show);

        boolean remember = mPreference.getRememberPass();
        cbRemember.setChecked(remember);

        // The saved values are the field texts stored by the login click handler, so checkingLogin
        // hashes the password again on every attempt.
        if (remember) {
            userName.setText(mPreference.getUserName());
            pwd.setText(mPreference.getPass());
        }
        // When show is false the field is switched to a password input type; when true it keeps
        // the input type from the layout.
        if (!show) {
            pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        /* Properties for CheckBox showed password */
        cbShowPWD.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // In onClick, isChecked already reflects the new state; a null transformation
                // shows plain text and PasswordTransformationMethod masks it.
                TransformationMethod method = null;
                if (!cbShowPWD.isChecked()) {
                    method = new PasswordTransformationMethod();
                }
                pwd.setTransformationMethod(method);

                /* Save state CheckBox to Preference */
                mPreference.setShowPass(cbShowPWD.isChecked());
            }
        });

        /* Remember whether user name and password should be saved */
        cbRemember.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                /* Save state CheckBox to Preference */
                mPreference.setRememberPass(cbRemember.isChecked());
            }
        });

        /* When button login clickable we process checking login */
        btnLogin.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabled so a second check cannot start while one runs; it is enabled again on
                // validation failure, on an error result, and when an error dialog is dismissed.
                btnLogin.setEnabled(false);

                // Credentials are saved only if remember is checked at tap time; unchecking it
                // later does not erase values already stored.
                if (cbRemember.isChecked()) {
                    mPreference.setUserName(userName.getText().toString());
                    mPreference.setPass(pwd.getText().toString());
                }
                // getCurrentFocus can return null, and the resulting exception is swallowed so the
                // login check still runs.
                try {
                    inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                }
                checkingLogin();
            }
        });

        /* User name next focus Password */
        userName.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On NEXT, focus moves to the password field and an IllegalStateException is
                // thrown if it refuses focus. Returning true consumes every editor action, so the
                // keyboard's default action never runs.
                switch (actionId) {
                case EditorInfo.IME_ACTION_NEXT:
                    pwd.focusSearch(View.FOCUS_RIGHT);
                    if (pwd != null) {
                        if (!pwd.requestFocus(View.FOCUS_RIGHT)) {
                            throw new IllegalStateException("unfocucsable view.....");
                        }
                    } else {
                        pwd = (EditText) v.focusSearch(View.FOCUS_DOWN);
                        if (pwd != null) {
                            if (!pwd.requestFocus(View.FOCUS_DOWN)) {
                                throw new IllegalStateException("unfocucsable view...");
                            }
                        }
                    }
                    break;
                default:
                    break;
                }
                return true;
            }
        });

        /* Editor action on Password starts the login check */
        pwd.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                case EditorInfo.IME_ACTION_NEXT:
                    // Toggles the keyboard and starts the check directly. Unlike the button path,
                    // this neither disables btnLogin nor saves remembered credentials.
                    inputManager.toggleSoftInput(0, 0);
                    checkingLogin();
                    break;
                default:
                    break;
                }
                return true;
            }
        });

        /* To Register screen */
        rlReg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                switchRegisterScreen();
            }
        });
    }

    public void setOnDoneListener(OnDoneListener l) {
        listener = l;
    }

    /* Switch to homepage when login success */
    private void switchHomepageScreen() {
        // If the arguments carried no LoginRetain, only the back press happens; any exception from
        // onBackPressed, such as one thrown after the fragment has detached, is swallowed.
        if (loginRetain != null) {
            loginRetain.loginListener.startHomePage();
        }
        try {
            getActivity().onBackPressed();
        } catch (Exception e) {
        }
    }

    /* TODO: Chuyen sang reg page */
    private void switchRegisterScreen() {
    }

    /* Checking login function */
    private void checkingLogin() {
        // The service never gets the typed password: pass = md5(trimmed password +
        // USER_PASWORD_KEY), and check = md5(fixed prefix + user + pass + USER_PASWORD_KEY), which
        // ties the digest to both the user and the password hash.
        user = userName.getText().toString().trim();

        pass = pwd.getText().toString().trim();
        pass = Utils.md5(pass + USER_PASWORD_KEY);
        check = "YOUR_API_SECRET" + user + pass + USER_PASWORD_KEY;
        check = Utils.md5(check);
        // An empty user name after trimming shows the wrong_user toast and gives the button back
        // without starting a thread.
        if ((user == null) || (user.equals(""))) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.wrong_user), Toast.LENGTH_SHORT).show();
            btnLogin.setEnabled(true);
        } else if ((pass == null) || (pass.equals(""))) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.wrong_user), Toast.LENGTH_SHORT).show();
            btnLogin.setEnabled(true);
        } else {
            // The user name must pass Utils.IsMatch; otherwise an "Invalid email" dialog is shown
            // and the button is enabled again.
            if (Utils.IsMatch(user)) {
                progressBar.setVisibility(View.VISIBLE);

                // The service call runs off the main thread. Its callback posts a ResultPoster to
                // mHandler, which was created with the fragment, so view changes run on that
                // handler's thread rather than on the worker.
                mThread = new Thread() {
                    @Override
                    public void run() {
                        ILoginService bo = ServiceFactory.getService(getActivity(), ILoginService.class);
                        ArrayList<LoginItem> pi = bo.getLoginItem(user, pass, check, new IOnLoginCheckingCompleted() {

                            @Override
                            public void onCompleted(boolean success, LOGIN_ERROR err) {
                                if (success) {
                                    mHandler.post(new ResultPoster(null));
                                } else
                                    mHandler.post(new ResultPoster(err));
                            }

                        });
                        // Sets the worker's own interrupt flag once getLoginItem returns, so
                        // stopThread later sees isInterrupted() true and skips its own interrupt.
                        interrupt();
                        // Only the first LoginItem is kept globally; a null or empty list leaves
                        // GlobalVariable.cusInfo unchanged.
                        if (pi != null) {
                            if (pi.size() > 0) {
                                GlobalVariable.cusInfo = pi.get(0);
                            }
                        }
                    }
                };
                mThread.start();
            } else {
                Utils.createInfoDialog(getActivity(), "Error", "Invalid email !", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
                btnLogin.setEnabled(true);
            }
        }
    }

    /**
     * Carries the result to the handler's thread: a null error means success, and any other value
     * selects an error dialog.
     */
    private class ResultPoster implements Runnable {
        private LOGIN_ERROR _err;

        public ResultPoster(LOGIN_ERROR err) {
            this._err = err;
        }

        public void run() {
            // The progress bar is hidden before either branch, so it disappears on both success
            // and failure.
            stopThread();
            if (_err != null) {
                // Error values map to message resources one by one; any value not listed, or one
                // added later, falls through to the generic error string.
                btnLogin.setEnabled(true);
                if (_err == LOGIN_ERROR.NO_INTERNET_CONNECTION) {
                    showDialog(R.string.no_internet);
                } else if (_err == LOGIN_ERROR.TIMEOUT) {
                    showDialog(R.string.cant_connect);
                } else if (_err == LOGIN_ERROR.ERROR_PASS) {
                    showDialog(R.string.password);
                } else if (_err == LOGIN_ERROR.INVALID_EMAIL) {
                    showDialog(R.string.invalid_email);
                } else if (_err == LOGIN_ERROR.INVALID_PARAM) {
                    showDialog(R.string.invalid_param);
                } else if (_err == LOGIN_ERROR.BLOCK) {
                    showDialog(R.string.block);
                } else if (_err == LOGIN_ERROR.UNACTIVATE) {
                    showDialog(R.string.un_active);
                } else {
                    showDialog(R.string.error);
                }
            } else {
                switchHomepageScreen();
            }
        }
    }

    /**
     * interrupt only sets a flag, or wakes a thread blocked in an interruptible call, so it does
     * not stop a service call that ignores interruption.
     */
    private void stopThread() {
        progressBar.setVisibility(View.GONE);
        if (mThread != null && !mThread.isInterrupted()) {
            mThread.interrupt();
        }
    }

    /* Create dialog with Error ID */
    private void showDialog(int err) {
        if (getActivity() == null) {
            return; // the user left before the answer; nothing to show
        }
        // The dialog's title is the check_login string and its message is the given resource id;
        // pressing its button enables btnLogin again.
        Utils.createInfoDialog(getActivity(), getActivity().getString(R.string.check_login), getActivity().getString(err), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                btnLogin.setEnabled(true);
            }
        }).show();
    }

    /**
     * Reads the arguments only the first time. It needs arguments set as newInstance does, because
     * getArguments() returning null would throw here.
     */
    private void initDataRetain() {
        if (loginRetain == null) {
            loginRetain = (LoginRetain) getArguments().get(ARGUMENTS);
        }
    }

    /**
     * Stores loginRetain as a Parcelable under ARGUMENTS, the key that initDataRetain reads back
     * in onCreateView.
     */
    public static LoginOverLayFragment newInstance(LoginRetain loginRetain) {
        LoginOverLayFragment mFragment = new LoginOverLayFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(ARGUMENTS, loginRetain);
        mFragment.setArguments(arguments);
        return mFragment;
    }

    private class LoginFaceComplete extends BroadcastReceiver {
        public final static String ACTION_COMPLETE = "vcc.com.fennetra.action_complete";

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
}
