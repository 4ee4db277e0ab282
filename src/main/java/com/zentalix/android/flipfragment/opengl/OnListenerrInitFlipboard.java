/*
 * Declares a single no-argument callback, onListenerInitial, through which implementers are
 * notified.
 */
package com.zentalix.android.flipfragment.opengl;

public interface OnListenerrInitFlipboard {
    void onListenerInitial();
}
