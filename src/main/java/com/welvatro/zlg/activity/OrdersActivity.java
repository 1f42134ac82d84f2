/*
 * Shows the user's orders on two ViewPager pages, unfinished and history, each described by a
 * Params label and a type code chosen by the isSeller extra. Order rows call back into this
 * activity, which either opens the pay or comment screen or sends an orderSaveoperate request with
 * a keytype code. The network callbacks wrap that request in a progress dialog, report the outcome
 * for each keytype, and rebuild the pages through init. Two title tabs and the page-change
 * listener keep cur_page, the tab text colours and the underline views v1 and v2 in step.
 */
package com.welvatro.zlg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.zlg.BaseActivity;
import com.welvatro.zlg.BaseHttpInformation;
import com.welvatro.zlg.R;
import com.welvatro.zlg.adapter.OrderAdapter;
import com.welvatro.zlg.adapter.OrdersVpAdapter;
import com.welvatro.zlg.adapter.Params;
import com.welvatro.zlg.model.Bill;
import com.welvatro.zlg.view.BaseViewPager;

import java.util.ArrayList;

/**
 * 订单
 */
public class OrdersActivity extends BaseActivity implements OrderAdapter.Orders {
	private ImageButton leftBtn;
	private TextView title;
	private BaseViewPager viewpager;
	private OrdersVpAdapter vpAdapter;
	private TextView tv_unfinish, tv_history;
	/**
	 * Underline views under the two tabs; setVs colours the one whose id matches the chosen tab.
	 */
	private ArrayList<View> views = new ArrayList<View>();
	/**
	 * One Params per page, holding a label and an order-type code, passed to OrdersVpAdapter; it
	 * is cleared and refilled on each init.
	 */
	private ArrayList<Params> ps = new ArrayList<Params>();

