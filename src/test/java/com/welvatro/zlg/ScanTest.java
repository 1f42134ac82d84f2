package com.welvatro.zlg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

import com.welvatro.zlg.activity.CodeCaptureActivity;
import com.welvatro.zlg.activity.GoodsListActivity;

/** J04: the title's scan button, a camera frame holding a shop's code, and the shop it names. */
public class ScanTest extends ServerTestBase {

	@Test
	public void scannedShopCodeOpensTheShop() throws Exception {
		Activity home = startApp();
		Activity capture = scan(home, "shop:3");
		assertTrue(capture.isFinishing());
		Intent it = shadowOf(home).getNextStartedActivity();
		assertEquals(GoodsListActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(3, it.getIntExtra("id", 0));
	}

	@Test
	public void codeNamingNoShopIsRefused() throws Exception {
		Activity home = startApp();
		scan(home, "http://example.com/x");
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals("无效的二维码", ShadowToast.getTextOfLatestToast());
	}

	/** Opens the scanner from the home title, shows its camera a frame of a QR code and hands back its result. */
	private static Activity scan(Activity home, String content) throws Exception {
		home.findViewById(R.id.button_title_right1).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(CodeCaptureActivity.class.getName(), open.getComponent().getClassName());
		Activity capture = open(open);
		Field f = CodeCaptureActivity.class.getDeclaredField("camera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(capture);
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(frame(content, size.width, size.height));
		shadowOf(home).receiveResult(open, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		return capture;
	}

	/** An NV21 frame: the code drawn dark on light in the luminance plane, neutral chroma. */
	private static byte[] frame(String content, int width, int height) throws Exception {
		int side = Math.min(width, height) * 3 / 4;
		BitMatrix code = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, side, side);
		byte[] data = new byte[width * height * 3 / 2];
		Arrays.fill(data, (byte) 128);
		int left = (width - side) / 2, top = (height - side) / 2;
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++) {
				boolean dark = x >= left && x < left + side && y >= top && y < top + side && code.get(x - left, y - top);
				data[y * width + x] = (byte) (dark ? 16 : 235);
			}
		return data;
	}
}
