/*
 * Tests the city chooser and the home page, which is a flip view (ViewPaper in HomePageFragment)
 * of pages, each holding a DraggableGridView2 of category tiles. A test starts the app, logs in,
 * picks a city from the chooser list and waits with waitHome until the pages and tile logos are
 * in. Tiles are read by walking the grid's children. Gestures are sent as raw MotionEvents to the
 * grid at a tile's centre, so the grid's own click, long-press and drag handling runs. Expected
 * values come from fetching the backend's JSON. The order and removal of categories live in
 * Preference, which is why they survive a restart.
 */
package vn.fennetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zentalix.android.flipfragment.FlipFragment;
import com.zentalix.android.flipfragment.opengl.ViewPaper;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import vn.fennetra.customview.DraggableGridView2;
import vn.fennetra.dto.ProvincesItem;
import vn.fennetra.utils.GlobalVariable;
import vn.fennetra.utils.Preference;

/** J5 city chooser and J6 home page. */
public class HomeTest extends AppTestCase {

	@Test
	public void firstRunPickedCityShowsItsCategoriesAndNewestDeal_tileOpensItsDeals() throws Exception {
		startApp();
		login();
		pick("Hồ Chí Minh");
		waitHome();
		View p0 = page(0);
		assertEquals("Hồ Chí Minh", text(p0, R.id.tv_category_name));
		// The first deal this home query returns is the one page 0 shows as the newest.
		JSONObject newest = deals("get-home.json?province=29").getJSONObject(0);
		assertEquals(newest.getString("title"), text(p0, R.id.tv_title));
		// The percentage gets a leading minus and a trailing sign: 30 becomes "-30%".
		assertEquals("-" + newest.getString("discountPercent") + "%", text(p0, R.id.tv_discount_percent));
		assertEquals(newest.getJSONArray("options").getJSONObject(0).getString("formattedAmount"),
				text(p0, R.id.tv_discounted_value));
		assertEquals(newest.getString("soldQuantity"), text(p0, R.id.tv_buyer_number));
		// two categories under the newest deal, six a page after it, each with its deal count
		JSONArray cats = new JSONObject(fetch(server.getBaseUrl() + "get-cate.json?province=ho-chi-minh"))
				.getJSONArray("categories");
		// Three categories give two pages: two tiles under the newest deal, then one on page 2.
		assertEquals(2, home().getAdapter().getCount());
		assertEquals(List.of(cats.getJSONObject(0).getString("title"), cats.getJSONObject(1).getString("title")), tiles(p0));
		assertEquals(List.of(cats.getJSONObject(2).getString("title")), tiles(page(1)));
		assertEquals("Trang 2/2", text(page(1), R.id.tv_page_home));
		View tile = grid(p0).getChildAt(0);
		assertEquals(cats.getJSONObject(0).getString("num"), text(tile, R.id.cateNum));
		// the logo fills the tile's cell
		assertEquals(tile.getWidth() - tile.getPaddingLeft() - tile.getPaddingRight(), tile.findViewById(R.id.siteImage).getWidth());

		// A centred down and up on the grid counts as a tile click.
		tap(tile);
		FlipFragment category = waitScreen("category_screen");
		String cate = cats.getJSONObject(0).getString("id");
		// The category screen holds exactly the server's deals for that tile's category.
		assertEquals(deals("get-deals/ho-chi-minh.json?cate=" + cate).length(), category.getAdapter().getCount());
	}

	@Test
	public void closingTheChooserGivesTheDefaultCity_cityNameReopensItForAnother() throws Exception {
		startApp();
		typeLogin("demo@fennetra.vn", "123456");
		// Polls for up to 300 rounds of about 100 ms each, until the home fragment exists.
		for (int i = 0; i < 300 && home() == null; i++) {
			idle(50);
			Thread.sleep(50);
		}
		// closed before the province list comes (the stand-in holds its answer meanwhile); the late
		// list must not crash the app
		List<Throwable> crashes = new ArrayList<Throwable>();
		// Failures on any thread are caught by a temporary handler, which is put back in the
		// finally block.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			synchronized (server) {
				waitFor("city chooser", () -> shown(R.id.imgDel));
				activity.findViewById(R.id.imgDel).performClick();
				idle(1500);
			}
			// The lock is released here, so the province list arrives only after the chooser has
			// closed.
			waitHome();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
		assertEquals(List.of(), crashes);
		// Closing without a pick falls back to this city, which is also saved.
		assertEquals("Hà Nội", text(page(0), R.id.tv_category_name));
		assertEquals("ha-noi", new Preference(activity).getProvincesId());
		assertEquals("Ăn uống", tiles(page(0)).get(0));

