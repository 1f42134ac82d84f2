package com.welvatro.zlg;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.welvatro.hm_FrameWork.HemaUtil;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog.OnButtonListener;
import com.welvatro.zlg.model.SysInitInfo;

/**
 * 版本更新: compares the installed version with the last version from INIT and offers the
 * download. When android_must_update is "1" the dialog has no cancel button.
 */
public class BaseUpGrade {
	private Context mContext;

	public BaseUpGrade(Context context) {
		this.mContext = context;
	}

	/**
	 * 检查更新
	 */
	public void check() {
		final SysInitInfo info = BaseApplication.getInstance().getSysInitInfo();
		String version = HemaUtil.getAppVersionForSever(mContext);
		if (!HemaUtil.isNeedUpDate(version, info.getSys_last_version()))
			return;
		final boolean must = "1".equals(info.getAndroid_must_update());
		HemaButtonDialog dialog = new HemaButtonDialog(mContext);
		dialog.setText("有新的软件版本\n是否升级？");
		if (!must)
			dialog.setLeftButtonText("取消");
		dialog.setRightButtonText("升级");
		dialog.setButtonListener(new OnButtonListener() {

			@Override
			public void onLeftButtonClick(HemaButtonDialog dialog) {
				dialog.cancel();
			}

			@Override
			public void onRightButtonClick(HemaButtonDialog dialog) {
				// A forced update keeps the dialog open.
				if (!must)
					dialog.cancel();
				upGrade(info);
			}
		});
	}

	/**
	 * 打开安装包下载地址
	 */
	public void upGrade(SysInitInfo info) {
		Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(info.getAndroid_update_url()));
		mContext.startActivity(it);
	}
}
