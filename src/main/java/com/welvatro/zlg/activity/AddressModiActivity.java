/*
 * Screen for creating or editing one delivery address (name, phone, detailed address and map
 * coordinates) and for deleting an existing one. Launch extras decide the mode: type 1 loads an
 * Address and shows the delete row, and any other value starts blank. Each field is edited in a
 * child screen, and onActivityResult copies the returned text into both a state string and its
 * view. Save and delete go through the network worker, and the four callback overrides show or
 * cancel progress, report errors, and on success finish with RESULT_OK.
 */
package com.welvatro.zlg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.zlg.BaseActivity;
import com.welvatro.zlg.BaseHttpInformation;
import com.welvatro.zlg.R;
import com.welvatro.zlg.model.Address;
import com.welvatro.zlg.view.BaseButtonDialog;

import xtom.frame.util.XtomToastUtil;

public class AddressModiActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton left;
	private TextView title;
	private Button right;
	private LinearLayout ll_nickname, ll_tel;
	private TextView nickname, tel, address_tv;
	private LinearLayout delLay;
	private TextView address_map_tv;

	/**
	 * Set only in edit mode. When it stays null, a save sends "0" as the id.
	 */
	private Address address;// 地址（编辑）
	/**
	 * REQUEST_MAILCODE is never used here, and the detailed-address editor uses the literal 333
	 * instead of a named constant.
	 */
	private static final int REQUEST_MAP = 1, REQUEST_NAME = 2, REQUEST_PHONE = 3, REQUEST_MAILCODE = 4;
	/**
	 * Read from the "type" extra, with -1 when the extra is missing. Only the value 1 selects edit
	 * mode.
	 */
	private int keytype;
	/**
	 * These strings hold what the save sends. They start empty, so isNull catches fields the user
	 * never filled in.
	 */
	private String nicknameStr = "";
	private String telStr = "";
	private String address_p = "";
	/**
	 * lat and lng change only through a map result. In edit mode they stay empty unless a location
	 * is picked again.
	 */
	private String lat = "";
	private String lng = "";
	private BaseButtonDialog dialog;// 提示框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_addressmodify);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case DATA_REMOVE:
			showProgressDialog("正在删除");
			break;
		case ADDRESS_SAVE:
			showProgressDialog("正在保存");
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
		case DATA_REMOVE:
		case ADDRESS_SAVE:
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
		case DATA_REMOVE:
			XtomToastUtil.showShortToast(mContext, "删除成功");
			Intent data1 = new Intent();
			setResult(RESULT_OK, data1);
			finish();
			break;
		case ADDRESS_SAVE:
			XtomToastUtil.showShortToast(mContext, "收货地址保存成功");
			Intent data = new Intent();
			data.putExtra("address", address);
			setResult(RESULT_OK, data);
			finish();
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
		case ADDRESS_SAVE:
			showTextDialog(baseResult.getMsg());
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
		case ADDRESS_SAVE:
			showTextDialog("收货地址保存失败");
			break;

		default:
			break;
		}
	}

	@Override
	protected void findView() {
		left = (ImageButton) findViewById(R.id.button_title_left);
		title = (TextView) findViewById(R.id.text_title);
		right = (Button) findViewById(R.id.button_title_right);
		ll_nickname = (LinearLayout) findViewById(R.id.ll_nickname);
		nickname = (TextView) findViewById(R.id.nickname_tv);
		ll_tel = (LinearLayout) findViewById(R.id.ll_tel);
		tel = (TextView) findViewById(R.id.tel_tv);

		address_tv = (TextView) findViewById(R.id.address_tv);
		delLay = (LinearLayout) findViewById(R.id.del_lay);
		address_map_tv = (TextView) findViewById(R.id.address_map_tv);
	}

	@Override
	protected void getExras() {
		keytype = getIntent().getIntExtra("type", -1);
		if (keytype == 1) {
			address = (Address) mIntent.getSerializableExtra("address");
		}
	}

	@Override
	protected void setListener() {
		left.setOnClickListener(this);
		title.setText("地址编辑");
		right.setText("保存");
		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(this);

		ll_nickname.setOnClickListener(this);
		ll_tel.setOnClickListener(this);
		address_tv.setOnClickListener(this);
		address_map_tv.setOnClickListener(this);
		if (keytype == 1) {
			setData();
			delLay.setVisibility(View.VISIBLE);
		} else {
			delLay.setVisibility(View.GONE);
		}
		// The listener is attached in both modes. In new mode the row is GONE, so it cannot be
		// tapped.
		delLay.setOnClickListener(this);
	}

	private void setData() {
		// Fills both the state strings and the views, so an unedited field is still sent on save.
		nicknameStr = address.getName();
		telStr = address.gettel();
		address_p = address.getAddress();
		nickname.setText(nicknameStr);
		tel.setText(telStr);
		address_tv.setText(address_p);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled child screens are ignored, and super is called only for RESULT_OK.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case REQUEST_MAP:
				// The region text joins province, city and area with no separators, for example
				// "A"+"B"+"C" gives "ABC". The street is then appended to form address_p, for
				// example "ABC"+"D" gives "ABCD".
				String address = new StringBuffer(
						data.getStringExtra("province"))
						.append(data.getStringExtra("city"))
						.append(data.getStringExtra("area")).toString();

				address_p = new StringBuffer(address).append(
						data.getStringExtra("address")).toString();
				lng = data.getStringExtra("lng");
				lat = data.getStringExtra("lat");
				address_tv.setText(address_p);
				// The map row shows only the region, while address_tv shows region plus street.
				address_map_tv.setText(address);

				break;
			case REQUEST_NAME:
				nicknameStr = data.getStringExtra("content");
				nickname.setText(nicknameStr);
				break;
			case REQUEST_PHONE:
				telStr = data.getStringExtra("content");
				tel.setText(telStr);
				break;
			// Result from the free-text editor opened by tapping address_tv. It replaces address_p
			// but not the coordinates.
			case 333:
				address_p = data.getStringExtra("content");
				address_tv.setText(address_p);
				break;

			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		// The three text editors share DataModifyActivity, told apart by type 1, 2 or 3 and
		// prefilled through "name" with the current value.
		switch (v.getId()) {
		case R.id.button_title_left:
			finish();
			break;
		case R.id.ll_nickname:
			Intent itNickname = new Intent(mContext, DataModifyActivity.class);
			itNickname.putExtra("type", 1);
			itNickname.putExtra("name", nicknameStr);
			itNickname.putExtra("hint_name", "姓名");
			startActivityForResult(itNickname, REQUEST_NAME);
			break;
		case R.id.ll_tel:
			Intent itTel = new Intent(mContext, DataModifyActivity.class);
			itTel.putExtra("type", 2);
			itTel.putExtra("name", telStr);
			itTel.putExtra("hint_name", "电话");
			startActivityForResult(itTel, REQUEST_PHONE);
			break;
		case R.id.address_map_tv:
			Intent itMap = new Intent(mContext, EditAddressMap.class);
			startActivityForResult(itMap, REQUEST_MAP);
			break;
		case R.id.address_tv:
			Intent itAddress = new Intent(mContext, DataModifyActivity.class);
			itAddress.putExtra("type", 3);
			itAddress.putExtra("name", address_p);
			itAddress.putExtra("hint_name", "地址");
			startActivityForResult(itAddress, 333);
			break;
		case R.id.del_lay:
			HemaButtonDialog lodialog = new HemaButtonDialog(
					mContext);
			lodialog.setText("确定要删除吗？");
			lodialog.setRightButtonText("确定");
			lodialog.setLeftButtonText("取消");
			lodialog.setButtonListener(new HemaButtonDialog.OnButtonListener() {
				@Override
				public void onRightButtonClick(HemaButtonDialog dialog) {
					// The confirm dialog is cancelled before the delete request goes out. The
					// request sends the user token, the literal "3" and the address id.
					dialog.cancel();
					getNetWorker().dataRemove(
							getApplicationContext().getCurrentUser().getToken(),
							"3", address.getId());
				}

				@Override
				public void onLeftButtonClick(HemaButtonDialog dialog) {
					dialog.cancel();
				}
			});
			break;
		case R.id.button_title_right:
			// Checks run in order (name, phone, detailed address) and stop at the first empty one.
			// The address check reads the view's trimmed text, not address_p.
			if (isNull(nicknameStr)) {
				dialog = new BaseButtonDialog(mContext);
				dialog.setText("收货人姓名不能为空");
				dialog.setRightButtonText("确定");
				dialog.setButtonListener(buttonListener);
				return;
			}
			if (isNull(telStr)) {
				dialog = new BaseButtonDialog(mContext);
				dialog.setText("电话号码不能为空");
				dialog.setRightButtonText("确定");
				dialog.setButtonListener(buttonListener);
				return;
			}
			if (isNull(address_tv.getText().toString().trim())) {
				dialog = new BaseButtonDialog(mContext);
				dialog.setText("详细地址不能为空");
				dialog.setRightButtonText("确定");
				dialog.setButtonListener(buttonListener);
				return;
			}
			// Without an earlier map pick, lat and lng are sent as empty strings.
			getNetWorker().addressSave(getApplicationContext().getCurrentUser().getToken(),
					address == null ? "0" : address.getId(), nicknameStr, telStr, address_p, lat, lng);
			break;
		default:
			break;
		}

	}

	/**
	 * Shared by every validation dialog. The right button only closes the dialog.
	 */
	private BaseButtonDialog.OnButtonListener buttonListener = new BaseButtonDialog.OnButtonListener() {

		@Override
		public void onRightButtonClick(BaseButtonDialog dialog) {
			dialog.cancel();
		}

		@Override
		public void onLeftButtonClick(BaseButtonDialog dialog) {
			// do nothing;
		}
	};
}
