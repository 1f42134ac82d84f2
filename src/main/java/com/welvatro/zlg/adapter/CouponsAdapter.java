/*
 * Renders a list of coupons as recycled rows showing name, amount, code, validity dates and
 * minimum spend, on a red or grey background chosen by the use flag. When the list is null or
 * empty, getView returns the empty view instead. Otherwise it inflates a row once, caches its
 * child views in a ViewHolder stored as the view's tag, and refills that row through setData. The
 * type field decides whether a selection mark reflecting each coupon's checked state is shown.
 */
package com.welvatro.zlg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvatro.zlg.BaseAdapter;
import com.welvatro.zlg.R;
import com.welvatro.zlg.model.Coupon;

import java.util.ArrayList;

public class CouponsAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Held by reference rather than copied, so any change the caller makes to this list is what
	 * getCount and setData see the next time they run.
	 */
	public ArrayList<Coupon> coupons;
	/**
	 * 0 hides the selection mark and 1 shows it with the coupon's checked state; any other value
	 * leaves the mark as the row was inflated or last recycled.
	 */
	private int type;
	public ArrayList<ImageView> images = new ArrayList<ImageView>();
	private int showType = -1;
	public CouponsAdapter(Context mContext, ArrayList<Coupon> coupons, int type, int showType) {
		super(mContext);
		this.mContext = mContext;
		this.coupons = coupons;
		this.type = type;
		this.showType = showType;
	}

	@Override
	public int getCount() {
		// An empty list still reports one row so the empty view can be shown
		int count = coupons == null ? 0 : coupons.size();
		return count <= 0 ? 1 : coupons.size();
	}

	/**
	 * Treats a null list like an empty one; getView relies on this to pick the empty view for the
	 * single row that getCount reports.
	 */
	@Override
	public boolean isEmpty() {
		int count = coupons == null ? 0 : coupons.size();
		if (count == 0) {
			return true;
		}
		return false;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// This check must come first: for an empty list getCount still reports one row, and
		// setData would then call get(0) on an empty or null list.
		if (isEmpty()) {
			return getEmptyView(parent);
		}
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_coupon, null);
			itemFindViews(holder, convertView);
			// The holder rides on the view's tag, so a recycled row skips the findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		setData(position, holder);
		return convertView;
	}

	private void itemFindViews(ViewHolder holder, View convertView) {
		holder.layoutCouponBg = (LinearLayout) convertView.findViewById(R.id.layout_coupon_bg);
		holder.tvCouponName = (TextView) convertView.findViewById(R.id.tv_coupon_name);
		holder.tvCouponAmount = (TextView) convertView.findViewById(R.id.tv_coupon_amount);
		holder.tvCouponCode = (TextView) convertView.findViewById(R.id.tv_coupon_code);
		holder.minFeeHint = (TextView) convertView.findViewById(R.id.min_fee_hint);
		holder.minFee = (TextView) convertView.findViewById(R.id.min_fee);
		holder.effectiveStart = (TextView) convertView.findViewById(R.id.effective_start);
		holder.effectiveEnd = (TextView) convertView.findViewById(R.id.effective_end);
		holder.ivSelect = (ImageView) convertView.findViewById(R.id.iv_select);
	}

	private void setData(int position, ViewHolder holder) {
		Coupon coupon = coupons.get(position);
		
		holder.tvCouponName.setText(coupon.getName());
		holder.tvCouponAmount.setText(coupon.getFee());
		holder.tvCouponCode.setText("券码  " + coupon.getCode());
		holder.effectiveStart.setText(coupon.getStartdate());
		holder.effectiveEnd.setText(coupon.getEnddate());
		
		
		String minFee = coupon.getMinfee();
		// minfee must parse as an int or this throws; "50" shows 50, while "0" or less shows the
		// no-minimum hint and hides the amount. Each branch sets both views, as rows are recycled.
		if (!isNull(minFee)) {
			int fee = Integer.parseInt(minFee);
			if (fee > 0) {
				holder.minFeeHint.setText("最低消费：");
				holder.minFee.setText(minFee);
				holder.minFee.setVisibility(View.VISIBLE);
			} else {
				holder.minFeeHint.setText("无最低消费限制");
				holder.minFee.setVisibility(View.GONE);
			}
		} else {
			holder.minFeeHint.setText("未知");
			holder.minFee.setVisibility(View.GONE);
		}
		
		// A use flag of "0" gives the red background and any other value gives grey; a null flag
		// throws here.
		if (coupon.getUseflag().equals("0")) {
			holder.layoutCouponBg.setBackgroundResource(R.drawable.bg_coupons_red);
		} else {
			holder.layoutCouponBg.setBackgroundResource(R.drawable.bg_coupons_grey);
		}
		
		if(type == 0){
			holder.ivSelect.setVisibility(View.GONE);
		}else if(type == 1){
			holder.ivSelect.setVisibility(View.VISIBLE);
			boolean checked = coupons.get(position).isChecked();
			if (checked) {
				holder.ivSelect.setImageResource(R.drawable.select_y_red);
			} else {
				holder.ivSelect.setImageResource(R.drawable.select_n);
			}
		}
	}

	/**
	 * Caches a row's child views after one lookup; it is filled only in itemFindViews and reused
	 * for every later position the row shows.
	 */
	private class ViewHolder {
		private LinearLayout layoutCouponBg;
		private TextView tvCouponName;
		private TextView tvCouponAmount;
		private TextView tvCouponCode;
		private TextView minFeeHint;
		private TextView minFee;
		private TextView effectiveStart;
		private TextView effectiveEnd;
		private ImageView ivSelect;

	}
}
