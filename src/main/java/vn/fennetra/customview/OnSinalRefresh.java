/*
 * Callback carrying a refresh flag and a window type code.
 */
package vn.fennetra.customview;

public interface OnSinalRefresh {
	public void OnRefresh(boolean isRefresh, int windowType);
}
