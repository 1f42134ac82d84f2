/*
 * A small working replacement of the outside library xtom.frame, written from its callers.
 */
package xtom.frame.image.load;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;
import xtom.frame.XtomConfig;
import xtom.frame.image.cache.XtomImageCache;
import xtom.frame.util.XtomImageUtil;

/**
 * Loads XtomImageTasks off the main thread: network pictures from the memory cache, the disk
 * cache or over HTTP; local pictures from their file; the result is handed to the task on the main thread. When an
 * ImageView is given a newer task, the older one's result is dropped.
 */
public class XtomImageWorker {
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** The latest task of each ImageView (touched on the main thread only). */
	private static final Map<ImageView, XtomImageTask> latest = new WeakHashMap<ImageView, XtomImageTask>();
	private final Context mContext;

	public XtomImageWorker(Context context) {
		mContext = context.getApplicationContext();
	}

	/** Call on the main thread. */
	public void loadImage(final XtomImageTask task) {
		task.beforeload();
		if (task.imageView != null)
			latest.put(task.imageView, task);
		if (task.url == null && task.path == null) {
			deliver(task, null);
			return;
		}
		final XtomImageCache cache = XtomImageCache.getInstance(mContext);
		Bitmap cached = task.url == null ? null : cache.getBitmap(task.key());
		if (cached != null) {
			deliver(task, cached);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = load(task, cache);
				} catch (IOException e) {
					Log.w("XtomImageWorker", "load " + task.key() + ": " + e);
				}
				if (bitmap != null && task.url != null)
					cache.putBitmap(task.key(), bitmap);
				final Bitmap result = bitmap;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						deliver(task, result);
					}
				});
			}
		});
	}

	private static void deliver(XtomImageTask task, Bitmap bitmap) {
		if (task.imageView != null) {
			if (latest.get(task.imageView) != task)
				return;
			latest.remove(task.imageView);
		}
		if (bitmap == null)
			task.failed();
		else
			task.setBitmap(bitmap);
	}

	private Bitmap load(XtomImageTask task, XtomImageCache cache) throws IOException {
		String file = task.path;
		if (task.url != null) {
			File cached = cache.getFile(task.url.toString());
			if (!cached.exists()) {
				if (XtomConfig.IMAGELOAD_ONLYWIFI && !onWifi())
					return null;
				download(task, cached);
			}
			file = cached.getPath();
		}
		if (task.size == null)
			return XtomImageUtil.decode(file, Integer.MAX_VALUE, Integer.MAX_VALUE);
		return XtomImageUtil.decode(file, task.size.width, task.size.height);
	}

	private boolean onWifi() {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** Fetches the picture into a part file, renamed to target when complete. */
	private static void download(XtomImageTask task, File target) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) task.url.openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + conn.getResponseCode());
			File part = new File(target.getPath() + ".part" + Thread.currentThread().getId());
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1)
					out.write(buf, 0, n);
			} finally {
				out.close();
				in.close();
			}
			if (!part.renameTo(target)) {
				part.delete();
				throw new IOException("can not keep " + target);
			}
		} finally {
			conn.disconnect();
		}
	}
}
