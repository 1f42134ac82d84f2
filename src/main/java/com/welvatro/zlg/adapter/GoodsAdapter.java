/*
 * Shows goods in rows of the griditem_bestgoods layout and decides what taps do from the mode
 * number type. In mode 2 a checkbox is shown, and row and checkbox taps toggle the item's check
 * flag and report it to a CollectActivity; in other modes a row tap opens the goods detail screen.
 * Modes 3 and 4 show an icon whose tap opens the edit screen or starts a cart check through a
 * GoodsListActivity. Images load through an XtomImageWorker and fall back to a default image. A
 * null or empty list counts as one slot, and getView returns the base adapter's empty view for it.
 */
package com.welvatro.zlg.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.zlg.BaseActivity;
import com.welvatro.zlg.BaseAdapter;
import com.welvatro.zlg.BaseUtil;
import com.welvatro.zlg.R;
import com.welvatro.zlg.activity.CollectActivity;
import com.welvatro.zlg.activity.GoodsDtlActivity;
import com.welvatro.zlg.activity.GoodsEditActivity;
import com.welvatro.zlg.activity.GoodsListActivity;
import com.welvatro.zlg.activity.LoginActivity;
import com.welvatro.zlg.model.Goods;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.image.load.XtomImageWorker;

public class GoodsAdapter extends BaseAdapter{
	private Context mContext;
	public ArrayList<Goods> goods;
	private XtomImageWorker iWorker;

	/**
	 * Read on every bind and click; 2, 3 and 4 each change the checkbox, icon or tap handling in
	 * setData.
	 */
	public int type;
	public GoodsAdapter(Context mContext, ArrayList<Goods> goods, int type) {
		super(mContext);
		this.mContext = mContext;
		this.goods = goods;
		iWorker = new XtomImageWorker(mContext);
		this.type = type;
	}
	
	/**
	 * Only swaps the list reference; the list redraws after the caller calls notifyDataSetChanged.
	 */
	public void setGoods(ArrayList<Goods> goods){
		this.goods = goods;
	}

	@Override
	public int getCount() {
		return (goods == null || goods.size()==0)?1:goods.size();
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
	public boolean isEmpty() {
		int count = goods == null ? 0 : goods.size();
		return count == 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (isEmpty()) {
			return getEmptyView(parent);
		} else {
			if(view == null){
				view = LayoutInflater.from(mContext).inflate(R.layout.griditem_bestgoods, null);
				ViewHolder holder = new ViewHolder();
				findView(view, holder);
				view.setTag(R.id.TAG_VIEWHOLDER, holder);
			}
			setData(position, view);
			return view;
		}
	}

	private void setData(final int position, View view) {
		// position is captured as final, so the listeners report the index this row was bound for;
		// each bind replaces the listeners of a recycled row.
		final Goods good = goods.get(position);
		ViewHolder holder = (ViewHolder)view.getTag(R.id.TAG_VIEWHOLDER);
		try {
			// A malformed URL never reaches the worker, and the catch shows the default image
			// instead; ImageTask.failed covers loads that fail later.
			iWorker.loadImage(new ImageTask(holder.goods_img, new URL(good.getImgurl()), mContext));
		} catch (MalformedURLException e) {
			holder.goods_img.setImageResource(R.drawable.default_img_mid);
			e.printStackTrace();
		}
		if(type == 2){
			holder.checkbox.setVisibility(View.VISIBLE);
		}else{
			holder.checkbox.setVisibility(View.GONE);
		}
		holder.goods_name.setText(good.getName());
		holder.goods_price.setText(good.getPrice());
		holder.goods_unit.setText("元/"+good.getUnit());
		// Set from the model on every bind, so a recycled checkbox shows this item's flag and not
		// the previous item's.
		holder.checkbox.setChecked(good.isCheck());
		holder.checkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the model flag, and notifyDataSetChanged rebinds rows so the checkbox
				// matches the model; the CollectActivity cast relies on mode 2, the only mode
				// where the checkbox is visible.
				good.setCheck(!good.isCheck());
				notifyDataSetChanged();
				((CollectActivity)mContext).setDelCheck(position,good);
			}
		});
		// The plain tag holds the bound Goods while the holder stays under TAG_VIEWHOLDER, so the
		// click handler reads the item of the current binding.
		view.setTag(good);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Goods good = (Goods)v.getTag();
				if(2 != type){
					Intent itDtl = new Intent(mContext,GoodsDtlActivity.class);
					itDtl.putExtra("id", good.getId());
					itDtl.putExtra("merchant_id", good.getMerchant_id());
					mContext.startActivity(itDtl);
				}else{
					good.setCheck(!good.isCheck());
					notifyDataSetChanged();
					((CollectActivity)mContext).setDelCheck(position,good);
				}
			}
		});
		if(type == 3){
			holder.edit_img.setVisibility(View.VISIBLE);
			holder.edit_img.setBackgroundResource(R.drawable.edit_red);
		}else if(type == 4){
			holder.edit_img.setVisibility(View.VISIBLE);
			holder.edit_img.setBackgroundResource(R.drawable.shopping_cart_1);
		}else{
			// INVISIBLE keeps the icon's space in the layout for every other mode.
			holder.edit_img.setVisibility(View.INVISIBLE);
		}
		
		holder.edit_img.setTag(good);
		holder.edit_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Goods curGoods = (Goods)v.getTag();
				// Modes 3 and 4 need the context to be a GoodsListActivity. The edit result comes
				// back under GoodsListActivity.REQUEST_EDIT.
				if(type == 3){
					Intent intent = new Intent(mContext,GoodsEditActivity.class);
					intent.putExtra("goods",curGoods);
					((GoodsListActivity)mContext).startActivityForResult(intent, GoodsListActivity.REQUEST_EDIT);
				}else if(type == 4){
					((GoodsListActivity)mContext).setGoods(curGoods);
					// Logged-in users get cartVerify with their token and the item's merchant id;
					// everyone else is sent to the login screen.
					if(BaseUtil.isLogin()){
						((GoodsListActivity)mContext).getNetWorker().cartVerify(((BaseActivity)mContext).getApplicationContext().getCurrentUser().getToken(), curGoods.getMerchant_id());
					}else{
						Intent itCart = new Intent(mContext,LoginActivity.class);
						mContext.startActivity(itCart);
					}
				}
			}
		});
		
	}
	
	private void findView(View view, ViewHolder holder) {
		holder.select_img=(ImageView)view.findViewById(R.id.select_img);
		holder.goods_img = (ImageView)view.findViewById(R.id.good_img);
		holder.edit_img = (ImageView)view.findViewById(R.id.edit_img);
		holder.goods_name = (TextView)view.findViewById(R.id.good_name);
		holder.goods_price = (TextView)view.findViewById(R.id.good_price);
		holder.goods_unit = (TextView)view.findViewById(R.id.goods_unit);
		holder.checkbox = (CheckBox)view.findViewById(R.id.checkbox);
	}
	
	private class ImageTask extends XtomImageTask {

		public ImageTask(ImageView imageView, String path, Object context) {
			super(imageView, path, context);
		}

		public ImageTask(ImageView imageView, URL url, Object context) {
			super(imageView, url, context);
		}

		/**
		 * Runs the base failure handling first, then puts the default image in the view.
		 */
		@Override
		public void failed() {
			super.failed();
			imageView.setImageResource(R.drawable.default_img_mid);
		}
	}
	
	private class ViewHolder{
		private ImageView select_img,goods_img,edit_img;
		private TextView goods_name,goods_price,goods_unit;
		private CheckBox checkbox;
	}
}
