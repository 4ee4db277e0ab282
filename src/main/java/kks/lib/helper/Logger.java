/*
 * Forwards every level, tag and message unchanged to lib.vcc.fastflip.bean.Logger, so code in both
 * packages logs through one path.
 */
package kks.lib.helper;

/**
 * Same output as lib.vcc.fastflip.bean.Logger, under this library's name.
 */
public class Logger {

	public static void d(String tag, String msg) {
		lib.vcc.fastflip.bean.Logger.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		lib.vcc.fastflip.bean.Logger.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		lib.vcc.fastflip.bean.Logger.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		lib.vcc.fastflip.bean.Logger.e(tag, msg);
	}
}
