/*
 * Callback pair an implementer receives for right and left swipes.
 */
package com.zentalix.android.flipfragment.opengl;

public interface OnSwipePaper {
    public void onSwipeRight();

    public void onSwipeLeft();
}
