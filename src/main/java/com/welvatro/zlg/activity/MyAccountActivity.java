/*
 * Shows the signed-in user's account balance and leads to the top-up, withdrawal and record
 * screens. On creation it reads the current user and, if one exists, requests client info through
 * the network worker. The overridden callbacks then show a progress dialog, dismiss it, and either
 * write the first returned record's fee account into total_fee or show an error and close the
 * screen after 1.5 seconds. Withdrawal opens an action sheet offering Alipay or bank card, each of
 * which goes to an edit screen when account details are missing. A successful top-up or withdrawal
 * result reruns the client-info request so the balance refreshes.
 */
package com.welvatro.zlg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.uu.view.ActionSheetDialog;
import com.android.uu.view.ActionSheetDialog.OnSheetItemClickListener;
import com.android.uu.view.ActionSheetDialog.SheetItemColor;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.zlg.BaseActivity;
import com.welvatro.zlg.BaseApplication;
import com.welvatro.zlg.BaseHttpInformation;
import com.welvatro.zlg.BaseUtil;
import com.welvatro.zlg.R;
import com.welvatro.zlg.model.ClientInfor;
import com.welvatro.zlg.model.User;

public class MyAccountActivity extends BaseActivity {

	private ImageButton left;
	private TextView title;
	private TextView total_fee, chongzhijiluTextView, tixianjiluTextView;
	private Button chongzhi, tixian;
	/**
	 * Request codes passed to startActivityForResult; onActivityResult treats both the same way,
	 * by reloading client info.
	 */
	private static final int REQUEST_CHONGZHI = 1;
	public static final int REQUEST_TIXIAN = 2;
	/**
	 * Holds the most recently loaded client record; it stays null until the first CLIENT_INFO
	 * success.
	 */
	private ClientInfor infor;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so findView and setListener can find their
		// views in it.
		setContentView(R.layout.activity_myaccount);
		super.onCreate(savedInstanceState);
		user = BaseApplication.getInstance().getCurrentUser();
		init();
	}

	/**
	 * Sends the request only when a user is signed in; with no user, no callbacks fire and the
	 * balance view keeps its layout text. onActivityResult calls this again to refresh.
	 */
	private void init() {
		if (user != null)
			getNetWorker().clientInfor(user.getToken());
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_INFO:
			showProgressDialog("正在获取个人信息");
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_INFO:
			cancelProgressDialog();
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_INFO:
			HemaArrayResult<ClientInfor> cResult = (HemaArrayResult<ClientInfor>) baseResult;
			// Only the first record of the array result is read, and its fee account becomes the
			// displayed balance.
			infor = cResult.getObjects().get(0);

			total_fee.setText(infor.getFeeaccount());
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_INFO:
			// A server-reported error shows the server's own message; the screen then closes,
			// because it has no balance to show.
			showTextDialog(baseResult.getMsg());
			// Posting through the title view delays finish by 1500 ms so the dialog can be read,
			// and runs it on the UI thread.
			title.postDelayed(new Runnable() {

				@Override
				public void run() {
					finish();
				}
			}, 1500);
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_INFO:
			// Covers failures where no server result arrived, so a fixed message replaces the
			// server's message and the screen closes after the same delay.
			showTextDialog("获取用户信息失败");
			title.postDelayed(new Runnable() {

				@Override
				public void run() {
					finish();
				}
			}, 1500);
			break;
		}
	}

	@Override
	protected void findView() {
		left = (ImageButton) findViewById(R.id.button_title_left);
		title = (TextView) findViewById(R.id.text_title);
		total_fee = (TextView) findViewById(R.id.total_fee);
		chongzhijiluTextView = (TextView) findViewById(R.id.chongzhijilu);
		tixianjiluTextView = (TextView) findViewById(R.id.tixianjilu);
		chongzhi = (Button) findViewById(R.id.chongzhi);
		tixian = (Button) findViewById(R.id.tixian);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		title.setText("我的账户");
		left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		chongzhijiluTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, ChargeListActivity.class);
				startActivity(it);
			}
		});
		tixianjiluTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, CashListActivity.class);
				startActivity(it);
			}
		});
		chongzhi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent itCZ = new Intent(mContext, ChargeMoneyActivity.class);
				startActivityForResult(itCZ, REQUEST_CHONGZHI);
			}
		});
		tixian.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Withdrawal reads the signed-in user's accounts, so without one the login opens.
				if (user == null) {
					BaseUtil.checkLogin(mContext);
					return;
				}
				new ActionSheetDialog(mContext).builder().setCancelable(true)
						.setCanceledOnTouchOutside(true)
						.addSheetItem("支付宝", SheetItemColor.Black, new OnSheetItemClickListener() {

							@Override
							public void onClick(int which) {
								String zhifubao = user.getAlipay();
								Intent it1;
								// A non-empty Alipay account opens ZhifubaoAddActivity; an empty
								// one opens EditZhifubaoActivity with needtoCashAdd set to true.
								if (!isNull(zhifubao)) {
									it1 = new Intent(mContext,
											ZhifubaoAddActivity.class);
								} else {
									it1 = new Intent(mContext,
											EditZhifubaoActivity.class);
									it1.putExtra("needtoCashAdd", true);
								}
								// Both sheet items use REQUEST_TIXIAN, so a successful return from
								// any of these screens triggers the same refresh.
								startActivityForResult(it1, REQUEST_TIXIAN);
							}

						})
						.addSheetItem("银行卡", SheetItemColor.Black, new OnSheetItemClickListener() {

							@Override
							public void onClick(int which) {
								String bankcard = user.getBankcard();
								String bankuser = user.getBankuser();
								String bankname = user.getBankname();
								String bankaddress = user.getBankaddress();
								Intent it2;
								// All four bank fields must be non-empty; if even one is missing,
								// for example only bankaddress, EditCardActivity opens instead of
								// CashAddActivity.
								if (!isNull(bankcard) && !isNull(bankuser)
										&& !isNull(bankname)
										&& !isNull(bankaddress)) {
									it2 = new Intent(mContext,
											CashAddActivity.class);
								} else {
									it2 = new Intent(mContext,
											EditCardActivity.class);
									it2.putExtra("needtoCashAdd", true);
								}
								startActivityForResult(it2, REQUEST_TIXIAN);
							}

						})
						.setCancelColor(
								getResources().getColor(
										R.color.text_dialog_cancel)).show();
			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK returns refresh the balance, and only those reach super.onActivityResult;
		// a cancelled result is ignored entirely.
		if (resultCode == RESULT_OK) {
			// Any other request code with RESULT_OK skips the refresh and is still passed on to
			// the superclass.
			switch (requestCode) {
			case REQUEST_CHONGZHI:
			case REQUEST_TIXIAN:
				init();
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
