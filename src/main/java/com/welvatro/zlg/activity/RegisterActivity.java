/*
 * Two independent buttons drive three requests. The code button checks the phone and sends
 * clientVerify; its success chains into codeGet for the same phone, and that in turn shows a
 * toast. The main button checks every field and sends codeVerify; its success opens
 * Register2Activity with the pair and the returned token and leaves this screen open underneath.
 * No request shows a progress dialog, and every failure, whichever request it comes from, shows
 * the server message or one network text.
 */
package com.welvatro.zlg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.zlg.BaseActivity;
import com.welvatro.zlg.BaseHttpInformation;
import com.welvatro.zlg.R;

import xtom.frame.util.XtomToastUtil;

/**
 * 注册第一步: the phone (the username), a password entered twice and the code sent to the phone.
 * client_verify and code_get send the code; code_verify answers with the temp token that
 * Register2Activity (type 1) registers with.
 */
public class RegisterActivity extends BaseActivity {
	private ImageButton titleLeft;
	private TextView titleText;
	private EditText usernameText;
	private EditText passwordText;
	private EditText passwordConfirmText;
	private EditText codeText;
	private Button codeButton;
	private Button button;

	/** The phone the code was asked for, and the pair handed on once its code is verified. */
	private String username;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_register);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_VERIFY:
			// Uses the username field as it stood when the code button was pressed, so the code
			// goes to that phone even if the box has changed since.
			getNetWorker().codeGet(username);
			break;
		case CODE_GET:
			XtomToastUtil.showShortToast(mContext, "验证码已发送");
			break;
		case CODE_VERIFY:
			// The first object in the answer is taken as the token string.
			String tempToken = ((HemaArrayResult<String>) baseResult).getObjects().get(0);
			Intent it = new Intent(mContext, Register2Activity.class);
			it.putExtra("type", 1);
			it.putExtra("username", username);
			it.putExtra("password", password);
			it.putExtra("tempToken", tempToken);
			// There is no finish here, so backing out of the second step returns to this filled-in
			// form.
			startActivity(it);
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		// One handler covers all three requests, so only the server's own message tells which step
		// failed.
		showTextDialog(baseResult.getMsg());
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		showTextDialog("获取数据失败，请检查网络");
	}

	@Override
	protected void findView() {
		titleLeft = (ImageButton) findViewById(R.id.button_title_left);
		titleText = (TextView) findViewById(R.id.text_title);
		usernameText = (EditText) findViewById(R.id.username);
		passwordText = (EditText) findViewById(R.id.password);
		passwordConfirmText = (EditText) findViewById(R.id.password_confirm);
		codeText = (EditText) findViewById(R.id.code);
		codeButton = (Button) findViewById(R.id.button_code);
		button = (Button) findViewById(R.id.button);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		titleText.setText("注册");
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		codeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String u = usernameText.getText().toString().trim();
				if (isNull(u)) {
					showTextDialog("请输入手机号");
					return;
				}
				username = u;
				getNetWorker().clientVerify(username);
			}
		});
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String u = usernameText.getText().toString().trim();
				if (isNull(u)) {
					showTextDialog("请输入手机号");
					return;
				}
				String p = passwordText.getText().toString();
				if (isNull(p)) {
					showTextDialog("请输入密码");
					return;
				}
				// Compared exactly as typed with neither side trimmed, so "abc " and "abc" count
				// as different.
				if (!p.equals(passwordConfirmText.getText().toString())) {
					showTextDialog("两次密码输入不一致");
					return;
				}
				String code = codeText.getText().toString().trim();
				if (isNull(code)) {
					showTextDialog("请输入验证码");
					return;
				}
				// Both fields are overwritten here as well, so the pair handed to
				// Register2Activity is the phone whose code was just verified, even if a code was
				// first requested for another phone.
				username = u;
				password = p;
				getNetWorker().codeVerify(username, code);
			}
		});
	}
}
