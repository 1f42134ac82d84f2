/*
 * Tests the order screens for buyer and seller against the test server: the tabbed order list, the
 * order detail screens and commenting an order. Each test signs in through saveLogin and startApp,
 * then places and moves orders straight through the app's BaseNetWorker with call() and order(),
 * so the screens open on known data. The tabs are reached through the pager's OrdersVpAdapter,
 * whose billLists hold each tab's orders; row() draws a new row from a tab's adapter, and click()
 * presses its buttons. Payments and seller steps made as the other party go through
 * feeaccountRemove and orderSaveoperate, and state no endpoint shows is read from the server's
 * tables by reflection in serverRows().
 */
package com.welvatro.zlg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.HemaNetWorker;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.welvatro.zlg.activity.AlbumActivity;
import com.welvatro.zlg.activity.BillDtlActivity;
import com.welvatro.zlg.activity.GoodsCommentActivity;
import com.welvatro.zlg.activity.OrderDtlActivity;
import com.welvatro.zlg.activity.OrdersActivity;
import com.welvatro.zlg.activity.OrdersListActivity;
import com.welvatro.zlg.activity.SellerMapActivity;
import com.welvatro.zlg.activity.StartActivity;
import com.welvatro.zlg.activity.ToPayActivity;
import com.welvatro.zlg.adapter.OrderAdapter;
import com.welvatro.zlg.adapter.OrdersVpAdapter;
import com.welvatro.zlg.model.Bill;
import com.welvatro.zlg.model.SubOrder;
import com.welvatro.zlg.model.User;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/** J21-J24: the buyer's and the seller's orders, the order detail, commenting an order; older BillDtl/Orders screens. */
public class OrdersTest extends ServerTestBase {
	/**
	 * PW is the login password of both seeded accounts and is also passed as the pay password to
	 * feeaccountRemove.
	 */
	private static final String BUYER = "13800000001", SELLER = "13800000002", PW = "123456";

	@Test
	public void buyerOrdersByStateWithTheirActions() throws Exception {
		saveLogin(BUYER, PW);
		Activity home = startApp();
		String t = app().getCurrentUser().getToken();
		// Three orders land in the unfinished tab; only the delivery order paid online is kept, as
		// toPay.
		String toPay = order(t, "1,0,2", "2", "1"); // delivery, online
		order(t, "2,0,1", "1", "2"); // pickup, paid in the shop
		order(t, "3,0,1", "1", "1"); // pickup, online
		home.findViewById(R.id.order_lay).performClick();
		OrdersListActivity list = open(shadowOf(home).getNextStartedActivity());
		OrdersVpAdapter vp = pager(list);
		waitUntil(() -> vp.billLists.get(0).size() == 3);

		// Each action takes one row out of tab 0: the delete, then the finish, leave only toPay.
		click(row(vp, 0, 0), R.id.del_order);
		clickDialog("确定");
		waitUntil(() -> vp.billLists.get(0).size() == 2);
		assertEquals("删除成功！", dialogText());

		click(row(vp, 0, 0), R.id.finish_trading);
		waitUntil(() -> vp.billLists.get(0).size() == 1);
		assertEquals("操作成功！", dialogText());

		click(row(vp, 0, 0), R.id.go_pay);
		Intent pay = shadowOf(list).getNextStartedActivity();
		assertEquals(ToPayActivity.class.getName(), pay.getComponent().getClassName());
		// The pay screen gets the order itself, with toPay's id.
		assertEquals(toPay, ((Bill) pay.getSerializableExtra("bill")).getId());
		// paid elsewhere and sent by the shop; coming back refreshes the tab
		call(w -> w.feeaccountRemove(t, "2", toPay, PW, "30.60"));
		String st = token(SELLER);
		// Seller step "5" moves the order to tradetype "2", which the row shows as being
		// delivered.
		call(w -> w.orderSaveoperate(st, "5", toPay));
		// Handing back RESULT_OK, as if the pay screen had returned, makes the tab reload.
		shadowOf(list).receiveResult(pay, Activity.RESULT_OK, null);
		waitUntil(() -> "2".equals(vp.billLists.get(0).get(0).getTradetype()));
		View sent = row(vp, 0, 0);
		assertEquals(" 派送中", ((TextView) sent.findViewById(R.id.status)).getText().toString());
		click(sent, R.id.confirm_receive);
		clickDialog("确定");
		waitUntil(() -> vp.billLists.get(0).isEmpty());
		assertEquals("确定收货成功！", dialogText());

		list.findViewById(R.id.tv_history).performClick();
		// The history tab holds the two done orders: the one finished earlier and the one just
		// received.
		waitUntil(() -> vp.billLists.get(1).size() == 2);
		// Row 1 is toPay, as the ids in the comment and detail intents confirm.
		View done = row(vp, 1, 1);
		assertEquals("已收货未评价", ((TextView) done.findViewById(R.id.status)).getText().toString());
		click(done, R.id.tv_comment);
		Intent comment = shadowOf(list).getNextStartedActivity();
		assertEquals(GoodsCommentActivity.class.getName(), comment.getComponent().getClassName());
		assertEquals(toPay, ((Bill) comment.getSerializableExtra("bill")).getId());
		click(done, R.id.ll_goods);
		Intent dtl = shadowOf(list).getNextStartedActivity();
		assertEquals(OrderDtlActivity.class.getName(), dtl.getComponent().getClassName());
		assertEquals(toPay, dtl.getStringExtra("id"));
	}

