/*
 * Lists shops by name and address for a BaseActivity. A null or empty list still yields one row,
 * which getView fills with the base adapter's empty view. Real rows inflate listitem_shop_address
 * only when no recycled view is passed in, keep child views in a ViewHolder on the view's plain
 * tag, and setData fills them and toggles the divider.
 */
package com.welvatro.zlg.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.zlg.BaseActivity;
import com.welvatro.zlg.BaseAdapter;
import com.welvatro.zlg.R;
import com.welvatro.zlg.model.Shops;

import java.util.ArrayList;

/**
 * 门店列表适配器
 */
public class ShopsAddressAdapter extends BaseAdapter {

	private BaseActivity mActivity;
	private ArrayList<Shops> shops;
	private int type = 0;

	private class ViewHolder {
		private TextView tvName;
		private TextView tvAddress;
		private ImageView ivSelector;
		private View divLine;
	}

	public ShopsAddressAdapter(BaseActivity activity,
			ArrayList<Shops> shops, int type) {
		super(activity);
		this.mActivity = activity;
		this.shops = shops;
		this.type = type;
	}

	@Override
	public int getCount() {
		int size = shops == null ? 0 : shops.size();
		// One placeholder row when there is no data, e.g. 0 shops gives 1 row.
		return size == 0 ? 1 : shops.size();
	}

	@Override
	public boolean isEmpty() {
		int size = shops == null ? 0 : shops.size();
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
		// Checked first, since the placeholder row has no shop behind it.
		if (isEmpty()) {
			return getEmptyView(parent);
		}

		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.listitem_shop_address, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvAddress = (TextView) convertView
					.findViewById(R.id.tv_address);
			holder.ivSelector = (ImageView) convertView
					.findViewById(R.id.iv_selector);
			holder.divLine = convertView.findViewById(R.id.div_line);
			// setData reads the holder back from this plain tag, so nothing else may overwrite it.
			convertView.setTag(holder);
		}

		setData(position, convertView);
		return convertView;
	}

	private void setData(int position, View convertView) {
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.tvName.setText(shops.get(position).getName());
		holder.tvAddress.setText(shops.get(position).getAddress());
		// The divider is hidden only on the last shop and shown on all others, so a recycled
		// last-row view gets it back; with 4 shops only position 3 hides it.
		if (position == shops.size() - 1) {
			holder.divLine.setVisibility(View.GONE);
		} else {
			holder.divLine.setVisibility(View.VISIBLE);
		}
	}
}
