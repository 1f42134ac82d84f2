/*
 * Shares a link as plain text through the system chooser and closes at once, so this screen is
 * never left showing. getExras fills id from the "id" extra, and onCreate appends it to the plugin
 * address from the system init info.
 */
package com.welvatro.zlg.activity;

import android.content.Intent;
import android.os.Bundle;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.zlg.BaseActivity;
import com.welvatro.zlg.R;

/**
 * 分享到其他应用：把分享链接交给系统的分享列表，然后关闭
 */
public class ShareActivity extends BaseActivity {
	/**
	 * The "id" extra. When it is absent, string concatenation writes "null", so the link ends in
	 * "id=null".
	 */
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_share);
		super.onCreate(savedInstanceState);
		// The same link the callers give ShareSDK.
		String path = getApplicationContext().getSysInitInfo().getSys_plugins()
				+ "share/sdk.php?id=" + id;
		// ACTION_SEND with type text/plain offers the link to any app that accepts shared text.
		// The chooser titled 分享到 lets the user pick one each time.
		Intent it = new Intent(Intent.ACTION_SEND);
		it.setType("text/plain");
		it.putExtra(Intent.EXTRA_TEXT, path);
		startActivity(Intent.createChooser(it, "分享到"));
		// The chooser runs as its own activity, so finishing here takes nothing away from the
		// user.
		finish();
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
	}

	@Override
	protected void findView() {
	}

	@Override
	protected void getExras() {
		id = mIntent.getStringExtra("id");
	}

	@Override
	protected void setListener() {
	}
}
