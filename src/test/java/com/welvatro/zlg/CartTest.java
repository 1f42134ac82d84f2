/*
 * Drives the cart screen under Robolectric against the test server. Each test logs a user in with
 * saveLogin, starts the app, fills the cart through PayTest.call requests, then opens the cart
 * from the home screen's cart link and taps its buttons. Results are checked on the screen (row
 * views from the list adapter, the total fee text, the intents started) and on the server by
 * reading cart_list again through lines(). Dialogs are answered with PayTest.answer, and every
 * asynchronous answer is awaited with waitUntil.
 */
package com.welvatro.zlg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;

import com.welvatro.zlg.activity.BuyConfirmActivity;
import com.welvatro.zlg.activity.CartActivity;
import com.welvatro.zlg.model.Cart;

/** J15: the cart. */
public class CartTest extends ServerTestBase {

	/**
	 * Clicks the cart link, opens the started activity, and returns only once the list has an
	 * adapter, so callers can read rows at once.
	 */
	private CartActivity openCart(Activity home) throws Exception {
		home.findViewById(R.id.shop_cart_lay).performClick();
		final CartActivity cart = open(shadowOf(home).getNextStartedActivity());
		waitUntil(() -> ((ListView) cart.findViewById(R.id.listview)).getAdapter() != null);
		return cart;
	}

	/**
	 * Asks the adapter for position i with no view to reuse, so the returned view is a fresh one
	 * bound to the adapter's current data, not the view the ListView shows.
	 */
	private View row(CartActivity cart, int i) {
		ListView list = (ListView) cart.findViewById(R.id.listview);
		return list.getAdapter().getView(i, null, list);
	}

	/**
	 * Reads the cart as the server holds it: the first shop's childItems, or an empty array when
	 * the cart has no shop at all.
	 */
	private JSONArray lines() throws Exception {
		JSONArray shops = PayTest.call(this, "cart_list", "").getJSONArray("infor");
		return shops.length() == 0 ? new JSONArray() : shops.getJSONObject(0).getJSONArray("childItems");
	}

