/*
 * Lets a merchant check a buyer's consume code with the server through the FETCHCODE_VERIFY
 * request. The button trims the input, refuses an empty code, and sends the code with the
 * logged-in user's token. The request callbacks show a progress dialog before the call, close it
 * afterwards and report the outcome in a text dialog. On success the field is cleared.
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
 * 商家核对消费码（买家的提取码）
 */
public class VertifyConsumeCodeActivity extends BaseActivity {
	private ImageButton titleLeft;
	private TextView titleText;
	private EditText codeText;
	private Button button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_vertifyconsumecode);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		// Other request types fall to default and are ignored here and in the callbacks below.
		case FETCHCODE_VERIFY:
			showProgressDialog("正在验证");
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
		// Pairs with the progress dialog shown in callBeforeDataBack.
		case FETCHCODE_VERIFY:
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
		case FETCHCODE_VERIFY:
			// When the server sends no message, the fixed text 验证成功 is shown instead.
			showTextDialog(isNull(baseResult.getMsg()) ? "验证成功" : baseResult.getMsg());
			// Cleared for the next buyer's code.
			codeText.setText("");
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
		case FETCHCODE_VERIFY:
			// The server's reason is shown as given.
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
		case FETCHCODE_VERIFY:
			// No answer came from the server, so a fixed text is shown because there is no message
			// to pass on.
			showTextDialog("验证失败");
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		titleLeft = (ImageButton) findViewById(R.id.button_title_left);
		titleText = (TextView) findViewById(R.id.text_title);
		codeText = (EditText) findViewById(R.id.code);
		button = (Button) findViewById(R.id.button);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		titleText.setText("核对消费码");
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimming makes a code of only spaces count as empty: "  " becomes "" and is
				// refused with a prompt.
				String code = codeText.getText().toString().trim();
				if (isNull(code)) {
					showTextDialog("请输入消费码");
					return;
				}
				// Assumes a logged-in user, because getCurrentUser() is dereferenced for the
				// token.
				getNetWorker().fetchcodeVerify(getApplicationContext().getCurrentUser().getToken(), code);
			}
		});
	}
}
