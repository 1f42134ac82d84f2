package com.welvatro.zlg.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.uu.utils.uuUtils;

/**
 * A short message shown in the middle of the parent view; it goes away by itself after 1.5 s.
 */
public class ShowTextPop {
	private View parent;
	private TextView textView;
	private PopupWindow pop;

	public ShowTextPop(Context context, View parent) {
		this.parent = parent;
		int pad = uuUtils.dip2px(context, 16);
		textView = new TextView(context);
		textView.setPadding(pad, pad, pad, pad);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(0xFFFFFFFF);
		textView.setTextSize(16);
		textView.setCompoundDrawablePadding(pad / 2);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xCC000000);
		bg.setCornerRadius(pad / 2);
		textView.setBackgroundDrawable(bg);
		pop = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void setText(String text) {
		textView.setText(text);
	}

	/** Drawable resources left, top, right and bottom of the text (0 for none). */
	public void setDrawable(int left, int top, int right, int bottom) {
		textView.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
	}

	public void show() {
		pop.showAtLocation(parent, Gravity.CENTER, 0, 0);
		parent.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (pop.isShowing())
					pop.dismiss();
			}
		}, 1500);
	}
}
