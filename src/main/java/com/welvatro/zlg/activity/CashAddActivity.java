/*
 * Bank-card withdrawal screen: it shows the card held on the current user and sends a cashAdd
 * request for the entered amount and password. CommitListener checks the input before anything
 * goes out. The CASH_ADD callbacks then show a progress dialog around the request, the server's
 * message on a reply, and a fixed text when no reply arrives. On success the screen closes with
 * RESULT_OK two seconds later, and tapping the card area opens EditCardActivity.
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

/**
 * 银行卡提现
 */
public class CashAddActivity extends BaseActivity {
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
	/**
	 * Read once in onCreate, and the card fields shown come from this object. The token for the
	 * request is read afresh at submit time.
	 */
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_cashadd);
		super.onCreate(savedInstanceState);
		user = getApplicationContext().getCurrentUser();
	}

	@Override
	protected void onResume() {
		// Re-read on every resume, so a card edited in EditCardActivity shows on return.
		initInfo();
		super.onResume();
	}

	private void initInfo() {
		// With no current user the card fields stay as the layout left them.
		if (user != null) {
			bankname.setText(user.getBankname());
			bankuser.setText(user.getBankuser());
			bankcard.setText(user.getBankcard());
			feeaccount.setText(user.getFeeaccount());
		}
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CASH_ADD:
			// This is paired with the cancel in callAfterDataBack, so the dialog covers the
			// CASH_ADD request.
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
			// The reply message stays on screen for the 2-second delay below before the screen
			// closes. The title view only supplies a main-thread timer.
			showTextDialog(baseResult.getMsg());
			// RESULT_OK tells the caller that the application was accepted.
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
			// A request that never got a server reply has no message to show, so a fixed text is
			// used.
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
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		titleText.setText("银行卡提现");
		titleLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleRight.setVisibility(View.GONE);

		bankView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, EditCardActivity.class);
				startActivity(it);
			}
		});
		button.setOnClickListener(new CommitListener());
	}

	private class CommitListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The text is checked here but sent as typed: the parsed int is used only for the
			// limit check.
			String number = applyfee.getText().toString();
			if (isNull(number)) {
				showTextDialog("请输入提现金额");
			} else {
				int amount = 0;
				try {
					// Only whole numbers parse. For example, 150 passes and 100 is refused as not
					// above 100. Both 100.5 and a value past the int range fail to parse and are
					// refused as 0.
					amount = Integer.parseInt(number);
				} catch (Exception e) {
					// non-integer input is treated as 0 and rejected below
				}
				if (amount <= 100) {
					showTextDialog("提现金额必须大于100");
				} else {
					String pw = password.getText().toString();
					if (isNull(pw)) {
						showTextDialog("请输入密码");
					} else {
						// The token is read from the application's current user at this moment,
						// not from the user field.
						String token = getApplicationContext().getCurrentUser().getToken();
						// keytype "1" is the bank card, as CashAdapter reads it.
						getNetWorker().cashAdd(token, "1", number, pw);
					}
				}
			}
		}

	}
}
