/*
 * A small working replacement of the outside library xtom.frame, written from its callers.
 */
package xtom.frame.image.load;

import java.net.URL;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * One picture to show in an ImageView: from the network (URL) or from a local file (path),
 * optionally decoded down to an output size. Loaded by XtomImageWorker.
 */
public class XtomImageTask {
	protected ImageView imageView;
	final URL url;
	final String path;
	final Size size;

	/** context: the owner of the task (unused here). */
	public XtomImageTask(ImageView imageView, URL url, Object context) {
		this(imageView, url, context, null);
	}

	public XtomImageTask(ImageView imageView, String path, Object context) {
		this(imageView, path, context, null);
	}

	public XtomImageTask(ImageView imageView, URL url, Object context, Size size) {
		this.imageView = imageView;
		this.url = url;
		this.path = null;
		this.size = size;
	}

	public XtomImageTask(ImageView imageView, String path, Object context, Size size) {
		this.imageView = imageView;
		this.url = null;
		this.path = path;
		this.size = size;
	}

	public ImageView getImageView() {
		return imageView;
	}

	/** Called on the main thread before the load starts. */
	public void beforeload() {
	}

	/** Called on the main thread with the loaded picture; shows it in the ImageView. */
	public void setBitmap(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}

	/** Called on the main thread when the picture could not be had. */
	public void failed() {
	}

	/** Cache key: source and output size. */
	String key() {
		String source = url != null ? url.toString() : path;
		return size == null ? source : source + "#" + size.width + "x" + size.height;
	}

	/** Output size (the picture is shrunk to fit in it). */
	public static class Size {
		final int width;
		final int height;

		public Size(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}
}
