/*
 * Drives the signed-in app through its sliding menu and checks four screens against the backend:
 * wallet and reward history paging, favourites with swipe-to-delete, hiding home categories, and
 * search that ignores accents. Every test first calls signIn, which saves a province before login
 * and waits until GlobalVariable.listCate is filled. Later counts and lookups read
 * GlobalVariable's static lists and session id. Screens are opened with openFromMenu, and the test
 * then polls with waitForRows or waitForDetail before reading rows. row forces a layout so the
 * wanted adapter position exists as a child view. Server-side truth is fetched straight from the
 * backend's JSON and compared with what the list shows.
 */
package vn.fennetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.nostra13.universalimageloader.core.ImageLoader;

import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import vn.fennetra.adapter.HomePageAdapter;
import vn.fennetra.dto.CategoriesItem;
import vn.fennetra.dto.HistoryItem;
import vn.fennetra.utils.GlobalVariable;
import vn.fennetra.utils.Preference;

/**
 * J16 wallet and reward history, J17 favourites, J18 my deals, J19 search: each screen opened from
 * the sliding menu after signing in, as a user does.
 */
public class HistoryLikeSearchTest extends AppTestCase {

	@Test
	public void walletAndRewardHistoryShowAPurchaseAndLoadTheNextPage() throws Exception {
		signIn();
		// a purchase of deal 102 (79.000đ) paid from the wallet on the order page
		String cart = server.getBaseUrl() + "ajax.php?act=cart&request_from=app&session_id=" + GlobalVariable.sessionId;
		// Adds deal 102 to the cart through the same ajax endpoint the order page calls.
		// price_id=null selects no specific option; code=pay then settles the cart from the
		// wallet.
		fetch(cart + "&product_id=102&price_id=null");
		assertTrue(fetch(cart + "&code=pay").startsWith("mcapp://success"));

		openFromMenu(R.id.menu_LichSuViFennetra);
		// Five rows is one full page, so the first page must have arrived before any row is read.
		ListView list = waitForRows(R.id.lv_manager_items, 5);
		assertTrue(rowText(list, 0, R.id.tv_item_title).startsWith("Thanh toán đơn hàng FT"));
		// The newest line is the purchase, shown as a signed amount with no thousands separator.
		assertEquals("-79000", rowText(list, 0, R.id.tv_state));
		assertEquals(Color.RED, ((TextView) row(list, 0).findViewById(R.id.tv_state)).getCurrentTextColor());
		assertEquals("+500000", rowText(list, 2, R.id.tv_state));
		assertEquals(Color.GREEN, ((TextView) row(list, 2).findViewById(R.id.tv_state)).getCurrentTextColor());

		// 9 lines at 5 a page: scrolling to the end loads the second page once, without the first again
		scrollToEnd(list);
		// 9 = 5 on the first page + 4 on the second. Waiting for the exact count also fails if a
		// page is appended twice.
		waitFor("second page", () -> list.getAdapter().getCount() == 9);
		scrollToEnd(list);
		// A second drag at the end of a complete list must not start a request. The idle gives any
		// such request time to land before the count is checked again.
		idle(2000);
		assertEquals(9, list.getAdapter().getCount());
		// Reason plus timestamp identifies a line, and the set collapses duplicates. If the first
		// page had been appended again, fewer than 9 distinct keys would remain.
		HashSet<String> lines = new HashSet<String>();
		for (int i = 0; i < 9; i++) {
			HistoryItem h = (HistoryItem) list.getAdapter().getItem(i);
			lines.add(h.reason + h.createdFormat);
		}
		assertEquals(9, lines.size());

		// Closes the wallet history so the menu opens the reward list on its own.
		activity.onBackPressed();
		idle(1500);
		openFromMenu(R.id.menu_reward);
		ListView points = waitForRows(R.id.lv_manager_items, 5);
		assertTrue(rowText(points, 0, R.id.tv_item_title).startsWith("Tích điểm đơn hàng FT"));
		assertEquals("+7", rowText(points, 0, R.id.tv_state));
	}

