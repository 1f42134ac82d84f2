/*
 * Shows a web page in a WebView under a title, building the address from the system web-service
 * base plus the "path" intent extra and taking the title from the "title" extra. The title-bar
 * back button closes the screen. The network callbacks are empty because this screen sends no
 * request of its own.
 */
package com.welvatro.zlg.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.zlg.BaseActivity;
import com.welvatro.zlg.R;

/**
 * 关于我们、退货说明。
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton left;
	private TextView title;
	private WebView webview;
	private String path = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_aboutus);
		// The webview and path fields are read right after this call, so findView and getExras
		// must have filled them in by then. The layout is set first because findView looks its
		// views up in it.
		super.onCreate(savedInstanceState);

		String sys_web_service = getApplicationContext().getSysInitInfo()
				.getSys_web_service();
		// For path "aboutus" this gives sys_web_service + "webview/parm/aboutus". A missing extra
		// leaves path null, and the URL then ends in "null".
		String website = sys_web_service + "webview/parm/" + path;
		webview.loadUrl(website);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the title-bar back button is given this listener, so this is the only id handled.
		case R.id.button_title_left:
			finish();
			break;
		}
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
		left = (ImageButton) findViewById(R.id.button_title_left);
		title = (TextView) findViewById(R.id.text_title);
		webview = (WebView) findViewById(R.id.webview);
	}

	@Override
	protected void getExras() {
		path = mIntent.getStringExtra("path");
	}

	@Override
	protected void setListener() {
		left.setOnClickListener(this);
		// The title comes from the intent; if the "title" extra is absent, getStringExtra returns
		// null.
		title.setText(mIntent.getStringExtra("title"));
		
	}
}
