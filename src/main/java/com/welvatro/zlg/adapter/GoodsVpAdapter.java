/*
 * A ViewPager adapter in which each page shows a pull-to-refresh grid of goods for one category,
 * described by a Params entry. When a page is instantiated, it gets its own BaseNetWorker. That
 * worker's OnTaskExecuteListener is bound to the page position, and the page's OnStartListener
 * asks for numbered pages of the goods list. Responses fill goodLists at that position, and
 * refreshData creates or notifies the page's GoodsAdapter. goodLists, adapters and layouts are
 * parallel lists indexed by page position, the same index as paramsList. A page loads
 * automatically the first time it becomes the primary item.
 */
package com.welvatro.zlg.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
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
import com.welvatro.zlg.activity.GoodsListActivity;
import com.welvatro.zlg.model.Goods;
import com.welvatro.zlg.model.User;

import java.util.ArrayList;

import xtom.frame.XtomObject;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class GoodsVpAdapter extends PagerAdapter {
	private ArrayList<Params> paramsList;
	private Context context;
	/**
	 * One list per page, created in the constructor. Responses clear and refill the same list
	 * object, so an adapter built on it sees new data after notifyDataSetChanged.
	 */
	private ArrayList<ArrayList<Goods>> goodLists = new ArrayList<ArrayList<Goods>>();
	/**
	 * A slot stays null until the first response for that page, when refreshData creates the
	 * GoodsAdapter.
	 */
	public ArrayList<GoodsAdapter> adapters = new ArrayList<GoodsAdapter>();
	/**
	 * Filled by instantiateItem at the page position. refreshPager and setPrimaryItem read it, so
	 * a page must be instantiated before either is called for it.
	 */
	public ArrayList<RefreshLoadmoreLayout> layouts = new ArrayList<RefreshLoadmoreLayout>();

	BaseNetWorker netWorker;

	/** 商家编号 */
	private int merchantId = -1;

	/**
	 * A category's name and id; the id is sent after merchantId in each list request.
	 * isFirstSetPrimary limits the automatic refresh to once per Params object.
	 */
	public static class Params extends XtomObject {
		String name, id;
		boolean isFirstSetPrimary = true;

		public Params(String name, String id) {
			this.name = name;
			this.id = id;
		}
	}

	/**
	 * Triggers the page's start listener as a pull-to-refresh would, which resets that page to
	 * page 0.
	 */
	public void refreshPager(int idx) {
		RefreshLoadmoreLayout view = layouts.get(idx);
		view.getOnStartListener().onStartRefresh(view);
	}

	public GoodsVpAdapter(Context context, ArrayList<Params> paramsList,
			int merchantId) {
		this.context = context;
		this.paramsList = paramsList;
		this.merchantId = merchantId;

		// Pre-sizes the per-page lists so get and set by position work before any response
		// arrives. For example, 3 params give 3 empty lists and 3 null adapters.
		for (int i = 0; i < paramsList.size(); i++) {
			goodLists.add(new ArrayList<Goods>());
			adapters.add(null);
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

	@Override
	public int getItemPosition(Object object) {
		// 返回POSITION_NONE强制重绘该view(相当于先移除，再加入)
		View view = (View) object;
		// Requires the context to be a GoodsListActivity. Each view's tag holds its position, so
		// with current index 2 only the view tagged 2 returns POSITION_NONE.
		int idx = ((GoodsListActivity) context).getCurrentPagerIdx();

		return idx == Integer.valueOf(view.getTag().toString()) ? POSITION_NONE
				: POSITION_UNCHANGED;
	}

	/**
	 * Views are never removed from the container, which lets instantiateItem find an existing
	 * child and reuse it.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// If a child already exists at this index, it is returned as is, and no new worker or
		// listeners are made.
		View view = container.getChildAt(position);
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.pageritem_goods_list, null);
			RefreshLoadmoreLayout layout = (RefreshLoadmoreLayout) view
					.findViewById(R.id.refreshLoadmoreLayout);
			Params params = paramsList.get(position);

			// Each page gets its own worker and listener so that results land in that page's list
			// and layout.
			netWorker = new BaseNetWorker(context);
			OnTaskExecuteListener itl = new OnTaskExecuteListener(context,
					view, position);
			netWorker.setOnTaskExecuteListener(itl);
			OnStartListener osl = new OnStartListener(params, netWorker, view);
			layout.setOnStartListener(osl);

			layouts.add(position, layout);
			// 将当前视图与位置绑定
			view.setTag(position);
			container.addView(view);
		}

		return view;
	}

	// 页面首次成为当前页时刷新数据
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Params params = paramsList.get(position);
		// The flag lives on the shared Params, so later selections of this page do not reload it.
		if (params.isFirstSetPrimary) {
			RefreshLoadmoreLayout layout = layouts.get(position);
			layout.getOnStartListener().onStartRefresh(layout);
			params.isFirstSetPrimary = false;
		}

		super.setPrimaryItem(container, position, object);
	}

	/**
	 * Handles only BLOG_LIST tasks, and each instance updates the widgets and lists of one page
	 * position.
	 */
	private class OnTaskExecuteListener extends BaseNetTaskExecuteListener {
		private XtomRefreshLoadmoreLayout layout;
		private ProgressBar progressBar;
		private GridView gridview;
		private int position;
		private ViewPager vp;

		public OnTaskExecuteListener(Context mContext, View view, int position) {
			super(mContext);
			this.position = position;
			layout = (XtomRefreshLoadmoreLayout) view
					.findViewById(R.id.refreshLoadmoreLayout);
			gridview = (GridView) view.findViewById(R.id.gridview);
			progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		}

		@Override
		public void onPreExecute(HemaNetWorker netWorker, HemaNetTask netTask) {
		}

		@Override
		public void onPostExecute(HemaNetWorker netWorker, HemaNetTask netTask) {
			BaseHttpInformation information = (BaseHttpInformation) netTask
					.getHttpInformation();
			switch (information) {
			case BLOG_LIST:
				// Runs after every finished request, so the spinner is hidden whether the request
				// succeeded or failed.
				progressBar.setVisibility(View.GONE);
				layout.setVisibility(View.VISIBLE);
				break;
			}
		}

		@Override
		public void onServerSuccess(HemaNetWorker netWorker,
				HemaNetTask netTask, HemaBaseResult baseResult) {
			BaseHttpInformation information = (BaseHttpInformation) netTask
					.getHttpInformation();
			switch (information) {
			case BLOG_LIST:
				// The page string is built from the listener's current_page, so "0" marks a
				// refresh.
				String page = netTask.getParams().get("page");
				@SuppressWarnings("unchecked")
				HemaPageArrayResult<Goods> iResult = (HemaPageArrayResult<Goods>) baseResult;
				// Page "0" comes from a refresh, replaces the list and turns load-more on again; any
				// other page is appended, and an empty page turns off load-more.
				if ("0".equals(page)) {
					layout.refreshSuccess();
					layout.setLoadmoreable(true);
					goodLists.get(position).clear();
					goodLists.get(position).addAll(iResult.getObjects());
					if (adapters.get(position) != null) {
						adapters.get(position).setGoods(goodLists.get(position));
					}
				} else {
					layout.loadmoreSuccess();
					if (iResult.getObjects().size() > 0) {
						goodLists.get(position).addAll(iResult.getObjects());
					} else {
						layout.setLoadmoreable(false);
						XtomToastUtil.showShortToast(mContext, "已经到最后啦");
					}
				}
				// Success passes 1 to refreshData, while onExecuteFailed passes the worker's
				// failedType instead.
				refreshData(1);
				break;
			}
		}

		@Override
		public void onServerFailed(HemaNetWorker netWorker,
				HemaNetTask netTask, HemaBaseResult baseResult) {
			BaseHttpInformation information = (BaseHttpInformation) netTask
					.getHttpInformation();
			switch (information) {
			case BLOG_LIST:
				if ("0".equals(netTask.getParams().get("page"))) {
					layout.refreshFailed();
				} else {
					layout.loadmoreFailed();
					// the failed page is asked for again at the next load-more
					((OnStartListener) layout.getOnStartListener()).current_page--;
				}
				break;
			}
		}

		@Override
		public void onExecuteFailed(HemaNetWorker netWorker,
				HemaNetTask netTask, int failedType) {
			BaseHttpInformation information = (BaseHttpInformation) netTask
					.getHttpInformation();
			switch (information) {
			case BLOG_LIST:
				if ("0".equals(netTask.getParams().get("page"))) {
					layout.refreshFailed();
				} else {
					layout.loadmoreFailed();
				}
				// After an execution failure, both pull-to-refresh and load-more are turned off
				// for this page.
				layout.setLoadmoreable(false);
				layout.setRefreshable(false);
				refreshData(failedType);
				break;
			}
		}

		/**
		 * The first call builds the adapter around the page's list, using mode 3 when the current
		 * user's id equals merchantId and 4 otherwise. In mode 3, page 0's list is also handed to
		 * the activity. Later calls only update the existing adapter.
		 */
		private void refreshData(int failedtype) {
			if (adapters.get(position) == null) {
				GoodsAdapter adapter;
				User user = ((BaseActivity) context).getApplicationContext()
						.getCurrentUser();
				// The user id is parsed as an int, so a non-numeric id throws
				// NumberFormatException here.
				if (user != null && merchantId == Integer.parseInt(user.getId())) {
					adapter = new GoodsAdapter(mContext,
							goodLists.get(position), 3);
					if (position == 0) {
						((GoodsListActivity) mContext)
								.setAllGoods(goodLists.get(0));
					}
				} else {
					adapter = new GoodsAdapter(mContext,
							goodLists.get(position), 4);
				}
				adapter.setEmptyString("该类目暂无商品!");
				adapters.set(position, adapter);
				gridview.setAdapter(adapters.get(position));
			} else {
				adapters.get(position).setEmptyString("该类目暂无商品!");
				adapters.get(position).notifyDataSetChanged();
			}
			adapters.get(position).setFailtype(failedtype);
		}
	}

	/**
	 * Tracks the page number for one page. Refresh resets it to 0, load-more adds one, and
	 * onServerFailed subtracts one when a load-more fails.
	 */
	private class OnStartListener implements
			XtomRefreshLoadmoreLayout.OnStartListener {

		/** 当前页码 */
		private Integer current_page = 0;

		private BaseNetWorker netWorker;
		private XtomRefreshLoadmoreLayout layout;
		private XtomListView listView;
		private Params params;
		private ProgressBar progressBar;
		private User user;

		public OnStartListener(Params params, BaseNetWorker netWorker, View view) {
			this.params = params;
			this.netWorker = netWorker;
			layout = (XtomRefreshLoadmoreLayout) view
					.findViewById(R.id.refreshLoadmoreLayout);
			progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
			listView = (XtomListView) layout.findViewById(R.id.listview);

			// The user is read once here, so every request from this page uses the token that was
			// current when the page was built.
			user = ((BaseActivity) context).getApplicationContext().getCurrentUser();
		}

		@Override
		public void onStartRefresh(XtomRefreshLoadmoreLayout refreshLoadmoreLayout) {
			current_page = 0;
			if (user == null) {
				// With no user, an empty token is sent. The category argument joins merchantId and
				// the category id, so merchantId 5 and id "12" send "5,12", with page "0".
				netWorker.blogList("", "1", merchantId + "," + params.id, "1",
						current_page + "");
			} else {
				netWorker.blogList(user.getToken(), "1", merchantId + "," + params.id, "1",
						current_page + "");
			}
		}

		@Override
		public void onStartLoadmore(XtomRefreshLoadmoreLayout refreshLoadmoreLayout) {
			// Increments before sending, so the first load-more after a refresh asks for page 1.
			current_page++;
			if (user == null) {
				netWorker.blogList("", "1", merchantId + "," + params.id, "1",
						current_page + "");
			} else {
				netWorker.blogList(user.getToken(), "1", merchantId + "," + params.id, "1",
						current_page + "");
			}
		}
	}
}
