/*
 * Shows an Alipay withdrawal form and submits the request. On creation it caches the current user,
 * and on every resume it fills the account and balance labels from that user. The commit listener
 * checks the amount and password on the device before calling the CASH_ADD request. The four
 * callbacks, which the base activity runs around each request, show a progress dialog while it
 * runs, then report the server's message. After a success they close the screen with RESULT_OK two
 * seconds later.
 */
package com.welvatro.zlg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.zlg.BaseActivity;
import com.welvatro.zlg.BaseHttpInformation;
import com.welvatro.zlg.R;
import com.welvatro.zlg.model.User;

public class ZhifubaoAddActivity extends BaseActivity {
	private ImageButton titleLeft;
	private TextView titleText;
	private Button titleRight;
	private View bankView;
	private TextView bankname;
	private TextView bankuser;
	private TextView bankcard;
	private TextView feeaccount;
	private EditText applyfee;
	private EditText password;
	private Button button;
	private User user;
	private TextView tv_user_intro;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_cashadd);
		super.onCreate(savedInstanceState);
		// The user is read only once here, so later labels come from this cached object.
		user = getApplicationContext().getCurrentUser();
	}

	@Override
	protected void onResume() {
		// Runs before super.onResume on every return to the screen, including after the account
		// editor opened from bankView closes.
		initInfo();
		super.onResume();
	}

	private void initInfo() {
		// With no current user the labels keep their layout text.
		if (user != null) {
			bankname.setText("支付宝账户");
			bankuser.setText(user.getAlipay());
			feeaccount.setText(user.getFeeaccount());
		}
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		// Only CASH_ADD is handled here; other requests pass through untouched.
		switch (information) {
		case CASH_ADD:
			showProgressDialog("正在提交申请");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CASH_ADD:
			// Pairs with the dialog shown in callBeforeDataBack, so it closes whatever the
			// outcome.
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
		case CASH_ADD:
			showTextDialog(baseResult.getMsg());
			// The delay gives the user two seconds to read the server message before the result
			// goes back to the caller.
			titleText.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					setResult(RESULT_OK);
					finish();
				}
			}, 2000);
			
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
		case CASH_ADD:
			// The screen stays open on a server rejection, so the user can correct the input and
			// submit again.
			showTextDialog(baseResult.getMsg());
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CASH_ADD:
			// The failure type is ignored; every transport failure gets the same message.
			showTextDialog("申请提交失败");
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		titleLeft = (ImageButton) findViewById(R.id.button_title_left);
		titleText = (TextView) findViewById(R.id.text_title);
		titleRight = (Button) findViewById(R.id.button_title_right);
		bankView = findViewById(R.id.bank);
		bankname = (TextView) findViewById(R.id.bankname);
		bankuser = (TextView) findViewById(R.id.bankuser);
		bankcard = (TextView) findViewById(R.id.bankcard);
		feeaccount = (TextView) findViewById(R.id.feeaccount);
		applyfee = (EditText) findViewById(R.id.applyfee);
		password = (EditText) findViewById(R.id.password);
		button = (Button) findViewById(R.id.button);
		tv_user_intro = (TextView) findViewById(R.id.tv_user_intro);
	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void setListener() {
		titleText.setText("支付宝提现");
		titleLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The title's right button and the card-number row are hidden for this account type.
		titleRight.setVisibility(View.GONE);
		bankcard.setVisibility(View.GONE);

		bankView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, EditZhifubaoActivity.class);
				startActivity(it);
			}
		});
		button.setOnClickListener(new CommitListener());

		tv_user_intro.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});
	}

	private class CommitListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Checks run in order: empty amount, then amount size, then empty password, and each
			// failure stops with its own dialog.
			String number = applyfee.getText().toString();
			if (isNull(number)) {
				showTextDialog("请输入提现金额");
			} else {
				int amount = 0;
				try {
					amount = Integer.parseInt(number);
				} catch (Exception e) {
					// non-integer input is treated as 0 and rejected below
				}

				// The bound is exclusive: "100" is rejected and "101" passes. Because "12.5" or an
				// input too large for int fails to parse, it becomes 0 and is rejected too.
				if (amount <= 100) {
					showTextDialog("提现金额必须大于100");
				} else {
					String pw = password.getText().toString();
					if (isNull(pw)) {
						showTextDialog("请输入密码");
					} else {
						String token = getApplicationContext().getCurrentUser().getToken();
						// The entered text is sent, not amount, and the token is read from the
						// current user rather than the cached one.
						getNetWorker().cashAdd(token, "2", number, pw);

					}

				}
			}
		}

	}
}
