/*
 * A small working replacement of the outside library xtom.frame, written from its callers.
 */
package xtom.frame.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class XtomTimeUtil {

	/** Re-formats a "yyyy-MM-dd HH:mm:ss" time with pattern; text that is no such time comes back unchanged. */
	public static String TransTime(String time, String pattern) {
		if (time == null)
			return null;
		try {
			return new SimpleDateFormat(pattern, Locale.getDefault()).format(new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(time));
		} catch (ParseException e) {
			return time;
		}
	}
}
