package vn.fennetra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import backend.BackendServer;
import vn.fennetra.customview.MyWheelView;
import vn.fennetra.dto.CartItem;
import vn.fennetra.dto.DealItem;
import vn.fennetra.dto.OrderItem;
import vn.fennetra.utils.GlobalVariable;
import vn.fennetra.utils.Preference;
import vn.fennetra.wservice.IListDealService;
import vn.fennetra.wservice.IListOrderService;
import vn.fennetra.wservice.ServiceFactory;

/**
 * Cart option dialog, cart popup, order page and top-up page (J9-J11), from a signed-in user. A
 * deal is put in the cart or bought through the activity's listener calls that the category screen
 * makes (addCartDialog, addPayment), with a CartItem built from the server's deal as CategoryAdapter
 * builds it; everything after that runs through the app's own screens.
 */
public class CartPaymentTest extends AppTestCase {

	@Test
	public void optionDialogPutsTheDealInTheCartPopupAndTheWheelChangesItsTotal() {
		signedInAt("999999", "999999", "Mua sắm toàn quốc");
		// shoes with size and colour: size 40, white, two pairs
		activity.addCartDialog(cartItem(deal("5", "902")), false);
		CartOptionDialog dialog = (CartOptionDialog) ShadowDialog.getLatestDialog();
		ListView options = (ListView) dialog.findViewById(R.id.lv_manager_cart_option);
		// Options fill in asynchronously, so the test waits for both rows before choosing.
		waitFor("options", () -> options.getChildCount() == 2);
		choose(options.getChildAt(0), "40");
		choose(options.getChildAt(1), "Trắng");
		// The amount spinner sits in the row that is tv_amount's parent, which choose searches.
		choose(dialog.findViewById(R.id.tv_amount).getParent(), "2");
		dialog.findViewById(R.id.tvContinue).performClick();
		idle(500);
		CartItem shoes = GlobalVariable.listCart.get(0);
		assertEquals("2", shoes.amount);
		// The total is stored as a plain digit string: two pairs at 459000 each give 918000.
		assertEquals("918000", shoes.total);
		assertArrayEquals(new String[] { "40", "Trắng" }, shoes.optionTitle);
		// a deal without options goes straight in, as the category screen does it
		GlobalVariable.listCart.add(cartItem(deal("6", "903")));

		View popup = openCartPopup();
		ListView rows = (ListView) popup.findViewById(R.id.lv_manager_order);
		assertEquals("Giỏ hàng(2)", text(popup, R.id.tvCart));
		// The grand total is formatted with dots: 918000 plus the cooker's 690000 is 1.608.000đ.
		assertEquals("1.608.000đ", total(popup));
		// Options show as title: choice pairs joined by commas.
		assertEquals("Cỡ giày: 40, Màu sắc: Trắng", text(rows.getChildAt(0), R.id.llOption));
		assertEquals("Tổng tiền: 918.000đ", text(rows.getChildAt(0), R.id.tvTotal));

		// a tap on the rice cooker opens its amount wheel; dragged two numbers on: three of them
		tap(rows, 1);
		MyWheelView wheel = wheel(rows.getChildAt(1));
		// The wheel starts at index 0, which matches the row's amount of one.
		assertEquals(0, wheel.getCurrentIndex());
		drag(wheel, 2);
		// Index 2 means amount 3, and 3 × 690000 is 2.070.000đ, so the grand total becomes 918000
		// + 2070000 = 2.988.000đ.
		assertEquals("Số lượng: 3", text(rows.getChildAt(1), R.id.tvAmount));
		assertEquals("Tổng tiền: 2.070.000đ", text(rows.getChildAt(1), R.id.tvTotal));
		assertEquals("2.988.000đ", total(popup));

		// opened again, the wheel stands at the row's amount
		popup.findViewById(R.id.tvContinue).performClick();
		rows = (ListView) openCartPopup().findViewById(R.id.lv_manager_order);
		tap(rows, 1);
		// Index 2 again shows the wheel is placed from the stored amount 3 rather than reset.
		assertEquals(2, wheel(rows.getChildAt(1)).getCurrentIndex());
	}

