/*
 * Shows one order's details and the actions allowed on it, with the layout and buttons depending
 * on whether the current user is the order's merchant or its buyer. The order comes either as a
 * full Bill in the intent or as an id that is fetched with orderGet. The merchant is then fetched
 * with merchantGet, and its reply calls setGood to fill the screen. The bottom buttons send
 * orderSaveoperate requests with a keytype code, and a successful reply returns the bill to the
 * caller and closes the screen. Pay goes through ToPayActivity, and when it returns RESULT_OK the
 * order is fetched again.
 */
package com.welvatro.zlg.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog.OnButtonListener;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.view.RoundedImageView;
import com.welvatro.zlg.BaseActivity;
import com.welvatro.zlg.BaseHttpInformation;
import com.welvatro.zlg.BaseNetWorker;
import com.welvatro.zlg.R;
import com.welvatro.zlg.model.Bill;
import com.welvatro.zlg.model.Bill.BillChild;
import com.welvatro.zlg.model.Shops;

import java.net.MalformedURLException;
import java.net.URL;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.image.load.XtomImageTask.Size;

/**
 * 订单详情
 * 
 */
public class BillDtlActivity extends BaseActivity implements OnClickListener {

	/**
	 * Request code for ToPayActivity; onActivityResult checks it before refetching the order.
	 */
	private static final int REQUEST_PAY = 1;
	private ImageButton left;
	private TextView title, tv_name, tv_tel, tv_address, tv_mechant_name,
			order_num, tv_order_way, tv_order_status, tv_way, tv_order_fee_top,
			tv_order_fee_bottom, tv_order_num, tv_order_date, del_order,
			confirm_receive, go_pay, finish_trading, sending, tv_contact,tv_ziti_date;
	private LinearLayout ll_address, ll_goods, ll_tel,ll_ziti_date;
	/**
	 * The order on screen, replaced by each ORDER_GET reply; most methods read it without a null
	 * check.
	 */
	private Bill bill;
	/**
	 * Merchant from the last MERCHANT_GET reply; setGood reads its address for pickup orders.
	 */
	private Shops shop;
	private ImageView iv_location, iv_status;
	/**
	 * True when the order's merchant id equals the current user's id; it picks the button set, the
	 * delete and finish keytypes and which number the call dialog dials.
	 */
	private boolean isSeller = false;
	/**
	 * Order id used by orderGet, taken from the intent extra or from the passed bill.
	 */
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so views looked up during the base class setup
		// already exist.
		setContentView(R.layout.activity_order_info);
		super.onCreate(savedInstanceState);
		// With a bill from the intent the screen is filled at once; an exception here is only
		// logged, and the MERCHANT_GET reply calls setGood again.
		if (null != bill) {
			try {
				setGood();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The reply arrives in callBackForServerSuccess under ORDER_GET, which then fetches the
	 * merchant.
	 */
	private void orderGet() {
		getNetWorker().orderGet(
				getApplicationContext().getCurrentUser().getToken(), id);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled payment changes nothing, and only a paid return refetches the order so its
		// new state and buttons show.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_PAY:
				orderGet();
				break;
			}
		}
	}

	/**
	 * Maps the order state and pay type to the status label, also using the bill's send type.
	 * Example: type 0, paytype 2, sendtype 1 gives "待提取". An unlisted type returns an empty
	 * string.
	 */
	private String getTradeType(int type, int paytype) {
		int sendtype = Integer.parseInt(bill.getSendtype());
		String trade = "";
		switch (type) {
		case 0:
			// Only a new order with paytype 1 counts as unpaid; a new cash-on-delivery order is
			// already waiting for pickup or delivery.
			if (paytype == 1) {
				trade = "未付款";
			} else if (sendtype == 1) {
				trade = "待提取";
			} else {
				trade = "待派送";
			}
			break;
		case 1:
			if (sendtype == 1) {
				trade = "待提取";
			} else {
				trade = "待派送";
			}
			break;
		case 2:
			trade = " 派送中";
			break;
		case 3:
			trade = "已完成";
			break;
		case 4:
			trade = "交易关闭";
			break;
		}
		return trade;
	}

