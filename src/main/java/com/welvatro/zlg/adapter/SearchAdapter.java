/*
 * Shows search history strings followed by one extra row that clears the history. Two view types
 * keep the history layout and the clear layout apart when views are recycled. Taps call back into
 * the hosting activity: a history row passes its string to select_search_str with false, and the
 * clear row calls Clear_HistoryList. Both handlers cast the stored context to
 * SearchHistoryActivity, so the adapter must be built with that activity.
 */
package com.welvatro.zlg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.zlg.R;
import com.welvatro.zlg.activity.SearchHistoryActivity;

import java.util.ArrayList;

/**
 * 
 *  搜索历史适配器
 */
public class SearchAdapter extends HemaAdapter {
	private Context mContext;
	private ArrayList<String> histories;
	private class ViewHolder {
		private TextView clear;
	}
	private class HViewHolder {
		private TextView search_name;
	}
	private static final int TYPE_SEARCH = 0;// 顶层视图
	private static final int TYPE_CLEAR = 1;// 清除历史记录视图

	public SearchAdapter(Context mContext, ArrayList<String> histories) {
		super(mContext);
		this.mContext = mContext;
		this.histories = histories;
	}

	@Override
	public int getCount() {
		// histories is read without a null check, so it must not be null. No history gives no rows
		// at all, not even the clear row; otherwise 3 histories give 4 rows.
		return histories.size() == 0 ? 0 : histories.size() + 1;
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
	public int getItemViewType(int position) {
		// The clear row is the one just past the last history, at index histories.size().
		return position == histories.size() ? TYPE_CLEAR : TYPE_SEARCH;
	}

	@Override
	public int getViewTypeCount() {
		// Two types, matching TYPE_SEARCH and TYPE_CLEAR, so a recycled view handed back is of the
		// layout this row needs.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case TYPE_SEARCH:
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_searchhistory, null);
				HViewHolder hHolder=new HViewHolder();
				findView(convertView, hHolder);
				convertView.setTag(R.id.TAG_VIEWHOLDER, hHolder);
				break;
			case TYPE_CLEAR:
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_clearhistory, null);
				ViewHolder holder = new ViewHolder();
				holder.clear=(TextView)convertView.findViewById(R.id.clear);
				convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
				break;
			}
		}
		// The same test as getItemViewType, so the holder cast from the tag matches the layout
		// inflated for this type.
		if (position == histories.size()) {
			ViewHolder holder = (ViewHolder)convertView.getTag(R.id.TAG_VIEWHOLDER);
			holder.clear.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((SearchHistoryActivity)mContext).Clear_HistoryList();
				}
			});
		} else {
			HViewHolder hHolder=(HViewHolder)convertView.getTag(R.id.TAG_VIEWHOLDER);
			String name = histories.get(position);
			hHolder.search_name.setText(name);
			// The name is also put in the view's plain tag, separate from the keyed holder tag,
			// and the click handler reads the string back from the clicked view.
			convertView.setTag(name);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String sea=(String)v.getTag();
					((SearchHistoryActivity)mContext).select_search_str(sea,false);
				}
			});
		}
		return convertView;
	}
	
	private void findView(View convertView, HViewHolder hHolder) {
		hHolder.search_name=(TextView)convertView.findViewById(R.id.search_name);
	}
}