		// Tapping the city name reopens the chooser.
		page(0).findViewById(R.id.tv_category_name).performClick();
		pick("Hồ Chí Minh");
		// opened again at once: the closed chooser's delayed hide must not hide the new one
		page(0).findViewById(R.id.tv_category_name).performClick();
		idle(1500);
		// The quick second open must stay visible after the idle.
		assertTrue(shown(R.id.lv_choose_city));
		// closing it now keeps the picked city
		activity.findViewById(R.id.imgDel).performClick();
		waitFor("Hồ Chí Minh home", () -> "Hồ Chí Minh".equals(text(page(0), R.id.tv_category_name))
				&& tiles(page(0)).contains("Spa & Làm đẹp"));
		assertEquals("ho-chi-minh", new Preference(activity).getProvincesId());
		assertFalse(shown(R.id.lv_choose_city));
	}

	@Test
	public void movedAndRemovedCategoriesAreKeptAfterRestart_theLastTwoStay() throws Exception {
		startApp();
		login();
		pick("Hồ Chí Minh");
		waitHome();
		assertEquals(List.of("Ăn uống", "Spa & Làm đẹp"), tiles(page(0)));
		// long-press the first tile and drag it onto the second
		settle(0);
		DraggableGridView2 g = grid(page(0));
		longPress(g.getChildAt(0), g.getChildAt(1));
		assertEquals(List.of("Spa & Làm đẹp", "Ăn uống"), tiles(page(0)));

		// the last page's refresh button reloads it
		home().getViewPaper().updateSwapVisiableView(1);
		idle(500);
		page(1).findViewById(R.id.refreshButton).performClick();
		// GlobalVariable.isDoingRefreshing is cleared when the reload ends.
		waitFor("refresh", () -> !GlobalVariable.isDoingRefreshing);
		assertEquals(activity.getString(R.string.lblIsDoingRefresh), ShadowToast.getTextOfLatestToast());
		// edit mode, then the tile's remove button
		settle(1);
		View last = grid(page(1)).getChildAt(0);
		assertEquals("Giải trí", text(last, R.id.cateName));
		// A long press with no target only enters edit mode and shows each tile's remove button.
		longPress(last, null);
		View remove = grid(page(1)).getChildAt(0).findViewById(R.id.btn_remove);
		assertTrue(remove.isShown());
		remove.performClick();
		// The page held one tile, so removing it drops the page count to one.
		waitFor("the last page gone", () -> home().getAdapter().getCount() == 1);
		// two left: a remove is refused and nothing is saved as removed
		home().getViewPaper().updateSwapVisiableView(0);
		idle(500);
		settle(0);
		longPress(grid(page(0)).getChildAt(0), null);
		grid(page(0)).getChildAt(0).findViewById(R.id.btn_remove).performClick();
		idle(1000);
		assertEquals(List.of("Spa & Làm đẹp", "Ăn uống"), tiles(page(0)));
		// Only the first removal is saved; the refused one added nothing.
		assertEquals("[\"4\"]", new Preference(activity).getListCateRemoved());
		// pull to refresh: the server's list comes again without the removed one
		ShadowToast.reset();
		// The pull-to-refresh listener is called directly rather than by a drag.
		home().getOnPullToRefresh().onPullToRefresh();
		waitFor("refresh", () -> !GlobalVariable.isDoingRefreshing);
		assertEquals(activity.getString(R.string.lblIsDoingRefresh), ShadowToast.getTextOfLatestToast());
		assertEquals(1, home().getAdapter().getCount());
		assertEquals(List.of("Spa & Làm đẹp", "Ăn uống"), tiles(page(0)));
		// the shown page was rebound in place: it is still one child of the pages' view
		ViewPaper vp = home().getViewPaper();
		// The page must appear exactly once among the pages' children. A copy added next to the
		// old one would count twice.
		int times = 0;
		for (int i = 0; i < vp.getChildCount(); i++)
			times += vp.getChildAt(i) == page(0) ? 1 : 0;
		assertEquals(1, times);

		// A full teardown, so only what Preference saved survives into the next start.
		controller.pause().stop().destroy();
		startApp();
		login();
		waitHome();
		// With a city saved, the chooser screen is not added on login.
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("login_screen_choose_city"));
		assertEquals(1, home().getAdapter().getCount());
		assertEquals(List.of("Spa & Làm đẹp", "Ăn uống"), tiles(page(0)));
	}

	@Test
	public void menuButtonCartStarAndNewestDeal() throws Exception {
		startApp();
		login();
		pick("Hồ Chí Minh");
		waitHome();
		View p0 = page(0);
		p0.findViewById(R.id.img_menu).performClick();
		// The menu button toggles the sliding menu open and shut.
		assertTrue(activity.isBehindShowing());
		p0.findViewById(R.id.img_menu).performClick();
		assertFalse(activity.isBehindShowing());

		p0.findViewById(R.id.rlCart).performClick();
		assertEquals("Không có sản phẩm", ShadowToast.getTextOfLatestToast());

		// the star likes the newest deal on the server; a second tap only says so
		String newest = deals("get-home.json?province=29").getJSONObject(0).getString("id");
		p0.findViewById(R.id.llstar).performClick();
		// The wish list is queried with the session id of the signed-in customer.
		String wishList = server.getBaseUrl() + "drawWishList.json?action=list&session_id=" + GlobalVariable.cusInfo.sessionId;
		waitFor("liked on the server", () -> {
			try {
				return fetch(wishList).contains("\"id\":\"" + newest + "\"");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		p0.findViewById(R.id.llstar).performClick();
		assertEquals(activity.getString(R.string.msgIsLiked), ShadowToast.getTextOfLatestToast());

		// the newest deal opens the newest deals
		p0.findViewById(R.id.img_medium_deal).performClick();
		FlipFragment category = waitScreen("category_screen");
		assertEquals(deals("get-home.json?province=29").length(), category.getAdapter().getCount());
	}

	@Test
	public void pastTenPagesAFlippedToPageKeepsItsPlaceAndRemovesItsOwnCategory() throws Exception {
		// Đà Nẵng with 60 more categories: 62 categories on 11 pages
		JsonObject data = dataFile();
		JsonArray cats = data.getAsJsonArray("categories"), deals = data.getAsJsonArray("deals");
		JsonObject deal = null;
		// Takes the last Đà Nẵng deal as the copy template; the loop keeps the last match.
		for (int i = 0; i < deals.size(); i++)
			if ("da-nang".equals(deals.get(i).getAsJsonObject().get("province").getAsString()))
				deal = deals.get(i).getAsJsonObject();
		for (int i = 1; i <= 60; i++) {
			// Each copy gets its own category: i = 1 gives category c1 with deal 9101, and i = 60
			// gives c60 with deal 9160.
			JsonObject c = cats.get(0).getAsJsonObject().deepCopy(), d = deal.deepCopy();
			c.addProperty("id", "c" + i);
			c.addProperty("title", "Nhóm " + i);
			d.addProperty("id", "9" + (100 + i));
			d.addProperty("cate", "c" + i);
			cats.add(c);
			deals.add(d);
		}
		// The backend is restarted with the enlarged data before the app starts.
		restartServer(data.toString());

		startApp();
		login();
		pick("Đà Nẵng");
		waitHome();
		// 62 categories = 2 on the first page + 60 ÷ 6 = 10 more pages, so 11.
		assertEquals(11, home().getAdapter().getCount());
		// flipping to page 11 builds it from the page that leaves the window, as the renderer does
		ViewPaper vp = home().getViewPaper();
		// Starts the flip to the last page, then makes it the visible one.
		vp.postSwitPaper(10);
		idle(200);
		vp.updateSwapVisiableView(10);
		idle(500);
		// Page index 10 starts at category 2 + 9 × 6 = 56, which is c55.
		assertEquals(List.of("Nhóm 55", "Nhóm 56", "Nhóm 57", "Nhóm 58", "Nhóm 59", "Nhóm 60"), tiles(page(10)));

		longPress(grid(page(10)).getChildAt(0), null);
		// Child 5 is the last tile, Nhóm 60, whose id c60 is then saved as removed.
		grid(page(10)).getChildAt(5).findViewById(R.id.btn_remove).performClick();
		idle(1000);
		assertEquals("[\"c60\"]", new Preference(activity).getListCateRemoved());
		// still on page 11, the rebuilt window around it
		assertEquals(10, home().getCurrentPaper());
		// After the rebuild the pages' view holds positions 1 to 10, with page 11 at the end.
		assertEquals(1, vp.getHeadPostionListView());
		assertEquals(10, vp.getEndPostionListView());
		assertEquals(List.of("Nhóm 55", "Nhóm 56", "Nhóm 57", "Nhóm 58", "Nhóm 59"), tiles(page(10)));
		// its tiles got their deals, so a tap opens them
		waitFor("page 11 logos", () -> logosIn(page(10)));
		// the first tap leaves edit mode, the second opens the tile
		tap(grid(page(10)).getChildAt(0));
		tap(grid(page(10)).getChildAt(0));
		// Each added category has exactly one deal.
		assertEquals(1, waitScreen("category_screen").getAdapter().getCount());
	}

	// ---------------------------------------------------------------- helpers

	private HomePageFragment home() {
		return (HomePageFragment) activity.getSupportFragmentManager().findFragmentByTag("homepage_screen");
	}

	/** Waits for the home page's load: pages set, the loading cover gone, every tile's logo in. */
	private void waitHome() {
		waitFor("home data", () -> home() != null && home().getAdapter() != null);
		// The home is ready once the loading layout is gone from the view and page 0's logos are
		// in.
		waitFor("home pages", () -> home().getView().findViewById(R.id.loaderLayout) == null && logosIn(page(0)));
	}

	private static boolean logosIn(View page) {
		// A tile still showing its progress bar has no logo yet; an empty grid also counts as not
		// ready.
		ViewGroup g = grid(page);
		for (int i = 0; i < g.getChildCount(); i++)
			if (g.getChildAt(i).findViewById(R.id.progressBar).getVisibility() == View.VISIBLE)
				return false;
		return g.getChildCount() > 0;
	}

	private FlipFragment waitScreen(String tag) {
		waitFor(tag, () -> {
			// A screen counts as open only once its adapter is set, not merely added.
			FlipFragment f = (FlipFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
			return f != null && f.getAdapter() != null;
		});
		return (FlipFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private View page(int i) {
		return home().getItemView(i);
	}

	private static DraggableGridView2 grid(View page) {
		return (DraggableGridView2) page.findViewById(R.id.dgv);
	}

	/** The category names on a page's tiles, in order. */
	private static List<String> tiles(View page) {
		List<String> names = new ArrayList<String>();
		ViewGroup g = grid(page);
		for (int i = 0; i < g.getChildCount(); i++)
			names.add(text(g.getChildAt(i), R.id.cateName));
		return names;
	}

	private ListView chooser() {
		// The chooser must be shown and filled before a city can be picked.
		waitFor("city chooser", () -> shown(R.id.lv_choose_city)
				&& ((ListView) activity.findViewById(R.id.lv_choose_city)).getCount() > 0);
		return (ListView) activity.findViewById(R.id.lv_choose_city);
	}

	private void pick(String city) {
		ListView lv = chooser();
		// Every row whose title matches is clicked; if none match, nothing happens here and the
		// later waits fail.
		for (int i = 0; i < lv.getCount(); i++)
			if (city.equals(((ProvincesItem) lv.getItemAtPosition(i)).title))
				shadowOf(lv).performItemClick(i);
	}

	private JSONArray deals(String path) throws Exception {
		return new JSONObject(fetch(server.getBaseUrl() + path)).getJSONArray("deals");
	}

	private static void touch(View tile, int action, long down) {
		// Events go to the grid at the tile's centre, in the grid's coordinates, as a finger would
		// reach it.
		View g = (View) tile.getParent();
		// Every event of one gesture shares the same down time, so the grid sees them as one
		// touch.
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
				tile.getLeft() + tile.getWidth() / 2f, tile.getTop() + tile.getHeight() / 2f, 0);
		g.dispatchTouchEvent(e);
		e.recycle();
	}

	private void tap(View tile) {
		// Down and up with no pause count as a click, not a long press.
		long down = SystemClock.uptimeMillis();
		touch(tile, MotionEvent.ACTION_DOWN, down);
		touch(tile, MotionEvent.ACTION_UP, down);
		idle(500);
	}

	/** Idles until the page's tiles stay the same views for half a second: arriving images rebind them. */
	private void settle(int i) throws InterruptedException {
		View before = null;
		// Passes after five matching checks in a row and fails after 15 seconds of changes.
		long end = System.currentTimeMillis() + 15000;
		for (int same = 0; same < 5; ) {
			assertTrue("page " + i + " keeps rebinding", System.currentTimeMillis() < end);
			idle(100);
			Thread.sleep(100);
			View now = grid(page(i)).getChildAt(0);
			// Checks identity: a rebind swaps in a new view even when the text is unchanged.
			same = now == before ? same + 1 : 0;
			before = now;
		}
	}

	/** Long press on a tile (edit mode), then drag it onto target if given, then lift. */
	private void longPress(View tile, View target) {
		long down = SystemClock.uptimeMillis();
		touch(tile, MotionEvent.ACTION_DOWN, down);
		// Holding for a second passes the long-press timeout before any move.
		idle(1000);
		if (target != null) {
			// the first move past the touch slop only ends the click
			touch(target, MotionEvent.ACTION_MOVE, down);
			touch(target, MotionEvent.ACTION_MOVE, down);
			touch(target, MotionEvent.ACTION_UP, down);
		} else {
			touch(tile, MotionEvent.ACTION_UP, down);
		}
		idle(1000);
	}

	@Test
	public void appClosedWhileTheHomePageLoadsEndsQuietly() throws Exception {
		startApp();
		login();
		chooser();
		// the pick starts the home page's load; the app is closed before its lists come
		whileBackendWaits(() -> {
			pick("Hồ Chí Minh");
			idle(500);
			controller.pause().stop().destroy();
		});
	}

	@Test
	public void anotherCitysLongerPageTakesADrag_aCancelledDragOrAnExitWhileHoldingLeavesNoFloatingTile() throws Exception {
		startApp();
		login();
		pick("Hồ Chí Minh");
		waitHome();
		// In Hồ Chí Minh the second page has a single tile.
		assertEquals(List.of("Giải trí"), tiles(page(1)));
		// Hà Nội: the second page shows six tiles; a drag moves the first onto the fourth
		page(0).findViewById(R.id.tv_category_name).performClick();
		pick("Hà Nội");
		waitFor("Hà Nội home", () -> "Hà Nội".equals(text(page(0), R.id.tv_category_name)) && tiles(page(1)).size() == 6);
		home().getViewPaper().updateSwapVisiableView(1);
		idle(500);
		settle(1);
		List<String> names = tiles(page(1));
		longPress(grid(page(1)).getChildAt(0), grid(page(1)).getChildAt(3));
		// The first tile lands in the fourth slot and the three between shift left.
		assertEquals(List.of(names.get(1), names.get(2), names.get(3), names.get(0), names.get(4), names.get(5)), tiles(page(1)));

		// a drag that the screen takes over (a cancel, no lift): the tile comes back down
		settle(1);
		// Robolectric's window manager lists the views added to the window, which is where a
		// dragged tile's floating copy lives.
		ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
		DraggableGridView2 g = grid(page(1));
		long down = SystemClock.uptimeMillis();
		touch(g.getChildAt(0), MotionEvent.ACTION_DOWN, down);
		idle(1000);
		touch(g.getChildAt(2), MotionEvent.ACTION_MOVE, down);
		touch(g.getChildAt(2), MotionEvent.ACTION_MOVE, down);
		assertTrue(floating(windows));
		// A cancel instead of a lift must still drop the floating copy.
		touch(g.getChildAt(2), MotionEvent.ACTION_CANCEL, down);
		idle(1000);
		assertFalse(floating(windows));
		// The tile hidden while its copy floated is visible again.
		for (int i = 0; i < grid(page(1)).getChildCount(); i++)
			assertEquals(View.VISIBLE, grid(page(1)).getChildAt(i).getVisibility());

		// a tile held while Back twice closes the app
		settle(1);
		// A down with no up keeps the tile held while the app is closed.
		touch(grid(page(1)).getChildAt(1), MotionEvent.ACTION_DOWN, SystemClock.uptimeMillis());
		idle(1000);
		assertTrue(floating(windows));
		pressBack();
		pressBack();
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
		// Destroying the activity removes the floating copy from the window.
		assertFalse(floating(windows));
	}

	/** Whether a dragged tile's floating copy is in the window manager. */
	private static boolean floating(ShadowWindowManagerImpl windows) {
		for (View v : windows.getViews())
			if (v instanceof ImageView)
				return true;
		return false;
	}
}
