/*
 * Lets the user pay the bill passed in the intent through Alipay, UnionPay, WeChat or the account
 * balance. On start it asks the server for the client's info to show balance and score, and the
 * four rows act as one choice through setRbtn. The pay button sends the chosen channel's trade
 * request, and callBackForServerSuccess hands the reply to that channel's SDK. Outcomes come back
 * by three routes: a Handler for Alipay, onActivityResult for UnionPay, and shared preferences
 * read in onResume for WeChat. Balance payments go through a password dialog instead, and each
 * success path shows a dialog, then sets RESULT_OK and finishes after 1.5 seconds.
 */
package com.welvatro.zlg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.zlg.BaseActivity;
import com.welvatro.zlg.BaseHttpInformation;
import com.welvatro.zlg.R;
import com.welvatro.zlg.alipay.Result;
import com.welvatro.zlg.dialog.PassWordDialog;
import com.welvatro.zlg.model.AlipayTrade;
import com.welvatro.zlg.model.Bill;
import com.welvatro.zlg.model.ClientInfor;
import com.welvatro.zlg.model.UnionTrade;
import com.welvatro.zlg.model.User;
import com.welvatro.zlg.model.WeixinTrade;
import com.welvatro.zlg.view.BaseButtonDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.ArrayList;

import xtom.frame.util.XtomSharedPreferencesUtil;

/**
 * 支付页面
 *
 */
