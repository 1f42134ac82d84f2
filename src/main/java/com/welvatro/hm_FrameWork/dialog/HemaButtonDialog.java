/*
 * Builds a two-button message dialog entirely in code and shows it from the constructor, so
 * setters called afterwards change a window that is already visible. Button clicks go only to the
 * OnButtonListener, which receives this wrapper so it can call cancel(); with no listener set,
 * clicks do nothing.
 */
package com.welvatro.hm_FrameWork.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message dialog with a left and a right button; it shows itself when made. The left button appears once it has
 * a text. The buttons do not close the dialog: the listener calls {@link #cancel()}.
 */
public class HemaButtonDialog {
	private Dialog dialog;
	private TextView textView;
	private Button leftButton;
	private Button rightButton;
	private OnButtonListener buttonListener;

	public HemaButtonDialog(Context context) {
		// 16 dp converted to pixels: on a density of 2.0 this gives 32 px, used for the outer
		// padding and for the gap under the message.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setPadding(0, 0, 0, pad);
		root.addView(textView);
		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		leftButton = new Button(context);
		// Stays hidden until setLeftButtonText makes it visible, so a dialog with only the right
		// button needs no extra call.
		leftButton.setVisibility(View.GONE);
		rightButton = new Button(context);
		// A width of zero with weight 1 splits the row equally between the two buttons; while the
		// left one is GONE, the right one takes the whole row.
		buttons.addView(leftButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(rightButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (buttonListener != null)
					buttonListener.onLeftButtonClick(HemaButtonDialog.this);
			}
		});
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (buttonListener != null)
					buttonListener.onRightButtonClick(HemaButtonDialog.this);
			}
		});
		dialog = new Dialog(context);
		// Must come before setContentView, because Android throws when a window feature is
		// requested after the content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		dialog.show();
	}

	public void setText(String text) {
		textView.setText(text);
	}

	public void setLeftButtonText(String text) {
		leftButton.setText(text);
		leftButton.setVisibility(View.VISIBLE);
	}

	public void setRightButtonText(String text) {
		rightButton.setText(text);
	}

	public void setRightButtonTextColor(int color) {
		rightButton.setTextColor(color);
	}

	public void setButtonListener(OnButtonListener buttonListener) {
		this.buttonListener = buttonListener;
	}

	public void show() {
		dialog.show();
	}

	public void cancel() {
		dialog.cancel();
	}

	/** Clicks on the two buttons. */
	public interface OnButtonListener {
		void onLeftButtonClick(HemaButtonDialog dialog);

		void onRightButtonClick(HemaButtonDialog dialog);
	}
}
