/*
 * Lists bank names for BankActivity and reports the tapped bank back through setBank. The adapter
 * is itself the click listener for every row: setData stores the Bank in the row's tag and onClick
 * reads it back. A null or empty list yields one row, which getView turns into the base class's
 * empty view.
 */
package com.welvatro.zlg.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.zlg.R;
import com.welvatro.zlg.activity.BankActivity;
import com.welvatro.zlg.model.Bank;

import java.util.ArrayList;

public class BankAdapter extends HemaAdapter implements View.OnClickListener {

	private BankActivity bankActivity;
	private ArrayList<Bank> banks;
	public BankAdapter(BankActivity bankActivity, ArrayList<Bank> banks) {
		super(bankActivity);
		this.bankActivity=bankActivity;
		this.banks=banks;
	}

	@Override
	public int getCount() {
		// A null or empty list gives 1 for the placeholder row.
		return (banks==null?0:banks.size())==0?1:banks.size();
	}

	@Override
	public boolean isEmpty() {
		return  (banks==null?0:banks.size())==0;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_bank, null);
			holder = new ViewHolder();
			findView(convertView, holder);
			// The holder sits under a keyed tag, while the Bank goes in the plain tag of the
			// allitem view.
			convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
		}

		Bank bank = banks.get(position);
		setData(position, holder, bank);
		return convertView;
	}

	private void setData(int position, ViewHolder holder, Bank bank) {
		holder.bankname.setText(bank.getName());
		holder.allitem.setTag(bank);
		holder.allitem.setOnClickListener(this);

	}

	private void findView(View view, ViewHolder holder) {
		holder.allitem = view.findViewById(R.id.allitem);
		holder.bankname = (TextView) view.findViewById(R.id.bankname);
	}

	private static class ViewHolder {
		TextView bankname;
		View allitem;
	}

	@Override
	public void onClick(View v) {
		// Only allitem clicks are handled, since setData registers this adapter on that view
		// alone.
		switch (v.getId()) {
		case R.id.allitem:
			Bank bank = (Bank) v.getTag();
			bankActivity.setBank(bank);
			break;
		default:
			break;
		}
	}
}
