/*
 * Drives the address screens under Robolectric: the address book with its edit form, the map place
 * picker, the district list and route search. Setting the place properties in locate gives the app
 * a device location, and clearPlace removes them after each test, so a test that never calls
 * locate starts with none. Screens started for a result are opened with openFor, which leaves the
 * request in place, and answered with returnResult, which takes it and hands back the child's
 * result code and data. List rows are checked by asking the adapter for a fresh row view.
 */
package com.welvatro.zlg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.welvatro.zlg.activity.AddressActivity;
import com.welvatro.zlg.activity.AddressModiActivity;
import com.welvatro.zlg.activity.AddressSelectActivity;
import com.welvatro.zlg.activity.EditAddressMap;
import com.welvatro.zlg.activity.RouteSearchActivity;
import com.welvatro.zlg.model.Address;

/** J25-J28: address book, picking a place on the map, districts, routes. */
public class AddressTest extends ServerTestBase {
	/**
	 * Property names in the same order as the values in locate, which pairs them by index.
	 */
	private static final String[] PLACE = { "zlg.lat", "zlg.lng", "zlg.province", "zlg.city", "zlg.district",
			"zlg.citycode", "zlg.address" };

	private static void locate() {
		String[] v = { "39.9", "116.4", "北京市", "北京市", "朝阳区", "010", "建国路88号" };
		for (int i = 0; i < PLACE.length; i++)
			System.setProperty(PLACE[i], v[i]);
	}

	@After
	public void clearPlace() {
		for (String p : PLACE)
			System.clearProperty(p);
	}

	/** J25: list, add (name, phone, place from the map), edit, delete. */
	@Test
	public void addressBookAddEditDelete() throws Exception {
		locate();
		saveLogin("13800000001", "123456");
		Activity home = startApp();
		home.findViewById(R.id.address_lay).performClick();
		final AddressActivity book = open(shadowOf(home).getNextStartedActivity());
		// The book starts with one seeded address; waitUntil covers the list request.
		waitUntil(() -> rows(book) == 1 && row(book, 0, R.id.name_tv).equals("张三"));

		book.findViewById(R.id.add_ll).performClick();
		AddressModiActivity form = openFor(book);
		// A new address has nothing to delete, so the delete row is hidden.
		assertEquals(View.GONE, form.findViewById(R.id.del_lay).getVisibility());
		modify(form, R.id.ll_nickname, "李四");
		modify(form, R.id.ll_tel, "13900000000");
		form.findViewById(R.id.address_map_tv).performClick();
		final EditAddressMap map = openFor(form);
		final ListView near = (ListView) map.findViewById(R.id.map_addr_listv);
		// The map shows nearby places once the location is placed; six rows come back for this
		// spot.
		waitUntil(() -> near.getAdapter().getCount() == 6);
		assertEquals(116.4, markers(map).get(0).getPosition().longitude, 1e-9);
		map.findViewById(R.id.button_title_right).performClick();
		returnResult(form, map);
		// The shown address joins province, city, district and street from the map answer, here
		// 北京市 + 北京市 + 朝阳区 + 建国路88号.
		assertEquals("北京市北京市朝阳区建国路88号", text(form, R.id.address_tv));
		form.findViewById(R.id.button_title_right).performClick();
		waitUntil(() -> form.isFinishing());
		returnResult(book, form);
		// The list reloads after the result and puts the new address first, so there are two rows
		// with 李四 at the top.
		waitUntil(() -> rows(book) == 2 && row(book, 0, R.id.name_tv).equals("李四"));
		assertEquals("北京市北京市朝阳区建国路88号", row(book, 0, R.id.address_tv));

		// Clicks the layout of the first row, which opens the form in edit mode with its stored
		// fields.
		click(book, 0);
		final AddressModiActivity edit = openFor(book);
		assertEquals("13900000000", text(edit, R.id.tel_tv));
		modify(edit, R.id.ll_nickname, "王五");
		edit.findViewById(R.id.button_title_right).performClick();
		waitUntil(() -> edit.isFinishing());
		returnResult(book, edit);
		waitUntil(() -> rows(book) == 2 && row(book, 0, R.id.name_tv).equals("王五"));

		click(book, 0);
		final AddressModiActivity del = openFor(book);
		del.findViewById(R.id.del_lay).performClick();
		clickInDialog("确定");
		waitUntil(() -> del.isFinishing());
		returnResult(book, del);
		// After deleting, only the seeded address remains.
		waitUntil(() -> rows(book) == 1 && row(book, 0, R.id.name_tv).equals("张三"));
	}

