/*
 * Drives the member screens under Robolectric against the server that ServerTestBase runs:
 * coupons, credit score, level, notices, the account and withdrawals. Each test signs a user in
 * through home(), reaches a screen with go() or open(), and waits with waitUntil for the answers
 * before it checks rows, texts, toasts or dialogs. Screens started for a result get their result
 * through back(), which takes the parent's for-result intents in the order the children were
 * started. Some tests add data first through PayTest.call or post(). Load-more tests make one page
 * fail, by turning the network off or stopping the server, and then check that the next request
 * asks for that same page.
 */
package com.welvatro.zlg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.welvatro.zlg.activity.*;

import zlgserver.Server;

/** J29-J33: coupons, credit score, level, notices, my account and withdrawals. */
public class MemberTest extends ServerTestBase {

	/**
	 * Saves the login before startApp, so the app comes up with this user already signed in;
	 * returns the first screen it opens.
	 */
	private Activity home(String user, String pw) throws Exception {
		saveLogin(user, pw);
		return startApp();
	}

	/** Clicks a view and opens the screen it starts. */
	private static <T extends Activity> T go(Activity from, int id) throws Exception {
		// The click must start a screen; getNextStartedActivity pops that intent, so each go()
		// uses up one started intent of the source screen.
		from.findViewById(id).performClick();
		return open(shadowOf(from).getNextStartedActivity());
	}

