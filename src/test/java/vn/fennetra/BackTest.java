/*
 * Walks the Back key and swipe paths through the home, category and deal detail screens. Each test
 * checks FlipActivity.mTagCurrent, which views are shown, the exit toast, and whether the activity
 * is finishing. Every test signs in through toHome, which dismisses the first-run city chooser,
 * then taps the first home tile to open a category. Swipes go through FlipView's private listener
 * by reflection.
 */
package vn.fennetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zentalix.android.flipfragment.app.FlipActivity;
import com.zentalix.android.flipfragment.opengl.FlipControlListener;
import com.zentalix.android.flipfragment.opengl.FlipRenderer;
import com.zentalix.android.flipfragment.opengl.FlipView;

import vn.fennetra.customview.DraggableGridView2;

/** J20: Back closes the top layer or the menu, returns from the category screen, and twice on home exits. */
public class BackTest extends AppTestCase {

	@Test
	public void backFromDetailReturnsToCategoryThenHomeAndTwoBacksOnHomeCloseTheApp() {
		HomePageFragment home = toHome();
		CategoryFragment category = openCategory(home);
		category.getItemView(0).performClick();
		waitFor("deal detail", () -> shown(R.id.overlay_layout_details_fennetra));
		assertTrue(fragmentShown("detail_screen"));

		pressBack();
		// Idles past the screen switch so the detail overlay is gone before it is checked.
		idle(400);
		assertFalse(shown(R.id.overlay_layout_details_fennetra));
		assertEquals("category_screen", FlipActivity.mTagCurrent);
		assertTrue(category.getView().isShown());

		backToHome(home, category);

		// The first Back on home only shows the exit toast; a second one within the window
		// finishes the activity.
		pressBack();
		assertEquals(activity.getString(R.string.backback_to_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		pressBack();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backClosesTheMenuSwipeGoesBackExceptOnHomeAndTheExitWindowIs3500ms() throws Exception {
		HomePageFragment home = toHome();
		// The toast count is taken as a baseline, so later checks see only the toasts this test
		// causes.
		int toasts = ShadowToast.shownToastCount();
		// the menu button opens the menu; Back closes it and stays on home
		home.getItemView(0).findViewById(R.id.img_menu).performClick();
		assertTrue(activity.isBehindShowing());
		pressBack();
		assertFalse(activity.isBehindShowing());
		assertEquals(toasts, ShadowToast.shownToastCount());

		// a left swipe on home does nothing, and the flip view keeps rendering
		swipeLeft();
		assertEquals("homepage_screen", FlipActivity.mTagCurrent);
		assertEquals(toasts, ShadowToast.shownToastCount());
		// The renderer must still be enabled after the ignored swipe, or the flip view would stop
		// drawing.
		assertTrue(rendering());
		// on the category screen it goes back home
		CategoryFragment category = openCategory(home);
		swipeLeft();
		idle(400);
		assertEquals("homepage_screen", FlipActivity.mTagCurrent);
		assertFalse(category.getView().isShown());

		// a second Back after 3.5 s (the app's clock is the wall clock) only shows the toast again
		pressBack();
		// Real sleep rather than idle, since idling the looper does not move the wall clock the
		// app compares against.
		Thread.sleep(3600);
		pressBack();
		// Two toasts: one from the first Back and one from the Back after the window lapsed; the
		// third Back falls within the new window and exits.
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		assertFalse(activity.isFinishing());
		pressBack();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backWhileTheCategoryScreenSlidesInIsDroppedThenGoesHome() {
		HomePageFragment home = toHome();
		int toasts = ShadowToast.shownToastCount();
		// two Backs before the category screen is in (its switch takes 300 ms): no exit toast, no exit
		tapFirstTile(home);
		// The tag changes at once on the tap, before the screen has slid in.
		assertEquals("category_screen", FlipActivity.mTagCurrent);
		pressBack();
		pressBack();
		// No new toast shows that both Backs were dropped, not treated as Backs on home.
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertFalse(activity.isFinishing());
		idle(400);
		// Looked up by tag, since this test opened the category without openCategory.
		CategoryFragment category = (CategoryFragment) activity.getSupportFragmentManager().findFragmentByTag("category_screen");
		assertTrue(category.getView().isShown());

		backToHome(home, category);
	}

	/** Back on the category screen: home shows again and the category screen is hidden. */
	private void backToHome(HomePageFragment home, CategoryFragment category) {
		pressBack();
		idle(400);
		assertEquals("homepage_screen", FlipActivity.mTagCurrent);
		assertTrue(home.getView().isShown());
		assertFalse(category.getView().isShown());
	}

	/** Signs in, closes the first-run city chooser with Back and waits for the home categories. */
	private HomePageFragment toHome() {
		startApp();
		login();
		// The city chooser appears after sign-in; Back closes it without a choice.
		waitFor("city chooser", () -> fragmentShown("login_screen_choose_city"));
		pressBack();
		HomePageFragment home = (HomePageFragment) activity.getSupportFragmentManager().findFragmentByTag("homepage_screen");
		// Waits for the tiles to be laid out, since tapFirstTile needs a child that has a size.
		waitFor("home categories", () -> !fragmentShown("login_screen_choose_city") && tiles(home) != null
				&& tiles(home).getChildCount() > 0);
		return home;
	}

	/** Taps the first category tile on the home page's first page. */
	private CategoryFragment openCategory(HomePageFragment home) {
		tapFirstTile(home);
		waitFor("category screen", () -> "category_screen".equals(FlipActivity.mTagCurrent) && fragmentShown("category_screen"));
		return (CategoryFragment) activity.getSupportFragmentManager().findFragmentByTag("category_screen");
	}

	private void tapFirstTile(HomePageFragment home) {
		View tile = tiles(home).getChildAt(0);
		// Uses the tile's centre in the grid's coordinates, since left and top are relative to the
		// parent grid.
		float x = tile.getLeft() + tile.getWidth() / 2f, y = tile.getTop() + tile.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at one point make a tap, not a drag, for the grid's own
		// touch handling.
		tiles(home).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		tiles(home).dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private DraggableGridView2 tiles(HomePageFragment home) {
		return find(home.getItemView(0));
	}

	private static DraggableGridView2 find(View v) {
		// Depth-first: returns the first DraggableGridView2 in child order, or null when none lies
		// under v.
		if (v instanceof DraggableGridView2)
			return (DraggableGridView2) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			DraggableGridView2 g = find(((ViewGroup) v).getChildAt(i));
			if (g != null)
				return g;
		}
		return null;
	}

	private boolean fragmentShown(String tag) {
		android.support.v4.app.Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
		// A fragment counts only when it has a view and that view and all its ancestors are
		// visible.
		return f != null && f.getView() != null && f.getView().isShown();
	}

	/** The flip view's own handling of a left fling (no gesture timing under Robolectric). */
	private void swipeLeft() throws Exception {
		((FlipControlListener) flipViewField("mFlipControlListener")).onSwipe(true);
		idle(100);
	}

	private boolean rendering() throws Exception {
		return ((FlipRenderer) flipViewField("mFlipRenderer")).isEnableRender();
	}

	private Object flipViewField(String name) throws Exception {
		// setAccessible lets the test read FlipView's private fields; a renamed field fails with
		// NoSuchFieldException.
		Field f = FlipView.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(activity.findViewById(R.id.flipview));
	}
}
