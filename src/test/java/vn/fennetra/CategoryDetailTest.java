/*
 * These Robolectric tests drive the app from sign-in and the city chooser to the home page, a
 * category screen, a deal's detail and the payment overlay, and compare each screen with JSON
 * fetched from the running test backend. toHome must run first because it leaves the activity on
 * the home flip view, which openCategory and tapTile read. openDetail in turn needs a category
 * screen, and the fetched server data is the truth that every assertion is checked against.
 * GlobalVariable's static fields (hashList, cusInfo, listCart, listFavoriteID, cProvince) are
 * shared between app and test, and some tests set or clear them to steer the code under test.
 */
package vn.fennetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.facebook.Session;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zentalix.android.flipfragment.FlipFragment;
import com.zentalix.android.flipfragment.app.FlipActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import backend.BackendServer;
import vn.fennetra.utils.GlobalVariable;
import vn.fennetra.utils.Preference;

/** J7 category screen and J8 deal detail. */
public class CategoryDetailTest extends AppTestCase {

	/** Signs in, picks the city at that row of the first-run chooser, waits for the first home page's categories. */
	private void toHome(int cityRow) {
		// The chooser is only waited for after these two calls, so their order cannot change.
		startApp();
		login();
		waitFor("city chooser", () -> activity.findViewById(R.id.lv_choose_city) != null);
		ListView cities = (ListView) activity.findViewById(R.id.lv_choose_city);
		// The wait needs a count greater than cityRow so the click below is in range; cityRow 3,
		// for example, needs at least four rows.
		waitFor("cities", () -> cities.getAdapter() != null && cities.getAdapter().getCount() > cityRow);
		// A null view and id 0 still fire the list's item-click listener for that position,
		// without needing a row view.
		cities.performItemClick(null, cityRow, 0);
		// At least two hashList entries are the signal that the first home page's categories have
		// arrived.
		waitFor("first page's categories", () -> GlobalVariable.hashList.size() >= 2);
	}

