/*
 * Callbacks through which a flip view receives gesture, swipe, visibility and background events
 * and is asked to redraw or to turn rendering off and on; FlipRenderer calls onRequestRender.
 */
package com.zentalix.android.flipfragment.opengl;

import android.view.MotionEvent;
import android.view.View;

public interface FlipControlListener {
    public void onScrollGesture(boolean bUpDown, float angle);

    public void onRequestRender();
    public void onVisiable(int indexCard);
    public void onTransferViewBackground(View view);
    public void onFlingGesture(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
    public void onScrollGesture(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);
    public void onUpGesture();
    public void onSwipe(boolean bLeftRight);
    
    public void disableRender();
    public void enableRender();
}