	@Test
	public void theOptionDialogEditsACartRowAndTakesADealWithoutOptions() {
		signedInAt("999999", "999999", "Mua sắm toàn quốc");
		// a meta without any option: the dialog opens and Continue adds the deal without options
		CartItem cooker = cartItem(deal("6", "903"));
		// This meta has an empty total array, so the deal has no options at all.
		cooker.meta = "{\"totals\":{\"total\":[]}}";
		activity.addCartDialog(cooker, false);
		CartOptionDialog dialog = (CartOptionDialog) ShadowDialog.getLatestDialog();
		idle(1000);
		dialog.findViewById(R.id.tvContinue).performClick();
		idle(500);
		// The cart holds the cooker item, with optionTitle null and total equal to the one-unit
		// price of 690000.
		assertEquals(cooker, GlobalVariable.listCart.get(0));
		assertNull(cooker.optionTitle);
		assertEquals("690000", cooker.total);

		activity.addCartDialog(cartItem(deal("5", "902")), false);
		dialog = (CartOptionDialog) ShadowDialog.getLatestDialog();
		ListView options = (ListView) dialog.findViewById(R.id.lv_manager_cart_option);
		waitFor("options", () -> options.getChildCount() == 2);
		// Only size 41 is chosen; the colour row keeps its default.
		choose(options.getChildAt(0), "41");
		dialog.findViewById(R.id.tvContinue).performClick();
		idle(500);

		// a tap on the shoes' row opens the dialog in edit mode at the row's choices
		View popup = openCartPopup();
		ListView rows = (ListView) popup.findViewById(R.id.lv_manager_order);
		// Row 1 is the shoes, which were added after the cooker.
		tap(rows, 1);
		CartOptionDialog edit = (CartOptionDialog) ShadowDialog.getLatestDialog();
		// This is a new dialog in edit mode: Pay now is hidden and the rows show the stored
		// choices.
		assertTrue(edit != dialog && edit.isShowing());
		assertEquals(View.GONE, edit.findViewById(R.id.tvPayNow).getVisibility());
		ListView editOptions = (ListView) edit.findViewById(R.id.lv_manager_cart_option);
		waitFor("options", () -> editOptions.getChildCount() == 2);
		assertEquals("41", text(editOptions.getChildAt(0), R.id.tvSpinnerTitle));
		choose(editOptions.getChildAt(1), "Trắng");
		choose(edit.findViewById(R.id.tv_amount).getParent(), "3");
		edit.findViewById(R.id.tvContinue).performClick();
		idle(500);
		// Still two rows, so the edit replaced the shoes' row instead of adding one.
		assertEquals(2, GlobalVariable.listCart.size());
		assertEquals("Cỡ giày: 41, Màu sắc: Trắng", text(rows.getChildAt(1), R.id.llOption));
		assertEquals("Số lượng: 3", text(rows.getChildAt(1), R.id.tvAmount));
		// 3 × 459000 = 1.377.000đ; with the 690000 cooker the popup totals 2.067.000đ.
		assertEquals("Tổng tiền: 1.377.000đ", text(rows.getChildAt(1), R.id.tvTotal));
		assertEquals("2.067.000đ", total(popup));
	}

	@Test
	public void payingACityDealLeavesTheOrderAndTheNewGoldInTheMenu() throws Exception {
		signedInAt("ha-noi", "22", "Hà Nội");
		// an order page left with Back leaves nothing in the next one
		activity.addPayment("1011", "101");
		assertTrue(orderPage().contains("Buffet lẩu nấm"));
		pressBack();
		idle(1000);
		// Buy on a Hà Nội deal: its first price
		activity.addPayment("1021", "102");
		String page = orderPage();
		// The second page holds only the second deal.
		assertTrue(page.contains("Phở bò Hà Nội") && !page.contains("Buffet lẩu nấm"));
		assertEquals("mcapp://success?gold=525000", follow(link(page, "id=\"pay\""), R.id.wv_deal_details));
		assertEquals(activity.getString(R.string.msgSuccessBuy), ShadowToast.getTextOfLatestToast());
		assertEquals("525.000đ", text(activity, R.id.txtGold));
		// The server's newest paid order is this one, at its price of 79000.
		OrderItem order = orders().get(0);
		assertEquals("102", order.item_id);
		assertEquals("79000", order.total_price);
	}

