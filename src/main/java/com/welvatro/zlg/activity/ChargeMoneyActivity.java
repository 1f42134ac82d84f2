/*
 * Top-up screen: the user enters an amount and picks Alipay, UnionPay or WeChat, and toTrade asks
 * the server for a trade to pay. callBackForServerSuccess routes the server's reply to the
 * matching SDK. Alipay runs on an AlipayThread and reports through AlipayHandler, UnionPay returns
 * through onActivityResult, and WeChat reports through shared preferences checked in onResume. All
 * three success paths end in paySuccess, which closes the screen with RESULT_OK, while failures
 * only show a dialog and keep the screen open.
 */
package com.welvatro.zlg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.zlg.BaseActivity;
import com.welvatro.zlg.BaseHttpInformation;
import com.welvatro.zlg.R;
import com.welvatro.zlg.alipay.Result;
import com.welvatro.zlg.model.AlipayTrade;
import com.welvatro.zlg.model.UnionTrade;
import com.welvatro.zlg.model.WeixinTrade;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.ArrayList;

import xtom.frame.util.XtomSharedPreferencesUtil;

/**
 * 账户充值
 */
public class ChargeMoneyActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton left;
	private TextView title;
	private EditText feeText;
	private TextView btn_pay;

	private LinearLayout ll_ali, ll_union, ll_wechat;
	private RadioButton rbtn_ali, rbtn_union, rbtn_wechat;

	/**
	 * Holds the three options so setRbtn can check one and clear the rest. It is filled in
	 * onCreate once the buttons are bound.
	 */
	private ArrayList<RadioButton> rbtns = new ArrayList<RadioButton>();

	/**
	 * Created with the activity. It is used both to send the WeChat pay request and to check that
	 * WeChat is installed.
	 */
	IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_chargemoney);
		super.onCreate(savedInstanceState);
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		// Added after super.onCreate, where findView has bound the buttons; before that point they
		// would be null.
		rbtns.add(rbtn_ali);
		rbtns.add(rbtn_union);
		rbtns.add(rbtn_wechat);
	}

	/**
	 * Checks the given option and unchecks the others, so the three buttons act as one group.
	 */
	private void setRbtn(RadioButton rbtn) {
		for (RadioButton rb : rbtns) {
			// View does not override equals, so this compares identity and only the passed button
			// ends up checked.
			rb.setChecked(rbtn.equals(rb));
		}
	}

	@Override
	protected void onResume() {
		// A WeChat payment reports back through the shared preferences "weixinpay" and "status",
		// as in ToPayActivity.
		String weixinpay = XtomSharedPreferencesUtil.get(mContext, "weixinpay");
		if (weixinpay != null && weixinpay.equals("1")) {
			// The flag is cleared before the status is read, so one WeChat result is handled once
			// even if the screen resumes again.
			XtomSharedPreferencesUtil.save(mContext, "weixinpay", "0");
			String status = XtomSharedPreferencesUtil.get(mContext, "status");
			if ("-1".equals(status)) {
				showTextDialog("充值失败!");
			} else if ("-2".equals(status)) {
				showTextDialog("您取消了充值!");
			} else {
				// Any status other than -1 and -2, including none saved, is taken as success.
				paySuccess();
			}
		}
		super.onResume();
	}

	/**
	 * Shows the message, then closes with RESULT_OK 1.5 s later.
	 */
	private void paySuccess() {
		showTextDialog("充值成功");
		title.postDelayed(new Runnable() {

			@Override
			public void run() {
				setResult(RESULT_OK);
				finish();
			}
		}, 1500);
	}

	private void goWeixin(WeixinTrade trade) {
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		// Every field comes from the server's signed trade and is copied unchanged. The outcome
		// does not come back here; it arrives through the preferences read in onResume.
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The UnionPay result comes back in the "pay_result" extra.
		if (data != null && data.getExtras() != null) {
			String str = data.getExtras().getString("pay_result");
			// Extras without pay_result are ignored. So is any value other than success, fail or
			// cancel, which are compared without regard to case.
			if (str == null) {
				return;
			}
			if (str.equalsIgnoreCase("success")) {
				paySuccess();
			} else if (str.equalsIgnoreCase("fail")) {
				showTextDialog("充值失败！");
			} else if (str.equalsIgnoreCase("cancel")) {
				showTextDialog("您取消了充值");
			}
		}
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		// One dialog covers all three trade requests, and it is cancelled in callAfterDataBack.
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case ALIPAY:
		case UNIONPAY:
		case WEIXINPAY:
			showProgressDialog("请稍后");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case ALIPAY:
		case UNIONPAY:
		case WEIXINPAY:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case ALIPAY:
			HemaArrayResult<AlipayTrade> aResult = (HemaArrayResult<AlipayTrade>) baseResult;
			// The first object of the reply carries the trade, and only its signed order string is
			// passed to Alipay.
			AlipayTrade trade = aResult.getObjects().get(0);
			// AliPay.pay blocks until the user finishes, so it runs off this thread.
			new AlipayThread(trade.getAlipaysign()).start();
			break;
		case UNIONPAY:
			HemaArrayResult<UnionTrade> uResult = (HemaArrayResult<UnionTrade>) baseResult;
			UnionTrade uTrade = uResult.getObjects().get(0);
			// The trade number from the server starts the UnionPay activity, whose outcome arrives
			// later in onActivityResult.
			UPPayAssistEx.startPayByJAR(this, PayActivity.class, null, null, uTrade.getTn(), "00");
			break;
		case WEIXINPAY:
			HemaArrayResult<WeixinTrade> wResult = (HemaArrayResult<WeixinTrade>) baseResult;
			goWeixin(wResult.getObjects().get(0));
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case ALIPAY:
		case UNIONPAY:
		case WEIXINPAY:
			showTextDialog(baseResult.getMsg());
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case ALIPAY:
		case UNIONPAY:
		case WEIXINPAY:
			// Network failures of any of the three requests share one fixed text, since no server
			// message exists.
			showTextDialog("充值失败");
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		left = (ImageButton) findViewById(R.id.button_title_left);
		title = (TextView) findViewById(R.id.text_title);
		feeText = (EditText) findViewById(R.id.total_fee);
		btn_pay = (TextView) findViewById(R.id.submit_tv);

		ll_ali = (LinearLayout) findViewById(R.id.ll_ali);
		ll_union = (LinearLayout) findViewById(R.id.ll_union);
		ll_wechat = (LinearLayout) findViewById(R.id.ll_wechat);

		rbtn_ali = (RadioButton) findViewById(R.id.rbtn_alipay);
		rbtn_union = (RadioButton) findViewById(R.id.rbtn_union);
		rbtn_wechat = (RadioButton) findViewById(R.id.rbtn_wechat);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		title.setText("充值");
		left.setOnClickListener(this);
		ll_ali.setOnClickListener(this);
		ll_union.setOnClickListener(this);
		ll_wechat.setOnClickListener(this);
		rbtn_ali.setOnClickListener(this);
		rbtn_union.setOnClickListener(this);
		rbtn_wechat.setOnClickListener(this);
		btn_pay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_title_left:
			finish();
			break;
		case R.id.ll_ali:
		case R.id.rbtn_alipay:
			setRbtn(rbtn_ali);
			break;
		case R.id.ll_union:
		case R.id.rbtn_union:
			setRbtn(rbtn_union);
			break;
		case R.id.ll_wechat:
		case R.id.rbtn_wechat:
			setRbtn(rbtn_wechat);
			break;
		case R.id.submit_tv:
			toTrade();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks the amount and the chosen way, then asks the server for the trade. Top-ups send
	 * keytype "1" and keyid "0": there is no order behind them.
	 */
	private void toTrade() {
		// The trimmed text is both checked and sent, e.g. " 12.5 " goes out as 12.5.
		String fee = feeText.getText().toString().trim();
		if (isNull(fee)) {
			showTextDialog("请输入充值金额");
			return;
		}
		double value = 0;
		try {
			value = Double.parseDouble(fee);
		} catch (NumberFormatException e) {
			// not a number: treated as 0 and rejected below
		}
		// Zero, negatives and text that is not a number are all refused, e.g. 0, -3 and abc, while
		// 0.01 passes.
		if (value <= 0) {
			showTextDialog("请输入正确的充值金额");
			return;
		}
		String token = getApplicationContext().getCurrentUser().getToken();
		// The buttons are tested in this order, and the second argument of the trade request is 1,
		// 2 or 3 depending on the way chosen. If none is checked, nothing is sent.
		if (rbtn_ali.isChecked()) {
			getNetWorker().alipay(token, "1", "1", "0", fee);
		} else if (rbtn_union.isChecked()) {
			getNetWorker().unionpay(token, "2", "1", "0", fee);
		} else if (rbtn_wechat.isChecked()) {
			// WeChat's presence is checked before the request, so no trade is created when the app
			// is missing.
			if (!msgApi.isWXAppInstalled()) {
				showTextDialog("未检测到您手机的微信");
			} else {
				getNetWorker().weixinpay(token, "3", "1", "0", fee);
			}
		} else {
			showTextDialog("请选择支付方式");
		}
	}

	private class AlipayHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// A missing result string, e.g. when pay returned null, counts as a failure.
			if (msg == null || msg.obj == null) {
				showTextDialog("充值失败");
			} else {
				Result result = new Result((String) msg.obj);
				// Only status 9000 counts as success; otherwise Alipay's own text is shown.
				if (result.getResultStatus() == 9000) {
					paySuccess();
				} else {
					showTextDialog(result.getResult());
				}
			}
		}

	}

	private class AlipayThread extends Thread {

		String orderInfo;
		AlipayHandler alipayHandler;

		public AlipayThread(String orderInfo) {
			this.orderInfo = orderInfo;
			// Created on the main thread, so handleMessage may touch the views.
			alipayHandler = new AlipayHandler();
		}

		@Override
		public void run() {
			// The raw string that pay returns is handed to the handler, which parses it on the
			// main thread.
			AliPay alipay = new AliPay(ChargeMoneyActivity.this, alipayHandler);
			String result = alipay.pay(orderInfo);
			Message msg = new Message();
			msg.obj = result;
			alipayHandler.sendMessage(msg);
		}

	}

}
