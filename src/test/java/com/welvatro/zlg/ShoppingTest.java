/*
 * Drives the shop, goods-detail, search and favourites screens under Robolectric against the local
 * backend that ServerTestBase starts before each test, as a user would: a saved login (or none,
 * for a guest), startApp, then the screen under test opened from the intent the previous screen
 * started. Answers arrive on worker threads, so every check that depends on one goes through
 * waitUntil, and helpers such as grid and waitDialog wait too, because pages and dialogs appear
 * late. Server state is read back with call, which posts form fields to the same webservice path
 * the app uses; cart, favourites and token depend on startApp having logged in first.
 * network(false) and network(true) make requests fail at once, to exercise failed refreshes and
 * load-mores.
 */
package com.welvatro.zlg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.ThreadPoolExecutor;

import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.zlg.activity.*;
import com.welvatro.zlg.adapter.GoodsVpAdapter;
import com.welvatro.zlg.adapter.ImgAdapter;
import com.welvatro.zlg.model.Goods;
import com.welvatro.zlg.model.Img;
import com.welvatro.zlg.model.Shops;
import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/** J11 a shop's goods, J12 goods detail, J13 search with history, J14 favourites. */
public class ShoppingTest extends ServerTestBase {

	// ------------------------------------------------------------------ jobs

	@Test
	public void shopGoodsFromHomeAddToCartScanAndLinks() throws Exception {
		// the place the location device found (the home list waits for one)
		for (String[] kv : new String[][] { { "lng", "116.46" }, { "lat", "39.91" }, { "city", "北京市" } })
			XtomSharedPreferencesUtil.save(RuntimeEnvironment.getApplication(), kv[0], kv[1]);
		// StartActivity logs in with this pair, so it must be saved before startApp; token() later
		// reads the token that this login produces.
		saveLogin("13800000001", "123456");
		Activity home = startApp();
		final GridView shops = (GridView) home.findViewById(R.id.home_goods_gridview);
		// The shop grid fills from a worker's answer, so the test waits for at least two cells
		// before searching them.
		waitUntil(() -> shops.getAdapter() != null && shops.getAdapter().getCount() >= 2);
		// getView with a null convertView builds a fresh cell whose tag holds its Shops; tapping
		// the cell for shop id "2" starts GoodsListActivity, which the next step opens.
		for (int i = 0; i < shops.getAdapter().getCount(); i++) {
			View cell = shops.getAdapter().getView(i, null, shops);
			if ("2".equals(((Shops) cell.getTag()).getId()))
				cell.performClick();
		}
		final GoodsListActivity list = open(shadowOf(home).getNextStartedActivity());
		final TextView title = (TextView) list.findViewById(R.id.text_title);
		final ViewGroup tabs = (ViewGroup) list.findViewById(R.id.hsv_content);
		// the title and the tabs come with two answers
		waitUntil(() -> "李四鲜果店".equals(title.getText().toString()) && tabs.getChildCount() > 0);
		assertEquals(3, tabs.getChildCount()); // 全部, 水果, 蔬菜
		// grid waits until the pager has built page 0's layout; the tab pages appear only after
		// the type answer.
		final GridView grid = grid(list, 0);
		waitUntil(() -> grid.getAdapter() != null && !grid.getAdapter().isEmpty());
		assertEquals(3, grid.getAdapter().getCount());

		// Tapping the third tab switches the pager to page 2, and grid(list, 2) waits until at
		// least three layouts exist.
		tabs.getChildAt(2).performClick(); // 蔬菜
		final GridView veg = grid(list, 2);
		waitUntil(() -> veg.getAdapter() != null && !veg.getAdapter().isEmpty());
		assertEquals("西红柿", ((Goods) veg.getAdapter().getView(0, null, veg).getTag()).getName());

		// the cart icon of 红富士苹果: verify, then the attribute pop-up, 2 pieces
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.edit_img).performClick();
		// The cart icon first asks the server to verify the cart, so the attribute pop-up shows
		// only later; waitDialog waits for a showing dialog that holds the OK button.
		Dialog pop = waitDialog(R.id.ok_tv);
		// The count starts at 1 (the minus button is disabled there, as the detail test checks):
		// plus twice gives 3, minus once leaves 2, and 25.60 is the total shown for those 2
		// pieces.
		pop.findViewById(R.id.pp_tv).performClick();
		pop.findViewById(R.id.pp_tv).performClick();
		pop.findViewById(R.id.jj_tv).performClick();
		assertEquals("25.60", ((TextView) pop.findViewById(R.id.total_tv)).getText().toString());
		pop.findViewById(R.id.ok_tv).performClick();
		waitUntil(() -> shown("成功添加到购物车！"));
		// cart() groups items by shop; the first group's first child must be goods 1 (红富士苹果) with
		// the count of 2 chosen above.
		JSONObject item = cart().getJSONObject(0).getJSONArray("childItems").getJSONObject(0);
		assertEquals("1", item.getString("keyid"));
		assertEquals("2", item.getString("buycount"));

