/*
 * Lets a user change their password: setListener wires the back and confirm buttons, and onClick
 * trims the three fields, validates them and, only if all checks pass, calls passwordSave with the
 * user's token, the type and both passwords. The network callbacks then react only to
 * PASSWORD_SAVE tasks: a progress dialog is shown before the request and dismissed after it, and a
 * toast reports the outcome. The type field, read from the launching intent by getExras, is shared
 * by validation, the request and the success handler: with type 1 the old password is checked
 * against, and the new one written to, the locally saved "password" preference.
 */
package com.welvatro.zlg.activity;

import android.os.Bundle;
import android.os.Handler;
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
import com.welvatro.zlg.view.BaseButtonDialog;

import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomToastUtil;

public class PwdresetActivity extends BaseActivity implements View.OnClickListener{
	private ImageButton left;
	private TextView title;
	private EditText oldpwd,newpwd,newpwd_confirm;
	private Button confirm;
	String oldpwdStr = "",newpwdStr = "",newpwdCon = "";
	private BaseButtonDialog hbDialog;
	/**
	 * Defaults to 0 when the intent carries no "type" extra; it is sent to the server as text, so
	 * 1 becomes "1".
	 */
	private int type = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_pwdreset);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		// Paired with callAfterDataBack, which dismisses this progress dialog once the request
		// finishes.
		case PASSWORD_SAVE:
			showProgressDialog("正在保存");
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
		case PASSWORD_SAVE:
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
		case PASSWORD_SAVE:
			XtomToastUtil.showLongToast(mContext, "密码修改成功");
			// Only type 1 keeps the local copy in sync, so the next type-1 old-password check
			// compares against the new password.
			if (type == 1)
				XtomSharedPreferencesUtil.save(mContext, "password", newpwdStr);
			// finish runs one second later on the current thread's looper rather than immediately
			// after the toast is requested.
			new Handler().postDelayed(new Runnable(){
				@Override
				public void run() {
					finish();
				}
				
			},1000);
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
		case PASSWORD_SAVE:
			// Shows the server's own message, so the wording depends on what the server returns.
			XtomToastUtil.showLongToast(mContext, baseResult.getMsg());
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
		case PASSWORD_SAVE:
			// Shown for any failedType; the kind of failure is not distinguished to the user.
			XtomToastUtil.showLongToast(mContext, "密码修改失败");
			break;

		default:
			break;
		}
	}

	@Override
	protected void findView() {
		left = (ImageButton) this.findViewById(R.id.button_title_left);
		title = (TextView) this.findViewById(R.id.text_title);
		oldpwd = (EditText) this.findViewById(R.id.oldpwd);
		newpwd = (EditText) this.findViewById(R.id.newpwd);
		newpwd_confirm = (EditText) this.findViewById(R.id.newpwd_confirm);
		confirm = (Button) this.findViewById(R.id.confirm);
	}

	@Override
	protected void getExras() {
		type = getIntent().getIntExtra("type",0);
	}

	@Override
	protected void setListener() {
		left.setOnClickListener(this);
		title.setText("修改密码");
		confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_title_left:
			finish();
			break;
		case R.id.confirm:
			// Values are trimmed before every check and before sending, so " abc " is validated
			// and submitted as "abc".
			oldpwdStr = oldpwd.getText().toString().trim();
			newpwdStr = newpwd.getText().toString().trim();
			newpwdCon = newpwd_confirm.getText().toString().trim();
			// Empty checks run in field order (old, new, confirm), so only the first empty field
			// is reported, e.g. with all three blank only the old-password prompt is built.
			if(isNull(oldpwdStr)){
				hbDialog = new BaseButtonDialog(mContext);
				hbDialog.setText("请输入原密码");
				hbDialog.setRightButtonText("确定");
				hbDialog.setButtonListener(new BaseButtonDialog.OnButtonListener() {

					@Override
					public void onRightButtonClick(BaseButtonDialog dialog) {
						dialog.cancel();
					}

					@Override
					public void onLeftButtonClick(BaseButtonDialog dialog) {
					}
				});
			}
			else if(isNull(newpwdStr)){
				hbDialog = new BaseButtonDialog(mContext);
				hbDialog.setText("请输入新密码");
				hbDialog.setRightButtonText("确定");
				hbDialog.setButtonListener(new BaseButtonDialog.OnButtonListener() {

					@Override
					public void onRightButtonClick(BaseButtonDialog dialog) {
						dialog.cancel();
					}

					@Override
					public void onLeftButtonClick(BaseButtonDialog dialog) {
					}
				});
			}else if(isNull(newpwdCon)){
				hbDialog = new BaseButtonDialog(mContext);
				hbDialog.setText("请输入确认新密码");
				hbDialog.setRightButtonText("确定");
				hbDialog.setButtonListener(new BaseButtonDialog.OnButtonListener() {

					@Override
					public void onRightButtonClick(BaseButtonDialog dialog) {
						dialog.cancel();
					}

					@Override
					public void onLeftButtonClick(BaseButtonDialog dialog) {
					}
				});
			}else{
				// type 1: the old password must match the one saved locally
				if(type == 1&&!oldpwdStr.equals(XtomSharedPreferencesUtil.get(mContext, "password"))){
					hbDialog = new BaseButtonDialog(mContext);
					hbDialog.setText("原密码输入不正确");
					hbDialog.setRightButtonText("确定");
					hbDialog.setButtonListener(new BaseButtonDialog.OnButtonListener() {

						@Override
						public void onRightButtonClick(BaseButtonDialog dialog) {
							dialog.cancel();
						}

						@Override
						public void onLeftButtonClick(BaseButtonDialog dialog) {
						}
					});
				}else if(!newpwdStr.equals(newpwdCon)){
					hbDialog = new BaseButtonDialog(mContext);
					hbDialog.setText("两次新密码输入不一致");
					hbDialog.setRightButtonText("确定");
					hbDialog.setButtonListener(new BaseButtonDialog.OnButtonListener() {

						@Override
						public void onRightButtonClick(BaseButtonDialog dialog) {
							dialog.cancel();
						}

						@Override
						public void onLeftButtonClick(BaseButtonDialog dialog) {
						}
					});
				}else{
					// Sole place the request starts; callBackForServerSuccess,
					// callBackForServerFailed or callBackForGetDataFailed then handle its outcome.
					getNetWorker().passwordSave(
							getApplicationContext().getCurrentUser().getToken(),
							type+"",
							oldpwdStr,
							newpwdStr
							);
				}
				
			}
			break;
		}
	}

}
