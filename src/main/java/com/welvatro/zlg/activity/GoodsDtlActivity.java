/*
 * Shows one product's details and lets the user favourite, share, add it to the cart or buy it
 * now. Loading is a chain of requests: init sends BLOG_GET; its success stores good, fills the
 * views and asks for images; the image reply builds the pager and asks for attributes; the
 * attribute reply fills the list and asks for the shop. The purchase dialog shares buynum, total
 * and price with the rest of the class, and the action buttons stay disabled until good has been
 * loaded. Adding to the cart first verifies the cart, and the dialog opens only when that check
 * succeeds.
 */
package com.welvatro.zlg.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.zlg.BaseActivity;
import com.welvatro.zlg.BaseApplication;
import com.welvatro.zlg.BaseHttpInformation;
import com.welvatro.zlg.BaseUtil;
import com.welvatro.zlg.R;
import com.welvatro.zlg.adapter.AttributeAdapter;
import com.welvatro.zlg.adapter.ImgAdapter;
import com.welvatro.zlg.model.Attribute;
import com.welvatro.zlg.model.Goods;
import com.welvatro.zlg.model.Img;
import com.welvatro.zlg.model.Shops;
import com.welvatro.zlg.model.SysInitInfo;
import com.welvatro.zlg.model.User;
import com.welvatro.zlg.view.AutoChangeViewPager;
import com.welvatro.zlg.view.ShowTextPop;

import java.io.File;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 商品詳情界面
 */
