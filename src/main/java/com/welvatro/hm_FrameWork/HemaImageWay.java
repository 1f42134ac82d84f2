package com.welvatro.hm_FrameWork;

import java.io.File;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomFileUtil;

/**
 * Picks a picture: from the system gallery ({@link #album()}) or from the camera into a temp file ({@link #camera()}).
 * Results come back in the activity's onActivityResult with the given request codes.
 */
public class HemaImageWay {
	protected Activity mContext;
	protected int albumRequestCode;
	protected int cameraRequestCode;
	private String cameraImage;

	public HemaImageWay(Activity mContext, int albumRequestCode, int cameraRequestCode) {
		this.mContext = mContext;
		this.albumRequestCode = albumRequestCode;
		this.cameraRequestCode = cameraRequestCode;
	}

	/** Opens the gallery; the result's data is the picked image's content Uri. */
	public void album() {
		Intent it = new Intent(Intent.ACTION_PICK);
		it.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		mContext.startActivityForResult(it, albumRequestCode);
	}

	/** Opens the camera, which writes the photo to the file {@link #getCameraImage()} names. */
	public void camera() {
		String dir = XtomFileUtil.getTempFileDir(mContext);
		new File(dir).mkdirs();
		cameraImage = dir + XtomBaseUtil.getFileName() + ".jpg";
		Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraImage)));
		mContext.startActivityForResult(it, cameraRequestCode);
	}

	/** Path of the file the camera writes to. */
	public String getCameraImage() {
		return cameraImage;
	}
}
