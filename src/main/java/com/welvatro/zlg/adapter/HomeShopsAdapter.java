/*
 * Backs a grid of shop cards, with a single empty-view cell standing in when there are no shops.
 * Each card shows the shop's name, monthly sales, delivery fee, free-delivery threshold and
 * opening hours. The shop image loads through the owning activity's imageWorker. A busy overlay is
 * chosen from the shop's lpflag and busyflag and the current time, checked against the opening
 * hours. When a shop is found outside its hours, the adapter writes busyflag "1" back into the
 * shared Shops object, and the click listener later reads that flag to decide whether the goods
 * list may open.
 */
package com.welvatro.zlg.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvatro.zlg.BaseAdapter;
import com.welvatro.zlg.BaseUtil;
import com.welvatro.zlg.R;
import com.welvatro.zlg.activity.GoodsListActivity;
import com.welvatro.zlg.activity.MainActivity;
import com.welvatro.zlg.model.Shops;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import xtom.frame.image.load.XtomImageTask;

public class HomeShopsAdapter extends BaseAdapter{
	private MainActivity activity;
	private Context mContext;
	private ArrayList<Shops> shops;
	private GridView gridView;
	/**
	 * Formats the current time as hours and minutes and is handed to BaseUtil.checkTime together
	 * with the start and end strings, so all three times share one pattern.
	 */
	private DateFormat df = new SimpleDateFormat("HH:mm");
	public HomeShopsAdapter(Context mContext, ArrayList<Shops> shops,GridView gridView,MainActivity activity) {
		super(mContext);
		this.mContext = mContext;
		this.shops = shops;
		this.gridView = gridView;
		this.activity = activity;
	}
	/**
	 * Reports one cell when the list is null or empty, so the grid still has a slot for the empty
	 * view; for example, null gives 1 and three shops give 3.
	 */
	@Override
	public int getCount() {
		int size;
		if(shops==null){
			size = 0;
		}else{
			size = shops.size();
		}
		return size == 0 ? 1 : shops.size();
	}

	/**
	 * getView relies on this to return the base class's empty view instead of binding a shop,
	 * matching the single cell counted in getCount.
	 */
	@Override
	public boolean isEmpty() {
		int size;
		if(shops==null){
			size = 0;
		}else{
			size = shops.size();
		}
		return size == 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	/**
	 * Parses the shop's id string as a long, so a non-numeric id throws NumberFormatException; the
	 * result is 0 while there are no shops.
	 */
	@Override
	public long getItemId(int position) {
		return shops==null||shops.size()<=0?0:Long.valueOf(shops.get(position).getId());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(isEmpty()){
			return getEmptyView(parent);
		}
		// A holder is built only for a freshly inflated view; recycled views keep theirs under
		// TAG_VIEWHOLDER, and setData reads it back from there.
		if(convertView==null){
			ViewHolder holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.griditem_home_shop, null);
			holder.saleCount = (TextView) convertView.findViewById(R.id.sale_count_text);
			holder.shopImg = (ImageView) convertView.findViewById(R.id.shop_img);
			holder.shopName = (TextView) convertView.findViewById(R.id.shop_name_text);
			holder.sendFee = (TextView) convertView.findViewById(R.id.sendfee_text);
			holder.sendFree = (TextView) convertView.findViewById(R.id.send_free_text);
			holder.businessTime = (TextView) convertView.findViewById(R.id.business_time_text);
			holder.layoutBusy = (LinearLayout) convertView.findViewById(R.id.layout_busy);
			// Stored under a keyed tag because the plain tag is taken by the bound Shops in
			// setData.
			convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
		}
		setData(convertView,position);
		return convertView;
	}
	private void setData(View convertView, int position) {
		ViewHolder holder = (ViewHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
		Shops shop= shops.get(position);
		holder.saleCount.setText("月销" + shop.getSalecount() + "单");
		try {
			String path = shop.getImgurl();
			// A null or malformed image path throws MalformedURLException, which falls through to
			// the default image below.
			URL url = new URL(path);
			ImageTask task = new ImageTask(holder.shopImg, url,mContext,gridView);
			activity.imageWorker.loadImage(task);
		} catch (MalformedURLException e) {
			holder.shopImg.setImageResource(R.drawable.default_img_mid);
			e.printStackTrace();
		}
		holder.shopName.setText(shop.getName());
		holder.sendFee.setText(shop.getSendfee());
		String  freeQuota = shop.getPromote_price();
		holder.sendFree.setText("满"+freeQuota+"元免运费");
		String start = shop.getStartdate();
		String end = shop.getEnddate();
		holder.businessTime.setText(start + "-" + end);
		// 如果上班
		if (shop.getLpflag().equals("0")) {
			// Only shops with lpflag "0" reach here; any other lpflag hides the overlay.
			String busyflag = shop.getBusyflag();
			if (busyflag.equals("0")) { // 显示时间是否超时
				Date date = new Date();
				String nowtime = df.format(date);
				// If the current time passes BaseUtil.checkTime against the shop's hours, the
				// overlay is hidden. Otherwise it is shown and busyflag is set to "1" on the
				// shared Shops, so later binds take the busy branch directly and clicks are
				// blocked.
				if (BaseUtil.checkTime(start, end, nowtime, df)) {
					holder.layoutBusy.setVisibility(View.GONE);
				} else {
					holder.layoutBusy.setVisibility(View.VISIBLE);
					shop.setBusyflag("1");
				}
			} else if (busyflag.equals("1")) {// 繁忙需要显示的状态已经发生改变
				holder.layoutBusy.setVisibility(View.VISIBLE);
			}
		} else {
			holder.layoutBusy.setVisibility(View.GONE);
		}
		// The shop is re-tagged on every bind, so a recycled view's listener acts on the shop
		// currently shown, not the one bound when the view was first created.
		convertView.setTag(shop);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Shops merchant = (Shops) v.getTag();
				// Navigation is blocked only when both lpflag is "0" and busyflag is "1"; for
				// example, lpflag "1" opens the list whatever busyflag holds.
				if(!merchant.getLpflag().equals("0")||!merchant.getBusyflag().equals("1")){
					Intent intent = new Intent(mContext,GoodsListActivity.class);
					// The id is sent as an int, so a non-numeric id throws NumberFormatException
					// here.
					intent.putExtra("id", Integer.parseInt(merchant.getId()));
					mContext.startActivity(intent);
				}
			}
		});
	}
	private class ViewHolder{
		TextView saleCount;
		ImageView shopImg;
		TextView shopName;
		TextView sendFee;
		TextView sendFree;
		TextView businessTime;
		LinearLayout layoutBusy;
	}
	/**
	 * When a load fails, it falls back to the mid-size default image, the same one used for a
	 * malformed URL.
	 */
	private class ImageTask extends XtomImageTask {
		public ImageTask(ImageView imageView, URL url, Object context,
				View fatherView) {
			super(imageView, url, context);
		}

		@Override
		public void failed() {
			super.failed();
			imageView.setImageResource(R.drawable.default_img_mid);
		}
	}
}
