/*
 * Shows the logged-in user's withdrawal records in a pull-to-refresh, load-more list. Opening the
 * screen and pulling down both request page 0, and pulling up requests the next page; each goes
 * through getList. A successful first page replaces the shared list, and a later page is appended
 * to it. Failures only end the refresh or load-more animation. The adapter is built on the first
 * answer or failed first page, and is refreshed after that.
 */
package com.welvatro.zlg.activity;

import android.os.Bundle;
import android.view.View;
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
import com.welvatro.zlg.adapter.CashAdapter;
import com.welvatro.zlg.model.Cash;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 提现记录界面
 */
public class CashListActivity extends BaseActivity {
	private ImageButton left;
	private TextView title;
	private Button right;
	private XtomRefreshLoadmoreLayout layout;
	private ProgressBar progressBar;
	private XtomListView listView;
	private CashAdapter cashAdapter;
	//数据
	private ArrayList<Cash> cashs = new ArrayList<Cash>();
	//当前页码
	private Integer currentPage = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_cashlist);
		super.onCreate(savedInstanceState);
		getList(currentPage.toString());
	}

	/**
	 * The page travels as a string request parameter, and the callbacks read it back from the task
	 * to tell a refresh from a load-more.
	 */
	private void getList(String page){
		// getCurrentUser reads the user back from the user table when none is held in memory.
		String token = getApplicationContext().getCurrentUser().getToken();
		getNetWorker().cashList(token, page);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		// 数据返回前的操作
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {

		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		// 数据返回后的操作
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CASH_LIST:
			// Runs after every CASH_LIST response, whether it succeeded or failed, so the spinner
			// never stays on.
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
		// 服务器请求成功的操作
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CASH_LIST:
			// The page is taken from this request's own parameters rather than from currentPage,
			// so each answer is matched to the request that produced it.
			String page = netTask.getParams().get("page");
			HemaPageArrayResult<Cash> cResult = (HemaPageArrayResult<Cash>) baseResult;
			// This local list shadows the field, so the shared list is always reached through
			// this.cashs.
			ArrayList<Cash> cashs = cResult.getObjects();
			if ("0".equals(page)) {
				layout.refreshSuccess();
				this.cashs.clear();
				this.cashs.addAll(cashs);
				BaseApplication application  = BaseApplication.getInstance();
				// Load-more stays on only when a full page arrived; with sys_pagesize 10, a first
				// page of 7 turns it off, while exactly 10 leaves it on because another page may
				// exist.
				int sysPagesize = application.getSysInitInfo().getSys_pagesize();
				if (cashs.size()< sysPagesize){
					layout.setLoadmoreable(false);
				}else{
					layout.setLoadmoreable(true);
				}					
			} else {
				layout.loadmoreSuccess();
				// An empty later page means the end has been reached, so load-more is turned off
				// and a toast tells the user.
				if (cashs.size() > 0) {
					this.cashs.addAll(cashs);
				} else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}
			}
			freshData();
			break;

		default:
			break;
		}
	}
	
	private void freshData() {
		// 更新数据
		if (cashAdapter == null) {
			// The adapter keeps a reference to this.cashs, so the field is cleared and refilled in
			// place rather than reassigned.
			cashAdapter = new CashAdapter(mContext, cashs);
			cashAdapter.setEmptyString("您没有提现记录");
			listView.setAdapter(cashAdapter);
		} else {
			cashAdapter.setEmptyString("您没有提现记录");
			cashAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		// 服务器请求失败的操作
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CASH_LIST:
			String page = netTask.getParams().get("page");
			// A failed first page still calls freshData so that the adapter exists and can show
			// its empty text; a failed load-more leaves the list as it was.
			if ("0".equals(page)) {
				layout.refreshFailed();
				freshData();
			} else {
				layout.loadmoreFailed();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		// 数据请求失败的操作
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		// Request failures reported with a failedType are handled the same way as failures the
		// server reports.
		case CASH_LIST:
			String page = netTask.getParams().get("page");
			if ("0".equals(page)) {
				layout.refreshFailed();
				freshData();
			} else {
				layout.loadmoreFailed();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void findView() {
		left = (ImageButton) findViewById(R.id.button_title_left);
		title = (TextView) findViewById(R.id.text_title);
		right = (Button) findViewById(R.id.button_title_right);
		layout = (XtomRefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		listView = (XtomListView) findViewById(R.id.listview);
	}

	@Override
	protected void setListener() {
		title.setText("提现记录");
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setVisibility(View.GONE);
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				// Resetting to 0 makes later load-mores count on from the first page again.
				currentPage = 0;
				getList(currentPage.toString());
			}
			
			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				// The counter is raised before the request is sent, so the first load-more after a
				// refresh asks for page 1.
				currentPage++;
				getList(currentPage.toString());
			}
		});

	}

}
