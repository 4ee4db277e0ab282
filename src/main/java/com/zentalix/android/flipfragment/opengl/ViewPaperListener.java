/*
 * Callbacks ViewPaper sends about refreshes, page swaps, cache growth and eviction, finished loads
 * and first layout, each skipped while sending is disabled.
 */
package com.zentalix.android.flipfragment.opengl;

public interface ViewPaperListener {

	public void onFinishedRefresh(int totalView);

	public void onRemoveAllTexture();

	public void onFinishedVisible(int index, int progress);

	public void onFinishInitViewpaper(int widthMeasure, int heightMeasure);

	public void resetCurrentPaper(int index);

	public void onSuccessPostSwitch(int pos);

	// load data then finish...
	public void onFinishedLoadMoreData(int countData);

	public void onRemoveView(int pos);

	public void onFinishedShowAndChangeData();

}