	@Test
	public void sellerSendsFinishesAndDeletes() throws Exception {
		saveLogin(SELLER, PW);
		Activity home = startApp();
		String t = token(BUYER);
		// Two orders, both paid offline, wait in the seller's unfinished tab.
		String cash = order(t, "1,0,2", "2", "2"); // delivery, paid on arrival
		order(t, "2,0,1", "1", "2"); // pickup, paid in the shop
		// The isSeller extra makes the screen list the shop's orders with the seller's buttons.
		OrdersListActivity list = open(new Intent(home, OrdersListActivity.class).putExtra("isSeller", true));
		OrdersVpAdapter vp = pager(list);
		waitUntil(() -> vp.billLists.get(0).size() == 2);

		// Row 1 is the delivery order, cash, as the history check below confirms; sending moves it
		// to tradetype "2" in place.
		click(row(vp, 0, 1), R.id.sending);
		waitUntil(() -> "2".equals(vp.billLists.get(0).get(1).getTradetype()));
		assertEquals("派送成功！", dialogText());
		click(row(vp, 0, 1), R.id.finish_trading);
		waitUntil(() -> vp.billLists.get(0).size() == 1);
		assertEquals("操作成功！", dialogText());
		// The pickup order left in row 0 is deleted and never reaches history.
		click(row(vp, 0, 0), R.id.del_order);
		clickDialog("确定");
		waitUntil(() -> vp.billLists.get(0).isEmpty());

		list.findViewById(R.id.tv_history).performClick();
		waitUntil(() -> vp.billLists.get(1).size() == 1);
		// the finished order (the deleted one is gone from the seller's lists); no comment for the seller
		View done = row(vp, 1, 0);
		assertEquals(cash, vp.billLists.get(1).get(0).getId());
		assertEquals(View.GONE, done.findViewById(R.id.tv_comment).getVisibility());
		click(done, R.id.tv_delorder);
		clickDialog("确定");
		waitUntil(() -> vp.billLists.get(1).isEmpty());
		assertEquals("删除成功！", dialogText());
	}

