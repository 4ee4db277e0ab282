/*
 * Declares two callbacks: startAddFragment, which receives a URL string, and finishAddFragment,
 * which takes no arguments.
 */
package com.zentalix.android.flipfragment.opengl;

public interface OnListenerSwitchFragment {
    void startAddFragment(String url);
    void finishAddFragment();
}
