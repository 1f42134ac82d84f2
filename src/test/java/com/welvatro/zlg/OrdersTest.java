package com.welvatro.zlg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.HemaNetWorker;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.zlg.activity.GoodsCommentActivity;
import com.welvatro.zlg.activity.OrderDtlActivity;
import com.welvatro.zlg.activity.OrdersListActivity;
import com.welvatro.zlg.activity.ToPayActivity;
import com.welvatro.zlg.adapter.OrdersVpAdapter;
import com.welvatro.zlg.model.Bill;
import com.welvatro.zlg.model.SubOrder;
import com.welvatro.zlg.model.User;

import java.util.function.Consumer;

/** J21-J24: the buyer's and the seller's orders, the order detail, commenting an order; older BillDtl/Orders screens. */
public class OrdersTest extends ServerTestBase {
	private static final String BUYER = "13800000001", SELLER = "13800000002", PW = "123456";

	@Test
	public void buyerOrdersByStateWithTheirActions() throws Exception {
		saveLogin(BUYER, PW);
		Activity home = startApp();
		String t = app().getUser_2().getToken();
		String toPay = order(t, "1,0,2", "2", "1"); // delivery, online
		order(t, "2,0,1", "1", "2"); // pickup, paid in the shop
		order(t, "3,0,1", "1", "1"); // pickup, online
		home.findViewById(R.id.order_lay).performClick();
		OrdersListActivity list = open(shadowOf(home).getNextStartedActivity());
		OrdersVpAdapter vp = pager(list);
		waitUntil(() -> vp.billLists.get(0).size() == 3);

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
		assertEquals(toPay, ((Bill) pay.getSerializableExtra("bill")).getId());
		// paid elsewhere and sent by the shop; coming back refreshes the tab
		call(w -> w.feeaccountRemove(t, "2", toPay, PW, "30.60"));
		String st = token(SELLER);
		call(w -> w.orderSaveoperate(st, "5", toPay));
		shadowOf(list).receiveResult(pay, Activity.RESULT_OK, null);
		waitUntil(() -> "2".equals(vp.billLists.get(0).get(0).getTradetype()));
		View sent = row(vp, 0, 0);
		assertEquals(" 派送中", ((TextView) sent.findViewById(R.id.status)).getText().toString());
		click(sent, R.id.confirm_receive);
		clickDialog("确定");
		waitUntil(() -> vp.billLists.get(0).isEmpty());
		assertEquals("确定收货成功！", dialogText());

		list.findViewById(R.id.tv_history).performClick();
		waitUntil(() -> vp.billLists.get(1).size() == 2);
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

	// ---------------------------------------------------------------- helpers

	private static BaseApplication app() {
		return BaseApplication.getInstance_2();
	}

	private static OrdersVpAdapter pager(Activity list) {
		return (OrdersVpAdapter) ((android.support.v4.view.ViewPager) list.findViewById(R.id.viewpager)).getAdapter();
	}

	/** The row the order list's own adapter draws for an order of a tab. */
	private static View row(OrdersVpAdapter vp, int tab, int position) {
		return (tab == 0 ? vp.unfinishAdapter : vp.historyAdapter).getView(position, null, vp.lists.get(tab));
	}

	private static void click(View row, int id) {
		View v = row.findViewById(id);
		assertEquals(View.VISIBLE, v.getVisibility());
		v.performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Clicks the view of the latest dialog that shows the text (a button or a sheet item). */
	private static void clickDialog(String text) {
		View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		assertNotNull(text, v);
		v.performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static View find(View v, String text) {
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

	/** The text of the latest dialog when it is a one-text message. */
	private static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		View c = ((ViewGroup) d.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
		return ((TextView) c).getText().toString();
	}

	/** Sends one request through the app's own BaseNetWorker and returns the answer. */
	private static HemaBaseResult call(Consumer<BaseNetWorker> request) throws Exception {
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
		return ((HemaArrayResult<User>) call(w -> w.clientLogin(username, PW))).getObjects().get(0).getToken();
	}

	/** Buys at once "goods,rule,count" (no pickup point, no coupon); returns the order's id. */
	@SuppressWarnings("unchecked")
	private static String order(String token, String goods, String sendtype, String paytype) throws Exception {
		return ((HemaArrayResult<SubOrder>) call(w -> w.orderAdd(token, "0", "0", "2", goods, paytype, sendtype,
				"2".equals(sendtype) ? "1" : "", "", "", ""))).getObjects().get(0).getBill_ids();
	}
}
