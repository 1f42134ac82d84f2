/*
 * Shows a list of addresses by name and, when one is tapped, returns it to the hosting
 * AddressSelectActivity as the result and closes that screen. An empty list still reports one row,
 * which getView fills with the base class's empty view. getView inflates and binds each row, and
 * the click listener reads the address back from the row's tag, so binding must set the tag before
 * any tap.
 */
package com.welvatro.zlg.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvatro.zlg.BaseAdapter;
import com.welvatro.zlg.R;
import com.welvatro.zlg.activity.AddressSelectActivity;
import com.welvatro.zlg.model.Address;

import java.util.ArrayList;

public class AddressAadapter extends BaseAdapter{
	private Context mContext;
	private ArrayList<Address> addresses;

	public AddressAadapter(Context mContext, ArrayList<Address> addresses) {
		super(mContext);
		this.mContext = mContext;
		this.addresses = addresses;
	}

	@Override
	public int getCount() {
		// Zero addresses gives a count of 1; that single row is the empty placeholder built in
		// getView.
		return addresses.size() == 0 ? 1 : addresses.size();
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
		if (addresses.size()==0) {
			return getEmptyView(parent);
		}
		if (convertView == null) {
			ViewHolder holder;
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_district,
					null);
			holder = new ViewHolder();
			findHolder(convertView, holder);
			// The holder goes under a keyed tag because the plain tag is taken by the bound
			// address below.
			convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
		}
		Address address = addresses.get(position);
		ViewHolder holder = (ViewHolder) convertView
				.getTag(R.id.TAG_VIEWHOLDER);
		holder.name.setText(address.getName());
		// Set again on every call, so a recycled row hands back the address now at its position,
		// not the one it showed before.
		convertView.setTag(address);
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Address address = (Address) v.getTag();
				// The activity's own intent is reused as the result intent, with the chosen
				// address under "address".
				Intent it = ((AddressSelectActivity)mContext).getIntent();
				it.putExtra("address", address);
				((AddressSelectActivity)mContext).setResult(AddressSelectActivity.RESULT_OK, it);
				((AddressSelectActivity)mContext).finish();
				
			}
		});
		return convertView;
	}
	private void findHolder(View convertView, ViewHolder holder) {
		holder.name = (TextView) convertView.findViewById(R.id.name);

	}
	private class ViewHolder {
		private TextView name;
	}
}
