/*
 * Support-library fragment whose flip pause and resume callbacks and whose destroy steps only
 * write debug logs carrying the fragment's tag. It also holds two public animation resource ids,
 * slide in and slide out to the right, which callers may replace.
 */
package com.zentalix.android.flipfragment;

import android.support.v4.app.Fragment;

import lib.vcc.fastflip.R;
import lib.vcc.fastflip.bean.Logger;

public class OverLayFragment extends Fragment implements ControlStateFlipFragment {

    public int iAnimationEnter = R.anim.slide_in_right;
    public int iAnimationPop = R.anim.slide_out_right;

    @Override
    public void onPauseFlipFragment() {
        Logger.d("OverLayFragment", "onPauseFlipFragment : " + getTag());
    }

    @Override
    public void onResumeFlipFragment() {
        Logger.d("OverLayFragment", "onResumeFlipFragment : " + getTag());
    }

    @Override
    public void onDestroy() {
        Logger.d("OverLayFragment", "On Destroy: " + getTag());
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Logged after the superclass call, whereas onDestroy logs before it.
        Logger.d("OverLayFragment", "On Destroy VIew: " + getTag());
    }
}
