/*
 * Abstract base for drawable page meshes. It holds the index and vertex arrays, their buffers, and
 * the texture-coordinate buffer picked for the current draw. Subclasses build these buffers once,
 * on the first draw call, guarded by the first-load flag.
 */
package com.zentalix.android.flipfragment.opengl;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * 
 * class nay cho paper
 * 
 */

public abstract class Paper implements Cloneable {
	/**
	 * Stays true until a subclass's first draw builds the buffers, so the arrays must be assigned
	 * before that first draw.
	 */
	protected boolean isFirstLoaded = true;
	protected FloatBuffer mBufferVertices;
	protected ShortBuffer mBufferIndices;
	protected FloatBuffer mBufferDraw;

	protected short[] mIndices;
	protected float[] mVertices;
	protected Texture mTextureDraw;

	protected synchronized Texture getmTextureDraw() {
		return mTextureDraw;
	}

	protected synchronized void setmTextureDraw(Texture mTextureDraw) {
		this.mTextureDraw = mTextureDraw;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public abstract boolean draw(GL10 gl);

}
