/*
 * Shows a web page in a WebView under a title bar. The title text is the "name" extra, and the
 * back button closes the screen. getUrl turns the "path" extra into an address: a full http or
 * https address is loaded as it is, and any other value is appended to the server's webview base.
 * The extras and views are read before onCreate loads the page.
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
 * 网页详情（首页广告）
 */
public class ShowInternetPageActivity extends BaseActivity {
	private ImageButton titleLeft;
	private TextView titleText;
	private WebView webview;

	private String name;
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_showinternetpage);
		super.onCreate(savedInstanceState);
		webview.loadUrl(getUrl());
	}

	/**
	 * A full address is opened as given; anything else is a page of the server's webview, as in
	 * AboutUsActivity: sys_web_service + "webview/parm/" + path.
	 */
	private String getUrl() {
		if (path != null && (path.startsWith("http://") || path.startsWith("https://"))) {
			return path;
		}
		// Read from the init info that StartActivity stores after a successful INIT request.
		String sys_web_service = getApplicationContext().getSysInitInfo()
				.getSys_web_service();
		return sys_web_service + "webview/parm/" + path;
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
		titleLeft = (ImageButton) findViewById(R.id.button_title_left);
		titleText = (TextView) findViewById(R.id.text_title);
		webview = (WebView) findViewById(R.id.webview);
	}

	@Override
	protected void getExras() {
		name = mIntent.getStringExtra("name");
		path = mIntent.getStringExtra("path");
	}

	@Override
	protected void setListener() {
		titleText.setText(name);
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
