/*
 * Reads the installed app's versionName and compares dotted version strings numerically, part by
 * part, so a newer server version can be detected.
 */
package com.welvatro.hm_FrameWork;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * App version helpers.
 */
public class HemaUtil {

	/** The app's versionName, "" when unknown. */
	public static String getAppVersionForSever(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			return "";
		}
	}

	/** True when the dotted version server is newer than current (e.g. "1.0.2" vs "1.0.10"). */
	public static boolean isNeedUpDate(String current, String server) {
		if (current == null || server == null)
			return false;
		String[] c = current.trim().split("\\.");
		String[] s = server.trim().split("\\.");
		// Pads the shorter version with zeros: "1.0" vs "1.0.0" ends equal and returns false,
		// while "1.0.2" vs "1.0.10" first differs at 2 vs 10 and returns true.
		for (int i = 0; i < Math.max(c.length, s.length); i++) {
			int a = i < c.length ? toInt(c[i]) : 0;
			int b = i < s.length ? toInt(s[i]) : 0;
			if (a != b)
				return b > a;
		}
		return false;
	}

	private static int toInt(String part) {
		try {
			return Integer.parseInt(part.trim());
		} catch (NumberFormatException e) {
			// A non-numeric part such as "beta" compares as 0.
			return 0;
		}
	}
}
