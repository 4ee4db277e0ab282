/*
 * Single callback an implementer receives when a pull-to-refresh fires.
 */
package com.zentalix.android.flipfragment.opengl;

public interface OnPullToRefresh {
    public void onPullToRefresh();
}
