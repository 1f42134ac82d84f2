/*
 * Lists saved addresses with name, phone and full address, in one of two modes chosen by type.
 * Type 1 shows an arrow and opens AddressModiActivity to edit the tapped address, expecting a
 * result under AddressActivity.REQUEST_EDIT. Type 2 runs inside DeliveryWayActivity: send type "1"
 * fixes the first address as the result, while send type "2" lets the user tick one address. A
 * null or empty list reports one row, and getView returns the base class's empty view for it.
 */
package com.welvatro.zlg.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvatro.zlg.BaseActivity;
import com.welvatro.zlg.BaseAdapter;
import com.welvatro.zlg.R;
import com.welvatro.zlg.activity.AddressActivity;
import com.welvatro.zlg.activity.AddressModiActivity;
import com.welvatro.zlg.activity.DeliveryWayActivity;
import com.welvatro.zlg.model.Address;

import java.util.ArrayList;

public class AddressAdapter extends BaseAdapter {
	private BaseActivity mActivity;
	private ArrayList<Address> addresses;
	/**
	 * 1 for edit mode, 2 for delivery choice; any other value shows only the text, and taps do
	 * nothing.
	 */
	private int type = 0;
	public AddressAdapter(BaseActivity activity, ArrayList<Address> addresses, int type) {
		super(activity);
		this.mActivity = activity;
		this.addresses = addresses;
		this.type = type;
	}

	@Override
	public int getCount() {
		// A null or empty list gives a count of 1 for the placeholder row; otherwise there is one
		// row per address.
		return (addresses == null ? 0 : addresses.size()) == 0 ? 1 : addresses
				.size();
	}
	
	@Override
	public boolean isEmpty() {
		return (addresses == null ? 0 : addresses.size()) == 0;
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
	public View getView(final  int position, View convertView, ViewGroup parent) {
		// Checked first so the placeholder row never reaches setData, which indexes the list.
		if (isEmpty())
			return getEmptyView(parent);
		if (convertView == null) {
			ViewHolder viewholder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.listitem_address, null);
			viewholder.layout = (LinearLayout) convertView.findViewById(R.id.address_list_lay);
			viewholder.phoneText = (TextView) convertView
					.findViewById(R.id.phone_tv);
			viewholder.nameText = (TextView) convertView
					.findViewById(R.id.name_tv);
			viewholder.addressText = (TextView) convertView
					.findViewById(R.id.address_tv);
			viewholder.rightImage = (ImageView) convertView
					.findViewById(R.id.right_iv);
			convertView.setTag(viewholder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		setData(position, holder);
		return convertView;
	}
	
	private void setData(final int position, ViewHolder holder){
		holder.nameText.setText(addresses.get(position).getName());
		holder.phoneText.setText(addresses.get(position).gettel());
		holder.addressText.setText(addresses.get(position).getAddress());

        if (1 == type) {
            holder.rightImage.setImageResource(R.drawable.right_arrow);
        } else if (2 == type) {
        	// With send type "1" the icon is hidden, and every binding passes the first address to
        	// the activity, whatever position is being bound.
        	if("1".equals(((DeliveryWayActivity)mContext).getSendType())){
        		holder.rightImage.setVisibility(View.GONE);
        		((DeliveryWayActivity)mContext).setResultAddress(addresses.get(0));
        	}else{
        		holder.rightImage.setVisibility(View.VISIBLE);
        		// The icon follows each address's checked flag, which the activity updates through
        		// setAddressCheck.
        		if (addresses.get(position).getChecked()) {
        			holder.rightImage.setImageResource(R.drawable.select_y_red);
        		} else {
        			holder.rightImage.setImageResource(R.drawable.select_n);
        		}
        	}
		}

		
		holder.layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (1 == type) {
                    Intent intent = new Intent(mContext, AddressModiActivity.class);
					intent.putExtra("address", addresses.get(position));
					// The "type" extra of 1 goes along with the address being edited.
					intent.putExtra("type", 1);
					mActivity.startActivityForResult(intent,
							AddressActivity.REQUEST_EDIT);
				} else if (2 == type) {
					DeliveryWayActivity activity = (DeliveryWayActivity)mContext;
					// Taps change the selection only under send type "2"; the list is then redrawn
					// so the icons follow the new checked flags.
					if (activity.getSendType().equals("2")) {
						activity.setResultAddress(addresses.get(position));
						activity.setAddressCheck(position);
						AddressAdapter.this.notifyDataSetChanged();
					}
				}
				
			}
		});
		
	}
	private class ViewHolder { 
		TextView phoneText;
		TextView nameText;
		TextView addressText;
		ImageView rightImage;
		LinearLayout layout;
	}
	
}
