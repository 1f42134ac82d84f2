/*
 * Scans a QR code or barcode from the camera preview and returns its text under "content" with
 * RESULT_OK. The camera opens in onResume and is released in onPause. The preview starts only once
 * both the camera and the surface exist, so whichever of openCamera and surfaceCreated comes last
 * starts it. onPreviewFrame tries ZXing on each frame as it is and then turned, and the first hit
 * closes the camera and finishes.
 */
package com.welvatro.zlg.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.zlg.BaseActivity;
import com.welvatro.zlg.R;

import java.io.IOException;

/**
 * 扫一扫：从相机预览帧中识别二维码/条形码，结果通过 "content" 返回
 */
public class CodeCaptureActivity extends BaseActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {
	private ImageButton titleLeft;
	private TextView titleText;
	private TextView hintText;
	private SurfaceView surfaceView;

	private Camera camera;
	/**
	 * Set by the surface callbacks, so openCamera can start the preview when the surface already
	 * exists.
	 */
	private boolean hasSurface = false;
	/**
	 * Tracks a running preview so it is neither started twice nor stopped when it is not running.
	 */
	private boolean previewing = false;
	/**
	 * One reader serves every frame and is reset after each try in decode.
	 */
	private MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_codecapture);
		super.onCreate(savedInstanceState);
		surfaceView.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		openCamera();
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	private void openCamera() {
		if (camera != null) {
			return;
		}
		try {
			// Camera.open throws when the camera is in use or cannot be reached, and returns null
			// when there is no back-facing camera. Both cases end in the hint text.
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			hintText.setText("无法打开相机");
			return;
		}
		// Turned 90 degrees so the landscape sensor image shows upright on a portrait screen.
		camera.setDisplayOrientation(90);
		camera.setPreviewCallback(this);
		if (hasSurface) {
			startPreview(surfaceView.getHolder());
		}
	}

	private void startPreview(SurfaceHolder holder) {
		if (camera == null || previewing) {
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			previewing = true;
		} catch (IOException e) {
			hintText.setText("无法打开相机");
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is removed first so no frame is handed on while the camera is being
			// released.
			camera.setPreviewCallback(null);
			if (previewing) {
				camera.stopPreview();
				previewing = false;
			}
			camera.release();
			// Cleared so the next onResume opens a new camera instead of returning early.
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		startPreview(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The preview itself is stopped by closeCamera from onPause.
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (data == null || camera == null) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A frame shorter than width times height cannot hold the whole Y plane, e.g. 640x480
		// needs at least 307200 bytes.
		if (size == null || size.width <= 0 || size.height <= 0
				|| data.length < size.width * size.height) {
			return;
		}
		Result result = decode(data, size.width, size.height);
		if (result == null) {
			// The preview is shown turned by 90 degrees, so a barcode held level on screen lies
			// upright in the frame: the frame is tried turned as well.
			result = decode(rotate(data, size.width, size.height), size.height, size.width);
		}
		if (result != null) {
			// Closing first stops further frames, so one scan gives one result.
			closeCamera();
			Intent it = new Intent();
			it.putExtra("content", result.getText());
			setResult(RESULT_OK, it);
			finish();
		}
	}

	/**
	 * Decodes the luminance (Y) plane of an NV21 frame; null when no code is found.
	 */
	private Result decode(byte[] data, int width, int height) {
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
				0, 0, width, height, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			return reader.decode(bitmap);
		} catch (ReaderException e) {
			return null;
		} finally {
			// Reset in finally so state from this frame does not carry into the next one.
			reader.reset();
		}
	}

	/**
	 * Turns the Y plane clockwise by 90 degrees.
	 */
	private byte[] rotate(byte[] data, int width, int height) {
		byte[] rotated = new byte[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Source pixel (x, y) goes to row x, column height-1-y of a frame that is height
				// pixels wide. For a 4x2 frame, pixel (0, 0) lands at index 1, the right end of
				// the top row.
				rotated[x * height + height - y - 1] = data[x + y * width];
			}
		}
		return rotated;
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
	}

	@Override
	protected void findView() {
		titleLeft = (ImageButton) findViewById(R.id.button_title_left);
		titleText = (TextView) findViewById(R.id.text_title);
		hintText = (TextView) findViewById(R.id.text);
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		titleText.setText("扫一扫");
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