	/** J25: an empty name, then an empty phone, then an empty address is refused before any request. */
	@Test
	public void emptyFieldsAreRefusedInOrder() throws Exception {
		saveLogin("13800000001", "123456");
		startApp();
		AddressModiActivity form = open(new Intent(BaseApplication.getInstance(), AddressModiActivity.class)
				.putExtra("type", 0));
		View save = form.findViewById(R.id.button_title_right);
		save.performClick();
		// Each refusal is shown synchronously, before any request, so no waiting is needed; they
		// come in field order.
		assertNotNull(find(ShadowDialog.getLatestDialog(), "收货人姓名不能为空"));
		modify(form, R.id.ll_nickname, "李四");
		save.performClick();
		assertNotNull(find(ShadowDialog.getLatestDialog(), "电话号码不能为空"));
		modify(form, R.id.ll_tel, "13900000000");
		save.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull(find(d, "详细地址不能为空"));
		clickText(d, "确定");
		assertFalse(d.isShowing());
		// Sleeping and then idling lets any delayed step run, so the check below shows the form
		// stays open after the last refusal is closed.
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(form.isFinishing());
	}

	/** J26: opened from home at the saved place; a tap moves the marker, a nearby row is picked and goes back. */
	@Test
	public void pickPlaceFromHome() throws Exception {
		locate();
		saveLogin("13800000001", "123456");
		final Activity home = startApp();
		// Home saves the location to preferences; waiting for it makes sure the map opens at the
		// saved place.
		waitUntil(() -> "39.9".equals(xtom.frame.util.XtomSharedPreferencesUtil.get(home, "lat")));
		home.findViewById(R.id.home_location_lay).performClick();
		final EditAddressMap map = openFor(home);
		final ListView list = (ListView) map.findViewById(R.id.map_addr_listv);
		waitUntil(() -> list.getAdapter().getCount() == 6);
		assertEquals(39.9, markers(map).get(0).getPosition().latitude, 1e-9);

		// A tap 100 pixels right of centre lands east of the marker, so its longitude grows while
		// the latitude stays 39.9, as the toast shows.
		tap((MapView) map.findViewById(R.id.mapView), 100);
		assertEquals(1, markers(map).size());
		assertTrue(markers(map).get(0).getPosition().longitude > 116.4);
		waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("39.900000,116.4"));

