/*
 * Base fragment that relays the four touch enable/disable calls of FlipActivity.OnControlFlipView
 * to a delegate set with setOnControlFlipview. It also holds public animation resource ids and
 * flags for subclasses and hosts. Each relay does nothing while no delegate is set.
 */
package com.zentalix.android.flipfragment;

import android.support.v4.app.Fragment;

import com.zentalix.android.flipfragment.app.FlipActivity;

import lib.vcc.fastflip.R;

public class FlipFragmentBase extends Fragment implements FlipActivity.OnControlFlipView {
    public FlipActivity.OnControlFlipView mOnControlFlipView;
    public int iAnimationEnter = R.anim.slide_in_right;
    public int iAnimationPop = R.anim.slide_out_right;
    public boolean isHandlerSwipe = true;
    public boolean isChangeData = false;


    public void setOnControlFlipview(FlipActivity.OnControlFlipView mOnControlFlipview) {
        this.mOnControlFlipView = mOnControlFlipview;
    }

    /**
     * Forwarding lets the fragment itself serve as an OnControlFlipView while the handling stays
     * with the delegate.
     */
    @Override
    public void onDisableTouchFlip() {
        if (mOnControlFlipView != null) {
            mOnControlFlipView.onDisableTouchFlip();
        }
    }

    @Override
    public void onEnableTouchFlip() {
        if (mOnControlFlipView != null) {
            mOnControlFlipView.onEnableTouchFlip();
        }
    }

    @Override
    public void onDisableTouchClick() {
        if (mOnControlFlipView != null) {
            mOnControlFlipView.onDisableTouchClick();
        }
    }

    @Override
    public void onEnableTouchClick() {
        if (mOnControlFlipView != null) {
            mOnControlFlipView.onEnableTouchClick();
        }
    }
}
