/*
 * Drives the seller screens of the app under Robolectric against the local server from
 * ServerTestBase: applying to become a seller, the seller centre and its busy switch, shop and
 * delivery settings, the shop's QR card, pickup codes, coupons, goods editing and recommending a
 * merchant. Each step clicks a view, takes the next started intent off the activity's shadow,
 * opens it with open() or answers it with receiveResult, and uses waitUntil where the app works
 * over the network. The api helper posts straight to the server to set state up or to check what
 * it stored. The field main is set only by sellerCentre, so tests that read it must call
 * sellerCentre first.
 */
package com.welvatro.zlg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import javax.imageio.ImageIO;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.welvatro.zlg.activity.*;

/** J34-J42: the seller's jobs. */
public class SellerTest extends ServerTestBase {

	// ------------------------------------------------------------ helpers

	private static String dialogText() {
		// Reads the whole view tree of the latest dialog through texts, so a message anywhere in
		// it matches; unlike dialogShows it does not first check that a dialog exists or is still
		// showing.
		return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	private static boolean dialogShows(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		// The null check comes first so that polling before any dialog has appeared gives false
		// rather than failing, and isShowing keeps an older, dismissed dialog with the same text
		// from counting.
		return d != null && d.isShowing() && dialogText().contains(text);
	}

	/** Clicks a view and answers the activity it starts with RESULT_OK and the data. */
	private static Intent answer(Activity a, int id, Intent data) {
		// The started activity is never created: its result is delivered straight back to a,
		// matched to the request by the started intent.
		a.findViewById(id).performClick();
		Intent started = shadowOf(a).getNextStartedActivity();
		shadowOf(a).receiveResult(started, Activity.RESULT_OK, data);
		// The started intent is returned so callers can check which screen was asked for and what
		// it was given, as the map request's latitude is checked later.
		return started;
	}

	private static Intent content(String s) {
		// Edit screens in this app hand their text back under the "content" extra, so this one
		// intent answers name, intro, fee and scanner requests alike.
		return new Intent().putExtra("content", s);
	}

	private static void writePng(String path, int color) throws Exception {
		// A 64 by 64 bitmap of one colour; blue marks camera photos and red marks album photos in
		// this file.
		Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		OutputStream out = new FileOutputStream(path);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		// The stream is closed before the result is delivered, so the file is complete when the
		// activity reads it.
		out.close();
	}

	/** Taps the view, picks the camera in the sheet, and lets the camera write a photo. */
	private static void takePhoto(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		// The photo-source sheet is a dialog, so its option is picked with clickInDialog rather
		// than a view id.
		clickInDialog("相机");
		Intent cam = shadowOf(a).getNextStartedActivity();
		// The app names where the camera should write through EXTRA_OUTPUT, and the test writes
		// the PNG to that path itself.
		Uri out = cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writePng(out.getPath(), Color.BLUE);
		// Null data with RESULT_OK matches a camera that wrote to EXTRA_OUTPUT, so the activity
		// must read the photo from the path it chose.
		shadowOf(a).receiveResult(cam, Activity.RESULT_OK, null);
	}

	/** Picks a photo through AlbumActivity in single mode. */
	private static void albumPhoto(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		clickInDialog("从相册打开");
		Intent album = shadowOf(a).getNextStartedActivity();
		assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
		// A limitCount of 1 means the album is opened to pick a single photo.
		assertEquals(1, album.getIntExtra("limitCount", 0));
		File f = File.createTempFile("photo", ".png");
		writePng(f.getPath(), Color.RED);
		ArrayList<String> l = new ArrayList<String>();
		l.add(f.getPath());
		// The chosen paths go back as a string list under "images", here with one temporary file.
		shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("images", l));
	}

