/*
 * Signs a user in with a username and password through clientLogin and, when the server accepts,
 * makes the returned user the app's current user. The login button trims the username, takes the
 * password as typed, keeps both in fields and sends them. The success callback saves that same
 * pair in shared preferences under "username" and "password", closes all open screens and starts
 * MainActivity. The other callbacks act only on CLIENT_LOGIN, showing a progress dialog and, on
 * failure, the server message or a fixed text. The register link opens RegisterActivity on top of
 * this screen.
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
import com.welvatro.zlg.model.User;

import xtom.frame.XtomActivityManager;
import xtom.frame.util.XtomSharedPreferencesUtil;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity {
	private ImageButton titleLeft;
	private TextView titleText;
	private EditText usernameText;
	private EditText passwordText;
	private Button button;
	private TextView register;

	/** The pair sent with the last login, saved once the server accepts it. */
	private String username;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_LOGIN:
			showProgressDialog("正在登录");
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
		case CLIENT_LOGIN:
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
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_LOGIN:
			HemaArrayResult<User> uResult = (HemaArrayResult<User>) baseResult;
			// The first user in the answer becomes the current user; any further entries are
			// ignored.
			User user = uResult.getObjects().get(0);
			getApplicationContext().setUser(user);
			// The saved values come from the fields set at click time, not from the edit boxes, so
			// edits made while the request ran are not stored.
			XtomSharedPreferencesUtil.save(mContext, "username", username);
			XtomSharedPreferencesUtil.save(mContext, "password", password);
			// Every open screen read the user when it was created, so all of them are closed and
			// the home screen starts afresh.
			XtomActivityManager.finishAll();
			Intent it = new Intent(mContext, MainActivity.class);
			startActivity(it);
			finish();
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
		case CLIENT_LOGIN:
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
		case CLIENT_LOGIN:
			showTextDialog("登录失败");
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		titleLeft = (ImageButton) findViewById(R.id.button_title_left);
		titleText = (TextView) findViewById(R.id.text_title);
		usernameText = (EditText) findViewById(R.id.username);
		passwordText = (EditText) findViewById(R.id.password);
		button = (Button) findViewById(R.id.button);
		register = (TextView) findViewById(R.id.register);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		titleText.setText("登录");
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String u = usernameText.getText().toString().trim();
				if (isNull(u)) {
					showTextDialog("请输入用户名");
					return;
				}
				// The password is not trimmed. Leading or trailing spaces count as part of it, and
				// only a fully empty box is refused.
				String p = passwordText.getText().toString();
				if (isNull(p)) {
					showTextDialog("请输入密码");
					return;
				}
				username = u;
				password = p;
				getNetWorker().clientLogin(username, password);
			}
		});
		register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Started without finish, so backing out of registration returns to this screen.
				startActivity(new Intent(mContext, RegisterActivity.class));
			}
		});
	}
}
