/*
 * Runs the order-confirmation screen for either a whole cart (keytype "1") or a single good with a
 * count (keytype "2"), then creates the order and starts the chosen payment. On start it totals
 * the goods, lists them, and asks the server for the merchant. The merchant reply may force
 * pickup, and it then triggers the client-info request that supplies the balance. Address, date
 * and coupon come back through onActivityResult, which recomputes totalFee. Submitting sends
 * ORDER_ADD, and its reply feeds toTrade, which starts Alipay, UnionPay, WeChat or a balance
 * deduction with the returned order; cash on delivery just closes the screen.
 */
package com.welvatro.zlg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.view.RoundedImageView;
import com.welvatro.zlg.BaseActivity;
import com.welvatro.zlg.BaseHttpInformation;
import com.welvatro.zlg.R;
import com.welvatro.zlg.alipay.Result;
import com.welvatro.zlg.dialog.PassWordDialog;
import com.welvatro.zlg.model.Address;
import com.welvatro.zlg.model.AlipayTrade;
import com.welvatro.zlg.model.Cart;
import com.welvatro.zlg.model.Cart.ChildItem;
import com.welvatro.zlg.model.ClientInfor;
import com.welvatro.zlg.model.Coupon;
import com.welvatro.zlg.model.Goods;
import com.welvatro.zlg.model.Shops;
import com.welvatro.zlg.model.SubOrder;
import com.welvatro.zlg.model.UnionTrade;
import com.welvatro.zlg.model.User;
import com.welvatro.zlg.model.WeixinTrade;
import com.welvatro.zlg.view.BaseButtonDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.image.load.XtomImageTask.Size;

/**
 * 确认订单界面
 */
