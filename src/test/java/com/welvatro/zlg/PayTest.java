package com.welvatro.zlg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.Scanner;

import com.alipay.android.app.sdk.AliPay;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.welvatro.zlg.activity.*;
import com.welvatro.zlg.model.Bill;
import com.welvatro.zlg.model.Coupon;

/** J16-J20: confirm an order, pay it with the balance or online, pay an existing order, top up. */
public class PayTest extends ServerTestBase {

	@After
	public void resetStandIns() {
		AliPay.setPaidForTest(false);
		UPPayAssistEx.setPaidForTest(false);
		WXAPIFactory.setWXAppInstalledForTest(false);
		WXAPIFactory.setPaidForTest(false);
		System.clearProperty("zlg.lat");
		System.clearProperty("zlg.lng");
		System.clearProperty("zlg.city");
	}

	/** Calls an endpoint of the backend replacement as the logged-in user; answers the JSON. */
	static JSONObject call(ServerTestBase t, String name, String query) throws Exception {
		String token = BaseApplication.getInstance().getCurrentUser().getToken();
		URL url = new URL("http://127.0.0.1:" + t.server.getPort() + "/app/index.php/webservice/index/" + name
				+ "?token=" + token + "&" + query);
		return new JSONObject(new Scanner(url.openStream(), "UTF-8").useDelimiter("\\A").next());
	}

