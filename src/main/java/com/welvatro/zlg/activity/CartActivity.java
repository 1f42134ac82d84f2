/*
 * Shows the current user's cart for one merchant, lets the user tick lines either for checkout or
 * for deletion, and sends count changes, deletions and clears to the server. getCartList starts a
 * load from onCreate, from pull-to-refresh and after a confirmed purchase. The success callback
 * refills allChildItems, the same list object the adapter holds, so later changes only need
 * notifyDataSetChanged. The field type switches between checkout mode (1) and delete mode (2), and
 * each tick goes into selChildItems or delChildItems accordingly. setTotalFee, checkAll, setAllBg
 * and setAllSel keep the total, the select-all icon and the items' checked flags in step with
 * those lists.
 */
package com.welvatro.zlg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog.OnButtonListener;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.zlg.BaseActivity;
import com.welvatro.zlg.BaseHttpInformation;
import com.welvatro.zlg.R;
import com.welvatro.zlg.adapter.CartAdapter;
import com.welvatro.zlg.model.Cart;
import com.welvatro.zlg.model.Cart.ChildItem;

import java.text.DecimalFormat;
import java.util.ArrayList;

import xtom.frame.view.XtomRefreshLoadmoreLayout;
import xtom.frame.view.XtomRefreshLoadmoreLayout.OnStartListener;

/**
 * 购物车页面
 */
public class CartActivity extends BaseActivity implements OnClickListener {
	private ImageButton left;
	private TextView title;
	private TextView right;
	/**
	 * Holds only the first entry of the list result; its items are also what gets passed to the
	 * confirm screen.
	 */
	private Cart cart;
	private ProgressBar progressbar;
	private ListView listview;
	private RefreshLoadmoreLayout layout;
	private CartAdapter adapter;
	private LinearLayout ll_shop_info, ll_bill, layout_shop_free, select_ll,
			totalFee_ll;
	private View shop_div_line;
	private TextView tv_shop_name, totalFee_tv, tv_shop_free;
	private ImageButton ibtnall;
	/**
	 * Cleared and refilled rather than replaced, so the adapter built over it in refreshData keeps
	 * showing current data.
	 */
	private ArrayList<ChildItem> allChildItems = new ArrayList<ChildItem>();
	private ArrayList<ChildItem> delChildItems = new ArrayList<ChildItem>();
	/**
	 * Membership is toggled with contains/remove, so it relies on ChildItem equality to match the
	 * same line.
	 */
	private ArrayList<ChildItem> selChildItems = new ArrayList<ChildItem>();
	private Double totalPrice = 0d;
	private int type = 1; // type 1表示结算 type 2表示删除
	private Button btn_add;
	private boolean isAllSel = false;
	private static final int REQUEST_BUY = 1;

	/** 修改数量的商品位置 */
	private int position;
	private int newNum;
	/**
	 * Formats for example 12.5 as "12.50"; zero is handled separately in setTotalFee.
	 */
	DecimalFormat df = new DecimalFormat("#.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_cart);
		super.onCreate(savedInstanceState);
		getCartList();
	}

	private void getCartList() {
		getNetWorker().cartList(getApplicationContext().getCurrentUser().getToken());
	}
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CART_SAVEOPERATE:
			// The request's "keytype": "1" means delete, "2" clear and "3" change count, matching the
			// values sent from onClick and modGoodsCount.
			String keytype = netTask.getParams().get("keytype");
			if ("2".equals(keytype)) {
				showProgressDialog("正在清空");
			} else if ("1".equals(keytype)) {
				showProgressDialog("正在删除 ");
			} else if ("3".equals(keytype)) {
				showProgressDialog("正在修改 ");
			}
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
		case CART_LIST:
			// Swaps the first-load spinner for the refreshable list.
			progressbar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;
		case CART_SAVEOPERATE:
			// Closes the dialog opened for the same request in callBeforeDataBack.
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
		case CART_LIST:
			HemaArrayResult<Cart> cResult = (HemaArrayResult<Cart>) baseResult;
			layout.refreshSuccess();
			layout.setLoadmoreable(false);