		// Picking row 2 fills the address field, which is what the done button returns.
		list.performItemClick(null, 2, 0);
		String picked = ((EditText) map.findViewById(R.id.map_addr_et_addr)).getText().toString();
		map.findViewById(R.id.button_title_right).performClick();
		Intent data = shadowOf(map).getResultIntent();
		assertEquals(picked, data.getStringExtra("address"));
		assertEquals("朝阳区", data.getStringExtra("area"));
		// lng must parse as a number.
		assertNotNull(Double.valueOf(data.getStringExtra("lng")));
		returnResult(home, map);
		assertEquals(picked, text(home, R.id.home_location_text));
	}

	/** J26: opened at a given place (as the shop info form does), done at once returns that place. */
	@Test
	public void openedAtAPlaceReturnsIt() throws Exception {
		locate();
		EditAddressMap map = open(new Intent(BaseApplication.getInstance(), EditAddressMap.class)
				.putExtra("lat", "39.95").putExtra("lng", "116.35"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		map.findViewById(R.id.button_title_right).performClick();
		Intent data = shadowOf(map).getResultIntent();
		assertEquals("39.95", data.getStringExtra("lat"));
		assertEquals("116.35", data.getStringExtra("lng"));
		assertEquals("朝阳区", data.getStringExtra("area"));
		assertEquals("39.950000,116.350000", data.getStringExtra("address"));
	}

	/** J26: without a fix nothing is placed; a tap still picks the point and its reverse geocode. */
	@Test
	public void noFixThenTapPicksTheTappedPoint() throws Exception {
		// No locate call, so there is no location: no marker, a locating toast and an empty nearby
		// list.
		final EditAddressMap map = open(new Intent(BaseApplication.getInstance(), EditAddressMap.class));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(markers(map).isEmpty());
		assertEquals("正在定位", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) map.findViewById(R.id.map_addr_listv)).getAdapter().getCount());
		// Set only now, so the province in the result comes from the reverse geocode of the tap.
		System.setProperty("zlg.province", "广东省");
		tap((MapView) map.findViewById(R.id.mapView), 0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		map.findViewById(R.id.button_title_right).performClick();
		Intent data = shadowOf(map).getResultIntent();
		// The tap at the centre with no location yields 0 and 0 for the coordinates.
		assertEquals("0.0", data.getStringExtra("lat"));
		assertEquals("广东省", data.getStringExtra("province"));
		assertEquals("0.000000,0.000000", data.getStringExtra("address"));
	}

	/** J26: a failed place search (no result, a non-zero code) leaves the nearby list as it was. */
	@Test
	public void failedPlaceSearchKeepsTheList() throws Exception {
		locate();
		EditAddressMap map = open(new Intent(BaseApplication.getInstance(), EditAddressMap.class));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListView list = (ListView) map.findViewById(R.id.map_addr_listv);
		assertEquals(6, list.getAdapter().getCount());
		// Calls the search callback directly with no result and code 27.
		map.onPoiSearched(null, 27);
		assertEquals(6, list.getAdapter().getCount());
	}

	/** J27: provinces of parent 0, then the chosen one goes back as "address". */
	@Test
	public void pickDistrict() throws Exception {
		startApp();
		final AddressSelectActivity sel = open(new Intent(BaseApplication.getInstance(),
				AddressSelectActivity.class).putExtra("parent_id", "3").putExtra("type", "2"));
		final ListView list = (ListView) sel.findViewById(R.id.listview);
		waitUntil(() -> list.getAdapter() != null);
		assertEquals("选择城市", text(sel, R.id.text_title));
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("深圳市", ((TextView) row.findViewById(R.id.name)).getText().toString());
		// Tapping a row finishes at once with the chosen Address as a serializable extra.
		row.performClick();
		assertTrue(sel.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(sel).getResultCode());
		assertEquals("深圳市", ((Address) shadowOf(sel).getResultIntent().getSerializableExtra("address")).getName());
	}

	/** J28: bus, drive and walk routes with time and distance; swapping runs the search again. */
	@Test
	public void routeSearch() throws Exception {
		// Two points 0.1 degrees of longitude apart on the same latitude.
		RouteSearchActivity route = routes(new LatLonPoint(39.9, 116.4), new LatLonPoint(39.9, 116.5));
		ListView list = (ListView) route.findViewById(R.id.route_list);
		assertEquals("黄村", text(route, R.id.temp_t2));
		View bus = list.getAdapter().getView(0, null, list);
		assertEquals("11路", ((TextView) bus.findViewById(R.id.tv_name)).getText().toString());
		// The distance text begins with 10., so only its leading part is fixed.
		assertTrue(((TextView) bus.findViewById(R.id.tv_distance)).getText().toString().startsWith("总计10."));
		route.findViewById(R.id.walk_btn).performClick();
		View walk = list.getAdapter().getView(0, null, list);
		// Switching to walking rebuilds the list; its first row gives the time.
		assertEquals("预计1小时58分钟", ((TextView) walk.findViewById(R.id.tv_time)).getText().toString());
		route.findViewById(R.id.car_btn).performClick();
		assertEquals(1, list.getAdapter().getCount());
		// Swapping exchanges the ends, so the destination label shows my location, and the search
		// runs again once the looper idles.
		route.findViewById(R.id.turnbtn).performClick();
		assertEquals("我的位置", text(route, R.id.temp_t2));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, list.getVisibility());
	}

	/** J28: the same point at both ends finds no route of any kind. */
	@Test
	public void noRouteFound() throws Exception {
		// Both ends at the same point give no route of any mode.
		RouteSearchActivity route = routes(new LatLonPoint(39.9, 116.4), new LatLonPoint(39.9, 116.4));
		ListView list = (ListView) route.findViewById(R.id.route_list);
		assertTrue(list.getAdapter().isEmpty());
		route.findViewById(R.id.car_btn).performClick();
		assertTrue(list.getAdapter().isEmpty());
		// An adapter that reports empty still hands out a row at position 0 carrying the no-route
		// message.
		assertNotNull(find(list.getAdapter().getView(0, null, list), "抱歉\n没有查到驾车线路"));
	}

	private RouteSearchActivity routes(LatLonPoint from, LatLonPoint to) throws Exception {
		RouteSearchActivity route = open(new Intent(BaseApplication.getInstance(), RouteSearchActivity.class)
				.putExtra("fromPoint", from).putExtra("toPoint", to).putExtra("toName", "黄村"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return route;
	}

	/** Opens the screen the activity started last. */
	private static <T extends Activity> T openFor(Activity caller) throws Exception {
		// Peeks, so the same request is still there when returnResult takes it.
		return open(shadowOf(caller).peekNextStartedActivityForResult().intent);
	}

	/** Hands a finished screen's result back to its caller. */
	private static void returnResult(Activity caller, Activity child) {
		// Takes the caller's started request and answers it with the child's code and data, as
		// Robolectric does not pass results itself.
		shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent,
				shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Clicks a row of the form, types the text into DataModifyActivity, saves and hands it back. */
	private static void modify(Activity form, int rowId, String value) throws Exception {
		form.findViewById(rowId).performClick();
		Activity dm = openFor(form);
		((EditText) dm.findViewById(R.id.editText)).setText(value);
		dm.findViewById(R.id.button_title_right).performClick();
		returnResult(form, dm);
	}

	private static void tap(MapView v, float dx) {
		long t = SystemClock.uptimeMillis();
		// Centre of the view, shifted right by dx pixels.
		float x = v.getWidth() / 2f + dx, y = v.getHeight() / 2f;
		// Down and up 50 ms apart at one spot make a tap for the map.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static java.util.List<Marker> markers(Activity map) {
		return ((MapView) map.findViewById(R.id.mapView)).getMap().getMapScreenMarkers();
	}

	private static int rows(AddressActivity a) {
		ListAdapter ad = ((ListView) a.findViewById(R.id.listview)).getAdapter();
		// Gives -1 while no adapter is set yet, 0 when the adapter reports empty whatever its
		// count, otherwise the row count.
		return ad == null ? -1 : ad.isEmpty() ? 0 : ad.getCount();
	}

	private static View rowView(AddressActivity a, int pos) {
		ListView l = (ListView) a.findViewById(R.id.listview);
		return l.getAdapter().getView(pos, null, l);
	}

	private static String row(AddressActivity a, int pos, int id) {
		return ((TextView) rowView(a, pos).findViewById(id)).getText().toString();
	}

	private static void click(AddressActivity a, int pos) {
		// Overloads click for rows: the handler sits on the row's inner layout, not on the list
		// item.
		rowView(a, pos).findViewById(R.id.address_list_lay).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static View find(Dialog d, String text) {
		return find(d.getWindow().getDecorView(), text);
	}

	private static void clickText(Dialog d, String text) {
		find(d, text).performClick();
	}
}
