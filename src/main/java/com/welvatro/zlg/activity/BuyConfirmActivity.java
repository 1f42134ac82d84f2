/*
 * Runs the order confirmation screen: it lays out the goods passed in by intent, works out the
 * amount due, lets the user pick pickup or delivery, a date, a coupon and a payment way, then
 * creates the order and hands it to the chosen payment route. keytype decides the source: "1" and
 * "4" read a Cart, "2" and "3" a single Goods with buycount, and "3" and "4" add member pricing in
 * points plus cash with shop pickup. On start it asks the server for the merchant (keytypes 1 and
 * 2) and for client info, whose replies fill shop and infor; totalFee is rebuilt after each
 * address, coupon or member change. Submitting calls orderAdd, and its reply stores order and lets
 * toTrade start an Alipay, UnionPay or WeChat request, a face-pay notice or a balance payment
 * behind a password dialog. Payment outcomes come back through a Handler, onActivityResult or
 * onResume and lead to the order detail or success screen.
 */
package com.welvatro.zlg.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.unionpay.uppay.PayActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.image.load.XtomImageTask.Size;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.util.XtomSharedPreferencesUtil;

/**
 * 确认购买
 * 
 * keytype
 * 1:购物车购买
 * 2:超市单条单独购购买
 * 3：会员单条单独购买
 * 4：会员购物车购买
 * 
 */
