/*
 * Joins the pull-to-refresh and swipe callbacks with paper-switch and web-view dismissal notices.
 */
package com.zentalix.android.flipfragment.opengl;

public interface FlipViewListener extends OnPullToRefresh,OnSwipePaper{
	public void onSwitchPaper(int position);
	public void onDismissProcessWebView();
}
