/*
 * Pages an advertisement banner, with each page's image loaded through MainActivity's imageWorker.
 * The constructor stores the ads and then builds indicator radio buttons inside the group found in
 * the passed view, one per page; the group is hidden when there is only one page. Each page tags
 * its AdImage and opens a screen chosen by the ad's keytype. With no ads, the pager still has one
 * page showing the default large image, with no click action.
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
import com.welvatro.zlg.activity.GoodsListActivity;
import com.welvatro.zlg.activity.MainActivity;
import com.welvatro.zlg.activity.ShowInternetPageActivity;
import com.welvatro.zlg.model.AdImage;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;

public class ImageViewPager1Adapter extends PagerAdapter {
	protected Context mContext;
	private ArrayList<AdImage> infors;
	private View view;
	private RadioGroup mIndicator;// 指引标签
	/**
	 * The indicator buttons take this value as their height. Their widths are twice this value
	 * except the last button, which gets it once; for example, a 10 px width with three pages
	 * gives widths 20, 20 and 10.
	 */
	private int size;// RadioButton的宽度
	private ArrayList<String> imagelist = new ArrayList<String>();

	public ImageViewPager1Adapter(Context context, ArrayList<AdImage> infors,
			View view) {
		this.mContext = context;
		this.infors = infors;
		this.view = view;
		if ((infors != null) && (infors.size() > 0)) {

			// 1、加入图片信息进来
			for (int i = 0; i < infors.size(); i++) {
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
		// The drawable must be a BitmapDrawable, or this cast throws ClassCastException.
		size = ((BitmapDrawable) mContext.getResources().getDrawable(
				R.drawable.img_radio_s)).getBitmap().getWidth();
		mIndicator = (RadioGroup) view.findViewById(R.id.radiogroup);
		// Existing buttons are cleared so that building a new adapter for the same view does not
		// stack a second set of indicators.
		mIndicator.removeAllViews();
		if (getCount() > 1) {
			for (int i = 0; i < getCount(); i++) {
				RadioButton radioButton = new RadioButton(mContext);
				radioButton.setButtonDrawable(R.drawable.ad_show_indicator);
				// Button ids equal page indexes, so RadioGroup.check(position) on the group from
				// getIndicator selects the matching button.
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
			// INVISIBLE keeps the group's layout space while hiding it for a single page.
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
				R.layout.viewpager_imageview3, null);

		// 1、找到布局中的控件
		ImageView imageview = (ImageView) mView.findViewById(R.id.imageview);
		if (isEmpty()) {
			imageview.setImageResource(R.drawable.default_img_big);
		} else {
			// A null, empty or literal "null" URL shows the default image instead of starting a
			// load.
			if ((infors.get(position).getImgurl() == null)
					|| "".equals(infors.get(position).getImgurl())
					|| "null".equals(infors.get(position).getImgurl())) {
				imageview.setImageResource(R.drawable.default_img_big);
			} else {
				try {
					// MalformedURLException is an IOException, so a bad URL lands in the catch
					// below.
					URL url = new URL(infors.get(position).getImgurl());
					((MainActivity) mContext).imageWorker
							.loadImage(new XtomImageTask(imageview, url,
									mContext));
				} catch (IOException e) {
					imageview.setImageResource(R.drawable.default_img_big);
				}
			}

			// 2、设置点击事件
			mView.setTag(R.id.TAG, infors.get(position));
			mView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AdImage ad = (AdImage) v.getTag(R.id.TAG);
					String keyid = ad.getKeyid();
					Intent it = new Intent();
					// A non-numeric keytype throws NumberFormatException when the page is clicked.
					int keytype = Integer.parseInt(ad.getKeytype());
					// keytype 1 opens goods detail with keyid as a String id, 2 opens a web page
					// with keyid as its path, and 3 opens the goods list with keyid parsed to an
					// int. Any other value returns without starting an activity.
					switch (keytype) {
					case 1: // 商品
						it.setClass(mContext, GoodsDtlActivity.class);
						it.putExtra("id", keyid);
						break;
					case 2: // 广播
						it.setClass(mContext, ShowInternetPageActivity.class);
						it.putExtra("name", "广播详情");
						it.putExtra("path", keyid);
						break;
					case 3: // 商家
						it.setClass(mContext, GoodsListActivity.class);
						it.putExtra("id", Integer.parseInt(keyid));
						break;
					default: // 其它类型没有可打开的界面
						return;
					}
					mContext.startActivity(it);
				}
			});

		}
		container.addView(mView);

		return mView;
	}

	@Override
	public int getCount() {
		// Returns 1 for a null or empty list so the default page can show; init relies on this
		// count to hide the indicator.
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

}