			// On a reload every selection and the total are reset. Because allChildItems is
			// cleared first, setAllSel finds no items to loop over and only refreshes the adapter.
			if (adapter != null) {
				totalPrice = 0d;
				totalFee_tv.setText("0.00" + "元");
				allChildItems.clear();
				selChildItems.clear();
				delChildItems.clear();
				isAllSel = false;
				setAllBg();
				setAllSel();
			}
			// With no cart the button is disabled and refreshData still runs, so the adapter
			// exists and shows its empty text.
			if (cResult.getObjects() == null
					|| cResult.getObjects().size() == 0) {
				btn_add.setEnabled(false);
				refreshData(1);
				return;
			}

			cart = cResult.getObjects().get(0);

			allChildItems.addAll(cart.getChildItems());
			if (allChildItems.size() == 0) {
				btn_add.setEnabled(false);
			} else {
				btn_add.setEnabled(true);
			}
			ll_shop_info.setVisibility(View.VISIBLE);
			shop_div_line.setVisibility(View.VISIBLE);
			tv_shop_name.setText(cart.getmerchant_name());

			// If the first item's lpflag is "1", the promote row is hidden but keeps its space
			// (INVISIBLE); otherwise its text is set from getpromote_price.
			if (allChildItems.size() != 0
					&& cart.getChildItems().get(0).getLpflag().equals("1")) {
				layout_shop_free.setVisibility(View.INVISIBLE);
			} else {
				tv_shop_free.setText(cart.getpromote_price());
			}
			refreshData(1);