	@Test
	public void payNowSendsTheCartToTheOrderPageAndPayingEmptiesIt() throws Exception {
		signedInAt("999999", "999999", "Mua sắm toàn quốc");
		// The mouse deal 907 is in the cart before the T-shirts are added.
		GlobalVariable.listCart.add(cartItem(deal("7", "907")));
		// two T-shirts in L, then Pay now in the dialog
		activity.addCartDialog(cartItem(deal("5", "901")), false);
		CartOptionDialog dialog = (CartOptionDialog) ShadowDialog.getLatestDialog();
		ListView options = (ListView) dialog.findViewById(R.id.lv_manager_cart_option);
		waitFor("options", () -> options.getChildCount() == 1);
		choose(options.getChildAt(0), "L");
		choose(dialog.findViewById(R.id.tv_amount).getParent(), "2");
		dialog.findViewById(R.id.tvPayNow).performClick();

		// the order page holds the whole cart, with the options and amounts chosen in the app
		String page = orderPage();
		// The page lists the mouse at x1 and the L T-shirts at x2, with a grand total of 407.000đ:
		// 2 × 129000 + 149000.
		assertTrue(page, page.matches("(?s).*Chuột không dây.*x1.*Áo thun.*Kích cỡ: L.*x2.*407\\.000đ.*"));
		assertEquals("mcapp://success?gold=197000", follow(link(page, "id=\"pay\""), R.id.wv_deal_details));
		assertEquals("197.000đ", text(activity, R.id.txtGold));
		assertTrue(GlobalVariable.listCart.isEmpty());
		List<OrderItem> orders = orders();
		// Newest first puts the T-shirts, 901 at 258000 for two, before the mouse 907.
		assertEquals("901", orders.get(0).item_id);
		assertEquals("258000", orders.get(0).total_price);
		assertEquals("907", orders.get(1).item_id);
	}

