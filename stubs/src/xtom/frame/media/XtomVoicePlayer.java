/*
 * A small working replacement of the outside library xtom.frame, written from its callers.
 */
package xtom.frame.media;

import java.io.File;

import android.content.Context;
import xtom.frame.util.XtomFileUtil;

/**
 * Holder of the voice cache (a directory under the app's cache directory).
 */
public class XtomVoicePlayer {
	private static XtomVoicePlayer instance;
	private final File dir;

	private XtomVoicePlayer(Context context) {
		dir = new File(XtomFileUtil.getCacheDir(context), "xtom_voices");
	}

	public static synchronized XtomVoicePlayer getInstance(Context context) {
		if (instance == null)
			instance = new XtomVoicePlayer(context.getApplicationContext());
		return instance;
	}

	/** Deletes the cached voice files. */
	public void deleteCache() {
		File[] files = dir.listFiles();
		if (files != null)
			for (File file : files)
				file.delete();
	}

	/** Lets the player go; the next getInstance makes a new one. */
	public void release() {
		synchronized (XtomVoicePlayer.class) {
			if (instance == this)
				instance = null;
		}
	}
}