	@Test
	public void likedDealShowsInFavouritesAndSwipingItAwayDeletesIt() throws Exception {
		signIn();
		// The query has no accents and must still match the accented title it then opens.
		search("pho bo");
		ListView results = waitForRows(R.id.cateListView, 1);
		results.performItemClick(row(results, 0), 0, 0);
		waitForDetail("Combo 2 bát phở bò");
		activity.findViewById(R.id.img_like_deal_detail).performClick();
		// Both sides are awaited: the server's wish list and the local favourites. The local list
		// reaches 3 because the account starts with 101 and 901.
		waitFor("like saved", () -> serverFavourites().contains("102") && GlobalVariable.listFavoriteDeal.size() == 3);
		activity.onBackPressed();
		idle(1000);

		openFromMenu(R.id.menu_Like);
		ListView list = waitForRows(R.id.lv_manager_like, 3);
		// The liked deal's position in the list is not fixed, so it is found by title.
		int liked = -1;
		for (int i = 0; i < 3; i++)
			if ("Combo 2 bát phở bò".equals(rowText(list, i, R.id.tv_item_title)))
				liked = i;
		assertTrue(liked >= 0);
		assertEquals("79.000đ", rowText(list, liked, R.id.tv_item_price));

		swipeAway(list, liked);
		waitFor("deleted on the server", () -> !serverFavourites().contains("102"));
		// The server keeps the other two favourites in their original order.
		assertEquals(List.of("101", "901"), serverFavourites());
		assertEquals(2, list.getAdapter().getCount());
		for (int i = 0; i < 2; i++)
			assertFalse("Combo 2 bát phở bò".equals(rowText(list, i, R.id.tv_item_title)));

		// Tapping the row now at position 0 must open that deal. This proves the adapter's
		// positions still match its items after the removal.
		String first = rowText(list, 0, R.id.tv_item_title);
		list.performItemClick(row(list, 0), 0, 0);
		waitForDetail(first);
	}

