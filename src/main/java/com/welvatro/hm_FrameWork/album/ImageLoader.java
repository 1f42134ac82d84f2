package com.welvatro.hm_FrameWork.album;

import java.util.concurrent.LinkedBlockingDeque;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * Loads local picture files into ImageViews on background threads, scaled down to about the view's size and kept in
 * a memory cache. A picture is set only if the view's tag still is its path (rows get reused while scrolling).
 */
public class ImageLoader {
	/** Order in which waiting loads are served. */
	public enum Type {
		FIFO, LIFO
	}

	private static ImageLoader instance;

	private final Type type;
	private final LinkedBlockingDeque<Runnable> tasks = new LinkedBlockingDeque<Runnable>();
	private final LruCache<String, Bitmap> cache;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private ImageLoader(int threadCount, Type type) {
		this.type = type;
		cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
		for (int i = 0; i < threadCount; i++) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					while (true) {
						try {
							(ImageLoader.this.type == Type.LIFO ? tasks.takeLast() : tasks.takeFirst()).run();
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			}, "ImageLoader");
			thread.setDaemon(true);
			thread.start();
		}
	}

	public static synchronized ImageLoader getInstance(int threadCount, Type type) {
		if (instance == null)
			instance = new ImageLoader(threadCount, type);
		return instance;
	}

	/** Shows the picture file at localPath in imageView once it is decoded. */
	public void loadImage(final String localPath, final ImageView imageView) {
		imageView.setTag(localPath);
		Bitmap bitmap = cache.get(localPath);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		int size = imageView.getWidth();
		if (size <= 0)
			size = imageView.getResources().getDisplayMetrics().widthPixels / 3;
		final int reqSize = size;
		tasks.add(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(localPath, reqSize);
				if (bitmap == null)
					return;
				cache.put(localPath, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (localPath.equals(imageView.getTag()))
							imageView.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	private static Bitmap decode(String path, int reqSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= reqSize && options.outHeight / (sample * 2) >= reqSize)
			sample *= 2;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
