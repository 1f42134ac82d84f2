/*
 * Shows the signed-in user's saved delivery addresses in a pull-to-refresh list and opens
 * AddressModiActivity to add one. Each load sends the user's token and a page number through the
 * net worker. The base-class callbacks then handle the ADDRESS_LIST reply: success replaces the
 * list contents, and either kind of failure marks the refresh failed. The list adapter holds a
 * fail type that tells these outcomes apart. Coming back from the add or edit screen with
 * RESULT_OK reloads the whole list.
 */
package com.welvatro.zlg.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.zlg.BaseActivity;
import com.welvatro.zlg.BaseHttpInformation;
import com.welvatro.zlg.R;
import com.welvatro.zlg.adapter.AddressAdapter;
import com.welvatro.zlg.model.Address;

import java.util.ArrayList;

import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 配送地址管理页面
 */
public class AddressActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton left;
	private TextView title;
	private ProgressBar progressbar;
	private XtomRefreshLoadmoreLayout layout;
	private LinearLayout addLayout;
	private XtomListView listView;
	private AddressAdapter adapter;
	private ArrayList<Address> addresses = new ArrayList<Address>();
	/**
	 * Always 0 in this class, because load-more is switched off and only a pull-to-refresh resets
	 * it.
	 */
	private int page = 0;
    private TextView tv_ok;
	private static final int REQUEST_ADD = 0x101;
	/**
	 * Public, so code outside this class can start the edit screen with a code that
	 * onActivityResult reloads on.
	 */
	public static final int REQUEST_EDIT = 0x102;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_address);
		super.onCreate(savedInstanceState);
		getAddressList();
	}

	private void getAddressList() {
		// The page goes as a decimal string, so the first page is sent as "0".
		getNetWorker().addressList(
				getApplicationContext().getCurrentUser().getToken(),
				page + "");
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@SuppressWarnings("rawtypes")
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		// Runs after every ADDRESS_LIST reply, whether it succeeded or failed, so the spinner is
		// hidden and the list is shown in both cases.
		switch (information) {
		case ADDRESS_LIST:
			progressbar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
		break;
		default:
			break;
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case ADDRESS_LIST:
			HemaPageArrayResult<Address> aResult = (HemaPageArrayResult<Address>) baseResult;
			layout.refreshSuccess();
			// Clearing before adding makes each reply replace the list, so repeated refreshes
			// never duplicate entries.
			addresses.clear();
			addresses.addAll(aResult.getObjects());
			layout.setLoadmoreable(false);
			// Success passes fail type 1; a server failure passes 0 and a network failure passes
			// the framework's failedType.
			freshData(1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or other results return here without reloading, so the base class never sees
		// them either.
		if(Activity.RESULT_OK != resultCode){
			return;
		}
		switch(requestCode){
		case REQUEST_ADD:
		case REQUEST_EDIT:
			getAddressList();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void freshData(Integer failType) {
		// The adapter is built on the first reply and keeps the same addresses list, so later
		// replies only need notifyDataSetChanged.
		if (adapter == null) {
			adapter = new AddressAdapter(AddressActivity.this, addresses,1 );
			adapter.setEmptyString("请添加收货地址!");
			listView.setAdapter(adapter);
		} else {

			adapter.setEmptyString("请添加收货地址!");
			adapter.notifyDataSetChanged();
		}
		adapter.setFailtype(failType);

	}

	@SuppressWarnings("rawtypes")
	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case ADDRESS_LIST:
			layout.refreshFailed();
			freshData(0);
			break;
		default:
			break;
		}
	}
	/**
	 * 获取数据失败后的回调函数
	 * 
	 * @param netTask
	 *            网络访问任务
	 * @param failedType
	 *            网络访问失败类型
	 */
	@SuppressWarnings("rawtypes")
	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case ADDRESS_LIST:
			layout.refreshFailed();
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
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		listView = (XtomListView) findViewById(R.id.listview);
		addLayout = (LinearLayout) findViewById(R.id.add_ll);
		tv_ok = (TextView)findViewById(R.id.tv_ok);
	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void setListener() {
		left.setOnClickListener(this);
		title.setText("我的地址");
        tv_ok.setText("+ 添加地址");
		layout.setLoadmoreable(false);
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				// Resets to the first page before reloading the whole list.
				page = 0;
				getAddressList();
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {

			}

		});
		addLayout.setVisibility(View.VISIBLE);
		addLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,AddressModiActivity.class);
				// Passes type 0 as an extra; a RESULT_OK return from this screen reloads the list
				// through REQUEST_ADD.
				intent.putExtra("type", 0);
				startActivityForResult(intent, REQUEST_ADD);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the back button reaches this listener; the add row uses its own listener.
		switch (v.getId()) {
		case R.id.button_title_left:
			finish();
			break;
		}
	}

}