	/** Change a count, delete a line, check out the rest, and reload on RESULT_OK. */
	@Test
	public void changeDeleteAndCheckout() throws Exception {
		saveLogin("13800000001", "123456");
		Activity home = startApp();
		PayTest.call(this, "cart_add", "goods_id=1&rule_id=0&buycount=2");
		PayTest.call(this, "cart_add", "goods_id=2&rule_id=0&buycount=1");
		final CartActivity cart = openCart(home);
		assertEquals(2, ((ListView) cart.findViewById(R.id.listview)).getAdapter().getCount());

		// Plus on the first line (count 2) must raise the server's count to 3, checked through
		// lines() rather than the screen.
		row(cart, 0).findViewById(R.id.pp_tv).performClick();
		waitUntil(() -> "3".equals(lines().getJSONObject(0).getString("buycount")));

		cart.findViewById(R.id.button_title_right).performClick(); // delete mode
		// In delete mode the checkbox marks the second line for removal; btn_add then acts as the
		// delete button.
		row(cart, 1).findViewById(R.id.del_checkbox).performClick();
		cart.findViewById(R.id.btn_add).performClick();
		PayTest.answer("确定删除商品", "确定");
		waitUntil(() -> lines().length() == 1);
		PayTest.answer("删除成功", null);

		cart.findViewById(R.id.button_title_right).performClick(); // back to checkout
		cart.findViewById(R.id.btn_add).performClick();
		// With nothing selected, checkout only shows this prompt.
		PayTest.answer("请先选择商品", null);
		cart.findViewById(R.id.ibtn_all).performClick();
		// The one line left is the first, at 3 × 12.80 = 38.40.
		assertEquals("38.40元", ((TextView) cart.findViewById(R.id.total_fee_tv)).getText().toString());
		cart.findViewById(R.id.btn_add).performClick();
		Intent buy = shadowOf(cart).getNextStartedActivity();
		assertEquals(BuyConfirmActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals("1", buy.getStringExtra("keytype"));
		assertEquals(1, ((Cart) buy.getSerializableExtra("cart")).getChildItems().size());

		// A line added while the confirm screen is open must show up once RESULT_OK makes the cart
		// reload: the kept line plus this one gives 2 rows.
		PayTest.call(this, "cart_add", "goods_id=3&rule_id=0&buycount=1");
		shadowOf(cart).receiveResult(buy, Activity.RESULT_OK, null);
		waitUntil(() -> ((ListView) cart.findViewById(R.id.listview)).getAdapter().getCount() == 2);
	}

	/** Plus then minus on a line of 1 gives 1 again; quick taps on two lines each change their own line. */
	@Test
	public void countButtonsAndQuickEdits() throws Exception {
		saveLogin("13800000001", "123456");
		Activity home = startApp();
		PayTest.call(this, "cart_add", "goods_id=1&rule_id=0&buycount=1");
		PayTest.call(this, "cart_add", "goods_id=2&rule_id=0&buycount=1");
		final CartActivity cart = openCart(home);
		View r0 = row(cart, 0), r1 = row(cart, 1);
		r0.findViewById(R.id.pp_tv).performClick();
		waitUntil(() -> "2".equals(lines().getJSONObject(0).getString("buycount")));
		// At count 2 the minus button is enabled; the test then takes the count back to 1.
		assertTrue(r0.findViewById(R.id.jj_tv).isEnabled());
		r0.findViewById(R.id.jj_tv).performClick();
		waitUntil(() -> "1".equals(lines().getJSONObject(0).getString("buycount")));
		// The row view kept since before the clicks shows the new count too.
		assertEquals("1", ((TextView) r0.findViewById(R.id.count_tv)).getText().toString());

		r0.findViewById(R.id.pp_tv).performClick();
		r1.findViewById(R.id.pp_tv).performClick(); // before the first answer
		// Both rows must end at 2, so each answer changes only its own line even when the second
		// tap comes before the first answer.
		waitUntil(() -> count(row(cart, 0)).equals("2") && count(row(cart, 1)).equals("2"));
		cart.findViewById(R.id.ibtn_all).performClick();
		// 2 × 12.80 for the first line plus 2 × 6.50 for the second gives 38.60.
		assertEquals("38.60元", ((TextView) cart.findViewById(R.id.total_fee_tv)).getText().toString());
	}

	private static String count(View row) {
		return ((TextView) row.findViewById(R.id.count_tv)).getText().toString();
	}

	/** Taps before the list arrives do not fail; switching modes clears the selection and its total. */
	@Test
	public void modeSwitchClearsSelection() throws Exception {
		saveLogin("13800000001", "123456");
		Activity home = startApp();
		PayTest.call(this, "cart_add", "goods_id=1&rule_id=0&buycount=1");
		PayTest.call(this, "cart_add", "goods_id=2&rule_id=0&buycount=1");
		home.findViewById(R.id.shop_cart_lay).performClick();
		final CartActivity cart;
		synchronized (server) { // the list's answer waits until the taps are done
			cart = open(shadowOf(home).getNextStartedActivity());
			// These taps come while the list is still empty and must not fail.
			cart.findViewById(R.id.button_title_right).performClick();
			cart.findViewById(R.id.ibtn_all).performClick();
		}
		waitUntil(() -> ((ListView) cart.findViewById(R.id.listview)).getAdapter().getCount() == 2);
		cart.findViewById(R.id.button_title_right).performClick(); // back to checkout
		// In checkout mode the same checkbox selects a line; the first line alone costs 12.80.
		row(cart, 0).findViewById(R.id.del_checkbox).performClick();
		TextView total = (TextView) cart.findViewById(R.id.total_fee_tv);
		assertEquals("12.80元", total.getText().toString());
		cart.findViewById(R.id.button_title_right).performClick();
		// Two switches go to delete mode and back; the selection and its total must then be
		// cleared to 0.00.
		cart.findViewById(R.id.button_title_right).performClick();
		assertEquals("0.00元", total.getText().toString());
		cart.findViewById(R.id.btn_add).performClick();
		PayTest.answer("请先选择商品", null);
	}

	/** Selecting everything in delete mode clears the cart with one request. */
	@Test
	public void clearCart() throws Exception {
		saveLogin("13800000001", "123456");
		Activity home = startApp();
		PayTest.call(this, "cart_add", "goods_id=1&rule_id=0&buycount=1");
		PayTest.call(this, "cart_add", "goods_id=3&rule_id=0&buycount=1");
		CartActivity cart = openCart(home);
		cart.findViewById(R.id.button_title_right).performClick();
		cart.findViewById(R.id.ibtn_all).performClick();
		cart.findViewById(R.id.btn_add).performClick();
		PayTest.answer("确定删除商品", "确定");
		// With every line selected the deletion ends in the clearing message, and the server's
		// cart is empty.
		PayTest.answer("清空成功", null);
		assertEquals(0, lines().length());
		assertTrue(((ListView) cart.findViewById(R.id.listview)).getAdapter().isEmpty());
	}
}
