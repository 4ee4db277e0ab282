/*
 * Turns touch events into flip and swipe callbacks on a FlipControlListener. Each event goes to a
 * GestureDetectorCustom, which calls back into onDown, onScroll, onFling and the other listener
 * methods here. onTouchEvent handles ACTION_UP itself: it reports onUpGesture when no fling was
 * recorded, then resets per-gesture state through onUp. onDown records the start point and time
 * and picks the height used for angle maths, onScroll turns vertical travel into a flip angle, and
 * onFling decides between a horizontal swipe and a fling. The StateController's rotation state is
 * read on each new gesture to decide whether touches are accepted.
 */
package com.zentalix.android.flipfragment.opengl;

import android.content.Context;
import android.view.MotionEvent;

import lib.vcc.fastflip.bean.Logger;

public class GestureControlCustom implements GestureDetectorCustom.OnGestureListener {
    private static final String TAG = GestureControlCustom.class.getSimpleName();
    private GestureDetectorCustom mGestureDetector;
    private boolean isAcceptProcessTouch = true;
    private float yDown = 0;
    private boolean isFlipNext = true;
    /**
     * Stage counter for onScroll: 1 until the first scroll, 2 after it, 3 once the flip direction
     * is fixed; onUp sets it back to 1.
     */
    private int isFirstDown = 1;
    private long startTime;
    private FlipControlListener mFlipControlListener;
    /**
     * mHeightCalcAngle is the travel that maps to 180 degrees, reset by each accepted down to the
     * full or half view height.
     */
    private float mHeight, mHeightCalcAngle;
    private StateController mStateController;
    private boolean isFlinged = false;
    /**
     * Gates onDown so only the first down after onUp, onFling or onLongPress starts a gesture;
     * onScroll also clears it.
     */
    boolean isFirstOne = true;
    /**
     * Time at which touches were first blocked by the rotation state; isStateStop keeps it from
     * being restamped until the state leaves that range.
     */
    long timeoutState = 0;
    boolean isStateStop = false;

    public GestureControlCustom(Context context, FlipControlListener flipControlListener, StateController stateController, int height) {
        this.mFlipControlListener = flipControlListener;
        mGestureDetector = new GestureDetectorCustom(context, this);
        mStateController = stateController;
        mHeight = height;
        mHeightCalcAngle = height;
    }

    public boolean onTouchEvent(MotionEvent event, boolean isEvent) {
        boolean result = mGestureDetector.onTouchEvent(event, isEvent);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Logger.e(TAG, "on Up " + isFlinged);
            // isFlinged is set only on onFling's non-swipe path and cleared on each accepted down,
            // so a fling suppresses onUpGesture while a swipe does not.
            if (!isFlinged && mFlipControlListener != null) {
                mFlipControlListener.onUpGesture();
            }
            // Runs after the detector has seen the event, so the next gesture starts from reset
            // state.
            onUp(event);
        }
        return result;
    }

    /**
     * Treats the gesture as a horizontal swipe when its path is less than 30 degrees from the x axis.
     */
    private boolean dectectSwipe(MotionEvent e1, MotionEvent e2,
                                 float velocityX, float velocityY) {
        // Example: 100 px across and 50 px down gives tangent 0.5, about 26.6 degrees, a swipe; a
        // purely vertical move divides by zero, giving infinity and 90 degrees.
        float tangent = Math.abs(e2.getY() - e1.getY()) / Math.abs(e2.getX() - e1.getX());
        double degree = (Math.atan(tangent) * 180) / Math.PI;

        if (degree < 30) {
            if (velocityX > 0) {
                Logger.d(TAG, "flying swipe X left ........");
                if (mFlipControlListener != null) {
                    mFlipControlListener.onSwipe(true);
                }
            } else {

                Logger.d(TAG, "flying swipe X right ........");

                if (mFlipControlListener != null) {
                    mFlipControlListener.onSwipe(false);
                }
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                        float velocityY) {
        Logger.d(TAG, "on Fling");
        isFirstOne = true;
        // Only gestures under 300 ms since the accepted down are tested as swipes; a swipe returns
        // early and leaves isFlinged false.
        if (System.currentTimeMillis() - startTime < 300) {
            if (dectectSwipe(e1, e2, velocityX, velocityY)) {

                return;
            }
        }

        isFlinged = true;
        if (mFlipControlListener != null) {
            mFlipControlListener.onFlingGesture(e1, e2, velocityX, velocityY);
        }
    }

    @Override
    public void onDown(MotionEvent e) {
        if (isFirstOne) {
            isFirstOne = false;

            Logger.i(TAG, "on Down Touch");
            // Rotation states strictly between STATE_INIT and STATE_ROTATE_MANUAL block scroll
            // handling for this gesture.
            if (mStateController.getStateRotate() > StateController.STATE_INIT && mStateController.getStateRotate() < StateController.STATE_ROTATE_MANUAL) {
                isAcceptProcessTouch = false;
                if (!isStateStop) {
                    timeoutState = System.currentTimeMillis();
                    isStateStop = true;
                }
                // After more than 5000 ms of blocking, touches are accepted again even though the
                // state is still in that range.
                if (System.currentTimeMillis() - timeoutState > 5000) {
                    isAcceptProcessTouch = true;
                }
            } else {
                isStateStop = false;
            }
            isFlinged = false;
            yDown = e.getY();
            startTime = System.currentTimeMillis();
            // With height 1200, a down at y 1100 is in the bottom sixth and uses 1200, while y 600
            // uses 600, so the same drag from the middle gives twice the angle.
            if (yDown > 5 * mHeight / 6 || yDown < mHeight / 6) {
                mHeightCalcAngle = mHeight;
            } else {
                mHeightCalcAngle = mHeight / 2;
            }
        }
    }

    @Override
    public void onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                         float distanceY) {

        isFirstOne = false;

        // A mostly horizontal scroll while the state is STATE_INIT produces no flip angle.
        if ((Math.abs(distanceX) > Math.abs(distanceY)) && mStateController.getStateRotate() == StateController.STATE_INIT) {

        } else {
            if (!isAcceptProcessTouch) {

                Logger.w(TAG, "Dont accept");
                return;
            }
            // The first scroll event of a gesture only advances the stage counter.
            if (isFirstDown == 1) {
                isFirstDown = 2;
            } else {
                // The second scroll event fixes the flip direction for the rest of the gesture
                if (isFirstDown == 2) {
                    isFirstDown = 3;
                    isFlipNext = (distanceY > 0);
                }

                float y = e2.getY() - yDown;
                float angle = 0;
                // Flipping next counts only upward travel from the down point and flipping back
                // only downward travel; the other direction is clamped to 0.
                if (isFlipNext) {
                    //background next
                    if (y > 0) {
                        y = 0;
                    }
                    angle = (Math.abs(y) * 180 / mHeightCalcAngle);
                } else {
                    if (y < 0) {
                        y = 0;
                    }
                    angle = (Math.abs(y) * 180 / mHeightCalcAngle);
                    // Example with mHeightCalcAngle 600: next with y -300 gives 90; back with y
                    // 150 gives 180 - 45 = 135.
                    angle = 180 - angle;
                }
                mFlipControlListener.onScrollGesture(isFlipNext, angle);
            }
        }
    }

    @Override
    public void onUp(MotionEvent e) {
        // Resets every per-gesture field so the next down is treated as a fresh gesture.
        isFirstDown = 1;
        isAcceptProcessTouch = true;
        isFlipNext = true;
        yDown = 0;
        isFirstOne = true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // Re-arms onDown so the next down starts a new gesture.
        isFirstOne = true;
    }
}