	/** Calls the backend replacement directly (setup and checks of what other users see). */
	private JSONObject api(String name, String... kv) throws Exception {
		// kv holds name, value pairs in turn; an odd length throws ArrayIndexOutOfBoundsException
		// at kv[i + 1]. For api("merchant_get", "merchant_id", "1") the body is "merchant_id=1";
		// values are URL-encoded as UTF-8, names are not.
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort()
				+ "/app/index.php/webservice/index/" + name).openConnection();
		// Writing a body makes HttpURLConnection send a POST.
		c.setDoOutput(true);
		c.getOutputStream().write(body.toString().getBytes("UTF-8"));
		// HttpURLConnection throws IOException here on an error status, so a failing call fails
		// the test instead of returning JSON.
		InputStream in = c.getInputStream();
		JSONObject o = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		in.close();
		return o;
	}

	private String token(String user, String pw) throws Exception {
		// Logs in over the API, not through the app, and takes the token from the first element of
		// "infor"; the app's saved login is left as it is.
		return api("client_login", "username", user, "password", pw).getJSONArray("infor").getJSONObject(0).getString("token");
	}

	/** The seller of shop 2 logged in, in the seller centre with the shop loaded. */
	private Activity main;

	private MerchantInfoActivity sellerCentre() throws Exception {
		// Saves the seller's login before startApp so the app starts logged in as that seller.
		saveLogin("13800000002", "123456");
		main = startApp();
		main.findViewById(R.id.seller_lay).performClick();
		Intent it = shadowOf(main).getNextStartedActivity();
		// The seller centre receives the shop id as the string "2", while the goods list later
		// receives it as the int 2.
		assertEquals("2", it.getStringExtra("id"));
		final MerchantInfoActivity m = open(it);
		// The shop arrives over the network after the screen opens, so later steps wait until
		// BaseApplication holds it.
		waitUntil(() -> BaseApplication.getInstance().getShops() != null);
		return m;
	}

	/** The shop as MERCHANT_GET now gives it, loaded by a new seller centre. */
	private static com.welvatro.zlg.model.Shops reloadShop() throws Exception {
		final BaseApplication app = BaseApplication.getInstance();
		// Clearing the cached shop first makes the wait below end only on a fresh load, not on the
		// shop already held.
		app.setShop(null);
		open(new Intent(app, MerchantInfoActivity.class).putExtra("id", "2"));
		waitUntil(() -> app.getShops() != null);
		return app.getShops();
	}

	/** Waits until the picked photo is compressed (its progress dialog closed). */
	private static void waitDone() throws Exception {
		// The type check keeps the wait from ending on the just-closed photo-source sheet, which
		// stays the latest dialog until the progress dialog opens.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog
				&& !ShadowDialog.getLatestDialog().isShowing());
	}

	// ------------------------------------------------------------ J34

	@Test
	public void applyWithNameAndThreePhotosThenProgress() throws Exception {
		// This account has no shop yet, so seller_lay leads to the application form.
		saveLogin("13800000001", "123456");
		Activity main = startApp();
		main.findViewById(R.id.seller_lay).performClick();
		final ApplytMechant1Activity a = open(shadowOf(main).getNextStartedActivity());
		answer(a, R.id.ll_name, content("张三"));
		albumPhoto(a, R.id.id_card_front);
		waitDone();
		albumPhoto(a, R.id.id_card_back);
		waitDone();
		takePhoto(a, R.id.license);
		waitDone();
		// Sends the form with a name and three photos; the activity finishes once the application
		// is accepted.
		a.findViewById(R.id.button_title_right).performClick();
		waitUntil(() -> a.isFinishing());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ProgressTimeActivity.class.getName(), next.getComponent().getClassName());
		// After applying the user's shoptype is "2"; later tests expect "3" after a refusal and
		// "4" after approval.
		assertEquals("2", BaseApplication.getInstance().getCurrentUser().getShoptype());
		final ProgressTimeActivity p = open(next);
		// The progress bar is hidden once the progress list has loaded, so the counts below are
		// read only after that.
		waitUntil(() -> p.findViewById(R.id.progressbar).getVisibility() == View.GONE);
		android.widget.ListView list = (android.widget.ListView) p.findViewById(R.id.listview);
		assertEquals(2, list.getAdapter().getCount());
		// The apply-again button stays hidden while the application waits for review.
		assertEquals(View.GONE, p.findViewById(R.id.tv_apply).getVisibility());
		// Until server.review approves the application, merchant_get for this user reports no
		// success.
		assertFalse(api("merchant_get", "merchant_id", "1").getBoolean("success")); // not a shop yet
		server.review("1", true);
		JSONObject shop = api("merchant_get", "merchant_id", "1").getJSONArray("infor").getJSONObject(0);
		// Each of imgurl0 to imgurl2 must point under /uploads/, so all three photos reached the
		// server.
		for (int i = 0; i < 3; i++)
			assertTrue(shop.getString("imgurl" + i).contains("/uploads/"));
	}

	@Test
	public void applyAgainAfterAFailedUploadSendsEveryPhoto() throws Exception {
		saveLogin("13800000001", "123456");
		Activity main = startApp();
		main.findViewById(R.id.seller_lay).performClick();
		final ApplytMechant1Activity a = open(shadowOf(main).getNextStartedActivity());
		answer(a, R.id.ll_name, content("张三"));
		for (int id : new int[] { R.id.id_card_front, R.id.id_card_back, R.id.license }) {
			albumPhoto(a, id);
			waitDone();
		}
		a.findViewById(R.id.button_title_right).performClick();
		// the network goes away once the first photo is on its way: a later one fails
		waitUntil(() -> dialogText().contains("正在上传照片"));
		network(false);
		waitUntil(() -> dialogShows("照片上传失败"));
		network(true);
		// Sends again once the network is back; the checks below need all three photos, so the
		// retry must resend every one, including any that went up before the failure.
		a.findViewById(R.id.button_title_right).performClick();
		waitUntil(() -> a.isFinishing());
		server.review("1", true);
		JSONObject shop = api("merchant_get", "merchant_id", "1").getJSONArray("infor").getJSONObject(0);
		for (int i = 0; i < 3; i++)
			assertTrue(shop.getString("imgurl" + i).contains("/uploads/"));
	}

	@Test
	public void refusedApplicationMayApplyAgainAndPassedOneBecomesAShop() throws Exception {
		saveLogin("13800000005", "abcdef");
		Activity main = startApp();
		String t = token("13800000005", "abcdef");
		// The application is filed directly through the API so the test starts from a pending
		// application.
		api("apply_add", "token", t, "realname", "赵六");
		server.review("5", false);
		// The side menu logs in again, which refreshes the user's shoptype from the server.
		main.findViewById(R.id.button_title_left).performClick(); // the side menu logs in again
		waitUntil(() -> "3".equals(BaseApplication.getInstance().getCurrentUser().getShoptype()));
		main.findViewById(R.id.seller_lay).performClick();
		final ProgressTimeActivity p = open(shadowOf(main).getNextStartedActivity());
		// A refused application shows the apply-again button once the progress list has loaded.
		waitUntil(() -> p.findViewById(R.id.tv_apply).getVisibility() == View.VISIBLE);
		p.findViewById(R.id.tv_apply).performClick();
		assertEquals(ApplytMechant1Activity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());

		server.review("5", true);
		main.findViewById(R.id.button_title_left).performClick();
		waitUntil(() -> "4".equals(BaseApplication.getInstance().getCurrentUser().getShoptype()));
		main.findViewById(R.id.seller_lay).performClick();
		final MerchantInfoActivity m = open(shadowOf(main).getNextStartedActivity());
		// After approval the seller centre loads a shop whose name the server derives from the
		// real name given when applying.
		waitUntil(() -> ((TextView) m.findViewById(R.id.tv_shop_name)).getText().toString().equals("赵六的店铺"));
	}

	// ------------------------------------------------------------ J35

	@Test
	public void sellerCentreBusySwitchAndLinks() throws Exception {
		final MerchantInfoActivity m = sellerCentre();
		assertEquals("北京市朝阳区建国路88号", ((TextView) m.findViewById(R.id.tv_address)).getText().toString());
		m.findViewById(R.id.iv_busy).performClick();
		// The busy request ends in a broadcast, so a broadcast is the sign that the server has
		// answered.
		waitUntil(() -> !shadowOf(m).getBroadcastIntents().isEmpty());
		assertEquals("1", reloadShop().getBusyflag());
		int[] links = { R.id.layout_shop, R.id.layout_orders, R.id.layout_goods, R.id.layout_dispathing, R.id.layout_qr,
				R.id.layout_add_coupon, R.id.layout_consume_code };
		// links and screens are parallel arrays: the link at index i must open screens[i].
		Class<?>[] screens = { ShopInfoActivity.class, OrdersListActivity.class, GoodsListActivity.class,
				DistributionInfoActivity.class, QRCardActivity.class, AddCouponActivity.class, VertifyConsumeCodeActivity.class };
		for (int i = 0; i < links.length; i++) {
			m.findViewById(links[i]).performClick();
			Intent it = shadowOf(m).getNextStartedActivity();
			assertEquals(screens[i].getName(), it.getComponent().getClassName());
			// Index 1 is the orders link, which must open the orders in seller mode.
			if (i == 1)
				assertTrue(it.getBooleanExtra("isSeller", false));
			// Index 2 is the goods link, which passes the shop id as an int.
			if (i == 2)
				assertEquals(2, it.getIntExtra("id", 0));
		}
	}

	@Test
	public void busySwitchTappedTwiceShowsWhatTheServerHolds() throws Exception {
		final MerchantInfoActivity m = sellerCentre();
		ImageView busy = (ImageView) m.findViewById(R.id.iv_busy);
		busy.performClick();
		busy.performClick(); // before the first answer: both ask for busy
		// Both requests are answered before checking, so the switch reflects the last answer and
		// matches what reloadShop reads back.
		waitUntil(() -> shadowOf(m).getBroadcastIntents().size() == 2);
		assertEquals(R.drawable.switch_on, shadowOf(busy.getDrawable()).getCreatedFromResId());
		assertEquals("1", reloadShop().getBusyflag());
	}

	// ------------------------------------------------------------ J36

	@Test
	public void shopInfoSavesNameAddressIntroAndLogo() throws Exception {
		MerchantInfoActivity m = sellerCentre();
		m.findViewById(R.id.layout_shop).performClick();
		Intent req = shadowOf(m).getNextStartedActivity();
		final ShopInfoActivity s = open(req);
		answer(s, R.id.name_lay, content("李四水果"));
		answer(s, R.id.intro_lay, content("四季鲜果"));
		// The map screen answers with coordinates, region names and a street; city is empty, so
		// the stored address joins province, area and street: "北京市" + "" + "朝阳区" + "建国路99号" gives
		// "北京市朝阳区建国路99号".
		Intent map = answer(s, R.id.address_lay, new Intent().putExtra("lng", "116.47").putExtra("lat", "39.91")
				.putExtra("province", "北京市").putExtra("city", "").putExtra("area", "朝阳区").putExtra("address", "建国路99号"));
		assertEquals(EditAddressMap.class.getName(), map.getComponent().getClassName());
		// The map is opened with the shop's stored latitude, not the 39.91 it returns.
		assertEquals("39.9087", map.getStringExtra("lat"));
		takePhoto(s, R.id.avatar);
		waitDone();
		s.findViewById(R.id.button_title_right).performClick();
		waitUntil(() -> s.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		com.welvatro.zlg.model.Shops shop = reloadShop();
		assertEquals("李四水果", shop.getName());
		assertEquals("北京市朝阳区建国路99号", shop.getAddress());
		assertEquals("四季鲜果", shop.getContent());
		assertEquals("116.47", shop.getLng());
		// The URL is the assertion message, so a failure shows what was stored.
		assertTrue(shop.getImgurl(), shop.getImgurl().contains("/uploads/"));
	}

	// ------------------------------------------------------------ J37

	@Test
	public void deliverySettingsWithBusinessHours() throws Exception {
		MerchantInfoActivity m = sellerCentre();
		m.findViewById(R.id.layout_dispathing).performClick();
		final DistributionInfoActivity d = open(shadowOf(m).getNextStartedActivity());
		answer(d, R.id.fee_lay, content("8"));
		answer(d, R.id.free_lay, content("60"));
		answer(d, R.id.range_lay, content("4"));
		d.findViewById(R.id.time_lay).performClick();
		Intent req = shadowOf(d).getNextStartedActivity();
		BusinessTimeActivity b = open(req);
		// The hours screen opens on the stored start time before anything is picked.
		assertEquals("08:00", ((TextView) b.findViewById(R.id.start)).getText().toString());
		pickTime(b, R.id.start_lay, 9, 30);
		pickTime(b, R.id.end_lay, 21, 0);
		b.findViewById(R.id.button_title_right).performClick();
		// The hours screen was opened with open, not answer, so its real result is handed back to
		// the delivery screen by hand.
		shadowOf(d).receiveResult(req, shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
		// The delivery screen shows the picked hours as start and end joined by a dash.
		assertEquals("09:30-21:00", ((TextView) d.findViewById(R.id.time)).getText().toString());
		d.findViewById(R.id.button_title_right).performClick();
		waitUntil(() -> d.isFinishing());
		com.welvatro.zlg.model.Shops shop = reloadShop();
		assertEquals("09:30", shop.getStartdate());
		assertEquals("21:00", shop.getEnddate());
		assertEquals("8", shop.getShippingfee());
		assertEquals("60", shop.getPromote_price());
		// No step here sets this fee; the save must leave it at 20.00.
		assertEquals("20.00", shop.getSendfee());
		assertEquals("4", shop.getRange());
	}

	private static void pickTime(Activity a, int id, int hour, int min) {
		a.findViewById(id).performClick();
		// setValue does not fire a NumberPicker's change listener, so the sheet must read both
		// pickers when tv_ok is tapped; 9 and 30 must come back as "09:30".
		View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((NumberPicker) sheet.findViewById(R.id.hour)).setValue(hour);
		((NumberPicker) sheet.findViewById(R.id.min)).setValue(min);
		sheet.findViewById(R.id.tv_ok).performClick();
	}

	// ------------------------------------------------------------ J38

	@Test
	public void qrCardIsARealCodeOfTheShop() throws Exception {
		MerchantInfoActivity m = sellerCentre();
		m.findViewById(R.id.layout_qr).performClick();
		final QRCardActivity q = open(shadowOf(m).getNextStartedActivity());
		waitUntil(() -> ((ImageView) q.findViewById(R.id.qr_img)).getDrawable() != null);
		// The test fetches the image the server makes for shop 2 and decodes it itself,
		// independent of the ImageView's content.
		String url = BaseApplication.getInstance().getSysInitInfo().getSys_web_service() + "qrcode_get?merchant_id=2";
		InputStream in = new URL(url).openStream();
		BufferedImage img = ImageIO.read(in);
		in.close();
		// getRGB fills an ARGB array row by row with a scan size of the image width, the layout
		// RGBLuminanceSource expects.
		int[] px = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(img.getWidth(), img.getHeight(), px)))).getText();
		// the app's own scanner opens the shop it names
		answer(main, R.id.button_title_right1, content(text));
		Intent shop = shadowOf(main).getNextStartedActivity();
		assertEquals(GoodsListActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals(2, shop.getIntExtra("id", 0));
	}

	// ------------------------------------------------------------ J39

	@Test
	public void pickupCodeVerifiedOnceAndAWrongOneRefused() throws Exception {
		String t = token("13800000001", "123456");
		// Places an order as a buyer through the API so the seller has a pickup code to check.
		String id = api("bill_save", "token", t, "keytype", "2", "keyid", "1,0,1", "sendtype", "1", "paytype", "2",
				"merchant_id", "2").getJSONArray("infor").getJSONObject(0).getString("bill_ids");
		String code = api("bill_get", "token", t, "id", id).getJSONArray("infor").getJSONObject(0).getString("fetchcode");
		MerchantInfoActivity m = sellerCentre();
		m.findViewById(R.id.layout_consume_code).performClick();
		VertifyConsumeCodeActivity v = open(shadowOf(m).getNextStartedActivity());
		EditText edit = (EditText) v.findViewById(R.id.code);
		edit.setText(code);
		v.findViewById(R.id.button).performClick();
		waitUntil(() -> dialogShows("操作成功"));
		// A successful check empties the code field.
		assertEquals("", edit.getText().toString());
		// A verified order has tradetype "3".
		assertEquals("3", api("bill_get", "token", t, "id", id).getJSONArray("infor").getJSONObject(0).getString("tradetype"));
		edit.setText(code);
		v.findViewById(R.id.button).performClick();
		// The same code a second time must be refused as already used.
		waitUntil(() -> dialogShows("该提取码已使用"));
		edit.setText("000000");
		v.findViewById(R.id.button).performClick();
		// A code matching no order is refused with a different message.
		waitUntil(() -> dialogShows("提取码无效"));
	}

	// ------------------------------------------------------------ J40

	@Test
	public void addCouponThatBuyersThenSee() throws Exception {
		MerchantInfoActivity m = sellerCentre();
		m.findViewById(R.id.layout_add_coupon).performClick();
		final AddCouponActivity c = open(shadowOf(m).getNextStartedActivity());
		answer(c, R.id.tv_name, content("新春券"));
		// A click on this view is made before the amounts are typed.
		c.findViewById(R.id.tv_user_location).performClick();
		((EditText) c.findViewById(R.id.tv_amount)).setText("5");
		((EditText) c.findViewById(R.id.tv_min_amount)).setText("30");
		pickDate(c, R.id.tv_date_start, 0);
		pickDate(c, R.id.tv_date_end, 1);
		c.findViewById(R.id.button_title_right).performClick();
		waitUntil(() -> dialogShows("添加优惠券成功"));
		JSONArray mine = api("coupon_list", "token", token("13800000001", "123456"), "keytype", "2", "merchant_id", "2", "page", "0")
				.getJSONObject("infor").getJSONArray("listItems");
		assertEquals("新春券", mine.getJSONObject(0).getString("name"));
		// The end date as the field shows it must equal what the server stored, so the sheet's
		// format is the one sent.
		assertEquals(((TextView) c.findViewById(R.id.tv_date_end)).getText().toString(), mine.getJSONObject(0).getString("enddate"));
	}

	@Test
	public void couponDatesBeforeTodayOrBeforeTheStartAreRefused() throws Exception {
		MerchantInfoActivity m = sellerCentre();
		m.findViewById(R.id.layout_add_coupon).performClick();
		AddCouponActivity c = open(shadowOf(m).getNextStartedActivity());
		c.findViewById(R.id.tv_date_end).performClick();
		// Picking an end date before any start date is refused with a prompt.
		assertTrue(dialogShows("请先选择开始时间"));
		pickDate(c, R.id.tv_date_start, -1);
		assertTrue(dialogShows("优惠券的开始日期不能早于今天"));
		// A refused start date leaves the field empty.
		assertEquals("", ((TextView) c.findViewById(R.id.tv_date_start)).getText().toString());
		pickDate(c, R.id.tv_date_start, 1);
		pickDate(c, R.id.tv_date_end, 0);
		assertTrue(dialogShows("优惠券的结束日期不能早于开始日期"));
		// An end date a year before the start is refused and the field left empty.
		assertEquals("", ((TextView) c.findViewById(R.id.tv_date_end)).getText().toString());
	}

	@Test
	public void couponStartPickedAfterTheEndIsRefused() throws Exception {
		MerchantInfoActivity m = sellerCentre();
		m.findViewById(R.id.layout_add_coupon).performClick();
		AddCouponActivity c = open(shadowOf(m).getNextStartedActivity());
		pickDate(c, R.id.tv_date_start, 0);
		pickDate(c, R.id.tv_date_end, 1);
		String start = ((TextView) c.findViewById(R.id.tv_date_start)).getText().toString();
		pickDate(c, R.id.tv_date_start, 2);
		assertTrue(dialogShows("优惠券的开始日期不能晚于结束日期"));
		// A start date later than the chosen end is refused, and the earlier start date stays in
		// the field.
		assertEquals(start, ((TextView) c.findViewById(R.id.tv_date_start)).getText().toString());
	}

	/** Picks today moved by the given number of years in the date sheet. */
	private static void pickDate(Activity a, int id, int years) {
		a.findViewById(id).performClick();
		View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((NumberPicker) sheet.findViewById(R.id.year)).setValue(Calendar.getInstance().get(Calendar.YEAR) + years);
		sheet.findViewById(R.id.tv_ok).performClick();
	}

	// ------------------------------------------------------------ J41

	@Test
	public void addGoodsByBarcodeWithTypeAndPhoto() throws Exception {
		MerchantInfoActivity m = sellerCentre();
		m.findViewById(R.id.layout_goods).performClick();
		GoodsListActivity list = open(shadowOf(m).getNextStartedActivity());
		list.findViewById(R.id.add_ll).performClick();
		Intent req = shadowOf(list).getNextStartedActivity();
		final GoodsEditActivity e = open(req);
		// In an empty form layout_bottom opens the scanner; answering it with a barcode makes the
		// form look the code up.
		Intent scan = answer(e, R.id.layout_bottom, content("6901234567892"));
		assertEquals(CodeCaptureActivity.class.getName(), scan.getComponent().getClassName());
		// The lookup fills the name and adds one picture, so both are waited for.
		waitUntil(() -> "纯牛奶".equals(((TextView) e.findViewById(R.id.tv_name)).getText().toString())
				&& ((ViewGroup) e.findViewById(R.id.layout_add_image)).getChildCount() == 1);
		e.findViewById(R.id.layout_assort).performClick();
		// The type list arrives over the network, so the wheel appears only after a wait.
		waitUntil(() -> ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.wheelView_content) != null);
		View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((NumberPicker) sheet.findViewById(R.id.wheelView_content)).setValue(4);
		sheet.findViewById(R.id.tv_right).performClick();
		// Index 4 of the wheel must be the type shown here.
		assertEquals("零食", ((TextView) e.findViewById(R.id.tv_assort)).getText().toString());
		takePhoto(e, R.id.iv_add);
		waitDone();
		ViewGroup strip = (ViewGroup) e.findViewById(R.id.layout_add_image);
		// The catalogue's picture is first in the strip and the new photo second, so deleting
		// child 0 keeps only the photo.
		strip.getChildAt(0).findViewById(R.id.iv_delete).performClick(); // the catalogue's picture is not wanted
		assertEquals(1, strip.getChildCount());
		e.findViewById(R.id.button_title_right).performClick();
		waitUntil(() -> dialogShows("商品信息提交成功"));
		// Declining to add more finishes the edit screen.
		clickInDialog("取消");
		assertTrue(e.isFinishing());
		// The edit result is passed to the list by hand, which makes it reload.
		shadowOf(list).receiveResult(req, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
		// 零食 is a new type of the shop: the reloaded 全部 page shows the goods without a pull
		final View page = list.findViewById(R.id.viewpager);
		waitUntil(() -> {
			// The page with tag 0 is the first page; getView builds each cell so its text can be
			// searched.
			android.widget.GridView grid = (android.widget.GridView) page.findViewWithTag(0).findViewById(R.id.gridview);
			for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++)
				if (find(grid.getAdapter().getView(i, null, grid), "纯牛奶") != null)
					return true;
			return false;
		});
		JSONObject g = null;
		JSONArray all = api("blog_list", "keytype", "1", "keyid", "2,5", "page", "0").getJSONObject("infor").getJSONArray("listItems");
		for (int i = 0; i < all.length(); i++)
			if ("纯牛奶".equals(all.getJSONObject(i).getString("name")))
				g = all.getJSONObject(i);
		assertNotNull(g);
		// No price is typed here, so 3.50 is what the form held after the scan.
		assertEquals("3.50", g.getString("price"));
		// Only the photo remains, so one image is stored.
		assertEquals("1", g.getString("imgcount"));
		assertTrue(g.getString("imgurl").contains("/uploads/"));
	}

	@Test
	public void albumCellsShowTheirOwnSelection() throws Exception {
		AlbumActivity album = open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AlbumActivity.class)
				.putExtra("model", 1).putExtra("limitCount", 4));
		File dir = java.nio.file.Files.createTempDirectory("album").toFile();
		for (String name : new String[] { "a.png", "b.png" })
			writePng(new File(dir, name).getPath(), Color.RED);
		com.welvatro.zlg.adapter.AlbumAdapter a = new com.welvatro.zlg.adapter.AlbumAdapter(album,
				java.util.Arrays.asList("a.png", "b.png"), dir.getPath(), 4);
		View cell = a.getView(0, null, null);
		// Selects the first image.
		cell.findViewById(R.id.id_item_image).performClick();
		cell = a.getView(1, cell, null); // scrolled: the cell shows b.png now
		// The recycled cell now shows the unselected second image and must drop the first one's
		// mark.
		assertNull(((ImageView) cell.findViewById(R.id.id_item_image)).getColorFilter());
		cell = a.getView(0, cell, null);
		assertNotNull(((ImageView) cell.findViewById(R.id.id_item_image)).getColorFilter());
		// Back on the first position the cell must show both the colour filter and the mark again,
		// so selection follows the position, not the reused view.
		assertEquals(View.VISIBLE, cell.findViewById(R.id.id_item_select).getVisibility());
	}

	@Test
	public void editGoodsRemovesAnImageThenDeleteGoods() throws Exception {
		MerchantInfoActivity m = sellerCentre();
		m.findViewById(R.id.layout_goods).performClick();
		final GoodsListActivity list = open(shadowOf(m).getNextStartedActivity());
		// A one-element array lets the lambda store the view it finds.
		final View[] edit = new View[1];
		// Waits until the list has loaded an edit button on a page that is shown.
		waitUntil(() -> (edit[0] = firstVisible(list.getWindow().getDecorView(), R.id.edit_img)) != null);
		edit[0].performClick();
		// Each edit button carries its goods as its tag.
		String id = ((com.welvatro.zlg.model.Goods) edit[0].getTag()).getId();
		// Counts the goods' pictures on the server to know how many the edit form should show.
		final int n = api("img_list", "keytype", "3", "keyid", id).getJSONObject("infor").getInt("totalCount");
		org.robolectric.shadows.ShadowActivity.IntentForResult fr = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(GoodsListActivity.REQUEST_EDIT, fr.requestCode);
		Intent req = fr.intent;
		final GoodsEditActivity e = open(req);
		final ViewGroup strip = (ViewGroup) e.findViewById(R.id.layout_add_image);
		// The strip fills in from the network, so its size is waited for.
		waitUntil(() -> strip.getChildCount() == n);
		strip.getChildAt(n - 1).findViewById(R.id.iv_delete).performClick();
		assertEquals(n - 1, strip.getChildCount());
		((EditText) e.findViewById(R.id.tv_price)).setText("13.5");
		e.findViewById(R.id.button_title_right).performClick();
		waitUntil(() -> dialogShows("商品信息提交成功"));
		JSONObject g = api("blog_get", "id", id).getJSONArray("infor").getJSONObject(0);
		assertEquals("13.50", g.getString("price"));
		assertEquals(String.valueOf(n - 1), g.getString("imgcount"));
		clickInDialog("确定"); // go on adding: the form is emptied
		assertEquals("", ((TextView) e.findViewById(R.id.tv_name)).getText().toString());

		// Opening the same request again gives a fresh form for the same goods.
		final GoodsEditActivity e2 = open(req);
		waitUntil(() -> ((TextView) e2.findViewById(R.id.tv_name)).getText().length() > 0);
		// In edit mode layout_bottom offers deletion instead of the scanner.
		e2.findViewById(R.id.layout_bottom).performClick();
		clickInDialog("删除");
		waitUntil(() -> dialogShows("商品删除成功"));
		// After deletion blog_get no longer succeeds.
		assertFalse(api("blog_get", "id", id).getBoolean("success"));
	}

	@Test
	public void editingGoodsWithNoUserSaysSo() throws Exception {
		sellerCentre();
		// Builds the goods object from the server's JSON, as the list would pass it.
		com.welvatro.zlg.model.Goods apple = new com.welvatro.zlg.model.Goods(api("blog_get", "id", "1").getJSONArray("infor").getJSONObject(0));
		// With no user the edit screen must say it could not load the user.
		BaseApplication.getInstance().setUser(null);
		open(new Intent(main, GoodsEditActivity.class).putExtra("goods", apple));
		assertTrue(dialogShows("获取用户信息失败"));
	}

	@Test
	public void goodsAddedAfterAnEditTakeNoneOfItsPictures() throws Exception {
		sellerCentre();
		com.welvatro.zlg.model.Goods apple = new com.welvatro.zlg.model.Goods(api("blog_get", "id", "1").getJSONArray("infor").getJSONObject(0));
		final GoodsEditActivity e = open(new Intent(main, GoodsEditActivity.class).putExtra("goods", apple));
		final ViewGroup strip = (ViewGroup) e.findViewById(R.id.layout_add_image);
		// This goods has two pictures, loaded over the network.
		waitUntil(() -> strip.getChildCount() == 2);
		e.findViewById(R.id.button_title_right).performClick();
		waitUntil(() -> dialogShows("商品信息提交成功"));
		clickInDialog("确定");
		// goes on with a code nobody knows, and fills the form in
		answer(e, R.id.layout_bottom, content("1234567890128"));
		// A code the catalogue does not know fills in only a notice.
		waitUntil(() -> ((TextView) e.findViewById(R.id.tv_info)).getText().toString().contains("尚未收录"));
		e.findViewById(R.id.layout_assort).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.wheelView_content) != null);
		// Confirms the type sheet at whatever type it opens on.
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.tv_right).performClick();
		answer(e, R.id.layout_name, content("新品"));
		((EditText) e.findViewById(R.id.tv_price)).setText("9");
		((EditText) e.findViewById(R.id.tv_unit)).setText("个");
		e.findViewById(R.id.button_title_right).performClick();
		waitUntil(() -> dialogShows("商品信息提交成功"));
		JSONArray fruit = api("blog_list", "keytype", "1", "keyid", "2,1", "page", "0").getJSONObject("infor").getJSONArray("listItems");
		String pictures = null;
		for (int i = 0; i < fruit.length(); i++)
			if ("新品".equals(fruit.getJSONObject(i).getString("name")))
				pictures = fruit.getJSONObject(i).getString("imgcount");
		// The goods added after editing must have no pictures, so none of the edited goods' two
		// carried over.
		assertEquals("0", pictures);
		// and a code the catalogue knows shows the catalogue's picture alone
		clickInDialog("确定");
		answer(e, R.id.layout_bottom, content("6901234567892"));
		waitUntil(() -> strip.getChildCount() > 0);
		// A known code adds exactly one picture, the catalogue's, with nothing left from before.
		assertEquals(1, strip.getChildCount());
	}

	private static View firstVisible(View v, int id) {
		// isShown requires the view and every ancestor to be visible, so matches on hidden pages
		// are skipped.
		if (v.getId() == id && v.isShown())
			return v;
		// Searches depth first in child order and returns the first shown match, or null when none
		// is found.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = firstVisible(((ViewGroup) v).getChildAt(i), id);
				if (f != null)
					return f;
			}
		return null;
	}

	// ------------------------------------------------------------ J42

	@Test
	public void recommendAMerchant() throws Exception {
		// A logged-in buyer opens the recommend screen from the home screen.
		saveLogin("13800000001", "123456");
		Activity main = startApp();
		main.findViewById(R.id.btn_invitate).performClick();
		final InvitateMerchantActivity r = open(shadowOf(main).getNextStartedActivity());
		((EditText) r.findViewById(R.id.name)).setText("老王烧饼");
		((EditText) r.findViewById(R.id.phone)).setText("13900000000");
		((EditText) r.findViewById(R.id.address)).setText("建国路1号");
		r.findViewById(R.id.button).performClick();
		// The server accepts the recommendation and the screen reports success.
		waitUntil(() -> dialogShows("推荐成功"));
	}
}
