/*
 * Shows the child districts of a parent id in a pull-to-refresh, load-more list and lets the user
 * go back. Opening the screen and each refresh or load-more gesture request the district list for
 * `parent_id` through the network worker. Replies arrive in the callbacks below, and the shared
 * `page` counter decides whether the results replace the list or are appended to it. The `type`
 * extra chooses the title text.
 */
package com.welvatro.zlg.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.zlg.BaseActivity;
import com.welvatro.zlg.BaseApplication;
import com.welvatro.zlg.BaseHttpInformation;
import com.welvatro.zlg.R;
import com.welvatro.zlg.adapter.AddressAadapter;
import com.welvatro.zlg.model.Address;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class AddressSelectActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Overwritten in getExras by the "parent_id" extra; getStringExtra yields null when the intent
     * lacks it.
     */
    private String parent_id = "0";
    /**
     * 0 marks a refresh, so a reply replaces the list; any higher value marks a load-more, so a
     * reply is appended. Failure handlers use the same test to pick refreshFailed or
     * loadmoreFailed.
     */
    private Integer page = 0;
	/**
	 * Compared only as "1" (province) or "2" (city); anything else, including null, gets the
	 * generic area title.
	 */
	private String type = "";
    private ArrayList<Address> addresses = new ArrayList<Address>();
    private ListView listview;
	private ImageButton left;
	private TextView title;
    private Button right;
	private RefreshLoadmoreLayout layout;
	private AddressAadapter adapter;
	private ProgressBar progressbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view is set before super.onCreate so the ids looked up in findView exist in
		// this layout.
		setContentView(R.layout.activity_addressselect);
		super.onCreate(savedInstanceState);
        init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

    private void init() {
        getDistricts();
    }
    private void getDistricts() {
        getNetWorker().districtList(parent_id);
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_title_left:// 标题栏左按钮:返回
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {

	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case DISTRICT_LIST:
			// Runs after every district reply, success or failure, so the first result replaces
			// the progress bar with the list.
			progressbar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
                                            HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case DISTRICT_LIST:
            HemaPageArrayResult<Address> gResult = (HemaPageArrayResult<Address>) baseResult;
            // On a refresh, a short first page means nothing more to load. For example, with a
            // page size of 20 and 12 rows returned, load-more is turned off.
            if (page == 0) {
                layout.refreshSuccess();
                addresses.clear();
                addresses.addAll(gResult.getObjects());
                if (gResult.getObjects().size() < BaseApplication.getInstance()
                        .getSysInitInfo().getSys_pagesize())
                    layout.setLoadmoreable(false);
            } else {
                layout.loadmoreSuccess();
                // A load-more that returns rows appends them. An empty reply turns load-more off
                // and shows an "already at the end" toast instead.
                if (gResult.getObjects().size() > 0)
                    addresses.addAll(gResult.getObjects());
                else {
                    layout.setLoadmoreable(false);
                    XtomToastUtil.showShortToast(mContext, "已经到最后啦");
                }
            }

            // The adapter wraps this same list instance, so later replies only need
            // notifyDataSetChanged; addresses must not be reassigned.
            if (adapter == null) {
                adapter = new AddressAadapter(mContext, addresses);
                listview.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
                                           HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case DISTRICT_LIST:
            // Shows the server's message, then closes whichever gesture is pending so the layout
            // stops its spinner.
            showTextDialog(baseResult.getMsg());
            if (page == 0)
                layout.refreshFailed();
            else
                layout.loadmoreFailed();
			break;

		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case DISTRICT_LIST:
            // Covers a request that got no usable reply, as opposed to a server error. It uses a
            // fixed "fetch failed" text.
            showTextDialog("获取失败");
            if (page == 0)
                layout.refreshFailed();
            else
                layout.loadmoreFailed();
        default:
			break;
		}
	}
	/**
	 * ********************************以下是初始化控件******************************************
	 */

	@Override
	protected void findView() {
		left = (ImageButton) findViewById(R.id.button_title_left);
        title = (TextView) findViewById(R.id.text_title);
        right = (Button) findViewById(R.id.button_title_right);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
        listview = (ListView) findViewById(R.id.listview);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
	}

	@Override
	protected void getExras() {
        parent_id = mIntent.getStringExtra("parent_id");
        type = mIntent.getStringExtra("type");
	}

	@Override
	protected void setListener() {
		left.setOnClickListener(this);
        right.setVisibility(View.GONE);
		// Comparing the literal first keeps a null type from throwing; null falls through to the
		// generic title.
		if ("1".equals(type)) {
			title.setText("选择省份");
		} else if ("2".equals(type)) {
			title.setText("选择城市");
		} else {
			title.setText("选择地区");
		}
		layout.setOnStartListener(onStartListener);
		// Load-more starts disabled; the layout only needs refresh until data arrives.
		layout.setLoadmoreable(false);
	}
	
	/**
	 * ********************************以上是初始化控件********************************************
	 */

	private XtomRefreshLoadmoreLayout.OnStartListener onStartListener = new XtomRefreshLoadmoreLayout.OnStartListener() {
		@Override
		public void onStartRefresh(XtomRefreshLoadmoreLayout refreshLayout) {
			// Resetting to 0 makes the next successful reply clear and refill the list.
			page = 0;
            getDistricts();
		}

		@Override
		public void onStartLoadmore(XtomRefreshLoadmoreLayout refreshLayout) {
			// Incremented before the request so the reply is treated as an append, and a failure
			// is reported with loadmoreFailed.
			page++;
            getDistricts();
		}
	};
}
