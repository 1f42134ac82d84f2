/*
 * Lists shops near the user's saved location so the user can pick one and return it to the screen
 * that opened this one. init reads longitude, latitude, city and area from shared preferences. If
 * a required value is missing, it shows a notice and closes the screen; otherwise it requests page
 * 0 of the shop list. The network callbacks show and hide a progress dialog around that request,
 * merge the results into the shops list, and call freshData to bind the list. Tapping a row sends
 * that shop back as the "shop" extra with RESULT_OK.
 */
package com.welvatro.zlg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.zlg.BaseActivity;
import com.welvatro.zlg.BaseHttpInformation;
import com.welvatro.zlg.R;
import com.welvatro.zlg.adapter.ShopsAddressAdapter;
import com.welvatro.zlg.model.Shops;

import java.util.ArrayList;

import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomToastUtil;

public class NativeProduceAddressActivity extends BaseActivity implements
		OnClickListener {
	private TextView title;
	private ImageButton left;
	private ListView listView;

	/**
	 * Shared with the adapter and the row click handler, so updates here show up after
	 * notifyDataSetChanged.
	 */
	private ArrayList<Shops> shops = new ArrayList<Shops>();
	private ShopsAddressAdapter adapter;

	/**
	 * Never changed here, so only page 0 is ever requested.
	 */
	private int page = 0;

	private String lng;
	private String lat;
	private String city;
	private String area;
	private String address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_nativeproduce_address);
		super.onCreate(savedInstanceState);
		init();
	}

	/**
	 * Uses title for the delayed close, so findView must already have assigned it.
	 */
	private void init() {
		lng = XtomSharedPreferencesUtil.get(mContext, "lng");
		lat = XtomSharedPreferencesUtil.get(mContext, "lat");
		city = XtomSharedPreferencesUtil.get(mContext, "city");
		area = XtomSharedPreferencesUtil.get(mContext, "area");
		// Only lng, lat and city are required; area is read but never checked or sent.
		if (isNull(lng) || isNull(lat) || isNull(city)) {
			showTextDialog("获取位置信息失败，\n请重新定位后再试");
			// Posting through a view delays the close by 1.5 seconds so the dialog can be seen,
			// and the return skips the request.
			title.postDelayed(new Runnable() {

				@Override
				public void run() {
					finish();
				}
			}, 1500);
			return;
		}
		getAddressList();
	}

	private void getAddressList() {
		getNetWorker().shopsList("2", city, lng, lat, page);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case MERCHANT_LIST:
			showProgressDialog("请稍后");
			break;

		default:
			break;
		}

	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case MERCHANT_LIST:
			cancelProgressDialog();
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
		case MERCHANT_LIST:
			// Reads the page back from the request parameters as a string. This local variable
			// hides the int field.
			String page = netTask.getParams().get("page");
			HemaPageArrayResult<Shops> hResult = (HemaPageArrayResult<Shops>) baseResult;
			// Returns without calling freshData, so the list keeps whatever it showed before.
			if (hResult == null || hResult.getObjects() == null) {
				showTextDialog("获取信息失败，\n请刷新再试");
				return;
			}
			ArrayList<Shops> shopsArrayList = hResult.getObjects();
			// Page "0" replaces the whole list. A later page appends, and an empty later page only
			// shows a toast.
			if ("0".equals(page)) {
				shops.clear();
				shops.addAll(shopsArrayList);
			} else {
				if (shopsArrayList.size() > 0) {
					shops.addAll(shopsArrayList);
				} else {
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}
			}
			freshData(1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case MERCHANT_LIST:
			showTextDialog("获取信息失败,\n" + baseResult.getMsg());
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
		case MERCHANT_LIST:
			showTextDialog("获取信息失败");
			// Passes the failure type to the adapter, unlike the success path, which always passes
			// 1.
			freshData(failedType);
			break;
		default:
			break;
		}
	}

	/**
	 * Creates the adapter and click handler on the first call only; later calls just refresh it.
	 * In both cases the fail type is applied at the end.
	 */
	private void freshData(Integer failtype) {
		if (adapter == null) {
			adapter = new ShopsAddressAdapter(this, shops,1);
			adapter.setEmptyString("暂时没有店铺地址");
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// return the chosen shop to the caller
					Shops shop = shops.get(position);
					// putExtra takes a Shops value here, so Shops must be Serializable or
					// Parcelable.
					Intent in = new Intent();
					in.putExtra("shop", shop);
					NativeProduceAddressActivity.this.setResult(RESULT_OK, in);
					finish();
				}
			});
		} else {
			adapter.setEmptyString("暂时没有店铺地址");
			adapter.notifyDataSetChanged();
		}
		// Runs on both branches, so the adapter always holds the latest fail type.
		adapter.setFailtype(failtype);
	}

	@Override
	protected void findView() {
		left = (ImageButton) findViewById(R.id.button_title_left);
		title = (TextView) findViewById(R.id.text_title);
		listView = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void setListener() {
		left.setOnClickListener(this);
		// Sets the title text here because this method runs once after the views are found.
		title.setText("我的地址");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_title_left:
			finish();
			break;
		default:
			break;
		}
	}
}
