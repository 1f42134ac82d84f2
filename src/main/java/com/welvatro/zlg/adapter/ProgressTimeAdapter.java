/*
 * Shows progress entries as a vertical timeline, each row with a dot, a time and the entry name. A
 * null or empty list still yields one row, which getView fills with HemaAdapter's empty view
 * instead of an entry. Real rows reuse recycled views through a ViewHolder stored under
 * TAG_VIEWHOLDER, and setData styles each row by its position as well as its data.
 */
package com.welvatro.zlg.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.zlg.R;
import com.welvatro.zlg.model.Progress;

import java.util.ArrayList;

import xtom.frame.util.XtomTimeUtil;

/**
 * 商品进度适配器
 */
public class ProgressTimeAdapter extends HemaAdapter {
	private ArrayList<Progress> progresses;
	public Progress progress;

	private static class ViewHolder {
		View dot;
		TextView regdate;
		TextView content;
	}

	public ProgressTimeAdapter(Context mContext, ArrayList<Progress> progresses) {
		super(mContext);
		this.progresses = progresses;
	}

	@Override
	public int getCount() {
		int size = progresses == null ? 0 : progresses.size();
		// One placeholder row when there is no data, e.g. 0 entries gives 1 row and 5 entries
		// gives 5.
		return size == 0 ? 1 : progresses.size();
	}

	@Override
	public boolean isEmpty() {
		int size = progresses == null ? 0 : progresses.size();
		return size == 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Checked first because the placeholder row has no Progress to read.
		if (isEmpty()) {
			return getEmptyView(parent);
		}
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_progresstime, null);
			holder = new ViewHolder();
			findView(convertView, holder);
			convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
		}
		// A local that hides the public progress field; the field is not touched here.
		Progress progress = progresses.get(position);
		setData(position, holder, progress);
		return convertView;
	}

	/**
	 * View.setBackground needs API 16, which is why the NewApi lint warning is suppressed here.
	 */
	@SuppressLint("NewApi")
	private void setData(int position, ViewHolder holder, Progress progress) {
		String regdate = progress.getRegdate();
		// Time is shown with the full year, e.g. year-month-day hour:minute.
		holder.regdate.setText(XtomTimeUtil.TransTime(regdate,
				"yyyy-MM-dd HH:mm"));
		holder.content.setText(progress.getName());

		// Only row 0, the first entry in the list, gets the title colour and the red dot. Other
		// rows get the plain text colour and a grey dot, also when their view was row 0's.
		if (position == 0) {
			holder.content.setTextColor(mContext.getResources().getColor(
					R.color.title_text_color));
			holder.dot.setBackground(mContext.getResources().getDrawable(
					R.drawable.progress_dot_red));
		} else {
			holder.content.setTextColor(mContext.getResources().getColor(
					R.color.text_black));
			// Setting a colour resource as background replaces any red dot drawable the recycled
			// view still carries.
			holder.dot.setBackgroundResource(android.R.color.darker_gray);
		}
	}

	private void findView(View view, ViewHolder holder) {
		// The time_point view serves as the dot whose background setData swaps.
		holder.dot = view.findViewById(R.id.time_point);
		holder.regdate = (TextView) view.findViewById(R.id.time);
		holder.content = (TextView) view.findViewById(R.id.content);
	}
}