		list.findViewById(R.id.add_ll).performClick();
		// Only the intent is checked here; the cart screen itself is not opened.
		assertEquals(CartActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		list.findViewById(R.id.button_title_right1).performClick();
		Intent search = shadowOf(list).getNextStartedActivity();
		// The search screen gets the shop id as an int extra, the same form SearchHistoryActivity
		// is given in the search test.
		assertEquals(2, search.getIntExtra("merchantId", 0));

		list.findViewById(R.id.button_title_right2).performClick();
		Intent scan = shadowOf(list).getNextStartedActivity();
		assertEquals(CodeCaptureActivity.class.getName(), scan.getComponent().getClassName());
		// receiveResult delivers the code as if the scanner screen had returned it; the list then
		// looks the code up over the network, so the detail intent starts only later.
		shadowOf(list).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("content", "6900000000028"));
		// peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity on the
		// next line still returns it.
		waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
		Intent dtl = shadowOf(list).getNextStartedActivity();
		assertEquals(GoodsDtlActivity.class.getName(), dtl.getComponent().getClassName());
		assertEquals("2", dtl.getStringExtra("id"));
		assertEquals("2", dtl.getStringExtra("merchant_id"));
	}

	@Test
	public void goodsDetailImagesAttributesFavouriteCartBuyShare() throws Exception {
		saveLogin("13800000001", "123456");
		startApp();
		final GoodsDtlActivity dtl = detail("1", "2");
		final ViewPager pager = (ViewPager) dtl.findViewById(R.id.viewpager);
		final ListView attrs = (ListView) dtl.findViewById(R.id.listview);
		// Two attribute rows mark the detail answer as fully shown; the name and the two images
		// are checked after that.
		waitUntil(() -> attrs.getAdapter() != null && attrs.getAdapter().getCount() == 2);
		assertEquals("红富士苹果", ((TextView) dtl.findViewById(R.id.name)).getText().toString());
		assertEquals(2, pager.getAdapter().getCount());
		// instantiateItem builds the view for image 1; tapping it opens the large-image screen,
		// whose title shows position 2 of 2.
		View second = (View) pager.getAdapter().instantiateItem(pager, 1);
		second.performClick();
		Activity large = open(shadowOf(dtl).getNextStartedActivity());
		assertEquals("2/2", ((TextView) large.findViewById(R.id.text_title)).getText().toString());

		View collect = dtl.findViewById(R.id.collect);
		collect.performClick(); // the next tap depends on the answer, so wait for the screen to get it
		waitUntil(() -> popped("收藏成功"));
		// Ids are compared with their quotes, so "1" does not match inside an id such as "11".
		assertTrue(favourites().contains("\"1\""));
		collect.performClick();
		// The same button removes the favourite on the second tap, and popped reads the pop-up
		// text that confirms it.
		waitUntil(() -> popped("取消收藏"));
		assertFalse(favourites().contains("\"1\""));

		dtl.findViewById(R.id.addcart).performClick();
		Dialog pop = waitDialog(R.id.ok_tv);
		assertFalse(pop.findViewById(R.id.jj_tv).isEnabled()); // no count below 1
		pop.findViewById(R.id.pp_tv).performClick();
		pop.findViewById(R.id.pp_tv).performClick();
		pop.findViewById(R.id.jj_tv).performClick();
		pop.findViewById(R.id.ok_tv).performClick();
		waitUntil(() -> shown("成功添加到购物车！"));
		assertEquals("2", cart().getJSONObject(0).getJSONArray("childItems").getJSONObject(0).getString("buycount"));

		// Buy now sends no cart request: from 1, one plus gives a count of 2, and the intent is
		// read at once after OK.
		dtl.findViewById(R.id.buynow).performClick();
		pop = waitDialog(R.id.ok_tv);
		pop.findViewById(R.id.pp_tv).performClick();
		pop.findViewById(R.id.ok_tv).performClick();
		Intent buy = shadowOf(dtl).getNextStartedActivity();
		assertEquals(BuyConfirmActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals(2, buy.getIntExtra("buycount", 0));
		assertEquals("2", buy.getStringExtra("keytype"));

		dtl.findViewById(R.id.button_title_right1).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		assertNotNull(share);
		((android.app.AlertDialog) share).getListView().performItemClick(null, 0, 0);
		assertEquals(ShareActivity.class.getName(), shadowOf(dtl).getNextStartedActivity().getComponent().getClassName());
	}

	/** Goods images swiped past leave the pager, and pages come back in any order. */
	@Test
	public void goodsImagesSwipedPastLeaveThePager() throws Exception {
		startApp();
		GoodsDtlActivity dtl = detail("1", "2");
		ViewPager pager = (ViewPager) dtl.findViewById(R.id.viewpager);
		ArrayList<Img> four = new ArrayList<Img>();
		for (int i = 0; i < 4; i++)
			four.add(new Img(new JSONObject().put("id", String.valueOf(i))));
		// Four images replace the two from the detail answer, so that the pager has pages far
		// enough apart to be dropped.
		pager.setAdapter(new ImgAdapter(dtl, four, dtl.findViewById(R.id.layout)));
		// ViewPager keeps by default only the current page and one neighbour on each side; the
		// idle before each move lets the pending layout pass run, so at item 0 only pages 0 and 1
		// stay, giving 2 children.
		for (int i : new int[] { 1, 2, 3, 0 }) {
			shadowOf(Looper.getMainLooper()).idle();
			pager.setCurrentItem(i, false);
		}
		assertEquals(2, pager.getChildCount());
	}

	@Test
	public void searchKeepsHistoryNewestFirstOpensResultsAndClears() throws Exception {
		startApp();
		// The controller is kept so that pause and resume can rerun onResume, which reloads the
		// history.
		ActivityController<SearchHistoryActivity> c = Robolectric.buildActivity(SearchHistoryActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SearchHistoryActivity.class)
						.putExtra("merchantId", 2)).setup();
		SearchHistoryActivity his = c.get();
		EditText edit = (EditText) his.findViewById(R.id.edittext);
		edit.setText("苹果");
		// The search action stores the word and starts SearchResultActivity with it as "content".
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent res = shadowOf(his).getNextStartedActivity();
		assertEquals("苹果", res.getStringExtra("content"));
		edit.setText("香蕉");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent res2 = shadowOf(his).getNextStartedActivity();
		// After the reload the list holds both words, newest first, plus a third row at index 2
		// that carries the clear button.
		c.pause().resume();
		final ListView hl = (ListView) his.findViewById(R.id.listview);
		waitUntil(() -> hl.getAdapter() != null && hl.getAdapter().getCount() == 3);
		assertEquals("香蕉", text(hl, 0));
		assertEquals("苹果", text(hl, 1));

		// The results for 香蕉 hold only goods 2.
		SearchResultActivity result = open(res2);
		final GridView grid = (GridView) result.findViewById(R.id.gridview);
		waitUntil(() -> grid.getAdapter() != null && !grid.getAdapter().isEmpty());
		assertEquals(1, grid.getAdapter().getCount());
		grid.getAdapter().getView(0, null, grid).performClick();
		Intent dtl = shadowOf(result).getNextStartedActivity();
		assertEquals("2", dtl.getStringExtra("id"));

		// Clearing empties the adapter at once; reload then proves the history store is empty too,
		// not only the list.
		hl.getAdapter().getView(2, null, hl).findViewById(R.id.clear).performClick();
		assertEquals(0, hl.getAdapter().getCount());
		reload(c);
		assertEquals(0, hl.getAdapter().getCount());
	}

	/** A failed load-more of search results asks for the same page again. */
	@Test
	public void searchLoadMoreAfterAFailureGetsTheNextPage() throws Exception {
		// Eleven pears fill a first page of 10 and leave one for the second page.
		pears(11);
		startApp();
		SearchResultActivity result = open(new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class)
				.putExtra("merchantId", 2).putExtra("content", "梨"));
		final GridView grid = (GridView) result.findViewById(R.id.gridview);
		waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 10);
		loadMoreFailedThenAgain((XtomRefreshLoadmoreLayout) result.findViewById(R.id.refreshLoadmoreLayout));
		// If the retry asked for the page after the right one, the empty answer raises this toast,
		// and the assert fails at once instead of after the 20-second timeout.
		waitUntil(() -> grid.getAdapter().getCount() == 11 || "已经到最后啦".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(11, grid.getAdapter().getCount());
	}

	@Test
	public void favouritesListAndDelete() throws Exception {
		saveLogin("13800000001", "123456");
		startApp();
		final CollectActivity col = open(new Intent(RuntimeEnvironment.getApplication(), CollectActivity.class));
		final GridView grid = (GridView) col.findViewById(R.id.gridview);
		waitUntil(() -> grid.getAdapter() != null && !grid.getAdapter().isEmpty());
		assertEquals(1, grid.getAdapter().getCount());
		// A single favourite fits on one page, so load-more must be off.
		assertFalse(loadmoreable((XtomRefreshLoadmoreLayout) col.findViewById(R.id.refreshLoadmoreLayout)));
		// The title button enters edit mode, the tap selects the cell, and removal asks for
		// confirmation in a dialog.
		col.findViewById(R.id.button_title_right).performClick();
		grid.getAdapter().getView(0, null, grid).performClick();
		col.findViewById(R.id.btn_remove).performClick();
		clickInDialog("确定");
		waitUntil(() -> shown("清除成功"));
		assertTrue(grid.getAdapter().isEmpty());
		// The server list must be empty as well, not only the grid.
		assertEquals("[]", favourites());
	}

	/** Edit before the list came; a failed refresh ends its indicator; a failed load-more asks for its page again. */
	@Test
	public void favouritesEditEarlyAndFailedLoadsEndAndRetry() throws Exception {
		saveLogin("13800000001", "123456");
		startApp();
		// With the one favourite already there, these 10 make 11: one page of 10 plus one.
		for (String id : pears(10))
			call("data_saveoperate", "token", token(), "keyid", id);
		// Only onCreate runs before the tap, so edit mode is switched on before the list request
		// has been answered.
		ActivityController<CollectActivity> c = Robolectric.buildActivity(CollectActivity.class).create();
		c.get().findViewById(R.id.button_title_right).performClick(); // before the list's answer
		final CollectActivity col = c.start().postCreate(null).resume().visible().get();
		final GridView grid = (GridView) col.findViewById(R.id.gridview);
		waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 10);
		XtomRefreshLoadmoreLayout layout = (XtomRefreshLoadmoreLayout) col.findViewById(R.id.refreshLoadmoreLayout);
		network(false);
		// The finger goes down at 100, moves to 200 and 400, and lifts at 400: a pull down over
		// the top of the list.
		drag(layout, 100, 200, 400, 400); // pull down
		assertNotNull(find(layout, "正在刷新"));
		// With no network the request fails at once; one idle delivers the failure, and the
		// refresh indicator must be gone.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(find(layout, "正在刷新"));
		network(true);
		loadMoreFailedThenAgain(layout);
		waitUntil(() -> grid.getAdapter().getCount() == 11 || "已经到最后啦".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(11, grid.getAdapter().getCount());
	}

	// ------------------------------------------------------------------ branches

	@Test
	public void guestFavouriteAndCartTapsGoToLogin() throws Exception {
		startApp();
		GoodsDtlActivity dtl = detail("1", "2");
		dtl.findViewById(R.id.collect).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(dtl).getNextStartedActivity().getComponent().getClassName());
		dtl.findViewById(R.id.addcart).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(dtl).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cartVerifyRefusedForAnotherShopOffersToClear() throws Exception {
		saveLogin("13800000001", "123456");
		startApp();
		call("cart_add", "token", token(), "goods_id", "4", "rule_id", "0", "buycount", "1");
		GoodsDtlActivity dtl = detail("1", "2");
		dtl.findViewById(R.id.addcart).performClick();
		waitUntil(() -> shown("是否清空购物车?"));
		clickInDialog("确定");
		Dialog pop = waitDialog(R.id.ok_tv);
		assertEquals(0, cart().length());
		pop.findViewById(R.id.ok_tv).performClick();
		waitUntil(() -> cart().length() == 1);
		assertEquals("2", cart().getJSONObject(0).getString("merchant_id"));
	}

	/** Load-more appends the next page, after a pull-to-refresh too; an empty page ends load-more. */
	@Test
	public void goodsTabPagesAppendAfterRefreshAndStopAtEmptyPage() throws Exception {
		// Shop 2 holds 3 goods; 9 more make 12, that is a page of 10, a page of 2, then an empty
		// page.
		String seller = call("client_login", "username", "13800000002", "password", "123456", "devicetype", "2")
				.getJSONArray("infor").getJSONObject(0).getString("token");
		for (int i = 0; i < 9; i++)
			call("goods_add", "token", seller, "id", "0", "name", "梨" + i, "type_id", "1", "price", "3", "unit", "斤");
		startApp();
		GoodsListActivity list = open(new Intent(RuntimeEnvironment.getApplication(), GoodsListActivity.class)
				.putExtra("id", 2));
		final GridView grid = grid(list, 0);
		waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 10);
		final GoodsVpAdapter vp = (GoodsVpAdapter) ((ViewPager) list.findViewById(R.id.viewpager)).getAdapter();
		RefreshLoadmoreLayout layout = vp.layouts.get(0);
		// The refresh returns the same 10 goods, so the count cannot show that it happened; a
		// data-set change can.
		final boolean[] refreshed = { false };
		grid.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				refreshed[0] = true;
			}
		});
		vp.refreshPager(0);
		waitUntil(() -> refreshed[0]);
		assertEquals(10, grid.getAdapter().getCount());
		// The listener is called directly, so load-more starts without a drag.
		layout.getOnStartListener().onStartLoadmore(layout);
		waitUntil(() -> grid.getAdapter().getCount() == 12);
		layout.getOnStartListener().onStartLoadmore(layout);
		waitUntil(() -> "已经到最后啦".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, grid.getAdapter().getCount());
		// After the empty page the layout must refuse further load-mores.
		assertFalse(loadmoreable(layout));
	}

	/** A refresh after the last page turns load-more on again; a failed load-more ends its indicator. */
	@Test
	public void goodsTabRefreshReopensLoadMoreAndAFailedLoadMoreEnds() throws Exception {
		startApp();
		GoodsListActivity list = open(new Intent(RuntimeEnvironment.getApplication(), GoodsListActivity.class)
				.putExtra("id", 2));
		final GridView grid = grid(list, 0);
		waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
		final GoodsVpAdapter vp = (GoodsVpAdapter) ((ViewPager) list.findViewById(R.id.viewpager)).getAdapter();
		final RefreshLoadmoreLayout layout = vp.layouts.get(0);
		// With only 3 goods the first load-more already gets the empty page.
		layout.getOnStartListener().onStartLoadmore(layout);
		waitUntil(() -> "已经到最后啦".equals(ShadowToast.getTextOfLatestToast()));
		vp.refreshPager(0);
		// The refresh must turn load-more back on before the failed load-more is tried.
		waitUntil(() -> loadmoreable(layout));
		network(false);
		// The grid is scrolled to its end so that pulling up counts as load-more rather than a
		// scroll.
		grid.scrollListBy(1000);
		drag(layout, 400, 300, 100, 100); // pull up at the bottom of the list
		assertNotNull(find(layout, "正在加载"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(find(layout, "正在加载"));
	}

	// ------------------------------------------------------------------ helpers

	/** Goods 梨0, 梨1, ... added to shop 2 by its seller; their ids. */
	private List<String> pears(int n) throws Exception {
		// The shop's seller logs in with its own token; goods_add with id "0" adds a new goods
		// item to that seller's shop.
		String seller = call("client_login", "username", "13800000002", "password", "123456", "devicetype", "2")
				.getJSONArray("infor").getJSONObject(0).getString("token");
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < n; i++)
			ids.add(call("goods_add", "token", seller, "id", "0", "name", "梨" + i, "type_id", "1", "price", "3", "unit", "斤")
					.getJSONArray("infor").getJSONObject(0).getString("id"));
		return ids;
	}

	/** A load-more while the device has no network, then one with it. */
	private static void loadMoreFailedThenAgain(XtomRefreshLoadmoreLayout layout) {
		network(false);
		// The idle delivers the failure before the network comes back, so the second call is a
		// separate retry and the failed call is not simply late.
		layout.getOnStartListener().onStartLoadmore(layout);
		shadowOf(Looper.getMainLooper()).idle();
		network(true);
		layout.getOnStartListener().onStartLoadmore(layout);
	}

	/** Resumes the screen again and lets its history load (an AsyncTask) finish and report. */
	private static void reload(ActivityController<?> c) throws Exception {
		final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// The count is read before resume, so a task that finishes quickly is not missed.
		final long done = pool.getCompletedTaskCount();
		c.pause().resume();
		// When the pool has finished one more task, the history load is done; the idle then runs
		// the result it posted to the main looper.
		waitUntil(() -> pool.getCompletedTaskCount() > done);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private GoodsDtlActivity detail(String id, String merchant) throws Exception {
		final GoodsDtlActivity dtl = open(new Intent(RuntimeEnvironment.getApplication(), GoodsDtlActivity.class)
				.putExtra("id", id).putExtra("merchant_id", merchant));
		// The add-to-cart button turns enabled only once the detail answer has been shown.
		waitUntil(() -> dtl.findViewById(R.id.addcart).isEnabled());
		return dtl;
	}

	private static GridView grid(GoodsListActivity list, int page) throws Exception {
		final ViewPager vp = (ViewPager) list.findViewById(R.id.viewpager);
		// The pager's layouts are built from the type answer; the wait ends once the requested
		// page index exists.
		waitUntil(() -> vp.getAdapter() != null && ((GoodsVpAdapter) vp.getAdapter()).layouts.size() > page);
		return (GridView) ((GoodsVpAdapter) vp.getAdapter()).layouts.get(page).findViewById(R.id.gridview);
	}

	private static Dialog waitDialog(final int id) throws Exception {
		// The dialog must also be showing and hold that id, because a dialog of another kind can
		// be the latest at that moment.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(id) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** Whether the latest pop-up text shows that text. */
	private static boolean popped(String text) {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The pop-up's content view is taken to be a TextView.
		return p != null && text.equals(((TextView) p.getContentView()).getText().toString());
	}

	private static boolean shown(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && find(d.getWindow().getDecorView(), text, false) != null)
				return true;
		return false;
	}

	/** The first text view showing text (only a button with exactly that text when button is true). */
	private static View find(View v, String text, boolean button) {
		String t = v instanceof TextView ? ((TextView) v).getText().toString() : null;
		// With button true, only a Button with exactly that text matches; with false, any text
		// view containing the text matches.
		if (t != null && (button ? v instanceof android.widget.Button && t.equals(text) : t.contains(text)))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text, button);
				if (f != null)
					return f;
			}
		return null;
	}

	private static String text(ListView l, int i) {
		return ((TextView) l.getAdapter().getView(i, null, l).findViewById(R.id.search_name)).getText().toString();
	}

	private static boolean loadmoreable(XtomRefreshLoadmoreLayout l) throws Exception {
		// The private field is read by reflection, so renaming it in XtomRefreshLoadmoreLayout
		// breaks these checks.
		java.lang.reflect.Field f = XtomRefreshLoadmoreLayout.class.getDeclaredField("loadmoreable");
		f.setAccessible(true);
		return f.getBoolean(l);
	}

	private static String token() {
		// The current user exists only after startApp has finished the login from saveLogin.
		return BaseApplication.getInstance().getCurrentUser().getToken();
	}

	private JSONArray cart() throws Exception {
		// optJSONArray gives null rather than throwing when "infor" is missing or is not an array.
		return call("cart_list", "token", token()).optJSONArray("infor");
	}

	private String favourites() throws Exception {
		// keytype "2" with keyid "0" and page "0" lists the first page of the user's favourites.
		JSONArray l = call("blog_list", "token", token(), "keytype", "2", "keyid", "0", "page", "0")
				.getJSONObject("infor").getJSONArray("listItems");
		StringBuilder s = new StringBuilder("[");
		for (int i = 0; i < l.length(); i++)
			s.append(i > 0 ? "," : "").append('"').append(l.getJSONObject(i).getString("id")).append('"');
		return s.append("]").toString();
	}

	/** Posts to the backend replacement as the app does. */
	private JSONObject call(String name, String... kv) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort()
				+ "/app/index.php/webservice/index/" + name).openConnection();
		StringBuilder b = new StringBuilder();
		// kv alternates names and values and must have an even length; only the values are
		// URL-encoded.
		for (int i = 0; i < kv.length; i += 2)
			b.append(i > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		// Writing a body makes HttpURLConnection send a POST.
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(b.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		// The \A delimiter makes the whole answer a single token; an empty answer makes next
		// throw.
		String s = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return new JSONObject(s);
	}
}
