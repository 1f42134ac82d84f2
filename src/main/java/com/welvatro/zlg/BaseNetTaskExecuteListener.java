package com.welvatro.zlg;

import android.content.Context;
import android.content.Intent;

import com.welvatro.hm_FrameWork.HemaNetTaskExecuteListener;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.HemaNetWorker;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.zlg.activity.LoginActivity;

import xtom.frame.XtomActivityManager;

/**
 * Listener base for workers that are not an activity's own (the pager adapters): a failed
 * automatic login is handled as in BaseActivity.
 */
public abstract class BaseNetTaskExecuteListener extends HemaNetTaskExecuteListener {

	public BaseNetTaskExecuteListener(Context context) {
		super(context);
	}

	@Override
	public boolean onAutoLoginFailed(HemaNetWorker netWorker, HemaNetTask netTask, int failedType,
			HemaBaseResult baseResult) {
		switch (failedType) {
		case 0:
			int error_code = baseResult.getError_code();
			switch (error_code) {
			case 102:
				// 自动登录失败，可能是已在其它设备登录造成的
				XtomActivityManager.finishAll();
				Intent it = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(it);
				return true;
			}
			break;

		default:
			break;
		}
		return false;
	}
}
