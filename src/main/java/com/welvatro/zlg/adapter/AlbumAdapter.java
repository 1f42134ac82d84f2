/*
 * Backs a grid of image files from one directory and tracks which ones the user picks, as full
 * paths in mSelectedImage. The hosting AlbumActivity's model field sets the mode. In mode 0 a tap
 * adds the image and calls selectOK at once; in mode 1 each tap toggles the image and shows a
 * selection mark. Callers change the folder with setDirPath and setDatas, and neither refreshes
 * the grid by itself.
 */
package com.welvatro.zlg.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.welvatro.hm_FrameWork.album.ImageLoader;
import com.welvatro.zlg.R;
import com.welvatro.zlg.activity.AlbumActivity;

import java.util.ArrayList;
import java.util.List;

import xtom.frame.util.XtomToastUtil;

public class AlbumAdapter extends BaseAdapter{

	private Context mContext;
	private List<String> mImgs;
	private String mDirPath;
	/**
	 * Entries are directory plus "/" plus file name, so the same file name in two folders counts
	 * as two picks, and picks stay in the list when the folder changes.
	 */
	public ArrayList<String> mSelectedImage=new ArrayList<String>();
	/**
	 * Caps how many images mode 1 can hold; zero or less means no cap.
	 */
	private int limitCount;
	
	public AlbumAdapter(Context context,List<String> mDatas,String dirPath,int limitCount){
		this.mContext=context;
		this.mImgs=mDatas;
		this.mDirPath=dirPath;
		this.limitCount=limitCount;
	}
	
	public void setDatas(List<String> datas) {
		this.mImgs = datas;
	}
	
	public void setDirPath(String dirPath) {
		this.mDirPath = dirPath;
	}
	
	public int getCount() {
		return mImgs.size();
	}

	public Object getItem(int position) {
		return mImgs.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		final String item=mImgs.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.album_grid_item, null);
			holder.id_item_image=(ImageView)convertView.findViewById(R.id.id_item_image);
			holder.id_item_select=(ImageButton)convertView.findViewById(R.id.id_item_select);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder)convertView.getTag();
		}
		// 重置状态
		holder.id_item_image.setImageResource(R.drawable.album_pictures_no);
		holder.id_item_select.setImageResource(R.drawable.album_picture_unselected);
		holder.id_item_image.setColorFilter(null);
		// The selection mark shows in multi-pick mode only.
		holder.id_item_select.setVisibility(((AlbumActivity)mContext).model==1 ? View.VISIBLE : View.INVISIBLE);
		
		// Built the same way as the click handler's paths, so contains() finds images picked
		// earlier when this cell is bound again.
		String path=mDirPath+"/"+item;
		// 已选择的图片
		if (mSelectedImage.contains(path)) {
			holder.id_item_select.setImageResource(R.drawable.album_pictures_selected);
			holder.id_item_image.setColorFilter(Color.parseColor("#77000000"));
		}
		
		ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(
				path, holder.id_item_image);
		
		holder.id_item_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// In mode 0 the path is added without checking the limit or earlier picks, and
				// selectOK is then called on the activity.
				if(((AlbumActivity)mContext).model==0){
					mSelectedImage.add(mDirPath+"/"+item);
					((AlbumActivity)mContext).selectOK();
				}else if(((AlbumActivity)mContext).model==1){
					// 已经选择过该图片
					if (mSelectedImage.contains(mDirPath+"/"+item)) {
						// Un-picking clears the mark and the dark overlay on this cell at once,
						// without redrawing the grid.
						mSelectedImage.remove(mDirPath+"/"+item);
						holder.id_item_select
								.setImageResource(R.drawable.album_picture_unselected);
						holder.id_item_image.setColorFilter(null);
					}
					// 未选择该图片
					else {
						// Example: with limitCount 3 and three paths picked, a tap on a fourth
						// image shows the limit toast and returns without adding it.
						if(limitCount>0){
							int num=mSelectedImage.size();
							if(num>=limitCount){
								XtomToastUtil.showShortToast(mContext, "最多只能选择"+limitCount+"张图片哦。");
								return;
							}
						}
						mSelectedImage.add(mDirPath+"/"+item);
						holder.id_item_select
								.setImageResource(R.drawable.album_pictures_selected);
						holder.id_item_image.setColorFilter(Color
								.parseColor("#77000000"));
					}
				}
				
			}
			
		});
		
		return convertView;
	}
	
	public class ViewHolder{
		ImageView id_item_image;
		ImageButton id_item_select;
	}
	
}
