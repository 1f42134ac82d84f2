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

	private CartActivity openCart(Activity home) throws Exception {
		home.findViewById(R.id.shop_cart_lay).performClick();
		final CartActivity cart = open(shadowOf(home).getNextStartedActivity());
		waitUntil(() -> ((ListView) cart.findViewById(R.id.listview)).getAdapter() != null);
		return cart;
	}

	private View row(CartActivity cart, int i) {
		ListView list = (ListView) cart.findViewById(R.id.listview);
		return list.getAdapter().getView(i, null, list);
	}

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

		row(cart, 0).findViewById(R.id.pp_tv).performClick();
		waitUntil(() -> "3".equals(lines().getJSONObject(0).getString("buycount")));

		cart.findViewById(R.id.button_title_right).performClick(); // delete mode
		row(cart, 1).findViewById(R.id.del_checkbox).performClick();
		cart.findViewById(R.id.btn_add).performClick();
		PayTest.answer("确定删除商品", "确定");
		waitUntil(() -> lines().length() == 1);
		PayTest.answer("删除成功", null);

		cart.findViewById(R.id.button_title_right).performClick(); // back to checkout
		cart.findViewById(R.id.btn_add).performClick();
		PayTest.answer("请先选择商品", null);
		cart.findViewById(R.id.ibtn_all).performClick();
		assertEquals("38.40元", ((TextView) cart.findViewById(R.id.total_fee_tv)).getText().toString());
		cart.findViewById(R.id.btn_add).performClick();
		Intent buy = shadowOf(cart).getNextStartedActivity();
		assertEquals(BuyConfirmActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals("1", buy.getStringExtra("keytype"));
		assertEquals(1, ((Cart) buy.getSerializableExtra("cart")).getChildItems().size());

		PayTest.call(this, "cart_add", "goods_id=3&rule_id=0&buycount=1");
		shadowOf(cart).receiveResult(buy, Activity.RESULT_OK, null);
		waitUntil(() -> ((ListView) cart.findViewById(R.id.listview)).getAdapter().getCount() == 2);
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
		PayTest.answer("清空成功", null);
		assertEquals(0, lines().length());
		assertTrue(((ListView) cart.findViewById(R.id.listview)).getAdapter().isEmpty());
	}
}
