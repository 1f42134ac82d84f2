/*
 * A small working replacement of the outside library xtom.frame, written from its callers.
 */
package xtom.frame.util;

import android.util.Log;

public class XtomLogger {

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}
}
