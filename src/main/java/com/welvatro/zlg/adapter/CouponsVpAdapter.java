/*
 * Backs a ViewPager whose pages each show a paged, pull-to-refresh coupon list fetched from the
 * server. Each page is inflated once in instantiateItem. It gets its own BaseNetWorker, an
 * OnStartListener that sends couponsList requests for the page's Params id and page number, and an
 * OnTaskExecuteListener that turns the responses into list contents. Results are written into that
 * page's entry in couponLists, which its CouponsAdapter wraps, so reloads change the list in place
 * and then notify the adapter. Only pages 0 and 1 are held in dedicated fields, so refreshPage and
 * setPrimaryItem act only on those two.
 */
package com.welvatro.zlg.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.HemaNetWorker;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.zlg.BaseActivity;
import com.welvatro.zlg.BaseHttpInformation;
import com.welvatro.zlg.BaseNetTaskExecuteListener;
import com.welvatro.zlg.BaseNetWorker;
import com.welvatro.zlg.R;
import com.welvatro.zlg.model.Coupon;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class CouponsVpAdapter extends PagerAdapter{
	private Context context;
	/**
	 * One coupon list per Params entry, indexed by pager position; all are created in the
	 * constructor so the response handlers can clear and fill them without null checks.
	 */
	private ArrayList<ArrayList<Coupon>> couponLists = new ArrayList<ArrayList<Coupon>>();
	/**
	 * Layouts of pages 0 and 1, assigned in instantiateItem; refreshPage and setPrimaryItem
	 * dereference them, so those pages must already be instantiated when these run.
	 */
	private RefreshLoadmoreLayout cmnLayout,merchantLayout;
	private ArrayList<Params> paramsList;
	BaseNetWorker netWorker;
	private ArrayList<Coupon> coupons;
	/**
	 * Adapters for pages 0 and 1, built on the first response for that page and reused afterwards.
	 */
	private CouponsAdapter cmnAdapter,merchantAdapter;

	/**
	 * Reloads from page 0 by calling the layout's start listener directly, as a pull-to-refresh
	 * would; any position other than 0 or 1 does nothing.
	 */
	public void refreshPage(int position) {
		if (position == 0) {
			cmnLayout.getOnStartListener().onStartRefresh(cmnLayout);
		} else if (position == 1) {
			merchantLayout.getOnStartListener().onStartRefresh(merchantLayout);
		}
	}
	
	public CouponsVpAdapter(Context context, ArrayList<Params> paramsList) {
		this.context = context;
		this.paramsList = paramsList;
		// paramsList must be non-null here, even though getCount tolerates null.
		for (int i = 0; i < paramsList.size(); i++) {
			ArrayList<Coupon> couponList = new ArrayList<Coupon>();
			couponLists.add(couponList);
		}
	}

	@Override
	public int getCount() {
		return paramsList == null ? 0 : paramsList.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	/**
	 * 页面首次被选中时刷新数据
	 */
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// isFirstSetPrimary is a one-shot flag on the Params object, so the initial load runs once
		// per Params rather than on every swipe back to the page.
		Params params = paramsList.get(position);
		if (params.isFirstSetPrimary) {
			if (position == 0) {
				cmnLayout.getOnStartListener().onStartRefresh(cmnLayout);
			} else if (position == 1) {
				merchantLayout.getOnStartListener().onStartRefresh(merchantLayout);
			}
			params.isFirstSetPrimary = false;
		}
		super.setPrimaryItem(container, position, object);
	}

	/**
	 * 释放页面
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// If the container already has a child at this index, that view is returned as is; only a
		// freshly inflated view is wired up and added.
		View view = container.getChildAt(position);
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.pageritem_rllistview_progress, null);
			RefreshLoadmoreLayout layout = (RefreshLoadmoreLayout) view.findViewById(R.id.refreshLoadmoreLayout);
			XtomListView listView = (XtomListView) view.findViewById(R.id.listview);
			listView.setDividerHeight(0);
			Params params = paramsList.get(position);
			// The same worker goes to the start listener below, so requests it sends report back
			// to this page's OnTaskExecuteListener.
			netWorker = new BaseNetWorker(context);
			netWorker.setOnTaskExecuteListener(new OnTaskExecuteListener(context, view, position));
			layout.setOnStartListener(new OnStartListener(params, netWorker, view));
			layout.setLoadmoreable(true);
			if (position == 0) {
				cmnLayout = layout;
			} else if (position == 1) {
				merchantLayout = layout;
			}
			view.setTag(position);
			container.addView(view);
		}
		return view;
	}

	/**
	 * Sends couponsList requests with the page's params.id, a fixed "0" third argument and a
	 * zero-based page counter.
	 */
	private class OnStartListener implements XtomRefreshLoadmoreLayout.OnStartListener {
		private Params params;
		private XtomRefreshLoadmoreLayout layout;
		/**
		 * Refresh resets this to 0 and load-more increments it before sending (0, 1, 2, …); the
		 * failure handlers decrement it to undo a failed load-more.
		 */
		private Integer current_page = 0;
		private BaseNetWorker netWorker;
		private ProgressBar progressBar;
		private XtomListView listView;

		public OnStartListener(Params params, BaseNetWorker netWorker, View v) {
			this.params = params;
			this.netWorker = netWorker;
			layout = (XtomRefreshLoadmoreLayout) v.findViewById(R.id.refreshLoadmoreLayout);
			progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
			listView = (XtomListView) layout.findViewById(R.id.listview);
		}

		@Override
		public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
			current_page = 0;
			// Casts context to BaseActivity to read the current user's token, so the adapter must
			// be constructed with a BaseActivity.
			netWorker.couponsList(((BaseActivity) context).getApplicationContext().getCurrentUser().getToken(), params.id+"",
					"0", current_page.toString());
		}

		@Override
		public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
			current_page++;
			netWorker.couponsList(((BaseActivity) context).getApplicationContext().getCurrentUser().getToken(), params.id+"",
					"0", current_page.toString());
		}
	}

	/**
	 * Handles one page's responses; position selects the entry in couponLists and which of the two
	 * adapters is updated.
	 */
	private class OnTaskExecuteListener extends BaseNetTaskExecuteListener {
		private XtomListView listView;
		private XtomRefreshLoadmoreLayout layout;
		private ProgressBar progressBar;
		private ViewPager vp;
		private int position;

		public OnTaskExecuteListener(Context context, View v, int position) {
			super(context);
			this.position = position;
			layout = (XtomRefreshLoadmoreLayout) v.findViewById(R.id.refreshLoadmoreLayout);
			listView = (XtomListView) v.findViewById(R.id.listview);
			progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
			// Replaces the outer coupons list with an empty one each time a page view is created;
			// load-more results are appended to it.
			coupons = new ArrayList<Coupon>();
		}

		@Override
		public void onPreExecute(HemaNetWorker netWorker, HemaNetTask netTask) {
		}

		@Override
		public void onPostExecute(HemaNetWorker netWorker, HemaNetTask netTask) {
			BaseHttpInformation information = (BaseHttpInformation) netTask
					.getHttpInformation();
			switch (information) {
			case COUPON_LIST:
				// Once a coupon request finishes, whatever its outcome, the spinner is hidden and
				// the list is shown.
				progressBar.setVisibility(View.GONE);
				layout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}

		@Override
		public void onServerSuccess(HemaNetWorker netWorker, HemaNetTask netTask,
				HemaBaseResult baseResult) {
			BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
			switch (information) {
			case COUPON_LIST:
				// Refresh and load-more are told apart by the "page" value the request was sent
				// with, not by the listener's current counter.
				String page = netTask.getParams().get("page");
				HemaPageArrayResult<Coupon> iResult = (HemaPageArrayResult<Coupon>) baseResult;
				// Page "0" replaces the page's list contents and turns load-more on again; any other
				// page appends to them.
				if ("0".equals(page)) {
					layout.refreshSuccess();
					layout.setLoadmoreable(true);
					couponLists.get(position).clear();
					couponLists.get(position).addAll(iResult.getObjects());
				} else {
					layout.loadmoreSuccess();
					coupons.addAll(iResult.getObjects());
					// An empty load-more page ends paging: for example, if page 3 returns no
					// items, load-more is switched off and a toast is shown, until the next page-0
					// refresh turns it back on.
					if(iResult.getObjects().size()>0){
						couponLists.get(position).addAll(iResult.getObjects());
					}else {
						layout.setLoadmoreable(false);
						XtomToastUtil.showShortToast(mContext, "已经到最后啦");
					}
				}
				// Success repaints with fail type -1, which CouponsAdapter receives through
				// setFailtype.
				if(position==0){//选中的是非商家  
					refreshCmn(-1);//非商家刷新
				}else if(1==position){//选中的是商家
					refreshMerchant(-1);//商家刷新
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onServerFailed(HemaNetWorker netWorker, HemaNetTask netTask,
				HemaBaseResult baseResult) {
			BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
			switch (information) {
			case COUPON_LIST:
				// A failed load-more ends and gives its page back, so the next one asks for it again.
				if ("0".equals(netTask.getParams().get("page"))) {
					layout.refreshFailed();
				} else {
					layout.loadmoreFailed();
					((OnStartListener) layout.getOnStartListener()).current_page--;
				}
				// Unlike onExecuteFailed, a server-reported failure only shows a toast and leaves
				// the list adapter and its fail type as they were.
				XtomToastUtil.showShortToast(mContext, "数据获取失败");
				break;
			default:
				break;
			}
		}

		@Override
		public void onExecuteFailed(HemaNetWorker netWorker, HemaNetTask netTask,
				int failedType) {
			BaseHttpInformation information = (BaseHttpInformation) netTask
					.getHttpInformation();
			switch (information) {
			case COUPON_LIST:
				if ("0".equals(netTask.getParams().get("page"))) {
					layout.refreshFailed();
				} else {
					layout.loadmoreFailed();
					((OnStartListener) layout.getOnStartListener()).current_page--;
				}
				// Repaints with the worker's failedType instead of showing a toast.
				if(position==0){//选中的是非商家  
					refreshCmn(failedType);//非商家刷新
				}else if(1==position){//选中的是商家
					refreshMerchant(failedType);//商家刷新
				}
				break;
			default:
				break;
			}
		}
		
		/**
		 * The first call builds an adapter around this page's list in couponLists and attaches it
		 * to the list view. Later calls only notify, because the adapter holds the same list
		 * object that onServerSuccess fills. The fail type is set after either branch.
		 */
		private void refreshCmn(int failedType) {
			if (cmnAdapter == null) {
				cmnAdapter = new CouponsAdapter(mContext, couponLists.get(position), 0, position);
				cmnAdapter.setEmptyString("暂无优惠券");
				listView.setAdapter(cmnAdapter);
			} else {
				cmnAdapter.setEmptyString("暂无优惠券");
				cmnAdapter.notifyDataSetChanged();
			}
			cmnAdapter.setFailtype(failedType);
		}
		
		/**
		 * Mirrors refreshCmn for page 1, using merchantAdapter so the two pages keep separate
		 * adapters.
		 */
		private void refreshMerchant(int failedType) {
			if (merchantAdapter == null) {
				merchantAdapter = new CouponsAdapter(mContext, couponLists.get(position), 0, position);
				merchantAdapter.setEmptyString("暂无优惠券");
				listView.setAdapter(merchantAdapter);
			} else {
				merchantAdapter.setEmptyString("暂无优惠券");
				merchantAdapter.notifyDataSetChanged();
			}
			merchantAdapter.setFailtype(failedType);
		}
	}

}
