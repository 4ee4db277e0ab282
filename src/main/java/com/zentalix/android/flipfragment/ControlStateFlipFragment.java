/*
 * Callbacks a host uses to tell a flip fragment it was paused or resumed.
 */
package com.zentalix.android.flipfragment;

public interface ControlStateFlipFragment {
    void onResumeFlipFragment();

    void onPauseFlipFragment();
}