	@Test
	public void hiddenCategoryLeavesHomeShownOneComesBackAndTwoStay() {
		signIn();
		// The adapter is fetched once, so the checks after each Back read this same adapter's
		// listData.
		HomePageAdapter home = (HomePageAdapter) ((HomePageFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("homepage_screen")).getAdapter();
		assertTrue(ids(home.listData).contains("2"));
		int total = GlobalVariable.listCate.size();

		openFromMenu(R.id.menu_DealCuaBan);
		ListView list = waitForRows(R.id.lv_manager_items, total);
		// Finds the list position of category id "2", whatever its row order.
		int spa = -1;
		for (int i = 0; i < total; i++)
			if ("2".equals(((CategoriesItem) list.getAdapter().getItem(i)).id))
				spa = i;
		row(list, spa).findViewById(R.id.btnAdd).performClick();
		activity.onBackPressed();
		idle(2000);
		assertFalse(ids(home.listData).contains("2"));
		assertEquals(total - 1, home.listData.size());
		// Hidden category ids are saved in preferences as a JSON array string.
		assertEquals("[\"2\"]", new Preference(activity).getListCateRemoved());

		// shown again, then all but two hidden: the next tap is refused, and a second tap is refused again
		openFromMenu(R.id.menu_DealCuaBan);
		list = waitForRows(R.id.lv_manager_items, total);
		// A second tap on the same button shows the category again.
		row(list, spa).findViewById(R.id.btnAdd).performClick();
		// Hides total - 2 categories, skipping spa, and leaves i one past the last row it hid. For
		// total 5 and spa 1 it hides rows 0, 2 and 3 and ends at i = 4.
		int i = 0;
		for (int hidden = 0; hidden < total - 2; i++)
			if (i != spa) {
				row(list, i).findViewById(R.id.btnAdd).performClick();
				hidden++;
			}
		// Row i is the one still shown besides spa, unless i landed on spa. For total 4 and spa 2
		// the loop stops at i = 2, so row 3 is used.
		View refused = row(list, i == spa ? i + 1 : i).findViewById(R.id.btnAdd);
		int toasts = ShadowToast.shownToastCount();
		refused.performClick();
		refused.performClick();
		// Each refused tap raises its own toast; a repeat is not swallowed.
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		assertEquals(activity.getString(R.string.msgCantDeleteMore), ShadowToast.getTextOfLatestToast());
		activity.onBackPressed();
		idle(2000);
		// Home keeps exactly the two categories that could not be hidden.
		assertEquals(2, home.listData.size());
		assertTrue(ids(home.listData).contains("2"));
	}

	@Test
	public void searchWithoutAccentsFindsAnAccentedTitleAndOpensItsDeal() {
		signIn();
		// Upper case and no accents: the match ignores both case and diacritics.
		search("DAY TU");
		ListView results = waitForRows(R.id.cateListView, 1);
		assertEquals(1, results.getAdapter().getCount());
		assertEquals("Bộ 3 chảo chống dính đáy từ", rowText(results, 0, R.id.list_content));
		results.performItemClick(row(results, 0), 0, 0);
		waitForDetail("Bộ 3 chảo chống dính");
		// Buy opens the order page over the detail; one Back (J20) closes just that page
		activity.findViewById(R.id.ll_deal_detail_buy).performClick();
		waitFor("order page", () -> shown(R.id.overlay_layout));
		// pressBack acts as the hardware key, while onBackPressed below only calls the activity.
		pressBack();
		idle(1000);
		assertFalse(shown(R.id.overlay_layout));
		// Only the order page closed; the deal detail and the category layer under it stay.
		assertTrue(shown(R.id.wv_deal_details) && shown(R.id.overlay_layout_Category_fennetra));
		assertFalse(activity.isBehindShowing());

		// an empty box lists every title again, in the server's order
		activity.onBackPressed();
		idle(1000);
		((EditText) activity.findViewById(R.id.txtDealSearch)).setText("");
		// The full list is back when its count equals every deal held in
		// GlobalVariable.listAllDeals.
		waitFor("all titles", () -> results.getAdapter().getCount() == GlobalVariable.listAllDeals.size());
		assertEquals("Phở bò Hà Nội truyền thống - combo 2 bát", rowText(results, 1, R.id.list_content));
		// Row 1 is chosen to show that an item tap maps a position of the unfiltered list to the
		// right deal.
		results.performItemClick(row(results, 1), 1, 1);
		waitForDetail("Combo 2 bát phở bò");
	}

	@Test
	public void theFavouritesArgumentsReadBackAfterAStateSave() {
		signIn();
		openFromMenu(R.id.menu_Like);
		waitForRows(R.id.lv_manager_like, 2);
		// a state save parcels the screen's arguments; the system reads them back to restore it
		Bundle b = parcelled(activity.getSupportFragmentManager().findFragmentByTag("like_deal").getArguments());
		assertEquals(1, b.keySet().size());
		// The single value read back must be a PersonalLikeOverRetain whose image loader is the
		// same instance as the process-wide ImageLoader.
		assertSame(ImageLoader.getInstance(), ((PersonalLikeOverRetain) b.get(b.keySet().iterator().next())).mImageLoader);
	}

	@Test
	public void stoppingAtTheEndAgainBeforeTheNextPageIsBackLoadsItOnce() throws Exception {
		signIn();
		// four purchases of deal 102 paid from the wallet: 12 wallet lines and 11 points lines, three pages each
		String cart = server.getBaseUrl() + "ajax.php?act=cart&request_from=app&session_id=" + GlobalVariable.sessionId;
		// Four cart adds, then one payment settles them all together.
		for (int i = 0; i < 4; i++)
			fetch(cart + "&product_id=102&price_id=null");
		assertTrue(fetch(cart + "&code=pay").startsWith("mcapp://success"));

		openFromMenu(R.id.menu_LichSuViFennetra);
		// The expected lines are read from the server before the list is checked, three pages of
		// them.
		pagesLoadOnce(serverLines("getprofileGold.json", "golds"));
		activity.onBackPressed();
		idle(1500);
		openFromMenu(R.id.menu_reward);
		pagesLoadOnce(serverLines("getLogReward.json", "points"));
	}

	// ---------------------------------------------------------------- steps

	/** Signs in to the demo account with Hà Nội chosen on an earlier run. */
	private void signIn() {
		startApp();
		Preference p = new Preference(activity);
		p.setProvincesId("ha-noi");
		p.setProvincesNumberId("22");
		p.setProvincesNumberTitle("Hà Nội");
		login();
		// login returns before the home data is in. Later steps size lists by listCate, so they
		// wait until it is filled.
		waitFor("home categories", () -> GlobalVariable.listCate.size() > 0);
	}

	private void openFromMenu(int entry) {
		// The menu entry is clicked only after the menu is shown and the animation has had time to
		// run.
		activity.showBehind();
		idle(500);
		activity.findViewById(entry).performClick();
		idle(1000);
	}

	private void search(String text) {
		openFromMenu(R.id.menu_search);
		// Waits for the unfiltered list to load, so the typed text filters data that is already
		// there.
		waitForRows(R.id.cateListView, 2);
		((EditText) activity.findViewById(R.id.txtDealSearch)).setText(text);
	}

	private ListView waitForRows(int listId, int rows) {
		waitFor(rows + " rows", () -> {
			ListView lv = (ListView) activity.findViewById(listId);
			// The list must also have child views, because row reads children rather than adapter
			// items.
			return lv != null && lv.isShown() && lv.getAdapter() != null && lv.getAdapter().getCount() >= rows
					&& lv.getChildCount() > 0;
		});
		// Looked up again, since the view found inside the poll is local to it.
		return (ListView) activity.findViewById(listId);
	}

	private void waitForDetail(String shortTitle) {
		waitFor("detail of " + shortTitle, () -> {
			View wv = activity.findViewById(R.id.wv_deal_details);
			// The detail page's HTML is read from Robolectric's record of the last
			// loadDataWithBaseURL call, and matched on a part of the title.
			return wv != null && wv.isShown() && shadowOf((WebView) wv).getLastLoadDataWithBaseURL() != null
					&& shadowOf((WebView) wv).getLastLoadDataWithBaseURL().data.contains(shortTitle);
		});
	}

	private static View row(ListView list, int position) {
		// Selecting the position scrolls it into the window. The exact measure and layout at the
		// list's current size then build the child views at once instead of on a later frame.
		list.setSelection(position);
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		// Children are numbered from the first visible row: position 7 with first visible 5 is
		// child 2.
		View v = list.getChildAt(position - list.getFirstVisiblePosition());
		assertNotNull("row " + position, v);
		return v;
	}

	private static String rowText(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	/** A finger drag from the bottom of the list to its top, slow enough not to fling. */
	private void scrollToEnd(ListView list) {
		for (int n = 0; n < 3; n++) {
			long t = SystemClock.uptimeMillis();
			// Drags from 5 px above the bottom to 5 px from the top. With a height of 800, each of
			// the 20 moves is 39.5 px, 100 ms apart.
			float x = list.getWidth() / 2f, y = list.getHeight() - 5;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			for (int i = 1; i <= 20; i++)
				list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x,
						y - i * (list.getHeight() - 10) / 20f, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2100, MotionEvent.ACTION_UP, x, 5, 0));
			// Three drags with pauses make sure the list really sits at its end, whatever one drag
			// reached.
			idle(500);
		}
	}

