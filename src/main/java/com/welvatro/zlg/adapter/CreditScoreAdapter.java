/*
 * Binds a list of credit score records to rows of the listitem_creditscore layout and keeps one
 * placeholder row when the list is null or empty. getCount and isEmpty agree on emptiness, so
 * getView returns the base adapter's empty view for that placeholder slot. Otherwise getView
 * inflates a row only when none is recycled, caches its views in a ViewHolder under
 * TAG_VIEWHOLDER, and setData fills them for the position.
 */
package com.welvatro.zlg.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvatro.zlg.BaseAdapter;
import com.welvatro.zlg.R;
import com.welvatro.zlg.model.CreditScore;

import java.util.ArrayList;

import xtom.frame.view.XtomListView;

/**
 * 积分适配器
 */
public class CreditScoreAdapter extends BaseAdapter {

	private ArrayList<CreditScore> records;
	private XtomListView listview;

	public CreditScoreAdapter(Context mContext,
			ArrayList<CreditScore> records, XtomListView listview) {
		super(mContext);
		this.records = records;
		this.listview = listview;
	}

	/**
	 * Never returns zero: a null or empty list reports one slot, so the list still asks getView
	 * for the placeholder row.
	 */
	@Override
	public int getCount() {
		int count = records == null ? 0 : records.size();
		return count == 0 ? 1 : records.size();
	}

	@Override
	public boolean isEmpty() {
		int count = records == null ? 0 : records.size();
		return count == 0;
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
	public View getView(int position, View view, ViewGroup parent) {
		if (isEmpty()) {
			return getEmptyView(parent);
		}
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_creditscore, null);
			ViewHolder holder = new ViewHolder();
			findView(view, holder);
			view.setTag(R.id.TAG_VIEWHOLDER, holder);
		}
		setData(position, (ViewHolder) view.getTag(R.id.TAG_VIEWHOLDER));
		return view;
	}

	private void findView(View view, ViewHolder holder) {
		holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
		holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
		holder.tv_quota = (TextView) view.findViewById(R.id.tv_quota);
		holder.div=view.findViewById(R.id.div);
	}

	private void setData(int position, ViewHolder holder) {
		CreditScore record = records.get(position);
		holder.tv_name.setText(record.getname());
		holder.tv_date.setText(record.getregdate());
		// Hides the divider under the last record only; recycled rows need the VISIBLE branch to
		// undo an earlier hide.
		if(position==records.size()-1){
			holder.div.setVisibility(View.INVISIBLE);
		}else{
			holder.div.setVisibility(View.VISIBLE);
		}
		// A keytype of "3" is shown as a deduction with a minus sign and one color, and every
		// other keytype is shown as an addition with a plus sign and another color.
		if(record.getkeytype().equals("3")){
			holder.tv_quota.setText("- "+record.getscore());
			holder.tv_quota.setTextColor(Color.parseColor("#0da32d"));
		}else{
			holder.tv_quota.setText("+ "+record.getscore());
			holder.tv_quota.setTextColor(Color.parseColor("#eb1c24"));
		}
	}

	private class ViewHolder {
		TextView tv_name, tv_quota,tv_date;
		View div;
	}
}
