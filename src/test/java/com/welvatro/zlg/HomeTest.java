/*
 * Tests the home screen, its side menu, the paging of the merchant list and the location prompt,
 * all against the test server. storePlace writes a place into shared preferences before the app
 * starts, so home loads at once; without it the screen shows a prompt that a location fix, given
 * through system properties, answers. reseed rewrites the server's seed data and restarts the
 * server, so a test controls how many merchants the list gets. grid and rows read the goods grid's
 * adapter, and drag and ScrollView scrolling drive load-more as a user would.
 */
package com.welvatro.zlg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.welvatro.zlg.activity.AddressActivity;
import com.welvatro.zlg.activity.ApplytMechant1Activity;
import com.welvatro.zlg.activity.CartActivity;
import com.welvatro.zlg.activity.CollectActivity;
import com.welvatro.zlg.activity.CouponsActivity;
import com.welvatro.zlg.activity.CreditScoreActivity;
import com.welvatro.zlg.activity.GoodsDtlActivity;
import com.welvatro.zlg.activity.InvitateMerchantActivity;
import com.welvatro.zlg.activity.LevelActivity;
import com.welvatro.zlg.activity.MyAccountActivity;
import com.welvatro.zlg.activity.NoticeActivity;
import com.welvatro.zlg.activity.LoginActivity;
import com.welvatro.zlg.activity.OrdersListActivity;
import com.welvatro.zlg.activity.Register2Activity;
import com.welvatro.zlg.activity.SettingActivity;
import com.welvatro.zlg.activity.ShowInternetPageActivity;
import com.welvatro.zlg.model.AdImage;

import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;
import zlgserver.Server;

/** J02 home, J03 side menu, and the branches of the home lists and of the place. */
public class HomeTest extends ServerTestBase {
	/** The login-only links of the side menu. */
	private static final int[] LOGIN_LINKS = { R.id.order_lay, R.id.shop_cart_lay, R.id.collection_lay,
			R.id.account_lay, R.id.address_lay, R.id.coupons_lay, R.id.layout_credit, R.id.layout_level,
			R.id.notice_lay, R.id.seller_lay, R.id.head_image, R.id.user_name_tv, R.id.btn_invitate };

	/** A place stored by an earlier fix (at shop 2). */
	private void storePlace() {
		// Keys and values stored here are what home reads as the current place.
		XtomSharedPreferencesUtil.save(org.robolectric.RuntimeEnvironment.getApplication(), "lng", "116.4605");
		XtomSharedPreferencesUtil.save(org.robolectric.RuntimeEnvironment.getApplication(), "lat", "39.9087");
		XtomSharedPreferencesUtil.save(org.robolectric.RuntimeEnvironment.getApplication(), "city", "北京市");
		XtomSharedPreferencesUtil.save(org.robolectric.RuntimeEnvironment.getApplication(), "address", "北京市朝阳区建国路");
	}

	private static GridView grid(Activity home) {
		return (GridView) home.findViewById(R.id.home_goods_gridview);
	}

	private static int rows(Activity home) {
		// 0 while the grid has no adapter yet, so waits can poll this before the first answer.
		return grid(home).getAdapter() == null ? 0 : grid(home).getAdapter().getCount();
	}

