/*
 * Shows and edits a shop's delivery settings: shipping fee, minimum order price, free-shipping
 * threshold, delivery time span and delivery range. The values are seeded from the Shops object
 * held by the application context. Each row opens an editor screen with startActivityForResult,
 * and the text it returns overwrites both the matching field and its TextView. Saving sends the
 * current fields with the user's token through the network worker. The framework callbacks then
 * show a progress dialog and either finish with RESULT_OK or show a failure dialog.
 */
package com.welvatro.zlg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.zlg.BaseActivity;
import com.welvatro.zlg.BaseHttpInformation;
import com.welvatro.zlg.R;
import com.welvatro.zlg.model.Shops;

import xtom.frame.util.XtomToastUtil;

/**
 * 配送信息
 */
public class DistributionInfoActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Request codes tell onActivityResult which editor returned, so each one must be distinct.
	 */
	private static final int REQUEST_FEE = 0x101;
	private static final int REQUEST_PRICE = 0x102;
	private static final int REQUEST_TIME = 0x103;
	private static final int REQUEST_RANGE = 0x104;
	private static final int REQUEST_FREE = 0x105;
	private ImageButton left;
	private TextView title;
	private Button right;

	private LinearLayout feeLay;// 运费
	private TextView feeView;
	private LinearLayout priceLay;// 起送价
	private TextView priceView;
	private LinearLayout freeLay;// 包邮价
	private TextView freeView;
	private LinearLayout timeLay;// 配送时间
	private TextView timeView;
	private LinearLayout rangeLay;// 配送范围
	private TextView rangeView;

	private Shops shop;
	/**
	 * These "0" defaults are replaced by checkData before anything is shown, and the fields are
	 * what the save request sends.
	 */
	private String fee = "0";
	private String price = "0";
	private String free = "0";
	private String time = "0";
	private String range = "0";

	/**
	 * Start and end are kept apart from time because the time editor and the save request take
	 * them as separate values, while time is only the display text.
	 */
	private String startdate = "0";
	private String enddate = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The layout and shop are set before super.onCreate, so anything the base class runs from
		// there already finds both.
		setContentView(R.layout.activity_sendinfo);
		shop = getApplicationContext().getShops();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or other result keeps the current values and skips
		// super.onActivityResult.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case REQUEST_FEE:
				fee = data.getStringExtra("content");
				feeView.setText(fee);
				break;
			case REQUEST_PRICE:
				price = data.getStringExtra("content");
				priceView.setText(price);
				break;
			case REQUEST_TIME:
				startdate = data.getStringExtra("start");
				enddate = data.getStringExtra("end");
				// With start "08:00" and end "20:00" this gives "08:00-20:00". A null start or end
				// shows up as the text "null".
				time = new StringBuilder(String.valueOf(startdate)).append("-")
						.append(enddate).toString();
				timeView.setText(time);
				break;
			case REQUEST_RANGE:
				range = data.getStringExtra("content");
				rangeView.setText(range);
				break;
			case REQUEST_FREE:
				free = data.getStringExtra("content");
				freeView.setText(free);
				break;
			}
			// The base handler is reached only for RESULT_OK results.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation info = (BaseHttpInformation) netTask
				.getHttpInformation();
		// Only the DISTRIBUTION_SAVE task is handled, and other task types fall through untouched.
		switch (info) {
		case DISTRIBUTION_SAVE:
			// The dialog opened here is closed in callAfterDataBack.
			showProgressDialog("正在保存");
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BaseHttpInformation info = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (info) {
		case DISTRIBUTION_SAVE:
			cancelProgressDialog();
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case DISTRIBUTION_SAVE:
			XtomToastUtil.showShortToast(mContext, "保存成功");
			// RESULT_OK tells the activity that started this screen that the save went through.
			setResult(RESULT_OK);
			finish();
			break;
		}

	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case DISTRIBUTION_SAVE:
			// A server-side rejection shows the same message as a request that never completed,
			// handled below.
			showTextDialog("保存失败");
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask,
			int failedType) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case DISTRIBUTION_SAVE:
			showTextDialog("保存失败");
			break;
		}
	}

	@Override
	protected void findView() {
		left = (ImageButton) findViewById(R.id.button_title_left);
		title = (TextView) findViewById(R.id.text_title);
		right = (Button) findViewById(R.id.button_title_right);

		feeLay = (LinearLayout) findViewById(R.id.fee_lay);
		feeView = (TextView) findViewById(R.id.fee);

		priceLay = (LinearLayout) findViewById(R.id.price_lay);
		priceView = (TextView) findViewById(R.id.price);
		
		freeLay = (LinearLayout) findViewById(R.id.free_lay);
		freeView = (TextView) findViewById(R.id.free);

		timeLay = (LinearLayout) findViewById(R.id.time_lay);
		timeView = (TextView) findViewById(R.id.time);

		rangeLay = (LinearLayout) findViewById(R.id.range_lay);
		rangeView = (TextView) findViewById(R.id.range);
	}

	/**
	 * No extras are read, because the starting values come from the application context's shop.
	 */
	@Override
	protected void getExras() {

	}

	@Override
	protected void setListener() {
		left.setOnClickListener(this);
		title.setText("配送信息");

		right.setVisibility(View.VISIBLE);
		right.setText("保存");
		right.setOnClickListener(this);

		// checkData must fill the fields before setData copies them into the views. Both steps
		// rely on findView having already bound those views.
		checkData();
		setData();
		feeLay.setOnClickListener(this);
		freeLay.setOnClickListener(this);
		priceLay.setOnClickListener(this);
		timeLay.setOnClickListener(this);
		rangeLay.setOnClickListener(this);
	}

	/**
	 * Copies the shop's stored values into the editable fields and builds the time text the same
	 * way onActivityResult does.
	 */
	private void checkData() {
		fee = shop.getShippingfee();
		price = shop.getSendfee();
		free = shop.getPromote_price();
		startdate = shop.getStartdate();
		enddate = shop.getEnddate();
		time = new StringBuilder(String.valueOf(startdate)).append("-")
				.append(enddate).toString();
		range = shop.getRange();
	}

	private void setData() {
		feeView.setText(fee);
		priceView.setText(price);
		freeView.setText(free);
		timeView.setText(time);
		rangeView.setText(range);
	}

	@Override
	public void onClick(View v) {
		// The intent stays null for the back and save buttons, which start no editor.
		Intent it = null;
		switch (v.getId()) {
		case R.id.button_title_left:
			finish();
			break;
		case R.id.time_lay:
			it = new Intent(mContext, BusinessTimeActivity.class);
			it.putExtra("start", startdate);
			it.putExtra("end", enddate);
			it.putExtra("type", 1);
			startActivityForResult(it, REQUEST_TIME);
			break;
		case R.id.fee_lay:
			it = new Intent(mContext, DataModifyActivity.class);
			it.putExtra("hint_name", "运费");
			// The current value goes out under "name", and the editor's answer comes back under
			// "content".
			it.putExtra("name", fee);
			it.putExtra("type", 2);
			startActivityForResult(it, REQUEST_FEE);
			break;
		case R.id.price_lay:
			it = new Intent(mContext, DataModifyActivity.class);
			it.putExtra("hint_name", "起送价");
			it.putExtra("name", price);
			it.putExtra("type", 2);
			startActivityForResult(it, REQUEST_PRICE);
			break;
		case R.id.free_lay:
			it = new Intent(mContext, DataModifyActivity.class);
			it.putExtra("hint_name", "包邮价");
			it.putExtra("name", free);
			it.putExtra("type", 2);
			startActivityForResult(it, REQUEST_FREE);
			break;
		case R.id.range_lay:
			it = new Intent(mContext, DataModifyActivity.class);
			it.putExtra("hint_name", "配送范围");
			it.putExtra("name", range);
			it.putExtra("type", 2);
			startActivityForResult(it, REQUEST_RANGE);
			break;
		case R.id.button_title_right:
			// The request uses the edited field values, while the shop object held by the
			// application context is left unchanged here.
			getNetWorker().distributionSave(
					getApplicationContext().getCurrentUser().getToken(), fee,
					price, startdate, enddate, range, free);
			break;
		}
	}
}
