/*
 * Wraps one OpenGL ES 1.0 texture built from a bitmap whose size is rounded up to a power of two.
 * It keeps that padded size plus loaded and destroyed flags, which other threads can read through
 * the synchronized accessors. The two factories differ in pixel format and in where the texture
 * name comes from. Both issue GL calls, so they need a current GL context on the calling thread.
 */
package com.zentalix.android.flipfragment.opengl;

import android.graphics.Bitmap;
import android.opengl.GLES10;
import android.opengl.GLUtils;

import lib.vcc.fastflip.bean.Logger;

public class Texture {
	private int width, height;
	/**
	 * Single-element array so it can be passed straight to glDeleteTextures; copyTexture shares
	 * this array, so setID on a copy also changes the source.
	 */
	private int[] id;
	private int cWidth;
	private int cHeight;
	/**
	 * Null until setLoaded is called, so callers can tell never-set apart from false.
	 */
	private Boolean loaded;
	private boolean destroyed;

	public Texture() {
		id = new int[1];
		destroyed = false;
		loaded = null;
	}

	public static Texture copyTexture(Texture src) {
		if (src == null) {
			return null;
		} else {
			Texture des = new Texture();
			des.id = src.id;
			des.loaded = src.loaded;
			des.width = src.width;
			des.height = src.height;
			des.cHeight = src.cHeight;
			des.cWidth = src.cWidth;
			des.destroyed = src.destroyed;
			return des;
		}
	}

	public void setID(final int id) {
		this.id[0] = id;
	}

	public static Texture createTexture(Bitmap bitmap) {
		long start = System.currentTimeMillis();
		Texture t;
		try {
			t = new Texture();

			// Rounds up to a power of two: a width of 300 gives highestOneBit(299) = 256, shifted
			// to 512, while 256 stays 256.
			int w = Integer.highestOneBit(bitmap.getWidth() - 1) << 1;
			int h = Integer.highestOneBit(bitmap.getHeight() - 1) << 1;

			t.width = w;
			t.height = h;

			// Alignment 1 lets rows of any byte width be read without padding.
			GLES10.glPixelStorei(GLES10.GL_UNPACK_ALIGNMENT, 1);

			// The name is taken from ManagerData rather than generated with glGenTextures.
			t.id[0] = ManagerData.getInstance().getIndexTexture();

			GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, t.id[0]);
			GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MIN_FILTER,
					GLES10.GL_NEAREST);
			GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MAG_FILTER,
					GLES10.GL_NEAREST);
			// Allocates the padded w by h storage with no data; the next call copies the bitmap
			// into its top-left corner.
			GLES10.glTexImage2D(GLES10.GL_TEXTURE_2D, 0, GLES10.GL_RGB, w, h, 0, GLES10.GL_RGB,
					GLES10.GL_UNSIGNED_SHORT_5_6_5, null);
			GLUtils.texSubImage2D(GLES10.GL_TEXTURE_2D, 0, 0, 0, bitmap);

			Logger.i("Texture", String.format("createTexture: %d, %d; POT: %d, %d, id: %d",
					bitmap.getWidth(), bitmap.getHeight(), w, h, t.id[0]));

		} catch (Exception e) {
			// Any failure yields null, and the duration is still logged below.
			e.printStackTrace();
			t = null;
		}
		long end = System.currentTimeMillis();
		Logger.d("Dieu", "duration time make texture :" + (end - start));
		return t;

	}

	public static Texture createTextureTransparent(Bitmap bitmap) {

		try {
			Texture t = new Texture();

			int w = Integer.highestOneBit(bitmap.getWidth() - 1) << 1;
			int h = Integer.highestOneBit(bitmap.getHeight() - 1) << 1;

			t.width = w;
			t.height = h;

			GLES10.glPixelStorei(GLES10.GL_UNPACK_ALIGNMENT, 1);

			// Unlike createTexture, this generates a fresh GL name into the id array.
			GLES10.glGenTextures(1, t.id, 0);

			GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, t.id[0]);
			GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MIN_FILTER,
					GLES10.GL_NEAREST);
			GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MAG_FILTER,
					GLES10.GL_NEAREST);
			GLES10.glTexImage2D(GLES10.GL_TEXTURE_2D, 0, GLES10.GL_RGBA, w, h, 0,
					GLES10.GL_RGBA, GLES10.GL_UNSIGNED_BYTE, null);
			GLUtils.texSubImage2D(GLES10.GL_TEXTURE_2D, 0, 0, 0, bitmap);

			Logger.i("Texture", String.format("createTexture: %d, %d; POT: %d, %d, id: %d",
					bitmap.getWidth(), bitmap.getHeight(), w, h, t.id[0]));

			return t;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	public synchronized void destroy() {
		// Zero means no texture name, so nothing is deleted and the destroyed flag stays
		// unchanged.
		if (id[0] != 0) {
			Logger.d("Texture", "destroy id :" + id[0]);
			GLES10.glDeleteTextures(id.length, id, 0);
			destroyed = true;
		}
	}
	
	public synchronized void setDestroy(boolean isDestroy){
		destroyed  = isDestroy;
	}

	public synchronized void setLoaded(Boolean isLoaded) {
		loaded = isLoaded;
	}

	public synchronized Boolean isLoaded() {
		return loaded;
	}

	public synchronized boolean isDestroyed() {
		return destroyed;
	}

	public int[] getId() {
		return id;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getcWidth() {
		return cWidth;
	}

	public void setcWidth(int cWidth) {
		this.cWidth = cWidth;
	}

	public int getcHeight() {
		return cHeight;
	}

	public void setcHeight(int cHeight) {
		this.cHeight = cHeight;
	}

}