			break;
		case CART_SAVEOPERATE:
			String keytype = netTask.getParams().get("keytype");
			if ("2".equals(keytype)) {
				showTextDialog("清空成功");
				// After a clear every list and flag is reset and the shop header hidden; the
				// adapter's list is now empty.
				allChildItems.clear();
				delChildItems.clear();
				selChildItems.clear();
				isAllSel = false;
				setAllBg();
				setAllSel();
				ll_shop_info.setVisibility(View.GONE);
				shop_div_line.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
			} else if ("1".equals(keytype)) {
				showTextDialog("删除成功");

				// One request is sent per item, so each reply removes only the item it was sent for.
				for (int i = delChildItems.size() - 1; i >= 0; i--) {
					if (delChildItems.get(i).getid().equals(netTask.getParams().get("id"))) {
						allChildItems.remove(delChildItems.remove(i));
					}
				}

				if (allChildItems.size() == 0) {
					ll_shop_info.setVisibility(View.GONE);
					shop_div_line.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
			} else if ("3".equals(keytype)) {
				// The line and count come from this reply's own request, so a second edit sent
				// before this reply does not change which line is updated.
				for (ChildItem item : allChildItems) {
					if (item.getid().equals(netTask.getParams().get("id")))
						item.setbuycount(Integer.parseInt(netTask.getParams().get("buycount")));
				}
				adapter.notifyDataSetChanged();
			}
			// Runs after every successful save reply, so a changed count on a ticked line shows in
			// the total at once.
			setTotalFee();
			break;
		default:
			break;
		}
	}

	/**
	 * Sums price × count over the ticked checkout lines, with a count of 1 when buycount is null.
	 * Example: a "10.5" line with count "2" plus a "3" line with null count gives 21 + 3 = 24,
	 * shown as "24.00元".
	 */
	private void setTotalFee() {
		totalPrice = 0d;
		for (int i = 0; i < selChildItems.size(); i++) {
			ChildItem childItem = selChildItems.get(i);
			double price = Double.valueOf(childItem.getprice());
			double count = 1;
			String countStr = childItem.getbuycount();
			if (countStr != null) {
				count = Double.valueOf(countStr);
			}
			totalPrice += price * count;
		}
		// A zero sum is written as a fixed "0.00元" because the "#.00" pattern would print 0 as
		// ".00".
		if (totalPrice == 0d) {
			totalFee_tv.setText("0.00" + "元");
		} else {
			totalFee_tv.setText(df.format(totalPrice) + "元");
		}
	}

	/**
	 * The adapter is built once over allChildItems, so later list changes only need
	 * notifyDataSetChanged.
	 */
	private void refreshData(int failtype) {
		if (adapter == null) {
			adapter = new CartAdapter(mContext, allChildItems, failtype);
			adapter.setEmptyString("购物车里空空如也");
			listview.setAdapter(adapter);
		} else {
			adapter.setEmptyString("购物车里空空如也");
			adapter.notifyDataSetChanged();
		}
		// The fail type is set on every call: 1 for a normal refresh, or the framework's failure
		// type from callBackForGetDataFailed.
		adapter.setFailtype(failtype);
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CART_LIST:
			// Shows the server's own message for a failed list load.
			showTextDialog(baseResult.getMsg());
			layout.refreshFailed();
			break;
		case CART_SAVEOPERATE:
			String keytype = netTask.getParams().get("keytype");
			if ("2".equals(keytype)) {
				showTextDialog("清空失败");
			} else if ("1".equals(keytype)) {
				showTextDialog("删除失败");
			} else if ("3".equals(keytype)) {
				showTextDialog("网络异常");
			}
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
		case CART_LIST:
			layout.refreshFailed();
			// Passes the framework's failure type on, so the adapter is created even when the
			// first load fails.
			refreshData(failedType);
			break;
		case CART_SAVEOPERATE:
			String keytype = netTask.getParams().get("keytype");
			if ("2".equals(keytype)) {
				showTextDialog("清空失败");
			} else if ("1".equals(keytype)) {
				showTextDialog("删除失败");
			} else if ("3".equals(keytype)) {
				showTextDialog("网络异常");
			}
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
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		listview = (ListView) findViewById(R.id.listview);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		ll_shop_info = (LinearLayout) findViewById(R.id.ll_shop_info);
		layout_shop_free = (LinearLayout) findViewById(R.id.layout_shop_free);

		shop_div_line = findViewById(R.id.shop_div_line);
		tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
		tv_shop_free = (TextView) findViewById(R.id.tv_shop_free);
		ll_bill = (LinearLayout) findViewById(R.id.ll_bill);
		select_ll = (LinearLayout) findViewById(R.id.select_all_lay);
		ibtnall = (ImageButton) findViewById(R.id.ibtn_all);
		totalFee_ll = (LinearLayout) findViewById(R.id.total_fee_lay);
		totalFee_tv = (TextView) findViewById(R.id.total_fee_tv);
		btn_add = (Button) findViewById(R.id.btn_add);

	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		// Besides listeners, this also sets the title bar texts and shows the bill bar.
		left.setOnClickListener(this);
		title.setText("购物车");
		right.setText("删除");
		right.setVisibility(View.VISIBLE);
		ll_bill.setVisibility(View.VISIBLE);
		layout.setOnStartListener(onStartListener);
		ibtnall.setOnClickListener(this);
		right.setOnClickListener(this);
		btn_add.setOnClickListener(this);
	}

	/**
	 * Pull-to-refresh reloads the whole cart. Load-more does nothing, and it is also switched off
	 * at each successful load.
	 */
	private OnStartListener onStartListener = new OnStartListener() {

		@Override
		public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
			getCartList();
		}

		@Override
		public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
		}
	};

	/**
	 * Sends the new count of one cart line (keytype "3"); the reply updates that line.
	 */
	public void modGoodsCount(String id, int num, int position) {
		// When the reply arrives, the id and count are read from the request's own params, not
		// from these fields.
		this.position = position;
		newNum = num;
		getNetWorker().cartSaveoperate(
				getApplicationContext().getCurrentUser().getToken(), id, "3",
				num + "");// 修改
	}

	public void setDelCheck(int position, ChildItem item) {
		// type 1表示结算 type 2表示删除
		if (type == 1) {
			if (selChildItems.contains(item))
				selChildItems.remove(item);
			else
				selChildItems.add(item);
		} else {
			if (delChildItems.contains(item))
				delChildItems.remove(item);
			else
				delChildItems.add(item);
		}
		// checkAll reads each item's own checked flag, which this method does not change, so the
		// caller must update it before calling.
		setTotalFee();
		checkAll();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.ibtn_all:
			// Both lists are emptied before setAllSel, which refills only the current mode's list
			// and only when turning select-all on; otherwise items would be added twice.
			isAllSel = !isAllSel;
			selChildItems.clear();
			delChildItems.clear();
			setAllBg();
			setAllSel();
			setTotalFee();
			break;
		case R.id.btn_add:// 结算或删除
			if (type == 1) {
				if (selChildItems.size() == 0) {
					showTextDialog("请先选择商品");
					break;
				}
				// Replaces the cart's items with the ticked lines so the confirm screen gets only
				// those. allChildItems is a separate list, so the on-screen list is unchanged.
				cart.setChildItems(selChildItems);
				String keytype = "1";
				// keytype "4" is chosen when the first ticked line's lpflag is "1"; otherwise it
				// stays "1".
				String lpflag = cart.getChildItems().get(0).getLpflag();
				if(!isNull(lpflag)&&lpflag.equals("1")){
					keytype = "4";
				}
				Intent itBuy = new Intent(mContext, BuyConfirmActivity.class);
				itBuy.putExtra("keytype", keytype);
				itBuy.putExtra("cart", cart);
				startActivityForResult(itBuy, REQUEST_BUY);
			} else if (type == 2) {
				if (delChildItems.size() == 0) {
					showTextDialog("请先选择商品");
					break;
				}

				HemaButtonDialog hbDialog = new HemaButtonDialog(mContext);
				hbDialog.setText("确定删除商品?");
				hbDialog.setLeftButtonText("取消");
				hbDialog.setRightButtonText("确定");
				hbDialog.setButtonListener(new OnButtonListener() {

					@Override
					public void onRightButtonClick(HemaButtonDialog dialog) {
						dialog.cancel();

						// With select-all on, one clear request (id "0", keytype "2") replaces the
						// per-line deletes.
						if (isAllSel)// 全部删除
							getNetWorker().cartSaveoperate(
									getApplicationContext().getCurrentUser()
											.getToken(), "0", "2", 0 + "");// 清空
						else {
							// One delete request per ticked line, with a count of 1 when buycount
							// is null. Example: three ticked lines send three requests, and each
							// reply removes only its own line.
							for (int i = 0; i < delChildItems.size(); i++) {
								ChildItem item = delChildItems.get(i);
								Integer buynum = 1;
								String countStr = item.getbuycount();
								if (countStr != null) {
									buynum = Integer.parseInt(countStr);
								}
								getNetWorker().cartSaveoperate(
										getApplicationContext().getCurrentUser()
												.getToken(), item.getid(),
										"1", buynum + "");// 删除
							}
						}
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
		case R.id.button_title_right:// 删除
			// 清除选择
			isAllSel = false;
			selChildItems.clear();
			delChildItems.clear();
			setAllSel();
			setAllBg();
			setTotalFee();

			if (type == 1) {// 当前是结算，点击编辑--->删除
				type = 2;
				// refreshData creates the adapter if no list has loaded yet, so setType is not
				// called on a null adapter.
				refreshData(1);
				adapter.setType(type);
				right.setText("完成");
				btn_add.setText("删除");

				totalFee_ll.setVisibility(View.VISIBLE);
				select_ll.setVisibility(View.VISIBLE);
			} else if (type == 2) {// 当前是删除，点击完成--结算
				type = 1;
				refreshData(1);
				adapter.setType(type);
				right.setText("删除");
				btn_add.setText("结算");
				totalFee_ll.setVisibility(View.VISIBLE);
				select_ll.setVisibility(View.VISIBLE);
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Sets isAllSel to true only when every item is checked. An empty list also yields true, which
	 * shows the red select-all icon.
	 */
	public void checkAll() {
		boolean isAll = true;
		for (ChildItem item : allChildItems) {
			if (!item.getChecked())
				isAll = false;
		}
		isAllSel = isAll;
		setAllBg();
	}

	private void setAllBg() {
		if (!isAllSel)
			ibtnall.setImageResource(R.drawable.select_n);
		else
			ibtnall.setImageResource(R.drawable.select_y_red);
	}

	/**
	 * Sets every item's checked flag to isAllSel. Items are added to the current mode's list only
	 * when turning on, and nothing is removed, so callers clear the lists first.
	 */
	private void setAllSel() {
		for (ChildItem item : allChildItems) {
			item.setChecked(isAllSel);
			if (isAllSel) {
				if (type == 1)
					selChildItems.add(item);
				else
					delChildItems.add(item);
			}
		}
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK return from the confirm screen reloads the cart, and
		// super.onActivityResult is called only in that case.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_BUY:
				getCartList();
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