public class GoodsDtlActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * The what value mHandler turns into a short toast of msg.obj; each of the three share
	 * callbacks posts it.
	 */
	private static final int MSG_TOAST = 0;// 提示消息的标识
	/**
	 * Product id from the "id" extra; init sends it on every load and refresh.
	 */
	private String id;
	/**
	 * Shop id from the extras; it is compared with the user's id for isMyShop and sent with
	 * cartVerify and merchantGet.
	 */
	private String merchant_id;
	private ImageButton left, right;
	private TextView title;

	private TextView addcartView;
	private TextView buynowView;

	private ProgressBar progressbar;
	public RefreshLoadmoreLayout refreshlayout;

	private RelativeLayout layout;
	private AutoChangeViewPager imgspager;

	private TextView nameView;
	private TextView priceView;
	private TextView unitView;

	private LinearLayout layoutMenber;
	private TextView tvMenber;// 会员价
	private TextView buycontentView;

	private ImgAdapter adapter;
	private ArrayList<Img> imgs = new ArrayList<Img>();

	private ListView attributeList;
	private AttributeAdapter attriAdapter;
	private ArrayList<Attribute> attributes = new ArrayList<Attribute>();

	/**
	 * Set to 0 on pull refresh and raised on load more, which setListener turns off.
	 */
	private Integer page = 0;

	private Goods good;
	private Shops shop;

	/**
	 * Unit price parsed in setData; the dialog total uses the default 1.00 only if it opens before
	 * setData has run.
	 */
	private Double price = 1.00;
	/**
	 * Quantity shared by the dialog's minus, plus and OK handlers; the dismiss listener puts it
	 * back to 1.
	 */
	private Integer buynum = 1;
	/**
	 * buynum * price as shown in the dialog; it is reset to 0 on dismiss.
	 */
	private Double total = 0.00;
	/**
	 * Order type sent to BuyConfirmActivity: "2" by default, and "3" once setData sees lpflag "1".
	 */
	private String keytype = "2";
	private User user;
	/**
	 * "#.00" always gives two decimals, e.g. 37.5 gives "37.50"; it prints no leading zero, so 0.5
	 * gives ".50".
	 */
	DecimalFormat df = new DecimalFormat("#.00");// 格式化小数

	/**
	 * Blocks the add and buy actions when the viewer owns the shop, as computed in getExras.
	 */
	private boolean isMyShop = false;

	private ImageView collectView;// 收藏

	private RelativeLayout ll_goods;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_gooddetail);
		// user is read only here, so init's token choice, refresh included, ignores a login made
		// while this screen is open.
		user = getApplicationContext().getCurrentUser();
		super.onCreate(savedInstanceState);
		// init reads id, which only getExras assigns, so getExras must have run before this call.
		init();
	}

	/**
	 * Sends BLOG_GET with the user's token, or an empty token for guests; pull refresh calls it
	 * again and so reruns the whole request chain.
	 */
	private void init() {
		if (user != null) {
			getNetWorker().blogGet(id, user.getToken());
		} else {
			getNetWorker().blogGet(id, "");
		}
	}

	/**
	 * Called only after the attributes arrive; until the reply comes, shop stays null and the
	 * dialog leaves the fee fields unset.
	 */
	private void mechantGet() {
		getNetWorker().merchantGet(merchant_id);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_title_left:
			finish();
			break;
		case R.id.button_title_right1:
			// 分享
			showShare();
			break;
		// Add to cart does not open the dialog directly: the CART_VERIFY success callback opens
		// it, and its failure callback offers to clear the cart.
		case R.id.addcart:
			if (BaseUtil.isLogin()) {// 判断是否登录
				// 商品属性
				if (isMyShop) {
					showTextDialog("不能选择自家商品！");
				} else {
					getNetWorker().cartVerify(
							getApplicationContext().getCurrentUser().getToken(),
							merchant_id);
				}
			} else {
				Intent itCart = new Intent(mContext, LoginActivity.class);
				startActivity(itCart);
			}
			break;
		// Buy now skips the cart check and opens the dialog at once with this view's id.
		case R.id.buynow:
			if (BaseUtil.isLogin()) {// 判断是否登录
				// 商品属性
				if (isMyShop) {
					showTextDialog("不能选择自家商品！");
				} else {
					showGoodsAttr(v.getId());
				}
			} else {
				Intent itBuy = new Intent(mContext, LoginActivity.class);
				startActivity(itBuy);
			}
			break;
		case R.id.collect:
			if (BaseUtil.isLogin()) {// 判断是否登录
				// 收藏
				if ("0".equals(good.getLoveflag())) {
					getNetWorker().loveAdd(BaseApplication.getInstance().getCurrentUser().getToken(),
							"1", good.getId());
				} else {
					getNetWorker().dataRemove(
							BaseApplication.getInstance().getCurrentUser().getToken(), "1",
							good.getId());
				}
			} else {
				Intent itCart = new Intent(mContext, LoginActivity.class);
				startActivity(itCart);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * viewId decides what OK does: buynow opens the confirm screen, addcart sends cartAdd.
	 */
	private void showGoodsAttr(final int viewId) {
		View view = getLayoutInflater().inflate(R.layout.pop_select_goods_attr,
				null);
		final Dialog dialog = new Dialog(mContext,
				R.style.ActionSheetDialogStyle);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		ImageView goods_iv = (ImageView) view.findViewById(R.id.goods_iv);
		ImageView close_iv = (ImageView) view.findViewById(R.id.close_iv);
		final TextView price_tv = (TextView) view.findViewById(R.id.price_tv);
		TextView unit_tv = (TextView) view.findViewById(R.id.unit_tv);
		TextView tv_qisong = (TextView) view.findViewById(R.id.tv_qisong);// 配送费
		TextView tv_baoyou = (TextView) view.findViewById(R.id.tv_baoyou);// 包邮额
		final TextView total_tv = (TextView) view.findViewById(R.id.total_tv);
		TextView ok_tv = (TextView) view.findViewById(R.id.ok_tv);
		final TextView jj_tv = (TextView) view.findViewById(R.id.jj_tv);
		TextView pp_tv = (TextView) view.findViewById(R.id.pp_tv);
		final TextView count_tv = (TextView) view.findViewById(R.id.count_tv);

		try {
			imageWorker.loadImage(new ImageTask(goods_iv, new URL(good
					.getImgurl()), mContext));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// The price label shows the raw price string, while total_tv shows the parsed price (e.g.
		// "12.5") without df formatting until the first minus or plus.
		price_tv.setText(good.getPrice());
		unit_tv.setText(good.getUnit());
		total_tv.setText(price + "");

		if (shop != null) {
			tv_qisong.setText(shop.getSendfee());
			tv_baoyou.setText(shop.getPromote_price());
		}

		close_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		jj_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Decrements first, then disables minus at 1 or below; e.g. buynum 2 becomes 1,
				// minus greys out and the total equals one unit price.
				buynum--;
				if (buynum <= 1) {
					jj_tv.setEnabled(false);
				}
				count_tv.setText(String.valueOf(buynum));
				total = buynum * price;
				total_tv.setText(df.format(total));
			}
		});
		pp_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Plus always re-enables minus; e.g. price 12.5 with buynum going from 2 to 3
				// gives total 37.5, shown as "37.50".
				buynum++;
				jj_tv.setEnabled(true);
				count_tv.setText(String.valueOf(buynum));
				total = buynum * price;
				total_tv.setText(df.format(total));
			}
		});
		ok_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Buy passes good, keytype and the quantity as "buycount"; the cart path sends
				// cartAdd, whose reply is handled under CART_ADD.
				if (viewId == R.id.buynow) {
					Intent intent = new Intent();
					intent.setClass(mContext, BuyConfirmActivity.class);
					intent.putExtra("good", good);
					intent.putExtra("keytype", keytype);
					intent.putExtra("buycount", buynum);
					startActivity(intent);
				} else if (viewId == R.id.addcart) {
					getNetWorker().cartAdd(
							getApplicationContext().getCurrentUser().getToken(),
							good.getId(), "0", String.valueOf(buynum));
				}
				// Dismissing here also fires the dismiss listener below, which resets the
				// quantity.
				dialog.dismiss();
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Runs on every close (the close icon, OK, back or an outside touch), so each new
				// dialog starts at quantity 1.
				buynum = 1;
				total = 0.00;
			}
		});

		Window dialogWindow = dialog.getWindow();
		// Pins the sheet to the bottom-left at full width and content height, so it sits like an
		// action sheet.
		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0; // 新位置X坐标
		lp.y = 0; // 新位置Y坐标
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT; // 宽度
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT; // 高度
		dialogWindow.setAttributes(lp);
		dialog.show();
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		// Only these three requests show the blocking progress dialog; callAfterDataBack closes
		// it.
		switch (information) {
		case BLOG_GET:
		case CART_SAVEOPERATE:
		case CART_VERIFY:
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
		case BLOG_GET:
			cancelProgressDialog();
			// On the first load, swaps the spinner for the content, whether the request succeeded
			// or failed.
			progressbar.setVisibility(View.GONE);
			refreshlayout.setVisibility(View.VISIBLE);
			break;
		case MERCHANT_GET:
		// MERCHANT_GET and CART_ADD show no progress dialog, so cancelling here has nothing to
		// close.
		case CART_ADD:
		case CART_SAVEOPERATE:
		case CART_VERIFY:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		ShowTextPop stp;
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case MERCHANT_GET:// 店铺信息
			HemaArrayResult<Shops> uResult = (HemaArrayResult<Shops>) baseResult;
			// Keeps only the first shop in the reply.
			shop = uResult.getObjects().get(0);
			break;
		case BLOG_GET:
			// Controls are enabled only now, because their handlers dereference good.
			right.setVisibility(View.VISIBLE);
			collectView.setEnabled(true);
			buynowView.setEnabled(true);
			addcartView.setEnabled(true);

			ll_goods.setVisibility(View.VISIBLE);

			HemaArrayResult<Goods> gResult = (HemaArrayResult<Goods>) baseResult;
			good = gResult.getObjects().get(0);
			// Continues the chain: the image list reply requests attributes, and that reply
			// requests the shop.
			getNetWorker().imageList("3", good.getId());
			setData();
			break;
		case ATTRIBUTE_LIST:// 商品属性
			HemaPageArrayResult<Attribute> aResult = (HemaPageArrayResult<Attribute>) baseResult;
			ArrayList<Attribute> attribute = aResult.getObjects();
			if (aResult != null && aResult.getObjects() != null) {
				// Ends the pull-refresh animation once the last chained list has arrived.
				refreshlayout.refreshSuccess();
				attributes.clear();
				attributes.addAll(attribute);
				refreshAttributes();
				mechantGet();
			}
			break;
		case CART_ADD:
			showTextDialog("成功添加到购物车！");
			break;
		case IMG_LIST:// 商品图片集合
			HemaPageArrayResult<Img> iResult = (HemaPageArrayResult<Img>) baseResult;
			if (iResult != null && iResult.getObjects() != null) {
				if (imgs == null) {
					imgs = new ArrayList<Img>();
				} else {
					// Replaces the list's contents rather than appending, so a refresh does not
					// duplicate images.
					imgs.clear();
				}
				imgs.addAll(iResult.getObjects());
				getNetWorker().attributeList(good.getId());
				// Runs even when the list is empty; initPager then stops auto-advance.
				initPager();
			}
			break;
		case CART_VERIFY:
			showGoodsAttr(R.id.addcart);
			break;
		// A successful cart clear leads straight into the add-to-cart dialog, the same as a passed
		// verify.
		case CART_SAVEOPERATE:
			showGoodsAttr(R.id.addcart);
			break;
		case LOVE_ADD:
			// Updates the local flag so the next tap on collect does the opposite action.
			good.setLoveflag("1");
			stp = new ShowTextPop(mContext, findViewById(R.id.father));
			stp.setText("收藏成功");
			stp.setDrawable(0, 0, 0, 0);
			stp.show();
			collectView.setImageResource(R.drawable.collect_y);
			break;
		case DATA_REMOVE:
			good.setLoveflag("0");
			ShowTextPop stp1 = new ShowTextPop(mContext, findViewById(R.id.father));
			stp1.setText("取消收藏");
			stp1.setDrawable(0, 0, 0, 0);
			stp1.show();
			collectView.setImageResource(R.drawable.collect);
			break;
		default:
			break;
		}
	}

	/**
	 * Creates the adapter once over the shared attributes list and only notifies it later; the
	 * list height is recomputed after each change.
	 */
	private void refreshAttributes() {
		if (attriAdapter == null) {
			attriAdapter = new AttributeAdapter(mContext, attributes);
			attributeList.setAdapter(attriAdapter);
			BaseUtil.setListViewHeightBasedOnChildren(attributeList, 10,
					mContext);
		} else {
			attriAdapter.notifyDataSetChanged();
			BaseUtil.setListViewHeightBasedOnChildren(attributeList, 10,
					mContext);
		}
	}

	private void setData() {
		// parseInt throws on a non-numeric loveflag; 0 shows the empty icon and any other number
		// the filled one.
		int isLoved = Integer.parseInt(good.getLoveflag());
		if (isLoved == 0) {
			collectView.setImageResource(R.drawable.collect);
		} else {
			collectView.setImageResource(R.drawable.collect_y);
		}
		nameView.setText(good.getName());
		// Stores the parsed price for the dialog totals; a non-numeric price throws here.
		price = Double.valueOf(good.getPrice());
		priceView.setText(good.getPrice());
		unitView.setText("元/" + good.getUnit());
		buycontentView.setText(good.getContent());

		if (good.getLpflag().equals("1")) {
			keytype = "3";
			// 会员价
			layoutMenber.setVisibility(View.VISIBLE);
			// e.g. score "100", oldprice "9.9" and unit "kg" show as "会员价：100积分+9.9元/kg".
			tvMenber.setText("会员价：" + good.getScore() + "积分+" + good.getOldprice() + "元/"
					+ good.getUnit());
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		ShowTextPop text = null;
		switch (information) {
		case CART_VERIFY:
			// Shows the server message, then builds a choice dialog; confirming sends
			// cartSaveoperate, and its success reopens the purchase dialog.
			showTextDialog(baseResult.getMsg());
			HemaButtonDialog hbDialog = new HemaButtonDialog(mContext);
			hbDialog.setText(baseResult.getMsg() + "\n" + "是否清空购物车?");
			hbDialog.setLeftButtonText("取消");
			hbDialog.setRightButtonText("确定");
			hbDialog.setButtonListener(new HemaButtonDialog.OnButtonListener() {
				@Override
				public void onRightButtonClick(HemaButtonDialog dialog) {
					dialog.cancel();
					getNetWorker().cartSaveoperate(
							getApplicationContext().getCurrentUser().getToken(), "0",
							"2", "0");
				}

				@Override
				public void onLeftButtonClick(HemaButtonDialog dialog) {
					dialog.cancel();
				}
			});
			break;
		case CART_ADD:
			showTextDialog("添加到购物车失败！");
			break;
		case CART_SAVEOPERATE:
			showTextDialog("购物车清空失败!");
			break;
		case BLOG_GET:
			showTextDialog("商品已经不存在");
			// Closes the screen 1500 ms after the message, posted through the title view.
			title.postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 1500);
			break;
		case LOVE_ADD:
			text = new ShowTextPop(mContext, findViewById(R.id.father));
			text.setText("收藏失败");
			text.setDrawable(0, 0, 0, 0);
			text.show();
			break;
		case DATA_REMOVE:
			text = new ShowTextPop(mContext, findViewById(R.id.father));
			text.setText("取消收藏失败");
			text.setDrawable(0, 0, 0, 0);
			text.show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		ShowTextPop text = null;
		switch (information) {
		case CART_VERIFY:
			showTextDialog("购物车验证失败!");
			break;
		case CART_ADD:
			showTextDialog("添加到购物车失败！");
			break;
		case CART_SAVEOPERATE:
			showTextDialog("购物车清空失败!");
			break;
		case BLOG_GET:
			showTextDialog("商品已经不存在");
			title.postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 1500);
			break;
		case LOVE_ADD:
			text = new ShowTextPop(mContext, findViewById(R.id.father));
			text.setText("收藏失败");
			text.setDrawable(0, 0, 0, 0);
			text.show();
			break;
		case DATA_REMOVE:
			text = new ShowTextPop(mContext, findViewById(R.id.father));
			text.setText("取消收藏失败");
			text.setDrawable(0, 0, 0, 0);
			text.show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the pager's auto-advance before the screen is destroyed.
		if (imgspager != null) {
			imgspager.stopNext();
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// Stops auto-advance while the screen is not visible.
		if (imgspager != null) {
			imgspager.stopNext();
		}
		super.onStop();
	}

	@Override
	protected void onResume() {
		if (imgspager != null) {
			imgspager.stopNext();
		}
		super.onResume();
	}

	/**
	 * 监听改变当前图片索引的监听器
	 */
	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		ImgAdapter mAdapter;

		public PageChangeListener(ImgAdapter mAdapter) {
			this.mAdapter = mAdapter;
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			if (mAdapter != null) {
				ViewGroup indicator = mAdapter.getIndicator();
				if (indicator != null) {
					RadioButton rbt = (RadioButton) indicator
							.getChildAt(position);
					if (rbt != null) {
						rbt.setChecked(true);
					}
				}
			}
		}
	}

	/**
	 * Falls back to the default image when loading fails, so the dialog thumbnail is never left
	 * blank.
	 */
	private class ImageTask extends XtomImageTask {

		public ImageTask(ImageView imageView, String url, Object object) {
			super(imageView, url, object);
		}

		public ImageTask(ImageView imageView, URL url, Object object) {
			super(imageView, url, object);
		}

		@Override
		public void failed() {
			super.failed();
			imageView.setImageResource(R.drawable.default_img_mid);
		}
	}

	@Override
	protected void findView() {
		left = (ImageButton) super.findViewById(R.id.button_title_left);
		title = (TextView) super.findViewById(R.id.text_title);
		right = (ImageButton) super.findViewById(R.id.button_title_right1);

		addcartView = (TextView) super.findViewById(R.id.addcart);
		buynowView = (TextView) super.findViewById(R.id.buynow);
		progressbar = (ProgressBar) super.findViewById(R.id.progressbar);

		refreshlayout = (RefreshLoadmoreLayout) super
				.findViewById(R.id.refreshLoadmoreLayout);
		layout = (RelativeLayout) super.findViewById(R.id.layout);
		imgspager = (AutoChangeViewPager) super.findViewById(R.id.viewpager);
		nameView = (TextView) super.findViewById(R.id.name);
		priceView = (TextView) super.findViewById(R.id.price);
		unitView = (TextView) super.findViewById(R.id.unit);

		layoutMenber = (LinearLayout) super.findViewById(R.id.layout_member);
		tvMenber = (TextView) super.findViewById(R.id.tv_member);

		buycontentView = (TextView) super.findViewById(R.id.buycontent);

		attributeList = (ListView) super.findViewById(R.id.listview);

		collectView = (ImageView) super.findViewById(R.id.collect);

		ll_goods = (RelativeLayout) findViewById(R.id.goods_info_lay);
	}

	@Override
	protected void getExras() {
		// Both extras may be null; merchant_id is checked before the ownership test.
		id = getIntent().getStringExtra("id");
		merchant_id = getIntent().getStringExtra("merchant_id");

		// isMyShop is true only for a logged-in user whose id equals merchant_id.
		if (BaseUtil.isLogin() && merchant_id != null) {
			if (getApplicationContext().getCurrentUser().getId()
					.equals(merchant_id)) {
				isMyShop = true;
			} else {
				isMyShop = false;
			}
		} else {
			isMyShop = false;
		}
	}

	@Override
	protected void setListener() {
		left.setOnClickListener(this);
		title.setText("商品详情 ");
		right.setVisibility(View.GONE);
		right.setVisibility(View.VISIBLE);
		right.setImageDrawable(getResources().getDrawable(R.drawable.share));
		right.setOnClickListener(this);
		refreshlayout.setOnStartListener(onStartListener);
		// Load more is off, so pull refresh is the only gesture that reloads data.
		refreshlayout.setLoadmoreable(false);

		// Kept disabled until BLOG_GET succeeds, because their handlers need good.
		collectView.setEnabled(false);
		buynowView.setEnabled(false);
		addcartView.setEnabled(false);

		buynowView.setOnClickListener(this);
		addcartView.setOnClickListener(this);

		collectView.setOnClickListener(this);
	}

	private XtomRefreshLoadmoreLayout.OnStartListener onStartListener = new XtomRefreshLoadmoreLayout.OnStartListener() {

		@Override
		public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
			// Refresh resets page and calls init, which reloads the product, images, attributes
			// and shop in turn.
			page = 0;
			init();
		}

		@Override
		public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
			page = page + 1;
		}
	};

	/**
	 * An empty list stops auto-advance; the adapter is still rebuilt each time, and pages change
	 * every 3000 ms.
	 */
	private void initPager() {
		if (imgs == null || imgs.size() == 0) {
			imgspager.stopNext();
		}
		adapter = new ImgAdapter(mContext, imgs, layout);
		imgspager.setAdapter(adapter);
		imgspager.setTime(3000);
		imgspager.setOnPageChangeListener(new PageChangeListener(adapter));
	}

	// 分享代码
	public void showShare() {
		log_i("分享------");
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 标题
		oks.setTitle("");
		// 分享链接地址
		SysInitInfo initInfo = getApplicationContext().getSysInitInfo();
		String sys_plugins = initInfo.getSys_plugins();
		// The query id is the fixed string "0", so this link does not depend on the shown product.
		String path = sys_plugins+"share/sdk.php?id="+"0";
		oks.setTitleUrl(path);
		// 分享文本
		String text = "宅立购APP下载";
		oks.setText(text);
		// 分享时图片
		String imgUrl = getLogoImagePath();
		oks.setImagePath(imgUrl);
		oks.setUrl(path);
		oks.setComment("给力，相当给力！");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(path);

		oks.setTheme(OnekeyShareTheme.CLASSIC);
		oks.setDialogMode();
		oks.setCallback(new PlatformActionListener() {

			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				Message msg = new Message();
				msg.what = MSG_TOAST;
				msg.obj = "分享失败";
				mHandler.sendMessage(msg);
			}

			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				Message msg = new Message();
				msg.what = MSG_TOAST;
				msg.obj = "分享成功";
				mHandler.sendMessage(msg);
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				Message msg = new Message();
				msg.what = MSG_TOAST;
				msg.obj = "分享取消";
				mHandler.sendMessage(msg);
			}
		});
		
		// 自定义分享平台
		Bitmap enableLogo = BitmapFactory.decodeResource(getResources(), R.drawable.logo_other);  
		
		OnClickListener listener = new OnClickListener() {  
		 public void onClick(View v) {  
		 Intent it = new Intent(mContext,ShareActivity.class);
		 it.putExtra("id", "0");
		 startActivity(it);
		 }  
		};  
		// Adds a custom "其他" entry that opens ShareActivity with id "0" instead of a share
		// platform.
		oks.setCustomerLogo(enableLogo,null, "其他", listener);
		oks.show(mContext);
	}
	
	/** 获取logo图标的路径 **/
	private String getLogoImagePath() {
		String imagePath = null;
		try {
			String cachePath_internal = XtomFileUtil.getCacheDir(mContext)
					+ "/images/";
			File dirFile = new File(cachePath_internal);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}

			imagePath = cachePath_internal + "icon.png";
			File file = new File(imagePath);

			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.ic_launcher);
				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			imagePath = null;
		}
		log_i("imagePath=" + imagePath);
		return imagePath;
	}

	/**
	 * Created as a field, so it is bound to the thread that builds the activity and shows the
	 * share-result toasts there.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TOAST:
				String text = (String) msg.obj;
				XtomToastUtil.showShortToast(mContext, text);
				break;
			default:
				break;
			}
		};
	};
}
