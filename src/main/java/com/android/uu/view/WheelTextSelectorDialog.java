package com.android.uu.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;

import com.android.uu.R;

/**
 * Bottom sheet with one wheel over the given texts; the left button closes it, the right one runs
 * the caller's listener.
 */
public class WheelTextSelectorDialog {
	private Context context;
	private String[] items;
	private Dialog dialog;
	private NumberPicker wheel;
	private View tv_right;

	public WheelTextSelectorDialog(Context context, String[] items) {
		this.context = context;
		this.items = items;
	}

	public WheelTextSelectorDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_text_selector, null);
		tv_right = view.findViewById(R.id.tv_right);
		view.findViewById(R.id.tv_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		wheel = (NumberPicker) view.findViewById(R.id.wheelView_content);
		wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		if (items.length > 0) {
			wheel.setMinValue(0);
			wheel.setMaxValue(items.length - 1);
			wheel.setDisplayedValues(items);
		}
		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		window.setWindowAnimations(R.style.ActionSheetDialogAnimation);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		return this;
	}

	public WheelTextSelectorDialog setRightClickListener(View.OnClickListener listener) {
		tv_right.setOnClickListener(listener);
		return this;
	}

	/** Index into the items of the text on the wheel. */
	public int getSelectPositon() {
		return wheel.getValue();
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
