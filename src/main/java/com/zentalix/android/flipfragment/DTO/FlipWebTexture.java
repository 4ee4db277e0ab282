/*
 * Every accessor locks the instance, so values written on one thread are seen on the other; bitmap
 * and position change in separate calls, so a read can fall between them.
 */
package com.zentalix.android.flipfragment.DTO;

import android.graphics.Bitmap;

/**
 * Captured web page bitmap and its page position, written on the main thread and read on the GL
 * thread.
 */
public class FlipWebTexture {
	private Bitmap bitmap;
	private int position;

	public synchronized Bitmap getBitmap() {
		return bitmap;
	}

	public synchronized void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public synchronized int getPosition() {
		return position;
	}

	public synchronized void setPosition(int position) {
		this.position = position;
	}
}
