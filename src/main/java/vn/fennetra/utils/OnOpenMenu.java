/*
 * Callback with a single call that turns the side menu's touch sliding on or off; because it is
 * Parcelable, it can travel in a Bundle.
 */
package vn.fennetra.utils;

import android.os.Parcelable;

/**
 * Turns the touch sliding of the side menu on or off; implemented by the activity and handed to
 * fragments in their arguments.
 */
public interface OnOpenMenu extends Parcelable {
	public void setSlidingEnable(boolean isEnable);
}
