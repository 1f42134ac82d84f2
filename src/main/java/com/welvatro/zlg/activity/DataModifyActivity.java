/*
 * Edits one text value in a single field and hands it back to the screen that launched it. The
 * caller's extras set the label used in the title and hint, the starting text, an optional length
 * limit and a type code. setListener turns the type code into a length filter, keyboard class,
 * field height or reformatting watcher, then loads the starting text. Tapping the right title
 * button trims the text and asks for input if it is empty; otherwise it returns the text as the
 * "content" extra with RESULT_OK on the launching Intent.
 */
package com.welvatro.zlg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.zlg.BaseActivity;
import com.welvatro.zlg.R;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.util.XtomWindowSize;

/**
 * 数据修改界面
 */
public class DataModifyActivity extends BaseActivity {
	private ImageButton titleLeft;
	private Button titleRight;//标题右侧按钮
	private TextView titleText;
	private EditText editText;
	/**
	 * Length cap used only by type 1; getExras replaces it with the "max" extra, falling back to
	 * 8.
	 */
	private int max = 8;//修改内容最长的字符

	private String nameExra,valueExra;
	private int typeExra;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_datamodify);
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
	protected void callBackForGetDataFailed(HemaNetTask netTask,
			int failedType) {

	}

	@Override
	protected void findView() {
		titleText = (TextView) findViewById(R.id.text_title);
		titleLeft = (ImageButton) findViewById(R.id.button_title_left);
		titleRight = (Button) findViewById(R.id.button_title_right);
		editText = (EditText) findViewById(R.id.editText);
	}

	@Override
	protected void getExras() {
		nameExra = mIntent.getStringExtra("hint_name");
		valueExra = mIntent.getStringExtra("name");
		// setListener handles type codes 1 to 6; 0 (the value when the extra is absent) or any
		// other code leaves the field with only its hint and starting text.
		typeExra = mIntent.getIntExtra("type", 0);
		max=mIntent.getIntExtra("max", 8);//可修改字符的最大长度
	}

	@Override
	protected void setListener() {
		titleLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		titleRight.setVisibility(View.VISIBLE);
		titleText.setText("编辑" + nameExra);
		titleRight.setText("保存");
		titleRight.setOnClickListener(new SaveListener());
		if (typeExra == 1) {
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					max) });
			editText.addTextChangedListener(new EditTextWatcher());
			editText.setInputType(InputType.TYPE_CLASS_TEXT);
		} else if (typeExra == 2) {
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					11) });
			editText.setInputType(InputType.TYPE_CLASS_PHONE);
		} else if (typeExra == 3) {
			editText.setInputType(InputType.TYPE_CLASS_TEXT);
			int mScreenHei = XtomWindowSize.getHeight(mContext);
			// Minimum height is a third of the screen height, truncated, so a 1920-pixel screen
			// gives 640.
			int height = (int) (mScreenHei / 3.0);
			editText.setMinimumHeight(height);
			editText.setSingleLine(false);
		}else if (typeExra ==4) {
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					6) });
			editText.setInputType(InputType.TYPE_CLASS_PHONE);
		}else if (typeExra == 5) {
			editText.addTextChangedListener(new TextWatcher() {
				// Guards against re-entry: setText below fires this watcher again, and without the
				// flag each pass would call setText and recurse without end.
				private boolean isChanged = false;
				private int length = 2;

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (isChanged) {
						return;
					}
					String str = s.toString();
					isChanged = true;
					String cuts = "";
					String temp = "";
					// Reduces the text to a decimal with at most two fraction digits: "007.456"
					// splits into "007" and "456", loses its leading zeros and is cut to "7.45".
					int index = str.indexOf(".");
					if (index > 0) {
						cuts = str.substring(0, index);
						temp = str.substring(index + 1);
					} else {
						cuts = str;
					}
					// A lone "0" is kept so "0.5" stays valid, while "05" becomes "5" and "00"
					// becomes empty.
					if (cuts.length() != 1) {
						// 删除开始的所有 0
						while(cuts.startsWith("0")){
							cuts = cuts.substring(1);
						}
					}
					if (temp.length() > length) {
						temp = temp.substring(0, length);
					}
					if (index > 0) {
						str = cuts + "." + temp;
					} else if (index == 0) {
						str = "";
					}
					else{
						str=cuts;
					}
					editText.setText(str);
					// Keeps the cursor at the end after the text is replaced.
					editText.setSelection(editText.length());
					isChanged = false;
				}
			});
			editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}else if(typeExra==6)
		{
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		editText.setHint("请输入" + nameExra);// 初始化 待编辑的文本框的内容
		// The starting text is set after the watchers are attached, so for type 5 it goes through
		// the same reformatting.
		if (valueExra != null) {
			editText.setText(valueExra);
		}
	}

	private class EditTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Fires when the text is exactly 8 characters long, whatever max is.
			if (s.length() == 8) {
				XtomToastUtil.showShortToast(mContext, nameExra + "最多输入8个字符");
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	}

	private class SaveListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			String content = editText.getText().toString().trim();
			// Text made only of whitespace is empty after trim, so it also gets the prompt instead
			// of being returned.
			if (content.length() < 1) {
				showTextDialog("请输入" + nameExra);
			} else{
				setResult(content);
			}

		}

	}

	/**
	 * Overloads Activity.setResult by taking the edited text; the two-argument call inside is the
	 * framework one.
	 */
	private void setResult(String content) {
		// Returns the launching Intent with "content" added, so the caller's own extras come back
		// with it.
		Intent it=getIntent();
		it.putExtra("content", content);
		setResult(RESULT_OK, it);
		finish();
	}
}
