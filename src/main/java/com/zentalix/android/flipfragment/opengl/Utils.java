/*
 * Stateless helpers on both sides of the flip renderer. GL code gets direct native-order buffers
 * and per-frame error logging, and Texture sizes round up to powers of two. The capture methods
 * turn a view, or one page of a FlipWebview, into an RGB_565 bitmap, and return null until layout
 * has sized the view. Size helpers read the passed context's display metrics on every call and
 * cache nothing.
 */
package com.zentalix.android.flipfragment.opengl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

import lib.vcc.fastflip.bean.Logger;
import lib.vcc.fastflip.bean.UIUtils;

/**
 * Static helpers of the flip library: GL buffers and checks, texture sizes, screen captures and
 * screen sizes.
 */
public class Utils {
	private static final String TAG = Utils.class.getSimpleName();
	/**
	 * Text size of the refresh texts on a 480 px wide screen; other widths scale from it.
	 */
	private static final int TEXT_SIZE_BASE = 30;
	private static final int SCREEN_WIDTH_BASE = 480;

	/**
	 * Rounds up to a power of two exactly as Texture.createTexture does, so a 480x800 screen gets
	 * a 512x1024 texture.
	 */
	public static int convertToDetermineTexture(int size) {
		// An exact power of two stays as it is: 512 gives highestOneBit(511) = 256, shifted to
		// 512.
		return Integer.highestOneBit(size - 1) << 1;
	}

	/**
	 * Usable for drawing while it exists and is not destroyed. The id is not checked, since a
	 * generated id may be 0.
	 */
	public static boolean isValidTexture(Texture texture) {
		return texture != null && !texture.isDestroyed();
	}

	/**
	 * Runs every frame, so an error is only logged.
	 */
	public static void checkError(GL10 gl) {
		// glGetError returns and clears one flag per call, so further pending errors surface on
		// later frames.
		int error = gl.glGetError();
		if (error != GL10.GL_NO_ERROR) {
			Logger.e(TAG, "GL error: " + error);
		}
	}

	public static FloatBuffer toFloatBuffer(float[] array) {
		if (array == null) {
			return null;
		}
		// Four bytes per float, direct and in native order, since GL reads the data from native
		// memory.
		FloatBuffer buffer = ByteBuffer.allocateDirect(array.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(array);
		buffer.position(0);
		return buffer;
	}

	public static ShortBuffer toShortBuffer(short[] array) {
		if (array == null) {
			return null;
		}
		ShortBuffer buffer = ByteBuffer.allocateDirect(array.length * 2)
				.order(ByteOrder.nativeOrder()).asShortBuffer();
		buffer.put(array);
		buffer.position(0);
		return buffer;
	}

	public static float d2r(float degrees) {
		return (float) (degrees * Math.PI / 180);
	}

	/**
	 * RGB_565 like the texture storage. Null while the view has no size, so the caller retries
	 * later.
	 */
	public static Bitmap takeScreenshot(View view) {
		if (view.getWidth() == 0 || view.getHeight() == 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Page position of the paginated web view, one view height per page, with the navigator drawn
	 * over it at its place beside the web view. Null while the web view has no size.
	 */
	public static Bitmap takeScreenshot(FlipWebview webview, View navigator, int position) {
		int width = webview.getWidth();
		int height = webview.getHeight();
		if (width == 0 || height == 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		// Saved so that restore drops the page offset before the navigator applies its own.
		canvas.save();
		// Height 800 and position 2 shift the canvas up 1600 px, so content from y 1600 to 2400
		// fills the bitmap; the x shift follows the web view's horizontal scroll.
		canvas.translate(-webview.getScrollX(), -position * height);
		webview.draw(canvas);
		canvas.restore();
		if (navigator != null) {
			// getLeft and getTop are relative to each view's parent, so the offset holds when both
			// share one parent: a navigator at top 700 over a web view at top 0 is drawn 700 px
			// down.
			canvas.translate(navigator.getLeft() - webview.getLeft(), navigator.getTop() - webview.getTop());
			navigator.draw(canvas);
		}
		return bitmap;
	}

	/**
	 * Pixel size of the pull-to-refresh texts, in proportion to the screen width.
	 */
	public static int getTextSizeRatio(Context context) {
		// Multiplies before dividing in integers: 720 px gives 30 * 720 / 480 = 45, and 500 px
		// gives 15000 / 480 = 31.
		return TEXT_SIZE_BASE * context.getResources().getDisplayMetrics().widthPixels / SCREEN_WIDTH_BASE;
	}

	public static String getPathCacheDir(Context context) {
		return context.getCacheDir().getAbsolutePath();
	}

	public static int getScreenWidth(Activity activity) {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeigh(Activity activity) {
		return activity.getResources().getDisplayMetrics().heightPixels;
	}

	public static float convertDpToPixel(float dp, Context context) {
		return dp * context.getResources().getDisplayMetrics().density;
	}

	public static int getConfigureScreen(Activity activity) {
		return UIUtils.getConfigureScreen(activity);
	}
}
