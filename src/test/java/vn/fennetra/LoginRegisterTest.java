/*
 * Robolectric tests that drive the login and registration screens of FenneTraFragmentActivity
 * against the test server: e-mail login with the remember and show-password boxes, each login
 * error message, Facebook login leading to registration or home, and the three-page register
 * flipper (sign up, activate, complete profile). Helpers find fragments by tag, wait for an alert
 * dialog by its message and press OK, and create server accounts directly through the
 * registerActive endpoint. The tests share the base class's activity and server, and the
 * fennetra.server system property, which the failure tests point at an address where connecting
 * fails.
 */
package vn.fennetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ViewFlipper;

import com.facebook.Session;

import vn.fennetra.utils.GlobalVariable;
import vn.fennetra.utils.Preference;
import vn.fennetra.wservice.BaseService;

public class LoginRegisterTest extends AppTestCase {

	/**
	 * Returns null until a fragment with that tag is added, so waits test for it before using the
	 * fragment's view.
	 */
	private Fragment fragment(String tag) {
		return activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private String str(int id) {
		return activity.getString(id);
	}

	/** Waits for a dialog with this message, closes it with OK and returns it. */
	private AlertDialog dialog(int message) {
		String text = str(message);
		// The message is compared, not just the presence of a dialog, because the latest dialog
		// may still be an earlier one with another message.
		waitFor("dialog \"" + text + "\"", () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && text.equals(String.valueOf(shadowOf(d).getMessage()));
		});
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Pressing OK dismisses the dialog, so its isShowing turns false and a later call cannot
		// match this same dialog again.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(500);
		return d;
	}

	/**
	 * Creates an account on the server that is registered but not yet activated; the tests use it
	 * to reach the not-active messages.
	 */
	private String register(String email) throws Exception {
		return fetch(server.getBaseUrl() + "registerActive.json?client_id=" + BaseService.APP_KEY
				+ "&action=register&email=" + email + "&phone=0933111222");
	}

	/**
	 * The fragment's view is null until the fragment has created it, which is why the waits also
	 * check register() != null.
	 */
	private View register() {
		return fragment("register_screen").getView();
	}

