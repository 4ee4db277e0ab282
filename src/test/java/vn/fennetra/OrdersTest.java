/*
 * Drives the orders screen from end to end. It logs in, pays one order through the order web page,
 * opens the screen from the sliding menu, and checks the five state tabs, their paging, their rows
 * and the tap that opens a deal. The helpers share the pager. page() shows a tab and waits for its
 * progress bar to hide. list(), row(), codes(), more() and loadMore() read that tab's list through
 * its adapter, where the last adapter row is the footer holding the "more" button. Tab indexes are
 * 0 not paid, 1 ended, 2 paid, 3 cancelled and 4 all.
 */
package vn.fennetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.nostra13.universalimageloader.core.ImageLoader;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import vn.fennetra.utils.GlobalVariable;
import vn.fennetra.utils.Preference;

/** J15 orders: five tabs by state, "more" paging, tap → the order's deal. */
public class OrdersTest extends AppTestCase {

	@Test
	public void ordersPaidOnTheOrderPageShowUnderTheirTabsPageByPageAndOpenTheirDeal() throws Exception {
		home("demo@fennetra.vn", "123456");
		// a paid order for a deal that ends in 3 days (not ended), as the order page makes it
		String page = fetch(server.getBaseUrl() + "ajax.php?act=cart&code=order&request_from=app&session_id="
				+ GlobalVariable.sessionId + "&product_id=103&price_id=1031");
		// (?s) lets "." cross line breaks, so the whole page is replaced by just the href of the
		// element with id="pay". With no match, replaceAll returns the page unchanged.
		String pay = page.replaceAll("(?s).*id=\"pay\" href=\"([^\"]*)\".*", "$1");
		// Following the pay link must end on the success scheme, so the new order counts as paid
		// in the tabs below.
		assertTrue(fetch(pay).startsWith("mcapp://success"));

		ViewPager pager = openOrders();
		FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) pager.getAdapter();
		assertEquals(Arrays.asList("Chưa thanh toán", "Hết hạn", "Đã thanh toán", "Đã hủy", "Tất cả"),
				Arrays.asList(adapter.getPageTitle(0), adapter.getPageTitle(1), adapter.getPageTitle(2),
						adapter.getPageTitle(3), adapter.getPageTitle(4)));
		// only the shown tab has loaded
		assertNull(list(pager, 4).getAdapter());
		// There are four unpaid orders, fewer than a page of five, so the footer's button is
		// hidden on the next line.
		assertEquals(Arrays.asList("FT100012", "FT100010", "FT100007", "FT100005"), codes(pager, 0));
		assertEquals(View.GONE, more(pager, 0).getVisibility());

		// newest first, five a page; each tab pages on its own
		assertEquals(Arrays.asList("FT100013", "FT100012", "FT100011", "FT100010", "FT100009"), codes(pager, 4));
		// Row 0 of the "all" tab is FT100013, the order paid at the top of this test, since rows
		// come newest first.
		View row = row(pager, 4, 0);
		assertEquals("Set nướng BBQ Hàn Quốc không khói cho 4 người - Set 4 người", text(row, R.id.tv_item_title));
		assertEquals("599000", text(row, R.id.tv_item_price));
		// The term-of-use text must be a full date-time in the form dd-MM-yyyy HH:mm:ss.
		assertTrue(text(row, R.id.tv_item_term_use).matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("Tình trạng: Đã thanh toán", text(row, R.id.tv_state));
		// The row's image must have received a drawable from the loader.
		assertNotNull(((ImageView) row.findViewById(R.id.img_item)).getDrawable());
		assertEquals(Arrays.asList("FT100013", "FT100009", "FT100006", "FT100004", "FT100002"), codes(pager, 2));
		// The paid tab holds six orders. Page one shows five, one load adds FT100001, and being
		// the last page hides the button.
		loadMore(pager, 2);
		assertEquals(Arrays.asList("FT100013", "FT100009", "FT100006", "FT100004", "FT100002", "FT100001"), codes(pager, 2));
		assertEquals(View.GONE, more(pager, 2).getVisibility());
		// Thirteen orders at five a page come in three pages, 5 + 5 + 3, so two loads are needed
		// and the thirteenth row (index 12) is the oldest, FT100001.
		loadMore(pager, 4);
		loadMore(pager, 4);
		assertEquals(13, codes(pager, 4).size());
		assertEquals("FT100001", codes(pager, 4).get(12));
		assertEquals(View.GONE, more(pager, 4).getVisibility());
		// "Hết hạn": the order whose deal has ended
		assertEquals(Arrays.asList("FT100002"), codes(pager, 1));
		// Cancelled orders appear only under this tab, and their rows carry the cancelled state
		// text.
		assertEquals(Arrays.asList("FT100011", "FT100008", "FT100003"), codes(pager, 3));
		assertEquals("Tình trạng: Đã hủy", text(row(pager, 3, 0), R.id.tv_state));

		// the footer is a row too: tapping it does nothing
		ListView lv = list(pager, 1);
		// Tab 1 holds one order, so adapter row 1 is the footer. After 500 ms no detail fragment
		// may exist.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 0);
		idle(500);
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("detail_screen"));

