/*
 * Shows the current user's collected goods in a grid with pull-to-refresh and load-more paging,
 * and lets the user select items and remove them from the collection. Requests go out through
 * getNetWorker with the user's token. Replies come back through the callback methods, keyed by
 * BaseHttpInformation: BLOG_LIST replies fill or extend the goods list, and DATA_REMOVE replies
 * drop the removed items. One GoodsAdapter, created on the first list reply, holds the goods list
 * itself, so later changes only need notifyDataSetChanged. Selection lives both in each item's
 * check flag and in removeGoods, which the click, select-all and removal methods keep in step.
 */
package com.welvatro.zlg.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.zlg.BaseActivity;
import com.welvatro.zlg.BaseApplication;
import com.welvatro.zlg.BaseHttpInformation;
import com.welvatro.zlg.R;
import com.welvatro.zlg.adapter.GoodsAdapter;
import com.welvatro.zlg.model.Goods;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class CollectActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton left;
	private TextView title, right;
	private RefreshLoadmoreLayout layout;
	private ProgressBar progressbar;
	private GridView gridview;
	/**
	 * Zero-based page index sent with each list request; 0 means a refresh that replaces the list.
	 */
	private Integer page = 0;
	/**
	 * The same list object is given to the adapter, so it is only ever cleared or changed in
	 * place, never reassigned.
	 */
	private ArrayList<Goods> goods = new ArrayList<Goods>();

	/**点击删除选择后的对象*/
	private ArrayList<Goods> removeGoods = new ArrayList<Goods>();
	private GoodsAdapter adapter;

	private LinearLayout ll_remove;
	private Button btn_remove;
	private ImageButton ibtnall;
	/**全选标识*/
	private boolean isAllSel = false;
	/**
	 * True while edit mode is on, which shows the remove bar and switches the adapter to type 2.
	 */
	private boolean isRemove;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_collect);
		super.onCreate(savedInstanceState);
		// page is still 0 here, so the first reply takes the refresh branch in the success
		// handler.
		getCollects();
	}

	private void getCollects() {
		// The page number is sent as a string; the other fixed arguments are passed unchanged on
		// every request.
		getNetWorker().blogList(getApplicationContext().getCurrentUser().getToken(),
				"2", "0", "1", page + "");
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation info = (BaseHttpInformation) netTask.getHttpInformation();
		switch (info) {
		case DATA_REMOVE:
			showProgressDialog("正在删除");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BaseHttpInformation info = (BaseHttpInformation) netTask.getHttpInformation();
		switch (info) {
		case DATA_REMOVE:
			cancelProgressDialog();
			break;
		case BLOG_LIST:
			progressbar.setVisibility(View.GONE);
			// Runs for list replies at this step, so the progress bar is hidden on the first
			// reply.
			layout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation info = (BaseHttpInformation) netTask.getHttpInformation();
		switch (info) {
		case DATA_REMOVE:
			showTextDialog("清除成功");
			removeIds();
			break;
		case BLOG_LIST:
			@SuppressWarnings("unchecked")
			HemaPageArrayResult<Goods> gResult = (HemaPageArrayResult<Goods>) baseResult;
			// A refresh replaces the list. More pages are allowed only if this page came back
			// full: with a page size of 20, a reply of 12 items turns load-more off.
			if (page == 0) {
				layout.refreshSuccess();
				goods.clear();
				goods.addAll(gResult.getObjects());
				if (gResult.getObjects().size() < BaseApplication
						.getInstance().getSysInitInfo().getSys_pagesize()) {
					layout.setLoadmoreable(false);
				} else {
					layout.setLoadmoreable(true);
				}
			} else {
				layout.loadmoreSuccess();
				if (gResult.getObjects().size() > 0) {
					goods.addAll(gResult.getObjects());
				} else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}
			}
			freshData(1);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the adapter on first use in list mode, type 1. On success the fail type is 1; on a
	 * failed fetch it is the failure type passed in.
	 */
	private void freshData(Integer type) {
		if (adapter == null) {
			adapter = new GoodsAdapter(mContext, goods,1);
			adapter.setEmptyString("暂时没有收藏内容");
			gridview.setAdapter(adapter);
		} else {
			adapter.setEmptyString("暂时没有收藏内容");
			adapter.notifyDataSetChanged();
		}
		adapter.setFailtype(type);
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation info = (BaseHttpInformation) netTask.getHttpInformation();
		switch (info) {
		case DATA_REMOVE:
			showTextDialog(baseResult.getMsg());
			break;
		// Unlike a failed fetch, a server-side failure does not refresh the adapter, so the grid
		// keeps its current contents.
		case BLOG_LIST:
			if (page == 0) {
				layout.refreshFailed();
			} else {
				layout.loadmoreFailed();
				// the failed page is asked for again at the next load-more
				page = page - 1;
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		BaseHttpInformation info = (BaseHttpInformation) netTask.getHttpInformation();
		switch (info) {
		case DATA_REMOVE:
			showTextDialog("删除失败");
			break;
		case BLOG_LIST:
			if (page == 0) {
				layout.refreshFailed();
			} else {
				layout.loadmoreFailed();
				page = page - 1;
			}
			freshData(failedType);
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		left = (ImageButton) findViewById(R.id.button_title_left);
		title = (TextView) findViewById(R.id.text_title);
		right = (TextView) findViewById(R.id.button_title_right);

		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		gridview = (GridView) findViewById(R.id.gridview);
		ll_remove = (LinearLayout) findViewById(R.id.ll_remove);
		btn_remove = (Button) findViewById(R.id.btn_remove);
		ibtnall = (ImageButton) findViewById(R.id.ibtn_all);
	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void setListener() {
		title.setText("我的收藏");
		right.setVisibility(View.VISIBLE);
		right.setText("编辑");
		left.setOnClickListener(this);
		right.setOnClickListener(this);
		btn_remove.setOnClickListener(this);
		ibtnall.setOnClickListener(this);
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				// Refresh always restarts at page 0, and load-more moves one page forward. A
				// failure moves it back, so a page index is never skipped.
				page = 0;
				getCollects();
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				page = page + 1;
				getCollects();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_all:
			isAllSel = !isAllSel;
			setAllBg();
			setAllSel();
			break;
		case R.id.btn_remove:
			// This guard ensures at least one id is appended, so cutting the last character below
			// removes only the trailing comma.
			if (removeGoods.size() == 0) {
				showTextDialog("请先选择商品");
			} else {
				HemaButtonDialog hbDialog = new HemaButtonDialog(mContext);
				hbDialog.setText("确定取消收藏?");
				hbDialog.setLeftButtonText("取消");
				hbDialog.setRightButtonText("确定");
				hbDialog.setButtonListener(new HemaButtonDialog.OnButtonListener() {
					
					@Override
					public void onRightButtonClick(HemaButtonDialog dialog) {
						dialog.cancel();
						StringBuffer buff = new StringBuffer();
						for (Goods item : removeGoods) {
							buff.append(item.getId()).append(",");
						}
						// Ids 5 and 9 build "5,9," and become "5,9".
						String keyid = buff.toString().substring(0,
								buff.length() - 1);
						getNetWorker().dataRemove(
								getApplicationContext().getCurrentUser().getToken(), "1", keyid);
						
					}
					
					@Override
					public void onLeftButtonClick(HemaButtonDialog dialog) {
						dialog.cancel();
						
					}
				});
			}
			break;
		case R.id.button_title_left:
			finish();
			break;
		case R.id.button_title_right:
			log_i("编辑" + isRemove);
			// The edit button switches the adapter between type 1 and type 2 and shows or hides
			// the remove bar; before the first list reply there is nothing to edit.
			if (adapter == null) {
				break;
			}
			if (isRemove) {
				isRemove = false;
				ll_remove.setVisibility(View.GONE);
				right.setText("编辑");
				adapter.type = 1;
				adapter.notifyDataSetChanged();
			} else {
				isRemove = true;
				ll_remove.setVisibility(View.VISIBLE);
				right.setText("完成");
				adapter.type = 2;
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}

	/**
	 * 返回的数据后 删除已经被删除的条目
	 */
	private void removeIds() {
		// Runs only after the server confirms the removal. Checked items are gathered first, then
		// removed from goods by equality. Iterating removeGoods while removing from goods avoids
		// changing the list being looped over.
		for (Goods good : goods) {
			if (good.isCheck()) {
				removeGoods.add(good);
			}
		}
		for (Goods good : removeGoods) {
			if (goods.contains(good)) {
				goods.remove(good);
			}
		}
		removeGoods.clear();
		adapter.notifyDataSetChanged();
	}

	/**
	 * 判断是不是全部选中了
	 */
	public void checkAll() {
		// An empty goods list counts as all selected, so the select-all icon turns on when nothing
		// is shown.
		boolean isAll = true;
		for (Goods item : goods) {
			if (!item.isCheck()) {
				isAll = false;
			}
		}
		isAllSel = isAll;
		setAllBg();
	}

	private void setAllBg() {
		if (!isAllSel) {
			ibtnall.setImageResource(R.drawable.select_n);
		} else {
			ibtnall.setImageResource(R.drawable.select_y_red);
		}
	}

	/**
	 * Selecting all adds each missing item once. Deselecting empties removeGoods, but only while
	 * goods has at least one item.
	 */
	private void setAllSel() {
		for (Goods item : goods) {
			item.setCheck(isAllSel);
			adapter.notifyDataSetChanged();
			if (isAllSel) {
				if(!removeGoods.contains(item)){
					removeGoods.add(item);
				}
			} else {
				removeGoods.clear();
			}
		}
	}

	/**
	 * Toggles the item's membership in removeGoods, then recomputes the select-all state from the
	 * items' check flags.
	 */
	public void setDelCheck(int position, Goods item) {
		if (removeGoods.contains(item)) {
			removeGoods.remove(item);
		} else {
			removeGoods.add(item);
		}
		checkAll();
	}
}
