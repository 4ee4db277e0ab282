/*
 * Callback reporting a state value for a given type code.
 */
package vn.fennetra.customview;

public interface OnUpdateState {
	public void onUpdateState(int type, int state);
}
