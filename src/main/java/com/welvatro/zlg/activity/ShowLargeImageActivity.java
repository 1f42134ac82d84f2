/*
 * Pages through a list of images full screen, one ImageView per page. The title shows "n/total"
 * for the page in view. The list and a 1-based start position come as extras, and getExras turns a
 * missing list into an empty one, so the adapter and the title never see null. onCreate maps the
 * position to a 0-based page, and the page-change listener keeps the title in step as the user
 * swipes.
 */
package com.welvatro.zlg.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.zlg.BaseActivity;
import com.welvatro.zlg.R;
import com.welvatro.zlg.model.Img;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;

/**
 * 查看大图
 */
public class ShowLargeImageActivity extends BaseActivity {
	private ImageButton titleLeft;
	private TextView titleText;
	private ViewPager viewPager;

	/**
	 * Never null after getExras, but it may be empty.
	 */
	private ArrayList<Img> imgs;
	/** 1-based, as ImgAdapter sends it. */
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_showlargeimage);
		super.onCreate(savedInstanceState);
		viewPager.setAdapter(new ImagePagerAdapter());
		// Position is 1-based and pages are 0-based, so position 3 opens page 2. An out-of-range
		// value, such as 0, or 5 with 4 images, falls back to the first page.
		int index = position - 1;
		if (index < 0 || index >= imgs.size()) {
			index = 0;
		}
		viewPager.setCurrentItem(index);
		// The title for the opening page is set directly here instead of being left to the
		// page-change listener.
		showIndex(index);
	}

	private void showIndex(int index) {
		// With 4 images and index 1 this shows "2/4". An empty list shows an empty title instead
		// of "1/0".
		titleText.setText(imgs.size() == 0 ? "" : (index + 1) + "/" + imgs.size());
	}

	/**
	 * Builds each page on demand. The page's ImageView is also the key object returned to the
	 * pager, so isViewFromObject compares the two by identity.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imgs.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new ImageView is made for each page. destroyItem removes it from the container
			// when the pager drops the page.
			ImageView imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			Img img = imgs.get(position);
			// The big image is shown; the small one stands in when there is no big one.
			String url = isNull(img.getImgurlbig()) ? img.getImgurl() : img.getImgurlbig();
			// An address that new URL cannot parse leaves the default big picture on the page.
			try {
				imageWorker.loadImage(new XtomImageTask(imageView, new URL(url), mContext));
			} catch (MalformedURLException e) {
				imageView.setImageResource(R.drawable.default_img_big);
			}
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes exactly the view that instantiateItem returned for this page.
			container.removeView((View) object);
		}
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
	}

	@Override
	protected void findView() {
		titleLeft = (ImageButton) findViewById(R.id.button_title_left);
		titleText = (TextView) findViewById(R.id.text_title);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void getExras() {
		imgs = (ArrayList<Img>) mIntent.getSerializableExtra("imgs");
		if (imgs == null) {
			imgs = new ArrayList<Img>();
		}
		// Defaults to 1, the first image, when the extra is missing.
		position = mIntent.getIntExtra("position", 1);
	}

	@Override
	protected void setListener() {
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The pager's position is 0-based, which is what showIndex expects.
				showIndex(position);
			}
		});
	}
}
