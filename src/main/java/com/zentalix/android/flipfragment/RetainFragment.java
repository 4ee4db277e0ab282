/*
 * Looks up a fragment by one fixed tag in a FragmentActivity's support fragment manager, and adds
 * a new one when none is found. Later lookups then get the same instance back.
 */
package com.zentalix.android.flipfragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

public class RetainFragment extends Fragment{
	
	private static final String TAG = "RetainFragment";
		
	// Public and without arguments, as the framework builds it again when it restores the activity.
	public RetainFragment() {
		
	}

	/**
	 * Both a null activity and one that is not a FragmentActivity end in NullPointerException,
	 * because only FragmentActivity offers the support fragment manager.
	 */
	public static RetainFragment findOrCreateRetainFragment(Activity activity) {
		if(activity == null ) {
			throw new NullPointerException("actitity is null");
		} else if(!(activity instanceof FragmentActivity)) {
			throw new NullPointerException("actitity is not FagmentActivity");
		}
		FragmentManager frm = ((FragmentActivity)activity).getSupportFragmentManager();
		RetainFragment retainFragment = (RetainFragment) frm.findFragmentByTag(TAG);
		if(retainFragment == null) {
			retainFragment = new RetainFragment();
			// Added with no container, so the fragment has no view; commit is asynchronous, so
			// later lookups find the tag only once the transaction has run.
			frm.beginTransaction().add(retainFragment, TAG).commit();
		}
		return retainFragment;
	}
}