public class BuyConfirmActivity extends BaseActivity implements
		OnClickListener {
	private ImageButton left;
	private TextView title;
	private LinearLayout address_ll;
	private TextView address_hint_tv;
	private LinearLayout addressInfo_ll;
	private TextView name_tv;
	private TextView tel_tv;
	private TextView address_tv;
	private LinearLayout date_ll;
	private TextView date_tv;
	private LinearLayout layout_freight;
	private TextView freight_tv;
	private LinearLayout coupons_ll;
	private TextView coupons_tv;
	private TextView amount_tv;
	private TextView total_fee_tv;
	private TextView btn_pay;
	private LinearLayout ll_ali;
	private LinearLayout ll_union;
	private LinearLayout ll_wechat;
	private LinearLayout ll_face;
	private LinearLayout ll_balance;
	private LinearLayout ll_goods;
	private RadioButton rbtn_ali;
	private RadioButton rbtn_union;
	private RadioButton rbtn_wechat;
	private RadioButton rbtn_face;
	private RadioButton rbtn_balance;
	private TextView balance_tv;
	/**
	 * Read in onCreate from the application; its token goes with every server request this screen
	 * sends.
	 */
	private User user;
	private Cart cart;
	private Goods good;
	/**
	 * Selects the flow and is compared as a string throughout; getExras reads it, and only the
	 * values "1" to "4" fill the cart or goods data the other methods read.
	 */
	private String keytype;
	/**
	 * Merchant data, set by the MERCHANT_GET reply for keytypes 1 and 2 or by the pickup shop
	 * picker for 3 and 4; it stays null until then, which the address row and the submit check
	 * test for.
	 */
	private Shops shop;
	private Address address;
	/**
	 * Coupon last returned by the coupon picker, or null; its fee is subtracted whenever totalFee
	 * is rebuilt after a coupon, address or member change.
	 */
	private Coupon curCoupon;
	/**
	 * Client info from the CLIENT_INFO reply, holding balance and points; toTrade reads its
	 * balance for the balance payment, so that reply must have arrived before a balance payment
	 * starts.
	 */
	private ClientInfor infor;
	/**
	 * First order returned by ORDER_ADD; every payment request and every result dialog reads its
	 * bill ids or total fee, so none of them can run before an order exists.
	 */
	private SubOrder order;
	/**
	 * Holds the latest result dialog; each payment outcome replaces it with a new one.
	 */
	private HemaButtonDialog dialog;
	/**
	 * WeChat API built with the activity as context when the object is constructed; submit asks it
	 * whether the app is installed and goWeixin sends the pay request through it.
	 */
	IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);

	// 会员购买
	private LinearLayout layout_member;
	/**
	 * Member pricing toggle; it is kept out of rbtns, so choosing a payment way never clears it.
	 */
	private RadioButton rbtn_member;
	private TextView tv_member, tv_score, tv_total_bottom, tv_date_hint,
			tv_face_hint;

	/**
	 * Date text built from the date picker result; null means no date chosen yet, which blocks
	 * submit.
	 */
	private String delivery;

	/**
	 * The five payment radio buttons, filled in init; setRbtn walks this list to keep one of them
	 * checked.
	 */
	private ArrayList<RadioButton> rbtns = new ArrayList<RadioButton>();

	private String merchant_id = "";
	/**
	 * "0" until a payment row is tapped, then "1" for Alipay, UnionPay, WeChat or balance and "2"
	 * for face payment; it is sent with orderAdd.
	 */
	private String paytype = "0";
	/**
	 * "1" means pickup and "2" delivery as read by getFreight and setAdd; the delivery way screen
	 * sets it from its result.
	 */
	private String sendtype = "1";
	/**
	 * "0" for pickup; setAdd puts the chosen address id here for delivery.
	 */
	private String address_id = "0";
	private String addressStr = "";
	private String date = "";
	private String startdate = "";
	private String enddate = "";
	/**
	 * "0" while no coupon is chosen, otherwise the chosen coupon's id; sent with orderAdd.
	 */
	private String coupon_id = "0";
	private String memo = "";
	/**
	 * Amount shown to the user; it is always rebuilt from getTotalPrice or getMemberFee, plus
	 * getFreight where delivery applies, minus any coupon fee, never adjusted step by step.
	 */
	private Double totalFee = 0.0;
	/**
	 * Unit count: taken from the intent for single-goods flows, or set by setGood to the sum of
	 * the cart's counts.
	 */
	private Integer buycount = 1;
	/**
	 * Flipped by each tap on the member row; when true, submit sends vipflag "1" for member flows.
	 */
	private boolean useMember = false;
	/**
	 * Request codes for screens started for result; onActivityResult dispatches on them and treats
	 * any other code as a payment plugin result.
	 */
	private static final int REQUEST_ADDRESS = 1;
	private static final int REQUEST_DATE = 2;
	private static final int REQUEST_COUPONS = 3;
	private static final int REQUEST_SHOP_ADDRESS = 4;
	private static final int REQUEST_ORDER_DETAIL = 5;
	// A point as decimal separator whatever the device locale, as getTotalPrice parses the text back.
	DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
	/**
	 * Created on first use by showPasDialog and reused afterwards.
	 */
	private PassWordDialog passWordDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_buyconfirm);
		user = getApplicationContext().getCurrentUser();
		super.onCreate(savedInstanceState);
		// Registers the WeChat API once at start; goWeixin registers again before each pay
		// request.
		msgApi.registerApp("YOUR_WEIXIN_APP_ID");
		init();
		getShopInfo();
	}

	/**
	 * Fills rbtns, draws the goods with setGood, and for member flows 3 and 4 switches the screen
	 * to shop pickup, hides face pay, coupons and freight, shows the member price and asks for
	 * client info; flows 1 and 2 ask for client info only after the merchant reply instead.
	 */
	private void init() {
		rbtns.add(rbtn_ali);
		rbtns.add(rbtn_union);
		rbtns.add(rbtn_wechat);
		rbtns.add(rbtn_face);
		rbtns.add(rbtn_balance);

		// setGood must run before any total is read, because for carts it sets buycount to the
		// summed unit count.
		setGood();
		// 会员购买
		if (keytype.equals("3") || keytype.equals("4")) {
			address_hint_tv.setText("选择自提超市");
			tv_date_hint.setText("自提日期");
			getNetWorker().clientInfor(user.getToken());
			ll_face.setVisibility(View.GONE);
			coupons_ll.setVisibility(View.GONE);
			sendtype = "1";
			layout_freight.setVisibility(View.GONE);
			layout_member.setVisibility(View.VISIBLE);
			// Member price text, e.g. keytype 3 with score "10", oldprice "12.5" and buycount 2
			// shows 20 points plus 25.0 yuan.
			tv_member.setText("会员价：" + getMemberScore() + "积分+" + getMemberFee()
					+ "元");
			// Member flows are pickup only, so the goods total alone is the amount due here.
			totalFee = getTotalPrice();
			total_fee_tv.setText(totalFee + "元");
			tv_total_bottom.setText("共需:" + totalFee + "元");

		}
	}

	/**
	 * Takes merchant_id from the cart or the goods; only keytypes 1 and 2 send merchantGet, while
	 * 3 and 4 return early and get shop later from the pickup shop picker. Any other keytype sends
	 * merchantGet with the empty default id.
	 */
	private void getShopInfo() {
		if (keytype.equals("1")) {
			merchant_id = cart.getMerchant_id();
		} else if (keytype.equals("2")) {
			merchant_id = good.getMerchant_id();
		} else if (keytype.equals("3")) {
			merchant_id = good.getMerchant_id();
			return;
		} else if (keytype.equals("4")) {
			merchant_id = cart.getMerchant_id();
			return;
		}
		getNetWorker().merchantGet(merchant_id);
	}

	/**
	 * Points needed for member pricing: the per-unit score times buycount for keytype 3, summed
	 * over cart children for 4, and 0 for other keytypes. Scores are parsed with Integer.parseInt,
	 * so a non-numeric score throws NumberFormatException.
	 */
	private int getMemberScore() {
		int score = 0;
		if (keytype.equals("3")) {
			score = buycount * Integer.parseInt(good.getScore());
		} else if (keytype.equals("4")) {
			for (ChildItem item : cart.getChildItems()) {
				int childscore = Integer.parseInt(item.getScore());
				score += childscore * Integer.parseInt(item.getbuycount());
			}
		}

		// Each child's score counts once per unit: scores 10 and 20 with counts 1 and 2 give 50.
		return score;
	}

	/**
	 * Cash part of the member price, built from each item's oldprice rather than its price:
	 * oldprice "12.5" with buycount 2 gives 25.0. Unlike getTotalPrice it is not rounded through
	 * df, and other keytypes give 0.0.
	 */
	private double getMemberFee() {
		double total = 0.0;
		double price;
		if (keytype.equals("3")) {
			price = Double.parseDouble(good.getOldprice());
			total = price * buycount;
		} else if (keytype.equals("4")) {
			for (ChildItem item : cart.getChildItems()) {
				price = Double.parseDouble(item.getOldprice());
				total += Integer.parseInt(item.getbuycount()) * price;
			}
		}
		return total;
	}

	@Override
	protected void onResume() {
		String weixinpay = XtomSharedPreferencesUtil.get(mContext, "weixinpay");
		if (weixinpay != null && weixinpay.equals("1")) {
			XtomSharedPreferencesUtil.save(mContext, "weixinpay", "0");
			final String status = XtomSharedPreferencesUtil.get(mContext,
					"status");
			String msg;
			if ("-1".equals(status))
				msg = "支付失败!\n请到订单详情中查看订单状态";
			else if ("-2".equals(status))
				msg = "您取消了支付!\n请到订单详情中查看订单状态";
			else
				msg = "支付成功!\n请到订单详情中查看订单状态";
			dialog = new HemaButtonDialog(mContext);
			dialog.setText(msg);
			dialog.setRightButtonText("确定");
			dialog.setButtonListener(new HemaButtonDialog.OnButtonListener() {
				@Override
				public void onRightButtonClick(HemaButtonDialog dialog) {
					dialog.cancel();
					if (keytype.equals("1")) {
						Intent itDtl = new Intent(mContext,
								OrderDtlActivity.class);
						itDtl.putExtra("id", order.getBill_ids());
						startActivityForResult(itDtl, REQUEST_ORDER_DETAIL);
					} else if (keytype.equals("2")) {
						Intent itDtl = new Intent(mContext,
								OrderDtlActivity.class);
						itDtl.putExtra("id", order.getBill_ids());
						startActivity(itDtl);
						finish();
					} else if (keytype.equals("3") || keytype.equals("4")) {
						Intent itDtl = new Intent();
						if ("0".equals(status)) {
							itDtl.setClass(mContext,
									LocalProducePaySuccessActivity.class);
							itDtl.putExtra("id", order.getBill_ids());
						} else {
							itDtl.setClass(mContext, OrderDtlActivity.class);
							itDtl.putExtra("id", order.getBill_ids());
						}
						if (keytype.equals("4"))// 会员购物车
							startActivityForResult(itDtl, REQUEST_ORDER_DETAIL);
						else {
							startActivity(itDtl);
							finish();
						}
					}
				}

				@Override
				public void onLeftButtonClick(HemaButtonDialog dialog) {
					if (keytype.equals("1") || keytype.equals("4")) {
						setResult(RESULT_OK);
					}
					finish();
				}
			});
		}

		super.onResume();
	}

	/**
	 * True when totalFee reaches the shop's minimum order amount held in sendfee: sendfee "20"
	 * with totalFee 15.0 gives false. It reads shop, so the merchant reply must have filled it
	 * first.
	 */
	private boolean isEnable() {
		double minFee = Double.valueOf(shop.getSendfee());
		if (minFee > totalFee)
			return false;
		else
			return true;
	}

	/**
	 * Returns the freight to add to the total and, as a side effect, writes the freight text; a
	 * sendtype other than "1" or "2" returns 0.0 and leaves the text as it was.
	 */
	private double getFreight() {
		double totalPrice = 0.0;
		if ("1".equals(sendtype)) {
			freight_tv.setText("免运费");
		} else if ("2".equals(sendtype)) {
			double promote_price = Double.valueOf(shop.getPromote_price());
			// Freight applies only to delivery, sendtype "2", and only while the goods total is
			// below promote_price. At or above it, and for pickup, the result is 0.0.
			if (getTotalPrice() < promote_price) {
				totalPrice = Double.valueOf(shop.getShippingfee());
				freight_tv.setText(totalPrice + "元");
			} else {
				freight_tv.setText("免运费");
			}
		}
		return totalPrice;
	}

	/**
	 * Goods total as each item's price times its count, rounded to two decimals through df and
	 * parsed back: buycount 3 at price "0.1" sums to 0.30000000000000004, formats as ".30" and
	 * returns 0.3. An empty cart or an unknown keytype gives 0.0, formatted as ".00" and parsed
	 * back as 0.0.
	 */
	private double getTotalPrice() {
		double totalPrice = 0.0;
		if (keytype.equals("1") || keytype.equals("4")) {
			ArrayList<ChildItem> items = cart.getChildItems();
			for (int i = 0; i < items.size(); i++) {
				double price = Double.valueOf(items.get(i).getprice());
				int count = Integer.parseInt(items.get(i).getbuycount());
				totalPrice += count * price;
			}
		} else if (keytype.equals("2") || keytype.equals("3")) {
			totalPrice += buycount * Double.valueOf(good.getPrice());
		}
		return Double.valueOf(df.format(totalPrice));
	}

	/**
	 * Rebuilds the goods list: earlier rows are cleared so a second call does not duplicate them,
	 * then one row is inflated per cart child, tagged with that child so its click opens its
	 * detail, or a single row for one goods. For carts buycount becomes the summed counts, e.g.
	 * counts 2 and 3 give 5 and the text shows 5 items.
	 */
	private void setGood() {
		if (ll_goods.getChildCount() != 0) {
			ll_goods.removeAllViews();
		}
		if (keytype.equals("1") || keytype.equals("4")) {
			ArrayList<ChildItem> items = cart.getChildItems();
			int amount = 0;
			for (int i = 0; i < items.size(); i++) {
				View view = LayoutInflater.from(mContext).inflate(
						R.layout.layout_goods_info, null);
				ItemViewHolder ivHolder = new ItemViewHolder();
				itemFindView(view, ivHolder);
				setItem(i, items, view, ivHolder);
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

				amount += Integer.parseInt(items.get(i).getbuycount());
			}
			buycount = amount;
		} else if (keytype.equals("2") || keytype.equals("3")) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.layout_goods_info, null);
			ItemViewHolder ivHolder = new ItemViewHolder();
			itemFindView(view, ivHolder);
			try {
				ivHolder.img.setCornerRadius(8);
				XtomImageTask iTask = new ImageTask(ivHolder.img, new URL(
						good.getImgurl()), mContext, new Size(180, 180));
				imageWorker.loadImage(iTask);
			} catch (MalformedURLException e) {
				ivHolder.img.setImageResource(R.drawable.default_img_mid);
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
					// Single goods open their detail by blog id, while cart rows use the child's
					// keyid.
					itGoods.putExtra("id", good.getBlog_id());
					startActivity(itGoods);
				}
			});
		}
		amount_tv.setText("共" + buycount + "件商品");
	}

	/**
	 * Shows the chosen address and switches the labels and freight row between pickup (sendtype
	 * "1", which resets address_id to "0") and delivery (address_id takes the address id). A null
	 * address changes nothing. Callers wrap it in try/catch because it declares Exception.
	 */
	private void setAdd(Address address) throws Exception {
		if (address != null) {
			address_hint_tv.setVisibility(View.GONE);
			addressInfo_ll.setVisibility(View.VISIBLE);
			if (sendtype.equals("1")) {
				name_tv.setText("自提:" + address.getName());
				tel_tv.setText("");
				address_tv.setText(address.getAddress());
				address_id = "0";
				tv_date_hint.setText("自提日期");
				tv_face_hint.setText("到店付款");
				layout_freight.setVisibility(View.GONE);
			} else {
				name_tv.setText("收件人:" + address.getName());
				tel_tv.setText(address.gettel());
				address_tv.setText(address.getAddress());
				address_id = address.getId();
				tv_date_hint.setText("配送日期");
				tv_face_hint.setText("货到付款");
				layout_freight.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Shows the pickup shop for member flows; unlike setAdd it leaves address_id, the face-pay
	 * label and the freight row as they are.
	 */
	private void setShopAddress(Shops shop) {
		address_hint_tv.setVisibility(View.GONE);
		addressInfo_ll.setVisibility(View.VISIBLE);
		name_tv.setText("自提:" + shop.getName());
		tel_tv.setText("");
		address_tv.setText(shop.getAddress());
		tv_date_hint.setText("自提日期");
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation info = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (info) {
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
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BaseHttpInformation info = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (info) {
		case ORDER_ADD:
		case MERCHANT_GET:
		case CLIENT_INFO:
		case ALIPAY:
		case UNIONPAY:
		case WEIXINPAY:
		case FEEACCOUNT_REMOVE:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		// Dispatches server replies; each branch takes the first object of the array result, so an
		// empty result list throws IndexOutOfBoundsException.
		BaseHttpInformation info = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (info) {
		case ORDER_ADD:
			showTextDialog("生成订单成功");
			HemaArrayResult<SubOrder> sResult = (HemaArrayResult<SubOrder>) baseResult;
			order = sResult.getObjects().get(0);
			// toTrade runs only after order is set, because every payment request reads the
			// order's bill ids and total fee.
			toTrade();
			// 选择支付方式,处理其他费用支付信息
			break;
		case MERCHANT_GET:
			HemaArrayResult<Shops> mResult = (HemaArrayResult<Shops>) baseResult;
			shop = mResult.getObjects().get(0);
			// Below the shop's minimum, delivery is not offered: the shop itself becomes the
			// pickup address with sendtype "1". E.g. sendfee "20" and goods 15.0 give pickup at
			// the shop and totalFee 15.0, since pickup freight is 0.0. At or above the minimum,
			// address stays null until the user picks one.
			double minFee = Double.valueOf(shop.getSendfee());
			if (minFee > getTotalPrice()) {
				try {
					address = new Address();
					address.setName(shop.getName());
					address.setAddress(shop.getAddress());
					sendtype = "1";
					setAdd(address);
					totalFee = getTotalPrice() + getFreight();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				totalFee = getTotalPrice();
			}
			total_fee_tv.setText(totalFee + "元");
			tv_total_bottom.setText("共需:" + totalFee + "元");
			// Flows 1 and 2 request client info only after the merchant reply; init requests it
			// for flows 3 and 4.
			getNetWorker().clientInfor(user.getToken());
			break;
		case CLIENT_INFO:
			HemaArrayResult<ClientInfor> cResult = (HemaArrayResult<ClientInfor>) baseResult;
			infor = cResult.getObjects().get(0);
			balance_tv.setText("（可用 " + infor.getFeeaccount() + "元)");
			if (keytype.equals("3") || keytype.equals("4")) {
				tv_score.setText("当前积分：" + infor.getScore() + "分");
				// With too few points member pricing is disabled: score "40" against 50 needed
				// turns off both the member row and its toggle.
				int score = Integer.parseInt(infor.getScore());
				if (score < getMemberScore()) {
					layout_member.setClickable(false);
					rbtn_member.setEnabled(false);
				}
			}
			break;
		case ALIPAY:
			HemaArrayResult<AlipayTrade> aResult = (HemaArrayResult<AlipayTrade>) baseResult;
			AlipayTrade trade = aResult.getObjects().get(0);
			String orderInfo = trade.getAlipaysign(); // 订单信息
			// The Alipay pay call runs on AlipayThread and its result returns through
			// AlipayHandler.
			new AlipayThread(orderInfo).start();
			break;
		case UNIONPAY:
			// Starts the UnionPay plugin with the server's transaction number; its outcome returns
			// through the default branch of onActivityResult as pay_result.
			Class<PayActivity> c = PayActivity.class;
			HemaArrayResult<UnionTrade> uResult = (HemaArrayResult<UnionTrade>) baseResult;
			UnionTrade uTrade = uResult.getObjects().get(0);
			String uInfo = uTrade.getTn();
			UPPayAssistEx
					.startPayByJAR(this, c, null, null, uInfo, "00");
			break;
		case WEIXINPAY:
			HemaArrayResult<WeixinTrade> wResult = (HemaArrayResult<WeixinTrade>) baseResult;
			WeixinTrade wTrade = wResult.getObjects().get(0);
			goWeixin(wTrade);
			break;
		case FEEACCOUNT_REMOVE:
			// Balance payment succeeded: the success dialog routes like the other success paths,
			// with both member flows always going to the success screen.
			dialog = new HemaButtonDialog(mContext);
			dialog.setText("支付成功\n请到订单详情中查看");
			dialog.setRightButtonText("确定");
			dialog.setButtonListener(new HemaButtonDialog.OnButtonListener() {
				@Override
				public void onRightButtonClick(HemaButtonDialog dialog) {
					dialog.cancel();
					if (keytype.equals("1")) {
						Intent itDtl = new Intent(mContext,
								OrderDtlActivity.class);
						itDtl.putExtra("id", order.getBill_ids());
						startActivityForResult(itDtl, REQUEST_ORDER_DETAIL);
					} else if (keytype.equals("2")) {
						Intent itDtl = new Intent(mContext,
								OrderDtlActivity.class);
						itDtl.putExtra("id", order.getBill_ids());
						startActivity(itDtl);
						finish();
					} else if (keytype.equals("3") || keytype.equals("4")) {
						Intent itDtl = new Intent();
						itDtl.setClass(mContext,
								LocalProducePaySuccessActivity.class);
						itDtl.putExtra("id", order.getBill_ids());
						if (keytype.equals("4"))// 会员购物车
							startActivityForResult(itDtl, REQUEST_ORDER_DETAIL);
						else {
							startActivity(itDtl);
							finish();
						}
					}
				}

				@Override
				public void onLeftButtonClick(HemaButtonDialog dialog) {
					if (keytype.equals("1") || keytype.equals("4")) {
						setResult(RESULT_OK);
					}
					finish();
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * 调用微信支付
	 */
	private void goWeixin(WeixinTrade wTrade) {
		msgApi.registerApp("YOUR_WEIXIN_APP_ID");// 此处appId需要单独填写
		PayReq req = new PayReq();
		req.appId = wTrade.getAppid();
		req.partnerId = wTrade.getPartnerid();
		req.prepayId = wTrade.getPrepayid();
		req.packageValue = wTrade.getPackageValue();
		req.nonceStr = wTrade.getNoncestr();
		req.timeStamp = wTrade.getTimestamp();
		req.sign = wTrade.getSign();
		msgApi.sendReq(req);
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation info = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (info) {
		case ORDER_ADD:
		case MERCHANT_GET:
		case CLIENT_INFO:
			showTextDialog(baseResult.getMsg());
			title.postDelayed(new Runnable() {

				@Override
				public void run() {
					finish();
				}
			}, 1500);
			break;
		case ALIPAY:
		case UNIONPAY:
		case WEIXINPAY:
		case FEEACCOUNT_REMOVE:
			dialog = new HemaButtonDialog(mContext);
			dialog.setText("支付失败,\n请到订单详情中查看订单状态");
			dialog.setRightButtonText("确定");
			dialog.setButtonListener(new HemaButtonDialog.OnButtonListener() {
				@Override
				public void onRightButtonClick(HemaButtonDialog dialog) {
					dialog.cancel();
					if (keytype.equals("1") || keytype.equals("4")) {
						Intent itDtl = new Intent(mContext,
								OrderDtlActivity.class);
						itDtl.putExtra("id", order.getBill_ids());
						startActivityForResult(itDtl, REQUEST_ORDER_DETAIL);
					} else if (keytype.equals("2") || keytype.equals("3")) {
						Intent itDtl = new Intent(mContext,
								OrderDtlActivity.class);
						itDtl.putExtra("id", order.getBill_ids());
						startActivity(itDtl);
						finish();
					}
				}

				@Override
				public void onLeftButtonClick(HemaButtonDialog dialog) {
					if (keytype.equals("1") || keytype.equals("4")) {
						setResult(RESULT_OK);
					}
					finish();
				}
			});
			break;
		default:
			break;
		}

	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		BaseHttpInformation info = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (info) {
		case ORDER_ADD:
			showTextDialog("订单生成失败");
			break;
		case MERCHANT_GET:
		case CLIENT_INFO:
			showTextDialog("获取信息失败");
			title.postDelayed(new Runnable() {

				@Override
				public void run() {
					finish();
				}
			}, 1500);
			break;
		case ALIPAY:
		case UNIONPAY:
		case WEIXINPAY:
		case FEEACCOUNT_REMOVE:
			dialog = new HemaButtonDialog(mContext);
			dialog.setText("支付失败\n请到订单列表中查看");
			dialog.setRightButtonText("确定");
			dialog.setButtonListener(new HemaButtonDialog.OnButtonListener() {
				@Override
				public void onRightButtonClick(HemaButtonDialog dialog) {
					dialog.cancel();
					if (keytype.equals("1") || keytype.equals("4")) {
						Intent itDtl = new Intent(mContext,
								OrderDtlActivity.class);
						itDtl.putExtra("id", order.getBill_ids());
						startActivityForResult(itDtl, REQUEST_ORDER_DETAIL);
					} else if (keytype.equals("2") || keytype.equals("3")) {
						Intent itDtl = new Intent(mContext,
								OrderDtlActivity.class);
						itDtl.putExtra("id", order.getBill_ids());
						startActivity(itDtl);
						finish();
					}
				}

				@Override
				public void onLeftButtonClick(HemaButtonDialog dialog) {
					if (keytype.equals("1") || keytype.equals("4")) {
						setResult(RESULT_OK);
					}
					finish();
				}
			});

			break;
		default:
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
		layout_freight = (LinearLayout) findViewById(R.id.layout_freight);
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
		// 会员购买
		layout_member = (LinearLayout) findViewById(R.id.layout_member);
		rbtn_member = (RadioButton) findViewById(R.id.rbtn_member);
		tv_member = (TextView) findViewById(R.id.tv_member);
		tv_score = (TextView) findViewById(R.id.tv_score);
		tv_total_bottom = (TextView) findViewById(R.id.tv_total_bottom);
		tv_date_hint = (TextView) findViewById(R.id.tv_date_hint);
		tv_face_hint = (TextView) findViewById(R.id.tv_face_hint);
	}

	@Override
	protected void getExras() {
		keytype = mIntent.getStringExtra("keytype");
		if (keytype.equals("1") || keytype.equals("4")) {
			cart = (Cart) mIntent.getSerializableExtra("cart");
		} else if (keytype.equals("2") || keytype.equals("3")) {
			good = (Goods) mIntent.getSerializableExtra("good");
			buycount = mIntent.getExtras().getInt("buycount");
		}
	}

	@Override
	protected void setListener() {
		left.setOnClickListener(this);
		title.setText("确认订单");
		address_ll.setOnClickListener(this);
		date_ll.setOnClickListener(this);
		coupons_ll.setOnClickListener(this);
		layout_member.setOnClickListener(this);

		ll_ali.setOnClickListener(this);
		ll_union.setOnClickListener(this);
		ll_wechat.setOnClickListener(this);
		ll_face.setOnClickListener(this);
		ll_balance.setOnClickListener(this);
		btn_pay.setOnClickListener(this);
	}

	/**
	 * Checks only the given button among rbtns and unchecks the rest, so at most one payment way
	 * is checked and toTrade starts at most one payment. rbtn_member is not in rbtns and stays as
	 * it is.
	 */
	private void setRbtn(RadioButton rbtn) {
		for (RadioButton rb : rbtns) {
			if (rbtn.equals(rb)) {
				rb.setChecked(true);
			} else {
				rb.setChecked(false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_address_lay:
			Intent itAddress = new Intent();
			// 会员购买
			if (keytype.equals("3") || keytype.equals("4")) {
				itAddress.setClass(mContext, NativeProduceAddressActivity.class);
				itAddress.putExtra("shop", shop);
				startActivityForResult(itAddress, REQUEST_SHOP_ADDRESS);
			} else if (shop != null) {
				// Below the minimum, the delivery way screen is not opened at all; before the shop
				// has arrived the row does nothing.
				if (!isEnable()) {
					showTextDialog("未达到起送价，只能选择自提！");
				} else {
					itAddress.setClass(mContext, DeliveryWayActivity.class);
					itAddress.putExtra("shop", shop);
					startActivityForResult(itAddress, REQUEST_ADDRESS);
				}
			}
			break;
		case R.id.order_date_lay:
			Intent itDate = new Intent(mContext, DateTimeSelectActivity.class);
			// The current start and end are passed so the picker can show the previous choice.
			itDate.putExtra("start", startdate);
			itDate.putExtra("end", enddate);
			startActivityForResult(itDate, REQUEST_DATE);
			break;
		case R.id.coupons_lay:
			Intent itCoupons = new Intent(mContext, CouponSelectActivity.class);
			// The coupon picker gets the goods total without freight, the current coupon and the
			// merchant id.
			itCoupons.putExtra("totle_fee", getTotalPrice());
			itCoupons.putExtra("coupon", curCoupon);
			itCoupons.putExtra("merchant_id", merchant_id);
			startActivityForResult(itCoupons, REQUEST_COUPONS);
			break;
		case R.id.layout_member:
			// Each tap flips useMember. When on, the cash part of member pricing minus any coupon
			// fee becomes totalFee, e.g. 25.0 minus fee "5" gives 20.0; when off, it returns to
			// the goods total minus the coupon. Freight is added on neither side.
			useMember = !useMember;
			rbtn_member.setChecked(useMember);
			if (useMember) {
				totalFee = getMemberFee();
				if (curCoupon != null) {
					String couponFee = curCoupon.getFee();
					totalFee -= Double.valueOf(couponFee);
				}
				tv_total_bottom.setText(getMemberScore() + "积分+" + totalFee
						+ "元");
			} else {
				totalFee = getTotalPrice();
				if (curCoupon != null) {
					String couponFee = curCoupon.getFee();
					totalFee -= Double.valueOf(couponFee);
				}
				tv_total_bottom.setText("共需:" + totalFee + "元");
			}
			break;
		case R.id.pay_face_lay:
			// Face payment sends paytype "2"; every other payment row sends "1".
			paytype = "2";
			setRbtn(rbtn_face);
			break;
		case R.id.pay_balance_lay:
			paytype = "1";
			setRbtn(rbtn_balance);
			break;
		case R.id.submit_tv:

			// Submit checks run in order: a shop or address, then a date, then a payment way, then
			// an installed WeChat app when WeChat is picked; the first that fails builds its
			// prompt and no request is sent.
			if (shop == null && address == null) {
				BaseButtonDialog dialog = new BaseButtonDialog(mContext);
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
			} else if (delivery == null) {
				BaseButtonDialog dialog = new BaseButtonDialog(mContext);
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
			} else if (!rbtn_ali.isChecked() && !rbtn_union.isChecked()
					&& !rbtn_wechat.isChecked() && !rbtn_face.isChecked()
					&& !rbtn_balance.isChecked()) {
				BaseButtonDialog dialog = new BaseButtonDialog(mContext);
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
			} else if (rbtn_wechat.isChecked() && !msgApi.isWXAppInstalled()) {
				showTextDialog("未检测到您手机的微信");
			} else {
				// This local merchant_id shadows the field, so flows 1 and 2 send "0" and only
				// member flows send the chosen shop's id.
				String merchant_id = "0";
				String vipflag = "0";
				String key_id = "";
				String type = "";
				// Cart flows send type "1" and the child ids joined by commas, e.g. ids 7 and 9
				// give "7,9" once the trailing comma is deleted; this needs at least one child, as
				// deleteCharAt(-1) on an empty buffer throws StringIndexOutOfBoundsException.
				if (keytype.equals("1") || keytype.equals("4")) {
					type = "1";
					ArrayList<ChildItem> items = cart.getChildItems();
					StringBuffer buffer = new StringBuffer();
					for (int i = 0; i < items.size(); i++) {
						buffer.append(items.get(i).getid()).append(",");
					}
					buffer.deleteCharAt(buffer.length() - 1);
					key_id = buffer.toString();

					// 会员购买
					if (keytype.equals("4")) {
						merchant_id = shop.getId();
						if (useMember)
							vipflag = "1";
					}

				} else if (keytype.equals("2")) {// 单条购买类别改为2
					// Single goods send type "2" and id, 0 and count joined by commas, e.g. id 42
					// with buycount 3 gives "42,0,3".
					type = "2";
					key_id = good.getId() + ",0," + buycount;
				} else if (keytype.equals("3")) {// 会员单条购买
					type = "2";
					key_id = good.getId() + ",0," + buycount;
					// Member flows read shop here, which the submit check only allows once a
					// pickup shop has been chosen.
					merchant_id = shop.getId();
					if (useMember)
						vipflag = "1";
				}
				// The reply arrives in callBackForServerSuccess as ORDER_ADD, which stores order
				// and calls toTrade.
				getNetWorker().orderAdd(user.getToken(), merchant_id, vipflag,
						type, key_id, paytype, sendtype, address_id, delivery,
						coupon_id, memo);
			}
			break;
		case R.id.ll_ali:
			paytype = "1";
			setRbtn(rbtn_ali);
			break;
		case R.id.ll_union:
			paytype = "1";
			setRbtn(rbtn_union);
			break;
		case R.id.ll_wechat:
			paytype = "1";
			setRbtn(rbtn_wechat);
			break;
		case R.id.button_title_left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 选择支付方式
	 */
	private void toTrade() {
		if (rbtn_ali.isChecked()) {
			alipayTrade();
		}
		if (rbtn_union.isChecked()) {
			uppayTrade();
		}
		if (rbtn_wechat.isChecked()) {
			weixinTrade();
		}
		if (rbtn_face.isChecked()) {
			dialog = new HemaButtonDialog(mContext);
			dialog.setText("订单已生成\n请到订单详情中查看");
			dialog.setLeftButtonText("取消");
			dialog.setRightButtonText("确定");
			dialog.setRightButtonTextColor(mContext.getResources().getColor(
					R.color.title_text_color));
			dialog.setButtonListener(new HemaButtonDialog.OnButtonListener() {
				@Override
				public void onRightButtonClick(HemaButtonDialog dialog) {
					dialog.cancel();
					if (keytype.equals("1")) {
						Intent itDtl = new Intent(mContext,
								OrderDtlActivity.class);
						itDtl.putExtra("id", order.getBill_ids());
						startActivityForResult(itDtl, REQUEST_ORDER_DETAIL);
					} else if (keytype.equals("2")) {
						Intent itDtl = new Intent(mContext,
								OrderDtlActivity.class);
						itDtl.putExtra("id", order.getBill_ids());
						startActivity(itDtl);
						finish();
					} else if (keytype.equals("3") || keytype.equals("4")) {
						Intent itDtl = new Intent();
						itDtl.setClass(mContext,
								LocalProducePaySuccessActivity.class);
						itDtl.putExtra("id", order.getBill_ids());
						if (keytype.equals("4"))// 会员购物车
							startActivityForResult(itDtl, REQUEST_ORDER_DETAIL);
						else {
							startActivity(itDtl);
							finish();
						}
					}
				}

				@Override
				public void onLeftButtonClick(HemaButtonDialog dialog) {
					if (keytype.equals("1") || keytype.equals("4")) {
						setResult(RESULT_OK);
					}
					finish();
				}
			});
			dialog.show();
		}
		if (rbtn_balance.isChecked()) {
			// The balance check uses the locally computed totalFee: totalFee 30.0 against balance
			// "25.5" offers a recharge, otherwise the password dialog opens.
			if (totalFee > Double.valueOf(infor.getFeeaccount())) {
				HemaButtonDialog dialog = new HemaButtonDialog(mContext);
				dialog.setText("抱歉余额不足\n是否去充值？");
				dialog.setLeftButtonText("取消");
				dialog.setRightButtonText("充值");
				dialog.setRightButtonTextColor(mContext.getResources()
						.getColor(R.color.title_text_color));
				dialog.setButtonListener(new RechargeListener());
				dialog.show();
			} else {
				showPasDialog();
			}
		}
	}

	/**
	 * 显示输入密码对话框
	 */
	public void showPasDialog() {
		// The dialog and its listener are built once and shown again on later calls.
		if (passWordDialog == null) {
			passWordDialog = new PassWordDialog(mContext);
			passWordDialog.setButtonListener(new ButtonListener());
		}
		passWordDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled, and only then is super called; a payment result with
		// null data returns before super.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_ADDRESS:
				try {
					address = (Address) data.getSerializableExtra("address");
					// sendtype comes from the delivery way screen; totalFee is then rebuilt as
					// goods plus freight minus any coupon fee.
					sendtype = data.getStringExtra("sendtype");
					setAdd(address);
					totalFee = getTotalPrice() + getFreight();
					if (curCoupon != null) {
						totalFee -= Double.valueOf(curCoupon.getFee());
					}
					total_fee_tv.setText(totalFee + "元");
					tv_total_bottom.setText("共需:" + totalFee + "元");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case REQUEST_DATE:
				date = data.getStringExtra("date");
				startdate = data.getStringExtra("start");
				enddate = data.getStringExtra("end");
				// delivery joins the date and time range: date D, start S and end E give "D S-E";
				// with an empty start or end it is the date followed by a space. startdate and
				// enddate are kept to preselect the picker next time.
				if (startdate.length() == 0 || enddate.length() == 0) {
					delivery = date + " ";
				} else {
					delivery = date + " " + startdate + "-" + enddate;
				}
				date_tv.setText(delivery);
				break;
			case REQUEST_COUPONS:
				curCoupon = (Coupon) data.getSerializableExtra("coupon");
				if (curCoupon != null) {
					String couponFee = curCoupon.getFee();
					coupons_tv.setText("-" + couponFee + "元");
					// The coupon total is goods + freight - coupon fee. For example 30.0 + 5.0 -
					// 10 gives 25.0, with freight taken from getFreight.
					totalFee = getTotalPrice() + getFreight()
							- Double.valueOf(couponFee);
					total_fee_tv.setText(totalFee + "元");
					tv_total_bottom.setText("共需:" + totalFee + "元");
					coupon_id = curCoupon.getId();
				} else {
					// No coupon returned clears the coupon text, resets coupon_id to "0" and
					// rebuilds the total without a discount.
					coupons_tv.setText("");
					coupon_id = "0";
					totalFee = getTotalPrice() + getFreight();
					total_fee_tv.setText(totalFee + "元");
					tv_total_bottom.setText("共需:" + totalFee + "元");
				}
				break;
			// 自提点收货地址 暂不区分是否是超时会员购
			case REQUEST_SHOP_ADDRESS:
				shop = (Shops) data.getSerializableExtra("shop");
				// Member flows are pickup only, so sendtype is forced to "1" whatever it held
				// before.
				sendtype = "1";// 自提
				setShopAddress(shop);
				break;
			case REQUEST_ORDER_DETAIL:
				// Returning from the order detail closes this screen and reports RESULT_OK to the
				// caller.
				setResult(RESULT_OK);
				finish();
				break;
			default:
				// Any other request code is taken as a payment plugin result: pay_result picks the
				// message, matched ignoring case, and any other value leaves the message empty.
				if (data == null) {
					return;
				}
				String msg = "";
				/*
				 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
				 */
				final String str = data.getExtras().getString("pay_result");
				if (str.equalsIgnoreCase("success")) {
					msg = "支付成功\n请到订单详情中查看订单状态";
				} else if (str.equalsIgnoreCase("fail")) {
					msg = "支付失败\n请到订单详情中查看订单状态";
				} else if (str.equalsIgnoreCase("cancel")) {
					msg = "您取消了支付\n请到订单详情中查看订单状态";
				}
				dialog = new HemaButtonDialog(mContext);
				dialog.setText(msg);
				dialog.setRightButtonText("确定");
				dialog.setButtonListener(new HemaButtonDialog.OnButtonListener() {
					@Override
					public void onRightButtonClick(HemaButtonDialog dialog) {
						dialog.cancel();
						if (keytype.equals("1")) {
							Intent itDtl = new Intent(mContext,
									OrderDtlActivity.class);
							itDtl.putExtra("id", order.getBill_ids());
							startActivityForResult(itDtl, REQUEST_ORDER_DETAIL);
						} else if (keytype.equals("2")) {
							Intent itDtl = new Intent(mContext,
									OrderDtlActivity.class);
							itDtl.putExtra("id", order.getBill_ids());
							startActivity(itDtl);
							finish();
						} else if (keytype.equals("3") || keytype.equals("4")) {
							Intent itDtl = new Intent();
							// Member flows reach the success screen only on "success"; fail and
							// cancel go to order detail.
							if (str.equalsIgnoreCase("success")) {
								itDtl.setClass(mContext,
										LocalProducePaySuccessActivity.class);
								itDtl.putExtra("id", order.getBill_ids());
							} else {
								itDtl.setClass(mContext, OrderDtlActivity.class);
								itDtl.putExtra("id", order.getBill_ids());
							}
							if (keytype.equals("4"))// 会员购物车
								startActivityForResult(itDtl,
										REQUEST_ORDER_DETAIL);
							else {
								startActivity(itDtl);
								finish();
							}
						}
					}

					@Override
					public void onLeftButtonClick(HemaButtonDialog dialog) {
						if (keytype.equals("1") || keytype.equals("4")) {
							setResult(RESULT_OK);
						}
						finish();
					}
				});
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Handles the balance password dialog: cancelling leaves the order unpaid and builds a notice
	 * routing to order detail; confirming with a password sends the balance payment.
	 */
	private class ButtonListener implements PassWordDialog.OnButtonListener {
		@Override
		public void onLeftButtonClick(PassWordDialog pwdDialog) {
			pwdDialog.cancel();
			dialog = new HemaButtonDialog(mContext);
			dialog.setText("订单已生成\n请到订单列表中查看");
			dialog.setRightButtonText("确定");
			dialog.setButtonListener(new HemaButtonDialog.OnButtonListener() {
				@Override
				public void onRightButtonClick(HemaButtonDialog dialog) {
					dialog.cancel();
					if (keytype.equals("1") || keytype.equals("4")) {
						Intent itDtl = new Intent(mContext,
								OrderDtlActivity.class);
						itDtl.putExtra("id", order.getBill_ids());
						startActivityForResult(itDtl, REQUEST_ORDER_DETAIL);
					} else if (keytype.equals("2") || keytype.equals("3")) {
						Intent itDtl = new Intent(mContext,
								OrderDtlActivity.class);
						itDtl.putExtra("id", order.getBill_ids());
						startActivity(itDtl);
						finish();
					}
				}

				@Override
				public void onLeftButtonClick(HemaButtonDialog dialog) {
					if (keytype.equals("1") || keytype.equals("4")) {
						setResult(RESULT_OK);
					}
					finish();
				}
			});
		}

		@Override
		public void onRightButtonClick(PassWordDialog dialog, String password) {
			// An empty password keeps the dialog open and prompts again.
			if (isNull(password)) {
				showTextDialog("请输入密码");
			} else {
				dialog.cancel();
				feeaccountRemove(password);
			}
		}
	}

	/**
	 * 余额支付
	 */
	private void feeaccountRemove(String password) {
		// Pays from the balance with the order's server-side total fee, not totalFee; the reply
		// arrives as FEEACCOUNT_REMOVE.
		getNetWorker().feeaccountRemove(user.getToken(), "1",
				order.getBill_ids(), password, order.getTotal_fee());
	}

	/**
	 * 生成支付宝交易信息
	 */
	private void alipayTrade() {
		String token = user.getToken();
		// Requests signed Alipay order info for the current order; the reply arrives as ALIPAY and
		// is handed to AlipayThread.
		getNetWorker().alipay(token, "1", "2", order.getBill_ids(),
				order.getTotal_fee());
	}

	/**
	 * 生成银联交易信息
	 */
	private void uppayTrade() {
		String token = user.getToken();
		// Requests a UnionPay transaction number for the current order; the reply arrives as
		// UNIONPAY.
		getNetWorker().unionpay(token, "2", "2", order.getBill_ids(),
				order.getTotal_fee());
	}

	/**
	 * 生成微信交易信息
	 */
	private void weixinTrade() {
		String token = user.getToken();
		// Requests WeChat pay parameters for the current order; the reply arrives as WEIXINPAY and
		// goes to goWeixin.
		getNetWorker().weixinpay(token, "3", "2", order.getBill_ids(),
				order.getTotal_fee());
	}

	/**
	 * Binds the row views of one goods_info layout into the holder.
	 */
	private void itemFindView(View view, ItemViewHolder ivHolder) {
		ivHolder.img = (RoundedImageView) view.findViewById(R.id.img);
		ivHolder.name = (TextView) view.findViewById(R.id.goods_name_tv);
		ivHolder.price = (TextView) view.findViewById(R.id.goods_price_tv);
		ivHolder.unit = (TextView) view.findViewById(R.id.goods_unit_tv);
		ivHolder.amount = (TextView) view.findViewById(R.id.goods_amount_tv);
		ivHolder.div_line = view.findViewById(R.id.div_line);
	}

	private void setItem(int i, ArrayList<ChildItem> items, View view,
			ItemViewHolder ivHolder) {
		ChildItem child = items.get(i);
		XtomImageTask iTask;
		try {
			ivHolder.img.setCornerRadius(8);
			iTask = new ImageTask(ivHolder.img, new URL(child.getimgurl()),
					mContext, new Size(180, 180));
			imageWorker.loadImage(iTask);
		} catch (MalformedURLException e) {
			ivHolder.img.setImageResource(R.drawable.default_img_mid);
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
	 * Row view references for one goods row; div_line is bound but not set by the shown code.
	 */
	private class ItemViewHolder {
		private RoundedImageView img;
		private TextView name;
		private TextView price;
		private TextView unit;
		private TextView amount;
		private View div_line;
	}

	/**
	 * Receives the Alipay result string on the thread that built it. Result parses it; status 9000
	 * takes the success branch and any other status builds a failure dialog prefixed with the
	 * result text. A null message builds the plain failure dialog.
	 */
	private class AlipayHandler extends Handler {
		BuyConfirmActivity activity;

		public AlipayHandler(BuyConfirmActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg == null) {
				dialog = new HemaButtonDialog(mContext);
				dialog.setText("支付失败，请到订单列表中查看");
				dialog.setRightButtonText("确定");
				dialog.setButtonListener(new HemaButtonDialog.OnButtonListener() {
					@Override
					public void onRightButtonClick(HemaButtonDialog dialog) {
						dialog.cancel();
						if (keytype.equals("1") || keytype.equals("4")) {
							Intent itDtl = new Intent(mContext,
									OrderDtlActivity.class);
							itDtl.putExtra("id", order.getBill_ids());
							startActivityForResult(itDtl, REQUEST_ORDER_DETAIL);
						} else if (keytype.equals("2") || keytype.equals("3")) {
							Intent itDtl = new Intent(mContext,
									OrderDtlActivity.class);
							itDtl.putExtra("id", order.getBill_ids());
							startActivity(itDtl);
							finish();
						}
					}

					@Override
					public void onLeftButtonClick(HemaButtonDialog dialog) {
						if (keytype.equals("1") || keytype.equals("4")) {
							setResult(RESULT_OK);
						}
						finish();
					}
				});
			} else {
				Result result = new Result((String) msg.obj);
				int status = result.getResultStatus();
				switch (status) {
				case 9000:
					dialog = new HemaButtonDialog(mContext);
					dialog.setText("支付成功\n请到订单列表中查看");
					dialog.setRightButtonText("确定");
					dialog.setButtonListener(new HemaButtonDialog.OnButtonListener() {
						@Override
						public void onRightButtonClick(HemaButtonDialog dialog) {
							dialog.cancel();
							if (keytype.equals("1")) {
								Intent itDtl = new Intent(mContext,
										OrderDtlActivity.class);
								itDtl.putExtra("id", order.getBill_ids());
								startActivityForResult(itDtl,
										REQUEST_ORDER_DETAIL);
							} else if (keytype.equals("2")) {
								Intent itDtl = new Intent(mContext,
										OrderDtlActivity.class);
								itDtl.putExtra("id", order.getBill_ids());
								startActivity(itDtl);
								finish();
							} else if (keytype.equals("3")
									|| keytype.equals("4")) {
								Intent itDtl = new Intent(mContext,
										LocalProducePaySuccessActivity.class);
								itDtl.putExtra("id", order.getBill_ids());
								if (keytype.equals("4"))// 会员购物车
									startActivityForResult(itDtl,
											REQUEST_ORDER_DETAIL);
								else {
									startActivity(itDtl);
									finish();
								}
							}
						}

						@Override
						public void onLeftButtonClick(HemaButtonDialog dialog) {
							if (keytype.equals("1") || keytype.equals("4")) {
								setResult(RESULT_OK);
							}
							finish();
						}
					});
					break;
				default:
					dialog = new HemaButtonDialog(mContext);
					dialog.setText(result.getResult() + "\n支付失败，请到订单列表中查看");
					dialog.setRightButtonText("确定");
					dialog.setButtonListener(new HemaButtonDialog.OnButtonListener() {
						@Override
						public void onRightButtonClick(HemaButtonDialog dialog) {
							dialog.cancel();
							if (keytype.equals("1") || keytype.equals("4")) {
								Intent itDtl = new Intent(mContext,
										OrderDtlActivity.class);
								itDtl.putExtra("id", order.getBill_ids());
								startActivityForResult(itDtl,
										REQUEST_ORDER_DETAIL);
							} else if (keytype.equals("2") || keytype.equals("3")) {
								Intent itDtl = new Intent(mContext,
										OrderDtlActivity.class);
								itDtl.putExtra("id", order.getBill_ids());
								startActivity(itDtl);
								finish();
							}
						}

						@Override
						public void onLeftButtonClick(HemaButtonDialog dialog) {
							if (keytype.equals("1") || keytype.equals("4")) {
								setResult(RESULT_OK);
							}
							finish();
						}
					});
					break;
				}
			}
		}
	}

	/**
	 * Runs the blocking AliPay.pay call off the caller's thread. The handler is created in the
	 * constructor, so it binds to the Looper of the thread that builds this object, and the result
	 * message posted from run is handled there.
	 */
	private class AlipayThread extends Thread {
		String orderInfo;
		AlipayHandler alipayHandler;

		public AlipayThread(String orderInfo) {
			this.orderInfo = orderInfo;
			alipayHandler = new AlipayHandler(BuyConfirmActivity.this);
		}

		@Override
		public void run() {
			AliPay alipay = new AliPay(BuyConfirmActivity.this, alipayHandler);
			String result = alipay.pay(orderInfo);
			log_i("result = " + result);
			Message msg = new Message();
			msg.obj = result;
			alipayHandler.sendMessage(msg);
		}
	}

	/**
	 * Image load task for the goods rows: each loaded bitmap is rounded with radius 8.0f, and a
	 * failed load shows the default image.
	 */
	private class ImageTask extends XtomImageTask {

		public ImageTask(ImageView imageView, String path, Object context,
				Size size) {
			super(imageView, path, context, size);
		}

		public ImageTask(ImageView imageView, URL url, Object context,
				Size size) {
			super(imageView, url, context, size);
		}

		@Override
		public void setBitmap(Bitmap bitmap) {
			super.setBitmap(XtomImageUtil
					.getRoundedCornerBitmap(bitmap, 8.0f));
		}

		@Override
		public void failed() {
			super.failed();
			imageView.setImageResource(R.drawable.default_img_mid);
		}
	}

	/**
	 * Insufficient balance dialog: recharge opens ChargeMoneyActivity and leaves this screen open;
	 * cancel builds an unpaid-order notice routing to order detail.
	 */
	private class RechargeListener implements HemaButtonDialog.OnButtonListener {
		@Override
		public void onLeftButtonClick(HemaButtonDialog dialog) {
			dialog.cancel();
			HemaButtonDialog dialog1 = new HemaButtonDialog(mContext);
			dialog1.setText("订单未付款\n请到订单列表中查看");
			dialog1.setRightButtonText("确定");
			dialog1.setButtonListener(new HemaButtonDialog.OnButtonListener() {
				@Override
				public void onRightButtonClick(HemaButtonDialog dialog) {
					dialog.cancel();
					if (keytype.equals("1") || keytype.equals("4")) {
						Intent itDtl = new Intent(mContext,
								OrderDtlActivity.class);
						itDtl.putExtra("id", order.getBill_ids());
						startActivityForResult(itDtl, REQUEST_ORDER_DETAIL);
					} else if (keytype.equals("2") || keytype.equals("3")) {
						Intent itDtl = new Intent(mContext,
								OrderDtlActivity.class);
						itDtl.putExtra("id", order.getBill_ids());
						startActivity(itDtl);
						finish();
					}
				}

				@Override
				public void onLeftButtonClick(HemaButtonDialog dialog) {
					if (keytype.equals("1") || keytype.equals("4")) {
						setResult(RESULT_OK);
					}
					finish();
				}
			});
		}

		@Override
		public void onRightButtonClick(HemaButtonDialog dialog) {
			dialog.cancel();
			Intent it = new Intent(mContext, ChargeMoneyActivity.class);
			mContext.startActivity(it);
		}
	}
}
