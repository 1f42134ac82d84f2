/*
 * A small working replacement of the outside library xtom.frame, written from its callers.
 */
package xtom.frame.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String settings kept in one SharedPreferences file.
 */
public class XtomSharedPreferencesUtil {
	private static final String FILE = "xtom_frame";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	public static void save(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	/** The saved value, or null when none is saved. */
	public static String get(Context context, String key) {
		return prefs(context).getString(key, null);
	}
}
