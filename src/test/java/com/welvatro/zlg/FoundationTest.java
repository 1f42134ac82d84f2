/*
 * Tests the network layer on its own and the date, time and login rules of BaseUtil. Recorder logs
 * the name of each worker hook in the order it fires, and send runs a request and waits until the
 * post hook has fired. The worker tests go from a successful init to a refused login and then to a
 * server address where the request cannot complete.
 */
package com.welvatro.zlg;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.HemaNetWorker;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.zlg.model.SysInitInfo;

/** The network layer the screens stand on, and the rules in BaseUtil the jobs rest on. */
public class FoundationTest extends ServerTestBase {

	/** Records what the worker hands back, as an activity's hooks would see it. */
	private static class Recorder extends BaseNetTaskExecuteListener {
		/**
		 * Hook names in firing order; the tests compare the whole sequence as a string.
		 */
		final List<String> calls = new ArrayList<String>();
		HemaBaseResult result;
		int failedType;

		Recorder() {
			super(RuntimeEnvironment.getApplication());
		}

		public void onPreExecute(HemaNetWorker w, HemaNetTask t) { calls.add("pre"); }
		public void onPostExecute(HemaNetWorker w, HemaNetTask t) { calls.add("post"); }
		/**
		 * Only the result of the latest success or failure is kept.
		 */
		public void onServerSuccess(HemaNetWorker w, HemaNetTask t, HemaBaseResult r) { calls.add("success"); result = r; }
		public void onServerFailed(HemaNetWorker w, HemaNetTask t, HemaBaseResult r) { calls.add("failed"); result = r; }
		public void onExecuteFailed(HemaNetWorker w, HemaNetTask t, int type) { calls.add("execute"); failedType = type; }
	}

	/**
	 * Waits for "post", which each expected sequence ends with.
	 */
	private Recorder send(Runnable request, BaseNetWorker worker, Recorder recorder) throws Exception {
		request.run();
		waitUntil(() -> recorder.calls.contains("post"));
		return recorder;
	}

	@SuppressWarnings("unchecked")
	@Test
	public void initComesBackAsSysInitInfo() throws Exception {
		final BaseNetWorker worker = new BaseNetWorker(RuntimeEnvironment.getApplication());
		Recorder r = new Recorder();
		worker.setOnTaskExecuteListener(r);
		send(() -> worker.init(), worker, r);
		assertEquals("[pre, success, post]", r.calls.toString());
		SysInitInfo info = ((HemaArrayResult<SysInitInfo>) r.result).getObjects().get(0);
		// The web service address comes back built on the port the test server runs on.
		assertEquals("http://127.0.0.1:" + server.getPort() + "/app/index.php/webservice/index/",
				info.getSys_web_service());
		assertEquals(10, info.getSys_pagesize());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void serverFailureAndUnreachableServerReachTheirHooks() throws Exception {
		final BaseNetWorker worker = new BaseNetWorker(RuntimeEnvironment.getApplication());
		Recorder init = new Recorder();
		worker.setOnTaskExecuteListener(init);
		send(() -> worker.init(), worker, init);
		// Stores the init answer in BaseApplication so the login request that follows runs with it
		// in place.
		BaseApplication.getInstance().setSysInitInfo(
				((HemaArrayResult<SysInitInfo>) init.result).getObjects().get(0));
		Recorder refused = new Recorder();
		worker.setOnTaskExecuteListener(refused);
		send(() -> worker.clientLogin("13800000001", "wrong"), worker, refused);
		assertEquals("[pre, failed, post]", refused.calls.toString());
		assertFalse(refused.result.getMsg().isEmpty());

		// Port 1 on the loopback address; the init request must then end in onExecuteFailed with
		// FAILED_HTTP instead of a server answer.
		System.setProperty("zlg.root", "http://127.0.0.1:1/app/");
		Recorder unreachable = new Recorder();
		worker.setOnTaskExecuteListener(unreachable);
		send(() -> worker.init(), worker, unreachable);
		assertEquals("[pre, execute, post]", unreachable.calls.toString());
		assertEquals(HemaNetWorker.FAILED_HTTP, unreachable.failedType);
	}

	@Test
	public void dateAndBusinessHourRules() {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		// Returns 1 when the first date is before the second, 2 when after, and 0 when they are
		// equal.
		assertEquals(1, BaseUtil.checkDateBeforAndAfter("2026-01-01", "2026-01-02", day));
		assertEquals(2, BaseUtil.checkDateBeforAndAfter("2026-01-03", "2026-01-02", day));
		assertEquals(0, BaseUtil.checkDateBeforAndAfter("2026-01-02", "2026-01-02", day));
		SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
		assertTrue(BaseUtil.checkTime("08:00", "22:00", "12:30", hm));
		assertFalse(BaseUtil.checkTime("08:00", "22:00", "23:00", hm));
		// The window may cross midnight: 20:00 to 02:00 holds 01:00 but not 12:00.
		assertTrue(BaseUtil.checkTime("20:00", "02:00", "01:00", hm));
		assertFalse(BaseUtil.checkTime("20:00", "02:00", "12:00", hm));
	}

	@Test
	public void loginStateFollowsTheUser() throws Exception {
		assertFalse(BaseUtil.isLogin());
		saveLogin("13800000001", "123456");
		startApp();
		assertTrue(BaseUtil.isLogin());
		// With the user cleared, isLogined turns false again.
		BaseApplication.getInstance().setUser(null);
		assertFalse(BaseUtil.isLogined());
	}
}
