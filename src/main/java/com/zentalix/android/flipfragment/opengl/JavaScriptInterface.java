/*
 * Keeps the Context passed to its constructor and exposes a processHTML method that takes an HTML
 * string.
 */
package com.zentalix.android.flipfragment.opengl;

import android.content.Context;

public class JavaScriptInterface {
    private static final String TAG = JavaScriptInterface.class.getSimpleName();
    Context mContext;
    public JavaScriptInterface(Context c) {
        mContext = c;
    }

    public void processHTML(String html) {
    }
}
