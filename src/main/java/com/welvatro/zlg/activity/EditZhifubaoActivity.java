/*
 * Lets the signed-in user enter the account sent by aliSave and, once the server accepts it,
 * writes it into the cached user. The box is prefilled from the cached user at creation. Save
 * trims and checks the text, keeps it in alipay and starts the request. The network callbacks
 * react only to ALI_SAVE: a progress dialog around the call, and the server message or a fixed
 * text on failure. On success the screen either closes with a toast or, when started with
 * needtoCashAdd, opens ZhifubaoAddActivity and closes itself with RESULT_OK only if that screen
 * returns OK.
 */
package com.welvatro.zlg.activity;

import android.app.Activity;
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

import xtom.frame.util.XtomToastUtil;

/**
 * 编辑支付宝账号
 */
public class EditZhifubaoActivity extends BaseActivity {
	/**
	 * Request code that ties the result of ZhifubaoAddActivity back to onActivityResult; any other
	 * code, or a result other than OK, leaves this screen open.
	 */
	private static final int REQUEST_TIXIAN = 18;

	private ImageButton titleLeft;
	private TextView titleText;
	private Button titleRight;
	private EditText alipayText;

	/**
	 * Read from the intent extra of the same name, false when it is absent; it picks the branch
	 * taken in callBackForServerSuccess.
	 */
	private boolean needtoCashAdd;
	/** The account sent with the last save, kept for the cached user on success. */
	private String alipay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and alipayText is used right after it, so the
		// view fields must already be bound when super.onCreate returns.
		setContentView(R.layout.activity_editzhifubao);
		super.onCreate(savedInstanceState);
		// With no cached user the box simply starts empty.
		User user = getApplicationContext().getCurrentUser();
		if (user != null) {
			alipayText.setText(user.getAlipay());
		}
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case ALI_SAVE:
			showProgressDialog("正在保存支付宝账号");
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
		case ALI_SAVE:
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
		case ALI_SAVE:
			// The field is written back, not the edit box, so the cached user gets exactly the
			// trimmed text that was sent, even if the box was changed while the request ran.
			getApplicationContext().getCurrentUser().setAlipay(alipay);
			// Started from the withdraw menu with no account yet: go on to the withdrawal.
			if (needtoCashAdd) {
				Intent it = new Intent(mContext, ZhifubaoAddActivity.class);
				startActivityForResult(it, REQUEST_TIXIAN);
			} else {
				XtomToastUtil.showShortToast(mContext, "保存成功");
				finish();
			}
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
		case ALI_SAVE:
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
		case ALI_SAVE:
			showTextDialog("保存失败");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When the withdrawal finishes with OK, this screen also closes with OK for its caller.
		if (requestCode == REQUEST_TIXIAN && resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	@Override
	protected void findView() {
		titleLeft = (ImageButton) findViewById(R.id.button_title_left);
		titleText = (TextView) findViewById(R.id.text_title);
		titleRight = (Button) findViewById(R.id.button_title_right);
		alipayText = (EditText) findViewById(R.id.alipay);
	}

	@Override
	protected void getExras() {
		needtoCashAdd = mIntent.getBooleanExtra("needtoCashAdd", false);
	}

	@Override
	protected void setListener() {
		titleText.setText("编辑支付宝账号");
		titleLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleRight.setText("保存");
		titleRight.setVisibility(View.VISIBLE);
		titleRight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimmed before the check, so an entry of only spaces counts as empty and no
				// request is sent.
				String value = alipayText.getText().toString().trim();
				if (isNull(value)) {
					showTextDialog("请输入支付宝账号");
					return;
				}
				alipay = value;
				String token = getApplicationContext().getCurrentUser().getToken();
				getNetWorker().aliSave(token, alipay);
			}
		});
	}
}
