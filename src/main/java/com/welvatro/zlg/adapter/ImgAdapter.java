/*
 * Pages a goods item's pictures, loading each one through GoodsDtlActivity's imageWorker; a failed
 * load falls back to the default large image. As in the banner adapter, the constructor builds one
 * non-clickable indicator radio button per page, hiding the group when there is a single page.
 * Tapping a page opens a full-size viewer, passing the whole picture list and that page's
 * position. An empty list yields one default page with no click action.
 */
package com.welvatro.zlg.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.welvatro.zlg.R;
import com.welvatro.zlg.activity.GoodsDtlActivity;
import com.welvatro.zlg.activity.ShowLargeImageActivity;
import com.welvatro.zlg.model.Img;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;

public class ImgAdapter extends PagerAdapter {
	protected Context mContext;
	private ArrayList<Img> infors;
	private View view;
	private RadioGroup mIndicator;// 指引标签
	private int size;// RadioButton的宽度
	private ArrayList<String> imagelist = new ArrayList<String>();

	public ImgAdapter(Context context, ArrayList<Img> infors, View view) {
		this.mContext = context;
		this.infors = infors;
		this.view = view;
		if ((infors != null) && (infors.size() > 0)) {

			// 1、加入图片信息进来
			for (int i = 0; i < infors.size(); i++) {
				// Keeps the big-image URLs in page order.
				imagelist.add(i, infors.get(i).getImgurlbig());
			}

		}
		init();
	}

	/**
	 * 
	 * 初始化指示标签
	 */
	private void init() {
		// Sets the height of the indicator buttons and the base for their widths: each button is
		// twice this wide except the last, which is this wide once.
		size = ((BitmapDrawable) mContext.getResources().getDrawable(
				R.drawable.img_radio_s)).getBitmap().getWidth();
		mIndicator = (RadioGroup) view.findViewById(R.id.radiogroup);
		// Cleared first so rebuilding against the same view does not add a second set of buttons.
		mIndicator.removeAllViews();
		if (getCount() > 1) {
			for (int i = 0; i < getCount(); i++) {
				RadioButton radioButton = new RadioButton(mContext);
				radioButton.setButtonDrawable(R.drawable.ad_show_indicator);
				radioButton.setId(i);
				radioButton.setClickable(false);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						i == getCount() - 1 ? size : size * 2, size);
				radioButton.setLayoutParams(params);
				if (0 == i) {
					radioButton.setChecked(true);
				}
				mIndicator.addView(radioButton);
			}
		} else {
			mIndicator.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View mView = LayoutInflater.from(mContext).inflate(
				R.layout.viewpager_imageview2, null);
		// 1、找到布局中的控件
		ImageView imageview = (ImageView) mView.findViewById(R.id.imageview);
		ViewGroup.LayoutParams params = imageview.getLayoutParams();
		// Copies the declared width into the height so the picture is square when the layout gives
		// a fixed width; a MATCH_PARENT or WRAP_CONTENT width copies that constant instead.
		params.height = params.width;
		if (isEmpty()) {
			imageview.setImageResource(R.drawable.default_img_big);
		} else {
			// A null, empty or literal "null" URL skips loading and keeps the default image.
			if (infors.get(position).getImgurl() == null
					|| "".equals(infors.get(position).getImgurl())
					|| "null".equals(infors.get(position).getImgurl())) {
				imageview.setImageResource(R.drawable.default_img_big);
			} else {
				try {
					URL url = new URL(infors.get(position).getImgurl());
					((GoodsDtlActivity) mContext).imageWorker
							.loadImage(new ImageTask(imageview, url, mContext));
				} catch (IOException e) {
					imageview.setImageResource(R.drawable.default_img_big);
				}
			}

			// 2、设置点击事件
			mView.setTag(R.id.TAG, position);
			// The listener is created per page but reads the page index back from the tag.
			mView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int whichimg = (Integer) v.getTag(R.id.TAG);
					Intent intent = new Intent();
					intent.setClass(mContext, ShowLargeImageActivity.class);
					// ArrayList resolves to the Serializable overload, so every Img must be
					// serializable when the intent is delivered.
					intent.putExtra("imgs", infors);
					// Sent one-based, so the first page sends 1.
					intent.putExtra("position", whichimg + 1);
					mContext.startActivity(intent);
				}
			});

		}
		// Pages left behind are removed, so the child index is not the page index; the pager places
		// each page by its position.
		container.addView(mView);

		return mView;
	}

	@Override
	public int getCount() {
		// Returns 1 for a null or empty list, which also makes init hide the indicator.
		return infors == null || infors.size() == 0 ? 1 : infors.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	private boolean isEmpty() {
		return !(infors != null && infors.size() != 0);
	}

	public ViewGroup getIndicator() {
		return mIndicator;
	}

	/**
	 * Unlike the base task, a failed load leaves the default large image in place of a blank view.
	 */
	private class ImageTask extends XtomImageTask {

		public ImageTask(ImageView imageView, String path, Object context) {
			super(imageView, path, context);
		}

		public ImageTask(ImageView imageView, URL url, Object context) {
			super(imageView, url, context);
		}

		@Override
		public void failed() {
			super.failed();
			imageView.setImageResource(R.drawable.default_img_big);
		}
	}
}
