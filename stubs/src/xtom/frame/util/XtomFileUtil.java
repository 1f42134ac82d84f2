/*
 * A small working replacement of the outside library xtom.frame, written from its callers.
 */
package xtom.frame.util;

import java.io.File;

import android.content.Context;

public class XtomFileUtil {

	/** The app's cache directory (external when mounted, else internal). */
	public static String getCacheDir(Context context) {
		File dir = context.getExternalCacheDir();
		if (dir == null)
			dir = context.getCacheDir();
		return dir.getPath();
	}

	/** Directory for temporary files, ending with the separator; it may not exist yet. */
	public static String getTempFileDir(Context context) {
		return getCacheDir(context) + "/temp/";
	}
}