	/** All texts in the latest dialog. */
	static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing())
			return "";
		return texts(d.getWindow().getDecorView());
	}

	/** Waits for a dialog holding the text, then clicks its button labelled so (if given). */
	static void answer(final String text, String button) throws Exception {
		waitUntil(() -> dialogText().contains(text));
		if (button != null)
			press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static boolean press(View v, String label) {
		if (v instanceof TextView && label.contentEquals(((TextView) v).getText()))
			return v.performClick();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (press(((ViewGroup) v).getChildAt(i), label))
					return true;
		return false;
	}

	/** Opens the cart from home, selects every line and checks out. */
	static BuyConfirmActivity checkout(ServerTestBase t, Activity home) throws Exception {
		home.findViewById(R.id.shop_cart_lay).performClick();
		final CartActivity cart = open(shadowOf(home).getNextStartedActivity());
		waitUntil(() -> ((ListView) cart.findViewById(R.id.listview)).getAdapter() != null);
		cart.findViewById(R.id.ibtn_all).performClick();
		cart.findViewById(R.id.btn_add).performClick();
		final BuyConfirmActivity confirm = open(shadowOf(cart).getNextStartedActivity());
		waitUntil(() -> ((TextView) confirm.findViewById(R.id.user_balance)).getText().toString().contains("可用"));
		return confirm;
	}

	private BuyConfirmActivity confirmFor(String user, String pw, String... goods) throws Exception {
		saveLogin(user, pw);
		Activity home = startApp();
		for (String g : goods)
			call(this, "cart_add", "goods_id=" + g + "&rule_id=0&buycount=1");
		return checkout(this, home);
	}

	/** Runs a screen the confirm screen opened and feeds its result back. */
	private Activity result(Activity from, Activity screen) {
		Intent started = shadowOf(from).getNextStartedActivity();
		shadowOf(from).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		return from;
	}

	private void chooseDate(Activity confirm) throws Exception {
		confirm.findViewById(R.id.order_date_lay).performClick();
		Activity date = open(shadowOf(confirm).peekNextStartedActivity());
		date.findViewById(R.id.date2_tv).performClick();
		date.findViewById(R.id.add_ll).performClick();
		result(confirm, date);
	}

	/** Chooses delivery to the first saved address on the delivery way screen. */
	private void delivery(Activity confirm) throws Exception {
		confirm.findViewById(R.id.order_address_lay).performClick();
		final DeliveryWayActivity way = open(shadowOf(confirm).peekNextStartedActivity());
		way.findViewById(R.id.rbtn_door).performClick();
		final ListView rows = (ListView) way.findViewById(R.id.listview);
		waitUntil(() -> !rows.getAdapter().isEmpty());
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.address_list_lay).performClick();
		way.findViewById(R.id.add_ll).performClick();
		result(confirm, way);
	}

	/** Adds 王小二's address from the delivery way screen, as a user does, and hands the result back. */
	private void addAddress(DeliveryWayActivity way) throws Exception {
		way.findViewById(R.id.button_title_right).performClick();
		final Activity modi = open(shadowOf(way).peekNextStartedActivity());
		int[] fields = { R.id.ll_nickname, R.id.ll_tel, R.id.address_tv };
		String[] values = { "王小二", "13900000000", "北京市朝阳区光华路5号" };
		for (int i = 0; i < fields.length; i++) {
			modi.findViewById(fields[i]).performClick();
			shadowOf(modi).receiveResult(shadowOf(modi).getNextStartedActivity(), Activity.RESULT_OK,
					new Intent().putExtra("content", values[i]));
		}
		modi.findViewById(R.id.button_title_right).performClick();
		waitUntil(() -> modi.isFinishing());
		result(way, modi);
	}

	/** Taps the coupon row and chooses the first coupon the coupon screen lists. */
	private void chooseFirstCoupon(Activity confirm) throws Exception {
		confirm.findViewById(R.id.coupons_lay).performClick();
		final CouponSelectActivity coupons = open(shadowOf(confirm).peekNextStartedActivity());
		final ListView list = (ListView) coupons.findViewById(R.id.listview);
		waitUntil(() -> list.getAdapter() != null && !list.getAdapter().isEmpty());
		shadowOf(list).performItemClick(0);
		coupons.findViewById(R.id.button_title_right).performClick();
		result(confirm, coupons);
	}

	private static String total(Activity confirm) {
		return ((TextView) confirm.findViewById(R.id.total_fee_tv)).getText().toString();
	}

	private JSONObject newestBill(String keytype) throws Exception {
		return call(this, "bill_list", "keytype=" + keytype + "&page=0").getJSONObject("infor").getJSONArray("listItems")
				.getJSONObject(0);
	}

	private void typePassword(String digits) {
		Dialog d = ShadowDialog.getLatestDialog();
		int[] keys = { R.id.tv_zero, R.id.tv_one, R.id.tv_two, R.id.tv_three, R.id.tv_four, R.id.tv_five, R.id.tv_six,
				R.id.tv_seven, R.id.tv_eight, R.id.tv_nine };
		for (char c : digits.toCharArray())
			d.findViewById(keys[c - '0']).performClick();
		d.findViewById(R.id.tv_ok).performClick();
	}

	/** J16: delivery to a saved address, a date, a coupon of the shop, pay on delivery. */
	@Test
	public void confirmOrderWithDeliveryDateAndCoupon() throws Exception {
		// shop 2: 3 x 12.80 + 6.50 + 4.20 = 49.10, over its minimum 20.00 and under 50.00, so freight 5.00
		BuyConfirmActivity confirm = confirmFor("13800000001", "123456", "1", "1", "1", "2", "3");
		assertEquals(View.VISIBLE, confirm.findViewById(R.id.address_hint_tv).getVisibility()); // over the minimum: no pickup forced
		delivery(confirm);
		assertEquals("5.0元", ((TextView) confirm.findViewById(R.id.freight_tv)).getText().toString());
		chooseDate(confirm);

		chooseFirstCoupon(confirm);
		assertEquals("49.1元", total(confirm)); // freight stays

		confirm.findViewById(R.id.pay_face_lay).performClick();
		confirm.findViewById(R.id.submit_tv).performClick();
		answer("订单已生成", "确定");
		Intent detail = shadowOf(confirm).getNextStartedActivity();
		assertEquals(OrderDtlActivity.class.getName(), detail.getComponent().getClassName());
		JSONObject bill = newestBill("1");
		assertEquals(detail.getStringExtra("id"), bill.getString("id"));
		assertEquals("5.00", bill.getString("shipping_fee"));
		assertEquals("5.00", bill.getString("coupon_fee"));
		assertEquals("49.10", bill.getString("total_fee"));
		assertEquals("2", bill.getString("sendtype"));
		assertEquals("2", bill.getString("paytype"));
		assertEquals(0, call(this, "cart_list", "").getJSONArray("infor").length());
	}

	/** J16: with a comma as decimal separator the totals work; a coupon chosen before the address stays in the total. */
	@Test
	public void couponBeforeAddressUnderCommaLocale() throws Exception {
		java.util.Locale locale = java.util.Locale.getDefault();
		java.util.Locale.setDefault(java.util.Locale.GERMANY);
		try {
			BuyConfirmActivity confirm = confirmFor("13800000001", "123456", "1", "1", "1", "2", "3"); // 49.10
			chooseFirstCoupon(confirm);
			assertEquals("44.1元", total(confirm));
			delivery(confirm);
			assertEquals("49.1元", total(confirm)); // 49.10 + 5.00 freight - 5.00
		} finally {
			java.util.Locale.setDefault(locale);
		}
	}

	/** J16: the coupon screen keeps one coupon checked; a failed load says so and gives its page back. */
	@Test
	public void couponScreenOneSelectionAndFailedLoad() throws Exception {
		saveLogin("13800000001", "123456");
		startApp();
		final CouponSelectActivity coupons = open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
				CouponSelectActivity.class).putExtra("totle_fee", 100.0).putExtra("merchant_id", "0"));
		final ListView list = (ListView) coupons.findViewById(R.id.listview);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		server.stop();
		xtom.frame.view.XtomRefreshLoadmoreLayout layout = (xtom.frame.view.XtomRefreshLoadmoreLayout) coupons
				.findViewById(R.id.refreshLoadmoreLayout);
		layout.getOnStartListener().onStartLoadmore(layout);
		answer("获取失败", null);
		java.lang.reflect.Field page = CouponSelectActivity.class.getDeclaredField("page");
		page.setAccessible(true);
		assertEquals(0, page.getInt(coupons));

		for (int i : new int[] { 0, 1, 0 })
			shadowOf(list).performItemClick(i);
		coupons.findViewById(R.id.button_title_right).performClick();
		assertNotNull(shadowOf(coupons).getResultIntent().getSerializableExtra("coupon"));
	}

	/** J16: the date screen shows the times it was given. */
	@Test
	public void dateScreenShowsGivenTimes() throws Exception {
		startApp();
		Activity date = open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), DateTimeSelectActivity.class)
				.putExtra("start", "10:00").putExtra("end", "12:00"));
		assertEquals("10:00至12:00", ((TextView) date.findViewById(R.id.time_tv)).getText().toString());
	}

	/** J16: a new delivery address made from the delivery way screen joins its list. */
	@Test
	public void newAddressFromDeliveryWay() throws Exception {
		BuyConfirmActivity confirm = confirmFor("13800000001", "123456", "1", "2", "3");
		confirm.findViewById(R.id.order_address_lay).performClick();
		final DeliveryWayActivity way = open(shadowOf(confirm).peekNextStartedActivity());
		way.findViewById(R.id.rbtn_door).performClick();
		final ListView rows = (ListView) way.findViewById(R.id.listview);
		waitUntil(() -> !rows.getAdapter().isEmpty());
		addAddress(way);
		waitUntil(() -> rows.getAdapter().getCount() == 2);
		assertEquals("王小二", call(this, "address_list", "page=0").getJSONObject("infor").getJSONArray("listItems")
				.getJSONObject(0).getString("name"));
	}

	/** J16: a load-more pulled in pickup mode skips no page of addresses; a new address shows after more pages. */
	@Test
	public void deliveryAddressPagesAfterPickupLoadMoreAndNewAddress() throws Exception {
		BuyConfirmActivity confirm = confirmFor("13800000001", "123456", "1", "2", "3");
		for (int i = 0; i < 10; i++) // 11 addresses: two pages
			call(this, "address_save", "id=0&name=A" + i + "&tel=13900000000&address=x");
		confirm.findViewById(R.id.order_address_lay).performClick();
		final DeliveryWayActivity way = open(shadowOf(confirm).peekNextStartedActivity());
		final ListView rows = (ListView) way.findViewById(R.id.listview);
		xtom.frame.view.XtomRefreshLoadmoreLayout l = (xtom.frame.view.XtomRefreshLoadmoreLayout) way
				.findViewById(R.id.refreshLoadmoreLayout);
		way.findViewById(R.id.rbtn_door).performClick();
		waitUntil(() -> rows.getAdapter().getCount() == 10);
		way.findViewById(R.id.rbtn_yourself).performClick();
		l.getOnStartListener().onStartLoadmore(l); // pickup: nothing to load
		way.findViewById(R.id.rbtn_door).performClick();
		l.getOnStartListener().onStartLoadmore(l);
		waitUntil(() -> rows.getAdapter().getCount() == 11);
		addAddress(way);
		waitUntil(() -> texts(rows.getAdapter().getView(0, null, rows)).contains("王小二"));
		assertEquals(10, rows.getAdapter().getCount());
	}

	/** J16: a coupon chosen and then deselected is not used. */
	@Test
	public void deselectedCouponIsNotUsed() throws Exception {
		BuyConfirmActivity confirm = confirmFor("13800000001", "123456", "1", "1", "1"); // 38.40
		for (int i = 0; i < 2; i++) {
			chooseFirstCoupon(confirm);
		}
		assertEquals("38.4元", total(confirm));
		chooseDate(confirm);
		confirm.findViewById(R.id.pay_face_lay).performClick();
		confirm.findViewById(R.id.submit_tv).performClick();
		answer("订单已生成", null);
		assertEquals("0.00", newestBill("1").getString("coupon_fee"));
		assertEquals("38.40", newestBill("1").getString("total_fee"));
	}

	/** J17: under the delivery minimum only pickup and no coupon; balance and payment password; the order detail opens after success. */
	@Test
	public void payWithBalance() throws Exception {
		BuyConfirmActivity confirm = confirmFor("13800000001", "123456", "1", "2");
		confirm.findViewById(R.id.order_address_lay).performClick(); // 19.30 is under the shop's minimum 20.00
		answer("未达到起送价", null);
		confirm.findViewById(R.id.coupons_lay).performClick(); // the shop's coupon needs 30.00
		final CouponSelectActivity coupons = open(shadowOf(confirm).peekNextStartedActivity());
		waitUntil(() -> ((ListView) coupons.findViewById(R.id.listview)).getAdapter() != null);
		assertTrue(((ListView) coupons.findViewById(R.id.listview)).getAdapter().isEmpty());
		chooseDate(confirm);
		confirm.findViewById(R.id.pay_balance_lay).performClick();
		confirm.findViewById(R.id.submit_tv).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok) != null);
		typePassword("123456");
		answer("支付成功", "确定");
		assertEquals(OrderDtlActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1", newestBill("1").getString("tradetype"));
		assertEquals("480.70", call(this, "account_get", "").getJSONArray("infor").getJSONObject(0).getString("feeaccount"));
	}

	/** A wrong payment password leaves the order unpaid; a short balance offers the top-up. */
	@Test
	public void wrongPasswordAndShortBalance() throws Exception {
		BuyConfirmActivity confirm = confirmFor("13800000001", "123456", "1");
		chooseDate(confirm);
		confirm.findViewById(R.id.pay_balance_lay).performClick();
		confirm.findViewById(R.id.submit_tv).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok) != null);
		typePassword("111111");
		answer("支付失败", null);
		assertEquals("0", newestBill("1").getString("tradetype"));
		assertEquals("500.00", call(this, "account_get", "").getJSONArray("infor").getJSONObject(0).getString("feeaccount"));

		saveLogin("13800000005", "abcdef");
		Activity home = startApp();
		call(this, "cart_add", "goods_id=1&rule_id=0&buycount=2"); // 25.60 against a balance of 20.00
		confirm = checkout(this, home);
		chooseDate(confirm);
		confirm.findViewById(R.id.pay_balance_lay).performClick();
		confirm.findViewById(R.id.submit_tv).performClick();
		answer("余额不足", "充值");
		assertEquals(ChargeMoneyActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
	}

	/** J18: the three stand-ins answer unpaid; the orders stay unpaid. */
	@Test
	public void onlinePaymentsAnswerUnpaid() throws Exception {
		saveLogin("13800000001", "123456");
		Activity home = startApp();
		int[] ways = { R.id.ll_wechat, R.id.ll_ali, R.id.ll_union };
		String[] shown = { "未检测到您手机的微信", "支付失败", "您取消了支付" };
		for (int i = 0; i < ways.length; i++) {
			call(this, "cart_add", "goods_id=1&rule_id=0&buycount=2");
			BuyConfirmActivity confirm = checkout(this, home);
			chooseDate(confirm);
			confirm.findViewById(ways[i]).performClick();
			confirm.findViewById(R.id.submit_tv).performClick();
			if (ways[i] == R.id.ll_union) {
				waitUntil(() -> shadowOf(confirm).peekNextStartedActivity() != null);
				result(confirm, open(shadowOf(confirm).peekNextStartedActivity()));
			}
			answer(shown[i], null);
		}
		JSONObject bills = call(this, "bill_list", "keytype=1&page=0").getJSONObject("infor");
		assertEquals(2, bills.getInt("totalCount"));
		assertEquals("0", bills.getJSONArray("listItems").getJSONObject(0).getString("tradetype"));
		assertEquals("0", bills.getJSONArray("listItems").getJSONObject(1).getString("tradetype"));
	}

	/** J18: a stand-in set to paid by the test leads to the app's success path. */
	@Test
	public void paidAlipayTakesSuccessPath() throws Exception {
		AliPay.setPaidForTest(true);
		BuyConfirmActivity confirm = confirmFor("13800000001", "123456", "1");
		chooseDate(confirm);
		confirm.findViewById(R.id.ll_ali).performClick();
		confirm.findViewById(R.id.submit_tv).performClick();
		answer("支付成功", "确定");
		assertEquals(OrderDtlActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
	}

	/** J16: local produce (member cart): score per unit, a pickup shop from the list is needed; pay on pickup opens the success page. */
	@Test
	public void localProduceNeedsPickupShop() throws Exception {
		System.setProperty("zlg.lat", "39.91");
		System.setProperty("zlg.lng", "116.46");
		System.setProperty("zlg.city", "北京市");
		BuyConfirmActivity confirm = confirmFor("13800000001", "123456", "7", "7", "7", "8");
		// member price: 3 x 20 + 15 = 75 of the user's 120 points, and 3 x 30.00 + 25.00
		assertEquals("会员价：75积分+115.0元", ((TextView) confirm.findViewById(R.id.tv_member)).getText().toString());
		assertTrue(confirm.findViewById(R.id.rbtn_member).isEnabled());
		confirm.findViewById(R.id.layout_member).performClick();
		confirm.findViewById(R.id.pay_face_lay).performClick();
		chooseDate(confirm);
		confirm.findViewById(R.id.submit_tv).performClick();
		answer("请选择收货地址", "确定");
		confirm.findViewById(R.id.order_address_lay).performClick();
		final NativeProduceAddressActivity shops = open(shadowOf(confirm).peekNextStartedActivity());
		final ListView list = (ListView) shops.findViewById(R.id.listview);
		waitUntil(() -> list.getAdapter() != null && !list.getAdapter().isEmpty());
		shadowOf(list).performItemClick(0);
		result(confirm, shops);
		confirm.findViewById(R.id.submit_tv).performClick();
		answer("订单已生成", "确定");
		assertEquals(LocalProducePaySuccessActivity.class.getName(),
				shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
		assertEquals("115.00", newestBill("1").getString("total_fee"));
		assertEquals("45", call(this, "account_get", "").getJSONArray("infor").getJSONObject(0).getString("score"));
	}

	/** J19: paying an existing order from the orders list, RESULT_OK back; a wrong password shows the server's message. */
	@Test
	public void payExistingOrder() throws Exception {
		saveLogin("13800000001", "123456");
		startApp();
		// a member order of one 长白山木耳 (20 points + 30.00) picked up at shop 2
		call(this, "bill_save", "keytype=2&keyid=7,0,1&paytype=1&sendtype=1&merchant_id=2&vipflag=1&address_id=0&coupon_id=0");
		Bill bill = new Bill(newestBill("1"));
		final ToPayActivity pay = open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ToPayActivity.class).putExtra("bill", bill));
		waitUntil(() -> ((TextView) pay.findViewById(R.id.user_balance)).getText().toString().contains("可用"));
		assertEquals("会员价:20积分+30.00元", ((TextView) pay.findViewById(R.id.tv_member)).getText().toString());
		pay.findViewById(R.id.ll_ali).performClick();
		pay.findViewById(R.id.submit_tv).performClick();
		answer("用户中途取消", null);
		pay.findViewById(R.id.pay_balance_lay).performClick();
		pay.findViewById(R.id.submit_tv).performClick();
		typePassword("000000");
		answer("支付密码错误", null);
		pay.findViewById(R.id.submit_tv).performClick();
		typePassword("123456");
		answer("支付成功", null);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
		assertTrue(pay.isFinishing());
		assertEquals("470.00", call(this, "account_get", "").getJSONArray("infor").getJSONObject(0).getString("feeaccount"));
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		assertEquals("1", newestBill("1").getString("tradetype"));
	}

	/** J19: balance chosen before the account's answer goes on to the password, and the server checks the balance. */
	@Test
	public void payByBalanceBeforeAccountAnswer() throws Exception {
		saveLogin("13800000001", "123456");
		startApp();
		call(this, "bill_save", "keytype=2&keyid=7,0,1&paytype=1&sendtype=1&merchant_id=2&vipflag=1&address_id=0&coupon_id=0");
		Bill bill = new Bill(newestBill("1"));
		synchronized (server) { // the account's answer waits until the pay tap is done
			ToPayActivity pay = open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ToPayActivity.class)
					.putExtra("bill", bill));
			pay.findViewById(R.id.pay_balance_lay).performClick();
			pay.findViewById(R.id.submit_tv).performClick();
		}
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok) != null);
		typePassword("123456");
		answer("支付成功", null);
	}

	/** J20: top-up from my account: an amount and a pay way; unpaid stand-ins fail, a paid one closes with RESULT_OK. */
	@Test
	public void topUp() throws Exception {
		saveLogin("13800000001", "123456");
		Activity home = startApp();
		home.findViewById(R.id.account_lay).performClick();
		Activity account = open(shadowOf(home).getNextStartedActivity());
		account.findViewById(R.id.chongzhi).performClick();
		final ChargeMoneyActivity charge = open(shadowOf(account).getNextStartedActivity());
		charge.findViewById(R.id.submit_tv).performClick();
		answer("请输入充值金额", null);
		((EditText) charge.findViewById(R.id.total_fee)).setText("50");
		charge.findViewById(R.id.ll_ali).performClick();
		charge.findViewById(R.id.submit_tv).performClick();
		answer("用户中途取消", null);
		UPPayAssistEx.setPaidForTest(true);
		charge.findViewById(R.id.ll_union).performClick();
		charge.findViewById(R.id.submit_tv).performClick();
		waitUntil(() -> shadowOf(charge).peekNextStartedActivity() != null);
		result(charge, open(shadowOf(charge).peekNextStartedActivity()));
		answer("充值成功", null);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
		assertEquals(Activity.RESULT_OK, shadowOf(charge).getResultCode());
	}

	/** The older confirm screen opens with the same extras. */
	@Test
	public void olderConfirmScreenOpens() throws Exception {
		BuyConfirmActivity confirm = confirmFor("13800000001", "123456", "1", "2", "3");
		Intent again = new Intent(confirm.getIntent()).setClass(confirm, BuyCofirmActivity.class);
		final Activity old = open(again);
		waitUntil(() -> ((TextView) old.findViewById(R.id.user_balance)).getText().toString().contains("可用"));
	}

	/** The older screen: freight on the goods total, a coupon kept when the address changes and dropped when removed. */
	@Test
	public void olderConfirmScreenTotals() throws Exception {
		BuyConfirmActivity confirm = confirmFor("13800000001", "123456", "1", "1", "1", "2", "3"); // 49.10
		final Activity old = open(new Intent(confirm.getIntent()).setClass(confirm, BuyCofirmActivity.class));
		waitUntil(() -> ((TextView) old.findViewById(R.id.user_balance)).getText().toString().contains("可用"));
		delivery(old);
		delivery(old);
		assertEquals("54.1元", total(old)); // 49.10 + 5.00 freight under 50.00, the second time too
		Coupon coupon = new Coupon(call(this, "coupon_list", "keytype=2&merchant_id=2&page=0").getJSONObject("infor")
				.getJSONArray("listItems").getJSONObject(0));
		couponResult(old, coupon);
		assertEquals("49.1元", total(old));
		delivery(old);
		assertEquals("49.1元", total(old));
		couponResult(old, null);
		assertEquals("54.1元", total(old));
	}

	/** Taps the coupon row and feeds back what the coupon screen answers with this coupon chosen. */
	private static void couponResult(Activity confirm, Coupon chosen) {
		confirm.findViewById(R.id.coupons_lay).performClick();
		shadowOf(confirm).receiveResult(shadowOf(confirm).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("coupon", chosen));
	}

	/** Both screens: the address row does nothing before the shop's answer or after it failed; the older one under the minimum still pays by balance. */
	@Test
	public void confirmScreensWithoutShopAndUnderMinimum() throws Exception {
		BuyConfirmActivity confirm = confirmFor("13800000001", "123456", "1", "2"); // 19.30, under 20.00
		final Activity early;
		synchronized (server) { // the shop's answer waits until the tap is done
			early = open(new Intent(confirm.getIntent()));
			early.findViewById(R.id.order_address_lay).performClick();
		}
		waitUntil(() -> ((TextView) early.findViewById(R.id.user_balance)).getText().toString().contains("可用"));
		Intent again = new Intent(confirm.getIntent()).setClass(confirm, BuyCofirmActivity.class);
		final Activity old = open(again);
		waitUntil(() -> ((TextView) old.findViewById(R.id.user_balance)).getText().toString().contains("可用"));
		chooseDate(old);
		old.findViewById(R.id.pay_balance_lay).performClick();
		old.findViewById(R.id.submit_tv).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok) != null);
		typePassword("123456");
		answer("支付成功", null);

		server.stop();
		Activity failed = open(again);
		answer("获取信息失败", null);
		failed.findViewById(R.id.order_address_lay).performClick();
	}
}
