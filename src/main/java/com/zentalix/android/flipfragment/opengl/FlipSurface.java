/*
 * GLSurfaceView subclass that only adds the two standard constructors, one for code and one for
 * layout inflation.
 */
package com.zentalix.android.flipfragment.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class FlipSurface extends GLSurfaceView	 {
	
	public FlipSurface(Context context) {
		super(context);
	}
   
	 public FlipSurface(Context context, AttributeSet attr) {
		 super(context, attr);
	 }
}
