/*
 * Pages full-size ImageViews built in code for a list of AdImage, loaded through the activity's
 * loadImage, with at most 20 pages. Each view is tagged with its position, its URL and its
 * AdImage; clicks and primary-page changes are only logged. A null or empty list gives zero pages.
 */
package com.welvatro.zlg.adapter;

import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvatro.zlg.BaseFragmentActivity;
import com.welvatro.zlg.R;
import com.welvatro.zlg.model.AdImage;

import java.util.ArrayList;

public class ImgViewPagerAdapter extends PagerAdapter {
	private BaseFragmentActivity mContext;
	private ArrayList<AdImage> imgs;

	public ImgViewPagerAdapter(BaseFragmentActivity context,
			ArrayList<AdImage> list) {
		this.mContext = context;
		imgs = list;
	}

	/**
	 * Replaces the list only; the pager picks up the new count after notifyDataSetChanged is
	 * called on this adapter.
	 */
	public void setimages(ArrayList<AdImage> imgs) {
		this.imgs = imgs;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		ImageView sameview = (ImageView) object;
		// The bitmap is cleared before removal, so the detached view no longer holds the image.
		sameview.setImageBitmap(null);
		container.removeView(sameview);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Built with the application context rather than the activity.
		ImageView mView = new ImageView(mContext.getMyApplication());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mView.setLayoutParams(params);
		mView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mView.setTag(R.id.pic_position, position);
		mView.setOnClickListener(imgOnClickListener);
		if (imgs != null) {
			// position stays below imgs.size() because getCount never exceeds it.
			String imgpath = imgs.get(position).getImgurl();
			mView.setTag(R.id.img_url, imgpath);
			mView.setTag(R.id.TAG, imgs.get(position));
			mContext.loadImage(imgpath, mView);
		} else {
			mView.setImageResource(R.drawable.default_img_big);
			mView.setTag(R.id.viewpage_noimg, 1);
		}
		container.addView(mView);
		return mView;
	}

	private View.OnClickListener imgOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The ad is read back from the TAG key set in instantiateItem and is only logged.
			AdImage advimg = (AdImage) v.getTag(R.id.TAG);
			Log.w("mlp", "imgonclicklistener  v = " + v + ", advimg=" + advimg);
		}
	};

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		Log.w("mlp", "setPrimaryItem  position=" + position);
	}

	@Override
	public int getCount() {
		if (imgs == null || imgs.isEmpty()) {
			return 0;
		}
		// Caps the page count at 20; for example, 25 images give 20 pages and 7 give 7.
		return imgs.size() > 20 ? 20 : imgs.size();
	}

}
