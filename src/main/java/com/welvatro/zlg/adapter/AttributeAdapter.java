/*
 * Fills a list with one row per attribute, showing its name and value. Each row is inflated once
 * and reused through a view holder stored in the view's tag under TAG_VIEWHOLDER. A null list
 * counts as no rows.
 */
package com.welvatro.zlg.adapter;

import java.util.ArrayList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvatro.zlg.BaseAdapter;
import com.welvatro.zlg.R;
import com.welvatro.zlg.model.Attribute;

/**
 * 商品属性: one row per attribute, its name and its value. No row is shown when there is none.
 */
public class AttributeAdapter extends BaseAdapter {
	private ArrayList<Attribute> attributes;

	public AttributeAdapter(Context mContext, ArrayList<Attribute> attributes) {
		super(mContext);
		this.attributes = attributes;
	}

	@Override
	public int getCount() {
		// A null list gives 0 rows, so getView is never reached with a null list.
		return attributes == null ? 0 : attributes.size();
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
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_attribute, null);
			ViewHolder holder = new ViewHolder();
			holder.name = (TextView) view.findViewById(R.id.tv_name);
			holder.value = (TextView) view.findViewById(R.id.tv_value);
			// Stored under a key id, so the holder does not use up the view's plain tag.
			view.setTag(R.id.TAG_VIEWHOLDER, holder);
		}
		// New and recycled views take the same path here, so every row is bound the same way.
		ViewHolder holder = (ViewHolder) view.getTag(R.id.TAG_VIEWHOLDER);
		Attribute attribute = attributes.get(position);
		holder.name.setText(attribute.getName());
		holder.value.setText(attribute.getValue());
		return view;
	}

	private static class ViewHolder {
		TextView name;
		TextView value;
	}
}
