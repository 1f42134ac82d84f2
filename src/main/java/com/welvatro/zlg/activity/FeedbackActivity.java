/*
 * Sends the text the signed-in user types through adviceAdd and closes the screen once the server
 * accepts it. Submit in the title bar trims the text and refuses an empty entry. The callbacks act
 * only on ADVICE_ADD: a progress dialog wraps the call, and a failure shows the server's message
 * or a fixed text. On success a thank-you dialog is shown before the delayed finish.
 */
package com.welvatro.zlg.activity;

import android.os.Bundle;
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

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity {
	private ImageButton titleLeft;
	private TextView titleText;
	private Button titleRight;
	private EditText content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_feedback);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case ADVICE_ADD:
			showProgressDialog("正在提交您的宝贵意见");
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
		case ADVICE_ADD:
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
		case ADVICE_ADD:
			showTextDialog("提交成功，感谢您的宝贵意见");
			// Closed 1.5 s later so the message can be read.
			titleText.postDelayed(new Runnable() {

				@Override
				public void run() {
					finish();
				}
			}, 1500);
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
		case ADVICE_ADD:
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
		case ADVICE_ADD:
			showTextDialog("提交失败");
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		titleLeft = (ImageButton) findViewById(R.id.button_title_left);
		titleText = (TextView) findViewById(R.id.text_title);
		titleRight = (Button) findViewById(R.id.button_title_right);
		content = (EditText) findViewById(R.id.content);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		titleText.setText("意见反馈");
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleRight.setText("提交");
		titleRight.setVisibility(View.VISIBLE);
		titleRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimmed before the check, so whitespace alone is refused with a prompt and
				// nothing is sent; the server receives the trimmed text.
				String text = content.getText().toString().trim();
				if (isNull(text)) {
					showTextDialog("请输入您的意见或建议");
					return;
				}
				// The token is read from the cached user at click time, not when the screen
				// opened.
				getNetWorker().adviceAdd(getApplicationContext().getCurrentUser().getToken(), text);
			}
		});
	}
}
