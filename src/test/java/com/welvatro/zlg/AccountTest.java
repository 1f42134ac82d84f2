/*
 * Drives the app's account screens under Robolectric as a user would, by clicking views, typing
 * into fields and handing back the results of screens started for a result. It then checks the
 * effect in three places: the current user held by BaseApplication, the saved preferences, and
 * what the HTTP server answers to requests made with post. The private helpers turn each screen
 * step into one call: click idles the main looper after the click, next opens whatever a screen
 * started last, and forResult, feedBack and crop play the screens started for a result. waitFor
 * moves the looper clock on in 50 ms steps until a condition holds, which asynchronous requests
 * and delayed steps need. Tests that set the place properties rely on the after-method to clear
 * them.
 */
package com.welvatro.zlg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.InputType;
import android.text.SpannedString;
import android.text.method.DigitsKeyListener;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.Scanner;
import java.util.concurrent.Callable;

import com.welvatro.zlg.activity.*;
import com.welvatro.zlg.db.UserDBHelper;

import xtom.frame.image.cache.XtomImageCache;
import xtom.frame.util.XtomSharedPreferencesUtil;
import zlgserver.Server;

/** J05-J10: log in, profile and registration, password, one-field edit, settings, refused token. */
public class AccountTest extends ServerTestBase {

	// ---------------------------------------------------------------- J05 log in