	@Test
	public void cancelOnTheOrderPageClearsTheCartOnceConfirmedAndAnEndedSessionLogsOut() throws Exception {
		signedInAt("999999", "999999", "Mua sắm toàn quốc");
		GlobalVariable.listCart.add(cartItem(deal("7", "907")));
		// what the cart badge is told: the cart's size when the change notice arrives
		List<Integer> notified = new ArrayList<Integer>();
		// Each broadcast records listCart's size at that moment, so the last entry shows the state
		// when the final notice was sent.
		activity.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				notified.add(GlobalVariable.listCart.size());
			}
		}, new IntentFilter("vcc.com.fennetra.changenotify.homepage"));
		openCartPopup().findViewById(R.id.tvPayNow).performClick();

		// Cancel removes the payment fragment and asks before clearing the cart, which stays
		// untouched until the user confirms.
		assertEquals("mcapp://cancel", follow(link(orderPage(), "id=\"cancel\""), R.id.wv_deal_details));
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("payment_screen"));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.lblDelete), shadowOf(confirm).getMessage().toString());
		assertEquals(1, GlobalVariable.listCart.size());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(500);
		assertTrue(GlobalVariable.listCart.isEmpty());
		// The last notice must report 0, so it was sent after the cart was cleared.
		assertEquals(Integer.valueOf(0), notified.get(notified.size() - 1));

		// the server forgets its sessions (restarted): the next order page logs the user out
		int port = server.getPort();
		// Restarting on the same port keeps the app's base URL valid, so only the session is lost.
		server.stop();
		server = BackendServer.start(port);
		activity.addPayment("9071", "907");
		assertEquals("mcapp://invalidsession", follow(loadedUrl(R.id.wv_deal_details), R.id.wv_deal_details));
		assertEquals(activity.getString(R.string.msgSessionExpire), ShadowToast.getTextOfLatestToast());
		Intent restart = shadowOf(activity).getNextStartedActivity();
		assertEquals(FenneTraFragmentActivity.class.getName(), restart.getComponent().getClassName());
		// The app restarts its own activity with CLEAR_TOP, dropping the screens above the new
		// start.
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void topUpFromTheMenuRaisesTheGoldInTheMenu() throws Exception {
		signedInAt("ha-noi", "22", "Hà Nội");
		// Several pages hold an img_menu, and shown picks the visible one.
		waitFor("home page", () -> shown(activity.findViewById(R.id.flipfragment0), R.id.img_menu) != null);
		shown(activity.findViewById(R.id.flipfragment0), R.id.img_menu).performClick();
		idle(500);
		assertTrue(activity.findViewById(R.id.menu_NapTien).isShown());
		activity.findViewById(R.id.menu_NapTien).performClick();
		idle(1000);
		String page = fetch(loadedUrl(R.id.wv_cash_details));
		// The page shows the balance before the top-up, 604.000đ.
		assertTrue(page.contains("604.000đ"));
		// the first amount, 50.000đ
		assertEquals("mcapp://success?gold=654000", follow(link(page, "class=\"amount\""), R.id.wv_cash_details));
		assertEquals(activity.getString(R.string.msgCash), ShadowToast.getTextOfLatestToast());
		assertEquals("654.000đ", text(activity, R.id.txtGold));
	}

	@Test
	public void theOrderAndTopUpPagesArgumentsSurviveAStateSave() {
		signedInAt("ha-noi", "22", "Hà Nội");
		// Buy on a Hà Nội deal: the order page's arguments, parcelled as at a state save, give back the deal
		activity.addPayment("1021", "102");
		idle(1000);
		// savedArgument reads only the first key, so each fragment is expected to carry exactly
		// one argument.
		PaymentRetain order = (PaymentRetain) savedArgument("payment_screen");
		assertEquals("1021", order.price_id);
		assertEquals("102", order.idItem);
		// Back closes the order page so the menu can be reached again.
		pressBack();
		idle(1000);

		// the top-up page from the menu
		waitFor("home page", () -> shown(activity.findViewById(R.id.flipfragment0), R.id.img_menu) != null);
		shown(activity.findViewById(R.id.flipfragment0), R.id.img_menu).performClick();
		idle(500);
		activity.findViewById(R.id.menu_NapTien).performClick();
		idle(1000);
		// Only the type of the top-up page's argument is checked.
		assertTrue(savedArgument("nap_tien") instanceof PaymentCashRetain);
	}

	// ------------------------------------------------------------------ helpers

	/** The user chose this province on an earlier run; signs in and waits for the home page. */
	private void signedInAt(String province, String numberId, String title) {
		// The preferences are written before startApp so the app reads them when it starts.
		Preference p = new Preference(RuntimeEnvironment.getApplication());
		p.setProvincesId(province);
		p.setProvincesNumberId(numberId);
		p.setProvincesNumberTitle(title);
		startApp();
		login();
	}

	/** The server's deal, through the app's own service. */
	private DealItem deal(String cate, String id) {
		// Reads the province from GlobalVariable as the app set it, and calls the server
		// synchronously on the test thread.
		for (DealItem d : ServiceFactory.getService(activity, IListDealService.class).getListDeals(
				GlobalVariable.cProvince, GlobalVariable.cProvinceId, cate))
			if (d.id.equals(id))
				return d;
		// Fails when the category lacks the id; a null list from a failed call throws
		// NullPointerException in the loop instead.
		throw new AssertionError("no deal " + id);
	}

	/** As CategoryAdapter's Buy builds it. */
	private static CartItem cartItem(DealItem d) {
		CartItem ci = new CartItem();
		ci.id = d.id;
		ci.image = d.smallImage;
		ci.amount = "1";
		ci.title = d.title;
		// The first option's amount is the one-unit price, for example 690000 for the cooker.
		ci.total = d.options.get(0).amount;
		ci.meta = d.meta;
		return ci;
	}

	/** The retain in the arguments of the fragment with this tag, after they are parcelled and read back. */
	private Object savedArgument(String tag) {
		Bundle b = parcelled(activity.getSupportFragmentManager().findFragmentByTag(tag).getArguments());
		// Takes whichever key the bundle iterates first, which only makes sense for a bundle with
		// a single key.
		return b.get(b.keySet().iterator().next());
	}

	/** The signed-in user's paid orders on the server, newest first. */
	private List<OrderItem> orders() {
		return ServiceFactory.getService(activity, IListOrderService.class).getListOrder(GlobalVariable.sessionId,
				"list", "2", null, "1");
	}

	/** Picks the entry of the row's spinner whose text is value, as the drop-down does. */
	private void choose(Object row, String value) {
		Spinner s = (Spinner) ((View) row).findViewById(R.id.spinner_amount);
		int i = 0;
		// The loop has no bound, so value must be among the spinner's items; it is compared after
		// trimming.
		while (!s.getItemAtPosition(i).toString().trim().equals(value))
			i++;
		s.setSelection(i);
		// 300 ms of looper time lets the spinner report the selection on its next layout.
		idle(300);
	}

	/** Taps the home page's cart icon and returns the popup's content. */
	private View openCartPopup() {
		waitFor("home page", () -> shown(activity.findViewById(R.id.flipfragment0), R.id.rlCart) != null);
		shown(activity.findViewById(R.id.flipfragment0), R.id.rlCart).performClick();
		idle(500);
		// The latest popup window of the application is taken to be the cart popup.
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(w.isShowing());
		return w.getContentView();
	}

	/** The order page the payment overlay loaded, fetched from the server. */
	private String orderPage() throws Exception {
		return fetch(loadedUrl(R.id.wv_deal_details));
	}

	private String loadedUrl(int webViewId) {
		// Waits until the overlay holds the web view and that view has been asked to load a URL.
		waitFor("web page", () -> web(webViewId) != null && shadowOf(web(webViewId)).getLastLoadedUrl() != null);
		return shadowOf(web(webViewId)).getLastLoadedUrl();
	}

	/** The web view of the page on the overlay layer. */
	private WebView web(int id) {
		// Searches only under overlay_layout, so this is null until the page is on that layer.
		return (WebView) activity.findViewById(R.id.overlay_layout).findViewById(id);
	}

	/** The address of the page's link whose attributes before href match attrs. */
	private static String link(String page, String attrs) {
		// attrs is used as part of a regex and the first match wins, so it should hold no regex
		// metacharacters it does not mean.
		Matcher m = Pattern.compile(attrs + " href=\"([^\"]+)\"").matcher(page);
		assertTrue(attrs, m.find());
		return m.group(1);
	}

	/**
	 * Follows the address to its mcapp:// end, as the web view would, and hands that to the
	 * page's WebViewClient.
	 */
	private String follow(String url, int webViewId) throws Exception {
		WebView web = web(webViewId);
		String end = fetch(url);
		assertTrue(end, end.startsWith("mcapp://"));
		// The client is called directly because Robolectric's web view does not load pages; idle
		// then lets the app's reaction run.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, end);
		idle(1000);
		return end;
	}

	private static View shown(View root, int id) {
		// Returns the first shown view with the id in depth-first order, or null.
		for (View v : all(root, id))
			if (v.isShown())
				return v;
		return null;
	}

	private static ArrayList<View> all(View v, int id) {
		ArrayList<View> r = new ArrayList<View>();
		// Collects the root and every descendant with the id, parents before children.
		if (v.getId() == id)
			r.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				r.addAll(all(((ViewGroup) v).getChildAt(i), id));
		return r;
	}

	/** A finger tap on a list row. */
	private void tap(ListView list, int row) {
		View v = list.getChildAt(row);
		// The row's centre, taken in the list's own frame.
		float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// 80 ms between down and up keeps it a tap, well short of a long press.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y, 0));
		idle(1000);
	}

	/** The row's amount wheel, which must be open. */
	private static MyWheelView wheel(View row) {
		// Fails unless llTest in the row is shown.
		assertTrue(row.findViewById(R.id.llTest).isShown());
		return (MyWheelView) row.findViewById(R.id.mwv_menu_items);
	}

	/** A slow finger drag of the wheel by that many numbers (no fling), then it settles. */
	private void drag(View wheel, int numbers) {
		// one frame, as the screen draws it before the finger comes (no drawing under Robolectric)
		wheel.draw(new Canvas(Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888)));
		// One number is the wheel width divided by default_divide_into − 1, and a negative dx
		// drags left. For example, a width of 400 with a divide of 5 gives 100 px per number, so
		// two numbers move 200 px.
		float dx = -numbers * wheel.getWidth()
				/ (float) (activity.getResources().getInteger(R.integer.default_divide_into) - 1);
		float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Four moves 400 ms apart keep the speed low, so the wheel settles without flinging.
		for (int i = 1; i <= 4; i++)
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 400 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4, y, 0));
		// The finger lifts 400 ms after the last move at the same spot, so no velocity is left.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x + dx, y, 0));
		idle(1000);
	}

	/** The popup's grand total (the rows have a tvTotal of their own). */
	private static String total(View popup) {
		View list = popup.findViewById(R.id.lv_manager_order);
		for (View v : all(popup, R.id.tvTotal))
			if (!inside(v, list))
				return ((TextView) v).getText().toString();
		return null;
	}

	private static boolean inside(View v, View ancestor) {
		// Walks the parents upward and stops at the first parent that is not a View, such as the
		// view root.
		for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent())
			if (p == ancestor)
				return true;
		return false;
	}

	private static String text(FenneTraFragmentActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void optionsOfADialogScrolledToItsEndReachTheOrderPageAndARowScrolledBackKeepsItsChoice() throws Exception {
		// shoes with five options, more than the dialog shows at once
		JsonObject data = dataFile();
		// The edit changes only this parsed copy; restartServer makes the server use it.
		for (JsonElement d : data.getAsJsonArray("deals"))
			if ("902".equals(d.getAsJsonObject().get("id").getAsString()))
				for (String more : new String[] { "{title:'Màu dây',name:'color'}", "{title:'Cỡ lót',name:'size'}",
						"{title:'Màu đế',name:'color'}" })
					d.getAsJsonObject().getAsJsonObject("meta").getAsJsonObject("totals").getAsJsonArray("total")
							.add(JsonParser.parseString(more));
		restartServer(data.toString());
		signedInAt("999999", "999999", "Mua sắm toàn quốc");

		// size 40 at the top, scrolled to the end, a white sole, then Pay now
		activity.addCartDialog(cartItem(deal("5", "902")), false);
		CartOptionDialog dialog = (CartOptionDialog) ShadowDialog.getLatestDialog();
		ListView options = (ListView) dialog.findViewById(R.id.lv_manager_cart_option);
		waitFor("options", () -> options.getChildCount() > 0);
		// Fewer than five child rows shows the list recycles its rows, which the scrolling then
		// exercises.
		assertTrue(options.getChildCount() < 5);
		choose(options.getChildAt(0), "40");
		// A drag of four list heights is far more than needed to reach the end.
		swipe(options, -4 * options.getHeight());
		// Position 4 is the last of the five options, now on screen.
		assertEquals(4, options.getLastVisiblePosition());
		choose(options.getChildAt(options.getChildCount() - 1), "Trắng");
		dialog.findViewById(R.id.tvPayNow).performClick();
		String page = orderPage();
		// Untouched rows keep their first choice, such as Đen and 38, while the last row holds the
		// Trắng chosen after the scroll.
		assertTrue(page, page.contains("Cỡ giày: 40, Màu sắc: Đen, Màu dây: Đen, Cỡ lót: 38, Màu đế: Trắng"));
		pressBack();
		idle(1000);

		// size 41, scrolled away and back: the top row still says 41
		activity.addCartDialog(cartItem(deal("5", "902")), false);
		ListView again = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_manager_cart_option);
		waitFor("options", () -> again.getChildCount() > 0);
		choose(again.getChildAt(0), "41");
		swipe(again, -4 * again.getHeight());
		// Scrolling away and back recycles the top row, which must still show 41.
		swipe(again, 4 * again.getHeight());
		assertEquals(0, again.getFirstVisiblePosition());
		assertEquals("41", text(again.getChildAt(0), R.id.tvSpinnerTitle));
	}

	/** A slow finger drag over the list by dy (negative: up, to later rows), no fling. */
	private void swipe(ListView list, float dy) {
		// The finger starts near the edge it moves away from, so the whole drag stays inside the
		// list.
		float x = list.getWidth() / 2f, y = dy < 0 ? list.getHeight() - 5 : 5;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Twenty steps 100 ms apart, with idles between them, keep the drag slow enough that no
		// fling follows.
		for (int i = 1; i <= 20; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 20, 0));
			idle(20);
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, x, y + dy, 0));
		idle(1000);
	}
}
