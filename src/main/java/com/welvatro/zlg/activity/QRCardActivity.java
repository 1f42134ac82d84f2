/*
 * Shows the shop's QR code: setListener sets the title, makes the back button close the screen and
 * asks the inherited image worker to load the code image into qrImg from a URL built out of the
 * system web-service base and the current shop id. No network callbacks do anything, since the
 * image load is the only request made.
 */
package com.welvatro.zlg.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.zlg.BaseActivity;
import com.welvatro.zlg.R;

import java.net.MalformedURLException;
import java.net.URL;

import xtom.frame.image.load.XtomImageTask;

public class QRCardActivity extends BaseActivity {
	private ImageButton left;
	private TextView title;
	private ImageView qrImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_qr_card);
		super.onCreate(savedInstanceState);
		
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
		qrImg = (ImageView) findViewById(R.id.qr_img);
	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void setListener() {
		title.setText("店铺二维码");
		left.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The shop id is appended directly, e.g. a base ending in "/" plus id 42 gives
		// ".../qrcode_get?merchant_id=42", so the base is expected to end with a separator.
		String path = getApplicationContext()
				.getSysInitInfo().getSys_web_service()
				+ "qrcode_get?merchant_id="
				+ getApplicationContext().getShops().getId();
		try {
			URL url = new URL(path);
			imageWorker.loadImage(new XtomImageTask(qrImg, url, mContext));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

}
