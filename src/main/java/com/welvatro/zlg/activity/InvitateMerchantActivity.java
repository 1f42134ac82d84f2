/*
 * Collects a shop's name, phone and address and sends them with the user's token through
 * merchantRecom. The bottom button checks the three trimmed fields and stops at the first empty
 * one with a prompt naming it; only when all three are filled is the request made. The callbacks
 * respond only to MERCHANT_RECOM: a progress dialog while it runs, and the server message or a
 * fixed text on failure. On success a thank-you dialog is shown and the screen finishes 1500 ms
 * later.
 */
package com.welvatro.zlg.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.zlg.BaseActivity;
import com.welvatro.zlg.BaseHttpInformation;
import com.welvatro.zlg.R;

/**
 * 推荐商家
 */
public class InvitateMerchantActivity extends BaseActivity {
	private ImageButton titleLeft;
	private TextView titleText;
	private EditText nameText;
	private EditText phoneText;
	private EditText addressText;
	private Button button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_invitatemerchant);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case MERCHANT_RECOM:
			showProgressDialog("正在提交");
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
		case MERCHANT_RECOM:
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
		case MERCHANT_RECOM:
			showTextDialog("推荐成功，感谢您的推荐");
			// The close is posted on titleText with a 1500 ms delay so the dialog stays visible
			// for that time. Failures never post it, which leaves the typed fields in place for
			// another try.
			titleText.postDelayed(new Runnable() {

				@Override
				public void run() {
					finish();
				}
			}, 1500);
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
		case MERCHANT_RECOM:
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
		case MERCHANT_RECOM:
			showTextDialog("提交失败");
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		titleLeft = (ImageButton) findViewById(R.id.button_title_left);
		titleText = (TextView) findViewById(R.id.text_title);
		nameText = (EditText) findViewById(R.id.name);
		phoneText = (EditText) findViewById(R.id.phone);
		addressText = (EditText) findViewById(R.id.address);
		button = (Button) findViewById(R.id.button);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		titleText.setText("推荐商家");
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checked in screen order; the first empty field stops the request.
				String name = nameText.getText().toString().trim();
				if (isNull(name)) {
					showTextDialog("请输入商家名称");
					return;
				}
				// The phone is only checked for being non-empty; any text, letters included, is
				// sent as typed once trimmed.
				String phone = phoneText.getText().toString().trim();
				if (isNull(phone)) {
					showTextDialog("请输入商家电话");
					return;
				}
				String address = addressText.getText().toString().trim();
				if (isNull(address)) {
					showTextDialog("请输入商家地址");
					return;
				}
				// Sent in name, phone, address order, all three trimmed; the token is read from
				// the cached user at click time.
				getNetWorker().merchantRecom(getApplicationContext().getCurrentUser().getToken(),
						name, phone, address);
			}
		});
	}
}