	private void set(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	/**
	 * The flipper's pages are 0 for sign-up, 1 for activation and 2 for completing the profile, as
	 * the asserted child indexes show.
	 */
	private ViewFlipper flipper() {
		return (ViewFlipper) register().findViewById(R.id.viewFliper);
	}

	private void home() {
		// Home counts as reached only once the login fragment is gone as well, not merely when the
		// home fragment exists.
		waitFor("home screen", () -> fragment("homepage_screen") != null && fragment("login_screen") == null);
	}

	@Test
	public void emailLoginOpensHomeAndRemembersTheForm() {
		new Preference(RuntimeEnvironment.getApplication()).setProvincesId("ha-noi");
		startApp();
		EditText pwd = (EditText) activity.findViewById(R.id.password);
		assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
		// Ticking show-password drops the password transformation, so the typed password shows as
		// plain text.
		activity.findViewById(R.id.cbShowPWD).performClick();
		assertFalse(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
		// With remember ticked, the next start refills both fields and both boxes, as checked
		// below.
		activity.findViewById(R.id.cbRemember).performClick();
		login();
		home();
		assertEquals("demo@fennetra.vn", GlobalVariable.cusInfo.email);
		assertNotNull(GlobalVariable.sessionId);

		// the next start fills the remembered e-mail and password, shown
		activity = Robolectric.buildActivity(FenneTraFragmentActivity.class).setup().get();
		// The fresh activity needs time to fill the remembered values before they are read.
		idle(1000);
		assertEquals("demo@fennetra.vn", ((EditText) activity.findViewById(R.id.userName)).getText().toString());
		pwd = (EditText) activity.findViewById(R.id.password);
		assertEquals("123456", pwd.getText().toString());
		assertTrue(((CheckBox) activity.findViewById(R.id.cbRemember)).isChecked());
		assertTrue(((CheckBox) activity.findViewById(R.id.cbShowPWD)).isChecked());
		assertFalse(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
	}

	@Test
	public void eachLoginFailureShowsItsMessage() throws Exception {
		// Seeds an account that is registered but not activated, so that it later produces the
		// un_active message.
		register("cho@fennetra.vn");
		startApp();
		// Empty fields are caught on the device with a toast, before any request is sent.
		typeLogin("", "");
		assertEquals(str(R.string.wrong_user), ShadowToast.getTextOfLatestToast());
		typeLogin("demo", "123456");
		// A malformed address gets a dialog with a literal message rather than a string resource,
		// so it is read directly and left open; the next dialog() waits for a different message
		// anyway.
		assertEquals("Invalid email !", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		typeLogin("demo@fennetra.vn", "sai");
		dialog(R.string.password);
		typeLogin("ai@fennetra.vn", "123456");
		dialog(R.string.invalid_email);
		typeLogin("khoa@fennetra.vn", "123456");
		dialog(R.string.block);
		typeLogin("cho@fennetra.vn", "123456");
		dialog(R.string.un_active);
		// From here on every request fails to connect; the property is not restored in this test.
		System.setProperty("fennetra.server", "http://127.0.0.1:1/");
		typeLogin("demo@fennetra.vn", "123456");
		dialog(R.string.cant_connect);
		// After a failed request the screen must be usable again: spinner hidden, button enabled,
		// still on login.
		assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
		assertTrue(activity.findViewById(R.id.btnLogin).isEnabled());
		assertNotNull(fragment("login_screen"));
	}

	@Test
	public void facebookLoginOpensRegisterForANewUserAndHomeForAKnownOne() {
		// Stubs the Facebook session with an id, e-mail and name; the server knows no account for
		// this id, so registration opens with the e-mail already filled in.
		Session.signInForTest("300001", "fbmoi@fennetra.vn", "Người Mới");
		startApp();
		activity.findViewById(R.id.authButton).performClick();
		waitFor("register screen", () -> fragment("register_screen") != null && register() != null);
		assertEquals("fbmoi@fennetra.vn", ((EditText) register().findViewById(R.id.txtLoginName)).getText().toString());

		// back to the login screen; the demo account's Facebook id signs in
		register().findViewById(R.id.img_back_home).performClick();
		waitFor("login screen", () -> fragment("register_screen").isHidden() && shown(R.id.authButton));
		Session.signInForTest("100001", "demo.fb@example.com", "Demo");
		// The first click ends the session that is still open; only the second click signs in with
		// the new one, whose id the server maps to the demo account.
		activity.findViewById(R.id.authButton).performClick(); // signs the first user out
		idle(500);
		activity.findViewById(R.id.authButton).performClick();
		home();
		assertEquals("demo@fennetra.vn", GlobalVariable.cusInfo.email);
		assertNotNull(GlobalVariable.sessionId);
	}

	@Test
	public void registerActivateCompleteProfileThenLoginWithTheNewPassword() throws Exception {
		String email = "moi@fennetra.vn";
		new Preference(RuntimeEnvironment.getApplication()).setProvincesId("ha-noi");
		startApp();
		activity.findViewById(R.id.rlReg).performClick();
		waitFor("register screen", () -> fragment("register_screen") != null && register() != null);
		set(register(), R.id.txtLoginName, email);
		set(register(), R.id.txtMobilePhone, "0911222333");
		// On the register screen btnLogin is the sign-up button.
		register().findViewById(R.id.btnLogin).performClick();
		// A successful sign-up moves the flipper to activation and copies the e-mail there.
		dialog(R.string.msgRegErr6);
		assertEquals(1, flipper().getDisplayedChild());
		assertEquals(email, ((EditText) register().findViewById(R.id.txtActiveEmail)).getText().toString());

		// The activation code is read from the server's outbox, using the first mail sent to that
		// address.
		String code = new JSONObject(fetch(server.getBaseUrl() + "outbox.json?email=" + email))
				.getJSONArray("mails").getJSONObject(0).getString("code");
		set(register(), R.id.txtActiveCode, code);
		register().findViewById(R.id.btnActiveAccount).performClick();
		// Activation moves to the profile page and puts the activation code in the old-password
		// field, where the update reads it back.
		dialog(R.string.msgRegErr7);
		assertEquals(2, flipper().getDisplayedChild());
		assertEquals(code, ((EditText) register().findViewById(R.id.txtUpdateOldPass)).getText().toString());

		Spinner provinces = (Spinner) register().findViewById(R.id.spinner_provinces);
		Spinner districts = (Spinner) register().findViewById(R.id.spinner_district);
		// Both spinners are filled asynchronously, so selecting before their adapters exist would
		// have no effect.
		waitFor("provinces", () -> provinces.getAdapter() != null && districts.getAdapter() != null);
		// Choosing the second province reloads the districts; the wait holds until the first
		// district of that province is selected.
		provinces.setSelection(1);
		waitFor("districts of Hồ Chí Minh", () -> "Quận 1".equals(String.valueOf(districts.getSelectedItem())));
		set(register(), R.id.txtUpdateNewPass, "matkhaumoi");
		set(register(), R.id.txtUpdateReEnterPass, "matkhaumoi");
		set(register(), R.id.txtUpdateFullname, "Nguyễn Văn Mới");
		set(register(), R.id.txtUpdateAddress, "12");
		set(register(), R.id.txtUpdateStreet, "Lê Lợi");
		// a wrong activation code ends with its message and the progress bar hidden
		set(register(), R.id.txtUpdateOldPass, "000");
		// The update first runs with a wrong code, which must fail with the password message and
		// hide its spinner.
		register().findViewById(R.id.btnUpdateAccount).performClick();
		dialog(R.string.password);
		assertEquals(View.GONE, register().findViewById(R.id.progressBarUpdate).getVisibility());
		set(register(), R.id.txtUpdateOldPass, code);
		register().findViewById(R.id.btnUpdateAccount).performClick();
		// With the right code the profile is saved and the app returns to the login screen.
		dialog(R.string.msgRegErr8);
		waitFor("login screen", () -> fragment("register_screen").isHidden() && shown(R.id.authButton));

		// Logging in with the new password and reading name, city and district back shows that the
		// update reached the server.
		typeLogin(email, "matkhaumoi");
		home();
		assertEquals("Nguyễn Văn Mới", GlobalVariable.cusInfo.fullName);
		assertEquals("Hồ Chí Minh", GlobalVariable.cusInfo.city);
		assertEquals("Quận 1", GlobalVariable.cusInfo.district);
	}

	@Test
	public void registerErrorsShowTheirMessages() throws Exception {
		register("cho@fennetra.vn");
		startApp();
		activity.findViewById(R.id.rlReg).performClick();
		waitFor("register screen", () -> fragment("register_screen") != null && register() != null);
		View signup = register().findViewById(R.id.btnLogin);
		set(register(), R.id.txtLoginName, "demo");
		// A malformed e-mail and a missing phone are both refused locally with toasts, not
		// dialogs.
		signup.performClick();
		assertEquals(str(R.string.msgRegErr1), ShadowToast.getTextOfLatestToast());
		set(register(), R.id.txtLoginName, "demo@fennetra.vn");
		signup.performClick();
		assertEquals(str(R.string.msgRegErr2), ShadowToast.getTextOfLatestToast());
		set(register(), R.id.txtMobilePhone, "0912345678");
		signup.performClick();
		// An e-mail that already belongs to an active account is refused by the server.
		dialog(R.string.msgRegErr3);
		set(register(), R.id.txtLoginName, "cho@fennetra.vn");
		signup.performClick();
		// An e-mail that is registered but not activated gets its own message, and the flipper
		// stays on the sign-up page.
		dialog(R.string.msgRegErr5);
		assertEquals(0, flipper().getDisplayedChild());

		// btnActive opens the activation page directly, without a sign-up.
		register().findViewById(R.id.btnActive).performClick();
		assertEquals(1, flipper().getDisplayedChild());
		set(register(), R.id.txtActiveEmail, "cho@fennetra.vn");
		set(register(), R.id.txtActiveCode, "sai");
		register().findViewById(R.id.btnActiveAccount).performClick();
		// A wrong code leaves the flipper on the activation page.
		dialog(R.string.msgRegErr0);
		assertEquals(1, flipper().getDisplayedChild());
	}

	@Test
	public void registerWithoutAnAnswerSaysSoAndARegisterScreenLeftBeforeItsAnswerShowsNothing() throws Exception {
		startApp();
		activity.findViewById(R.id.rlReg).performClick();
		waitFor("register screen", () -> fragment("register_screen") != null && register() != null);
		View signup = register().findViewById(R.id.btnLogin);
		set(register(), R.id.txtLoginName, "moi@fennetra.vn");
		set(register(), R.id.txtMobilePhone, "0911222333");
		// no answer: a message, the progress bar gone, the button usable again
		System.setProperty("fennetra.server", "http://127.0.0.1:1/");
		signup.performClick();
		dialog(R.string.cant_connect);
		assertEquals(View.GONE, register().findViewById(R.id.progressBar).getVisibility());
		assertTrue(signup.isEnabled());
		// the same at activation
		register().findViewById(R.id.btnActive).performClick();
		set(register(), R.id.txtActiveEmail, "moi@fennetra.vn");
		set(register(), R.id.txtActiveCode, "123");
		View activate = register().findViewById(R.id.btnActiveAccount);
		activate.performClick();
		dialog(R.string.cant_connect);
		assertEquals(View.GONE, register().findViewById(R.id.progressBarActive).getVisibility());
		assertTrue(activate.isEnabled());
		assertEquals(1, flipper().getDisplayedChild());
		// Restores the real server for the rest of the test.
		System.setProperty("fennetra.server", server.getBaseUrl());

		// sign up, then back to login and register opened anew before the answer is back
		register().findViewById(R.id.img_back).performClick();
		// Keeps the first register fragment so that it can be checked after the screen has been
		// left.
		Fragment left = fragment("register_screen");
		// Sign-up, Back and reopening register all run inside this block, before the answer to
		// that sign-up has arrived.
		whileBackendWaits(() -> {
			signup.performClick();
			activity.onBackPressed();
			idle(1000);
			activity.findViewById(R.id.rlReg).performClick();
			idle(1000);
		});
		// Back removes the register fragment rather than hiding it, so reopening creates a new
		// one.
		assertFalse(left.isAdded());
		waitFor("new register screen", () -> fragment("register_screen") != left && register() != null);
		// The new screen starts on the sign-up page, and the late answer to the old request raises
		// no dialog.
		assertEquals(0, flipper().getDisplayedChild());
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(last != null && last.isShowing());
		// the server took the sign-up: the address now waits for its activation
		assertEquals("5", new JSONObject(register("moi@fennetra.vn")).getString("errno"));
	}
}
