/*
 * Builds a one-button alert in code and shows it as soon as it is constructed: a centred message
 * above a thin divider, and a button labelled 确定. Text and listener are set after the dialog is
 * already visible, and the views update in place. Nothing in this class closes the dialog on a
 * press, so cancel() must be called to dismiss it.
 */
package com.welvatro.zlg.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.uu.R;
import com.android.uu.utils.uuUtils;

/**
 * The app's alert: a message and one button. It shows itself when created; the button calls the
 * listener, which closes the dialog with cancel().
 */
public class BaseButtonDialog {
	private Dialog dialog;
	private TextView textView, rightButton;
	private OnButtonListener buttonListener;

	public BaseButtonDialog(Context context) {
		// Padding of 20, passed through dip2px, on all four sides of the message.
		int pad = uuUtils.dip2px(context, 20);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundResource(R.drawable.toast_alert_bg);
		textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setPadding(pad, pad, pad, pad);
		textView.setTextColor(0xFF333333);
		textView.setTextSize(16);
		content.addView(textView);
		View line = new View(context);
		line.setBackgroundColor(0xFFDDDDDD);
		// A divider one pixel high across the full width, between the message and the button.
		content.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		rightButton = new TextView(context);
		rightButton.setGravity(Gravity.CENTER);
		rightButton.setTextColor(0xFF037BFF);
		rightButton.setTextSize(16);
		rightButton.setText("确定");
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a listener, a press does nothing and the dialog stays open.
				if (buttonListener != null)
					buttonListener.onRightButtonClick(BaseButtonDialog.this);
			}
		});
		content.addView(rightButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				uuUtils.dip2px(context, 45)));
		// The content is 280 wide through dip2px, and its height wraps the message and the 45-high
		// button.
		dialog = new Dialog(context, R.style.CustomizeDialogStyle);
		dialog.setContentView(content, new ViewGroup.LayoutParams(uuUtils.dip2px(context, 280),
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Shown here in the constructor, so every setter below acts on a dialog that is already
		// visible.
		dialog.show();
	}

	public void setText(String text) {
		textView.setText(text);
	}

	public void setRightButtonText(String text) {
		rightButton.setText(text);
	}

	public void setButtonListener(OnButtonListener buttonListener) {
		this.buttonListener = buttonListener;
	}

	public void cancel() {
		dialog.cancel();
	}

	public interface OnButtonListener {
		void onLeftButtonClick(BaseButtonDialog dialog);

		void onRightButtonClick(BaseButtonDialog dialog);
	}
}
