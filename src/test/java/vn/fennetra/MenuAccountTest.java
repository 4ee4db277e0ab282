/*
 * Robolectric tests of the sliding side menu and the account screens it opens: the menu header,
 * each menu row opening its tagged fragment, logout restarting on the login screen, editing
 * personal info, resending the activation mail, the delivery address, and screens closed before
 * their update answer arrives. Each test first signs in, either the demo account through home() or
 * a fresh Facebook account through facebookLoginOfANewAccount, then opens screens with
 * openFromMenu and waits for dialogs by their message. What the server stored is checked through
 * account(), which logs in again directly with a hashed password, while the in-app state is read
 * from GlobalVariable.cusInfo and sessionId.
 */
package vn.fennetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.facebook.Session;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Spinner;

import vn.fennetra.utils.GlobalVariable;
import vn.fennetra.utils.Preference;
import vn.fennetra.utils.Utils;
import vn.fennetra.wservice.BaseService;

/** J12 sliding menu and logout, J13 personal info and activation mail, J14 delivery address. */
public class MenuAccountTest extends AppTestCase {

	@Test
	public void menuShowsTheAccountItsEntriesOpenTheirScreensAndLogoutRestartsOnLogin() throws Exception {
		home();
		View menu = menu();
		assertEquals("Nguyễn Văn An", text(menu, R.id.txtFullName));
		// The balance is shown with dot-grouped thousands and a đ suffix.
		assertEquals("604.000đ", text(menu, R.id.txtGold));
		assertEquals("287", text(menu, R.id.tvReward));
		// The activation link is hidden because the demo account is already activated.
		assertEquals(View.GONE, menu.findViewById(R.id.txtActive).getVisibility());

		// rows and tags are parallel arrays: the row at index i must open the fragment tagged
		// tags[i].
		int[] rows = { R.id.rlProfile, R.id.menu_SuaDiaChiaNhanHang, R.id.menu_LichSuViFennetra, R.id.menu_reward,
				R.id.menu_DealCuaBan, R.id.menu_NapTien, R.id.menu_QuanLyDonHang, R.id.menu_Like, R.id.menu_search };
		String[] tags = { "sua_thong_tin_ca_nhan", "sua_dia_chi_nhan_hang", "lich_su_vi_fennetra", "lich_su_reward",
				"deal_cua_ban", "nap_tien", "quan_ly_don_hang", "like_deal", "search_don_hang" };
		for (int i = 0; i < rows.length; i++) {
			openMenu();
			menu.findViewById(rows[i]).performClick();
			// A final copy of the loop index, so the lambda below can capture it.
			final int i0 = i;
			idle(1000);
			assertNotNull(tags[i], activity.getSupportFragmentManager().findFragmentByTag(tags[i]));
			// Back removes an overlay screen: let its worker's load end first (the top-up web page runs
			// no page here; the last three screens sit in the category layer, which Back only hides)
			View screen = overlay(tags[i]);
			// Indexes 6 to 8 are the last three rows, the category-layer screens that Back only
			// hides.
			waitFor(tags[i] + " loaded", () -> i0 >= 6 || rows[i0] == R.id.menu_NapTien || !loading(screen));
			// Opening a screen closes the menu; Back must reopen it.
			assertFalse(tags[i], behind());
			// Back from a menu screen shows the menu again
			activity.onBackPressed();
			idle(1500);
			assertTrue(tags[i], behind());
		}
		// the search titles load on a worker: let it end before the app is left
		waitFor("search titles", () -> ((ListView) overlay("search_don_hang").findViewById(R.id.cateListView))
				.getAdapter() != null);

		openMenu();
		// Logout starts the main activity again; the intent is taken from the application's
		// started-activity queue.
		menu.findViewById(R.id.menu_Thoat).performClick();
		Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FenneTraFragmentActivity.class.getName(), restart.getComponent().getClassName());
		// Only the two flags are masked and compared, so any other flags on the intent do not
		// affect the check.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK,
				restart.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
		// CLEAR_TOP finishes the running instance
		controller.pause().stop().destroy();
		// Once logged out and the old instance is destroyed, neither the customer nor the session
		// is kept.
		assertNull(GlobalVariable.cusInfo);
		assertNull(GlobalVariable.sessionId);
		// The restart intent builds a new instance, which must show the login form.
		controller = Robolectric.buildActivity(FenneTraFragmentActivity.class, restart).setup();
		activity = controller.get();
		idle(1000);
		assertTrue(shown(R.id.userName));
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("login_screen"));
	}

	@Test
	public void personalInfoSavesNameAndPhoneOnTheServerAndRefreshesTheMenuHeader() throws Exception {
		home();
		View info = openFromMenu(R.id.rlProfile, "sua_thong_tin_ca_nhan");
		assertEquals("Nguyễn Văn An", text(info, R.id.txtLoginName));
		assertEquals("0912345678", text(info, R.id.txtPhone));
		assertEquals("demo@fennetra.vn", text(info, R.id.txtEmail));
		assertEquals("604.000đ", text(info, R.id.txtGold));
		assertEquals(View.GONE, info.findViewById(R.id.txtActive).getVisibility());

		((EditText) info.findViewById(R.id.txtLoginName)).setText("Trần Thị Bình");
		((EditText) info.findViewById(R.id.txtPhone)).setText("0977000111");
		info.findViewById(R.id.rl_button_update).performClick();
		// This dialog is not closed by the helper, so the info screen's header is checked while it
		// is still open.
		AlertDialog done = dialog(R.string.msgUpdateSuccess);
		assertEquals("Trần Thị Bình", text(info, R.id.txtFullName));
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(500);
		// The menu header is checked only after OK has been pressed on the success dialog.
		assertEquals("Trần Thị Bình", text(menu(), R.id.txtFullName));

		// The server copy shows that name and phone changed, while city and district stayed as
		// they were.
		JSONObject account = account("demo@fennetra.vn", "123456");
		assertEquals("Trần Thị Bình", account.getString("fullName"));
		assertEquals("0977000111", account.getString("phone"));
		assertEquals("Hà Nội", account.getString("city"));
		assertEquals("Hoàn Kiếm", account.getString("district"));
	}

	@Test
	public void activationLinkResendsTheMailAndShowsTheServersAnswer() throws Exception {
		String email = "moi@fennetra.vn";
		facebookLoginOfANewAccount(email);
		// not confirmed: the menu and the info screen show the activation link
		assertEquals(View.VISIBLE, menu().findViewById(R.id.txtActive).getVisibility());
		View info = openFromMenu(R.id.rlProfile, "sua_thong_tin_ca_nhan");
		assertEquals(View.VISIBLE, info.findViewById(R.id.txtActive).getVisibility());

		resend(info);
		dialog(R.string.success).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		JSONArray mails = new JSONObject(fetch(server.getBaseUrl() + "outbox.json?email=" + email)).getJSONArray("mails");
		// Two mails: the one sent at registration and the one just resent.
		assertEquals(2, mails.length());

		// once activated the server's answer is "already active"
		fetch(server.getBaseUrl() + "registerActive.json?client_id=" + BaseService.APP_KEY + "&action=active&email="
				+ email + "&pass=" + mails.getJSONObject(0).getString("code"));
		resend(info);
		dialog(R.string.error4);
	}

	@Test
	public void deliveryAddressStoresProvinceAndDistrictAndAsksForBoth() throws Exception {
		home();
		View address = openFromMenu(R.id.menu_SuaDiaChiaNhanHang, "sua_dia_chi_nhan_hang");
		assertEquals("25", text(address, R.id.et_address));
		assertEquals("Hàng Bài", text(address, R.id.et_street));
		Spinner provinces = (Spinner) address.findViewById(R.id.spinner_provinces);
		Spinner districts = (Spinner) address.findViewById(R.id.spinner_district);
		waitFor("provinces", () -> provinces.getAdapter() != null && districts.getAdapter() != null);

		// Selects the second province; its districts load asynchronously, so the district is set
		// only after the wait.
		provinces.setSelection(1);
		waitFor("districts of Hồ Chí Minh", () -> "Quận 1".equals(String.valueOf(districts.getSelectedItem())));
		// The second district of that province is the one then asserted both in the app and on the
		// server.
		districts.setSelection(1);
		((EditText) address.findViewById(R.id.et_address)).setText("12");
		((EditText) address.findViewById(R.id.et_street)).setText("Lê Lợi");
		address.findViewById(R.id.rl_button_update).performClick();
		dialog(R.string.msgUpdateSuccess).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("Hồ Chí Minh", GlobalVariable.cusInfo.city);
		assertEquals("Quận 3", GlobalVariable.cusInfo.district);
		JSONObject account = account("demo@fennetra.vn", "123456");
		assertEquals("Hồ Chí Minh", account.getString("city"));
		assertEquals("Quận 3", account.getString("district"));
		assertEquals("Lê Lợi", account.getString("street"));
		assertEquals("12", account.getString("address"));

		// a province without districts: no district selected
		provinces.setSelection(3);
		waitFor("no districts", () -> districts.getAdapter().getCount() == 0);
		address.findViewById(R.id.rl_button_update).performClick();
		dialog(R.string.invalid_address);
		assertEquals("Quận 3", account("demo@fennetra.vn", "123456").getString("district"));
		// the button takes the next try
		assertTrue(address.findViewById(R.id.rl_button_update).isEnabled());
	}

	// ---------------------------------------------------------------- helpers

	/** Signs in the demo account with its province already chosen and waits for the home page. */
	private void home() {
		new Preference(RuntimeEnvironment.getApplication()).setProvincesId("ha-noi");
		startApp();
		login();
		// Waits until the menu header shows the demo account's name, which proves both login and
		// the menu's loading.
		waitFor("menu header", () -> "Nguyễn Văn An".equals(text(menu(), R.id.txtFullName)));
	}

	private View menu() {
		// The menu is the fragment placed in the frame container, looked up by id rather than by
		// tag.
		return activity.getSupportFragmentManager().findFragmentById(R.id.frame).getView();
	}

	private boolean behind() {
		// True while the sliding menu is open behind the content.
		return ((SlidingFragmentActivity) activity).isBehindShowing();
	}

	/** Opens the menu with the home page's menu button. */
	private void openMenu() {
		waitFor("menu button", () -> activity.findViewById(R.id.img_menu) != null);
		// Clicked only when the menu is closed, so the assert below holds whether or not it was
		// already open.
		if (!behind()) {
			activity.findViewById(R.id.img_menu).performClick();
		}
		idle(300);
		assertTrue(behind());
	}

	/** Opens the menu, taps that row and returns the view of the overlay it opened. */
	private View openFromMenu(int row, String tag) {
		openMenu();
		menu().findViewById(row).performClick();
		idle(1000);
		return overlay(tag);
	}

	private View overlay(String tag) {
		// The tag is passed as the assert message so a failure names the missing screen.
		Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
		assertNotNull(tag, f);
		return f.getView();
	}

	/** Whether a progress bar still shows in the screen. */
	private static boolean loading(View v) {
		// Walks the tree depth-first and stops at the first progress bar that is shown; isShown is
		// false when the bar or any ancestor is not visible.
		if (v instanceof ProgressBar) {
			return v.isShown();
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (loading(((ViewGroup) v).getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	private void resend(View info) {
		// Tapping the link first asks for confirmation; only OK on that dialog sends the request.
		info.findViewById(R.id.txtActive).performClick();
		dialog(R.string.lblResend).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Waits for the dialog with this message. */
	private AlertDialog dialog(int message) {
		String text = activity.getString(message);
		waitFor(text, () -> {
			AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && text.equals(String.valueOf(shadowOf(d).getMessage()));
		});
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The account as the server holds it, read through a fresh login. */
	/** Registers that e-mail (not confirmed, no address) and signs in with Facebook under it: home. */
	private void facebookLoginOfANewAccount(String email) throws Exception {
		// Registers the address on the server, without activating it or giving an address, and
		// requires a success answer.
		assertTrue(fetch(server.getBaseUrl() + "registerActive.json?client_id=" + BaseService.APP_KEY
				+ "&action=register&email=" + email + "&phone=0933111222").contains("success"));
		new Preference(RuntimeEnvironment.getApplication()).setProvincesId("ha-noi");
		// The server already knows this e-mail, so the Facebook login leads to home instead of the
		// register screen.
		Session.signInForTest("200001", email, "Người Mới");
		startApp();
		activity.findViewById(R.id.authButton).performClick();
		waitFor("home screen", () -> activity.getSupportFragmentManager().findFragmentByTag("homepage_screen") != null);
		// Home is not enough: the customer must be loaded with this e-mail before the tests read
		// it.
		waitFor("menu header", () -> GlobalVariable.cusInfo != null && email.equals(GlobalVariable.cusInfo.email));
	}

	/**
	 * Builds the same kind of login request by hand: pass is the md5 of the password plus the key,
	 * and check is the md5 of app key, e-mail, pass and key, in that order. The e-mail is
	 * URL-encoded because of its @.
	 */
	private JSONObject account(String email, String password) throws Exception {
		String pass = Utils.md5(password + BaseService.PASSWORD_KEY);
		String check = Utils.md5(BaseService.APP_KEY + email + pass + BaseService.PASSWORD_KEY);
		return new JSONObject(fetch(server.getBaseUrl() + "login.json?client_id=" + BaseService.APP_KEY + "&email="
				+ URLEncoder.encode(email, "UTF-8") + "&pass=" + pass + "&check=" + check));
	}

	@Test
	public void infoAndAddressClosedBeforeTheirUpdateIsBackStayClosedAndTheServerKeepsIt() throws Exception {
		home();
		View info = openFromMenu(R.id.rlProfile, "sua_thong_tin_ca_nhan");
		((EditText) info.findViewById(R.id.txtLoginName)).setText("Trần Thị Bình");
		// The update is sent and the screen is closed with Back before the answer is back; the
		// menu must reopen and the server must still apply the change.
		whileBackendWaits(() -> {
			info.findViewById(R.id.rl_button_update).performClick();
			activity.onBackPressed();
			idle(1500);
		});
		assertTrue(behind());
		assertEquals("Trần Thị Bình", account("demo@fennetra.vn", "123456").getString("fullName"));

		// The menu is already showing after Back, so the row is tapped without openMenu.
		menu().findViewById(R.id.menu_SuaDiaChiaNhanHang).performClick();
		idle(1000);
		View address = overlay("sua_dia_chi_nhan_hang");
		Spinner districts = (Spinner) address.findViewById(R.id.spinner_district);
		// Waits until a district is selected, because an update without one is refused with the
		// address message.
		waitFor("districts", () -> districts.getSelectedItem() != null);
		((EditText) address.findViewById(R.id.et_street)).setText("Lê Lợi");
		whileBackendWaits(() -> {
			address.findViewById(R.id.rl_button_update).performClick();
			activity.onBackPressed();
			idle(1500);
		});
		assertTrue(behind());
		assertEquals("Lê Lợi", account("demo@fennetra.vn", "123456").getString("street"));
	}

	@Test
	public void nameOfAnAccountWithoutAddressIsRefusedWithAMessage() throws Exception {
		String email = "moi@fennetra.vn";
		facebookLoginOfANewAccount(email);
		View info = openFromMenu(R.id.rlProfile, "sua_thong_tin_ca_nhan");
		((EditText) info.findViewById(R.id.txtLoginName)).setText("Người Mới");
		// An account without an address gets the failure message for a name change, and the button
		// is enabled again for another try.
		info.findViewById(R.id.rl_button_update).performClick();
		dialog(R.string.msgUpdateFail).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(info.findViewById(R.id.rl_button_update).isEnabled());
	}
}