	/** A finger drag of the row to the right, past half the list's width. */
	private void swipeAway(ListView list, int position) {
		View r = row(list, position);
		long t = SystemClock.uptimeMillis();
		float y = r.getTop() + r.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int i = 1; i <= 10; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 10 + i * list.getWidth() * 0.08f, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 550, MotionEvent.ACTION_UP, 10 + list.getWidth() * 0.8f, y, 0));
		idle(1000);
	}

	private List<String> serverFavourites() {
		// Errors become AssertionError, so pollers such as the lambda in waitFor can call this
		// without checked exceptions.
		try {
			JSONArray items = new JSONObject(fetch(server.getBaseUrl() + "drawWishList.json?action=list&session_id="
					+ GlobalVariable.sessionId)).getJSONArray("items");
			List<String> ids = new ArrayList<String>();
			for (int i = 0; i < items.length(); i++)
				ids.add(items.getJSONObject(i).getString("id"));
			return ids;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static List<String> ids(List<CategoriesItem> list) {
		List<String> ids = new ArrayList<String>();
		for (CategoriesItem c : list)
			ids.add(c.id);
		return ids;
	}

	/**
	 * Drags to the end three times while the backend holds its answers, then once more: the list
	 * grows a page at a time and ends with the server's lines, in its order.
	 */
	private void pagesLoadOnce(List<String> lines) {
		ListView list = waitForRows(R.id.lv_manager_items, 5);
		// Three drags while answers are held let the list ask at most once per page.
		whileBackendWaits(() -> scrollToEnd(list));
		// 10 is two pages of 5: only one next page was loaded despite the three drags.
		assertEquals(10, list.getAdapter().getCount());
		scrollToEnd(list);
		// Twelve wallet lines or eleven points lines, the last page partly filled.
		waitFor("third page", () -> list.getAdapter().getCount() == lines.size());
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < lines.size(); i++)
			shown.add(rowText(list, i, R.id.tv_item_title) + " " + rowText(list, i, R.id.tv_item_term_use));
		assertEquals(lines, shown);
	}

	/** Every line of the wallet or points history, page by page as the server gives them. */
	private List<String> serverLines(String file, String key) {
		try {
			List<String> lines = new ArrayList<String>();
			// Pages are numbered from 0 and the history spans three of them.
			for (int page = 0; page < 3; page++) {
				JSONArray items = new JSONObject(fetch(server.getBaseUrl() + file + "?session_id=" + GlobalVariable.sessionId
						+ "&page_no=" + page)).getJSONArray(key);
				for (int i = 0; i < items.length(); i++)
					lines.add(items.getJSONObject(i).getString("reason") + " " + items.getJSONObject(i).getString("createdFormat"));
			}
			return lines;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
