/*
 * Runs start-up in order: fetch the system init info, log in with the saved username and password,
 * then open MainActivity and close. A successful INIT stores the first SysInitInfo and calls
 * login. Every outcome of CLIENT_LOGIN ends in toMain, so a failed login never keeps the user
 * here. A failed INIT instead shows a message and a retry button that sends INIT again. When an
 * order id came with the intent and a user is logged in, toMain also opens that order above the
 * home screen.
 */
package com.welvatro.zlg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.zlg.BaseActivity;
import com.welvatro.zlg.BaseHttpInformation;
import com.welvatro.zlg.BaseLocation;
import com.welvatro.zlg.R;
import com.welvatro.zlg.model.SysInitInfo;
import com.welvatro.zlg.model.User;

import xtom.frame.util.XtomSharedPreferencesUtil;

/**
 * 启动界面：获取系统初始化信息，用保存的账号自动登录，然后进入首页
 */
public class StartActivity extends BaseActivity {
	private TextView text;
	private Button retry;
	/** Order id handed over by OrderDtlActivity when it found no user; may be null. */
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_start);
		super.onCreate(savedInstanceState);
		BaseLocation.getInstance().startLocation();
		getNetWorker().init();
	}

	/**
	 * Logs in with the saved pair when there is one; otherwise goes straight to the home screen.
	 */
	private void login() {
		// If either value fails isNull, no login request is sent and the app goes straight to the
		// home screen logged out.
		String username = XtomSharedPreferencesUtil.get(mContext, "username");
		String password = XtomSharedPreferencesUtil.get(mContext, "password");
		if (!isNull(username) && !isNull(password)) {
			getNetWorker().clientLogin(username, password);
		} else {
			toMain();
		}
	}

	/**
	 * MainActivity is started first, so the order screen opens above it.
	 */
	private void toMain() {
		Intent it = new Intent(mContext, MainActivity.class);
		startActivity(it);
		// The order that sent the user here is opened again once a user is logged in.
		if (!isNull(id) && getApplicationContext().getCurrentUser() != null) {
			Intent itDtl = new Intent(mContext, OrderDtlActivity.class);
			itDtl.putExtra("id", id);
			startActivity(itDtl);
		}
		finish();
	}

	/**
	 * Keeps the user on this screen with the message and the retry button; start-up does not go on
	 * until INIT succeeds.
	 */
	private void initFailed(String msg) {
		text.setText(msg);
		retry.setVisibility(View.VISIBLE);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case INIT:
			// Each INIT attempt, retries included, resets the text and hides the retry button
			// until the outcome is known.
			text.setText("正在加载");
			retry.setVisibility(View.GONE);
			break;
		default:
			break;
		}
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
		case INIT:
			HemaArrayResult<SysInitInfo> sResult = (HemaArrayResult<SysInitInfo>) baseResult;
			// An empty list is handled like a failed request and shows retry. Otherwise only the
			// first object is kept.
			if (sResult.getObjects().size() == 0) {
				initFailed("获取系统信息失败");
				break;
			}
			getApplicationContext().setSysInitInfo(sResult.getObjects().get(0));
			login();
			break;
		case CLIENT_LOGIN:
			HemaArrayResult<User> uResult = (HemaArrayResult<User>) baseResult;
			// An empty user list leaves the current user unchanged, and start-up still moves on.
			if (uResult.getObjects().size() > 0) {
				getApplicationContext().setUser(uResult.getObjects().get(0));
			}
			toMain();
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
		case INIT:
			initFailed(baseResult.getMsg());
			break;
		case CLIENT_LOGIN:
			// A refused login goes on logged out: the stored user is dropped.
			getApplicationContext().setUser(null);
			toMain();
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
		case INIT:
			initFailed("获取系统信息失败，请检查网络");
			break;
		// Unlike a refused login, a network failure does not clear the user; the app goes on
		// either way.
		case CLIENT_LOGIN:
			toMain();
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		text = (TextView) findViewById(R.id.text);
		retry = (Button) findViewById(R.id.button);
	}

	@Override
	protected void getExras() {
		id = mIntent.getStringExtra("id");
	}

	@Override
	protected void setListener() {
		retry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry starts again at INIT; login follows only after INIT succeeds.
				getNetWorker().init();
			}
		});
	}
}
