/*
 * Asks for one value and hands it back to the caller; the "name" extra labels both the title and
 * the hint. The confirm button trims the text, refuses an empty entry with a prompt, and otherwise
 * finishes with RESULT_OK and the value under "backdata". The back button finishes without setting
 * a result. It makes no network calls, so the five callbacks are empty.
 */
package com.welvatro.zlg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.zlg.BaseActivity;
import com.welvatro.zlg.R;

/**
 * 输入一项内容，通过 "backdata" 返回
 */
public class SetInputActivity extends BaseActivity {
	private ImageButton titleLeft;
	private TextView titleText;
	private Button titleRight;
	private EditText editText;

	/** The caller's request code: 2 is the bank card number, which takes digits only. */
	private int requestCode;
	/**
	 * Label supplied by the caller; when it is absent it is null, and the hint and prompt then
	 * read "请输入null".
	 */
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setinput);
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
		titleLeft = (ImageButton) findViewById(R.id.button_title_left);
		titleText = (TextView) findViewById(R.id.text_title);
		titleRight = (Button) findViewById(R.id.button_title_right);
		editText = (EditText) findViewById(R.id.editText);
	}

	@Override
	protected void getExras() {
		// Defaults to 0 when the extra is missing, which keeps the default keyboard.
		requestCode = mIntent.getIntExtra("requestCode", 0);
		name = mIntent.getStringExtra("name");
	}

	@Override
	protected void setListener() {
		titleText.setText(name);
		editText.setHint("请输入" + name);
		if (requestCode == 2) {
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No setResult before finish, so the caller gets RESULT_CANCELED and no data.
				finish();
			}
		});
		titleRight.setText("确定");
		titleRight.setVisibility(View.VISIBLE);
		titleRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimmed before the check, so spaces alone are refused and the caller receives
				// the value without its outer spaces.
				String value = editText.getText().toString().trim();
				if (isNull(value)) {
					showTextDialog("请输入" + name);
					return;
				}
				Intent it = new Intent();
				it.putExtra("backdata", value);
				setResult(RESULT_OK, it);
				finish();
			}
		});
	}
}