	@SuppressWarnings("unchecked")
	private void setGood() throws Exception {
		String paytype = "";
		if (bill.getPaytype().equals("1")) {
			paytype = "在线付款";
		} else if (bill.getPaytype().equals("2")) {
			paytype = "货到付款";
		}
		// Send type "2" shows recipient, phone and delivery address. Any other value is handled as
		// pickup and shows the merchant's name, the shop address from shop, and the pickup date
		// row.
		if (bill.getSendtype().equals("2")) {
			iv_status.setImageResource(R.drawable.hava_arrived);
			tv_name.setText("收件人：" + bill.getConsignee());
			tv_tel.setText(bill.getPhone());
			tv_address.setText(bill.getAddress());
			tv_order_way.setText("送货上门");
		} else {
			iv_status.setImageResource(R.drawable.ziti);
			tv_tel.setVisibility(View.GONE);
			tv_name.setText("自提：" + bill.getMerchant_name());
			tv_address.setText(shop.getAddress());
			ll_ziti_date.setVisibility(View.VISIBLE);
			tv_ziti_date.setText(bill.getDelivery());
			tv_order_way.setText("自提");
		}
		// The same status text goes into both the header view and the status line.
		tv_way.setText(getTradeType(Integer.parseInt(bill.getTradetype()),
				Integer.parseInt(bill.getPaytype())));
		tv_order_status.setText(getTradeType(
				Integer.parseInt(bill.getTradetype()),
				Integer.parseInt(bill.getPaytype())));
		tv_order_fee_top.setText("订单金额：" + bill.getTotal_fee() + " (" + paytype
				+ ")");
		tv_order_fee_bottom.setText(bill.getTotal_fee());
		tv_order_num.setText("订单号：" + bill.getBill_sn());
		tv_order_date.setText("下单时间：" + bill.getRegdate());
		tv_mechant_name.setText(bill.getMerchant_name());

		// Clearing the old rows keeps a refetch from appending a second copy of the goods list.
		if (ll_goods.getChildCount() != 0) {
			ll_goods.removeAllViews();
		}
		for (int i = 0; i < bill.getChildren().size(); i++) {
			BillChild child = bill.getChildren().get(i);

			View view = LayoutInflater.from(mContext).inflate(
					R.layout.item_good, null);
			ItemViewHolder ivHolder = new ItemViewHolder();
			itemFindView(view, ivHolder);
			// setItem adds the row to ll_goods itself, so rows keep the order of getChildren.
			setItem(i, child, view, ivHolder);

			// The row's own child is stored as its tag, so the click handler reads the goods id
			// from the clicked view and not from the loop variable.
			view.setTag(bill.getChildren().get(i));
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					BillChild child = (BillChild) v.getTag();
					Intent itGoods = new Intent(mContext, GoodsDtlActivity.class);
					itGoods.putExtra("id", child.getGoods_id());
					startActivity(itGoods);
				}
			});
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.address_ll:
			// The map opens only for pickup orders (send type "1"), where the shown address is the
			// shop's.
			if (bill.getSendtype().equals("1")) {
				Intent itAddress = new Intent(mContext, SellerMapActivity.class);
				itAddress.putExtra("merchant", shop);
				startActivity(itAddress);
			}
			break;
		// The dialog shows the service phone from the system info, but its call button dials the
		// number chosen in buttonListener.
		case R.id.merchant_phone:
			HemaButtonDialog hbdialog = new HemaButtonDialog(mContext);
			hbdialog.setText(getApplicationContext().getSysInitInfo()
					.getSys_service_phone());
			hbdialog.setRightButtonText("拨打");
			hbdialog.setLeftButtonText("取消");
			hbdialog.setButtonListener(buttonListener);
			break;
		case R.id.button_title_left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * The call button dials the buyer's phone when the user is the seller and the merchant's phone
	 * otherwise, by a direct ACTION_CALL intent.
	 */
	private OnButtonListener buttonListener = new OnButtonListener() {
		@Override
		public void onRightButtonClick(HemaButtonDialog dialog) {
			dialog.cancel();
			String tel;
			if (isSeller) {
				tel = bill.getPhone();
			} else {
				tel = bill.getMerchant_tel();
			}
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ tel));
			startActivity(intent);
		}

		@Override
		public void onLeftButtonClick(HemaButtonDialog dialog) {
			dialog.cancel();
		}
	};

	/**
	 * Holds the views of one goods row so setItem can fill them without looking them up again.
	 */
	private class ItemViewHolder {
		private TextView name;
		private TextView price;
		private TextView unit;
		private TextView amount;
		private RoundedImageView img;
	}


	private void itemFindView(View view, ItemViewHolder ivHolder) {
		ivHolder.img = (RoundedImageView) view.findViewById(R.id.img);
		ivHolder.name = (TextView) view.findViewById(R.id.good_name);
		ivHolder.price = (TextView) view.findViewById(R.id.price);
		ivHolder.unit = (TextView) view.findViewById(R.id.unit);
		ivHolder.amount = (TextView) view.findViewById(R.id.count);
	}

	/**
	 * Loads the goods image at 180 by 180 with rounded corners; an image URL that URL cannot parse
	 * shows the no_pic drawable. The index parameter is not read.
	 */
	private void setItem(int i, BillChild child, View view,
			ItemViewHolder ivHolder) {
		try {
			ivHolder.img.setCornerRadius(8);
			XtomImageTask iTask = new XtomImageTask(ivHolder.img, new URL(
					child.getImgurl()), mContext, new Size(180, 180));
			imageWorker.loadImage(iTask);
		} catch (MalformedURLException e) {
			ivHolder.img.setImageResource(R.drawable.no_pic);
			e.printStackTrace();
		}
		ivHolder.name.setText(child.getName());
		ivHolder.price.setText(child.getPrice());
		ivHolder.unit.setText(child.getUnit());
		ivHolder.amount.setText("x" + child.getBuycount());
		ll_goods.addView(view);
	}

	/**
	 * Shared handler for the five bottom buttons. Each sends orderSaveoperate with a keytype code:
	 * delete is 1 for a buyer and 4 for a seller, confirm receipt is 2, finish is 3 for a buyer
	 * and 6 for a seller, and sending is 5. Pay opens ToPayActivity instead.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			BaseNetWorker netWorker = getNetWorker();
			String token = getApplicationContext().getCurrentUser().getToken();
			switch (v.getId()) {
			case R.id.del_order:

				netWorker.orderSaveoperate(token, isSeller ? "4" : "1",
						bill.getId());
				break;
			case R.id.confirm_receive:
				// Confirming receipt completes the trade, so the request is sent only from the
				// dialog's right button.
				HemaButtonDialog hbDialog = new HemaButtonDialog(mContext);
				hbDialog.setText("一旦确定，交易自动完成");
				hbDialog.setLeftButtonText("取消");
				hbDialog.setRightButtonText("确定");
				hbDialog.setButtonListener(new OnButtonListener() {

					@Override
					public void onRightButtonClick(HemaButtonDialog dialog) {
						dialog.cancel();
						getNetWorker().orderSaveoperate(
								getApplicationContext().getCurrentUser().getToken(),
								"2", bill.getId());
					}

					@Override
					public void onLeftButtonClick(HemaButtonDialog dialog) {
						dialog.cancel();
					}
				});
				break;
			case R.id.go_pay:
				Intent itPay = new Intent(mContext, ToPayActivity.class);
				itPay.putExtra("bill", bill);
				// Started for a result so that a finished payment triggers orderGet in
				// onActivityResult.
				startActivityForResult(itPay, REQUEST_PAY);
				break;
			case R.id.finish_trading:

				netWorker.orderSaveoperate(token, isSeller ? "6" : "3",
						bill.getId());
				break;
			case R.id.sending:
				netWorker.orderSaveoperate(token, "5", bill.getId());
				break;
			}

		}
	};

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation info = (BaseHttpInformation) netTask
				.getHttpInformation();
		// One progress dialog per request kind. callAfterDataBack closes it for the same four
		// kinds, whatever the outcome.
		switch (info) {
		case ORDER_SAVEOPERATE:
			showProgressDialog("正在删除订单");
			break;
		case ORDER_GET:
			showProgressDialog("正在获取订单详情");
			break;
		case REMOVE:
			showProgressDialog("正在删除商品");
			break;

		case MERCHANT_GET:
			showProgressDialog("请稍后");
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case ORDER_SAVEOPERATE:
		case ORDER_GET:
		case REMOVE:
		case MERCHANT_GET:
			cancelProgressDialog();
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {

		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case ORDER_SAVEOPERATE:
			// The keytype is read back from the sent request parameters, since the reply itself
			// does not say which operation ran.
			String keytype = netTask.getParams().get("keytype");
			if ("1".equals(keytype) || "4".equals(keytype)) {
				showTextDialog("删除成功！");
			} else if ("2".equals(keytype)) {
				showTextDialog("确定收货成功！");
			} else if ("5".equals(keytype)) {
				showTextDialog("派送成功！");
			} else if ("3".equals(keytype) || "6".equals(keytype)) {
				showTextDialog("操作成功！");
			}
			Intent it = getIntent();
			// The caller gets type "1" only for a buyer delete, and "2" for every other operation,
			// with the bill attached.
			if ("1".equals(keytype)) {
				it.putExtra("type", "1");
			} else {
				it.putExtra("type", "2");
			}
			it.putExtra("bill", bill);
			setResult(RESULT_OK, it);
			// finish is delayed by 500 ms so the result dialog shows briefly before the screen
			// closes.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					finish();
				}
			}, 500);

			break;
		case ORDER_GET:
			HemaArrayResult<Bill> bResult = (HemaArrayResult<Bill>) baseResult;
			// Only the first object of the reply is used as the order.
			bill = bResult.getObjects().get(0);
			if (bill.getMerchant_id().equals(
					getApplicationContext().getCurrentUser().getId())) {
				isSeller = true;
			} else {
				isSeller = false;
			}
			// Buttons are set right away, but the fields wait for the merchant reply because
			// pickup orders need the shop address.
			setBottomButton();
			getNetWorker().merchantGet(bill.getMerchant_id());
			break;
		case MERCHANT_GET:
			HemaArrayResult<Shops> uResult = (HemaArrayResult<Shops>) baseResult;
			shop = uResult.getObjects().get(0);
			try {
				setGood();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case ORDER_SAVEOPERATE:
		case ORDER_GET:
		case REMOVE:
		case MERCHANT_GET:
			// Server-side failures show the server's own message; transport failures go to
			// callBackForGetDataFailed with fixed texts instead.
			showTextDialog(baseResult.getMsg());
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case ORDER_SAVEOPERATE:
			showTextDialog("订单操作失败");
			break;
		case ORDER_GET:
			showTextDialog("获取订单详情失败");
			break;
		case REMOVE:
			showTextDialog("商品删除失败");
			break;
		case MERCHANT_GET:
			showTextDialog("商家信息获取失败");
			break;
		}
	}

	@Override
	protected void findView() {
		left = (ImageButton) findViewById(R.id.button_title_left);
		title = (TextView) findViewById(R.id.text_title);
		iv_status = (ImageView) findViewById(R.id.iv_status);
		tv_way = (TextView) findViewById(R.id.tv_way);
		tv_order_fee_top = (TextView) findViewById(R.id.tv_order_fee_top);
		tv_order_num = (TextView) findViewById(R.id.tv_order_num);
		tv_order_date = (TextView) findViewById(R.id.tv_order_date);
		iv_location = (ImageView) findViewById(R.id.iv_location);
		tv_name = (TextView) findViewById(R.id.recipient_tv);
		tv_tel = (TextView) findViewById(R.id.tel_tv);
		tv_address = (TextView) findViewById(R.id.address_tv);
		tv_mechant_name = (TextView) findViewById(R.id.shop_name);
		order_num = (TextView) findViewById(R.id.order_num);
		tv_order_way = (TextView) findViewById(R.id.tv_way1);
		tv_order_status = (TextView) findViewById(R.id.status);
		tv_order_fee_bottom = (TextView) findViewById(R.id.money);
		del_order = (TextView) findViewById(R.id.del_order);
		confirm_receive = (TextView) findViewById(R.id.confirm_receive);
		go_pay = (TextView) findViewById(R.id.go_pay);
		finish_trading = (TextView) findViewById(R.id.finish_trading);
		sending = (TextView) findViewById(R.id.sending);
		ll_address = (LinearLayout) findViewById(R.id.address_ll);
		ll_goods = (LinearLayout) findViewById(R.id.ll_goods);
		ll_tel = (LinearLayout) findViewById(R.id.merchant_phone);
		tv_contact = (TextView) findViewById(R.id.tv_contact);
		ll_ziti_date = (LinearLayout) findViewById(R.id.ll_ziti_date);
		tv_ziti_date = (TextView) findViewById(R.id.tv_ziti_date);
	}

	@Override
	protected void getExras() {
		// There are two ways in. With a full bill, only the merchant is fetched, and its id is kept
		// for the refetch after payment. With just an "id", the order is fetched first and the
		// merchant after it.
		bill = (Bill) mIntent.getSerializableExtra("bill");
		if (null == bill) {
			id = mIntent.getStringExtra("id");
			orderGet();
		} else {
			id = bill.getId();
			if (bill.getMerchant_id().equals(
					getApplicationContext().getCurrentUser().getId())) {
				isSeller = true;
			} else {
				isSeller = false;
			}
			getNetWorker().merchantGet(bill.getMerchant_id());
		}
	}

	@Override
	protected void setListener() {
		left.setOnClickListener(this);
		title.setText("订单详情");
		// The location icon is always hidden; the address row click opens the map instead.
		iv_location.setVisibility(View.GONE);
		ll_address.setOnClickListener(this);
		ll_tel.setOnClickListener(this);
		// isSeller is known here only when a full bill came in the intent; on the id path it keeps
		// its default false until ORDER_GET sets it.
		if(isSeller){
			tv_contact.setText("联系买家");
		}else{
			tv_contact.setText("联系卖家");
		}
		
		// On the id path the buttons are set later by the ORDER_GET reply.
		if (null != bill) {
			setBottomButton();
		}
		del_order.setOnClickListener(clickListener);
		confirm_receive.setOnClickListener(clickListener);
		go_pay.setOnClickListener(clickListener);
		finish_trading.setOnClickListener(clickListener);
		sending.setOnClickListener(clickListener);
	}

	/**
	 * All buttons are hidden first, so a refetched order shows only the buttons of its new state;
	 * a combination not listed below shows none. paytype 1 is online and 2 is cash on delivery.
	 * tradetype follows getTradeType: 0 new, 1 awaiting pickup or delivery, 2 delivering, 3 done,
	 * 4 closed.
	 */
	private void setBottomButton() {
		// parseInt throws NumberFormatException if any of the three codes is not a number, and the
		// callers here do not catch it.
		int sendtype = Integer.parseInt(bill.getSendtype());
		int paytype = Integer.parseInt(bill.getPaytype());
		int tradetype = Integer.parseInt(bill.getTradetype());
		del_order.setVisibility(View.GONE);
		confirm_receive.setVisibility(View.GONE);
		go_pay.setVisibility(View.GONE);
		finish_trading.setVisibility(View.GONE);
		sending.setVisibility(View.GONE);
		// Seller branch. Example: sendtype 2, paytype 2, tradetype 0 shows delete and sending, and
		// tapping sending sends keytype 5. Empty branches leave all buttons hidden.
		if (isSeller) {

			if (sendtype == 1 && paytype == 1 && tradetype == 0) {
			} else if (sendtype == 1 && paytype == 1 && tradetype == 1) {
				del_order.setVisibility(View.VISIBLE);
			} else if (sendtype == 1 && paytype == 1 && tradetype == 3) {
				del_order.setVisibility(View.VISIBLE);
			} else if (sendtype == 1 && paytype == 1 && tradetype == 4) {

			} else if (sendtype == 1 && paytype == 2 && tradetype == 0) {
				del_order.setVisibility(View.VISIBLE);
			} else if (sendtype == 1 && paytype == 2 && tradetype == 3) {
				del_order.setVisibility(View.VISIBLE);
			} else if (sendtype == 1 && paytype == 2 && tradetype == 4) {

			} else if (sendtype == 2 && paytype == 1 && tradetype == 0) {

			} else if (sendtype == 2 && paytype == 1 && tradetype == 1) {
				del_order.setVisibility(View.VISIBLE);
				sending.setVisibility(View.VISIBLE);
			} else if (sendtype == 2 && paytype == 1 && tradetype == 2) {
			} else if (sendtype == 2 && paytype == 1 && tradetype == 3) {
				del_order.setVisibility(View.VISIBLE);
			} else if (sendtype == 2 && paytype == 1 && tradetype == 4) {

			} else if (sendtype == 2 && paytype == 2 && tradetype == 0) {
				del_order.setVisibility(View.VISIBLE);
				sending.setVisibility(View.VISIBLE);
			} else if (sendtype == 2 && paytype == 2 && tradetype == 2) {
				finish_trading.setVisibility(View.VISIBLE);
			} else if (sendtype == 2 && paytype == 2 && tradetype == 3) {
				del_order.setVisibility(View.VISIBLE);
			} else if (sendtype == 2 && paytype == 2 && tradetype == 4) {

			}

		} else {

			if (sendtype == 1 && paytype == 1 && tradetype == 0) {
				del_order.setVisibility(View.VISIBLE);
				go_pay.setVisibility(View.VISIBLE);
			} else if (sendtype == 1 && paytype == 1 && tradetype == 1) {
				confirm_receive.setVisibility(View.VISIBLE);
			} else if (sendtype == 1 && paytype == 1 && tradetype == 3) {
				del_order.setVisibility(View.VISIBLE);
			} else if (sendtype == 1 && paytype == 1 && tradetype == 4) {
				del_order.setVisibility(View.VISIBLE);
			} else if (sendtype == 1 && paytype == 2 && tradetype == 0) {
				finish_trading.setVisibility(View.VISIBLE);
			} else if (sendtype == 1 && paytype == 2 && tradetype == 3) {
				del_order.setVisibility(View.VISIBLE);
			} else if (sendtype == 1 && paytype == 2 && tradetype == 4) {
				del_order.setVisibility(View.VISIBLE);
			} else if (sendtype == 2 && paytype == 1 && tradetype == 0) {
				del_order.setVisibility(View.VISIBLE);
				go_pay.setVisibility(View.VISIBLE);
			} else if (sendtype == 2 && paytype == 1 && tradetype == 1) {

			} else if (sendtype == 2 && paytype == 1 && tradetype == 2) {
				confirm_receive.setVisibility(View.VISIBLE);
			} else if (sendtype == 2 && paytype == 1 && tradetype == 3) {
				del_order.setVisibility(View.VISIBLE);
			} else if (sendtype == 2 && paytype == 1 && tradetype == 4) {
				del_order.setVisibility(View.VISIBLE);
			} else if (sendtype == 2 && paytype == 2 && tradetype == 0) {

			} else if (sendtype == 2 && paytype == 2 && tradetype == 2) {

			} else if (sendtype == 2 && paytype == 2 && tradetype == 3) {
				del_order.setVisibility(View.VISIBLE);
			} else if (sendtype == 2 && paytype == 2 && tradetype == 4) {
				del_order.setVisibility(View.VISIBLE);
			}

		}
	}
}
