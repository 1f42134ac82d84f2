/*
 * Backs a ViewPager with one paged order list per Params entry, and treats pages 0 and 1 as the
 * unfinished and history lists. instantiateItem inflates a pull-to-refresh page and gives it its
 * own net worker, an OnStartListener that sends orderList requests and an OnTaskExecuteListener
 * that handles their results. Results go into billLists at the page's position and are shown
 * through the OrderAdapter held in unfinishAdapter or historyAdapter. A page first loads when
 * setPrimaryItem first makes it current, or when refreshPage is called. Both of these use
 * unfinishLayout or historyLayout, so instantiateItem must have built that page first.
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
import com.welvatro.zlg.model.Bill;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class OrdersVpAdapter extends PagerAdapter {
	private Context context;
	private ArrayList<Bill> bills;
	/**
	 * One bill list per Params entry, indexed by page position. They are created in the
	 * constructor so the listeners can clear and fill them in place.
	 */
	public ArrayList<ArrayList<Bill>> billLists = new ArrayList<ArrayList<Bill>>();
	/**
	 * Each page's list view is added here when its OnStartListener is built, so a page that is
	 * made again adds another entry.
	 */
	public ArrayList<XtomListView> lists = new ArrayList<XtomListView>();
	private ArrayList<Params> paramsList;
	BaseNetWorker netWorker;
	/**
	 * Only pages 0 and 1 are stored, set in instantiateItem; refreshPage and setPrimaryItem call
	 * into them without a null check.
	 */
	public RefreshLoadmoreLayout unfinishLayout,historyLayout;
	public OrderAdapter unfinishAdapter,historyAdapter;

	/**
	 * Makes one empty bill list per paramsList entry, so each page position has its own billLists
	 * slot.
	 */
	public OrdersVpAdapter(Context context,
			ArrayList<Params> paramsList) {
		this.context = context;
		this.paramsList = paramsList;
		for(int i = 0;i < paramsList.size(); i++){
			billLists.add(new ArrayList<Bill>());
		}
	}
	
	/**
	 * getCount follows the new list, while billLists keeps the entries the constructor made.
	 */
	public void setPs(ArrayList<Params> paramsList) {
		this.paramsList = paramsList;
	}

	/**
	 * Asks the server for page 0 by calling the page's start listener directly. Values other than
	 * 0 and 1 do nothing.
	 */
	public void refreshPage(int page){
		if(page == 0){
			unfinishLayout.getOnStartListener().onStartRefresh(unfinishLayout);
		}else if(page == 1){
			historyLayout.getOnStartListener().onStartRefresh(historyLayout);
		}
	}

	@Override
	public int getCount() {
		if (paramsList == null) {
			return 0;
		}
		return paramsList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Params params = paramsList.get(position);

		// Starts the first load only the first time a page becomes current, so swiping back to it
		// does not reload. Other positions just have the flag cleared.
		if (params.isFirstSetPrimary) {
			if(position == 0){
				unfinishLayout.getOnStartListener().onStartRefresh(unfinishLayout);
			}else if(position == 1){
				historyLayout.getOnStartListener().onStartRefresh(historyLayout);
			}
			params.isFirstSetPrimary = false;
		}
		super.setPrimaryItem(container, position, object);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
			// The returned view is also the page key, which isViewFromObject compares by identity.
			// A page is found by its position tag: once a page is destroyed, child indexes shift.
			View view = null;
			for (int i = 0; i < container.getChildCount(); i++)
				if (Integer.valueOf(position).equals(container.getChildAt(i).getTag()))
					view = container.getChildAt(i);
			// Only a newly inflated page is wired up; a reused view keeps its listeners and
			// worker.
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.pageritem_rllistview_progress, null);
				RefreshLoadmoreLayout layout = (RefreshLoadmoreLayout) view
						.findViewById(R.id.refreshLoadmoreLayout);

				Params params = paramsList.get(position);
				// Each new page gets its own worker, so results reach the listener bound to that
				// page's views and position; the field keeps only the latest worker.
				netWorker = new BaseNetWorker(context);
				netWorker.setOnTaskExecuteListener(new OnTaskExecuteListener(
						context, view,position));
			
				layout.setOnStartListener(new OnStartListener(params, netWorker,
						view));
				layout.setLoadmoreable(true);
				if(position == 0){
					unfinishLayout = layout;
				}else if(position == 1){
					historyLayout = layout;
				}
				// The tag is what the lookup above matches when the page is asked for again.
				view.setTag(position);
				container.addView(view);
			}
		return view;
	}

	/**
	 * Bound to one page: sends orderList with the current user's token, the tab id and the page
	 * counter.
	 */
	private class OnStartListener implements
			XtomRefreshLoadmoreLayout.OnStartListener {
		/**
		 * Page index sent to the server, starting at 0. A refresh resets it to 0 and each
		 * load-more increments it before the request, so the third load-more sends "2". A failed
		 * load-more sets it back to the page before the failed one.
		 */
		private Integer current_page = 0;
		private Params params;
		private BaseNetWorker netWorker;
		private XtomRefreshLoadmoreLayout layout;
		private XtomListView listView;
		private ProgressBar progressBar;

		public OnStartListener(Params params, BaseNetWorker netWorker, View v) {
			this.params = params;
			this.netWorker = netWorker;
			layout = (XtomRefreshLoadmoreLayout) v
					.findViewById(R.id.refreshLoadmoreLayout);
			progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
			listView =  (XtomListView) layout
					.findViewById(R.id.listview);
			lists.add(listView);
		}

		@Override
		public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
			current_page = 0;
			netWorker.orderList(
					((BaseActivity) context).getApplicationContext()
							.getCurrentUser().getToken(), params.id + "",
					current_page.toString());
		}

		@Override
		public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
			current_page += 1;
			netWorker.orderList(
					((BaseActivity) context).getApplicationContext()
							.getCurrentUser().getToken(), params.id + "",
					current_page.toString());
		}

	}

	/**
	 * Handles the responses of one page's worker. It writes results into billLists at its position
	 * and binds or refreshes the page's list view.
	 */
	private class OnTaskExecuteListener extends BaseNetTaskExecuteListener {
		private int position;
		private XtomRefreshLoadmoreLayout layout;
		private XtomListView listView;
		private ProgressBar progressBar;
		private ViewPager vp;
		
		public OnTaskExecuteListener(Context context, View view, int position) {
			super(context);
			this.position = position;
			layout = (XtomRefreshLoadmoreLayout) view
					.findViewById(R.id.refreshLoadmoreLayout);
			listView = (XtomListView) view.findViewById(R.id.listview);
			progressBar = (ProgressBar) view
					.findViewById(R.id.progressbar);
			bills =  new ArrayList<Bill>();
		}
		  
		@Override
		public void onPreExecute(HemaNetWorker netWorker, HemaNetTask netTask) {

		}

		@Override
		public void onPostExecute(HemaNetWorker netWorker, HemaNetTask netTask) {
			BaseHttpInformation information = (BaseHttpInformation) netTask
					.getHttpInformation();
			switch (information) {
			case ORDER_LIST:
				// Runs for both success and failure: the spinner is hidden and the list layout
				// shown once any order-list request ends.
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
			BaseHttpInformation information = (BaseHttpInformation) netTask
					.getHttpInformation();
			switch (information) {
			case ORDER_LIST:
				// The page number is read back from the finished task. The branch therefore
				// follows the request that produced this result, not the listener's current
				// counter.
				String page = netTask.getParams().get("page");
				HemaPageArrayResult<Bill> iResult = (HemaPageArrayResult<Bill>) baseResult;
				// Page "0" replaces the page's bills and turns load-more on again; later pages
				// append, and an empty page turns load-more off.
				if ("0".equals(page)) {
					layout.refreshSuccess();
					layout.setLoadmoreable(true);
					billLists.get(this.position).clear();
					billLists.get(this.position).addAll(iResult.getObjects());
				} else {
					layout.loadmoreSuccess();
					bills.addAll(iResult.getObjects());
					if(iResult.getObjects().size()>0){
						billLists.get(this.position).addAll(iResult.getObjects());
					}else{
						layout.setLoadmoreable(false);
						XtomToastUtil.showShortToast(mContext, "已经到最后啦");
					}
				}
				// Success passes -1 as the fail type.
				if(position == 0){
					refreshUnfinish(-1);
				}else if(1 == position){
					refreshHistory(-1);
				}
				break;

			default:
				break;
			}
		}

		@Override
		public void onServerFailed(HemaNetWorker netWorker, HemaNetTask netTask,
				HemaBaseResult baseResult) {
			BaseHttpInformation information = (BaseHttpInformation) netTask
					.getHttpInformation();
			switch (information) {
			case ORDER_LIST:
				String page = netTask.getParams().get("page");
				if ("0".equals(page)) {
					layout.refreshFailed();
				} else {
					// The next load-more asks for the failed page again.
					((OnStartListener) layout.getOnStartListener()).current_page = Integer.valueOf(page) - 1;
					// For example, a failed request for page "3" sets the counter to 2, so the
					// next load-more increments it back to 3.
					layout.loadmoreFailed();
				}
				// Unlike onExecuteFailed, a server-reported failure only shows a toast and does
				// not rebind the list.
				XtomToastUtil.showShortToast(mContext, "数据获取失败");
				break;
			default:
				break;
			}
		}

		/**
		 * Resets the page counter the same way as onServerFailed, then passes failedType to the
		 * page's OrderAdapter.
		 */
		@Override
		public void onExecuteFailed(HemaNetWorker netWorker, HemaNetTask netTask,
				int failedType) {
			BaseHttpInformation information = (BaseHttpInformation) netTask
					.getHttpInformation();
			switch (information) {
			case ORDER_LIST:
				String page = netTask.getParams().get("page");
				if ("0".equals(page)) {
					layout.refreshFailed();
				} else {
					// The next load-more asks for the failed page again.
					((OnStartListener) layout.getOnStartListener()).current_page = Integer.valueOf(page) - 1;
					layout.loadmoreFailed();
				}
				if (position == 0) {
					refreshUnfinish(failedType);
				} else if (1 == position) {
					refreshHistory(failedType);
				}
				break;
			default:
				break;
			}
		}
		
		public void refreshUnfinish(int failtype){
			// The adapter is created once per list view (again when the page is made again),
			// bound to this page's list object. Later calls only notify, so the list must be
			// changed in place with clear and addAll, never replaced.
			if(unfinishAdapter == null || listView.getAdapter() == null){
				unfinishAdapter = new OrderAdapter(context,billLists.get(this.position),position,listView);
					unfinishAdapter.setEmptyString("暂无订单");
					listView.setAdapter(unfinishAdapter);
			}else{
				unfinishAdapter.setEmptyString("暂无订单");
				unfinishAdapter.notifyDataSetChanged();
			}
			// Set on every call, so the adapter always holds the outcome of the latest request.
			unfinishAdapter.setFailtype(failtype);
		}
		/**
		 * Same as refreshUnfinish, for page 1 and historyAdapter.
		 */
		public void refreshHistory(int failtype){
			if(historyAdapter == null || listView.getAdapter() == null){
				historyAdapter = new OrderAdapter(context,billLists.get(this.position),position,listView);
				historyAdapter.setEmptyString("暂无订单");
				listView.setAdapter(historyAdapter);
			}else{
				historyAdapter.setEmptyString("暂无订单");
				historyAdapter.notifyDataSetChanged();
			}
			historyAdapter.setFailtype(failtype);
		}


	}

}
