/*
 * Checks app start against the local test server: a saved login pair signs in and fills the init
 * info, while a wrong saved password still reaches the home screen but leaves no user in memory or
 * in the database.
 */
package com.welvatro.zlg;

import static org.junit.Assert.*;

import android.app.Activity;

import org.junit.Test;

import com.welvatro.zlg.activity.MainActivity;
import com.welvatro.zlg.db.UserDBHelper;

/** J01: StartActivity -> INIT -> auto-login -> home. */
public class StartTest extends ServerTestBase {

	@Test
	public void startLogsInWithSavedPairAndOpensHome() throws Exception {
		saveLogin("13800000001", "123456");
		Activity home = startApp();
		assertTrue(home instanceof MainActivity);
		BaseApplication app = BaseApplication.getInstance();
		assertEquals(10, app.getSysInitInfo().getSys_pagesize());
		assertTrue(app.getSysInitInfo().getSys_web_service().startsWith("http://127.0.0.1:"));
		assertNotNull(app.getCurrentUser());
		assertFalse(app.getCurrentUser().getToken().isEmpty());
	}

	@Test
	public void wrongSavedPasswordGoesOnLoggedOut() throws Exception {
		saveLogin("13800000001", "123456");
		startApp(); // the user is stored
		saveLogin("13800000001", "wrong");
		Activity home = startApp();
		assertTrue(home instanceof MainActivity);
		assertNull(BaseApplication.getInstance().getCurrentUser());
		// The user stored by the first start must also be gone from the database after the refused
		// login.
		assertNull(new UserDBHelper(home).select());
	}
}