	@Test
	public void homeFillsAndAdsOpenWhatTheyName() throws Exception {
		saveLogin("13800000001", "123456");
		storePlace();
		final Activity home = startApp();
		// With the default seed the grid holds 3 rows: the special shop first, then the merchants.
		waitUntil(() -> rows(home) == 3);
		// special shop first, then the merchants nearest first
		assertEquals("山乡土特产", ((TextView) grid(home).getAdapter().getView(0, null, grid(home)).findViewById(R.id.shop_name_text)).getText().toString());
		waitUntil(() -> home.findViewById(R.id.title_left_dot).getVisibility() == View.VISIBLE);
		ViewPager pager = (ViewPager) home.findViewById(R.id.vp_store);
		assertEquals(3, pager.getAdapter().getCount());
		// Only pages attached as children are clicked, not all 3 the adapter has.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			AdImage ad = (AdImage) page.getTag(R.id.TAG);
			page.performClick();
			Intent it = shadowOf(home).getNextStartedActivity();
			// Key type 1 opens goods details with the ad's id, key type 2 a web page; the test
			// checks no other type here.
			if ("1".equals(ad.getKeytype())) {
				assertEquals(GoodsDtlActivity.class.getName(), it.getComponent().getClassName());
				assertEquals("1", it.getStringExtra("id"));
			} else if ("2".equals(ad.getKeytype())) {
				assertEquals(ShowInternetPageActivity.class.getName(), it.getComponent().getClassName());
				assertTrue(it.getStringExtra("path").endsWith("webview/parm/news"));
			}
		}
		assertTrue(pager.getChildCount() >= 2);
	}

	/** Banner pages swiped past leave the pager; an ad of another key type opens nothing. */
	@Test
	public void bannerKeepsItsLivePagesAndOtherAdTypesOpenNothing() throws Exception {
		storePlace();
		final Activity home = startApp();
		final ViewPager pager = (ViewPager) home.findViewById(R.id.vp_store);
		// The adapter has 3 pages but only 2 are attached at first.
		waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3 && pager.getChildCount() == 2);
		// Moving through pages 1, 2 and 0 without animation must leave 2 attached pages, so pages
		// moved past are removed.
		for (int i : new int[] { 1, 2, 0 })
			pager.setCurrentItem(i, false);
		assertEquals(2, pager.getChildCount());
		View page = pager.getChildAt(0);
		// Key type 4 is neither goods nor a web page; the click must start nothing.
		page.setTag(R.id.TAG, new AdImage(new JSONObject().put("keytype", "4").put("keyid", "1")));
		// Makes the shadow application check each started activity, so starting a screen that does
		// not resolve would fail here.
		shadowOf(home.getApplication()).checkActivities(true);
		page.performClick();
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void sideMenuShowsUserAndOpensLinks() throws Exception {
		saveLogin("13800000001", "123456");
		storePlace();
		Activity home = startApp();
		home.findViewById(R.id.button_title_left).performClick();
		assertEquals("张三", ((TextView) home.findViewById(R.id.user_name_tv)).getText().toString());
		// Matches LOGIN_LINKS position by position; the head image and the user name both open
		// Register2Activity.
		Class<?>[] screens = { OrdersListActivity.class, CartActivity.class, CollectActivity.class,
				MyAccountActivity.class, AddressActivity.class, CouponsActivity.class, CreditScoreActivity.class,
				LevelActivity.class, NoticeActivity.class, ApplytMechant1Activity.class, Register2Activity.class,
				Register2Activity.class, InvitateMerchantActivity.class };
		for (int i = 0; i < LOGIN_LINKS.length; i++) {
			home.findViewById(LOGIN_LINKS[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void sideMenuSendsNobodyToLogin() throws Exception {
		storePlace();
		Activity home = startApp();
		assertEquals("未登录", ((TextView) home.findViewById(R.id.user_name_tv)).getText().toString());
		// Every login-only link sends a visitor to LoginActivity; settings open without login.
		for (int id : LOGIN_LINKS) {
			home.findViewById(id).performClick();
			assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		home.findViewById(R.id.setting_text).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noStoredPlaceAsksToRelocateAndTheFixFillsHome() throws Exception {
		saveLogin("13800000001", "123456");
		final Activity home = startApp();
		TextView prompt = (TextView) home.findViewById(R.id.tv_no_net);
		assertEquals(View.VISIBLE, prompt.getVisibility());
		assertEquals("定位失败\n点击重新定位", prompt.getText().toString());
		// These properties give the location fix that the tap on the prompt asks for; finally
		// clears them so later tests start with no fix.
		System.setProperty("zlg.lat", "39.9087");
		System.setProperty("zlg.lng", "116.4605");
		System.setProperty("zlg.city", "北京市");
		try {
			prompt.performClick();
			waitUntil(() -> rows(home) == 3);
		} finally {
			System.clearProperty("zlg.lat");
			System.clearProperty("zlg.lng");
			System.clearProperty("zlg.city");
		}
		// The fix is saved as the stored place, and the prompt is hidden once home fills.
		assertEquals("北京市", XtomSharedPreferencesUtil.get(home, "city"));
		assertEquals(View.GONE, prompt.getVisibility());
	}

	/** Without a user too, the fix after the prompt fills home. */
	@Test
	public void noStoredPlaceNorUserTheFixFillsHomeToo() throws Exception {
		final Activity home = startApp();
		System.setProperty("zlg.lat", "39.9087");
		System.setProperty("zlg.lng", "116.4605");
		System.setProperty("zlg.city", "北京市");
		try {
			home.findViewById(R.id.tv_no_net).performClick();
			waitUntil(() -> rows(home) == 3);
		} finally {
			System.clearProperty("zlg.lat");
			System.clearProperty("zlg.lng");
			System.clearProperty("zlg.city");
		}
	}

	@Test
	public void emptyMerchantPageShowsTheEmptyView() throws Exception {
		// No merchants at all: the empty view shows and the refresh layout is hidden.
		reseed(0);
		storePlace();
		final Activity home = startApp();
		waitUntil(() -> home.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, home.findViewById(R.id.layout_refresh).getVisibility());
	}

	@Test
	public void fullPageKeepsLoadMoreAndTheEmptyLastPageTurnsItOff() throws Exception {
		// Ten merchants fill one page (the page size is 10), so home shows 11 rows with the
		// special shop and keeps load-more on.
		reseed(10);
		storePlace();
		final Activity home = startApp();
		waitUntil(() -> rows(home) == 11);
		ScrollView scroll = (ScrollView) home.findViewById(R.id.scrollview);
		ViewGroup refresh = (ViewGroup) home.findViewById(R.id.layout_refresh);
		// Scrolls to the bottom so the upward drag on the refresh layout starts a load-more; the
		// second page is empty and gives the last-page toast.
		scroll.scrollTo(0, 100000);
		drag(refresh, 400, 300, 100, 100);
		waitUntil(() -> "已经到最后啦".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(11, rows(home));
		assertEquals(View.VISIBLE, refresh.getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.layout_empty).getVisibility());
		// load-more is off now: the same drag starts nothing
		ShadowToast.reset();
		drag(refresh, 400, 300, 100, 100);
		// With load-more off, the drag must not show the loading text in the layout.
		assertFalse(showsText(refresh, "正在加载"));
	}

	/** A failed load-more asks for its page again; a place picked on the map starts at its first page. */
	@Test
	public void failedLoadMoreAsksAgainAndANewPlaceStartsAtTheFirstPage() throws Exception {
		// Eleven merchants: the first page holds 10 plus the special shop, the eleventh comes on
		// page 2.
		reseed(11);
		storePlace();
		final Activity home = startApp();
		waitUntil(() -> rows(home) == 11);
		XtomRefreshLoadmoreLayout refresh = (XtomRefreshLoadmoreLayout) home.findViewById(R.id.layout_refresh);
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo on = cm.getActiveNetworkInfo();
		// With no active network the first load-more fails; idling the main looper runs its
		// failure handling before the network comes back.
		shadowOf(cm).setActiveNetworkInfo(null);
		refresh.getOnStartListener().onStartLoadmore(refresh);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(cm).setActiveNetworkInfo(on);
		refresh.getOnStartListener().onStartLoadmore(refresh);
		// Stops on the last-page toast as well, so a wrong page fails at once instead of timing
		// out.
		waitUntil(() -> rows(home) == 12 || "已经到最后啦".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, rows(home));
		home.findViewById(R.id.home_location_lay).performClick();
		// A place picked on the map reloads the list from its first page, back to 11 rows.
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
				.putExtra("city", "北京市").putExtra("lng", "116.4605").putExtra("lat", "39.9087").putExtra("address", "建国路"));
		waitUntil(() -> rows(home) == 11);
	}

	/** Restarts the server with its seed's merchants (lpflag 0) replaced by n copies of shop 2. */
	private void reseed(int n) throws Exception {
		// Reads the server's seed file from the project directory.
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()),
				StandardCharsets.UTF_8));
		JSONArray shops = seed.getJSONArray("shops"), out = new JSONArray();
		JSONObject model = null;
		for (int i = 0; i < shops.length(); i++) {
			JSONObject s = shops.getJSONObject(i);
			// The first merchant (lpflag 0) is kept as the model for the copies; every original
			// merchant is relabelled lpflag 2.
			if ("0".equals(s.getString("lpflag"))) {
				if (model == null)
					model = s;
				s.put("lpflag", "2");
			}
			out.put(s);
		}
		for (int i = 0; i < n; i++)
			out.put(new JSONObject(model.toString()).put("id", String.valueOf(100 + i)).put("lpflag", "0"));
		seed.put("shops", out);
		File f = File.createTempFile("seed", ".json");
		f.deleteOnExit();
		Files.write(f.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
		// The server reads its seed when it starts, so it is stopped and started again with
		// zlg.server.data pointing at the new file.
		server.stop();
		System.setProperty("zlg.server.data", f.getPath());
		try {
			// Port 0 takes any free port, so zlg.root is set again below to the new port.
			server = Server.start(0);
		} finally {
			System.clearProperty("zlg.server.data");
		}
		System.setProperty("zlg.root", "http://127.0.0.1:" + server.getPort() + "/app/");
	}

	/**
	 * Looks at direct children only, not deeper descendants.
	 */
	private static boolean showsText(ViewGroup g, String text) {
		for (int i = 0; i < g.getChildCount(); i++)
			if (g.getChildAt(i) instanceof TextView && text.equals(((TextView) g.getChildAt(i)).getText().toString()))
				return true;
		return false;
	}
}
