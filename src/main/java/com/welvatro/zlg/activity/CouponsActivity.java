/*
 * Shows two coupon tabs, "我的优惠券" with parameter "0" and "商家优惠券" with parameter "1", in a view
 * pager backed by CouponsVpAdapter. Two header labels and their underlines mark the active tab. A
 * header tap and a page swipe apply the same red/white styling, so the headers follow the pager
 * either way. The activity issues no network requests itself; its network callbacks are empty.
 */
package com.welvatro.zlg.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.zlg.BaseActivity;
import com.welvatro.zlg.R;
import com.welvatro.zlg.adapter.CouponsVpAdapter;
import com.welvatro.zlg.adapter.Params;
import com.welvatro.zlg.view.BaseViewPager;

import java.util.ArrayList;

/**
 * 类名称：CouponsActivity<br>
 * 类描述：我的优惠劵Activity，用户可以在这里查看自己的优惠券
 */
public class CouponsActivity extends BaseActivity implements View.OnClickListener{
	private ImageButton leftBtn;
	private TextView title,tvCmnCoupons,tvMerchantCoupons;
	private BaseViewPager viewpager;
	private View titleLine1,titleLine2;
	private CouponsVpAdapter vpAdapter;
	/**
	 * One Params per tab, in pager order; index 0 and 1 match the cases in onPageSelected and
	 * onClick.
	 */
	private ArrayList<Params> paramsList = new ArrayList<Params>();
	/**
	 * Color values are read in onCreate before super.onCreate, so they are set before any header
	 * is restyled.
	 */
	private int redColor = 0;
	private int whiteColor = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_coupons);
		redColor = getResources().getColor(R.color.title_text_color);
		whiteColor = getResources().getColor(R.color.text_color_white);
		super.onCreate(savedInstanceState);
		// init needs viewpager, which is assigned in findView; findView must have run before this
		// call.
		init();

	}
	private void init() {
		paramsList.add(new Params("我的优惠券","0"));
		paramsList.add(new Params("商家优惠券", "1"));
		// Called once from init, so the adapter is built here; the notify branch only matters if
		// the method is called again.
		refreshPageData();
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
	protected void callBackForGetDataFailed(HemaNetTask netTask,
			int failedType) {
	}
	/**
	 * 刷新页面数据
	 */
	private void refreshPageData() {
		if (vpAdapter == null) {
			vpAdapter = new CouponsVpAdapter(mContext, paramsList);
			viewpager.setAdapter(vpAdapter);
			viewpager.setCurrentItem(0);
		}else {
			vpAdapter.notifyDataSetChanged();
		}
	}
	@Override
	protected void findView() {
		leftBtn = (ImageButton) findViewById(R.id.button_title_left);
		title = (TextView) findViewById(R.id.text_title);
		viewpager = (BaseViewPager) findViewById(R.id.viewpager);
		tvCmnCoupons = (TextView) findViewById(R.id.tv_cmn_coupons);
		tvMerchantCoupons = (TextView) findViewById(R.id.tv_merchant_coupons);
		titleLine1 = findViewById(R.id.title_line_1);
		titleLine2 = findViewById(R.id.title_line_2);
	}

	@Override
	protected void getExras() {
		
	}

	@Override
	protected void setListener() {
		title.setText("我的优惠券");
		leftBtn.setOnClickListener(this);
		tvCmnCoupons.setOnClickListener(this);
		tvMerchantCoupons.setOnClickListener(this);
		viewpager.setOnPageChangeListener(pcListener);
		// With only two pages, a limit of 3 keeps both tab pages alive, so switching does not
		// rebuild them.
		viewpager.setOffscreenPageLimit(3);
		viewpager.setCurrentItem(0);
		
	}
	private ViewPager.OnPageChangeListener pcListener=new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				tvCmnCoupons.setTextColor(redColor);
				tvMerchantCoupons.setTextColor(whiteColor);
				titleLine1.setVisibility(View.VISIBLE);
				titleLine2.setVisibility(View.INVISIBLE);
				break;
			case 1:
				tvCmnCoupons.setTextColor(whiteColor);
				tvMerchantCoupons.setTextColor(redColor);
				titleLine1.setVisibility(View.INVISIBLE);
				titleLine2.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cmn_coupons:
			tvCmnCoupons.setTextColor(redColor);
			tvMerchantCoupons.setTextColor(whiteColor);
			titleLine1.setVisibility(View.VISIBLE);
			titleLine2.setVisibility(View.INVISIBLE);
			// Styling is set here directly and again by onPageSelected when the page changes.
			viewpager.setCurrentItem(0);
			break;
		case R.id.tv_merchant_coupons:
			tvCmnCoupons.setTextColor(whiteColor);
			tvMerchantCoupons.setTextColor(redColor);
			titleLine1.setVisibility(View.INVISIBLE);
			titleLine2.setVisibility(View.VISIBLE);
			viewpager.setCurrentItem(1);
			break;
		case R.id.button_title_left:
			// The finish case falls through to default, which only breaks.
			finish();
		default:
			break;
		}
	}

}
