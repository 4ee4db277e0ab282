/*
 * Single callback carrying an integer card index when a card switch happens.
 */
package com.zentalix.android.flipfragment.opengl;

public interface PaperManagerListener {

	public void onSwitchCardPaper(int indexCard);
	
}
