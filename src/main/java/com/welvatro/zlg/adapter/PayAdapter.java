/*
 * Shows a list of recharge (Pay) records using HemaAdapter's row-recycling pattern. When the list
 * is null or empty, getCount still reports one row, and getView returns HemaAdapter's empty view
 * for it instead of an item. For real rows, getView inflates listitem_pay only when no recycled
 * view is passed in, keeps its child views in a ViewHolder under TAG_VIEWHOLDER, and setData fills
 * them from the Pay at that position.
 */
package com.welvatro.zlg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.zlg.R;
import com.welvatro.zlg.model.Pay;

import java.util.ArrayList;

import xtom.frame.util.XtomTimeUtil;

public class PayAdapter extends HemaAdapter {
	private ArrayList<Pay> pays;

	private static class ViewHolder {
		ImageView imageview;
		TextView keytype;
		TextView regdate;
		TextView total_fee;
	}

	public PayAdapter(Context mContext, ArrayList<Pay> pays) {
		super(mContext);
		this.pays = pays;
	}

	@Override
	public int getCount() {
		// Null and empty both count as one row so the empty view can be shown, e.g. 0 items gives
		// 1 row and 3 items gives 3.
		int size = pays == null ? 0 : pays.size();
		return size == 0 ? 1 : pays.size();
	}

	@Override
	public boolean isEmpty() {
		int size = pays == null ? 0 : pays.size();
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
		// This check must come before pays.get, since the placeholder row at position 0 has no Pay
		// behind it.
		if (isEmpty()) {
			return getEmptyView(parent);
		}

		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_pay, null);
			holder = new ViewHolder();
			findView(convertView, holder);
			convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
		}
		Pay pay = pays.get(position);
		setData(position, holder, pay);
		return convertView;
	}

	private void setData(int position, ViewHolder holder, Pay pay) {
		// 1--支付宝，2--银联
		String keytype = pay.getKeytype();
		// Only keytype "1" or "2" sets the icon and label; any other value leaves what a recycled
		// view last showed.
		if ("1".equals(keytype)) {
			holder.imageview.setImageResource(R.drawable.img_paytyp_alipay);
			holder.keytype.setText("支付宝充值");
		} else if ("2".equals(keytype)) {
			holder.imageview.setImageResource(R.drawable.img_paytyp_union);
			holder.keytype.setText("银联充值");
		}
		String regdate = pay.getRegdate();
		// regdate is reformatted to month-day hour:minute by XtomTimeUtil.
		holder.regdate.setText(XtomTimeUtil.TransTime(regdate, "MM-dd HH:mm"));
		// The fee gets a leading plus sign, e.g. 50 is shown as "+50".
		holder.total_fee.setText("+" + pay.getTotal_fee());
	}

	private void findView(View view, ViewHolder holder) {
		holder.imageview = (ImageView) view.findViewById(R.id.imageview);
		holder.keytype = (TextView) view.findViewById(R.id.keytype);
		holder.regdate = (TextView) view.findViewById(R.id.regdate);
		holder.total_fee = (TextView) view.findViewById(R.id.total_fee);
	}

}
