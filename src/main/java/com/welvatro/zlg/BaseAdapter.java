/*
 * Base list adapter that shows a full-size placeholder row when the list has no items.
 * getItemViewType and getViewTypeCount keep placeholder and normal rows in separate recycle pools.
 * getEmptyView builds the placeholder and remembers its text view, so later calls to
 * setEmptyString or setFailtype change the placeholder already on screen. A no-network failure
 * type swaps the empty text for an image and a fixed message.
 */
package com.welvatro.zlg;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetWorker;

import xtom.frame.XtomAdapter;
import xtom.frame.XtomFragment;

/**
 * Adapter基类<br>
 * 已有默认的emptyView，一般无需编写<br>
 */
public abstract class BaseAdapter extends XtomAdapter {
	protected static final int VIEWTYPE_EMPTY = 0x00;
	protected static final int VIEWTYPE_NORMAL = 0x01;

	public BaseAdapter(Context mContext) {
		super(mContext);
	}

	public BaseAdapter(XtomFragment mFragment) {
		super(mFragment);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.BaseAdapter#getItemViewType(int)
	 */
	@Override
	public int getItemViewType(int position) {
		// isEmpty() does not depend on position, so every row gets the same type: 0 while the list
		// is empty, 1 otherwise.
		return isEmpty() ? VIEWTYPE_EMPTY : VIEWTYPE_NORMAL;
	}

	@Override
	public int getViewTypeCount() {
		// This must stay 2, because Android requires every value from getItemViewType to lie
		// between 0 and the count minus 1; here those values are 0 and 1.
		return 2;
	}

	private String emptyString = "列表为空";

	public View getEmptyView(ViewGroup parent) {
		View convertView = LayoutInflater.from(mContext).inflate(
				R.layout.listitem_empty_base, null);
		emptyTextView = (TextView) convertView.findViewById(R.id.textview);
		emptyTextView.setText(emptyString);
		if (failtype == HemaNetWorker.FAILED_NONETWORK) {
			// no network
			Drawable nothing = mContext.getResources().getDrawable(
					R.drawable.img_nonetwork);
			// setCompoundDrawables draws with whatever bounds the drawable already has, so the
			// bounds are set to its minimum size first. Without this step the image would not
			// show.
			nothing.setBounds(0, 0, nothing.getMinimumWidth(),
					nothing.getMinimumHeight());
			emptyTextView.setCompoundDrawablePadding(BaseUtil.dip2px(mContext, 20));//设置图片和text之间的间距
			emptyTextView.setCompoundDrawables(null, nothing, null, null);
			emptyTextView.setText("网络不给力撒，请到有网的条件下浏览");
		} else {
			emptyTextView.setText(emptyString);
			emptyTextView.setCompoundDrawables(null, null, null, null);
		}
		// Using the parent's size makes the placeholder fill the whole list. Before the parent is
		// laid out, both values are 0.
		int width = parent.getWidth();
		int height = parent.getHeight();
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, height);
		convertView.setLayoutParams(params);
		return convertView;
	}

	private TextView emptyTextView;

	public void setEmptyString(String emptyString) {
		if (emptyTextView != null)
			emptyTextView.setText(emptyString);
		this.emptyString = emptyString;
	}

	public void setEmptyString(int emptyStrID) {
		emptyString = mContext.getResources().getString(emptyStrID);
		setEmptyString(emptyString);
	}

	private int failtype;

	public void setFailtype(int failtype) {
		this.failtype = failtype;
		if (emptyTextView != null)
			if (this.failtype == HemaNetWorker.FAILED_NONETWORK) {
				// no network
				Drawable nothing = mContext.getResources().getDrawable(
						R.drawable.img_nonetwork);
				nothing.setBounds(0, 0, nothing.getMinimumWidth(),
						nothing.getMinimumHeight());
				emptyTextView.setCompoundDrawablePadding(BaseUtil.dip2px(mContext, 20));//设置图片和text之间的间距
				emptyTextView.setCompoundDrawables(null, nothing, null, null);
				emptyTextView.setText("网络不给力撒，请到有网的条件下浏览");
			} else {
				emptyTextView.setText(emptyString);
				emptyTextView.setCompoundDrawables(null, null, null, null);
			}

	}
}
