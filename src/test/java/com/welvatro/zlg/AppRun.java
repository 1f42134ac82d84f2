package com.welvatro.zlg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import com.welvatro.zlg.activity.StartActivity;

/**
 * README's app run (mvn -q test -Papp): StartActivity under Robolectric against the running backend
 * replacement (zlg.root); waits for the home screen to fill, prints its texts and saves target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppRun {

	@Test
	public void run() throws Exception {
		System.out.println("server: " + System.getProperty("zlg.root"));
		// The native graphics runtime sets up its JNI constants at its first buffer or file call, and that
		// setup breaks when a second thread calls in meanwhile (the image loader's pool decodes pictures at
		// once): one such call here, on the main thread, does it first.
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
		final Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		ServerTestBase.waitUntil(() -> start.isFinishing());
		final Activity home = ServerTestBase.open(shadowOf(start).getNextStartedActivity());
		final GridView shops = (GridView) home.findViewById(R.id.home_goods_gridview);
		ServerTestBase.waitUntil(() -> shops.getAdapter() != null && shops.getAdapter().getCount() > 0);
		// lets the pictures arrive
		long end = System.currentTimeMillis() + 2000;
		while (System.currentTimeMillis() < end)
			ServerTestBase.waitUntil(() -> true);
		View decor = home.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 1080, 1920);
		System.out.println("home screen (" + home.getClass().getSimpleName() + "):");
		printTexts(decor);
		Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/home.png");
		OutputStream out = new FileOutputStream(png);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
	}

	private static void printTexts(View v) {
		if (!v.isShown() || !v.getGlobalVisibleRect(new Rect()))
			return;
		if (v instanceof TextView) {
			CharSequence text = ((TextView) v).getText();
			if (text.length() > 0)
				System.out.println("  " + text.toString().replace('\n', ' '));
		} else if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++)
				printTexts(g.getChildAt(i));
		}
	}
}