	@Test
	public void detailShowsTheOrderPickupCodeAndShopOnMap() throws Exception {
		saveLogin(BUYER, PW);
		startApp();
		String t = app().getCurrentUser().getToken();
		String id = order(t, "7,0,1", "1", "1"); // local produce shop: a pickup code
		// Paid online for 38.00, so the status reads as waiting for pickup.
		call(w -> w.feeaccountRemove(t, "2", id, PW, "38.00"));
		OrderDtlActivity d = open(new Intent(app(), OrderDtlActivity.class).putExtra("id", id));
		waitUntil(() -> text(d, R.id.address_tv).length() > 0);
		assertEquals("待提取", text(d, R.id.status));
		assertEquals("订单金额：38.00 (在线付款)", text(d, R.id.tv_order_fee_top));
		assertEquals("自提：山乡土特产", text(d, R.id.recipient_tv));
		assertEquals("北京市朝阳区朝阳北路101号", text(d, R.id.address_tv));
		assertEquals(View.VISIBLE, d.findViewById(R.id.layout_pickup).getVisibility());
		// The pickup code shows as six digits, and the bottom action bar is hidden for this order.
		assertTrue(text(d, R.id.tv_pickup_code).matches("\\d{6}"));
		assertEquals(View.GONE, d.findViewById(R.id.bottom_ll).getVisibility());

		d.findViewById(R.id.address_ll).performClick();
		SellerMapActivity map = open(shadowOf(d).getNextStartedActivity());
		// The map opened from the address shows the shop as its first marker at these coordinates.
		Marker m = ((MapView) map.findViewById(R.id.mapView)).getMap().getMapScreenMarkers().get(0);
		assertEquals(39.9219, m.getPosition().latitude, 1e-9);
		assertEquals(116.5170, m.getPosition().longitude, 1e-9);
		d.findViewById(R.id.merchant_phone).performClick();
		// Confirming in the dial dialog starts a tel: intent with the shop's number.
		clickDialog("拨打");
		assertEquals("tel:010-88880004", shadowOf(d).getNextStartedActivity().getDataString());
		((ViewGroup) d.findViewById(R.id.ll_goods)).getChildAt(0).performClick();
		assertEquals("7", shadowOf(d).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void detailWithoutUserGoesToStart() throws Exception {
		OrderDtlActivity d = open(new Intent(RuntimeEnvironment.getApplication(), OrderDtlActivity.class).putExtra("id", "3"));
		// No one is signed in, so the screen hands the id on to StartActivity and finishes.
		Intent next = shadowOf(d).getNextStartedActivity();
		assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("3", next.getStringExtra("id"));
		assertTrue(d.isFinishing());
	}

	@Test
	public void detailWithTheOrderButNoUserGoesToStart() throws Exception {
		// Only the order is passed; the id handed on, "3", is taken from it.
		Bill bill = new Bill(new JSONObject("{id:'3',merchant_id:'2',sendtype:'2',paytype:'1',tradetype:'0',billtype:'1',childItems:[]}"));
		OrderDtlActivity d = open(new Intent(RuntimeEnvironment.getApplication(), OrderDtlActivity.class).putExtra("bill", bill));
		Intent next = shadowOf(d).getNextStartedActivity();
		assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("3", next.getStringExtra("id"));
		assertTrue(d.isFinishing());
	}

	@Test
	public void actionRefusedWhenTheOrderMovedMeanwhile() throws Exception {
		saveLogin(BUYER, PW);
		startApp();
		String t = app().getCurrentUser().getToken();
		String id = order(t, "2,0,1", "1", "1");
		OrderDtlActivity d = open(new Intent(app(), OrderDtlActivity.class).putExtra("id", id));
		// The delete button shows only once the order has loaded.
		waitUntil(() -> d.findViewById(R.id.del_order).getVisibility() == View.VISIBLE);
		call(w -> w.feeaccountRemove(t, "2", id, PW, "6.50")); // paid from elsewhere
		d.findViewById(R.id.del_order).performClick();
		clickDialog("确定");
		// The server refuses because the order was paid meanwhile; its message shows and the
		// screen stays open.
		waitUntil(() -> "当前订单状态不能删除".equals(dialogText()));
		assertFalse(d.isFinishing());
	}

	@Test
	public void detailOpenedWithTheOrderRefreshesAfterPaying() throws Exception {
		saveLogin(BUYER, PW);
		startApp();
		String t = app().getCurrentUser().getToken();
		// The same flow runs on both screens, each with a new delivery order paid online, passed
		// in the intent as the starting state.
		for (Class<?> screen : new Class<?>[] { OrderDtlActivity.class, BillDtlActivity.class }) {
			String id = order(t, "1,0,2", "2", "1"); // delivery, online
			@SuppressWarnings("unchecked")
			Bill bill = ((HemaArrayResult<Bill>) call(w -> w.orderGet(t, id))).getObjects().get(0);
			Activity d = open(new Intent(app(), screen).putExtra("bill", bill));
			assertEquals("未付款", text(d, R.id.status));
			d.findViewById(R.id.go_pay).performClick();
			Intent pay = shadowOf(d).getNextStartedActivity();
			// Pays on the server, then hands back RESULT_OK; the screen must reload and show the
			// new status rather than the passed order's.
			call(w -> w.feeaccountRemove(t, "2", id, PW, "30.60"));
			shadowOf(d).receiveResult(pay, Activity.RESULT_OK, null);
			waitUntil(() -> "待派送".equals(text(d, R.id.status)));
			assertFalse(d.isFinishing());
			assertEquals(View.GONE, d.findViewById(R.id.go_pay).getVisibility());
			assertEquals(View.GONE, d.findViewById(R.id.del_order).getVisibility());
		}
	}

	@Test
	public void emptyTabSaysSoAndLoadsNoMore() throws Exception {
		// This user has no orders.
		saveLogin("13800000005", "abcdef");
		Activity home = startApp();
		home.findViewById(R.id.order_lay).performClick();
		OrdersListActivity list = open(shadowOf(home).getNextStartedActivity());
		OrdersVpAdapter vp = pager(list);
		waitUntil(() -> vp.unfinishAdapter != null);
		// Count 1 but isEmpty true: the one row is a placeholder saying there are no orders.
		assertEquals(1, vp.unfinishAdapter.getCount());
		assertTrue(vp.unfinishAdapter.isEmpty());
		View empty = vp.unfinishAdapter.getView(0, null, vp.lists.get(0));
		assertNotNull(find(empty, "暂无订单"));
		// A load-more on the empty tab ends with the end toast and adds nothing.
		vp.unfinishLayout.getOnStartListener().onStartLoadmore(vp.unfinishLayout);
		waitUntil(() -> "已经到最后啦".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(vp.billLists.get(0).isEmpty());
	}

	@Test
	public void refreshAfterTheLastPageLoadsMoreAgain() throws Exception {
		saveLogin("13800000005", "abcdef");
		Activity home = startApp();
		home.findViewById(R.id.order_lay).performClick();
		OrdersVpAdapter vp = pager(open(shadowOf(home).getNextStartedActivity()));
		waitUntil(() -> vp.unfinishAdapter != null);
		// Pulling up on the empty tab loads more and reaches the end.
		drag(vp.unfinishLayout, 400, 300, 100, 100);
		waitUntil(() -> "已经到最后啦".equals(ShadowToast.getTextOfLatestToast()));
		// A new pickup order, then a refresh, puts one order in the tab.
		order(app().getCurrentUser().getToken(), "2,0,1", "1", "2");
		vp.unfinishLayout.getOnStartListener().onStartRefresh(vp.unfinishLayout);
		waitUntil(() -> vp.billLists.get(0).size() == 1);
		// Clears toasts so the end toast waited for below is a new one.
		ShadowToast.reset();
		drag(vp.unfinishLayout, 400, 300, 100, 100);
		// The loading text shows again, so the refresh reopened load-more after the end.
		assertNotNull(find(vp.unfinishLayout, "正在加载"));
		waitUntil(() -> "已经到最后啦".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void loadMoreAfterAFailureAsksForThatPageAgain() throws Exception {
		saveLogin("13800000005", "abcdef");
		Activity home = startApp();
		String t = app().getCurrentUser().getToken();
		// Eleven orders: a first page of 10 and one more.
		for (int i = 0; i < 11; i++)
			order(t, "2,0,1", "1", "2");
		home.findViewById(R.id.order_lay).performClick();
		OrdersVpAdapter vp = pager(open(shadowOf(home).getNextStartedActivity()));
		waitUntil(() -> vp.billLists.get(0).size() == 10);
		final boolean[] changed = new boolean[1];
		// Flags any change of the tab's adapter, which shows the failed load-more was handled.
		vp.unfinishAdapter.registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				changed[0] = true;
			}
		});
		// The server keeps its routes in a private "handlers" map; taking bill_list out makes the
		// next page request fail.
		java.lang.reflect.Field f = server.getClass().getDeclaredField("handlers");
		f.setAccessible(true);
		@SuppressWarnings("unchecked")
		Map<String, Object> routes = (Map<String, Object>) f.get(server);
		Object list = routes.remove("bill_list"); // the next page fails
		vp.unfinishLayout.getOnStartListener().onStartLoadmore(vp.unfinishLayout);
		waitUntil(() -> changed[0]);
		// With the route back, the retry must fetch that same page, so the tab reaches 11.
		routes.put("bill_list", list);
		ShadowToast.reset();
		vp.unfinishLayout.getOnStartListener().onStartLoadmore(vp.unfinishLayout);
		waitUntil(() -> vp.billLists.get(0).size() == 11 || ShadowToast.getTextOfLatestToast() != null);
		assertEquals(11, vp.billLists.get(0).size());
	}

	@Test
	public void aPageMadeAgainShowsItsOwnList() throws Exception {
		saveLogin(BUYER, PW);
		Activity home = startApp();
		order(app().getCurrentUser().getToken(), "2,0,1", "1", "2");
		home.findViewById(R.id.order_lay).performClick();
		Activity list = open(shadowOf(home).getNextStartedActivity());
		OrdersVpAdapter vp = pager(list);
		waitUntil(() -> vp.billLists.get(0).size() == 1);
		// what the pager does with a page it lets go and later needs again
		ViewGroup pages = (ViewGroup) list.findViewById(R.id.viewpager);
		// The pager's children are its pages; the first carries tag 0.
		View first = pages.getChildAt(0), second = pages.getChildAt(1);
		assertEquals(0, first.getTag());
		// Destroying page 0 and building it again must give a new view, not page 1's.
		vp.destroyItem(pages, 0, first);
		View again = (View) vp.instantiateItem(pages, 0);
		assertNotSame(second, again);
		// refreshPage must fill the list of the rebuilt page, which then holds the one order.
		vp.refreshPage(0);
		ListView lv = (ListView) again.findViewById(R.id.listview);
		waitUntil(() -> lv.getAdapter() != null);
		assertEquals(1, lv.getAdapter().getCount());
		assertFalse(((OrderAdapter) lv.getAdapter()).isEmpty());
	}

	@Test
	public void commentWithRatingsTextAndAtMostFourPhotos() throws Exception {
		saveLogin(BUYER, PW);
		startApp();
		String t = app().getCurrentUser().getToken();
		// A pickup order paid in the shop; step "3" as the buyer moves it on before it is
		// commented.
		String id = order(t, "2,0,1", "1", "2");
		call(w -> w.orderSaveoperate(t, "3", id));
		@SuppressWarnings("unchecked")
		Bill bill = ((HemaArrayResult<Bill>) call(w -> w.orderGet(t, id))).getObjects().get(0);
		GoodsCommentActivity c = open(new Intent(app(), GoodsCommentActivity.class).putExtra("bill", bill));
		LinearLayout added = (LinearLayout) c.findViewById(R.id.ll_add_image);
		View hint = c.findViewById(R.id.tv_image_hint);

		hint.performClick();
		clickDialog("相机");
		Intent cam = shadowOf(c).getNextStartedActivity();
		// Writes a real PNG at the path the camera intent asked for, as a camera would, before
		// handing back RESULT_OK.
		picture(new File(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(c).receiveResult(cam, Activity.RESULT_OK, null);
		waitUntil(() -> added.getChildCount() == 1);

		// the phone's pictures: five in one folder
		File dir = new File(c.getFilesDir(), "DCIM/Camera");
		// Five pictures in one folder, listed by a cursor that every query to the "media"
		// authority returns.
		final MatrixCursor rows = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		for (int i = 0; i < 5; i++)
			rows.addRow(new Object[] { picture(new File(dir, "p" + i + ".png")) });
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public boolean onCreate() {
				return true;
			}

			public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
				return rows;
			}

			public String getType(Uri u) {
				return null;
			}

			public Uri insert(Uri u, ContentValues v) {
				return null;
			}

			public int delete(Uri u, String s, String[] a) {
				return 0;
			}

			public int update(Uri u, ContentValues v, String s, String[] a) {
				return 0;
			}
		});
		hint.performClick();
		clickDialog("从相册打开");
		Intent pick = shadowOf(c).getNextStartedActivity();
		AlbumActivity album = open(pick);
		GridView grid = (GridView) album.findViewById(R.id.gridview);
		// The album takes three here; with the camera photo that makes four, after which the add
		// hint is hidden.
		for (int i = 0; i < 4; i++)
			grid.getAdapter().getView(i, null, grid).findViewById(R.id.id_item_image).performClick();
		assertEquals("最多只能选择3张图片哦。", ShadowToast.getTextOfLatestToast());
		album.findViewById(R.id.button_title_right).performClick();
		assertEquals(3, shadowOf(album).getResultIntent().getStringArrayListExtra("images").size());
		shadowOf(c).receiveResult(pick, Activity.RESULT_OK, shadowOf(album).getResultIntent());
		waitUntil(() -> added.getChildCount() == 4);
		assertEquals(View.GONE, hint.getVisibility());

		((ViewGroup) c.findViewById(R.id.ratingBar_speed)).getChildAt(2).performClick();
		((EditText) c.findViewById(R.id.editText)).setText("很新鲜");
		c.findViewById(R.id.btn_commit).performClick();
		// After the thanks dialog the screen finishes within two seconds with RESULT_OK.
		waitUntil(() -> dialogText().startsWith("感谢您的评价"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(c.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		@SuppressWarnings("unchecked")
		Bill after = ((HemaArrayResult<Bill>) call(w -> w.orderGet(t, id))).getObjects().get(0);
		// The commented order has tradetype "5".
		assertEquals("5", after.getTradetype());
		List<JSONObject> scores = serverRows("scores");
		JSONObject gained = scores.get(scores.size() - 1);
		assertEquals("评价获得积分", gained.get("name"));
		assertNotEquals("3", gained.get("keytype")); // the app shows keytype "3" as points taken
		JSONObject reply = serverRows("replies").get(0);
		assertEquals("5/3/5", reply.get("attitude") + "/" + reply.get("speed") + "/" + reply.get("quality"));
		// Photos are stored as imgs rows with keytype "15" and the reply's id as keyid: all four
		// are there.
		int photos = 0;
		for (JSONObject i : serverRows("imgs"))
			if ("15".equals(i.optString("keytype")) && reply.get("id").equals(i.optString("keyid")))
				photos++;
		assertEquals(4, photos);
	}

	@Test
	public void olderBillDetailAndOrdersScreensOpen() throws Exception {
		saveLogin(BUYER, PW);
		startApp();
		String t = app().getCurrentUser().getToken();
		String id = order(t, "1,0,2", "2", "1");
		// Opened by id; the fee text shows once the order has loaded.
		BillDtlActivity b = open(new Intent(app(), BillDtlActivity.class).putExtra("id", id));
		waitUntil(() -> text(b, R.id.tv_order_fee_top).startsWith("订单金额：30.60"));
		assertEquals("收件人：张三", text(b, R.id.recipient_tv));
		b.findViewById(R.id.go_pay).performClick();
		assertEquals(ToPayActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());

		// OrdersActivity uses the same pager adapter as the order list.
		OrdersActivity o = open(new Intent(app(), OrdersActivity.class));
		OrdersVpAdapter vp = pager(o);
		waitUntil(() -> vp.unfinishAdapter != null);
		assertEquals(id, vp.billLists.get(0).get(0).getId());
		o.findViewById(R.id.tv_history).performClick();
		waitUntil(() -> vp.historyAdapter != null);
		assertTrue(vp.historyAdapter.isEmpty());
		click(row(vp, 0, 0), R.id.del_order); // the rows' buttons work on the older screen too
		clickDialog("确定");
		waitUntil(() -> "删除成功！".equals(dialogText()));
		JSONObject row = serverRows("bills").stream().filter(r -> id.equals(r.optString("id"))).findFirst().get();
		// Deleting marks buyer_deleted "1" and sets tradetype "4": the row is kept, not removed.
		assertEquals("1/4", row.optString("buyer_deleted") + "/" + row.optString("tradetype"));
	}

	// ---------------------------------------------------------------- helpers

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Writes a small real picture to the file; returns its path. */
	private static String picture(File f) throws Exception {
		// Creates the folders first, since the album's folder does not exist yet.
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		// A 40 by 30 bitmap written as PNG.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f.getPath();
	}

	/** The backend replacement's stored rows of a table (what no endpoint shows). */
	@SuppressWarnings("unchecked")
	private List<JSONObject> serverRows(String table) throws Exception {
		// Reads the server's private field named after the table, then that table's private "rows"
		// list, the list itself.
		java.lang.reflect.Field f = server.getClass().getDeclaredField(table);
		f.setAccessible(true);
		Object tab = f.get(server);
		java.lang.reflect.Field rows = tab.getClass().getDeclaredField("rows");
		rows.setAccessible(true);
		return (List<JSONObject>) rows.get(tab);
	}

	private static BaseApplication app() {
		return BaseApplication.getInstance();
	}

	private static OrdersVpAdapter pager(Activity list) {
		// The order screens hold their tabs in a support ViewPager.
		return (OrdersVpAdapter) ((android.support.v4.view.ViewPager) list.findViewById(R.id.viewpager)).getAdapter();
	}

	/** The row the order list's own adapter draws for an order of a tab. */
	private static View row(OrdersVpAdapter vp, int tab, int position) {
		// convertView is null, so each call draws a new row whose buttons act on the given order;
		// the parent is the tab's own ListView.
		return (tab == 0 ? vp.unfinishAdapter : vp.historyAdapter).getView(position, null, vp.lists.get(tab));
	}

	private static void click(View row, int id) {
		View v = row.findViewById(id);
		// Fails if the button is hidden for this order; idling then runs the work the click
		// posted, such as opening a dialog.
		assertEquals(View.VISIBLE, v.getVisibility());
		v.performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Clicks the view of the latest dialog that shows the text (a button or a sheet item). */
	private static void clickDialog(String text) {
		View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		// Fails with the text when no view in the dialog shows it.
		assertNotNull(text, v);
		v.performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** The text of the latest dialog when it is a one-text message. */
	private static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// The first child of the dialog's content area; any other layout gives "".
		View c = ((ViewGroup) d.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
		return c instanceof TextView ? ((TextView) c).getText().toString() : "";
	}

	/** Sends one request through the app's own BaseNetWorker and returns the answer. */
	private static HemaBaseResult call(Consumer<BaseNetWorker> request) throws Exception {
		// Each call uses a new worker; the listener stores a success and fails the test on a
		// server refusal or no answer, while waitUntil polls until the result is set.
		final HemaBaseResult[] out = new HemaBaseResult[1];
		BaseNetWorker w = new BaseNetWorker(RuntimeEnvironment.getApplication());
		w.setOnTaskExecuteListener(new BaseNetTaskExecuteListener(RuntimeEnvironment.getApplication()) {
			public void onPreExecute(HemaNetWorker n, HemaNetTask t) {
			}

			public void onPostExecute(HemaNetWorker n, HemaNetTask t) {
			}

			public void onServerSuccess(HemaNetWorker n, HemaNetTask t, HemaBaseResult r) {
				out[0] = r;
			}

			public void onServerFailed(HemaNetWorker n, HemaNetTask t, HemaBaseResult r) {
				fail(r.getMsg());
			}

			public void onExecuteFailed(HemaNetWorker n, HemaNetTask t, int f) {
				fail("no answer");
			}
		});
		request.accept(w);
		waitUntil(() -> out[0] != null);
		return out[0];
	}

	@SuppressWarnings("unchecked")
	private static String token(String username) throws Exception {
		// Signs in with PW and returns the new token from the first user in the answer.
		return ((HemaArrayResult<User>) call(w -> w.clientLogin(username, PW))).getObjects().get(0).getToken();
	}

	/** Buys at once "goods,rule,count" (no pickup point, no coupon); returns the order's id. */
	@SuppressWarnings("unchecked")
	private static String order(String token, String goods, String sendtype, String paytype) throws Exception {
		// Delivery ("2") passes "1" in the argument after sendtype and pickup passes ""; the first
		// SubOrder's bill_ids is the new order's id.
		return ((HemaArrayResult<SubOrder>) call(w -> w.orderAdd(token, "0", "0", "2", goods, paytype, sendtype,
				"2".equals(sendtype) ? "1" : "", "", "", ""))).getObjects().get(0).getBill_ids();
	}
}
