package com.welvatro.zlg;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import xtom.frame.util.XtomSharedPreferencesUtil;
import zlgserver.Server;

/** Starts the backend replacement on a free port of 127.0.0.1 and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
	protected Server server;

	@Before
	public void startServer() throws Exception {
		server = Server.start(0);
		System.setProperty("zlg.root", "http://127.0.0.1:" + server.getPort() + "/app/");
	}

	@After
	public void stopServer() throws Exception {
		// what a worker posts to the main looper once the test is over would run while the next test sets up,
		// before its application exists; so the workers finish their work first
		for (long end = System.currentTimeMillis() + 20000; workerBusy() && System.currentTimeMillis() < end;)
			Thread.sleep(10);
		server.stop();
	}

	/** Whether another thread is running the app's code (network, pictures, AsyncTasks). */
	private static boolean workerBusy() {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
			if (t.getKey() != Thread.currentThread() && t.getKey().getState() == Thread.State.RUNNABLE)
				for (StackTraceElement f : t.getValue())
					if (f.getClassName().matches("(com\\.welvatro|xtom|android\\.os\\.AsyncTask)\\..*"))
						return true;
		return false;
	}

	/** Runs the main looper until the condition holds (answers come from the worker threads). */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out");
			Thread.sleep(10);
		}
	}

	/** Starts the app as a user does: StartActivity, then the home screen it opens. */
	protected Activity startApp() throws Exception {
		final Activity start = Robolectric.buildActivity(
				com.welvatro.zlg.activity.StartActivity.class).setup().get();
		waitUntil(() -> start.isFinishing());
		return open(shadowOf(start).getNextStartedActivity());
	}

	/** The texts of the view and all inside it, each followed by '|'. */
	protected static String texts(View v) {
		StringBuilder b = new StringBuilder();
		if (v instanceof TextView)
			b.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	/** The first view inside v that shows exactly this text. */
	protected static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	/** Saves the pair that StartActivity logs in with. */
	protected void saveLogin(String username, String password) {
		XtomSharedPreferencesUtil.save(RuntimeEnvironment.getApplication(), "username", username);
		XtomSharedPreferencesUtil.save(RuntimeEnvironment.getApplication(), "password", password);
	}

	/**
	 * A finger put on v at the first height, moved through the others and lifted at the last: moving
	 * up over a list at its bottom loads more, moving down over one at its top refreshes.
	 */
	protected static void drag(View v, float... ys) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, 100, ys[i], 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/** Takes the device's network away (false) or gives it back (true): requests fail at once while it is away. */
	protected static void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!on)
			away = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(on ? away : null);
	}

	/** The network that network(false) took away. */
	private static NetworkInfo away;

	/** Creates and shows the activity an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) throws Exception {
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Taps the view showing this text in the newest showing dialog that has one. */
	public static void clickInDialog(String text) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing() && tapText(shown.get(i).getWindow().getDecorView(), text)) {
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		fail("no dialog shows " + text);
	}

	private static boolean tapText(View v, String text) {
		if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText()))
			return v.performClick();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (tapText(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}
}
