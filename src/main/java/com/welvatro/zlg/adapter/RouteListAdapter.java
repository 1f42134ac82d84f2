/*
 * Lists routes with their name, time and distance. With a null or empty list it reports one row,
 * which getView fills with the base class's empty view, so a placeholder shows instead of a blank
 * list. Rows with data are inflated once and reused through a holder kept under TAG_VIEWHOLDER.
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
import com.welvatro.zlg.model.Route;

/**
 * 路线列表: name, time and distance of each route; with no route the one row is the empty view.
 */
public class RouteListAdapter extends BaseAdapter {
	private ArrayList<Route> routes;

	public RouteListAdapter(Context mContext, ArrayList<Route> routes) {
		super(mContext);
		this.routes = routes;
	}

	@Override
	public int getCount() {
		// Example: null or 0 routes give 1, the placeholder row, while 3 routes give 3.
		return isEmpty() ? 1 : routes.size();
	}

	@Override
	public boolean isEmpty() {
		// Both getCount and getView use this test, so they always agree on when the single
		// placeholder row is shown.
		return routes == null || routes.size() == 0;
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
			// The recycled view is not reused for the placeholder row.
			return getEmptyView(parent);
		}
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_route, null);
			ViewHolder holder = new ViewHolder();
			holder.name = (TextView) view.findViewById(R.id.tv_name);
			holder.time = (TextView) view.findViewById(R.id.tv_time);
			holder.distance = (TextView) view.findViewById(R.id.tv_distance);
			view.setTag(R.id.TAG_VIEWHOLDER, holder);
		}
		ViewHolder holder = (ViewHolder) view.getTag(R.id.TAG_VIEWHOLDER);
		Route route = routes.get(position);
		holder.name.setText(route.getName());
		holder.time.setText(route.getTime());
		holder.distance.setText(route.getDistance());
		return view;
	}

	private static class ViewHolder {
		TextView name;
		TextView time;
		TextView distance;
	}
}
