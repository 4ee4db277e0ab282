/*
 * Mutable static values that any code in the process shares, plus a view resource id used as a
 * key.
 */
package vcc.mobile.pega.imageloader;

import lib.vcc.fastflip.R;

public class GoboalState {
	public static String currentTag;
	public static int headCache=0;
	public static int endCache=0;
	public static int key_imageloader=R.id.key_universan;
}