		// Row 0 is FT100002. The wait ends only once the detail fragment is visible and its
		// WebView has been given data with a base URL.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		waitFor("deal detail", () -> {
			Fragment f = activity.getSupportFragmentManager().findFragmentByTag("detail_screen");
			return f != null && f.isVisible() && shadowOf((WebView) f.getView().findViewById(R.id.wv_deal_details))
					.getLastLoadDataWithBaseURL() != null;
		});
		WebView web = (WebView) activity.getSupportFragmentManager().findFragmentByTag("detail_screen").getView()
				.findViewById(R.id.wv_deal_details);
		// The HTML given to the WebView must name the deal of that order.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Bún chả Hàng Mành"));
	}

	@Test
	public void anAccountWithoutOrdersSeesNoneInEveryTabAndTheScreenOpensAgain() {
		home("lan@fennetra.vn", "matkhau2");
		ViewPager pager = openOrders();
		for (int i = 0; i < 5; i++) {
			// The account has no orders, so every tab lists none (only the footer row) and shows
			// its no-deal view.
			assertEquals(new ArrayList<String>(), codes(pager, i));
			assertTrue(page(pager, i).getView().findViewById(R.id.tvNoDeal).isShown());
			// the footer, the only row, does nothing
			list(pager, i).performItemClick(null, 0, 0);
		}
		// Back hides the screen; the menu opens it again with the same five pages
		activity.onBackPressed();
		// The idle time lets the Back transition settle before the menu is used again.
		idle(1500);
		ViewPager again = openOrders();
		// The same pager instance must come back and be shown, so the screen is reused rather than
		// rebuilt.
		assertTrue(again == pager && again.isShown());
		for (int i = 0; i < 5; i++)
			assertTrue(page(pager, i).getView().getParent() == pager);
	}

	/**
	 * Logs in with the given account and waits for the home page's menu button.
	 */
	private void home(String email, String password) {
		// The province preference is written before the app starts, so the app starts with
		// "ha-noi" set.
		new Preference(RuntimeEnvironment.getApplication()).setProvincesId("ha-noi");
		startApp();
		typeLogin(email, password);
		waitFor("home screen", () -> activity.findViewById(R.id.img_menu) != null);
	}

	/** Opens the menu with the home page's button and taps its orders entry. */
	private ViewPager openOrders() {
		// The button is clicked only while the menu is closed. A call with the menu already open
		// skips it, and the assert below requires it open either way.
		if (!activity.isBehindShowing())
			activity.findViewById(R.id.img_menu).performClick();
		idle(300);
		assertTrue(activity.isBehindShowing());
		// The menu's fragment sits in R.id.frame, the behind view of the sliding menu.
		View menu = activity.getSupportFragmentManager().findFragmentById(R.id.frame).getView();
		menu.findViewById(R.id.menu_QuanLyDonHang).performClick();
		waitFor("orders screen", () -> shown(R.id.pager));
		return (ViewPager) activity.findViewById(R.id.pager);
	}

	/** Shows tab i and waits until its list has loaded. */
	private PersonalItemListFragment page(ViewPager pager, int i) {
		pager.setCurrentItem(i);
		// For a position already created, FragmentStatePagerAdapter.instantiateItem returns the
		// existing fragment, so this reaches the tab the pager shows.
		PersonalItemListFragment f = (PersonalItemListFragment) pager.getAdapter().instantiateItem(pager, i);
		// A hidden progress bar is taken to mean the tab's load has finished.
		waitFor("tab " + i, () -> f.getView().findViewById(R.id.progressBar).getVisibility() == View.GONE);
		return f;
	}

	/**
	 * Reads the tab's list view without selecting the tab or waiting. Its adapter stays null until
	 * the tab has loaded.
	 */
	private ListView list(ViewPager pager, int i) {
		return (ListView) ((Fragment) pager.getAdapter().instantiateItem(pager, i)).getView()
				.findViewById(R.id.lv_manager_items_pager);
	}

	/** The order rows as the list's adapter makes them (the footer is the last row). */
	private View row(ViewPager pager, int tab, int i) {
		ListView lv = list(pager, tab);
		// Builds a fresh row view from the adapter instead of reading the on-screen child, so rows
		// outside the visible area can be checked too.
		return lv.getAdapter().getView(i, null, lv);
	}

	private List<String> codes(ViewPager pager, int tab) {
		page(pager, tab);
		List<String> codes = new ArrayList<String>();
		ListAdapter a = list(pager, tab).getAdapter();
		// A null adapter (tab never loaded) gives an empty list. Stopping at count - 1 skips the
		// footer row.
		for (int i = 0; a != null && i < a.getCount() - 1; i++)
			codes.add(text(row(pager, tab, i), R.id.tv_msp));
		return codes;
	}

	private View more(ViewPager pager, int tab) {
		ListView lv = list(pager, tab);
		// The "more" button lives in the footer, the adapter's last row.
		return lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).findViewById(R.id.btnAdd);
	}

	private void loadMore(ViewPager pager, int tab) {
		page(pager, tab);
		// The count is taken before the click, so the wait below ends only once a new page has
		// been appended.
		int before = list(pager, tab).getCount();
		assertEquals(View.VISIBLE, more(pager, tab).getVisibility());
		more(pager, tab).performClick();
		// the list's own count changes only when the app tells it, after the button's new state
		waitFor("more of tab " + tab, () -> list(pager, tab).getCount() > before);
	}

	@Test
	public void theScreensArgumentsReadBackAfterAStateSaveAndASecondTapOnMoreAddsItsPageOnce() {
		home("demo@fennetra.vn", "123456");
		ViewPager pager = openOrders();
		// a state save parcels each screen's arguments: they read back, a tab's with its filter
		Fragment screen = activity.getSupportFragmentManager().findFragmentByTag("quan_ly_don_hang");
		// After parcelling, the screen's arguments hold one value: a PersonalInvoiceRetain whose
		// mImageLoader is the same ImageLoader instance as the global one.
		List<Object> values = readBack(screen.getArguments());
		assertEquals(1, values.size());
		assertTrue(values.get(0) instanceof PersonalInvoiceRetain);
		assertSame(ImageLoader.getInstance(), ((PersonalInvoiceRetain) values.get(0)).mImageLoader);
		// Tab 2's arguments hold two values, one of them the filter "2". The backend serves paid
		// orders under that filter.
		values = readBack(page(pager, 2).getArguments());
		assertEquals(2, values.size());
		assertTrue(values.contains("2"));

		// "Tất cả": 12 orders; the button tapped twice before its page is back adds that page once
		assertEquals(5, codes(pager, 4).size());
		View more = more(pager, 4);
		// Both clicks land while the first request is still unanswered.
		whileBackendWaits(() -> {
			more.performClick();
			more.performClick();
		});
		// Five rows plus the footer make 6, so a count above 6 means page two has arrived.
		waitFor("page 2 of tab 4", () -> list(pager, 4).getCount() > 6);
		List<String> codes = codes(pager, 4);
		assertEquals(10, codes.size());
		// Ten codes with no duplicate show that page two was added once, not twice.
		assertEquals(10, new HashSet<String>(codes).size());
		loadMore(pager, 4);
		assertEquals(12, codes(pager, 4).size());
		assertEquals(View.GONE, more(pager, 4).getVisibility());
	}

	/** The bundle's values as read back from a parcel, as the system does when it restores a screen. */
	private List<Object> readBack(Bundle args) {
		Bundle b = parcelled(args);
		List<Object> values = new ArrayList<Object>();
		for (String key : b.keySet())
			values.add(b.get(key));
		return values;
	}
}