	/**
	 * Returns null when no fragment has that tag yet, which is why the waits below check for null
	 * before using it.
	 */
	private FlipFragment flip(String tag) {
		return (FlipFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** Taps the category tile of the first home page and waits for the category screen. */
	private FlipFragment openCategory(int tile) {
		tapTile(tile);
		// The current tag can switch before the fragment exists or has its adapter, and callers
		// use getAdapter and getItemView at once, so all three conditions are required.
		waitFor("category screen", () -> "category_screen".equals(FlipActivity.mTagCurrent)
				&& flip("category_screen") != null && flip("category_screen").getAdapter() != null);
		return flip("category_screen");
	}

	/** Taps the category tile of the home page shown. */
	private void tapTile(int tile) {
		FlipFragment home = flip("homepage_screen");
		// Only the page the home flip view shows is searched, so the tile index counts within that
		// page's grid.
		AdapterView<?> grid = (AdapterView<?>) home.getItemView(home.getCurrentPaper()).findViewById(R.id.dgv);
		// Waiting until the child exists keeps getChildAt from returning null.
		waitFor("tiles", () -> grid.getChildCount() > tile);
		View v = grid.getChildAt(tile);
		// getLeft and getTop are relative to the grid, so this is the child's centre in the grid's
		// own coordinates; a child at left 0, width 200, top 100, height 150 is hit at (100, 175).
		float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A real down/up pair lets the grid's own touch handling decide which tile was tapped,
		// unlike performItemClick.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Switches the category screen to that page (no flip is drawn) and taps it: the detail opens. */
	private DealDetailFragment openDetail(FlipFragment category, int page, String dealId) {
		// The half-second idle gives the switched page time to settle before it is clicked.
		category.getViewPaper().updateSwapVisiableView(page);
		idle(500);
		category.getItemView(page).performClick();
		// Each deal's shortTitle lets the wait tell this deal's page from the one a reused detail
		// fragment loaded before.
		String shortTitle = deal(dealId).optString("shortTitle");
		waitFor("detail of " + dealId, () -> {
			DealDetailFragment d = (DealDetailFragment) activity.getSupportFragmentManager().findFragmentByTag("detail_screen");
			// The fragment must be visible and its web view's last loadDataWithBaseURL must
			// contain this deal's shortTitle.
			return d != null && d.isVisible() && shadowOf(d.mUIWbDealDetails).getLastLoadDataWithBaseURL() != null
					&& shadowOf(d.mUIWbDealDetails).getLastLoadDataWithBaseURL().data.contains(shortTitle);
		});
		return (DealDetailFragment) activity.getSupportFragmentManager().findFragmentByTag("detail_screen");
	}

	/**
	 * Any fetch or parse failure becomes an AssertionError, so callers fail the test without
	 * declaring checked exceptions.
	 */
	private JSONObject json(String path) {
		try {
			return new JSONObject(fetch(server.getBaseUrl() + path));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private JSONObject deal(String id) {
		// Only the first element of the response's deals array is used; if the response lacks that
		// array, this line throws a NullPointerException.
		return json("get-deal/" + id + ".json").optJSONArray("deals").optJSONObject(0);
	}

	/** The deal ids in the signed-in account's favourites on the server. */
	private List<String> favourites() {
		// This reads GlobalVariable.cusInfo's session id, so it only works while a user is signed
		// in.
		JSONArray items = json("drawWishList.json?action=list&session_id=" + GlobalVariable.cusInfo.sessionId).optJSONArray("items");
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < items.length(); i++) {
			ids.add(items.optJSONObject(i).optString("id"));
		}
		return ids;
	}

	private static int imageRes(View image) {
		// The resource id the shown drawable was created from, compared with R.drawable ids after
		// a like.
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	/** Taps the view and returns the popup it opened. */
	private PopupWindow popup(View anchor) {
		anchor.performClick();
		// The short idle lets the popup show before the latest one is read; the caller must
		// dismiss each popup before opening the next, or the wrong one is returned.
		idle(300);
		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}

	private static String popupPage(PopupWindow popup) {
		// The popup's content container holds one web view as its first child, and the HTML it was
		// given is returned.
		WebView page = (WebView) ((ViewGroup) popup.getContentView().findViewById(R.id.action_popup_content)).getChildAt(0);
		return shadowOf(page).getLastLoadDataWithBaseURL().data;
	}

	/** The order page the payment overlay loads. */
	private String paymentUrl() {
		waitFor("payment page", () -> {
			Fragment f = activity.getSupportFragmentManager().findFragmentByTag("payment_screen");
			// Visibility is checked first, so getView is not null when the web view is looked up.
			return f != null && f.isVisible()
					&& shadowOf((WebView) f.getView().findViewById(R.id.wv_deal_details)).getLastLoadedUrl() != null;
		});
		Fragment f = activity.getSupportFragmentManager().findFragmentByTag("payment_screen");
		return shadowOf((WebView) f.getView().findViewById(R.id.wv_deal_details)).getLastLoadedUrl();
	}

	/** The retain object in the fragment's arguments, after the Bundle went through a Parcel as at a state save. */
	private Object reparcelled(Fragment f) {
		Bundle args = f.getArguments();
		// Only the first argument key is read, so this expects the fragment's Bundle to hold one
		// entry, the retain object.
		return parcelled(args).get(args.keySet().iterator().next());
	}

	@Test
	public void categoryShowsTheServersDealsLikesAndBuysForACity() throws Exception {
		toHome(0);
		FlipFragment category = openCategory(0);

		// The same request the app makes for Hà Nocategory 1, giving the expected page contents.
		JSONArray deals = json("get-deals/ha-noi.json?cate=1").getJSONArray("deals");
		int n = deals.length();
		// At least three deals, because the second deal is liked below.
		assertTrue(n > 2);
		// One flip page per deal.
		assertEquals(n, category.getAdapter().getCount());
		boolean expiredSeen = false;
		for (int i = 0; i < n; i++) {
			JSONObject d = deals.getJSONObject(i);
			View page = category.getItemView(i);
			// The header counts pages; with five deals the third page reads "<titleCat> (3/5)".
			assertEquals(d.getString("titleCat") + " (" + (i + 1) + "/" + n + ")", text(page, R.id.tv_category_name));
			assertEquals(d.getString("title"), text(page, R.id.tv_title));
			// A discountPercent of "30" shows as "-30%".
			assertEquals("-" + d.getString("discountPercent") + "%", text(page, R.id.tv_discount_percent));
			assertEquals(d.getJSONArray("options").getJSONObject(0).getString("formattedAmount"), text(page, R.id.tv_discounted_value));
			assertEquals(d.getString("soldQuantity"), text(page, R.id.tv_buyer_number));
			// Status "0" counts as expired and gets the time's-up texts; every other status shows
			// the remaining time and the plain Buy text.
			if ("0".equals(d.getString("status"))) {
				expiredSeen = true;
				assertEquals(activity.getString(R.string.msgTimesUp), text(page, R.id.tv_left_time));
				assertEquals(activity.getString(R.string.txt_buy_timeUp), text(page, R.id.txtBuy));
			} else {
				assertTrue(text(page, R.id.tv_left_time).startsWith(activity.getString(R.string.lblRemain) + " "));
				assertEquals(activity.getString(R.string.txt_buy), text(page, R.id.txtBuy));
			}
			// Only an is_hot of "2" is checked for the best-seller label.
			if ("2".equals(d.getString("is_hot"))) {
				assertEquals(activity.getString(R.string.lblBestSell), text(page, R.id.txtInfoSell));
			}
		}
		// The server data must hold at least one expired deal, or the expired branch would go
		// unchecked.
		assertTrue(expiredSeen);
		// the header holds the name, and the cart with its badge on the screen
		View first = category.getItemView(0), cart = first.findViewById(R.id.rlCart);
		assertTrue(first.findViewById(R.id.tv_category_name).getWidth() > 0);
		// The badge's right edge is compared with the cart's width because the badge lies inside
		// the cart's own coordinates.
		assertTrue(cart.getRight() <= first.getWidth() && first.findViewById(R.id.tab_notify_text).getRight() <= cart.getWidth());

		// like, before the favourites list was ever loaded
		String second = deals.getJSONObject(1).getString("id");
		assertFalse(favourites().contains(second));
		// Clearing the cached favourites makes the like run the path where that list was never
		// loaded.
		GlobalVariable.listFavoriteID = null;
		View star = category.getItemView(1).findViewById(R.id.llstar);
		star.performClick();
		// The star changes at once; the server's copy is polled for separately because it updates
		// asynchronously.
		assertEquals(R.drawable.icon_add, imageRes(star));
		waitFor("favourite on the server", () -> favourites().contains(second));

		// Buy in a city: the order page for that deal and its price
		category.getItemView(0).findViewById(R.id.txtBuy).performClick();
		String url = paymentUrl();
		// The overlay loads the server's ajax.php with the order in its query.
		assertTrue(url, url.startsWith(server.getBaseUrl() + "ajax.php?"));
		// The product id and the first option's id must be adjacent in this order.
		assertTrue(url, url.contains("&product_id=" + deals.getJSONObject(0).getString("id") + "&price_id="
				+ deals.getJSONObject(0).getJSONArray("options").getJSONObject(0).getString("id")));
		// Back closes the payment overlay, and the idle lets the transition finish before the page
		// is used again.
		activity.onBackPressed();
		idle(1000);

		// the back button returns home
		category.getItemView(0).findViewById(R.id.img_back).performClick();
		idle(1000);
		// Home is current again and the category's flip container is hidden.
		assertEquals("homepage_screen", FlipActivity.mTagCurrent);
		assertFalse(shown(R.id.flipfragment1));
	}

	@Test
	public void detailShowsTheDealItsPopupsLikesSharesAndBuys() throws Exception {
		// a deal without advantages but with terms of use
		String advantages = deal("102").getString("shortDescription");
		// Only the exact text "shortDescription": "<value>" of deal 102 is blanked, so this
		// depends on the data file's spacing; the server restarts with the edited data.
		restartServer(new String(Files.readAllBytes(Paths.get(BackendServer.DEFAULT_DATA)), StandardCharsets.UTF_8)
				.replace("\"shortDescription\": \"" + advantages + "\"", "\"shortDescription\": \"\""));
		JSONObject deal = deal("102");
		// The edit is checked to have taken effect before any screen is opened.
		assertEquals("", deal.getString("shortDescription"));

		toHome(0);
		FlipFragment category = openCategory(0);
		// Deal 102 sits on the second page of Hà Nocategory 1.
		DealDetailFragment detail = openDetail(category, 1, "102");
		View root = detail.getView();
		WebView page = detail.mUIWbDealDetails;
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains(deal.getString("description")));
		// the page's links go through the fragment's client: an mcapp:// message shows as a toast
		WebViewClient client = shadowOf(page).getWebViewClient();
		assertTrue(client instanceof DealDetailFragment.MyWebClient);
		// True means the client handled the URL itself; the percent-encoded text arrives decoded
		// in the toast.
		assertTrue(client.shouldOverrideUrlLoading(page, "mcapp://message?text=Xin%20ch%C3%A0o"));
		assertEquals("Xin chào", ShadowToast.getTextOfLatestToast());

		// like; the top row's five buttons fit the screen before and after
		assertFalse(favourites().contains("102"));
		View like = root.findViewById(R.id.img_like_deal_detail), share = root.findViewById(R.id.img_share_deal_detail);
		// The share button, last in the row, must end within its parent's width both before and
		// after the like changes an icon.
		assertTrue(share.getRight() <= ((View) share.getParent()).getWidth());
		like.performClick();
		assertEquals(R.drawable.icon_add, imageRes(like));
		waitFor("favourite on the server", () -> favourites().contains("102"));
		assertTrue(share.getRight() <= ((View) share.getParent()).getWidth());

		// terms of use; advantages, of which this deal has none
		PopupWindow popup = popup(root.findViewById(R.id.tv_condition));
		// The terms of use are wrapped in a paragraph in the popup's HTML.
		assertTrue(popupPage(popup).contains("<p>" + deal.getString("tempsOfUse") + "</p>"));
		popup.dismiss();
		popup = popup(root.findViewById(R.id.tv_advantage));
		// With empty advantages, a fixed Vietnamese notice is shown instead.
		assertTrue(popupPage(popup).contains("<p>Không có ưu điểm sử dụng</p>"));
		popup.dismiss();

		// places: the city's offices from the server
		popup = popup(root.findViewById(R.id.tv_place));
		ListView offices = (ListView) popup.getContentView().findViewById(R.id.lv_manager_office);
		waitFor("offices", () -> offices.getAdapter() != null);
		// Rows are compared in server order; getView with a null convertView builds each row
		// fresh.
		JSONArray expected = json("office/ha-noi.json").getJSONArray("office");
		assertEquals(expected.length(), offices.getAdapter().getCount());
		for (int i = 0; i < expected.length(); i++) {
			View row = offices.getAdapter().getView(i, null, offices);
			assertEquals(expected.getJSONObject(i).getString("name"), text(row, R.id.tv_name));
			assertEquals(expected.getJSONObject(i).getString("address"), text(row, R.id.tv_address));
			assertEquals(expected.getJSONObject(i).getString("tel"), text(row, R.id.tv_phone));
		}
		popup.dismiss();

		// comments: the deal's comment page on the server
		popup = popup(root.findViewById(R.id.img_comment_deal_detail));
		String comments = shadowOf((WebView) popup.getContentView().findViewById(R.id.wv_details_conment)).getLastLoadedUrl();
		// Only the prefix with page=wap_comment and the deal id is fixed; the rest of the query is
		// not checked.
		assertTrue(comments, comments.startsWith(server.getBaseUrl() + "?page=wap_comment&id=102&"));
		popup.dismiss();

		// share to the Facebook account signed in on the device
		Session.signInForTest("100200300", "demo@fennetra.vn", "Demo");
		root.findViewById(R.id.img_share_deal_detail).performClick();
		// Sharing is asynchronous, so the success toast is awaited.
		waitFor("shared", () -> "Chia sẻ thành công!".equals(ShadowToast.getTextOfLatestToast()));

		// Buy in a city: the order page for that deal and its price
		root.findViewById(R.id.ll_deal_detail_buy).performClick();
		String url = paymentUrl();
		// Here the price id is read from options[0].price.id of the single-deal response, not
		// options[0].id as in the list response.
		assertTrue(url, url.contains("&product_id=102&price_id=" + deal.getJSONArray("options").getJSONObject(0)
				.getJSONObject("price").getString("id")));
		activity.onBackPressed();
		idle(1000);

		// Back closes the detail; another deal opens in the same screen
		activity.onBackPressed();
		idle(1000);
		assertFalse(detail.isVisible());
		assertEquals("category_screen", FlipActivity.mTagCurrent);
		// The same fragment instance shows deal 103, so the held page reference still points at
		// its web view.
		assertTrue(openDetail(category, 2, "103") == detail);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains(deal("103").getString("description")));

		// Buy without a signed-in user goes to the login screen
		GlobalVariable.cusInfo = null;
		root.findViewById(R.id.rl_deal_detail_buy).performClick();
		Intent start = shadowOf(activity).getNextStartedActivity();
		assertEquals(FenneTraFragmentActivity.class.getName(), start.getComponent().getClassName());
	}

	@Test
	public void nationwideBuyOpensTheOptionDialogOrAddsToTheCart() throws Exception {
		toHome(3);
		// Chooser row 3 stores "999999" as the province, and the deals then come from
		// get-deals/shop.json.
		assertEquals("999999", GlobalVariable.cProvince);

		// a deal with options: the option dialog
		FlipFragment category = openCategory(0);
		JSONArray clothes = json("get-deals/shop.json?cate=5").getJSONArray("deals");
		assertEquals(clothes.getJSONObject(0).getString("title"), text(category.getItemView(0), R.id.tv_title));
		// The meta field is a JSON string; no "error" key there marks a deal whose Buy opens the
		// option dialog.
		assertFalse(new JSONObject(clothes.getJSONObject(0).getString("meta")).has("error"));
		category.getItemView(0).findViewById(R.id.txtBuy).performClick();
		idle(500);
		assertTrue(ShadowDialog.getLatestDialog() instanceof CartOptionDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Only opening the dialog leaves the cart empty.
		assertTrue(GlobalVariable.listCart.isEmpty());
		ShadowDialog.getLatestDialog().dismiss();
		category.getItemView(0).findViewById(R.id.img_back).performClick();
		idle(1000);
		assertEquals("homepage_screen", FlipActivity.mTagCurrent);

		// one without: straight into the cart, once
		category = openCategory(1);
		JSONArray household = json("get-deals/shop.json?cate=6").getJSONArray("deals");
		String pot = household.getJSONObject(0).getString("id");
		// An "error" key in meta marks a deal that Buy adds straight to the cart.
		assertTrue(new JSONObject(household.getJSONObject(0).getString("meta")).has("error"));
		assertEquals("0", text(category.getItemView(0), R.id.tab_notify_text));
		category.getItemView(0).findViewById(R.id.txtBuy).performClick();
		idle(500);
		assertEquals("Đã thêm vào giỏ hàng", ShadowToast.getTextOfLatestToast());
		assertEquals(1, GlobalVariable.listCart.size());
		assertEquals(pot, GlobalVariable.listCart.get(0).id);
		// The cart entry's total is the first option's raw amount, not its formatted text.
		assertEquals(household.getJSONObject(0).getJSONArray("options").getJSONObject(0).getString("amount"),
				GlobalVariable.listCart.get(0).total);
		assertEquals("1", text(category.getItemView(0), R.id.tab_notify_text));
		// A second Buy of the same deal only shows a toast; the cart keeps one entry.
		category.getItemView(0).findViewById(R.id.txtBuy).performClick();
		idle(500);
		assertEquals("Sản phẩm đã có trong giỏ hàng", ShadowToast.getTextOfLatestToast());
		assertEquals(1, GlobalVariable.listCart.size());

		// the same from the detail
		String pans = household.getJSONObject(1).getString("id");
		// The second household deal is on page 1; its detail Buy adds it as the second cart entry.
		DealDetailFragment detail = openDetail(category, 1, pans);
		detail.getView().findViewById(R.id.ll_deal_detail_buy).performClick();
		idle(500);
		assertEquals("Đã thêm vào giỏ hàng", ShadowToast.getTextOfLatestToast());
		assertEquals(2, GlobalVariable.listCart.size());
		assertEquals(pans, GlobalVariable.listCart.get(1).id);
		activity.onBackPressed();
		idle(1000);

		// a left swipe returns home; the next category shows its own deals
		activity.onSwipeLeft();
		idle(1000);
		assertEquals("homepage_screen", FlipActivity.mTagCurrent);
		// the Buys reached the home badge underneath
		assertEquals("2", text(flip("homepage_screen").getItemView(0), R.id.tab_notify_text));
		category = openCategory(0);
		idle(1000);
		// The reused screen must be rebuilt with the clothes deals, not keep the household pages.
		assertEquals(clothes.length(), category.getAdapter().getCount());
		assertEquals(clothes.getJSONObject(0).getString("title"), text(category.getItemView(0), R.id.tv_title));
	}

	@Test
	public void chooserHomeCategoryAndDetailArgumentsReadBackFromAParcel() throws Exception {
		startApp();
		login();
		waitFor("city chooser", () -> activity.findViewById(R.id.lv_choose_city) != null);
		// The chooser's argument survives a Parcel round trip as a ChosenCityRetain.
		assertTrue(reparcelled(activity.getSupportFragmentManager().findFragmentByTag("login_screen_choose_city")) instanceof ChosenCityRetain);
		ListView cities = (ListView) activity.findViewById(R.id.lv_choose_city);
		waitFor("cities", () -> cities.getAdapter() != null && cities.getAdapter().getCount() > 0);
		cities.performItemClick(null, 0, 0);
		waitFor("first page's categories", () -> GlobalVariable.hashList.size() >= 2);
		// After the round trip, the home retain object holds the very ImageLoader singleton.
		assertSame(ImageLoader.getInstance(), ((HomePageRetain) reparcelled(flip("homepage_screen"))).mImageLoader);

		FlipFragment category = openCategory(0);
		JSONArray deals = json("get-deals/ha-noi.json?cate=1").getJSONArray("deals");
		CategoryRetain c = (CategoryRetain) reparcelled(category);
		// The category code matches the cate=1 request.
		assertEquals("1", c.cate);
		assertSame(ImageLoader.getInstance(), c.mImageLoader);
		assertEquals(deals.getJSONObject(0).getString("titleCat"), c.title);
		// Every deal's id and title are kept in server order.
		assertEquals(deals.length(), c.list.size());
		for (int i = 0; i < deals.length(); i++) {
			assertEquals(deals.getJSONObject(i).getString("id"), c.list.get(i).id);
			assertEquals(deals.getJSONObject(i).getString("title"), c.list.get(i).title);
		}

		String second = deals.getJSONObject(1).getString("id");
		DealDetailRetain d = (DealDetailRetain) reparcelled(openDetail(category, 1, second));
		// The detail's retain object keeps the deal id.
		assertEquals(second, d.id);
	}

	@Test
	public void appClosedWhileADealLoadsEndsQuietly() throws Exception {
		toHome(0);
		FlipFragment category = openCategory(0);
		category.getViewPaper().updateSwapVisiableView(1);
		idle(500);
		// the tap opens the detail, whose load waits; the app is closed before the deal comes
		whileBackendWaits(() -> {
			category.getItemView(1).performClick();
			idle(1000);
			assertTrue(activity.getSupportFragmentManager().findFragmentByTag("detail_screen").isVisible());
			controller.pause().stop().destroy();
		});
	}

	@Test
	public void leavingTheAppRightAfterOpeningAnotherCategory() {
		toHome(0);
		// Opening and closing two categories leaves a category screen behind for the next tap to
		// reuse.
		for (int tile = 0; tile < 2; tile++) {
			openCategory(tile).getItemView(0).findViewById(R.id.img_back).performClick();
			idle(1000);
		}
		// the next category reuses the screen, whose later pages are built 500 ms after its first;
		// before that the user leaves the app (Home) and the system ends the activity
		tapTile(0);
		// 350 ms is less than the 500 ms after which later pages are built, so the activity is
		// destroyed before that deferred build.
		idle(350);
		assertEquals("category_screen", FlipActivity.mTagCurrent);
		controller.pause().stop().destroy();
		// The idle outlasts the 500 ms, so the deferred build runs after destruction.
		idle(1000);
	}

	@Test
	public void dealsWithoutPricesOnHomeAndOnAPageLeftByAnotherDeal_aCityWithoutOffices() throws Exception {
		// the server has no price options for the newest deal and the first spa deal, and no office in
		// Hà Nội
		JsonObject data = dataFile();
		for (JsonElement d : data.getAsJsonArray("deals"))
			if (List.of("107", "108").contains(d.getAsJsonObject().get("id").getAsString()))
				d.getAsJsonObject().add("options", new JsonArray());
		// The first province, Hà Nội, loses its offices.
		data.getAsJsonArray("provinces").get(0).getAsJsonObject().add("offices", new JsonArray());
		restartServer(data.toString());

		// Hà Nội chosen on an earlier run: the food deals, a left swipe home, then the spa deals in
		// the same screen, on the food deals' pages
		Preference city = new Preference(RuntimeEnvironment.getApplication());
		// With the city saved in preferences, the app skips the chooser, so only home is waited
		// for.
		city.setProvincesId("ha-noi");
		city.setProvincesNumberId("22");
		city.setProvincesNumberTitle("Hà Nội");
		startApp();
		login();
		waitFor("first page's categories", () -> GlobalVariable.hashList.size() >= 2);
		// the newest deal, without prices too, on home: no price, its buyers, no spinner
		JSONObject newest = json("get-home.json?province=22").getJSONArray("deals").getJSONObject(0);
		assertEquals("107", newest.getString("id"));
		View home = flip("homepage_screen").getItemView(0);
		assertEquals(newest.getString("title"), text(home, R.id.tv_title));
		assertEquals("", text(home, R.id.tv_discounted_value));
		assertEquals(newest.getString("soldQuantity"), text(home, R.id.tv_buyer_number));
		// A deal without prices still ends its spinner.
		assertEquals(View.GONE, home.findViewById(R.id.progressBar).getVisibility());
		FlipFragment category = openCategory(0);
		View food = category.getItemView(0);
		assertEquals(json("get-deals/ha-noi.json?cate=1").getJSONArray("deals").getJSONObject(0).getJSONArray("options")
				.getJSONObject(0).getString("formattedAmount"), text(food, R.id.tv_discounted_value));
		activity.onSwipeLeft();
		idle(1000);
		// Category 1 reuses the category screen instance.
		assertTrue(openCategory(1) == category);
		idle(1000);
		View spa = category.getItemView(0);
		// The spa deal is drawn on the same page view the food deal used.
		assertTrue(spa == food);
		assertEquals(deal("108").getString("title"), text(spa, R.id.tv_title));
		// no price, and Buy orders nothing (not the food deal)
		assertEquals("", text(spa, R.id.tv_discounted_value));
		spa.findViewById(R.id.txtBuy).performClick();
		idle(1000);
		// Buy on a deal without prices creates no payment fragment.
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("payment_screen"));

		// places of a city without offices: an empty list, no endless spinner
		DealDetailFragment detail = openDetail(category, 1, "109");
		PopupWindow popup = popup(detail.getView().findViewById(R.id.tv_place));
		// The list stays empty, so the wait is on the spinner going away rather than on the
		// adapter.
		waitFor("offices", () -> popup.getContentView().findViewById(R.id.progressBar).getVisibility() == View.GONE);
		assertEquals(0, ((ListView) popup.getContentView().findViewById(R.id.lv_manager_office)).getAdapter().getCount());
	}
}
