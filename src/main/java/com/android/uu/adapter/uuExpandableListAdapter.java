/*
 * Every group and child method returns zero, null or false, so on its own this adapter lists
 * nothing; its real output is the placeholder from getEmptyView. That method inflates one row
 * sized to the parent and shows either the stored empty message or, when failtype is -4, a
 * no-network image with a fixed message. It keeps the TextView it built, so setEmptyString and
 * setFailtype can change a placeholder already on screen; before any getEmptyView call they only
 * store the value.
 */
package com.android.uu.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.android.uu.R;
import com.android.uu.utils.uuUtils;

public class uuExpandableListAdapter extends BaseExpandableListAdapter {
	
	private Context mContext;
	
	/**
	 * Default placeholder text; setEmptyString replaces it.
	 */
	private String emptyString = "列表为空";
	
	/**
	 * TextView from the most recent getEmptyView call; null until then, so both setters check it
	 * before use.
	 */
	private TextView emptyTextView;  
	
	/**
	 * Starts at 0; only the value -4 changes what the placeholder shows.
	 */
	private int failtype;
	public uuExpandableListAdapter(Context context) {
		mContext = context;
	}
	/**
	 * 0 : Empty
	 * @see {@link #isEmpty()}
	 */
	protected static final int VIEWTYPE_EMPTY = 0;
	/**
	 * 1 : Normal
	 * @see {@link #isEmpty()}
	 */
	protected static final int VIEWTYPE_NORMAL = 1;
	@Override
	public int getGroupCount() {
		return 0;
	}

	@Override
	public int getGroupType(int groupPosition) {
		// All groups share one type at a time, chosen by isEmpty(); the values 0 and 1 fit the
		// count of 2 returned below.
		return isEmpty() ? VIEWTYPE_EMPTY : VIEWTYPE_NORMAL;
	}

	@Override
	public int getGroupTypeCount() {
		 return 2;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		 return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
		return null;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isExpanded,View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	public View getEmptyView(ViewGroup parent) {
		View emptyView =LayoutInflater.from(mContext).inflate(R.layout.uulistitem_empty_base,null);
		emptyTextView =  (TextView)emptyView.findViewById(R.id.textview);  
		emptyTextView.setText(emptyString);
		//网络不给力的时候 (-4)
		if(failtype == -4){
			Drawable img = mContext.getResources().getDrawable(R.drawable.img_nonetwork);
	        img.setBounds(0,0,img.getMinimumWidth(),img.getMinimumHeight());
	        // 20 dp converted to pixels for the gap between the image above and the text.
	        emptyTextView.setCompoundDrawablePadding(uuUtils.dip2px(mContext, 20.0f));
	        emptyTextView.setCompoundDrawables(null, img, null, null);
			emptyTextView.setText("网络不给力撒，请到有网的条件下浏览");
		}else{
			emptyTextView.setText(emptyString);
	        emptyTextView.setCompoundDrawables(null,null,null,null);
		}
		// The row takes the parent's full size so the placeholder fills the list area; before
		// layout both values are 0.
		int height = parent.getHeight();
		int width = parent.getWidth();
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, height);  
		emptyView.setLayoutParams(params); 
		emptyView.setClickable(false);
		return emptyView;  
	}
	
	public void setEmptyString(String str){
		if (emptyTextView != null) {
			emptyTextView.setText(str);
		}
		this.emptyString = str;
	}
	
	
	public void setEmptyString(int resid){
		// Routes through the String overload so a placeholder already shown updates too.
		emptyString = mContext.getResources().getString(resid);
		setEmptyString(emptyString);
	} 
	
	public void setFailtype(int failtype) {
		// Stored even when no view exists yet, so the next getEmptyView makes the same choice.
		this.failtype = failtype;
		if (emptyTextView != null) {
			//网络不给力的时候 (-4)
			if(failtype == -4){
				Drawable img = mContext.getResources().getDrawable(R.drawable.img_nonetwork);
				img.setBounds(0,0,img.getMinimumWidth(),img.getMinimumHeight());
				emptyTextView.setCompoundDrawablePadding(uuUtils.dip2px(mContext, 20.0f));
				emptyTextView.setCompoundDrawables(null, img, null, null);
				emptyTextView.setText("网络不给力撒，请到有网的条件下浏览");
			}else{
				emptyTextView.setText(emptyString);
				emptyTextView.setCompoundDrawables(null,null,null,null);
			}
		}
		
	}
}
