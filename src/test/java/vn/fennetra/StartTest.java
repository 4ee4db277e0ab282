/*
 * Starts the app and checks that the login fields and the "login_screen" fragment are up, and that
 * the menu's frame already exists in the behind view while the menu stays closed.
 */
package vn.fennetra;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.slidingmenu.lib.app.SlidingFragmentActivity;

public class StartTest extends AppTestCase {

	@Test
	public void appStartsOnTheLoginScreenWithTheMenuBehind() {
		startApp();
		assertTrue(shown(R.id.userName));
		assertTrue(shown(R.id.password));
		assertTrue(shown(R.id.btnLogin));
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("login_screen"));
		// the menu is in the behind view, closed
		assertNotNull(activity.findViewById(R.id.frame));
		assertFalse(((SlidingFragmentActivity) activity).isBehindShowing());
	}
}
