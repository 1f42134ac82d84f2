/*
 * Lists cash withdrawals with a method icon, a label, a time and an amount. getView returns the
 * base class's empty view when the list is null or empty. Otherwise it binds one Cash per row
 * through a holder kept under a keyed tag.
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
import com.welvatro.zlg.model.Cash;

import java.util.ArrayList;

import xtom.frame.util.XtomTimeUtil;

public class CashAdapter extends HemaAdapter {

	private ArrayList<Cash> cashs;

	public CashAdapter(Context mContext, ArrayList<Cash> cashs) {
		super(mContext);
		this.cashs = cashs;
	}

	@Override
	public int getCount() {
		// A null or empty list gives 1 for the placeholder row.
		return (cashs == null ? 0 : cashs.size()) == 0 ? 1 : cashs.size();
	}

	@Override
	public boolean isEmpty() {
		return (cashs == null ? 0 : cashs.size()) == 0;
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
		if (isEmpty())
			return getEmptyView(parent);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_pay, null);
			holder = new ViewHolder();
			findView(convertView, holder);
			convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
		}

		Cash cash = cashs.get(position);
		setData(position, holder, cash);
		return convertView;
	}

	private void setData(int position, ViewHolder holder, Cash cash) {
		
		String keytype = cash.getKeytype();
		// keytype "2" shows the Alipay icon and label and "1" the bank card icon and label; any
		// other value leaves both views as the recycled row last set them.
		if("2".equals(keytype)){
			holder.imageview.setImageResource(R.drawable.img_paytyp_alipay);
			holder.keytype.setText("提现到支付宝");
		}else if("1".equals(keytype)){
			holder.imageview.setImageResource(R.drawable.img_paytyp_union);
			holder.keytype.setText("提现到银行卡");
		}
		String regdate = cash.getRegdate();
		// XtomTimeUtil.TransTime reformats the registration time string into the pattern month-day
		// hour:minute.
		holder.regdate.setText(XtomTimeUtil.TransTime(regdate,
				"MM-dd HH:mm"));

		// Shown as a negative amount, so an applyfee of "50.00" reads "-50.00", in the text_tixian
		// color.
		holder.total_fee.setText("-"+cash.getApplyfee());
		holder.total_fee.setTextColor(mContext.getResources().getColor(R.color.text_tixian));
	}

	private void findView(View view, ViewHolder holder) {
		holder.imageview = (ImageView) view.findViewById(R.id.imageview);
		holder.keytype = (TextView) view.findViewById(R.id.keytype);
		holder.regdate = (TextView) view.findViewById(R.id.regdate);
		holder.total_fee = (TextView) view.findViewById(R.id.total_fee);
	}

	private static class ViewHolder {
		ImageView imageview;
		TextView keytype;
		TextView regdate;
		TextView total_fee;
	}
}
