/*
 * Binds cart lines, each a Cart.ChildItem, to a row with an image, name, price, unit, quantity
 * stepper and checkbox inside CartActivity. Quantity taps update the row at once and report the
 * new count to the activity through modGoodsCount. Checkbox taps flip the item's flag, redraw the
 * list and call setDelCheck. Tapping the image opens GoodsDtlActivity with the item's key id and
 * merchant id. The context is cast to both CartActivity and BaseActivity, so it must be both.
 */
package com.welvatro.zlg.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_FrameWork.view.RoundedImageView;
import com.welvatro.zlg.BaseActivity;
import com.welvatro.zlg.BaseAdapter;
import com.welvatro.zlg.R;
import com.welvatro.zlg.activity.CartActivity;
import com.welvatro.zlg.activity.GoodsDtlActivity;
import com.welvatro.zlg.model.Cart;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomImageUtil;

public class CartAdapter extends BaseAdapter {

	HemaButtonDialog dialog;
	/**
	 * Read by getView, where 1 and 2 are the values it checks.
	 */
	private int type=1;
	private Context mContext;
	private ArrayList<Cart.ChildItem> cartChildren;

	public CartAdapter(Context mContext, ArrayList<Cart.ChildItem> cartChildren, int type) {
		super(mContext);
		this.mContext = mContext;
		this.type  = type;
		this.cartChildren = cartChildren;
	}

	@Override
	public int getCount() {
		// A null or empty list gives 1 for the placeholder row.
		return (cartChildren == null ? 0 : cartChildren.size()) == 0 ? 1
				: cartChildren.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public boolean isEmpty() {
		return (cartChildren == null ? 0  : cartChildren.size()) == 0;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Takes effect at the next getView, so the caller has to refresh the list itself.
	 */
	public void setType(int type){
		this.type=type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isEmpty())
			return getEmptyView(parent);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_goods_info, null);
			findView(convertView, holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set again on each bind because the row may be a recycled one.
		holder.ll_count.setVisibility(View.VISIBLE);
		if(type==1)
			holder.checkbox.setVisibility(View.GONE);
		else if(type==2)
			holder.checkbox.setVisibility(View.VISIBLE);
		setData(convertView, position, holder);
		return convertView;
	}
	
	private void setData(View convertView,final int position,final ViewHolder holder) {
		if(cartChildren==null){
			return;
		}
		final Cart.ChildItem childItem=cartChildren.get(position);
		// Loaded through the activity's shared imageWorker at 180 by 180; a malformed URL only
		// prints the stack trace and leaves the image view as it was.
		try {
			((BaseActivity)mContext).imageWorker.loadImage(new ImageTask(holder.img,
			new URL(childItem.getimgurl()), mContext, new XtomImageTask.Size(180, 180)));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		holder.img.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent itDtl = new Intent(mContext, GoodsDtlActivity.class);
				itDtl.putExtra("id",
						childItem.getkeyid());
				itDtl.putExtra("merchant_id",
						childItem.getmerchant_id());
				mContext.startActivity(itDtl);
			}
		});
		holder.name.setText(childItem.getname());
		holder.price.setText(childItem.getprice());
		holder.unit.setText("元/"+childItem.getunit());
		// A missing buy count shows as 1, and a non-numeric one makes parseInt throw.
		Integer buynum = 1;
		String countStr =childItem.getbuycount();
		if(null!=countStr){
			buynum = Integer.parseInt(countStr);
		}
		holder.buyamount.setText(""+buynum);
		// Minus starts disabled at 1 or below, so this row's stepper cannot go below 1 from its
		// first value.
		if (buynum <= 1) {
			holder.jj.setEnabled(false);
		}else{
			holder.jj.setEnabled(true);
		}
		
		// The count lives in both buttons' tags, so repeated taps build on the last value without a
		// rebind. For example, tag 2 plus a tap shows 3, stores 3 in both and reports 3 to the
		// activity, and the plus tap enables minus again.
		holder.pp.setTag(buynum);
		holder.pp.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				int num =  (Integer) v.getTag();
				num++;
				holder.buyamount.setText(num + "");
				holder.pp.setTag(num);
				holder.jj.setTag(num);
				holder.jj.setEnabled(true);
				((CartActivity)mContext).modGoodsCount(childItem.getid(),num,position);
			}
			
		});
		
		holder.jj.setTag(buynum);
		holder.jj.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				int num =  (Integer) v.getTag();
				num--;
				// Example: tag 2 and a tap shows 1 and disables minus; a later plus tap enables it
				// again.
				if (num <= 1) {
					holder.jj.setEnabled(false);
				}
				holder.buyamount.setText(num + "");
				holder.jj.setTag(num);
				holder.pp.setTag(num);
				((CartActivity)mContext).modGoodsCount(childItem.getid(),num,position);
			}
			
		});
		holder.checkbox.setVisibility(View.VISIBLE);
		holder.checkbox.setChecked(childItem.getChecked());
		holder.checkbox.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The model flag flips before the redraw, so the rebind reads the new value.
				childItem.setChecked(!childItem.getChecked());
				CartAdapter.this.notifyDataSetChanged();
				((CartActivity)mContext).setDelCheck(position, childItem);
			}
			
		});
		
		// The last row gets no divider below it.
		if(position==cartChildren.size()-1){
			holder.div_line.setVisibility(View.GONE);
		}else{
			holder.div_line.setVisibility(View.VISIBLE);
		}
	}

	private void findView(View convertView, ViewHolder holder) {
		holder.checkbox = (CheckBox) convertView
				.findViewById(R.id.del_checkbox);
		holder.img = (RoundedImageView) convertView.findViewById(R.id.img);
		holder.name = (TextView) convertView.findViewById(R.id.goods_name_tv);
		holder.unit = (TextView) convertView.findViewById(R.id.goods_unit_tv);
		holder.price = (TextView) convertView.findViewById(R.id.goods_price_tv);
		holder.jj = (TextView) convertView.findViewById(R.id.jj_tv);
		holder.pp = (TextView) convertView.findViewById(R.id.pp_tv);
		holder.buyamount = (TextView) convertView.findViewById(R.id.count_tv);
		holder.ll_count = (LinearLayout) convertView
				.findViewById(R.id.goods_acount_inshopcart_lay);
		holder.div_line = convertView.findViewById(R.id.div_line);
	}

	private class ViewHolder {
		private CheckBox checkbox;
		private RoundedImageView img;
		private TextView name;
		private TextView unit;
		private TextView price;
		private TextView jj;
		private TextView pp;
		private TextView buyamount;
		private LinearLayout ll_count;
        private View div_line;
	}
	
	private class ImageTask extends XtomImageTask {

		public ImageTask(ImageView imageView, String imgPath, Object options,
				XtomImageTask.Size size) {
			super(imageView, imgPath, options, size);
		}

		public ImageTask(ImageView imageView, URL imgUrl, Object options,
				XtomImageTask.Size size) {
			super(imageView, imgUrl, options, size);
		}

		@Override
		public void setBitmap(Bitmap bitmap) {
			
			// Corners are rounded with a radius of 8 before the bitmap is handed to the view.
			bitmap = XtomImageUtil.getRoundedCornerBitmap(bitmap, 8.0F);
			super.setBitmap(bitmap);
		}

		@Override
		public void failed() {
			super.failed();
			// On failure the default image replaces whatever the view showed.
			imageView.setImageResource(R.drawable.default_img_mid);
		}
	}
}
