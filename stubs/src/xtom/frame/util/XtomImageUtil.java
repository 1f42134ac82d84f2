/*
 * A small working replacement of the outside library xtom.frame, written from its callers.
 */
package xtom.frame.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class XtomImageUtil {

	/** A copy of bitmap with rounded corners; a radius of half the size or more gives a round picture. */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float radius) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		float r = Math.min(radius, Math.min(w, h) / 2f);
		canvas.drawRoundRect(new RectF(0, 0, w, h), r, r, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		Rect rect = new Rect(0, 0, w, h);
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return out;
	}

	/**
	 * Shrinks the picture at srcPath to at most maxWidth x maxHeight, writes it as a JPEG of the given
	 * quality into saveDir and returns the new file's path.
	 */
	public static String compressPictureWithSaveDir(String srcPath, int maxHeight, int maxWidth,
			int quality, String saveDir, Context context) throws IOException {
		Bitmap bitmap = decode(srcPath, maxWidth, maxHeight);
		if (bitmap == null)
			throw new IOException("not a picture: " + srcPath);
		File dir = new File(saveDir);
		dir.mkdirs();
		File out = new File(dir, XtomBaseUtil.getFileName() + ".jpg");
		FileOutputStream fos = new FileOutputStream(out);
		try {
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos))
				throw new IOException("can not write " + out);
		} finally {
			fos.close();
		}
		return out.getPath();
	}

	/**
	 * Decodes the picture at path shrunk to fit in maxWidth x maxHeight (aspect kept), or null when
	 * it is no picture.
	 */
	public static Bitmap decode(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0)
			return null;
		float scale = Math.min(1f, Math.min((float) maxWidth / options.outWidth,
				(float) maxHeight / options.outHeight));
		int tw = Math.max(1, Math.round(options.outWidth * scale));
		int th = Math.max(1, Math.round(options.outHeight * scale));
		int sample = 1;
		while (options.outWidth / (sample * 2) >= tw && options.outHeight / (sample * 2) >= th)
			sample *= 2;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null || (bitmap.getWidth() <= tw && bitmap.getHeight() <= th))
			return bitmap;
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, tw, th, true);
		if (scaled != bitmap)
			bitmap.recycle();
		return scaled;
	}
}
