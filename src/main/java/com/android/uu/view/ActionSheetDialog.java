package com.android.uu.view;

import java.util.ArrayList;
import java.util.List;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.uu.R;
import com.android.uu.utils.uuUtils;

/**
 * Bottom sheet with a list of items and a cancel button.
 */
public class ActionSheetDialog {
	private Context context;
	private Dialog dialog;
	private LinearLayout lLayout_content;
	private TextView txt_cancel;
	private List<SheetItem> sheetItemList = new ArrayList<SheetItem>();

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.toast_view_actionsheet, null);
		lLayout_content = (LinearLayout) view.findViewById(R.id.lLayout_content);
		txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
		txt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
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

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog setCancelColor(int color) {
		txt_cancel.setTextColor(color);
		return this;
	}

	/**
	 * @param listener called with the item's 0-based position; the sheet closes on every tap
	 */
	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, OnSheetItemClickListener listener) {
		sheetItemList.add(new SheetItem(strItem, color, listener));
		return this;
	}

	public void show() {
		int size = sheetItemList.size();
		for (int i = 0; i < size; i++) {
			final int index = i;
			final SheetItem item = sheetItemList.get(i);
			TextView textView = new TextView(context);
			textView.setText(item.name);
			textView.setTextSize(18);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(Color.parseColor(item.color.getName()));
			if (size == 1)
				textView.setBackgroundResource(R.drawable.actionsheet_single_selector);
			else if (i == 0)
				textView.setBackgroundResource(R.drawable.actionsheet_top_selector);
			else if (i == size - 1)
				textView.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
			else
				textView.setBackgroundResource(R.drawable.actionsheet_middle_selector);
			textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					uuUtils.dip2px(context, 45)));
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (item.listener != null)
						item.listener.onClick(index);
					dialog.dismiss();
				}
			});
			lLayout_content.addView(textView);
		}
		dialog.show();
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	private static class SheetItem {
		String name;
		SheetItemColor color;
		OnSheetItemClickListener listener;

		SheetItem(String name, SheetItemColor color, OnSheetItemClickListener listener) {
			this.name = name;
			this.color = color;
			this.listener = listener;
		}
	}

	public enum SheetItemColor {
		Black("#000000");

		private String name;

		private SheetItemColor(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
}
