/*
 * Shows the user's coupons for a merchant so one can be picked and returned to the calling screen.
 * onCreate requests page 0, and the pull-to-refresh and load-more listeners request further pages.
 * Each successful response replaces or extends the shared coupons list, drops coupons whose
 * minimum fee exceeds totalFee, and redraws the list. The page field moves forward on load-more
 * and back on a failed load-more. The coupon field holds the current pick; list taps change it and
 * the title's right button returns it as the "coupon" result extra.
 */
package com.welvatro.zlg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.zlg.BaseActivity;
import com.welvatro.zlg.BaseApplication;
import com.welvatro.zlg.BaseHttpInformation;
import com.welvatro.zlg.R;
import com.welvatro.zlg.adapter.CouponsAdapter;
import com.welvatro.zlg.model.Coupon;
import com.welvatro.zlg.model.User;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class CouponSelectActivity extends BaseActivity{
	private ImageButton left;
	private TextView title;
	private Button right;
	private XtomRefreshLoadmoreLayout layout;
	private XtomListView listView;
	private ProgressBar progressBar;
	/**
	 * List passed to the adapter; responses mutate it in place and the adapter is then notified.
	 */
	private ArrayList<Coupon> coupons = new ArrayList<Coupon>();//优惠券集合
	CouponsAdapter adapter;

	/**
	 * Page index of the last load-more request: 0 on refresh, raised before each load-more request
	 * and lowered when that request fails.
	 */
	private int page = 0;
	private User user;
	private String merchant_id;
	/**
	 * Order amount from the "totle_fee" extra, 0.00 when absent; coupons whose minfee is above it
	 * are removed.
	 */
	private double totalFee;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_coupon_select);
		user = getApplicationContext().getCurrentUser();
		super.onCreate(savedInstanceState);
		// The first request is always page "0", so its response takes the refresh branch of
		// callBackForServerSuccess.
		getNetWorker().couponsList(user.getToken(), "2", merchant_id, page+"");
	}
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
	}
	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case COUPON_LIST:
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case COUPON_LIST:
			// This local shadows the page field: the branch is chosen by the page sent with the
			// request, not by the current counter.
			String page = netTask.getParams().get("page");
			HemaPageArrayResult<Coupon> iResult = (HemaPageArrayResult<Coupon>) baseResult;
			if ("0".equals(page)) {
				layout.refreshSuccess();
				coupons.clear();
				coupons.addAll(iResult.getObjects());
				// Load-more stays available only when page 0 came back full. With a page size of
				// 10, 7 coupons turn it off and 10 leave it on. The count is taken before
				// checkCoupon filters the list.
				int sysPagesize = BaseApplication.getInstance().getSysInitInfo().getSys_pagesize();
				if (coupons.size() < sysPagesize) {
					layout.setLoadmoreable(false);
				} else {
					layout.setLoadmoreable(true);
				}
			} else {
				layout.loadmoreSuccess();
				// An empty later page is the end signal: paging is switched off and a toast is
				// shown.
				if (iResult.getObjects().size()>0) {
					coupons.addAll(iResult.getObjects());
				} else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}
			}
			// Filtering runs over the whole list after every page, so new items are checked and
			// earlier kept ones stay.
			checkCoupon();
			refreshData();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 清除不符合条件的优惠券
	 */
	private void checkCoupon() {
		// This walks backwards so that remove(i) never shifts an index still to be visited. With
		// totalFee 30, a coupon with minfee "50" is dropped and one with "30" is kept. A minfee
		// that is not numeric makes Double.valueOf throw.
		for (int i = coupons.size() - 1; i >= 0; i--) {
			double minFee = Double.valueOf(coupons.get(i).getMinfee());
			if (totalFee < minFee) {
				coupons.remove(i);
			}
		}
	}
	
	/**
	 * Current selection, first taken from the "coupon" extra, then set or cleared by list taps,
	 * and returned by the confirm button.
	 */
	private Coupon coupon;//本地选择优惠券
	/**
	 * 刷新优惠券列表
	 */
	private void refreshData() {
		if (adapter == null) {
			// Only when the adapter is first built is the incoming coupon put into the list in
			// place of the entry with the same id, so its checked state shows. Coupons that arrive
			// on later pages are not matched against it.
			if (coupon !=null) {
				for (int i = 0; i < coupons.size(); i++) {
					if (coupons.get(i).getId().equals(coupon.getId())) {
						coupons.set(i, coupon);
					}
				}
			}
			adapter = new CouponsAdapter(mContext, coupons, 1,0);
			adapter.setEmptyString("您暂时没有可用优惠券!");
			listView.setAdapter(adapter);
		}else{
			adapter.setEmptyString("您暂时没有可用优惠券!");
			adapter.notifyDataSetChanged();
		}
		
	
	}
	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case COUPON_LIST:
			// A server-reported error shows the server's message; the UI recovery matches
			// callBackForGetDataFailed.
			showTextDialog(baseResult.getMsg());
			// The page sent with the request tells which gesture failed; a failed load-more gives
			// its page back, so the next one asks for the same page again.
			if ("0".equals(netTask.getParams().get("page"))) {
				layout.refreshFailed();
			} else {
				layout.loadmoreFailed();
				page--;
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask,
			int failedType) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case COUPON_LIST:
			showTextDialog("获取失败");
			if ("0".equals(netTask.getParams().get("page"))) {
				layout.refreshFailed();
			} else {
				layout.loadmoreFailed();
				page--;
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected void findView() {
		left = (ImageButton) this.findViewById(R.id.button_title_left);
		title = (TextView) this.findViewById(R.id.text_title);
		right = (Button)findViewById(R.id.button_title_right);
		layout = (XtomRefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar)findViewById(R.id.progressbar);
		listView = (XtomListView) findViewById(R.id.listview);
		
	}
	@Override
	protected void getExras() {
		// The extra keys must match what the caller puts in its Intent.
		totalFee = mIntent.getDoubleExtra("totle_fee", 0.00);
		coupon = (Coupon) mIntent.getSerializableExtra("coupon");
		merchant_id = mIntent.getStringExtra("merchant_id");
	}
	@Override
	protected void setListener() {
		title.setText("选择优惠券");
		left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setVisibility(View.VISIBLE);
		right.setText("确定");
		right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The result carries the current selection, which is null if the user cleared it
				// or none was passed in.
				Intent data=new Intent();  
				data.putExtra("coupon", coupon);
				setResult(RESULT_OK, data);  
				finish();
			}
		});
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				page = 0;
				getNetWorker().couponsList(user.getToken(), "2", merchant_id, page+"");
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				page++;
				getNetWorker().couponsList(user.getToken(), "2", merchant_id, page+"");
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a checked coupon clears the selection. Tapping an unchecked one unchecks
				// the earlier selection and makes it the selection.
				boolean isChecked = coupons.get(position).isChecked();
				if (!isChecked && coupon != null) {
					coupon.setChecked(false);
				}
				coupons.get(position).setChecked(!isChecked);
				if (!isChecked) {
					coupon = coupons.get(position);
				}else {
					coupon = null;
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

}
