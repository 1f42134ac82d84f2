package com.welvatro.hm_FrameWork;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import xtom.frame.XtomAdapter;

/**
 * Adapter with an empty-list row: subclasses return {@link #getEmptyView(ViewGroup)} when they have no items.
 */
public abstract class HemaAdapter extends XtomAdapter {
	private String emptyString = "列表为空";
	private TextView emptyView;

	public HemaAdapter(Context mContext) {
		super(mContext);
	}

	/** The row shown when the list is empty, as large as the list. */
	public View getEmptyView(ViewGroup parent) {
		emptyView = new TextView(mContext);
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setText(emptyString);
		emptyView.setLayoutParams(new AbsListView.LayoutParams(parent.getWidth(), parent.getHeight()));
		return emptyView;
	}

	public void setEmptyString(String emptyString) {
		this.emptyString = emptyString;
		if (emptyView != null)
			emptyView.setText(emptyString);
	}
}
