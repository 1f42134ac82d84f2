/*
 * A small working replacement of the outside library xtom.frame, written from its callers.
 */
package xtom.frame.image.cache;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import xtom.frame.util.XtomFileUtil;

/**
 * Picture cache: decoded bitmaps in memory, downloaded files on disk (a directory under the app's
 * cache directory).
 */
public class XtomImageCache {
	private static XtomImageCache instance;
	private final File dir;
	private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(
			(int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private XtomImageCache(Context context) {
		dir = new File(XtomFileUtil.getCacheDir(context), "xtom_images");
	}

	public static synchronized XtomImageCache getInstance(Context context) {
		if (instance == null)
			instance = new XtomImageCache(context.getApplicationContext());
		return instance;
	}

	public Bitmap getBitmap(String key) {
		return memory.get(key);
	}

	public void putBitmap(String key, Bitmap bitmap) {
		memory.put(key, bitmap);
	}

	/** The disk cache file of a picture URL (the directory is made if missing). */
	public File getFile(String url) {
		dir.mkdirs();
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
			return new File(dir, String.format("%032x", new BigInteger(1, md5)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Empties the memory and the disk cache. */
	public void deleteCache() {
		memory.evictAll();
		File[] files = dir.listFiles();
		if (files != null)
			for (File file : files)
				file.delete();
	}
}
