/*
 * Shows the order just paid, fetched through orderGet for the id extra as soon as the screen is
 * created, and hands RESULT_OK back to the caller on each of its three exits: the title back
 * button, the back key and the bottom button. The server's answer fills in the order number, the
 * amount and, when one is present, the pickup code. An empty list leaves the text views as the
 * layout has them. The bottom button opens OrderDtlActivity for the same id and closes this
 * screen.
 */
package com.welvatro.zlg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.zlg.BaseActivity;
import com.welvatro.zlg.BaseHttpInformation;
import com.welvatro.zlg.R;
import com.welvatro.zlg.model.Bill;

/**
 * 到店自提订单支付成功：显示订单号、金额和提取码。离开时返回 RESULT_OK（同 OrderDtlActivity）
 */
public class LocalProducePaySuccessActivity extends BaseActivity {
	private ImageButton titleLeft;
	private TextView titleText;
	private TextView billSn;
	private TextView totalFee;
	private TextView fetchcode;
	private Button button;

	/**
	 * Order id from the intent extra "id"; when the extra is absent it is null and is passed on
	 * as-is to both orderGet and OrderDtlActivity.
	 */
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_localproducepaysuccess);
		super.onCreate(savedInstanceState);
		// The request relies on id already holding the extra, which getExras stores before this
		// line runs.
		getNetWorker().orderGet(getApplicationContext().getCurrentUser().getToken(), id);
	}

	@Override
	protected boolean onKeyBack() {
		// Set before the base handling of the back key, so the caller sees OK even when the screen
		// closes this way.
		setResult(RESULT_OK);
		return super.onKeyBack();
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case ORDER_GET:
			showProgressDialog("正在获取订单详情");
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
		case ORDER_GET:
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
		case ORDER_GET:
			HemaArrayResult<Bill> bResult = (HemaArrayResult<Bill>) baseResult;
			// No order in the answer: nothing is filled in and no message is shown.
			if (bResult.getObjects().size() == 0) {
				break;
			}
			// Only the first order is used. For example, a total_fee of 12.50 is shown as
			// 订单金额：12.50元.
			Bill bill = bResult.getObjects().get(0);
			billSn.setText("订单号：" + bill.getBill_sn());
			totalFee.setText("订单金额：" + bill.getTotal_fee() + "元");
			// The pickup-code line is hidden when the code is empty, so such orders show only the
			// number and the amount.
			if (isNull(bill.getFetchcode())) {
				fetchcode.setVisibility(View.GONE);
			} else {
				fetchcode.setVisibility(View.VISIBLE);
				fetchcode.setText("提取码：" + bill.getFetchcode());
			}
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
		case ORDER_GET:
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
		case ORDER_GET:
			showTextDialog("获取订单详情失败");
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		titleLeft = (ImageButton) findViewById(R.id.button_title_left);
		titleText = (TextView) findViewById(R.id.text_title);
		billSn = (TextView) findViewById(R.id.bill_sn);
		totalFee = (TextView) findViewById(R.id.total_fee);
		fetchcode = (TextView) findViewById(R.id.tv_pickup_code);
		button = (Button) findViewById(R.id.button);
	}

	@Override
	protected void getExras() {
		id = mIntent.getStringExtra("id");
	}

	@Override
	protected void setListener() {
		titleText.setText("支付成功");
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, OrderDtlActivity.class);
				it.putExtra("id", id);
				startActivity(it);
				// The result is set after the detail screen starts and before finish, so the
				// caller gets OK while the detail screen opens in front.
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
