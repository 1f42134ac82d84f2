/*
 * Shows a bottom sheet with six boxes and a digit keypad for entering a payment password. The
 * digits are kept in a StringBuilder capped at six. The digit keys, the delete key and show() each
 * change it and then call refresh, which draws one dot per digit. The cancel and OK buttons hand
 * control to the OnButtonListener, which must be set before either is pressed, and the dialog
 * stays open until cancel is called.
 */
package com.welvatro.zlg.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.uu.R;

/**
 * Asks for the 6-digit payment password on its own keypad. Cancel calls onLeftButtonClick, OK calls
 * onRightButtonClick with the digits typed so far; the listener closes the dialog. Each show()
 * starts empty.
 */
public class PassWordDialog {
	private static final int[] BOXES = { R.id.psd_1, R.id.psd_2, R.id.psd_3, R.id.psd_4, R.id.psd_5, R.id.psd_6 };
	/**
	 * Index i holds the key for digit i, and the constructor relies on this order to map each key
	 * to its character.
	 */
	private static final int[] KEYS = { R.id.tv_zero, R.id.tv_one, R.id.tv_two, R.id.tv_three, R.id.tv_four,
			R.id.tv_five, R.id.tv_six, R.id.tv_seven, R.id.tv_eight, R.id.tv_nine };
	private Dialog dialog;
	private TextView[] boxes = new TextView[BOXES.length];
	private StringBuilder password = new StringBuilder();
	private OnButtonListener buttonListener;

	public PassWordDialog(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.layout_input_pay_password, null);
		for (int i = 0; i < BOXES.length; i++)
			boxes[i] = (TextView) view.findViewById(BOXES[i]);
		for (int i = 0; i < KEYS.length; i++) {
			// Example: i = 3 gives '0' + 3 = '3'. The variable is final, so each listener keeps
			// its own digit.
			final char digit = (char) ('0' + i);
			view.findViewById(KEYS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Once all six boxes are full, any further digit is ignored.
					if (password.length() < BOXES.length) {
						password.append(digit);
						refresh();
					}
				}
			});
		}
		view.findViewById(R.id.tv_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Delete does nothing when no digit has been typed.
				if (password.length() > 0) {
					password.deleteCharAt(password.length() - 1);
					refresh();
				}
			}
		});
		view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonListener.onLeftButtonClick(PassWordDialog.this);
			}
		});
		view.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the digits exactly as typed, even if fewer than six; the length is not
				// checked here.
				buttonListener.onRightButtonClick(PassWordDialog.this, password.toString());
			}
		});
		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		// The window sits at the bottom of the screen and is stretched to full width below.
		window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		window.setWindowAnimations(R.style.ActionSheetDialogAnimation);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
	}

	/** One dot per typed digit. */
	private void refresh() {
		for (int i = 0; i < boxes.length; i++)
			boxes[i].setText(i < password.length() ? "●" : "");
	}

	public void setButtonListener(OnButtonListener buttonListener) {
		this.buttonListener = buttonListener;
	}

	public void show() {
		// Clearing on every show means a reused dialog never opens with the previous attempt's
		// digits.
		password.setLength(0);
		refresh();
		dialog.show();
	}

	public void cancel() {
		dialog.cancel();
	}

	public interface OnButtonListener {
		void onLeftButtonClick(PassWordDialog dialog);

		void onRightButtonClick(PassWordDialog dialog, String password);
	}
}