public class ToPayActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton left;
	private TextView title;
	private TextView btn_pay;

	private LinearLayout ll_ali, ll_union, ll_wechat, ll_balance;
	private RadioButton rbtn_ali, rbtn_union, rbtn_wechat, rbtn_balance;
	
	private TextView balance_tv;
	
	private ArrayList<RadioButton> rbtns = new ArrayList<RadioButton>();

	private PassWordDialog passWordDialog;
	
	private Bill bill;
	private ClientInfor infor;
	
	private LinearLayout layoutMember;
	private TextView tvMember,tvScore;
	@SuppressWarnings("unused")
	private boolean showScore = false;
	
	/**
	 * WeChat API handle created when the field is set, with this activity as context; it is
	 * registered in onCreate and again before every WeChat pay request.
	 */
	IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_pay);
		super.onCreate(savedInstanceState);
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		init();
	}

	private void init() {
		// The reply arrives as CLIENT_INFO in callBackForServerSuccess, which fills infor and the
		// balance and score labels.
		getNetWorker().clientInfor(getApplicationContext().getCurrentUser().getToken());
		
		// setRbtn walks this list, so each radio button that should take part in the single choice
		// must be added here.
		rbtns.add(rbtn_ali);
		rbtns.add(rbtn_union);
		rbtns.add(rbtn_wechat);
		rbtns.add(rbtn_balance);
	}
	
	@Override
	protected boolean onKeyBack() {
		this.finish();
		return true;
	}
	
	@Override
	protected void setListener() {
		title.setText("支付");
		
		left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ll_ali.setOnClickListener(this);
		ll_union.setOnClickListener(this);
		ll_wechat.setOnClickListener(this);
		ll_balance.setOnClickListener(this);
		btn_pay.setOnClickListener(this);
		
		// The member price row is shown only when the bill type is "2" and the vip flag is "1";
		// bill and both fields must be non-null for these equals calls.
		if (bill.getBilltype().equals("2") && bill.getVipflag().equals("1")) {
			layoutMember.setVisibility(View.VISIBLE);
			tvMember.setText("会员价:"+bill.getScore()+"积分+"+bill.getVip_fee()+"元");
		}
		
	}
	
	/**
	 * The four radio buttons sit in separate rows, so this makes them one group: clicking ll_union
	 * checks rbtn_union and unchecks the other three. equals on views compares identity.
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

	/**
	 * Pays from the balance with the entered password and the bill's total; the reply comes back
	 * as FEEACCOUNT_REMOVE. Nothing is sent when bill is null, so no progress dialog or callback
	 * follows.
	 */
	private void feeaccountRemove(String password) {
		if (bill != null) {
			getNetWorker().feeaccountRemove(getApplicationContext().getCurrentUser().getToken(), "1", bill.getId(), password, bill.getTotal_fee());
		}
	}

	/**
	 * Requests an Alipay order for this bill; the reply, handled under ALIPAY, carries the signed
	 * order string given to the SDK.
	 */
	private void alipayTrade() {
		User user = getApplicationContext().getCurrentUser();
		String token = user.getToken();
		if (bill != null) {
			getNetWorker().alipay(token, "1", "2", bill.getId(), bill.getTotal_fee());
		}
	}

	/**
	 * Requests a UnionPay transaction number; the reply is handled under UNIONPAY.
	 */
	private void uppayTrade() {
		User user = getApplicationContext().getCurrentUser();
		String token = user.getToken();
		if (bill != null) {
			getNetWorker().unionpay(token, "2", "2", bill.getId(), bill.getTotal_fee());
		}
	}
	
	/**
	 * Requests WeChat prepay data; the reply is handled under WEIXINPAY and passed to goWeixin.
	 */
	private void weixinTrade(){
		User user = getApplicationContext().getCurrentUser();
		String token = user.getToken();
		if (bill != null) {
			getNetWorker().weixinpay(token, "3", "2", bill.getId(), bill.getTotal_fee());
		}
	}

	@Override
	protected void onResume() {
		// A "weixinpay" value of "1" marks a WeChat outcome waiting to be shown. It is reset to
		// "0" before the status is read, so a later onResume shows nothing. A status of "-1" means
		// failure, "-2" means cancel, and any other value, null included, counts as success.
		String weixinpay=XtomSharedPreferencesUtil.get(mContext, "weixinpay");
		if(weixinpay!=null&&weixinpay.equals("1")){
			XtomSharedPreferencesUtil.save(mContext, "weixinpay", "0");
			String status=XtomSharedPreferencesUtil.get(mContext, "status");
			if("-1".equals(status)){
				showTextDialog("支付失败!");
			}else if("-2".equals(status)){
				showTextDialog("您取消了支付!");
			}else{
				showTextDialog("支付成功");
				title.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						ToPayActivity.this.setResult(RESULT_OK);
						ToPayActivity.this.finish();
					}
				}, 1500);
			}
		}
		super.onResume();
	}
	/**
	 * Copies the server's prepay fields, signature included, into a PayReq unchanged and opens
	 * WeChat; the outcome is then picked up in onResume.
	 */
	private void goWeixin(WeixinTrade trade) {
		// 将该app注册到微信
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		PayReq request = new PayReq();
		request.appId = trade.getAppid();
		request.partnerId = trade.getPartnerid();
		request.prepayId = trade.getPrepayid();
		request.packageValue = trade.getPackageValue();
		request.nonceStr = trade.getNoncestr();
		request.timeStamp = trade.getTimestamp();
		request.sign = trade.getSign();
		msgApi.sendReq(request);//跳转微信支付
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles the UnionPay pay_result extra. Request and result codes are not checked, the
		// text is compared ignoring case, and any value other than success, fail or cancel shows
		// nothing.
		if (data != null) {
			String str = data.getExtras().getString("pay_result");
			String msg;
			if (str.equalsIgnoreCase("success")) {
				msg = "支付成功！";
				showTextDialog(msg);
				title.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						ToPayActivity.this.setResult(RESULT_OK);
						ToPayActivity.this.finish();
					}
				}, 1500);
			} else if (str.equalsIgnoreCase("fail")) {
				msg = "支付失败！";
				showTextDialog(msg);
			} else if (str.equalsIgnoreCase("cancel")) {
				msg = "您取消了支付";
				showTextDialog(msg);
			}
		}
	}
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		// Each request listed here gets a progress dialog, and callAfterDataBack closes it for the
		// same cases.
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case CLIENT_INFO:
		case ALIPAY:
		case UNIONPAY:
		case WEIXINPAY:
			showProgressDialog("请稍后");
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
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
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

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case CLIENT_INFO:
			
			HemaArrayResult<ClientInfor> cResult=(HemaArrayResult<ClientInfor>)baseResult;
			// Only the first object of the reply is used, so the list must be non-empty; from here
			// on toTrade can compare the balance.
			infor=cResult.getObjects().get(0);
			balance_tv.setText("（可用 " + infor.getFeeaccount() + "元)");
			tvScore.setText("当前积分："+infor.getScore());
			break;

		case ALIPAY:
			
			HemaArrayResult<AlipayTrade> aResult=(HemaArrayResult<AlipayTrade>)baseResult;
			AlipayTrade trade=aResult.getObjects().get(0);

			String orderInfo = trade.getAlipaysign();
			// The Alipay pay call blocks until the user finishes, so it runs on its own thread and
			// reports through AlipayHandler.
			new AlipayThread(orderInfo).start();
			
			break;
		case UNIONPAY:
			
			String uSpId = "00";
			Class<PayActivity> c = PayActivity.class;
			
			HemaArrayResult<UnionTrade> uResult=(HemaArrayResult<UnionTrade>)baseResult;
			UnionTrade uTrade=uResult.getObjects().get(0);
			
			String uInfo=uTrade.getTn();
			// Starts the UnionPay pay activity with the transaction number; its outcome returns in
			// onActivityResult.
			UPPayAssistEx.startPayByJAR(this, c, null, null, uInfo, uSpId);
			break;
		case WEIXINPAY:
			
			HemaArrayResult<WeixinTrade> wResult=(HemaArrayResult<WeixinTrade>)baseResult;
			WeixinTrade wTrade=wResult.getObjects().get(0);
			
			goWeixin(wTrade);
			
			break;
			
		case FEEACCOUNT_REMOVE:
			showTextDialog("支付成功");
			// The 1.5 second delay keeps the success dialog visible before the activity returns
			// RESULT_OK and closes.
			title.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					setResult(RESULT_OK);
					ToPayActivity.this.finish();
				}
			}, 1500);
			
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();

		switch (information) {
		case CLIENT_INFO:
		case ALIPAY:
		case UNIONPAY:
		case WEIXINPAY:
		case FEEACCOUNT_REMOVE:
			// Builds a dialog holding the server's message; its only button closes it.
			dialog=new BaseButtonDialog(mContext);
			dialog.setText(baseResult.getMsg());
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
			break;
		default:
			break;
		}
	}


	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();

		switch (information) {
		// CLIENT_INFO is not listed, so a failed info fetch shows no dialog and leaves infor null,
		// which toTrade treats as unknown balance.
		case ALIPAY:
		case UNIONPAY:
		case WEIXINPAY:
		case FEEACCOUNT_REMOVE:
			dialog=new BaseButtonDialog(mContext);
			dialog.setText("付款失败");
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
			break;
		default:
			break;
		}
	
	}

	@Override
	protected void getExras() {
		// Every trade request and the member price check read this bill.
		bill = (Bill) getIntent().getSerializableExtra("bill");
	}

	@Override
	protected void findView() {
		left = (ImageButton)findViewById(R.id.button_title_left);
		title = (TextView)findViewById(R.id.text_title);
		btn_pay = (TextView)findViewById(R.id.submit_tv);
		
		balance_tv = (TextView)findViewById(R.id.user_balance);

		ll_ali = (LinearLayout)findViewById(R.id.ll_ali);
		ll_union = (LinearLayout)findViewById(R.id.ll_union);
		ll_wechat = (LinearLayout)findViewById(R.id.ll_wechat);
		ll_balance = (LinearLayout)findViewById(R.id.pay_balance_lay);

		rbtn_ali = (RadioButton)findViewById(R.id.rbtn_alipay);
		rbtn_union = (RadioButton)findViewById(R.id.rbtn_union);
		rbtn_wechat = (RadioButton)findViewById(R.id.rbtn_wechat);
		rbtn_balance = (RadioButton)findViewById(R.id.rbtn_balance);
		
		layoutMember = (LinearLayout)findViewById(R.id.layout_member);
		tvMember = (TextView)findViewById(R.id.tv_member);
		tvScore = (TextView)findViewById(R.id.tv_score);
		
	}

	/**
	 * Shared by the selection and failure dialogs; each new dialog replaces the reference to the
	 * previous one.
	 */
	BaseButtonDialog dialog;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_title_left:
			finish();
			break;
		case R.id.ll_ali:
			setRbtn(rbtn_ali);
			break;
		case R.id.ll_union:
			setRbtn(rbtn_union);
			break;
		case R.id.ll_wechat:
			setRbtn(rbtn_wechat);
			break;
		case R.id.pay_balance_lay:
			setRbtn(rbtn_balance);
			break;
		case R.id.submit_tv:
			// With no payment method checked, a prompt dialog is built and no request is sent.
			if (rbtn_ali.isChecked() == false && rbtn_union.isChecked() == false
					&& rbtn_wechat.isChecked() == false && rbtn_balance.isChecked() == false) {
				dialog=new BaseButtonDialog(mContext);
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
			}else{
				// Choosing WeChat without the WeChat app installed only shows a message, so no
				// prepay request is made.
				if(rbtn_wechat.isChecked()&&!msgApi.isWXAppInstalled()){
					showTextDialog("未检测到您手机的微信");
				}else{
					toTrade();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Starts the request for each checked method. When only the rows are used, setRbtn keeps one
	 * button checked, so one request goes out.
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
		if (rbtn_balance.isChecked()) {
			// infor is set only when the CLIENT_INFO response arrives; until then, or when it
			// failed, the password dialog opens and the server checks the balance. Amounts are
			// compared as numbers: a total of 30 against a balance of 25.5 opens the recharge
			// dialog. Equal amounts go on to the password dialog.
			if (infor != null && Double.valueOf(bill.getTotal_fee()) > Double.valueOf(infor
					.getFeeaccount())) {
				HemaButtonDialog dialog = new HemaButtonDialog(mContext);
				dialog.setText("抱歉余额不足\n是否去充值？");
				dialog.setLeftButtonText("取消");
				dialog.setRightButtonText("充值");
				dialog.setRightButtonTextColor(mContext.getResources().getColor(R.color.title_text_color));
				dialog.setButtonListener(new RechargeListener());
				dialog.show();
			} else {
				showPasDialog();
			}
		}
	}

	/**
	 * The right button closes the dialog and opens ChargeMoneyActivity; this page stays
	 * underneath.
	 */
	private class RechargeListener implements HemaButtonDialog.OnButtonListener{

		@Override
		public void onLeftButtonClick(HemaButtonDialog dialog) {
			dialog.cancel();
		}

		@Override
		public void onRightButtonClick(HemaButtonDialog dialog) {
			dialog.cancel();
			Intent it = new Intent(mContext, ChargeMoneyActivity.class);
			mContext.startActivity(it);
		}
		
	}
	
	

	/**
	 * The password dialog is built once with its listener and reused on later balance payments.
	 */
	public void showPasDialog() {
		if (passWordDialog == null) {
			passWordDialog = new PassWordDialog(mContext);
			passWordDialog.setButtonListener(new ButtonListener());
		}
		passWordDialog.show();
	}

	private class ButtonListener implements PassWordDialog.OnButtonListener {

		@Override
		public void onLeftButtonClick(PassWordDialog dialog) {
			dialog.cancel();
		}

		@Override
		public void onRightButtonClick(PassWordDialog dialog, String password) {
			// An empty password keeps the dialog open with a prompt; otherwise the dialog closes
			// and the balance payment is sent.
			if (isNull(password)) {
				showTextDialog("请输入密码");
			} else {
				dialog.cancel();
				feeaccountRemove(password);
			}
		}

	}
	
	/**
	 * Built in AlipayThread's constructor on the thread that calls new, here the main thread, so
	 * handleMessage runs there and can show dialogs. The SDK result string is parsed by Result:
	 * status 9000 is shown as success and closes the page after 1.5 seconds, and any other status
	 * shows the result text.
	 */
	private class AlipayHandler extends Handler{
		ToPayActivity activity;
		public AlipayHandler(ToPayActivity activity){
			this.activity = activity;
		}
		@Override
		public void handleMessage(Message msg) {
			if (msg == null) {
				activity.showTextDialog("支付失败");
			} else {
				Result result = new Result((String) msg.obj);
				int status = result.getResultStatus();
				switch (status) {
				case 9000:
					activity.showTextDialog("支付成功");
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							setResult(RESULT_OK);
							ToPayActivity.this.finish();
						}
					}, 1500);
					
					break;

				default:
					activity.showTextDialog(result.getResult());
					break;
				}
			}
		}
		
	}
	
	/**
	 * Carries the signed order string to the Alipay SDK off the main thread; the handler is
	 * created in the constructor so it binds to the caller's thread, not this one.
	 */
	private class AlipayThread extends Thread{
		
		String orderInfo;
		AlipayHandler alipayHandler;
		public AlipayThread(String orderInfo){
			this.orderInfo = orderInfo;
			alipayHandler = new AlipayHandler(ToPayActivity.this);
		}
		@Override
		public void run() {
			AliPay alipay = new AliPay(ToPayActivity.this, alipayHandler);
			String result = alipay.pay(orderInfo);
			log_i("result = "+result);
			Message msg = new Message();
			msg.obj = result;
			// The raw SDK result travels in msg.obj and is parsed by the handler.
			alipayHandler.sendMessage(msg);
		}
		
	}
	
}