	private boolean isSeller = false;
	public static final int REQUEST_PAY = 1;
	private int sel_vp = 0;
	private View v1, v2;
	/**
	 * Index of the page shown: 0 for unfinished, 1 for history. Tab clicks and onPageSelected set
	 * it, and a successful delete returns the pager to it.
	 */
	private int cur_page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_orders);
		super.onCreate(savedInstanceState);
		init();

	}

	/**
	 * Runs on create, after a successful payment and after each successful order operation, so the
	 * pages are rebuilt with the current role's codes.
	 */
	private void init() {
		views.add(v1);
		views.add(v2);

		ps.clear();
		// Example: a seller gets page codes "3" and "4", and a buyer gets "1" and "2".
		if (isSeller) {
			ps.add(new Params("未完成订单", "3"));
			ps.add(new Params("历史订单", "4"));
		} else {
			ps.add(new Params("未完成订单", "1"));
			ps.add(new Params("历史订单", "2"));
		}
		refreshPageData();
	}

	public boolean checkSeller() {
		return isSeller;
	}

	/** The row buttons of OrderAdapter: the same requests as OrdersListActivity, answered by the handlers below. */
	public void goPay(Bill bill) {
		// The result comes back in onActivityResult, where REQUEST_PAY with RESULT_OK reloads the
		// pages.
		startActivityForResult(new Intent(mContext, ToPayActivity.class).putExtra("bill", bill), REQUEST_PAY);
	}

	public void commentGoods(Bill bill) {
		startActivity(new Intent(mContext, GoodsCommentActivity.class).putExtra("bill", bill));
	}

	public void deleteOrder(Bill bill) {
		// Cancelling sends keytype "4" for a seller and "1" for a buyer; both success and failure
		// handlers treat either value as a delete.
		confirm("一旦取消，交易自动结束", isSeller ? "4" : "1", bill);
	}

	public void comfirmReceive(Bill bill) {
		confirm("一旦确定，交易自动完成", "2", bill);
	}

	/**
	 * Dispatch sends keytype "5" straight away, with no confirmation step.
	 */
	public void sendGoods(Bill bill) {
		operate("5", bill);
	}

	/**
	 * Finishing sends "6" for a seller and "3" for a buyer, also without confirmation.
	 */
	public void finishTrade(Bill bill) {
		operate(isSeller ? "6" : "3", bill);
	}

	private void operate(String keytype, Bill bill) {
		// Sends the current user's token, the keytype and the bill id; the callbacks read keytype
		// back from the task params to pick their message.
		getNetWorker().orderSaveoperate(getApplicationContext().getCurrentUser().getToken(), keytype, bill.getId());
	}

	/**
	 * Only the right button sends the request; the left button just cancels the dialog.
	 */
	private void confirm(String text, final String keytype, final Bill bill) {
		HemaButtonDialog dialog = new HemaButtonDialog(mContext);
		dialog.setText(text);
		dialog.setLeftButtonText("取消");
		dialog.setRightButtonText("确定");
		dialog.setButtonListener(new HemaButtonDialog.OnButtonListener() {

			@Override
			public void onRightButtonClick(HemaButtonDialog dialog) {
				dialog.cancel();
				operate(keytype, bill);
			}

			@Override
			public void onLeftButtonClick(HemaButtonDialog dialog) {
				dialog.cancel();
			}
		});
	}

	public void setSelPage(int page) {
		this.sel_vp = page;
	}
	
	public int getCurrentPagerIdx(){
		return cur_page;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code leaves the lists as they are.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_PAY:
			init();
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		// Both progress hooks act only on ORDER_SAVEOPERATE, so the progress dialog covers just
		// the order operation request.
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case ORDER_SAVEOPERATE:
			showProgressDialog("请稍后……");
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
		case ORDER_SAVEOPERATE:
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
		case ORDER_SAVEOPERATE:
			// Keytype mapping: 1 or 4 means delete, 2 means confirm receipt, 5 means dispatch, and
			// 3 or 6 means finish trade. An unknown value shows no message but still reloads.
			String keytype = netTask.getParams().get("keytype");
			if ("1".equals(keytype) || "4".equals(keytype)) {
				showTextDialog("删除成功！");
				viewpager.setCurrentItem(cur_page);
			} else if ("2".equals(keytype)) {
				showTextDialog("确定收货成功！");
			} else if ("5".equals(keytype)) {
				showTextDialog("派送成功！");
			} else if ("3".equals(keytype) || "6".equals(keytype)) {
				showTextDialog("操作成功！");
			}
			// Rebuilds ps and refreshes the adapter so the pages reflect the completed operation.
			init();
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
		case ORDER_SAVEOPERATE:
			// Shows the server's own message instead of a fixed text.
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
		case ORDER_SAVEOPERATE:
			// Uses the same keytype mapping as on success, but the lists are not reloaded.
			String keytype = netTask.getParams().get("keytype");
			if ("1".equals(keytype) || "4".equals(keytype)) {
				showTextDialog("删除失败！");
			} else if ("2".equals(keytype)) {
				showTextDialog("确定收货失败！");
			} else if ("5".equals(keytype)) {
				showTextDialog("派送失败！");
			} else if ("3".equals(keytype) || "6".equals(keytype)) {
				showTextDialog("操作失败，\n请稍后再试！");
			}
			break;
		default:
			break;
		}
	}

	private void refreshPageData() {
		// The adapter is created once. Later calls pass the new ps to it and notify it instead of
		// setting a new adapter.
		if (this.vpAdapter == null) {
			vpAdapter = new OrdersVpAdapter(mContext, ps);
			this.viewpager.setAdapter(vpAdapter);
			this.viewpager.setCurrentItem(0);

		} else {
			this.vpAdapter.setPs(ps);
			this.vpAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void findView() {
		leftBtn = (ImageButton) findViewById(R.id.button_title_left);
		title = (TextView) findViewById(R.id.text_title);
		viewpager = (BaseViewPager) findViewById(R.id.viewpager);
		tv_unfinish = (TextView) findViewById(R.id.tv_unfinish);
		tv_history = (TextView) findViewById(R.id.tv_history);
		v1 = findViewById(R.id.v1);
		v2 = findViewById(R.id.v2);
	}

	@Override
	protected void getExras() {
		isSeller = getIntent().getBooleanExtra("isSeller", false);
	}

	@Override
	protected void setListener() {
		title.setText("我的订单");
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				OrdersActivity.this.finish();
			}
		});
		// The unfinished tab starts highlighted to match item 0.
		tv_unfinish.setTextColor(getResources()
				.getColor(R.color.title_text_color));
		tv_unfinish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cur_page = 0;
				tv_unfinish.setTextColor(getResources().getColor(
						R.color.title_text_color));
				tv_history.setTextColor(getResources().getColor(
						R.color.text_color_white));
				setVs(v.getId());
				viewpager.setCurrentItem(0);
			}
		});
		tv_history.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cur_page = 1;
				tv_unfinish.setTextColor(getResources().getColor(
						R.color.text_color_white));
				tv_history.setTextColor(getResources().getColor(
						R.color.title_text_color));
				setVs(v.getId());
				viewpager.setCurrentItem(1);
			}
		});

		viewpager.setOnPageChangeListener(pcListener);
		// With only two pages, a limit of 2 keeps both pages alive.
		viewpager.setOffscreenPageLimit(2);
		viewpager.setCurrentItem(0);
	}

	/**
	 * Applies the same updates as the tab click handlers when the page changes by swiping, keeping
	 * cur_page, the text colours and the underline in line with the page shown.
	 */
	private ViewPager.OnPageChangeListener pcListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {

			switch (arg0) {
			case 0:
				// 未完成订单
				cur_page = 0;
				tv_unfinish.setTextColor(getResources().getColor(
						R.color.title_text_color));
				tv_history.setTextColor(getResources().getColor(
						R.color.text_color_white));
				setVs(R.id.tv_unfinish);

				break;
			case 1:
				// 历史订单
				cur_page = 1;
				tv_unfinish.setTextColor(getResources().getColor(
						R.color.text_color_white));
				tv_history.setTextColor(getResources().getColor(
						R.color.title_text_color));
				setVs(R.id.tv_history);
				break;
			default:
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	/**
	 * Example: setVs(R.id.tv_history) colours the v2 view with title_text_color and every other
	 * entry in views with bg_assort. Any other id changes nothing.
	 */
	private void setVs(int tabId) {
		switch (tabId) {
		case R.id.tv_unfinish:
			for (View v : views) {
				if (R.id.v1 == v.getId()) {
					v.setBackgroundColor(getResources().getColor(
							R.color.title_text_color));
				} else {
					v.setBackgroundColor(getResources().getColor(
							R.color.bg_assort));
				}
			}
			break;
		case R.id.tv_history:
			for (View v : views) {
				if (R.id.v2 == v.getId()) {
					v.setBackgroundColor(getResources().getColor(
							R.color.title_text_color));
				} else {
					v.setBackgroundColor(getResources().getColor(
							R.color.bg_assort));
				}
			}
			break;
		default:
			break;
		}

	}
}
