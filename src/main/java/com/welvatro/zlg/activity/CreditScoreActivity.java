/*
 * Shows the signed-in user's credit score and a paged list of score records. onCreate asks for
 * client info with the user's token, and a successful reply shows the score and then requests the
 * first page of records, so the list only loads after the score. The page field is shared:
 * pull-to-refresh sets it to 0, load-more raises it, and a failed load-more lowers it again. Each
 * reply is routed by its BaseHttpInformation kind through the progress, success and failure
 * callbacks, and refreshData pushes records into the adapter.
 */
package com.welvatro.zlg.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.zlg.BaseActivity;
import com.welvatro.zlg.BaseHttpInformation;
import com.welvatro.zlg.BaseUtil;
import com.welvatro.zlg.R;
import com.welvatro.zlg.adapter.CreditScoreAdapter;
import com.welvatro.zlg.model.ClientInfor;
import com.welvatro.zlg.model.CreditScore;
import com.welvatro.zlg.model.User;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class CreditScoreActivity extends BaseActivity {
	private ImageButton titleLeft;
	private TextView titleText;
	private TextView tvScore;
	private RefreshLoadmoreLayout layoutRefresh;
	private XtomListView listview;
	private LinearLayout layoutEmpty;
	/**
	 * The same list object is handed to the adapter and is only cleared and refilled, never
	 * replaced, so notifyDataSetChanged keeps working on it.
	 */
	private ArrayList<CreditScore> records = new ArrayList<CreditScore>();
	private CreditScoreAdapter adapter;
	/**
	 * Zero-based page index sent to scoreList; page 0 marks a refresh, any higher page a
	 * load-more.
	 */
	private int page = 0;
	private User user;
	
	private ClientInfor infor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_creditscore);
		user = getApplicationContext().getCurrentUser();
		super.onCreate(savedInstanceState);
		// With no signed-in user no request is sent; an error dialog shows and the screen closes
		// after 1500 ms.
		if(user != null){
			getNetWorker().clientInfor(user.getToken());
		}else{
			showTextDialog("数据获取异常");
			titleText.postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 1500);
		}
		
	}
	
	/**
	 * Sends the token, a fixed "0" first argument and the current page as text; with no user it
	 * does nothing.
	 */
	public void getScoreList() {
		if(user != null){
			getNetWorker().scoreList(user.getToken(), "0", page + "");
		}
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		// Both request kinds show a progress dialog here, and callAfterDataBack hides it for the
		// same kinds.
		switch (information) {
		case CLIENT_INFO:
		case SCORE_LIST:
			showProgressDialog("请稍后");
			break;

		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case CLIENT_INFO:
		case SCORE_LIST:
			cancelProgressDialog();
			break;

		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case CLIENT_INFO:
			@SuppressWarnings("unchecked")
			HemaArrayResult<ClientInfor> iResult = (HemaArrayResult<ClientInfor>) baseResult;
			// Only the first object of the reply is used; an empty score as judged by isNull is
			// shown as "0".
			infor = iResult.getObjects().get(0);
			if(isNull(infor.getScore())){
				tvScore.setText("0");
			}else{
				tvScore.setText(infor.getScore());
			}
			
			// The record list is requested only from here, after the score has arrived.
			getScoreList();
			break;

		case SCORE_LIST:
			// The page comes from the request's own params, not the field, so each reply is
			// matched to the page it asked for even if the field has moved on since.
			String page = netTask.getParams().get("page");
			@SuppressWarnings("unchecked")
			HemaPageArrayResult<CreditScore> cResult = (HemaPageArrayResult<CreditScore>) baseResult;
			if (cResult != null && cResult.getObjects() != null) {
				if (cResult.getObjects().size() == 0) {
					// Page "0" is a refresh, and an empty one shows the empty view. Any other page
					// ends a load-more, and an empty result there turns load-more off and keeps the
					// records already shown.
					if ("0".equals(page)) {
						layoutEmpty.setVisibility(View.VISIBLE);
						listview.setVisibility(View.GONE);
						layoutRefresh.refreshSuccess();
					} else {
						layoutRefresh.loadmoreSuccess();
						layoutRefresh.setLoadmoreable(false);
					}
				} else {
					layoutEmpty.setVisibility(View.GONE);
					listview.setVisibility(View.VISIBLE);
					if ("0".equals(page)) {
						layoutRefresh.refreshSuccess();
						records.clear();	
						records.addAll(cResult.getObjects());
					} else {
						layoutRefresh.loadmoreSuccess();
						if (cResult.getObjects().size() > 0) {// 加载到更多列表
							records.addAll(cResult.getObjects());
						} else {
							layoutRefresh.setLoadmoreable(false);// 提示没有更多
							XtomToastUtil.showShortToast(mContext, "已经到最后啦");
						}
					}
					// Passing -1 clears any failure type the adapter held from an earlier failed
					// request.
					refreshData(-1);
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case CLIENT_INFO:
			showTextDialog("获取信息失败\n" + baseResult.getMsg());
			// Without client info the screen cannot show a score, so it closes 1500 ms after the
			// dialog appears.
			titleText.postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 1500);
			break;

		case SCORE_LIST:
			showTextDialog("获取信息失败\n" + baseResult.getMsg());
			// Refresh and load-more failures must end with the matching call on layoutRefresh, or
			// its spinner state is not reset.
			String requestPage = netTask.getParams().get("page");
			if ("0".equals(requestPage)) {
				layoutRefresh.refreshFailed();
			} else {
				layoutRefresh.loadmoreFailed();
				// The failed page is given back, so the next load-more asks for it again.
				page--;
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case CLIENT_INFO:
			showTextDialog("获取账户信息失败");
			titleText.postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 1500);
			break;

		case SCORE_LIST:
			showTextDialog("获取数据失败!");
			if ("0".equals(netTask.getParams().get("page"))) {
				layoutRefresh.refreshFailed();
			} else {
				layoutRefresh.loadmoreFailed();
				// Same rollback as for a server failure: after pages 0 and 1 a load-more asks for
				// 2; if it fails, page returns to 1 and the next load-more asks for 2 again.
				page--;
			}
			// The failure type reaches the adapter, which gets it through setFailtype in
			// refreshData.
			refreshData(failedType);
			break;

		default:
			break;
		}
	}

	/**
	 * The first call builds the adapter over records and attaches it; later calls only notify it.
	 * Both paths resize the list height from its children, and the type is set on the adapter
	 * last.
	 */
	private void refreshData(int type) {
		if (adapter == null) {
			adapter = new CreditScoreAdapter(mContext, records, listview);
			listview.setAdapter(adapter);
			BaseUtil.setListViewHeightBasedOnChildren(listview, 100, mContext);
		} else {
			adapter.notifyDataSetChanged();
			BaseUtil.setListViewHeightBasedOnChildren(listview, 100, mContext);
		}
		adapter.setFailtype(type);
	}

	@Override
	protected void findView() {
		titleLeft = (ImageButton) findViewById(R.id.button_title_left);
		titleText = (TextView) findViewById(R.id.text_title);
		tvScore = (TextView) findViewById(R.id.tv_score);
		layoutRefresh = (RefreshLoadmoreLayout) findViewById(R.id.layout_refresh);
		listview = (XtomListView) findViewById(R.id.listview);
		layoutEmpty = (LinearLayout) findViewById(R.id.layout_empty);
	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void setListener() {
		titleText.setText("我的积分");
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Refresh resets page to 0 before loading; load-more raises page first, so the request
		// asks for the next page.
		layoutRefresh.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				page = 0;
				getScoreList();
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				page++;
				getScoreList();
			}
		});
	}

}
