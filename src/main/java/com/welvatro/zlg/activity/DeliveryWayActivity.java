/*
 * Lets the user choose between picking up at the shop and delivery to one of their saved
 * addresses, then returns that choice to the caller. A single list view shows the address list,
 * which is refilled either from the one shop pickup entry or from delivery addresses fetched page
 * by page from the server. sendtype ("1" pickup, "2" delivery) decides which source is shown and
 * whether refresh, load more and the add button do anything. result holds the address sent back.
 * The shop extra must be present, because both onCreate and setListener read it.
 */
package com.welvatro.zlg.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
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
import com.welvatro.zlg.model.Shops;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class DeliveryWayActivity extends BaseActivity {
	/**
	 * Request code for the add-address screen; a RESULT_OK reply to it reloads the list from page
	 * 0.
	 */
	private final static int REQUEST_ADD = 0x101;
	private ImageButton left;
	private TextView title;
	private Button titleRight;
	private RadioGroup radioGroup;
	private ProgressBar progressbar;
	private XtomRefreshLoadmoreLayout layout;
	private XtomListView listView;
	/**
	 * address is the list on screen, pickupAddresses holds only the shop pickup entry, and
	 * deliveryAddresses holds the fetched delivery addresses.
	 */
	private ArrayList<Address> address = new ArrayList<Address>();
	private ArrayList<Address> pickupAddresses = new ArrayList<Address>();
	private ArrayList<Address> deliveryAddresses = new ArrayList<Address>();
	private AddressAdapter adapter;
	/**
	 * Zero-based page of the address list last requested; load more raises it before asking, and
	 * the failure callbacks lower it again.
	 */
	private int page = 0;
	private Shops shop; // 店铺
	private LinearLayout ok_ll;
	private Address zitiAddress = new Address(); // 自提的地址
	private Address result;//存放选中的地址
	/**
	 * Starts as "1", which matches the pickup list and the result that setListener puts in place.
	 */
	private String sendtype = "1";	//传给外面的值

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_delivery_way);
		super.onCreate(savedInstanceState);
		// 给自提地址数据赋值
		zitiAddress.setName(shop.getName());
		zitiAddress.setAddress(shop.getAddress());
		// The delivery list is fetched at start even in pickup mode, so it is ready when the user
		// switches; the answer arrives in callBackForServerSuccess.
		getNetWorker().addressList(
				getApplicationContext().getCurrentUser().getToken(), page + "");
	}
	/**
	 * Confirming refuses to finish while result is null, which is the state right after switching
	 * to delivery, so this must be called before the user can confirm a delivery address.
	 */
	public void setResultAddress(Address address){
		this.result = address;
	}
	/**
	 * Only the check marks and the shown list change here; result is set separately through
	 * setResultAddress.
	 */
	public void setAddressCheck(int position){
		for(Address data:deliveryAddresses){
			data.setChecked(false);
		}
		// position indexes deliveryAddresses, so it must be below its size.
		deliveryAddresses.get(position).setChecked(true);
		address.clear();
		address.addAll(deliveryAddresses);
	}

	/**
	 * 根据送货方式重置选中状态：自提时选中店铺地址，否则全部设为未选中
	 */
	private void setAllAddressUncheck() {
		if(sendtype.equals("1")){ //如果传过来为自提

			// result is zitiAddress, a separate object from the checked pickupAddresses entry, though
			// both carry the shop name and address.
			this.result = zitiAddress;
			// pickupAddresses is filled in setListener, so it must already hold the shop entry or
			// get(0) throws.
			pickupAddresses.get(0).setChecked(true);
			address.clear();
			address.addAll(pickupAddresses);
		}else if(sendtype.equals("2")){ //为其他配送方式时
			this.result = null;
			for (Address data : deliveryAddresses) {
				data.setChecked(false);
			}
			address.clear();
			address.addAll(deliveryAddresses);
		}
	}
	//传给外界使用的值
	public void setSendType(String sendtype){
		this.sendtype = sendtype;
	}
	public String getSendType(){
		return this.sendtype;
	}
	private RadioGroup.OnCheckedChangeListener ccListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.rbtn_yourself: //如果是自提
				sendtype = "1";
				titleRight.setVisibility(View.GONE); //隐藏增加地址按钮
				setAllAddressUncheck(); //全选为false
				freshData();
				break;
			case R.id.rbtn_door: //如果不是自提
				sendtype = "2";
				titleRight.setVisibility(View.VISIBLE);
				setAllAddressUncheck();
				freshData();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case ADDRESS_LIST:
			// Hides the list behind the progress bar while the address request runs;
			// callAfterDataBack swaps them back.
			progressbar.setVisibility(View.VISIBLE);
			layout.setVisibility(View.GONE);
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
		case ADDRESS_LIST:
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
		case ADDRESS_LIST:

			HemaPageArrayResult<Address> nResult = (HemaPageArrayResult<Address>) baseResult;
			// Page 0 replaces the delivery list and any later page appends to it, e.g. 10
			// addresses from page 0 and then 5 from page 1 give 15. An empty later page turns load
			// more off and leaves page where it is.
			if (page == 0) {
				layout.refreshSuccess();
				deliveryAddresses.clear();
				deliveryAddresses.addAll(nResult.getObjects());
			} else {
				layout.loadmoreSuccess();
				if (nResult.getObjects().size() > 0) {
					deliveryAddresses.addAll(nResult.getObjects());
				} else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}
			}
			// In pickup mode the fetched addresses are only stored; they appear when the radio
			// switch calls setAllAddressUncheck.
			if(sendtype.equals("2")){
				address.clear();
				address.addAll(deliveryAddresses);
				freshData();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		// Closes whichever indicator was started, refresh for page 0 and load more otherwise; a
		// failed load more steps the page back, so the next one asks for that page again.
		if (page == 0) {
			layout.refreshFailed();
		} else {
			page--;
			layout.loadmoreFailed();
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		// Same recovery as a failure the server reports: end the refresh on page 0, otherwise step
		// page back and end load more.
		if (page == 0) {
			layout.refreshFailed();
		} else {
			page--;
			layout.loadmoreFailed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case REQUEST_ADD:
				// The new address comes first, on page 0, so the list is loaded again from there.
				page = 0;
				getNetWorker().addressList(
						getApplicationContext().getCurrentUser().getToken(),
						page + "");
				break;

			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void findView() {
		left = (ImageButton) findViewById(R.id.button_title_left);
		title = (TextView) findViewById(R.id.text_title);
		titleRight = (Button) findViewById(R.id.button_title_right);
		radioGroup = (RadioGroup) findViewById(R.id.rg);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		listView = (XtomListView) findViewById(R.id.listview);
		ok_ll = (LinearLayout) findViewById(R.id.add_ll);
	}

	private void freshData() {
		// The adapter is built once over the address list, and later calls only ask it to redraw,
		// so callers change the contents of address in place before calling this.
		if (adapter == null) {
			adapter = new AddressAdapter(this, address,2);
			adapter.setEmptyString("没有符合条件的数据!");
			listView.setAdapter(adapter);
		} else {
			adapter.setEmptyString("没有符合条件的数据!");
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void getExras() {
		Intent intent = getIntent();
		shop = (Shops) intent.getSerializableExtra("shop");

	}

	@Override
	protected void setListener() {
		title.setText("选择送货方式");
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		radioGroup.setOnCheckedChangeListener(ccListener);

		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				// In pickup mode there is nothing to fetch, so the refresh ends at once; page is
				// still reset to 0.
				page = 0;
				if(sendtype.equals("2")){
					//如果是其他方式，则刷新数据
					getNetWorker().addressList(
							getApplicationContext().getCurrentUser().getToken(),
							page + "");
				}else{
					layout.refreshSuccess();
				}
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				page++;
				if(sendtype.equals("2")){
					getNetWorker().addressList(
							getApplicationContext().getCurrentUser().getToken(),
							page + "");
				}else{
					page--;// 自提时不加载，页码不变
					layout.loadmoreSuccess();
				}
			}
		});
		ok_ll.setVisibility(View.VISIBLE);
		ok_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In delivery mode result stays null until an address reaches setResultAddress, so
				// confirming without a pick shows a dialog instead. Otherwise the caller gets the
				// address under "address" and the mode under "sendtype".
				if(result == null){
					showTextDialog("必须选择送货地址");
				}else{
					Intent intent = new Intent();
					intent.putExtra("address",result);
					intent.putExtra("sendtype", sendtype);

					setResult(Activity.RESULT_OK, intent);
					finish();

				}
			}
		});
		titleRight.setText("添加");
		titleRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AddressModiActivity.class);
				// Opens the address editor with type 0; its RESULT_OK answer is handled under
				// REQUEST_ADD in onActivityResult.
				intent.putExtra("type", 0);
				startActivityForResult(intent, REQUEST_ADD);
			}
		});

		// The pickup entry is built from the shop and shown first, with result pointing at it, to
		// match the default sendtype "1". setAllAddressUncheck later depends on this entry sitting
		// at index 0.
		Address add = new Address();
		add.setName(shop.getName());
		add.setAddress(shop.getAddress());
		pickupAddresses.add(add);


		address.clear();
		address.addAll(pickupAddresses);
		freshData();
		this.result = add;
	}

}