	@Test
	public void loginKeepsUserSavesPairAndOpensHome() throws Exception {
		// With no saved login the head image leads to the login screen.
		Activity home = startApp();
		LoginActivity login = next(click(home, R.id.head_image));
		type(login, R.id.username, "13800000001");
		type(login, R.id.password, "123456");
		click(login, R.id.button);
		// The login request answers asynchronously, so the test waits for the screen to finish
		// instead of asserting right after the click.
		waitFor(() -> login.isFinishing());
		assertEquals("13800000001", BaseApplication.getInstance().getCurrentUser().getUsername());
		assertEquals("13800000001", pref("username"));
		assertEquals("123456", pref("password"));
		// Both the old home and the login screen finish, and a fresh MainActivity is started from
		// login.
		assertTrue(home.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginIsSavedAfterUpgradeFromDatabaseVersion1() throws Exception {
		// Builds a version-1 database by hand, so startApp must upgrade it before the saved pair
		// can be turned into a stored user; the check reads that user back through UserDBHelper.
		RuntimeEnvironment.getApplication().deleteDatabase("zhzw.db");
		SQLiteDatabase v1 = RuntimeEnvironment.getApplication().openOrCreateDatabase("zhzw.db", 0, null);
		v1.execSQL("create table user (id text, username text, token text)"); // no alipay column
		v1.setVersion(1);
		v1.close();
		saveLogin("13800000001", "123456");
		startApp();
		assertEquals("13800000001", new UserDBHelper(RuntimeEnvironment.getApplication()).select().getUsername());
	}

	@Test
	public void wrongPasswordShowsServerMessageAndStays() throws Exception {
		LoginActivity login = next(click(startApp(), R.id.head_image));
		type(login, R.id.username, "13800000001");
		type(login, R.id.password, "654321");
		click(login, R.id.button);
		// The refusal text comes from the server's reply; nothing is saved, so the preference
		// stays null rather than empty.
		waitFor(() -> dialogText().contains("密码错误"));
		assertFalse(login.isFinishing());
		assertNull(BaseApplication.getInstance().getCurrentUser());
		assertNull(pref("username"));
	}

	// ---------------------------------------------------------------- J06 profile

	@After
	public void noPlace() {
		// Cleared after every test so a later test that sets no place sees none.
		System.clearProperty("zlg.lat");
		System.clearProperty("zlg.lng");
		System.clearProperty("zlg.city");
		System.clearProperty("zlg.address");
	}

	@Test
	public void profileSavesNicknameSexBirthdayAndAvatar() throws Exception {
		System.setProperty("zlg.lat", "39.98"); // the device's place, which home asks for
		System.setProperty("zlg.lng", "116.31");
		System.setProperty("zlg.city", "北京市");
		System.setProperty("zlg.address", "北京市海淀区中关村");
		saveLogin("13800000001", "123456");
		// With a saved login the same head image opens the profile screen instead of login,
		// prefilled with the stored nickname.
		Register2Activity reg = next(click(startApp(), R.id.head_image));
		assertEquals("张三", ((TextView) reg.findViewById(R.id.nickname)).getText().toString());
		// nickname through DataModifyActivity
		DataModifyActivity mod = next(click(reg, R.id.ll_nickname));
		type(mod, R.id.editText, "李四");
		click(mod, R.id.button_title_right);
		// Robolectric does not deliver results between activities, so the edit screen's result is
		// handed to the profile screen by hand.
		feedBack(reg, mod);
		// sex
		click(reg, R.id.ll_sex);
		clickInDialog("女");
		// birthday
		click(reg, R.id.ll_birthday);
		// Month values go into the picker unchanged, so 3 comes back as 1995-03-08 below.
		pickDate(1995, 3, 8);
		// avatar from the gallery, then cropped into the file the crop screen is given
		click(reg, R.id.avatar);
		clickInDialog("从相册打开");
		// The gallery request is started for a result and is answered with a file URI of a picture
		// written here.
		Intent pick = forResult(reg);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picked = picture(new File(reg.getCacheDir(), "picked.jpg"));
		shadowOf(reg).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// The gallery answer makes the screen start a crop, which crop answers with a picture in
		// the crop's output file.
		crop(reg);
		click(reg, R.id.button_title_right);
		waitFor(() -> reg.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		JSONObject u = login("13800000001", "123456");
		assertEquals("李四", u.getString("nickname"));
		assertEquals("女", u.getString("sex"));
		assertEquals("1995-03-08", u.getString("birthdate"));
		assertTrue(u.getString("avatar").contains("/uploads/"));
		// district_name matches the zlg.address value set above, so the profile save sends the
		// device's place.
		assertEquals("北京市海淀区中关村", u.getString("district_name"));
		assertEquals("李四", BaseApplication.getInstance().getCurrentUser().getNickname());
	}

	@Test
	public void cancelledCropUploadsNoAvatar() throws Exception {
		saveLogin("13800000001", "123456");
		Register2Activity reg = next(click(startApp(), R.id.head_image));
		click(reg, R.id.avatar);
		clickInDialog("从相册打开");
		Intent pick = forResult(reg);
		File picked = picture(new File(reg.getCacheDir(), "picked.jpg"));
		shadowOf(reg).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// The second request is the crop, answered as cancelled with no data.
		shadowOf(reg).receiveResult(forResult(reg), Activity.RESULT_CANCELED, null); // the crop is left
		click(reg, R.id.button_title_right);
		waitFor(() -> reg.isFinishing());
		assertFalse(login("13800000001", "123456").getString("avatar").contains("/uploads/"));
	}

	@Test
	public void birthdayAfterTodayIsRefusedAndUntouchedBirthdayStays() throws Exception {
		saveLogin("13800000001", "123456");
		Register2Activity reg = next(click(startApp(), R.id.head_image));
		click(reg, R.id.ll_birthday);
		Calendar c = Calendar.getInstance();
		// January 1 of next year is always after today, whatever the date the test runs on.
		pickDate(c.get(Calendar.YEAR) + 1, 1, 1);
		assertTrue(dialogText().contains("出生日期不能晚于今天"));
		assertEquals("1990-05-01", ((TextView) reg.findViewById(R.id.birthday)).getText().toString());
		// Closes the refusal dialog before saving the profile unchanged.
		ShadowDialog.getLatestDialog().dismiss();
		click(reg, R.id.button_title_right);
		waitFor(() -> reg.isFinishing());
		assertEquals("1990-05-01", login("13800000001", "123456").getString("birthdate"));
	}

	@Test
	public void signUpFromLoginWithCodeAndProfileThenHome() throws Exception {
		LoginActivity login = next(click(startApp(), R.id.head_image));
		RegisterActivity phone = next(click(login, R.id.register));
		type(phone, R.id.username, "13900000009");
		click(phone, R.id.button_code);
		waitFor(() -> codeSentTo("13900000009") != null);
		type(phone, R.id.password, "qwerty");
		type(phone, R.id.password_confirm, "qwerty");
		// A code that was not sent must be refused before the screen moves on.
		type(phone, R.id.code, "12345"); // the code has four digits
		click(phone, R.id.button);
		waitFor(() -> dialogText().contains("验证码错误"));
		// codeSentTo reads the code the server recorded for this number, so the second attempt
		// carries the right one.
		type(phone, R.id.code, codeSentTo("13900000009"));
		click(phone, R.id.button);
		waitFor(() -> shadowOf(phone).peekNextStartedActivity() != null);
		Register2Activity reg = next(phone);
		click(reg, R.id.button_title_right);
		// The empty nickname is refused at once, before any request, so no waiting is needed.
		assertTrue(dialogText().contains("昵称不能为空"));
		DataModifyActivity mod = next(click(reg, R.id.ll_nickname));
		type(mod, R.id.editText, "新人");
		click(mod, R.id.button_title_right);
		feedBack(reg, mod);
		click(reg, R.id.ll_sex);
		clickInDialog("男");
		click(reg, R.id.avatar);
		clickInDialog("相机");
		Intent cam = forResult(reg);
		// The camera request names its output file in the output extra; writing a picture there
		// and answering OK plays the camera's part.
		picture(new File(((Uri) cam.getParcelableExtra("output")).getPath()));
		shadowOf(reg).receiveResult(cam, Activity.RESULT_OK, null);
		crop(reg);
		click(reg, R.id.button_title_right);
		// The current user appears once registration completes, and then the screen finishes and
		// opens home.
		waitFor(() -> BaseApplication.getInstance().getCurrentUser() != null);
		waitFor(() -> reg.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
		assertEquals("13900000009", BaseApplication.getInstance().getCurrentUser().getUsername());
		assertEquals("13900000009", pref("username"));
		JSONObject u = login("13900000009", "qwerty");
		assertEquals("新人", u.getString("nickname"));
		assertTrue(u.getString("avatar").contains("/uploads/"));
	}

	// ---------------------------------------------------------------- J07 password

	@Test
	public void passwordChangeReachesServerAndSavedPair() throws Exception {
		saveLogin("13800000001", "123456");
		SettingActivity set = next(click(startApp(), R.id.setting_text));
		PwdresetActivity pwd = next(click(set, R.id.login_pwd_lay));
		type(pwd, R.id.oldpwd, "123456");
		type(pwd, R.id.newpwd, "abc123");
		type(pwd, R.id.newpwd_confirm, "abc123");
		click(pwd, R.id.confirm);
		// String.valueOf turns a missing toast into the text null, so the comparison is false
		// until the success toast shows.
		waitFor(() -> "密码修改成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertEquals("abc123", pref("password"));
		assertTrue(login("13800000001", "abc123").has("token"));
	}

	@Test
	public void payPasswordChangeRefusesWrongOldAndKeepsSavedPair() throws Exception {
		saveLogin("13800000001", "123456");
		SettingActivity set = next(click(startApp(), R.id.setting_text));
		// The pay-password row opens the same reset screen as the login-password row.
		PwdresetActivity pwd = next(click(set, R.id.tixian_pwd_lay));
		type(pwd, R.id.oldpwd, "000000");
		type(pwd, R.id.newpwd, "111111");
		type(pwd, R.id.newpwd_confirm, "222222");
		click(pwd, R.id.confirm);
		// The mismatch is caught on the device, so the dialog is there without waiting.
		assertTrue(dialogText().contains("两次新密码输入不一致"));
		type(pwd, R.id.newpwd_confirm, "111111");
		click(pwd, R.id.confirm);
		waitFor(() -> "原密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertFalse(pwd.isFinishing());
		type(pwd, R.id.oldpwd, "123456");
		click(pwd, R.id.confirm);
		waitFor(() -> "密码修改成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertEquals("123456", pref("password")); // the login password is unchanged
	}

	// ---------------------------------------------------------------- J08 one-field edit

	@Test
	public void dataModifyShowsFieldAndHandsBackContent() throws Exception {
		startApp();
		Intent it = new Intent(RuntimeEnvironment.getApplication(), DataModifyActivity.class)
				.putExtra("hint_name", "昵称").putExtra("name", "小明").putExtra("type", 1);
		DataModifyActivity mod = open(it);
		// The title joins a fixed prefix with the hint_name extra.
		assertEquals("编辑昵称", ((TextView) mod.findViewById(R.id.text_title)).getText().toString());
		assertEquals("小明", ((EditText) mod.findViewById(R.id.editText)).getText().toString());
		// Spaces alone are refused, and the screen stays open.
		type(mod, R.id.editText, "  ");
		click(mod, R.id.button_title_right);
		assertTrue(dialogText().contains("请输入昵称"));
		assertFalse(mod.isFinishing());
		type(mod, R.id.editText, " 小红 ");
		click(mod, R.id.button_title_right);
		assertEquals(Activity.RESULT_OK, shadowOf(mod).getResultCode());
		// The handed-back content is trimmed: " 小红 " comes back as 小红.
		assertEquals("小红", shadowOf(mod).getResultIntent().getStringExtra("content"));
	}

	@Test
	public void decimalFieldHasANumberKeyboard() throws Exception {
		startApp();
		DataModifyActivity mod = open(new Intent(RuntimeEnvironment.getApplication(), DataModifyActivity.class)
				.putExtra("hint_name", "价格").putExtra("type", 5));
		EditText e = (EditText) mod.findViewById(R.id.editText);
		// Masking keeps only the class bits, so flags added to the number class do not matter.
		assertEquals(InputType.TYPE_CLASS_NUMBER, e.getInputType() & InputType.TYPE_MASK_CLASS);
		DigitsKeyListener keys = (DigitsKeyListener) e.getKeyListener(); // without the number class: a TextKeyListener
		// Filtering the four characters of 1a.5 drops the letter and leaves 1.5, so digits and a
		// dot are accepted.
		assertEquals("1.5", keys.filter("1a.5", 0, 4, new SpannedString(""), 0, 0).toString());
	}

	// ---------------------------------------------------------------- J09 settings

	@Test
	public void logoutClearsWhatLoginSaved() throws Exception {
		saveLogin("13800000001", "123456");
		Activity home = startApp();
		String token = BaseApplication.getInstance().getCurrentUser().getToken();
		SettingActivity set = next(click(home, R.id.setting_text));
		click(set, R.id.btn_logout);
		clickInDialog("确定");
		waitFor(() -> shadowOf(set).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
		assertNull(BaseApplication.getInstance().getCurrentUser());
		assertNull(new UserDBHelper(set).select());
		// Logout writes empty strings, unlike a never-saved key, which reads as null as in the
		// wrong-password test.
		assertEquals("", pref("username"));
		assertEquals("", pref("password"));
		assertEquals("0", pref("push_bind"));
		// The token held before logout is refused afterwards with error code 102.
		assertEquals(102, post("unread_get", "token", token).getInt("error_code"));
	}

	@Test
	public void settingsItemsWork() throws Exception {
		saveLogin("13800000001", "123456");
		SettingActivity set = next(click(startApp(), R.id.setting_text));
		// update check
		click(set, R.id.ll_check_update);
		waitFor(() -> dialogText().contains("最新版本"));
		// feedback
		FeedbackActivity fb = next(click(set, R.id.ll_feedback));
		type(fb, R.id.content, "送货很快");
		click(fb, R.id.button_title_right);
		waitFor(() -> dialogText().contains("感谢"));
		// about us: the server's page
		AboutUsActivity about = next(click(set, R.id.ll_aboutus));
		// The URL the WebView loaded is fetched again over HTTP to check its content.
		String url = shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(get(url).contains("关于我们"));
		// service phone
		click(set, R.id.ll_call_server);
		View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// The dialog must show the service phone the app received in its start-up info.
		assertTrue(texts(d).contains(BaseApplication.getInstance().getSysInitInfo().getSys_service_phone()));
		clickText(d, "拨打");
		assertEquals(Intent.ACTION_CALL, shadowOf(set).getNextStartedActivity().getAction());
		// share: the custom item opens ShareActivity
		click(set, R.id.ll_share);
		// Item 0 of the share list is the custom item.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		ShareActivity share = next(set);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(share).getNextStartedActivity().getAction());
		// clear the cache
		File cached = picture(XtomImageCache.getInstance(set).getFile("http://x/y.png"));
		click(set, R.id.ll_clear_cache);
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		assertFalse(cached.exists());
	}

	@Test
	public void newerServerVersionIsOfferedAtStartAndInSettings() throws Exception {
		// Reseeds the server with a higher last_version: the seed file is copied with that one
		// field changed, and the server is restarted on a free port to read it.
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()), "UTF-8"));
		seed.getJSONObject("version").put("last_version", "1.1");
		File f = File.createTempFile("seed", ".json");
		f.deleteOnExit();
		Files.write(f.toPath(), seed.toString().getBytes("UTF-8"));
		server.stop();
		System.setProperty("zlg.server.data", f.getPath());
		try {
			server = Server.start(0);
		} finally {
			// Cleared at once so later server starts do not pick up this seed.
			System.clearProperty("zlg.server.data");
		}
		// The new server has a new port, so zlg.root is pointed at it for both the app and post.
		System.setProperty("zlg.root", "http://127.0.0.1:" + server.getPort() + "/app/");
		Activity home = startApp();
		Dialog atStart = ShadowDialog.getLatestDialog();
		assertTrue(dialogText().contains("有新的软件版本"));
		clickText(atStart.getWindow().getDecorView(), "取消");
		SettingActivity set = next(click(home, R.id.setting_text));
		assertEquals("1.1", ((TextView) set.findViewById(R.id.version)).getText().toString());
		click(set, R.id.ll_check_update);
		// The start-up dialog stays the latest until the settings check shows its own, so waiting
		// for a different dialog waits for that answer.
		waitFor(() -> ShadowDialog.getLatestDialog() != atStart);
		clickInDialog("升级");
		Intent it = shadowOf(set).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		// The download link is built on the same root URL.
		assertEquals("http://127.0.0.1:" + server.getPort() + "/app/download/zlg.apk", it.getDataString());
	}

	@Test
	public void loginOnlyItemsSendLoggedOutUserToLogin() throws Exception {
		SettingActivity set = next(click(startApp(), R.id.setting_text));
		// Logged out, the logout button is hidden and each of these rows opens login instead of
		// its own screen.
		assertEquals(View.GONE, set.findViewById(R.id.btn_logout).getVisibility());
		for (int id : new int[] { R.id.login_pwd_lay, R.id.tixian_pwd_lay, R.id.ll_feedback }) {
			click(set, id);
			assertEquals(LoginActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
		}
	}

	// ---------------------------------------------------------------- J10 refused token

	@Test
	public void refusedTokenWithChangedPasswordOpensLogin() throws Exception {
		saveLogin("13800000001", "123456");
		Activity home = startApp();
		SettingActivity set = next(click(home, R.id.setting_text));
		FeedbackActivity fb = next(click(set, R.id.ll_feedback));
		// another device logs in and changes the password
		String other = login("13800000001", "123456").getString("token");
		post("password_save", "token", other, "keytype", "1", "old_password", "123456", "new_password", "999999");
		type(fb, R.id.content, "意见");
		click(fb, R.id.button_title_right);
		// The refused request cannot be repaired by logging in again, so every open screen
		// finishes and login is started.
		waitFor(() -> fb.isFinishing());
		assertTrue(home.isFinishing() && set.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(fb).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void refusedTokenIsRenewedByAutoLogin() throws Exception {
		saveLogin("13800000001", "123456");
		SettingActivity set = next(click(startApp(), R.id.setting_text));
		FeedbackActivity fb = next(click(set, R.id.ll_feedback));
		// The saved pair is still right, so after the refusal the app logs in again and the
		// feedback goes through.
		login("13800000001", "123456"); // another device takes the token
		type(fb, R.id.content, "意见");
		click(fb, R.id.button_title_right);
		waitFor(() -> dialogText().contains("感谢"));
		assertFalse(set.isFinishing());
		// The renewed token is accepted, with error code 0.
		assertEquals(0, post("unread_get", "token", BaseApplication.getInstance().getCurrentUser().getToken())
				.getInt("error_code"));
	}

	// ---------------------------------------------------------------- helpers

	/** Waits for the condition while the clock runs on, so delayed steps happen too. */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return condition.call();
		});
	}

	private static Activity click(Activity a, int id) {
		// performClick returns false when the view has no click listener, so a view that is not
		// wired up fails here.
		assertTrue(a.findViewById(id).performClick());
		// Idling runs what the click posted to the main looper before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** Opens the activity that a started last. */
	private static <T extends Activity> T next(Activity a) throws Exception {
		// Reading the next started intent also removes it, so each started screen is opened once.
		Intent it = shadowOf(a).getNextStartedActivity();
		assertNotNull(it);
		return open(it);
	}

	/** The latest request started for a result. */
	private static Intent forResult(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** Hands the result of a finished screen back to its caller. */
	private static void feedBack(Activity caller, Activity done) {
		// The caller's request is taken to be the intent the finished screen was opened with.
		shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	/** Plays the crop screen: writes a picture into the file it is given and answers OK. */
	private static void crop(Activity a) throws Exception {
		Intent it = forResult(a);
		// Fails unless the latest started request is a crop; its output extra names the file to
		// write.
		assertEquals("com.android.camera.action.CROP", it.getAction());
		picture(new File(((Uri) it.getParcelableExtra("output")).getPath()));
		shadowOf(a).receiveResult(it, Activity.RESULT_OK, null);
	}

	private static File picture(File f) throws Exception {
		f.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(f);
		// A 64 by 64 bitmap saved as JPEG at quality 90 gives a real image file to load.
		Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}

	/** Sets the date dialog's pickers and taps OK (the newest showing dialog that has them: an answer may show another). */
	private static void pickDate(int y, int m, int d) {
		View v = null;
		for (Dialog shown : ShadowDialog.getShownDialogs())
			if (shown.isShowing() && shown.findViewById(R.id.year) != null)
				v = shown.getWindow().getDecorView();
		((NumberPicker) v.findViewById(R.id.year)).setValue(y);
		((NumberPicker) v.findViewById(R.id.month)).setValue(m);
		((NumberPicker) v.findViewById(R.id.day)).setValue(d);
		v.findViewById(R.id.tv_ok).performClick();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String pref(String key) {
		return XtomSharedPreferencesUtil.get(RuntimeEnvironment.getApplication(), key);
	}

	private static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns an empty string when no dialog was shown yet, so contains checks are simply
		// false.
		return d == null ? "" : texts(d.getWindow().getDecorView());
	}

	private static void clickText(View v, String text) {
		// contentEquals compares the CharSequence directly, so styled text matches too; the search
		// goes on through the whole tree, clicking each TextView whose text matches.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			assertTrue(v.performClick());
			shadowOf(Looper.getMainLooper()).idle();
			return;
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				clickText(((ViewGroup) v).getChildAt(i), text);
	}

	/** A request as another device sends it; the whole answer. */
	private JSONObject post(String name, String... kv) throws Exception {
		// Builds a form body from key-value pairs: post("x", "token", "t", "keytype", "1") sends
		// token=t&keytype=1, with only the values URL-encoded.
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("zlg.root") + "index.php/webservice/index/" + name)
				.openConnection();
		// Allowing output makes the connection send the body as a POST.
		c.setDoOutput(true);
		c.getOutputStream().write(body.toString().getBytes("UTF-8"));
		return new JSONObject(read(c.getInputStream()));
	}

	/** The code the backend replacement's SMS stand-in sent to the phone (it prints it on its console). */
	@SuppressWarnings("unchecked")
	private String codeSentTo(String phone) throws Exception {
		// Reads the server's private codes map by reflection; a number with no code sent yet gives
		// null, which the sign-up test waits past.
		java.lang.reflect.Field f = Server.class.getDeclaredField("codes");
		f.setAccessible(true);
		return ((java.util.Map<String, String>) f.get(server)).get(phone);
	}

	/** The user record a fresh login answers with. */
	private JSONObject login(String username, String password) throws Exception {
		// The answer's infor array holds the user record first.
		return post("client_login", "username", username, "password", password, "devicetype", "2")
				.getJSONArray("infor").getJSONObject(0);
	}

	private static String get(String url) throws Exception {
		return read(new URL(url).openStream());
	}

	private static String read(InputStream in) {
		// The \A delimiter matches only the start of input, so the first token is the whole
		// stream; an empty stream gives an empty string.
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}
}
