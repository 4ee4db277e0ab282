package vn.fennetra.customview;

/**
 * Implemented by screens that may consume a back press.
 */
public interface OnBackPress {
	// Get event when the user press back.
	// return true - you want to break to back event
	// return false - proceed back event (default)
	boolean onBackPress();
}
