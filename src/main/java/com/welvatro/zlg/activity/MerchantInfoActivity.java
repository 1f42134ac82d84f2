/*
 * Shows the signed-in merchant's shop page. It fetches the shop by the id passed in the starting
 * intent, then fills in the avatar, name, address and busy switch, and each row opens a management
 * screen. Requests go out through getNetWorker, and their results come back through the before,
 * after, success and failure callbacks, each switched on the request type. busyFlag is the state
 * shared by the fetch result, the switch taps and the busy-save result. A failed fetch closes the
 * page, while a confirmed busy change broadcasts the busy action.
 */
package com.welvatro.zlg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.view.RoundedImageView;
import com.welvatro.zlg.BaseActivity;
import com.welvatro.zlg.BaseHttpInformation;
import com.welvatro.zlg.R;
import com.welvatro.zlg.model.Shops;
import com.welvatro.zlg.model.User;

import java.net.MalformedURLException;
import java.net.URL;

import xtom.frame.image.load.XtomImageTask;

/**
 * 商家信息页面
 */
public class MerchantInfoActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * merchant_id comes only from the "id" extra. busyFlag holds the server's "0" or "1", or stays
	 * null until the first fetch returns.
	 */
	private String merchant_id, busyFlag;

	private ImageButton left;
	private TextView title;
	private LinearLayout layoutShop, layoutOrders, layoutGoods, layoutDispathing,
			layoutQr, layoutAddCoupon, layoutConsumeCode, layoutBusy;
	private RoundedImageView avatar;
	private TextView tvShopName, tvAddress;
	private ImageView ivBusy;

	/**
	 * Read once in onCreate. Its token goes with every busy-save request.
	 */
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_shop);
		user = getApplicationContext().getCurrentUser();
		super.onCreate(savedInstanceState);
		// merchant_id is only assigned in getExras, so that must have run by this point or the
		// fetch is sent with null.
		mechantGet();
	}

	private void mechantGet() {
		getNetWorker().merchantGet(merchant_id);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK return with request code 1 acts. The shop-info and delivery screens use
		// that code, so their changes trigger a refetch and a busy broadcast.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case 1:
				mechantGet();
				//广播忙碌状态
                Intent it = new Intent();
                it.setAction("com.welvatro.zlg.busy");
                sendBroadcast(it);
				break;

			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation info = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (info) {
		// Only the shop fetch shows a progress dialog, and callAfterDataBack closes it for the
		// same case. Busy saves run without one.
		case MERCHANT_GET:
			showProgressDialog("请稍后");
			break;

		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BaseHttpInformation info = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (info) {
		case MERCHANT_GET:
			cancelProgressDialog();
			break;

		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case MERCHANT_GET:
			@SuppressWarnings("unchecked")
			HemaArrayResult<Shops> uResult = (HemaArrayResult<Shops>) baseResult;
			// Only the first shop in the result is used, so the result must hold at least one.
			Shops shop = uResult.getObjects().get(0);
			// The shop is kept on the application context as well as shown on this page.
			getApplicationContext().setShop(shop);
			try {
				// The image is requested at 70 by 70. A malformed URL is only logged, and the
				// avatar stays as it was.
				imageWorker.loadImage(new ImageTask(avatar, new URL(shop
						.getImgurl()), mContext, new XtomImageTask.Size(70, 70)));
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			String name = shop.getName() == null ? "" : shop.getName();
			tvShopName.setText(name);
			String address = shop.getAddress() == null ? "" : shop.getAddress();
			tvAddress.setText(address);

			busyFlag = shop.getBusyflag();
			// Any value other than "0" or "1" leaves the switch image unchanged, and it also makes
			// taps on the switch send nothing.
			if ("0".equals(busyFlag)) {
				ivBusy.setImageResource(R.drawable.switch_off);
			} else if ("1".equals(busyFlag)) {
				ivBusy.setImageResource(R.drawable.switch_on);
			}
			break;
		case BUSY_SAVE:
			// On success the flag takes the value this request sent, which the server now holds,
			// so two taps before the first answer still match it. The shop is not fetched again.
			busyFlag = netTask.getParams().get("busyflag");
			if (busyFlag.equals("0")) {
				ivBusy.setImageResource(R.drawable.switch_off);
			} else if (busyFlag.equals("1")) {
				ivBusy.setImageResource(R.drawable.switch_on);
			}
			//发送是否忙碌广播
			Intent it = new Intent();
			// Broadcast only after the server confirms, so listeners see the saved state.
			it.setAction("com.welvatro.zlg.busy");
			sendBroadcast(it);
			break;

		default:
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case MERCHANT_GET:
			showTextDialog("获取信息失败\n请稍后再试");
			// Without the shop the page has nothing to show. The message stays for 1500 ms, posted
			// on the title view's queue, and then the page closes.
			title.postDelayed(new Runnable() {

				@Override
				public void run() {
					MerchantInfoActivity.this.finish();
				}
			}, 1500);
			break;
		case BUSY_SAVE:
			// A rejected busy save leaves busyFlag and the switch image unchanged, so the next tap
			// sends the same value again.
			showTextDialog("操作失败\n请稍后再试");

		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case MERCHANT_GET:
			// Network failures are handled the same way as server rejections: a failed fetch
			// closes the page, and a failed busy save changes nothing.
			showTextDialog("获取信息失败\n请稍后再试");
			title.postDelayed(new Runnable() {

				@Override
				public void run() {
					MerchantInfoActivity.this.finish();
				}
			}, 1500);
			break;
		case BUSY_SAVE:
			showTextDialog("操作失败\n请稍后再试");

		default:
			break;
		}
	}

	@Override
	protected void findView() {
		left = (ImageButton) findViewById(R.id.button_title_left);
		title = (TextView) findViewById(R.id.text_title);
		layoutShop = (LinearLayout) findViewById(R.id.layout_shop);
		avatar = (RoundedImageView) findViewById(R.id.avatar);
		tvShopName = (TextView) findViewById(R.id.tv_shop_name);
		tvAddress = (TextView) findViewById(R.id.tv_address);
		layoutOrders = (LinearLayout) findViewById(R.id.layout_orders);
		layoutGoods = (LinearLayout) findViewById(R.id.layout_goods);
		layoutDispathing = (LinearLayout) findViewById(R.id.layout_dispathing);
		layoutQr = (LinearLayout) findViewById(R.id.layout_qr);
		layoutAddCoupon = (LinearLayout) findViewById(R.id.layout_add_coupon);
		layoutConsumeCode = (LinearLayout) findViewById(R.id.layout_consume_code);
		layoutBusy = (LinearLayout) findViewById(R.id.layout_busy);
		ivBusy = (ImageView) findViewById(R.id.iv_busy);
	}

	@Override
	protected void getExras() {
		// Stays null if the starting intent carries no "id" extra.
		merchant_id = getIntent().getStringExtra("id");
	}

	@Override
	protected void setListener() {
		left.setOnClickListener(this);
		title.setText("我的店铺");
		avatar.setCornerRadius(1000);

		layoutShop.setOnClickListener(this);
		layoutOrders.setOnClickListener(this);
		layoutGoods.setOnClickListener(this);
		layoutDispathing.setOnClickListener(this);
		layoutQr.setOnClickListener(this);
		layoutAddCoupon.setOnClickListener(this);
		layoutConsumeCode.setOnClickListener(this);
		layoutBusy.setOnClickListener(this);
		ivBusy.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent infoInt;
		switch (v.getId()) {
		case R.id.layout_shop:// 我的店铺
			infoInt = new Intent(mContext, ShopInfoActivity.class);
			// The request code must stay 1, because onActivityResult refetches only for that code.
			startActivityForResult(infoInt,1);
			break;
		case R.id.layout_orders:// 订单管理
			Intent orderInt = new Intent(mContext, OrdersListActivity.class);
			orderInt.putExtra("isSeller", true);
			startActivity(orderInt);
			break;
		case R.id.layout_goods:// 产品管理
			Intent goodInt = new Intent(mContext, GoodsListActivity.class);
			// The product list takes the id as an int, so merchant_id must be a decimal string
			// here. parseInt throws on null or on any other text.
			goodInt.putExtra("id", Integer.parseInt(merchant_id));
			startActivity(goodInt);
			break;
		case R.id.layout_dispathing:// 配送信息
			Intent sendInt = new Intent(mContext,
					DistributionInfoActivity.class);
			startActivityForResult(sendInt,1);
			break;
		case R.id.layout_qr:// 我的二维码名片
			Intent qrInt = new Intent(mContext, QRCardActivity.class);
			startActivity(qrInt);
			break;
		case R.id.layout_add_coupon:// 添加优惠券
			Intent couponInt = new Intent(mContext, AddCouponActivity.class);
			startActivity(couponInt);
			break;
		case R.id.layout_consume_code:// 核对消费码
			Intent codeInt = new Intent(mContext,
					VertifyConsumeCodeActivity.class);
			startActivity(codeInt);
			break;
		case R.id.layout_busy:
		case R.id.iv_busy:
			// A tap sends the opposite of the current flag; for example "0" sends "1". busyFlag
			// only changes when the server confirms in the BUSY_SAVE success case. Before the
			// first fetch the flag is null, and nothing is sent.
			if ("0".equals(busyFlag)) {
				getNetWorker().busySave(user.getToken(), "1");
			} else if ("1".equals(busyFlag)) {
				getNetWorker().busySave(user.getToken(), "0");
			}
			break;
		case R.id.button_title_left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Loads the shop avatar from either a URL or a path.
	 */
	private class ImageTask extends XtomImageTask {

		public ImageTask(ImageView imageView, URL url, Object context,
				Size size) {
			super(imageView, url, context, size);
		}

		public ImageTask(ImageView imageView, String path, Object context,
				Size size) {
			super(imageView, path, context, size);
		}

		@Override
		public void failed() {
			super.failed();
			// When loading fails, the view shows the default image instead of staying empty.
			imageView.setImageResource(R.drawable.default_img_mid);
		}

	}
}