	/** Hands a finished child's result back to its parent, as the system does. */
	private static void back(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		// Pops the parent's oldest for-result intent, so back() calls must follow the order the
		// children were started; an intent only peeked by started() is still in that queue.
		Intent started = shadowOf(parent).getNextStartedActivityForResult().intent;
		// Delivers the child's result code and data to the parent, as onActivityResult would get
		// them.
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Waits for the answer that starts a screen of that class and opens it (the started list is shared, never empty here). */
	private static <T extends Activity> T started(Activity from, Class<T> cls) throws Exception {
		// The screen is started from a network answer, so this polls; peeking leaves the intent
		// queued so a later back() can pop it.
		waitUntil(() -> cls.getName().equals(shadowOf(from).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
		return open(shadowOf(from).peekNextStartedActivityForResult().intent);
	}

	private static void later(int seconds) {
		// Moves the main looper's clock forward and runs every task due by then, such as a screen
		// that finishes after a delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Gives "" when no dialog has been shown or the latest one is closed, so a waitUntil on
		// contains() keeps polling until the wanted dialog is up.
		return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
	}

	/** Taps the item or button of the latest dialog that shows this text. */
	private static void tap(String text) {
		// Searches only the latest dialog, so the sheet or confirm box must be the last one shown.
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
	}

	private static String row(ListView list, int i) {
		// Builds a new row for position i with no recycled view and joins its texts, so the check
		// does not depend on what is on screen.
		return texts(list.getAdapter().getView(i, null, list));
	}

	private static int rows(ListView list) {
		// Counts real rows: no adapter yet, an empty adapter, or a first view that is a lone text
		// view all give 0; otherwise the adapter's count.
		ListAdapter a = list.getAdapter();
		// an empty list shows one bare text row
		return a == null || a.isEmpty() || !(a.getView(0, null, list) instanceof ViewGroup) ? 0 : a.getCount();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void couponsTabsAndLoadMore() throws Exception {
		// The seller account opens the coupon screen from its home page.
		final CouponsActivity c = go(home("13800000002", "123456"), R.id.coupons_lay);
		final View vp = c.findViewById(R.id.viewpager);
		// Pages are found by tag: 0 holds the user's own coupons, 1 the coupons the shop issued.
		final ListView mine = (ListView) vp.findViewWithTag(0).findViewById(R.id.listview);
		waitUntil(() -> mine.getAdapter() != null);
		assertEquals(0, rows(mine)); // the seller holds no coupon
		// Switching to the shop tab makes page 1 load; its adapter only appears once the answer is
		// in.
		c.findViewById(R.id.tv_merchant_coupons).performClick();
		final ListView issued = (ListView) vp.findViewWithTag(1).findViewById(R.id.listview);
		waitUntil(() -> issued.getAdapter() != null);
		assertEquals(1, rows(issued));
		assertTrue(row(issued, 0).contains("满30减5"));
		xtom.frame.view.XtomRefreshLoadmoreLayout l = (xtom.frame.view.XtomRefreshLoadmoreLayout) vp.findViewWithTag(1)
				.findViewById(R.id.refreshLoadmoreLayout);
		// Calls the listener directly instead of dragging; with one coupon there is no second
		// page, so the end toast comes and the count stays 1.
		l.getOnStartListener().onStartLoadmore(l);
		waitUntil(() -> "已经到最后啦".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, rows(issued));
	}

	@Test
	public void couponsLoadMoreAfterAFailureAndAfterARefresh() throws Exception {
		Activity home = home("13800000002", "123456");
		for (int i = 0; i < 10; i++) // the shop's coupons fill a page and one more
			PayTest.call(this, "coupon_add", "name=c" + i + "&type=1&amount=5&minamount=30&startdate=2026-01-01&enddate=2030-12-31");
		CouponsActivity c = go(home, R.id.coupons_lay);
		c.findViewById(R.id.tv_merchant_coupons).performClick();
		View page = c.findViewById(R.id.viewpager).findViewWithTag(1);
		final ListView issued = (ListView) page.findViewById(R.id.listview);
		xtom.frame.view.XtomRefreshLoadmoreLayout l = (xtom.frame.view.XtomRefreshLoadmoreLayout) page
				.findViewById(R.id.refreshLoadmoreLayout);
		// With the coupon already seeded the shop has eleven, so the first page shows 10 and the
		// second holds 1.
		waitUntil(() -> rows(issued) == 10);
		// a load-more that fails ends, and the next one asks for the same page
		network(false);
		loadMore(issued, l);
		// The loading text is gone after the failure, so the failed load-more has ended instead of
		// hanging.
		assertFalse(texts(l).contains("正在加载"));
		network(true);
		loadMore(issued, l);
		// Waits for either a new row or a toast, so a wrong answer fails on the assert below
		// rather than timing out.
		waitUntil(() -> rows(issued) == 11 || ShadowToast.getTextOfLatestToast() != null);
		// Eleven rows mean the retry asked again for the second page; skipping it would leave 10.
		assertEquals(11, rows(issued));
		// the end of the list turns load-more off until a refresh
		loadMore(issued, l);
		waitUntil(() -> "已经到最后啦".equals(ShadowToast.getTextOfLatestToast()));
		// A refresh loads only the first page again, 10 rows.
		l.getOnStartListener().onStartRefresh(l);
		waitUntil(() -> rows(issued) == 10);
		// Selecting the last of those 10 rows and pulling up shows the loading text again, so the
		// refresh cleared the end state.
		issued.setSelection(9);
		later(1);
		drag(l, 400, 300, 100, 100);
		assertTrue(texts(l).contains("正在加载"));
	}

	/** Scrolls the list to its end, drags up there and lets the answer come. */
	private static void loadMore(ListView list, View layout) {
		// A pull only starts a load-more when the list is at its last row; the one-second idles
		// let the scroll settle and the answer arrive.
		list.setSelection(list.getCount() - 1);
		later(1);
		drag(layout, 400, 300, 100, 100);
		later(1);
	}

	@Test
	public void aRecycledCouponRowShowsTheTermsOfItsCoupon() throws Exception {
		java.util.ArrayList<com.welvatro.zlg.model.Coupon> l = new java.util.ArrayList<com.welvatro.zlg.model.Coupon>();
		for (String min : new String[] { "0", "30" })
			l.add(new com.welvatro.zlg.model.Coupon(new JSONObject().put("name", "券").put("fee", "5").put("minfee", min).put("useflag", "0")));
		com.welvatro.zlg.adapter.CouponsAdapter a = new com.welvatro.zlg.adapter.CouponsAdapter(RuntimeEnvironment.getApplication(), l, 0, 0);
		// The view drawn for position 0 (minfee 0) is passed back as convertView for position 1,
		// as a list recycles rows; the row must then show 30 with min_fee visible, whatever the
		// first binding set.
		View row = a.getView(1, a.getView(0, null, null), null);
		assertTrue(texts(row).contains("最低消费：|30|"));
		assertEquals(View.VISIBLE, row.findViewById(R.id.min_fee).getVisibility());
	}

	@Test
	public void creditScoreShowsScoreAndHistory() throws Exception {
		Activity home = home("13800000001", "123456");
		// a member order of one 长白山木耳 takes 20 of the 120 points
		PayTest.call(this, "bill_save", "keytype=2&keyid=7,0,1&paytype=1&sendtype=1&merchant_id=2&vipflag=1&address_id=0&coupon_id=0");
		// The account starts at 120 points, so the 20 taken leave 100.
		final CreditScoreActivity c = go(home, R.id.layout_credit);
		final ListView list = (ListView) c.findViewById(R.id.listview);
		waitUntil(() -> list.getAdapter() != null);
		assertEquals("100", text(c, R.id.tv_score));
		// Three records, newest first: the points spent, then the points earned.
		assertEquals(3, rows(list));
		assertTrue(row(list, 0).contains("会员购买使用积分") && row(list, 0).contains("- 20|"));
		assertTrue(row(list, 1).contains("购物获得积分") && row(list, 1).contains("+ 20|"));
	}

	@Test
	public void creditScoreLoadMoreAfterAFailureAndAtTheEnd() throws Exception {
		Activity home = home("13800000001", "123456");
		for (int i = 0; i < 9; i++) { // nine paid orders: eleven records, a page and one more
			// Each order buys goods 4 from shop 3 and gets its id from bill_ids.
			String bill = PayTest.call(this, "bill_save", "keytype=2&keyid=4,0,1&paytype=1&sendtype=1&merchant_id=3")
					.getJSONArray("infor").getJSONObject(0).getString("bill_ids");
			// Paying with the pay password adds one record per order; with the two already there
			// that makes 11, a page of 10 and one more.
			PayTest.call(this, "feeaccount_remove", "keyid=" + bill + "&paypassword=123456");
		}
		final CreditScoreActivity c = go(home, R.id.layout_credit);
		final ListView list = (ListView) c.findViewById(R.id.listview);
		xtom.frame.view.XtomRefreshLoadmoreLayout l = (xtom.frame.view.XtomRefreshLoadmoreLayout) c.findViewById(R.id.layout_refresh);
		waitUntil(() -> rows(list) == 10);
		// a refresh or load-more that fails ends
		network(false);
		drag(l, 100, 200, 400, 400); // down at the top: a refresh
		later(1);
		// The failed refresh must end, or the header would keep its refreshing text.
		assertFalse(texts(l).contains("正在刷新"));
		loadMore(list, l);
		assertFalse(texts(l).contains("正在加载"));
		network(true);
		// the next load-more asks for the failed page, and the empty page after it keeps the list
		for (int i = 0; i < 2; i++) {
			// Each load-more shows a dialog; waiting until the latest one closes marks that answer
			// as handled before the next request starts.
			l.getOnStartListener().onStartLoadmore(l);
			waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		}
		// The first pass fetched the failed second page (11 rows); the second got an empty page,
		// which must neither hide nor clear the list.
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(11, rows(list));
	}

	@Test
	public void levelAndItsPage() throws Exception {
		final LevelActivity l = go(home("13800000001", "123456"), R.id.layout_level);
		waitUntil(() -> text(l, R.id.tv_total_score).length() > 0);
		assertEquals("13800000001", text(l, R.id.tv_phone));
		// The current points carry the separator that comes before the total, "120/" against
		// "200".
		assertEquals("120/", text(l, R.id.tv_curent_score));
		assertEquals("200", text(l, R.id.tv_total_score));
		assertEquals(View.VISIBLE, l.findViewById(R.id.iv_level_2).getVisibility());
		// The right title button opens the level rules in a web view; the URL it loaded is then
		// fetched directly to check the server serves a page.
		AboutUsActivity page = go(l, R.id.button_title_right1);
		String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(url.endsWith("webview/parm/viplevel"));
		assertTrue(get(url).contains("<html"));
	}

	@Test
	public void noticesOpenMarksReadAndAllRead() throws Exception {
		final NoticeActivity n = go(home("13800000001", "123456"), R.id.notice_lay);
		final ListView list = (ListView) n.findViewById(R.id.listview);
		waitUntil(() -> list.getAdapter() != null);
		assertEquals(2, rows(list));
		// Clicking a new row view runs the adapter's click handler, which opens the notice and
		// marks it read.
		list.getAdapter().getView(0, null, list).performClick();
		Intent info = shadowOf(n).getNextStartedActivity();
		assertEquals(NoticeInfoActivity.class.getName(), info.getComponent().getClassName());
		assertTrue(text(open(info), R.id.content).contains("满30减5"));
		// Waits until row 0 redraws with its unread dot gone; the text check keeps the empty
		// placeholder row from passing.
		waitUntil(() -> !row(list, 0).isEmpty() && list.getAdapter().getView(0, null, list).findViewById(R.id.point)
				.getVisibility() == View.GONE);
		// Only the opened notice is read; the other keeps its dot until all are marked.
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.point).getVisibility());
		n.findViewById(R.id.button_title_right1).performClick();
		// The menu item opens a confirm box whose button sends the request.
		tap("全部设为已读");
		tap("确定");
		waitUntil(() -> list.getAdapter().getView(1, null, list).findViewById(R.id.point).getVisibility() == View.GONE);
		// the server keeps it: a new visit shows both read
		final NoticeActivity again = open(new Intent(n, NoticeActivity.class));
		final ListView list2 = (ListView) again.findViewById(R.id.listview);
		waitUntil(() -> list2.getAdapter() != null);
		for (int i = 0; i < 2; i++)
			assertEquals(View.GONE, list2.getAdapter().getView(i, null, list2).findViewById(R.id.point).getVisibility());
	}

	@Test
	public void noticesLoadMoreAfterAFailureAsksForTheSamePage() throws Exception {
		// Signs the seller in over raw HTTP to get a token for coupon_add.
		String token = new JSONObject(post("client_login", "username=13800000002&password=123456&devicetype=2"))
				.getJSONArray("infor").getJSONObject(0).getString("token");
		for (int i = 0; i < 10; i++) // each coupon the shop gives brings the buyer a notice: twelve in all
			post("coupon_add", "token=" + token + "&name=券" + i + "&type=2&amount=5&minamount=30&startdate=2026-01-01&enddate=2030-12-31");
		NoticeActivity n = go(home("13800000001", "123456"), R.id.notice_lay);
		final ListView list = (ListView) n.findViewById(R.id.listview);
		xtom.frame.view.XtomRefreshLoadmoreLayout l = (xtom.frame.view.XtomRefreshLoadmoreLayout) n.findViewById(R.id.refreshLoadmoreLayout);
		// The buyer has 12 notices, so the first page shows 10.
		waitUntil(() -> rows(list) == 10);
		network(false);
		drag(l, 100, 200, 400, 400); // a refresh that fails ends
		later(1);
		assertFalse(texts(l).contains("正在刷新"));
		// A load-more while offline fails; the idle lets that failure be handled before the
		// network returns.
		l.getOnStartListener().onStartLoadmore(l);
		later(1);
		network(true);
		// The retry must ask for the failed page again, bringing the list to 12.
		l.getOnStartListener().onStartLoadmore(l);
		waitUntil(() -> rows(list) == 12 || ShadowToast.getTextOfLatestToast() != null);
		assertEquals(12, rows(list));
	}

	@Test
	public void allReadAfterAFailedFirstLoad() throws Exception {
		Activity home = home("13800000001", "123456");
		network(false);
		// The first load fails offline and shows its error dialog.
		NoticeActivity n = go(home, R.id.notice_lay);
		later(1);
		assertTrue(dialogText().contains("获取消息列表失败"));
		network(true);
		// Marking all read after that load must still work and leave the screen open, though the
		// list never loaded.
		n.findViewById(R.id.button_title_right1).performClick();
		tap("全部设为已读");
		tap("确定");
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(n.isFinishing());
	}

	@Test
	public void longPressOnANoticeIsConsumed() throws Exception {
		NoticeActivity n = go(home("13800000001", "123456"), R.id.notice_lay);
		final ListView list = (ListView) n.findViewById(R.id.listview);
		waitUntil(() -> list.getAdapter() != null);
		// a long press left unconsumed lets the click follow it: the notice is read and opened
		assertTrue(list.getChildAt(0).performLongClick());
		assertTrue(dialogText().contains("确定要删除该信息"));
	}

	@Test
	public void orderNoticeOpensOrderAndNoUserGoesToStart() throws Exception {
		// another buyer orders from shop 2: its seller gets an order notice
		String token = new JSONObject(post("client_login", "username=13800000005&password=abcdef&devicetype=2"))
				.getJSONArray("infor").getJSONObject(0).getString("token");
		// The raw request gives no coupon; the new order's id comes back in bill_ids.
		String bill = new JSONObject(post("bill_save", "token=" + token + "&keytype=2&keyid=1,0,2&sendtype=1&paytype=2"))
				.getJSONArray("infor").getJSONObject(0).getString("bill_ids");
		NoticeActivity n = go(home("13800000002", "123456"), R.id.notice_lay);
		final ListView list = (ListView) n.findViewById(R.id.listview);
		waitUntil(() -> list.getAdapter() != null);
		// The seller's first notice is about this order; clicking it opens the order detail with
		// that id.
		list.getAdapter().getView(0, null, list).performClick();
		Intent order = shadowOf(n).getNextStartedActivity();
		assertEquals(OrderDtlActivity.class.getName(), order.getComponent().getClassName());
		assertEquals(bill, order.getStringExtra("id"));
		// logged out: the screen sends the user to StartActivity
		BaseApplication.getInstance().setUser(null);
		NoticeActivity none = open(new Intent(n, NoticeActivity.class));
		// With no user the screen finishes at once and starts StartActivity.
		assertTrue(none.isFinishing());
		assertEquals(StartActivity.class.getName(), shadowOf(none).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void deleteOneThenClearAll() throws Exception {
		final NoticeActivity n = go(home("13800000001", "123456"), R.id.notice_lay);
		final ListView list = (ListView) n.findViewById(R.id.listview);
		waitUntil(() -> list.getAdapter() != null);
		// A long press on the first row, then confirm, deletes one of the two notices; the welcome
		// notice is left.
		list.getChildAt(0).performLongClick();
		tap("确定");
		waitUntil(() -> rows(list) == 1);
		assertTrue(row(list, 0).contains("欢迎使用"));
		// A new visit reloads from the server, so the delete was stored there.
		NoticeActivity again = open(new Intent(n, NoticeActivity.class));
		final ListView list2 = (ListView) again.findViewById(R.id.listview);
		waitUntil(() -> list2.getAdapter() != null);
		assertEquals(1, rows(list2));
		again.findViewById(R.id.button_title_right1).performClick();
		// Clear all empties the list, and a third visit shows it stayed empty.
		tap("清空");
		tap("确定");
		waitUntil(() -> rows(list2) == 0);
		NoticeActivity third = open(new Intent(n, NoticeActivity.class));
		final ListView list3 = (ListView) third.findViewById(R.id.listview);
		waitUntil(() -> list3.getAdapter() != null);
		assertEquals(0, rows(list3));
	}

	@Test
	public void accountTopUpRecordsAndBankWithdrawal() throws Exception {
		final MyAccountActivity acc = go(home("13800000001", "123456"), R.id.account_lay);
		// The seeded balance is 500.00, and two top-up records are listed.
		waitUntil(() -> "500.00".equals(text(acc, R.id.total_fee)));
		ChargeListActivity charges = go(acc, R.id.chongzhijilu);
		final ListView cl = (ListView) charges.findViewById(R.id.listview);
		waitUntil(() -> cl.getAdapter() != null);
		assertEquals(2, rows(cl));
		// no card yet: the card is edited first, then the withdrawal form follows
		acc.findViewById(R.id.tixian).performClick();
		// The card item of the choice dialog starts EditCardActivity for a result; the intent is
		// only peeked, so back(acc, card) can pop it at the end.
		tap("银行卡");
		EditCardActivity card = open(shadowOf(acc).peekNextStartedActivityForResult().intent);
		BankActivity banks = go(card, R.id.layout_0);
		final ListView bl = (ListView) banks.findViewById(R.id.listview);
		waitUntil(() -> bl.getAdapter() != null);
		// Picks the second bank; the card screen must then show its name.
		bl.getAdapter().getView(1, null, bl).findViewById(R.id.allitem).performClick();
		// The bank list finishes with the pick, which is handed back to the card screen.
		back(card, banks);
		String[] values = { "张三", "6222000000000001", "北京朝阳支行" };
		int[] layouts = { R.id.layout_1, R.id.layout_2, R.id.layout_3 };
		// layouts[i] and values[i] pair up: holder name, card number and branch, each typed on its
		// own input screen and handed back.
		for (int i = 0; i < 3; i++) {
			SetInputActivity in = go(card, layouts[i]);
			type(in, R.id.editText, values[i]);
			in.findViewById(R.id.button_title_right).performClick();
			back(card, in);
		}
		assertEquals("中国建设银行", text(card, R.id.bankname));
		// Saving the card starts the withdrawal form for a result, with the card number filled in.
		card.findViewById(R.id.button_title_right).performClick();
		final CashAddActivity cash = started(card, CashAddActivity.class);
		assertEquals("6222000000000001", text(cash, R.id.bankcard));
		// 150 taken from 500.00 should leave 350.00.
		type(cash, R.id.applyfee, "150");
		type(cash, R.id.password, "123456");
		cash.findViewById(R.id.button).performClick();
		// Waits for the under-review message; the form then finishes on a delay that three seconds
		// covers.
		waitUntil(() -> dialogText().contains("审核"));
		later(3);
		// Results go back up the chain in reverse: form to card, then card to account, which
		// reloads the balance.
		back(card, cash);
		back(acc, card);
		waitUntil(() -> "350.00".equals(text(acc, R.id.total_fee)));
		CashListActivity records = go(acc, R.id.tixianjilu);
		final ListView rl = (ListView) records.findViewById(R.id.listview);
		waitUntil(() -> rl.getAdapter() != null);
		assertTrue(row(rl, 0).contains("提现到银行卡"));
		assertTrue(row(rl, 0).contains("150"));
	}

	@Test
	public void failedLoadMoreOfRecordsAndBanksIsAskedForAgain() throws Exception {
		// Reads the server's seed and adds ten copies of the first top-up, making 12 with the two
		// seeded; there are 12 banks, so both lists need a second page of 2.
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()), "UTF-8"));
		for (int i = 0; i < 10; i++) // 12 top-ups, as there are 12 banks: two pages of each
			seed.getJSONArray("pays").put(seed.getJSONArray("pays").getJSONObject(0));
		File f = File.createTempFile("seed", ".json");
		f.deleteOnExit();
		Files.write(f.toPath(), seed.toString().getBytes("UTF-8"));
		// Restarting on the same port keeps the app's root URL pointing at the server.
		int port = server.getPort();
		server.stop();
		restart(f, port);
		home("13800000001", "123456");
		for (Class<?> c : new Class<?>[] { ChargeListActivity.class, BankActivity.class }) {
			// Opened directly, with the stored login, not through a click.
			Activity a = open(new Intent(RuntimeEnvironment.getApplication(), c));
			final ListView list = (ListView) a.findViewById(R.id.listview);
			waitUntil(() -> rows(list) == 10);
			xtom.frame.view.XtomRefreshLoadmoreLayout l = (xtom.frame.view.XtomRefreshLoadmoreLayout) a
					.findViewById(R.id.refreshLoadmoreLayout);
			// With the server stopped, the load-more of the second page fails.
			server.stop();
			l.getOnStartListener().onStartLoadmore(l); // fails: page 1 is not had
			// Waits until no thread named HemaNetWorker is alive, so the failure has been raised;
			// idle then runs its callback on the main looper before the server comes back.
			waitUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "HemaNetWorker".equals(t.getName())));
			shadowOf(Looper.getMainLooper()).idle();
			restart(f, port);
			// The retry must ask for the same page and bring the list to 12.
			l.getOnStartListener().onStartLoadmore(l);
			waitUntil(() -> rows(list) == 12);
		}
	}

	/** Starts the server again on the same port, from this seed. */
	private void restart(File seed, int port) throws Exception {
		// The server reads its seed path from this property when it starts; clearing it in finally
		// keeps it out of later starts, even when start throws.
		System.setProperty("zlg.server.data", seed.getPath());
		try {
			server = Server.start(port);
		} finally {
			System.clearProperty("zlg.server.data");
		}
	}

	@Test
	public void alipayWithdrawalIsRecordedAsAlipay() throws Exception {
		final MyAccountActivity acc = go(home("13800000001", "123456"), R.id.account_lay);
		waitUntil(() -> "500.00".equals(text(acc, R.id.total_fee)));
		acc.findViewById(R.id.tixian).performClick();
		// The other payout choice opens its own account editor for a result.
		tap("支付宝");
		EditZhifubaoActivity edit = open(shadowOf(acc).peekNextStartedActivityForResult().intent);
		type(edit, R.id.alipay, "zhangsan@example.com");
		edit.findViewById(R.id.button_title_right).performClick();
		ZhifubaoAddActivity cash = started(edit, ZhifubaoAddActivity.class);
		// The account typed in is shown on the withdrawal form.
		assertEquals("zhangsan@example.com", text(cash, R.id.bankuser));
		type(cash, R.id.applyfee, "200");
		type(cash, R.id.password, "123456");
		cash.findViewById(R.id.button).performClick();
		waitUntil(() -> dialogText().contains("审核"));
		later(3);
		back(edit, cash);
		back(acc, edit);
		// 200 taken from 500.00 leaves 300.00.
		waitUntil(() -> "300.00".equals(text(acc, R.id.total_fee)));
		CashListActivity records = go(acc, R.id.tixianjilu);
		final ListView rl = (ListView) records.findViewById(R.id.listview);
		waitUntil(() -> rl.getAdapter() != null);
		assertTrue(row(rl, 0).contains("提现到支付宝"));
	}

	@Test
	public void withdrawalAndCardWithoutUserOpenLogin() throws Exception {
		// Starts with no saved login, so no user is set.
		startApp();
		MyAccountActivity acc = open(new Intent(RuntimeEnvironment.getApplication(), MyAccountActivity.class));
		acc.findViewById(R.id.tixian).performClick();
		// Asking to withdraw with no user opens the login screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(acc).getNextStartedActivity().getComponent().getClassName());
		EditCardActivity card = open(new Intent(RuntimeEnvironment.getApplication(), EditCardActivity.class));
		// Fills all four card fields, so the user is the only thing missing when saving.
		for (int id : new int[] { R.id.bankname, R.id.bankuser, R.id.bankcard, R.id.bankaddress })
			((TextView) card.findViewById(id)).setText("中国建设银行");
		card.findViewById(R.id.button_title_right).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withdrawalRefusals() throws Exception {
		home("13800000002", "123456"); // a seller with a card saved, balance 1200, pay password 654321
		final CashAddActivity cash = open(new Intent(RuntimeEnvironment.getApplication(), CashAddActivity.class));
		type(cash, R.id.applyfee, "100"); // the minimum is more than 100
		type(cash, R.id.password, "654321");
		cash.findViewById(R.id.button).performClick();
		// Checked at once with no wait: the amount is refused before any request.
		assertTrue(dialogText().contains("提现金额必须大于100"));
		type(cash, R.id.applyfee, "5000");
		cash.findViewById(R.id.button).performClick();
		// 5000 is more than the 1200 balance; that refusal comes from the server, hence the wait.
		waitUntil(() -> dialogText().contains("账户余额不足"));
		type(cash, R.id.applyfee, "200");
		type(cash, R.id.password, "123456");
		cash.findViewById(R.id.button).performClick();
		waitUntil(() -> dialogText().contains("密码错误"));
		later(3);
		// After a wrong pay password the form is still open once the three seconds pass.
		assertFalse(cash.isFinishing());
		// The balance on the server is unchanged.
		assertTrue(post("account_get", "token=" + BaseApplication.getInstance().getCurrentUser().getToken()).contains("1200.00"));
	}

	private String post(String name, String body) throws Exception {
		// Posts the form body to the named endpoint under the root URL held in the zlg.root system
		// property.
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("zlg.root") + "index.php/webservice/index/" + name)
				.openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
		// With "\A" as the delimiter the whole body is one token, so next() returns all of it; an
		// empty body makes next() throw.
		return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}

	private static String get(String url) throws Exception {
		// Reads the whole page at the URL in the same way.
		return new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
	}
}
