package lib.vcc.fastflip.bean;

import android.util.Log;

/**
 * Log output of the flip library. Messages below the level are dropped; the renderer logs every
 * frame, so a run may raise the level (e.g. Log.INFO).
 */
public class Logger {
	private static int level = Log.VERBOSE;

	public static void setLevel(int logLevel) {
		level = logLevel;
	}

	public static void d(String tag, String msg) {
		if (level <= Log.DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (level <= Log.INFO) {
			Log.i(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (level <= Log.WARN) {
			Log.w(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (level <= Log.ERROR) {
			Log.e(tag, msg);
		}
	}
}