public class BuyCofirmActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Built at field initialisation with the activity as context; onCreate and goWeixin register
	 * the app before payment requests are sent through it.
	 */
	IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null); 

	private ImageButton left;
	private TextView title;
	private LinearLayout address_ll;
	private TextView address_hint_tv;
	private LinearLayout addressInfo_ll;
	private TextView name_tv;
	private TextView tel_tv;
	private TextView address_tv;
	private LinearLayout date_ll;
	private LinearLayout coupons_ll;
	private TextView date_tv;
	private TextView freight_tv;
	private TextView amount_tv;
	private TextView total_fee_tv;
	private TextView coupons_tv;
	private TextView btn_pay;
	private LinearLayout ll_ali, ll_union, ll_wechat;
	private LinearLayout ll_face;
	private LinearLayout ll_balance;

	private LinearLayout ll_goods;// 商品列表

	// 支付方式
	private RadioButton rbtn_ali;
	private RadioButton rbtn_union;
	private RadioButton rbtn_wechat;
	private RadioButton rbtn_face;
	private RadioButton rbtn_balance;

	private TextView balance_tv;

	/**
	 * Filled by init in the order ali, union, wechat, face, balance; setRbtn walks this list, so a
	 * button missing from it would never be unchecked.
	 */
	private ArrayList<RadioButton> rbtns = new ArrayList<RadioButton>();
	private PassWordDialog passWordDialog;

	/**
	 * Request codes for the three picker screens; any other code that returns RESULT_OK falls to
	 * the default branch of onActivityResult, which reads it as a UnionPay plugin result.
	 */
	private static final int REQUEST_ADDRESS = 1;
	private static final int REQUEST_DATE = 2;
	private static final int REQUEST_COUPONS = 3;

	/**
	 * "0" until a payment row is tapped; the online methods and balance all set "1", cash on
	 * delivery sets "2".
	 */
	private String paytype = "0";
	/**
	 * "0" until chosen, "1" for pickup, "2" for delivery; getFreight and setAdd branch on it, and
	 * it is sent with the order.
	 */
	private String sendtype = "0";
	/**
	 * Stays "0" for pickup; setAdd stores the chosen address id only for delivery.
	 */
	private String address_id = "0";
	private String addressStr = "";
	private String date = "";
	private String startdate = "";
	private String enddate = "";
	/**
	 * "0" means no coupon; REQUEST_COUPONS sets it to the coupon code or back to "0".
	 */
	private String coupon_id = "0";
	/**
	 * Sent with every order, and nothing in this class changes it from the empty string.
	 */
	private String memo = "";

	/**
	 * Amount shown to the user: goods subtotal, plus freight once an address is chosen, minus the
	 * coupon fee. It feeds isEnable and the balance check in toTrade, while the order itself is
	 * paid with the server's total.
	 */
	private Double totalFee = 0.0;
	/**
	 * For a single good this is the count from the intent; setGood overwrites it with the summed
	 * cart quantities for a cart.
	 */
	private Integer buycount = 1;
	/**
	 * Null until a date comes back from DateTimeSelectActivity; submitting is blocked while it is
	 * null.
	 */
	private String delivery;

	private Goods good;// 单笔商品
	private Cart cart;// 购物车
	/**
	 * Set from the ORDER_ADD reply; the payment methods read its bill ids and total fee, so they
	 * may only run after that reply.
	 */
	private SubOrder order;
	/**
	 * Null until CLIENT_INFO succeeds; toTrade skips the local balance check while it is null.
	 */
	private ClientInfor infor;// 用户信息
	private Address address; // 商品收货地址
	private Shops shop; // 商家
	private String keytype;
	private Coupon curCoupon;// 优惠券
	BaseButtonDialog dialog;

	// A point as decimal separator whatever the device locale, as getTotalPrice parses the text back.
	DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));

	/**
	 * setContentView comes before super.onCreate, and init and getShopInfo come after it. They
	 * read keytype, the cart or good, and the views, which getExras and findView fill in, so these
	 * must already be set when init runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_buyconfirm);
		super.onCreate(savedInstanceState);
		msgApi.registerApp("WX_APP_ID_PLACEHOLDER");
		init();
		getShopInfo();
	}

	/**
	 * Picks the merchant id from the cart or the good; for any other keytype the request goes out
	 * with an empty id.
	 */
	private void getShopInfo() {
		String merchant_id = "";
		if (keytype.equals("1")) {
			merchant_id = cart.getMerchant_id();
		} else if (keytype.equals("2")) {
			merchant_id = good.getMerchant_id();
		}
		getNetWorker().merchantGet(merchant_id);
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Computed before any freight or coupon, so the merchant check in callBackForServerSuccess
		// compares the minimum order fee with the bare goods subtotal.
		totalFee = getTotalPrice();
		rbtns.add(rbtn_ali);
		rbtns.add(rbtn_union);
		rbtns.add(rbtn_wechat);
		rbtns.add(rbtn_face);
		rbtns.add(rbtn_balance);
		setGood();
	}

	/**
	 * 是否能选择外送
	 * 
	 * @return
	 */
	private boolean isEnable() {
		// shop is null until MERCHANT_GET succeeds, so the caller checks it first. totalFee may
		// already include freight or a coupon discount.
		boolean isEnable = true;
		// Example: sendfee "20" and totalFee 15.0 give 20 > 15, so delivery is refused and the
		// caller shows the pickup-only message.
		double minFee = Double.valueOf(shop.getSendfee());

		if (minFee > totalFee) {
			isEnable = false;
		}
		return isEnable;
	}

	/**
	 * 获取运费
	 */
	private double getFreight() {
		// Besides returning the fee, this sets the freight label. sendtype "0" leaves the label
		// unchanged and returns 0. Delivery is free once the goods total reaches the shop's
		// promote price.
		double freightFee = 0.0;
		if ("1".equals(sendtype)) {// 自提
			freight_tv.setText("免运费");
		} else if ("2".equals(sendtype)) {// 外送
			double promote_price = Double.valueOf(shop.getPromote_price());// 最低免送价
			// Example: promote price 50 and subtotal 30 with shipping fee "5" give a label of
			// "5.0元" and a return of 5.0; a subtotal of 60 gives "免运费" and 0.0.
			if (getTotalPrice() < promote_price) {
				freightFee = Double.valueOf(shop.getShippingfee());
				freight_tv.setText(freightFee + "元");
			} else {
				freight_tv.setText("免运费");
			}
		}
		return freightFee;
	}

	/**
	 * 获取金额
	 */

	private double getTotalPrice() {
		// Sums price times count from the string fields of each cart item, or price times buycount
		// for one good; any other keytype returns 0. Example: items at "12.5"×2 and "3"×1 give
		// 28.0, formatted "28.00" and parsed back to 28.0.
		double totalPrice = 0;
		if (keytype.equals("1")) {
			ArrayList<ChildItem> items = cart.getChildItems();
			for (int i = 0; i < items.size(); i++) {
				double price = Double.valueOf(items.get(i).getprice());
				int count = Integer.parseInt(items.get(i).getbuycount());
				totalPrice += count * price;
			}
		} else if (keytype.equals("2")) {
			totalPrice += buycount * Double.valueOf(good.getPrice());
		}

		// Rounds to two decimals with DecimalFormat's default half-even mode. A value below 1 such
		// as 0.5 formats as ".50", which Double.valueOf still reads as 0.5.
		return Double.valueOf(df.format(totalPrice));
	}

	/**
	 * 设置商品
	 */
	private void setGood() {
		// Clears earlier rows so a repeated call does not list the goods twice.
		if (ll_goods.getChildCount() != 0) {
			ll_goods.removeAllViews();
		}
		if (keytype.equals("1")) {
			ArrayList<ChildItem> items = cart.getChildItems();
			int amount = 0;
			for (int i = 0; i < items.size(); i++) {
				ChildItem child = items.get(i);
				View view = LayoutInflater.from(mContext).inflate(
						R.layout.layout_goods_info, null);
				ItemViewHolder ivHolder = new ItemViewHolder();
				itemFindView(view, ivHolder);
				setItem(i, child, view, ivHolder);
				// The tag carries the item to the shared click listener, which reads it back from
				// the view to open that good's detail page.
				view.setTag(items.get(i));
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						ChildItem child = (ChildItem) v.getTag();
						Intent itGoods = new Intent(mContext,
								GoodsDtlActivity.class);
						itGoods.putExtra("id", child.getkeyid());
						startActivity(itGoods);
					}
				});
				// Example: cart items with counts "2" and "3" give buycount 5 and the label
				// "共5件商品".
				amount += Integer.parseInt(items.get(i).getbuycount());
			}
			buycount = amount;
		} else if (keytype.equals("2")) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.layout_goods_info, null);
			ItemViewHolder ivHolder = new ItemViewHolder();
			itemFindView(view, ivHolder);

			try {
				ivHolder.img.setCornerRadius(8);
				imageWorker.loadImage(new XtomImageTask(ivHolder.img, new URL(
						good.getImgurl()), mContext, new Size(180, 180)));
			} catch (MalformedURLException e) {
				ivHolder.img.setImageResource(R.drawable.no_pic);
				e.printStackTrace();
			}
			ivHolder.name.setText(good.getName());
			ivHolder.price.setText(good.getPrice());
			ivHolder.unit.setText(good.getUnit());
			ivHolder.amount.setVisibility(View.VISIBLE);
			ivHolder.amount.setText("x" + buycount);
			ll_goods.addView(view);
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent itGoods = new Intent(mContext, GoodsDtlActivity.class);
					// The detail page is opened with the good's blog id, while the cart rows pass
					// each child's key id.
					itGoods.putExtra("id", good.getBlog_id());
					startActivity(itGoods);
				}
			});
		}
		amount_tv.setText("共" + buycount + "件商品");
		total_fee_tv.setText(getTotalPrice() + "元");
	}

	/**
	 * 设置收货地址信息
	 * 
	 * @param address
	 */
	private void setAdd(Address address) throws Exception {
		if (address != null) {
			address_hint_tv.setVisibility(View.GONE);
			addressInfo_ll.setVisibility(View.VISIBLE);
			// For pickup the shop's name and address are shown without a phone and address_id is
			// reset to "0"; a null address leaves the view and fields unchanged.
			if (sendtype.equals("1")) {
				name_tv.setText("自提:" + address.getName());
				tel_tv.setText("");
				address_tv.setText(address.getAddress());
				address_id = "0";
			} else {
				name_tv.setText("收件人:" + address.getName());
				tel_tv.setText(address.gettel());
				address_tv.setText(address.getAddress());
				address_id = address.getId();
			}
		}
	}

	/**
	 * Shows a progress dialog before each request; callAfterDataBack closes it for the same set of
	 * requests whatever the outcome.
	 */
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case ORDER_ADD:
			showProgressDialog("正在生成订单");
			break;
		case MERCHANT_GET:
		case CLIENT_INFO:
		case ALIPAY:
		case UNIONPAY:
		case WEIXINPAY:
			showProgressDialog("请稍候");
			break;
		case FEEACCOUNT_REMOVE:
			showProgressDialog("正在确认");
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case ORDER_ADD:// 生成订单
		case MERCHANT_GET:
		case CLIENT_INFO:
		case ALIPAY:
		case UNIONPAY:
		case WEIXINPAY:
		case FEEACCOUNT_REMOVE:
			cancelProgressDialog();
			break;
		}
	}

	/**
	 * Each branch reads only the first object of the result list, so an empty list would throw.
	 */
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case ORDER_ADD:// 生成订单成功
			showTextDialog("生成订单成功");
			HemaArrayResult<SubOrder> sResult = (HemaArrayResult<SubOrder>) baseResult;
			// The success dialog is shown and payment starts right away in toTrade with this
			// order.
			order = sResult.getObjects().get(0);
			toTrade();
			break;
		case MERCHANT_GET:// 获取商家信息
			HemaArrayResult<Shops> mResult = (HemaArrayResult<Shops>) baseResult;
			// Stored here so that the address row, isEnable and getFreight can read the shop's
			// limits; before this reply shop is null.
			shop = mResult.getObjects().get(0);
			double minFee = Double.valueOf(shop.getSendfee());
			// If the subtotal is below the shop's minimum, pickup at the shop's own address is
			// forced.
			if (minFee > totalFee) {// 未达起送价
				try {
					address = new Address();
					address.setName(shop.getName());
					address.setAddress(shop.getAddress());
					sendtype = "1";
					setAdd(address);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Either way this loads the client info that the balance check in toTrade() reads.
			getNetWorker().clientInfor(
					getApplicationContext().getCurrentUser().getToken());
			break;
		case CLIENT_INFO:// 获取客户信息
			HemaArrayResult<ClientInfor> cResult = (HemaArrayResult<ClientInfor>) baseResult;
			// The balance text comes from the server string as is; toTrade parses the same field
			// with Double.valueOf.
			infor = cResult.getObjects().get(0);
			balance_tv.setText("（可用 " + infor.getFeeaccount() + "元)");
			break;
		case ALIPAY: // 支付宝交易
			@SuppressWarnings("unchecked")
			HemaArrayResult<AlipayTrade> aResult = (HemaArrayResult<AlipayTrade>) baseResult;
			AlipayTrade trade = aResult.getObjects().get(0);
			String orderInfo = trade.getAlipaysign();
			// Runs the Alipay call on a separate thread; its result comes back through
			// AlipayHandler.
			new AlipayThread(orderInfo).start();
			break;
		case UNIONPAY:// 银联支付
			@SuppressWarnings("unchecked")
			HemaArrayResult<UnionTrade> uResult = (HemaArrayResult<UnionTrade>) baseResult;
			UnionTrade uTrade = uResult.getObjects().get(0);
			String uInfo = uTrade.getTn();
			// The trade number from the server is handed to the UnionPay plugin, whose result
			// returns to onActivityResult with pay_result in the extras.
			Class<com.unionpay.uppay.PayActivity> c = com.unionpay.uppay.PayActivity.class;
			// 通过银联工具类启动支付插件
			UPPayAssistEx.startPayByJAR(this, c, null, null, uInfo,
					"00");
			break;
		case WEIXINPAY:// 微信交易
			@SuppressWarnings("unchecked")
			HemaArrayResult<WeixinTrade> wResult = (HemaArrayResult<WeixinTrade>) baseResult;
			WeixinTrade wTrade = wResult.getObjects().get(0);
			goWeixin(wTrade);
			break;
		case FEEACCOUNT_REMOVE:
			showTextDialog("支付成功");
			// Posting through a view delays finish by one second so the success dialog can be
			// seen.
			title.postDelayed(new Runnable() {

				@Override
				public void run() {
					finish();
				}
			}, 1000);
			break;
		}
	}

	/**
	 * Copies the server-prepared fields and signature into a PayReq unchanged and hands it to the
	 * WeChat app through msgApi.
	 */
	private void goWeixin(WeixinTrade trade) {
		// 将该app注册到微信
		msgApi.registerApp("WX_APP_ID_PLACEHOLDER");
		PayReq request = new PayReq();
		request.appId = trade.getAppid();
		request.partnerId = trade.getPartnerid();
		request.prepayId = trade.getPrepayid();
		request.packageValue = trade.getPackageValue();
		request.nonceStr = trade.getNoncestr();
		request.timeStamp = trade.getTimestamp();
		request.sign = trade.getSign();
		msgApi.sendReq(request);
	}

	/**
	 * Any server-side failure shows the server's message, or a fixed one for the balance
	 * deduction, and closes the screen.
	 */
	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case ORDER_ADD:// 生成订单
		case MERCHANT_GET:
		case CLIENT_INFO:
		case ALIPAY:
		case UNIONPAY:
		case WEIXINPAY:
			showTextDialog(baseResult.getMsg());
			finish();
			break;
		case FEEACCOUNT_REMOVE:
			showTextDialog("支付失败!");
			finish();
			break;
		}
	}

	/**
	 * A transport failure only shows a message and leaves the screen open, so the user can try
	 * again.
	 */
	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case ORDER_ADD:
			showTextDialog("订单生成失败");
			break;
		case MERCHANT_GET:
			showTextDialog("获取信息失败");
			break;
		case CLIENT_INFO:
			showTextDialog("获取账户信息失败");
			break;
		case ALIPAY:
		case UNIONPAY:
		case WEIXINPAY:
		case FEEACCOUNT_REMOVE:
			showTextDialog("付款失败");
			break;
		}
	}

	@Override
	protected void findView() {
		left = (ImageButton) findViewById(R.id.button_title_left);
		title = (TextView) findViewById(R.id.text_title);
		address_ll = (LinearLayout) findViewById(R.id.order_address_lay);
		address_hint_tv = (TextView) findViewById(R.id.address_hint_tv);
		addressInfo_ll = (LinearLayout) findViewById(R.id.info_lay);
		name_tv = (TextView) findViewById(R.id.recipient_tv);
		tel_tv = (TextView) findViewById(R.id.tel_tv);
		address_tv = (TextView) findViewById(R.id.address_tv);
		date_ll = (LinearLayout) findViewById(R.id.order_date_lay);
		date_tv = (TextView) findViewById(R.id.date_tv);
		freight_tv = (TextView) findViewById(R.id.freight_tv);
		coupons_ll = (LinearLayout) findViewById(R.id.coupons_lay);
		coupons_tv = (TextView) findViewById(R.id.coupons_tv);
		amount_tv = (TextView) findViewById(R.id.total_amount_tv);
		total_fee_tv = (TextView) findViewById(R.id.total_fee_tv);
		btn_pay = (TextView) findViewById(R.id.submit_tv);
		balance_tv = (TextView) findViewById(R.id.user_balance);

		ll_ali = (LinearLayout) findViewById(R.id.ll_ali);
		ll_union = (LinearLayout) findViewById(R.id.ll_union);
		ll_wechat = (LinearLayout) findViewById(R.id.ll_wechat);

		ll_face = (LinearLayout) findViewById(R.id.pay_face_lay);
		ll_balance = (LinearLayout) findViewById(R.id.pay_balance_lay);

		ll_goods = (LinearLayout) findViewById(R.id.ll_goods);

		rbtn_ali = (RadioButton) findViewById(R.id.rbtn_alipay);
		rbtn_union = (RadioButton) findViewById(R.id.rbtn_union);
		rbtn_wechat = (RadioButton) findViewById(R.id.rbtn_wechat);
		rbtn_face = (RadioButton) findViewById(R.id.rbtn_face);
		rbtn_balance = (RadioButton) findViewById(R.id.rbtn_balance);
	}

	/**
	 * keytype selects which extra is read; buycount comes from getInt and is 0 when the extra is
	 * absent.
	 */
	@Override
	protected void getExras() {
		keytype = getIntent().getStringExtra("keytype");
		if (keytype.equals("1")) {
			cart = (Cart) getIntent().getSerializableExtra("cart");
		} else if (keytype.equals("2")) {
			good = (Goods) getIntent().getSerializableExtra("good");
			buycount = getIntent().getExtras().getInt("buycount");
		}

	}

	@Override
	protected void setListener() {
		left.setOnClickListener(this);
		title.setText("确认订单");
		address_ll.setOnClickListener(this);
		date_ll.setOnClickListener(this);
		coupons_ll.setOnClickListener(this);
		ll_ali.setOnClickListener(this);
		ll_union.setOnClickListener(this);
		ll_wechat.setOnClickListener(this);
		ll_face.setOnClickListener(this);
		ll_balance.setOnClickListener(this);
		btn_pay.setOnClickListener(this);
	}

	/**
	 * 设置radioButton选择
	 */
	private void setRbtn(RadioButton rbtn) {
		// Checks the given button and unchecks the other four, so at most one method is checked
		// and toTrade runs one branch.
		for (RadioButton rb : rbtns) {
			if (rbtn.equals(rb)) {
				rb.setChecked(true);
			} else {
				rb.setChecked(false);
			}
		}
	}

	/**
	 * Rows update the selection fields or open pickers; the submit button checks address, date and
	 * payment method in that order before creating the order.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_title_left:
			finish();
			break;
		case R.id.order_address_lay:// 收货地址
			// Before the shop has arrived, or when its lookup failed, the row does nothing.
			if (shop == null) {
				break;
			}
			if (!isEnable()) {
				showTextDialog("未达到起送价，只能选择自提！");
			} else {
				Intent itAddress = new Intent(mContext,
						DeliveryWayActivity.class);
				itAddress.putExtra("shop", shop);
				startActivityForResult(itAddress, REQUEST_ADDRESS);
			}
			break;
		case R.id.order_date_lay:// 收货日期
			// The last chosen start and end times are passed back so the picker can show them
			// again.
			Intent itDate = new Intent(mContext, DateTimeSelectActivity.class);
			itDate.putExtra("start", startdate);
			itDate.putExtra("end", enddate);
			startActivityForResult(itDate, REQUEST_DATE);
			break;
		case R.id.coupons_lay:// 优惠券
			Intent itCoupons = new Intent(mContext, CouponSelectActivity.class);
			// The coupon picker gets the bare goods subtotal, without freight, together with the
			// current coupon.
			itCoupons.putExtra("totle_fee", getTotalPrice());
			itCoupons.putExtra("coupon", curCoupon);
			startActivityForResult(itCoupons, REQUEST_COUPONS);
			break;
		case R.id.ll_ali: // 支付宝
			paytype = "1";
			setRbtn(rbtn_ali);
			break;
		case R.id.ll_union: // 银联
			paytype = "1";
			setRbtn(rbtn_union);
			break;

		case R.id.ll_wechat:// 微信
			paytype = "1";
			setRbtn(rbtn_wechat);
			break;

		case R.id.pay_face_lay: // 货到付款
			paytype = "2";
			setRbtn(rbtn_face);
			break;
		case R.id.pay_balance_lay: // 余额支付
			paytype = "1";
			setRbtn(rbtn_balance);
			break;
		case R.id.submit_tv:// 提交订单
			// Each missing choice builds a one-button dialog and returns without sending a
			// request.
			if (address == null) {

				dialog = new BaseButtonDialog(mContext);
				dialog.setText("请选择收货地址");
				dialog.setRightButtonText("确定");
				dialog.setButtonListener(new BaseButtonDialog.OnButtonListener() {

					@Override
					public void onRightButtonClick(BaseButtonDialog dialog) {
						dialog.cancel();
					}

					@Override
					public void onLeftButtonClick(BaseButtonDialog dialog) {
					}
				});
				return;
			} else if (delivery == null) {

				dialog = new BaseButtonDialog(mContext);
				dialog.setText("请选择收货日期");
				dialog.setRightButtonText("确定");
				dialog.setButtonListener(new BaseButtonDialog.OnButtonListener() {

					@Override
					public void onRightButtonClick(BaseButtonDialog dialog) {
						dialog.cancel();
					}

					@Override
					public void onLeftButtonClick(BaseButtonDialog dialog) {
					}
				});
				return;
			} else if (!rbtn_ali.isChecked() && !rbtn_union.isChecked()
					&& !rbtn_wechat.isChecked() && !rbtn_face.isChecked()
					&& !rbtn_balance.isChecked()) {

				dialog = new BaseButtonDialog(mContext);
				dialog.setText("请选择支付方式");
				dialog.setRightButtonText("确定");
				dialog.setButtonListener(new BaseButtonDialog.OnButtonListener() {

					@Override
					public void onRightButtonClick(BaseButtonDialog dialog) {
						dialog.cancel();
					}

					@Override
					public void onLeftButtonClick(BaseButtonDialog dialog) {
					}
				});
				return;
			} else {
				// Builds the goods key: cart item ids joined by commas, or good id, 0 and count
				// for a single good.
				String key_id = "";
				if (keytype.equals("1")) {
					ArrayList<ChildItem> items = cart.getChildItems();
					StringBuffer buffer = new StringBuffer();
					for (int i = 0; i < items.size(); i++) {
						buffer.append(items.get(i).getid()).append(",");
					}
					// Drops the trailing comma, so ids 7 and 9 give "7,9"; an empty item list
					// would make deleteCharAt(-1) throw.
					buffer.deleteCharAt(buffer.length() - 1);

					key_id = buffer.toString();
				} else if (keytype.equals("2")) {
					// Example: good id 15 with buycount 3 gives "15,0,3".
					key_id = good.getId() + "," + 0 + "," + buycount;
				}
				getNetWorker().orderAdd(
						getApplicationContext().getCurrentUser().getToken(), keytype,
						key_id, paytype, sendtype, address_id, delivery,
						coupon_id, memo);
			}
			break;
		}
	}

	/**
	 * 交易平台
	 */
	private void toTrade() {
		// Each check is separate, but setRbtn leaves at most one button checked, so one request or
		// dialog starts.
		if (rbtn_ali.isChecked()) {
			alipayTrade();// 支付宝
		}
		if (rbtn_union.isChecked()) {
			uppayTrade();// 银联
		}
		if (rbtn_wechat.isChecked()) {
			weixinTrade();// 微信
		}
		// Cash on delivery needs no payment request; the order exists, and the screen closes after
		// one second.
		if (rbtn_face.isChecked()) {// 货到付款
			title.postDelayed(new Runnable() {

				@Override
				public void run() {
					finish();
				}
			}, 1000);
		}
		if (rbtn_balance.isChecked()) {// 余额支付
			// The local total, including freight and coupon, is compared with the account balance.
			// If the balance is short, a recharge prompt opens instead of the password dialog.
			// Without the account answer the password dialog opens and the server checks the
			// balance.
			if (infor != null && totalFee > Double.valueOf(infor.getFeeaccount())) {
				HemaButtonDialog dialog = new HemaButtonDialog(mContext);
				dialog.setText("抱歉余额不足\n是否去充值？");
				dialog.setLeftButtonText("取消");
				dialog.setRightButtonText("充值");
				dialog.setRightButtonTextColor(mContext.getResources().getColor(
						R.color.login_n));
				dialog.setButtonListener(new RechargeListener());
				dialog.show();
			} else {
				showPasDialog();
			}
		}
	}

	/**
	 * The dialog and its listener are built on first use and reused afterwards.
	 */
	public void showPasDialog() {
		if (passWordDialog == null) {
			passWordDialog = new PassWordDialog(mContext);
			passWordDialog.setButtonListener(new ButtonListener());
		}
		passWordDialog.show();

	}

	/**
	 * 获取返回的数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored, and super.onActivityResult is then not called
		// either.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_ADDRESS:// 收货地址
				try {
					address = (Address) data.getSerializableExtra("address");
					sendtype = data.getStringExtra("sendtype");
					setAdd(address);
					// Freight is recomputed from the new sendtype, and an existing coupon is
					// subtracted again. Example: subtotal 30, freight 5, coupon "10" give 25.0.
					totalFee = getTotalPrice() + getFreight();
					if (curCoupon != null) {
						totalFee -= Double.valueOf(curCoupon.getFee());
					}
					total_fee_tv.setText(totalFee + "元");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case REQUEST_DATE:// 自取日期
				date = data.getStringExtra("date");
				startdate = data.getStringExtra("start");
				enddate = data.getStringExtra("end");
				// With both times the text is "<date> 9:00-11:00"; without them it is the date
				// followed by a space, and either way delivery is no longer null.
				if (startdate.length() != 0 && enddate.length() != 0) {
					delivery = date + " " + startdate + "-" + enddate;
				} else {
					delivery = date + " ";
				}
				date_tv.setText(delivery);
				break;
			case REQUEST_COUPONS:// 优惠券
				curCoupon = (Coupon) data.getSerializableExtra("coupon");
				if (curCoupon != null) {
					String couponFee = curCoupon.getFee();
					coupons_tv.setText("-" + couponFee + "元");
					totalFee = getTotalPrice() + getFreight()
							- Double.valueOf(couponFee);
					total_fee_tv.setText(totalFee + "元");
					coupon_id = curCoupon.getCode();
				} else {
					// Clearing the coupon drops it from the order and the total.
					coupons_tv.setText("");
					coupon_id = "0";
					totalFee = getTotalPrice() + getFreight();
					total_fee_tv.setText(totalFee + "元");
				}
				break;

			default:
				// Without data the method returns before super.onActivityResult is called.
				if (data != null) {
					// 处理银联手机支付控件返回的支付结果
					String msg = "";
					/*
					 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
					 */
					String str = data.getExtras().getString("pay_result");
					// Any value other than the three known strings leaves msg empty, yet an empty
					// dialog is still shown and the screen closes after 500 ms.
					if (str.equalsIgnoreCase("success")) {
						msg = "支付成功！";
					} else if (str.equalsIgnoreCase("fail")) {
						msg = "支付失败！";
					} else if (str.equalsIgnoreCase("cancel")) {
						msg = "您取消了支付";
					}
					showTextDialog(msg);
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							finish();
						}
					}, 500);
				} else {
					return;
				}
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 扣除余额
	 * 
	 * @param password
	 */
	private void feeaccountRemove(String password) {
		// Sends the order's bill ids and server total with the typed password; the
		// FEEACCOUNT_REMOVE reply closes the screen on success or failure.
		getNetWorker().feeaccountRemove(
				getApplicationContext().getCurrentUser().getToken(), "1",
				order.getBill_ids(), password, order.getTotal_fee());
	}

	/**
	 * 支付宝交易
	 */
	private void alipayTrade() {
		// alipayTrade, uppayTrade and weixinTrade send the same order fields and differ only in
		// the request; each reply is handled in callBackForServerSuccess.
		User user = getApplicationContext().getCurrentUser();
		String token = user.getToken();
		getNetWorker().alipay(token, "1", "2", order.getBill_ids(),
				order.getTotal_fee());
	}

	/**
	 * 银联交易
	 */
	private void uppayTrade() {
		User user = getApplicationContext().getCurrentUser();
		String token = user.getToken();
		getNetWorker().unionpay(token, "1", "2", order.getBill_ids(),
				order.getTotal_fee());
	}

	/**
	 * 微信交易
	 */
	private void weixinTrade() {
		User user = getApplicationContext().getCurrentUser();
		String token = user.getToken();
		getNetWorker().weixinpay(token, "1", "2", order.getBill_ids(),
				order.getTotal_fee());
	}

	private class ButtonListener implements PassWordDialog.OnButtonListener {

		@Override
		public void onRightButtonClick(PassWordDialog dialog, String password) {
			// An empty password keeps the dialog open and asks again; otherwise the dialog closes
			// before the request is sent.
			if (isNull(password)) {
				showTextDialog("请输入密码");
			} else {
				dialog.cancel();
				feeaccountRemove(password);
			}

		}

		@Override
		public void onLeftButtonClick(PassWordDialog dialog) {
			dialog.cancel();
		}

	}

	/**
	 * 支付宝支付结果处理监听类
	 * 
	 */
	private class AlipayHandler extends Handler {

		/**
		 * The handler calls back into this activity to show the result, and finish closes the same
		 * screen.
		 */
		BuyCofirmActivity activity;

		public AlipayHandler(BuyCofirmActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// The string from AliPay.pay is parsed into a Result; both outcomes show a dialog and
			// close the screen after 500 ms, and only the text differs.
			Result result = new Result((String) msg.obj);

			// resultStatus 为9000 代表支付成功
			int status = result.getResultStatus();
			switch (status) {
			case 9000:// 支付成功
				activity.showTextDialog("支付成功");
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						finish();
					}
				}, 500);
				break;

			default:
				activity.showTextDialog(result.getResult());
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						finish();
					}
				}, 500);
				break;
			}
		}
	}

	private class ItemViewHolder {
		private RoundedImageView img;
		private TextView name;
		private TextView amount;
		private TextView price;
		private TextView unit;
	}

	/**
	 * 支付宝支付线程
	 * 
	 */
	private class AlipayThread extends Thread {

		String orderInfo;
		AlipayHandler alipayHandler;

		public AlipayThread(String orderInfo) {
			this.orderInfo = orderInfo;
			// The handler is created on the thread that builds this AlipayThread, so its messages
			// are handled on that thread and not on the payment thread.
			alipayHandler = new AlipayHandler(BuyCofirmActivity.this);
		}

		@Override
		public void run() {
			// pay returns the result string to this thread, which then posts it to the handler as
			// the Message obj.
			AliPay alipay = new AliPay(BuyCofirmActivity.this, alipayHandler);
			String result = alipay.pay(orderInfo);
			log_i("result = " + result);

			// 发送支付宝消息
			Message msg = new Message();
			msg.obj = result;
			alipayHandler.sendMessage(msg);

		}
	}

	/**
	 * Binds the row views of one inflated goods layout into the holder; setGood and setItem fill
	 * them afterwards.
	 */
	private void itemFindView(View view, ItemViewHolder ivHolder) {
		ivHolder.img = (RoundedImageView) view.findViewById(R.id.img);
		ivHolder.name = (TextView) view.findViewById(R.id.goods_name_tv);
		ivHolder.price = (TextView) view.findViewById(R.id.goods_price_tv);
		ivHolder.unit = (TextView) view.findViewById(R.id.goods_unit_tv);
		ivHolder.amount = (TextView) view.findViewById(R.id.goods_amount_tv);
	}

	/**
	 * Loads the cart item's image at 180×180 with rounded corners, or shows the placeholder when
	 * the URL is malformed, then fills the texts and appends the row to ll_goods.
	 */
	private void setItem(int i, ChildItem child, View view,
			ItemViewHolder ivHolder) {
		try {
			ivHolder.img.setCornerRadius(8);
			XtomImageTask iTask = new XtomImageTask(ivHolder.img, new URL(
					child.getimgurl()), mContext, new Size(180, 180));
			imageWorker.loadImage(iTask);
		} catch (MalformedURLException e) {
			ivHolder.img.setImageResource(R.drawable.no_pic);
			e.printStackTrace();
		}
		ivHolder.name.setText(child.getname());
		ivHolder.price.setText(child.getprice());
		ivHolder.unit.setText(child.getunit());
		ivHolder.amount.setVisibility(View.VISIBLE);
		ivHolder.amount.setText("x" + child.getbuycount());
		ll_goods.addView(view);
	}

	/**
	 * The right button closes the prompt and opens the recharge screen, and the left one only
	 * closes it; the created order is left as it is.
	 */
	private class RechargeListener implements HemaButtonDialog.OnButtonListener {

		@Override
		public void onRightButtonClick(HemaButtonDialog dialog) {
			dialog.cancel();
			Intent it = new Intent(mContext, ChargeMoneyActivity.class);
			mContext.startActivity(it);
		}

		@Override
		public void onLeftButtonClick(HemaButtonDialog dialog) {
			dialog.cancel();
		}
	}

}
