/*
 * Reads an activity's current screenLayout configuration bits, either all of them or only the
 * screen size part.
 */
package lib.vcc.fastflip.bean;

import android.app.Activity;
import android.content.res.Configuration;

public class UIUtils {

	public static int detectScreenType(Activity act) {
		return act.getResources().getConfiguration().screenLayout;
	}

	/**
	 * Masking with SCREENLAYOUT_SIZE_MASK drops the other layout flags that detectScreenType
	 * keeps.
	 */
	public static int getConfigureScreen(Activity act) {
		return act.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
	}

}
