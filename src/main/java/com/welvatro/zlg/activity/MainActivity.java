/*
 * Runs the home screen: an ad carousel and a grid of merchants on the main pane, with a sliding
 * side menu for account pages. A saved location (lng, lat, city) drives the data chain. getDatas
 * asks for ads. A successful ad list triggers the nearby-produce request, a SPECIAL_GET result
 * resets the shop list and asks for merchant page 0, and later pages come from load-more. The
 * fields shops and shopPage are shared by the network callbacks, the pull-to-refresh listener and
 * the broadcast receiver. A receiver for push and location broadcasts updates the unread dots,
 * registers the device and reruns the chain.
 */
package com.welvatro.zlg.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.android.pushservice.PushManager;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.hm_FrameWork.view.RoundedImageView;
import com.welvatro.zlg.BaseApplication;
import com.welvatro.zlg.BaseFragmentActivity;
import com.welvatro.zlg.BaseHttpInformation;
import com.welvatro.zlg.BaseLocation;
import com.welvatro.zlg.BaseUpGrade;
import com.welvatro.zlg.BaseUtil;
import com.welvatro.zlg.R;
import com.welvatro.zlg.adapter.HomeShopsAdapter;
import com.welvatro.zlg.adapter.ImageViewPager1Adapter;
import com.welvatro.zlg.model.AdImage;
import com.welvatro.zlg.model.Shops;
import com.welvatro.zlg.model.Unread;
import com.welvatro.zlg.model.User;
import com.welvatro.zlg.push.PushUtils;
import com.welvatro.zlg.view.AutoChangeViewPager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.util.XtomWindowSize;
import xtom.frame.view.XtomRefreshLoadmoreLayout;
import xtom.frame.view.XtomSlidingPaneLayout;

/**
 * 主页
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {


	/**
	 * The title-bar dot and the side-menu dot always change together, from onResume, UNREAD_GET
	 * and the push message broadcast.
	 */
	private ImageView titleLeftDot, dotView;
	/**
	 * Shows either the location-failed text or the network-failed text; a click on it reruns
	 * getDatas in both cases.
	 */
	private TextView titleText, tv_no_net;
	private FrameLayout lay_ad;
	private ScrollView scrollview;
	private GridView shopsGrid;
	private AutoChangeViewPager pager;
	private ImageViewPager1Adapter adapter;
	private RefreshLoadmoreLayout refreshLayout;
	private LinearLayout locationLay,layoutEmpty, orderLayout, cartLayout, accountLayout,	collectiionLayout,addressLayout,couponsLayout,
			layoutCredit,layoutLevel,sellerLayout,noticeLayout;

	private Button btnApply, btnInvitate;
	private HomeShopsAdapter shopsAdapter;
	private TextView locationText;
	private RelativeLayout layout;
	private ImageButton titleLeft, titleRight;
	/**
	 * Read from shared preferences in getExras, then replaced by the map picker result or the
	 * location broadcast; getDatas only proceeds when lng, lat and city all pass isNull.
	 */
	private String address, lng, lat, city, area;
	/**
	 * Holds the ads from the latest AD_IMAGE_LIST success; each success replaces the contents
	 * rather than appending.
	 */
	private ArrayList<AdImage> imgs = new ArrayList<AdImage>();
	/**
	 * The grid's backing list. It is given to the adapter once in freshShopsData and afterwards
	 * only notifyDataSetChanged is called, so it must be changed in place with clear and addAll,
	 * never reassigned.
	 */
	private ArrayList<Shops> shops = new ArrayList<Shops>();
	private RoundedImageView avatarImg;
    private TextView logoName,settingView,mechantStatusView,mechantView;
	private BaseUpGrade upGrade;
	private User user;

	/**
	 * Interval handed to pager.setTime each time initPager builds a new adapter.
	 */
	private int time = 3000;
	/**
	 * Sent with every ad request; only ever set back to 0, on pull-to-refresh.
	 */
	private int adPage = 0;
	/**
	 * Merchant page index sent as the "page" parameter. Zero means the first page. It rises on
	 * load-more, falls back by one when a later page fails, and is reset by SPECIAL_GET,
	 * pull-to-refresh and the busy broadcast.
	 */
	private int shopPage = 0;
	/**
	 * Request codes told apart in onActivityResult: map picker, QR scanner, profile edit.
	 */
	private static final int REQUEST_MAP = 1;
	private static final int REQUEST_QR= 2;
	private static final int REQUEST_INFO= 3;
	/**
	 * Time of the last back press that showed the exit toast; 0 means the first press always only
	 * warns.
	 */
	private long exitTime = 0;// 退出时间

	private XtomSlidingPaneLayout slidingPaneLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout and the current user are set up before super.onCreate, and init runs after
		// it, dereferencing views assigned in findView.
		setContentView(R.layout.activity_sidar);
		user = getApplicationContext().getCurrentUser();
		super.onCreate(savedInstanceState);
		init();
	}

	/**
	 * Sizes the ad strip, checks for upgrades, starts loading data, sets up sharing and push, and
	 * fills the title avatar.
	 */
	private void init() {
		// 广告栏高宽比16:9
		int mScreenWidth = XtomWindowSize.getWidth(mContext);
		// Height is width*9/16 in integer math; a 1080 px wide screen gives 9720/16 = 607 px, the
		// .5 being dropped.
		int adHei = mScreenWidth * 9 / 16;
		lay_ad.getLayoutParams().height = adHei;
		// 版本检测更新
		upGrade = new BaseUpGrade(this);
		upGrade.check();

		// Uses the location fields that getExras must already have filled; with none saved, this
		// path starts locating instead.
		getDatas();
		// 注册分享组件
		ShareSDK.initSDK(this);
		// 向百度推送服务注册
		startPush();
		// The ad pager is handed to the sliding pane as its target view.
		setTargetView(pager);
		if (user == null){
			logoName.setText("去登录");
			avatarImg.setImageResource(R.drawable.default_avatar);
		}else {
			try {
				// Requests a 180x180 avatar through ImageTask; on a malformed URL only the stack
				// trace is printed and the avatar keeps its current image, unlike setData, which
				// falls back to the default.
				imageWorker.loadImage(new ImageTask(avatarImg, new URL(user.getAvatar()), mContext, new XtomImageTask.Size(180, 180)));
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * 获取数据统一接口
	 */
	private void getDatas() {
		// With a usable location the ad request starts the whole chain, and a logged-in user's
		// position is also reported. Otherwise the lists are hidden, tv_no_net shows the
		// location-failed text, and locating restarts; the receiver's location branch later
		// rereads the preferences and calls back here.
		if ((!isNull(lng) && (!isNull(lat)) && !isNull(city))) {
			// 正确位置信息
			adList();
			if(user!=null){
				getNetWorker().positionAdd(user.getToken(), lng, lat, city);
			}
		} else {
			// 错误位置信息
			tv_no_net.setVisibility(View.VISIBLE);
			layoutEmpty.setVisibility(View.GONE);
			refreshLayout.setVisibility(View.GONE);
			tv_no_net.setText("定位失败\n点击重新定位");
			tv_no_net.setCompoundDrawables(null, getResources()
					.getDrawable(R.drawable.location), null, null);
			BaseLocation.getInstance().startLocation();
		}
	}

	/**
	 *广告列表
	 */
	private void adList() {
		// The result arrives as AD_IMAGE_LIST, whose success goes on to getNativeProduce.
		getNetWorker().indexadList(city,adPage);
	}

	/**
	 * 附近商品列表
	 */
	private void getNativeProduce() {
		getNetWorker().nativeProduceList(city, lng, lat);
	}

	/**
	 * 特约商家列表
	 */
	private void shopsList() {
		// The first argument is fixed at "1". The current shopPage travels as the "page" parameter
		// that the MERCHANT_LIST callbacks read back to tell a refresh from a load-more.
		getNetWorker().shopsList("1",city, lng, lat, shopPage);
	}

	/**
	 * 获取消息条数
	 */
	private void getUnreadCount() {
		// Logged-out users get no request; onResume hides the dots for them instead.
		if(user!=null){
			getNetWorker().unreadGet(user.getToken());
		}
	}

	@Override
	protected void onDestroy() {
		// Releases what init and startPush set up: the share SDK, the broadcast receiver and the
		// carousel's auto-advance.
		ShareSDK.stopSDK(this);
		unregisterPushReceiver();
		if(pager!=null){
			pager.stopNext();
		}
		super.onDestroy();
	}

	@Override
	public void onStop() {
		// Auto-advance stops whenever the screen leaves view; onResume starts it again.
		if(pager!=null){
			pager.stopNext();
		}
		super.onStop();
	}

	@Override
	public void onResume() {
		if(pager!=null){
			pager.startNext();
		}
		// Every return to the screen refreshes the login labels and, for a logged-in user, the
		// unread count.
		if(!BaseUtil.isLogin()){
			logoName.setText("未登录");
			avatarImg.setImageResource(R.drawable.default_avatar);
			titleLeftDot.setVisibility(View.INVISIBLE);
			dotView.setVisibility(View.INVISIBLE);
		}else{
			getUnreadCount();
		}
		super.onResume();
	}


	/**
	 * 重写返回键的监听方法，点击2次退出程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a BACK key-down is consumed; every other key goes to the superclass. Example: a
		// press at 10000 ms warns and stores 10000; a press at 11500 ms (1500 ≤ 2000) exits; a
		// press at 12500 ms would warn again.
		boolean handled;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			if (System.currentTimeMillis() - exitTime > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT)
						.show();
				exitTime = System.currentTimeMillis();
			} else {

				finish();
				// Ends the whole process, not just this activity.
				System.exit(0);
			}
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Only the ad and merchant requests show the wait dialog; callAfterDataBack closes it for the
	 * same two.
	 */
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
			case AD_IMAGE_LIST:
			case MERCHANT_LIST: {
				showProgressDialog("请稍后");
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
			case AD_IMAGE_LIST:
			case MERCHANT_LIST: {
				cancelProgressDialog();
			}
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
			// The server's first object is taken as the refreshed user, stored in the application
			// and used to redraw the merchant entries; this request comes from the title-left
			// button.
			case CLIENT_LOGIN:{
				HemaArrayResult<User> uResult = (HemaArrayResult<User>) baseResult;
				user = uResult.getObjects().get(0);
				// 更新本地客户信息
				getApplicationContext().setUser(user);
				checkMerchantStatus();
			}
			break;
			case DEVICE_SAVE:
				log_i("硬件注册保存成功");
				break;
			// A null result or null list stops the chain here, so neither the pager nor the
			// produce request is touched.
			case AD_IMAGE_LIST: {
				HemaPageArrayResult<AdImage> bResult = (HemaPageArrayResult<AdImage>) baseResult;
				if (bResult != null && bResult.getObjects() != null) {
					if (imgs == null) {
						imgs = new ArrayList<AdImage>();
					} else {
						imgs.clear();
					}
					imgs.addAll(bResult.getObjects());
					initPager();
					getNativeProduce();
				}
			}
			break;
			case MERCHANT_LIST: {
				// The page value sent by shopsList, compared as a string; "0" marks a refresh.
				String page = netTask.getParams().get("page");
				HemaPageArrayResult<Shops> sResult = (HemaPageArrayResult<Shops>) baseResult;
				ArrayList<Shops> shop = sResult.getObjects();
				// An empty first page hides the list and shows layoutEmpty; an empty later page
				// ends load-more below.
				if (shop.size() == 0 && "0".equals(page)) {
					layoutEmpty.setVisibility(View.VISIBLE);
					refreshLayout.setVisibility(View.GONE);
					tv_no_net.setVisibility(View.GONE);
					return;
				} else {
					layoutEmpty.setVisibility(View.GONE);
					refreshLayout.setVisibility(View.VISIBLE);
					tv_no_net.setVisibility(View.GONE);
				}
				// 刷新成功
				if ("0".equals(page)) {
					refreshLayout.refreshSuccess();
					shops.addAll(shop);
					BaseApplication application = BaseApplication.getInstance();
					int sysPagesize = application.getSysInitInfo()
							.getSys_pagesize();
					if (shop.size() < sysPagesize) {
						refreshLayout.setLoadmoreable(false);
					} else {
						refreshLayout.setLoadmoreable(true);
					}
				} else {
					// 加载成功
					refreshLayout.loadmoreSuccess();
					if (shop.size() > 0) {
						shops.addAll(shop);
					} else {
						refreshLayout.setLoadmoreable(false);
						XtomToastUtil.showShortToast(mContext, "已经到最后啦");
					}
				}
				// The adapter is refreshed after both refresh and load-more, with failtype 1 on
				// success.
				freshShopsData(1);
			}
			break;
			case UNREAD_GET: {// 获取未读信息条数
				HemaArrayResult<Unread> nReult = (HemaArrayResult<Unread>) baseResult;
				Unread unread = nReult.getObjects().get(0);
				// Any count other than the string "0" shows both dots.
				if(unread.getNum().equals("0")){
					titleLeftDot.setVisibility(View.INVISIBLE);
					dotView.setVisibility(View.INVISIBLE);
				}else{
					titleLeftDot.setVisibility(View.VISIBLE);
					dotView.setVisibility(View.VISIBLE);
				}
			}
			break;
			// The special merchants lead the list: they are added first and the merchant pages are
			// appended after them.
			case SPECIAL_GET:{// 特约推荐商家
				HemaArrayResult<Shops> sResult = (HemaArrayResult<Shops>) baseResult;
				// The list and its page start again before the shops request (a new place, a retry
				// or a refresh), and shopsList runs whether or not objects came back, so the first
				// merchant page always follows.
				shops.clear();
				shopPage = 0;
				if (sResult != null && sResult.getObjects() != null) {
					ArrayList<Shops> shop = sResult.getObjects();
					if (shop.size() > 0) {
						shops.addAll(shop);
					}
					shopsList();// 特约家居商家
				}else{
					shopsList();// 特约家居商家
				}
			}
			break;
			default:
				break;
		}
	}

	/**
	 * 刷新数据界面
	 */
	private void freshShopsData(int failtype) {
		if (shopsAdapter == null) {
			shopsAdapter = new HomeShopsAdapter(mContext, shops,
					shopsGrid, this);
			shopsAdapter.setEmptyString("");
			shopsGrid.setAdapter(shopsAdapter);
			scrollview.smoothScrollTo(0,0);
		} else {
			shopsAdapter.setEmptyString("");
			shopsAdapter.notifyDataSetChanged();
		}
		shopsAdapter.setFailtype(failtype);
	}

	/**
	 * The server answered with a failure status. Ad failures show the network message. Merchant
	 * failures end the refresh or load-more state, then hide the list and show the retry text.
	 */
	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
											HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
			case DEVICE_SAVE:
				log_i("硬件注册保存失败");
				break;
			case AD_IMAGE_LIST: {
				tv_no_net.setVisibility(View.VISIBLE);
				layoutEmpty.setVisibility(View.GONE);
				refreshLayout.setVisibility(View.GONE);
			}
			break;
			case MERCHANT_LIST: {
				String page = netTask.getParams().get("page");
				if ("0".equals(page)) {
					refreshLayout.refreshFailed();
				} else {
					refreshLayout.loadmoreFailed();
					// the failed page is asked for again at the next load-more
					shopPage--;
				}
				refreshLayout.setVisibility(View.GONE);
				tv_no_net.setVisibility(View.VISIBLE);
			}
			break;
			default:
				break;
		}
	}

	/**
	 * The request itself failed. Unlike a server failure, a merchant failure here keeps the list
	 * visible and passes failedType to the adapter instead.
	 */
	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask,
											int failedType) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
			case DEVICE_SAVE:
				log_i("硬件注册保存失败");
				break;
			case AD_IMAGE_LIST: {
				tv_no_net.setVisibility(View.VISIBLE);
				layoutEmpty.setVisibility(View.GONE);
				refreshLayout.setVisibility(View.GONE);
			}
			break;
			case MERCHANT_LIST: {
				String page = netTask.getParams().get("page");
				if ("0".equals(page)) {
					refreshLayout.refreshFailed();
				} else {
					refreshLayout.loadmoreFailed();
					// the failed page is asked for again at the next load-more
					shopPage--;
				}
				freshShopsData(failedType);
			}
			break;
			default:
				break;
		}
	}

	/**
	 * Reads the five saved location values; the location broadcast rereads four of them, leaving
	 * address as it was.
	 */
	@Override
	protected void getExras() {
		address = XtomSharedPreferencesUtil.get(mContext, "address");
		lng = XtomSharedPreferencesUtil.get(mContext, "lng");
		lat = XtomSharedPreferencesUtil.get(mContext, "lat");
		city = XtomSharedPreferencesUtil.get(mContext, "city");
		area = XtomSharedPreferencesUtil.get(mContext, "area");
	}

	/**
	 * 滑动开关背后的view
	 */
	private void setTargetView(View targetView) {
		slidingPaneLayout.setTargetView(targetView);
	}

	/**
	 * Binds every view used elsewhere; init, setListener and the callbacks dereference these
	 * without null checks.
	 */
	@Override
	protected void findView() {
		titleLeft = (ImageButton) findViewById(R.id.button_title_left);
		titleLeftDot = (ImageView) findViewById(R.id.title_left_dot);
		titleText = (TextView) findViewById(R.id.text_title);
		titleRight = (ImageButton) findViewById(R.id.button_title_right1);
		lay_ad = (FrameLayout) findViewById(R.id.lay_ad);
		locationLay = (LinearLayout) findViewById(R.id.home_location_lay);
		locationText = (TextView) findViewById(R.id.home_location_text);
		shopsGrid = (GridView) findViewById(R.id.home_goods_gridview);
		tv_no_net = (TextView) findViewById(R.id.tv_no_net);

		pager = (AutoChangeViewPager) findViewById(R.id.vp_store);
		layout = (RelativeLayout) findViewById(R.id.layout);


		slidingPaneLayout = (XtomSlidingPaneLayout) findViewById(R.id.drawer_layout);
		slidingPaneLayout.setSliderFadeColor(getResources().getColor(
				R.color.transparent));
		// 设置侧边栏滑动出的宽度
		slidingPaneLayout.setOverhangSize(80);

		refreshLayout = (RefreshLoadmoreLayout) findViewById(R.id.layout_refresh);
		scrollview=(ScrollView)findViewById(R.id.scrollview);
		layoutEmpty = (LinearLayout) findViewById(R.id.layout_empty);
		btnApply = (Button) findViewById(R.id.btn_apply);
		btnInvitate = (Button) findViewById(R.id.btn_invitate);
		avatarImg = (RoundedImageView) findViewById(R.id.head_image);
		logoName=(TextView) findViewById(R.id.user_name_tv);
		orderLayout = (LinearLayout) findViewById(R.id.order_lay);
		cartLayout = (LinearLayout) findViewById(R.id.shop_cart_lay);
		collectiionLayout = (LinearLayout) findViewById(R.id.collection_lay);
		accountLayout = (LinearLayout) findViewById(R.id.account_lay);
		addressLayout = (LinearLayout) findViewById(R.id.address_lay);
		couponsLayout = (LinearLayout) findViewById(R.id.coupons_lay);
		layoutCredit=(LinearLayout) findViewById(R.id.layout_credit);
		layoutLevel=(LinearLayout) findViewById(R.id.layout_level);
		sellerLayout=(LinearLayout) findViewById(R.id.seller_lay);
		dotView=(ImageView) findViewById(R.id.dot_iv);
		settingView=(TextView) findViewById(R.id.setting_text);
		mechantStatusView=(TextView) findViewById(R.id.my_mechant_status);
		mechantView=(TextView) findViewById(R.id.my_mechant);
		noticeLayout = (LinearLayout) findViewById(R.id.notice_lay);

	}

	/**
	 * Besides wiring clicks, sets the title, the retry text and the location label from address,
	 * then fills the side menu through setData.
	 */
	@Override
	protected void setListener() {
		titleText.setText("宅立购");
		titleLeft.setImageDrawable(getResources().getDrawable(
				R.drawable.more_info));
		titleLeft.setOnClickListener(this);
		titleRight.setVisibility(View.VISIBLE);
		titleRight.setImageDrawable(getResources().getDrawable(R.drawable.qr));
		titleRight.setOnClickListener(this);
		tv_no_net.setText("网络连接中断\n点击后刷新");
		tv_no_net.setOnClickListener(this);
		locationText.setText(address);
		locationLay.setOnClickListener(this);

		// Load-more starts enabled; each first merchant page then decides whether it stays on.
		refreshLayout.setLoadmoreable(true);
		refreshLayout.setOnStartListener(new StartListener());
		btnApply.setOnClickListener(this);
		btnInvitate.setOnClickListener(this);
		avatarImg.setOnClickListener(this);
		logoName.setOnClickListener(this);
		orderLayout.setOnClickListener(this);
		cartLayout.setOnClickListener(this);
		collectiionLayout.setOnClickListener(this);
		accountLayout.setOnClickListener(this);
		addressLayout.setOnClickListener(this);
		couponsLayout.setOnClickListener(this);
		layoutCredit.setOnClickListener(this);
		layoutLevel.setOnClickListener(this);
		sellerLayout.setOnClickListener(this);
		settingView.setOnClickListener(this);
		noticeLayout.setOnClickListener(this);
        setData();
	}

	/**
	 *用户变动后调用
	 */
    private void setData() {
		if(user!=null){
			String name=user.getNickname();
			logoName.setText(name);
			try {
				imageWorker.loadImage(new ImageTask(avatarImg, new URL(user.getAvatar()), mContext, new XtomImageTask.Size(180, 180)));
			} catch (MalformedURLException e) {
				avatarImg.setImageResource(R.drawable.default_avatar);
				e.printStackTrace();
			}
			checkMerchantStatus();
		}else{
			logoName.setText(getResources().getString(R.string.to_logo_in));
			mechantStatusView.setVisibility(View.VISIBLE);
			mechantView.setText("成为商家");
		}
    }
	/**
	 * 检测商家身份
	 */
	private void checkMerchantStatus() {
		if(user!=null){
			if("4".equals(user.getShoptype())){
				mechantStatusView.setVisibility(View.INVISIBLE);
				mechantView.setText("我的商铺");
				btnApply.setVisibility(View.GONE);
			}else{
				mechantStatusView.setVisibility(View.VISIBLE);
				mechantView.setText("成为商家");
				btnApply.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * One Intent is reused. Most entries open LoginActivity when no one is logged in; settings and
	 * the QR scanner skip that check.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		    case R.id.coupons_lay:
			if (BaseUtil.isLogin()) {
				intent.setClass(mContext, CouponsActivity.class);
			} else {
				intent.setClass(mContext, LoginActivity.class);
			}
			startActivity(intent);
			break;
		// Opens the map picker at the current coordinates; the picked place returns through
		// REQUEST_MAP.
		case R.id.home_location_lay:
			intent.setClass(mContext, EditAddressMap.class);
			intent.putExtra("lng", lng);
			intent.putExtra("lat", lat);
			startActivityForResult(intent, REQUEST_MAP);
			break;
		case R.id.tv_no_net:
			refreshLayout.setVisibility(View.VISIBLE);
			tv_no_net.setVisibility(View.GONE);
			getDatas();// 重新获取数据
			break;
			// Reads the user from the application, not the field. Shop type "4" opens the merchant
			// page with the user id, "1" opens the first application step, and anything else opens
			// the progress screen.
			case R.id.btn_apply:
			case R.id.seller_lay:
				if (BaseUtil.isLogin()) {
					User user = getApplicationContext().getCurrentUser();
					if ("4".equals(user.getShoptype())) {
						intent.setClass(mContext, MerchantInfoActivity.class);
						intent.putExtra("id", user.getId());
					} else if("1".equals(user.getShoptype())){
						intent.setClass(mContext, ApplytMechant1Activity.class);
					}else{
						intent.setClass(mContext, ProgressTimeActivity.class);
					}
				} else {
					intent.setClass(mContext, LoginActivity.class);
				}
				startActivity(intent);
				break;
			case R.id.btn_invitate:
				if (BaseUtil.isLogin()) {
					intent.setClass(mContext, InvitateMerchantActivity.class);
				} else {
					intent.setClass(mContext, LoginActivity.class);
				}
				startActivity(intent);
				break;
			// Logged-in users edit their profile, and REQUEST_INFO then reloads the user; others
			// go to login without a result.
			case R.id.head_image:
			case R.id.user_name_tv:
				if (BaseUtil.isLogin()) {
					intent.setClass(mContext, Register2Activity.class);
					intent.putExtra("type", 2);
					startActivityForResult(intent, REQUEST_INFO);
				} else {
					intent.setClass(mContext, LoginActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.order_lay:
				if (BaseUtil.isLogin()) {
					intent.setClass(mContext, OrdersListActivity.class);
					intent.putExtra("isSeller", false);
				} else {
					intent.setClass(mContext, LoginActivity.class);
				}
				startActivity(intent);
				break;
			case R.id.shop_cart_lay:
				if (BaseUtil.isLogin()) {
					intent.setClass(mContext, CartActivity.class);
				} else {
					intent.setClass(mContext, LoginActivity.class);
				}
				startActivity(intent);
				break;
			case R.id.collection_lay:
				if (BaseUtil.isLogin()) {
					intent.setClass(mContext, CollectActivity.class);
				} else {
					intent.setClass(mContext, LoginActivity.class);
				}
				startActivity(intent);
				break;
			case R.id.account_lay:
				if (BaseUtil.isLogin()) {
					intent.setClass(mContext, MyAccountActivity.class);
				} else {
					intent.setClass(mContext, LoginActivity.class);
				}
				startActivity(intent);
				break;
			case R.id.address_lay:
				if (BaseUtil.isLogin()) {
					intent.setClass(mContext, AddressActivity.class);
				} else {
					intent.setClass(mContext, LoginActivity.class);
				}
				startActivity(intent);
				break;
			case R.id.layout_credit:
				if (BaseUtil.isLogin()) {
					intent.setClass(mContext, CreditScoreActivity.class);
				} else {
					intent.setClass(mContext, LoginActivity.class);
				}
				startActivity(intent);
				break;
			case R.id.layout_level:
				if (BaseUtil.isLogin()) {
					intent.setClass(mContext, LevelActivity.class);
				} else {
					intent.setClass(mContext, LoginActivity.class);
				}
				startActivity(intent);
				break;
			case R.id.notice_lay:
				if (BaseUtil.isLogin()) {
					intent.setClass(mContext, NoticeActivity.class);
				} else {
					intent.setClass(mContext, LoginActivity.class);
				}
				startActivity(intent);
				break;
			case R.id.setting_text:
				intent.setClass(mContext, SettingActivity.class);
    			startActivity(intent);
				break;
			// For a logged-in user not yet of shop type "4", the user is fetched again so
			// CLIENT_LOGIN can update the merchant entries; the sidebar opens in every case.
			case R.id.button_title_left:
				if(user!=null&&!"4".equals(user.getShoptype())){
					getNetWorker().clientLogin();
				}
				openSidebar();
				break;
			case R.id.button_title_right1:
				intent.setClass(mContext, CodeCaptureActivity.class);
				startActivityForResult(intent, REQUEST_QR);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so data is only read on RESULT_OK.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
			// An empty city falls back to the province. The new values are kept only in fields,
			// not saved to preferences, and new ads restart the chain.
			case REQUEST_MAP:
				city = data.getStringExtra("city");
				if (city.isEmpty()) {
					city = data.getStringExtra("province");
				}
				area = data.getStringExtra("area");
				address = data.getStringExtra("address");
				lng = data.getStringExtra("lng");
				lat = data.getStringExtra("lat");
				locationText.setText(address);
				//重新获取广告
				adList();
				break;
			// The text after the first colon is parsed as the merchant id: "shop:25" gives index 4
			// and id 25. With no colon, indexOf is -1 and the whole text is parsed. A null or
			// non-numeric content shows the invalid-code toast.
			case REQUEST_QR:
				try {
					String content = data.getStringExtra("content");
					int index = content.indexOf(":");
					String merchant_id = content.substring(index+1);
					Intent goodInt = new Intent(mContext, GoodsListActivity.class);
					goodInt.putExtra("id", Integer.parseInt(merchant_id));
					startActivity(goodInt);
				} catch (Exception e) {
					XtomToastUtil.showShortToast(mContext, "无效的二维码");
				}
				break;
			case REQUEST_INFO:
				 user = getApplicationContext().getCurrentUser();
				setData();
				break;
		}

	}

	/**
	 * 打开侧边栏
	 */
	public void openSidebar() {
		slidingPaneLayout.openPane();
	}

	/**
	 * 关闭侧边栏
	 */
	public void closeSidebar() {
		slidingPaneLayout.closePane();
	}

	/**
	 * 盛装广告图的viewpager
	 */
	private void initPager() {
		if (imgs == null || imgs.size() == 0) {
			pager.stopNext();
		}
		adapter = new ImageViewPager1Adapter(mContext, imgs, layout);
		pager.setAdapter(adapter);
		pager.setTime(time);
		pager.setOnPageChangeListener(new PageChangeListener(adapter));
	}

	/**
	 * 开启推送服务.
	 */
	private void startPush() {
		User user = getApplicationContext().getCurrentUser();
		// No push service is set up without a logged-in user; the receiver still is, so the
		// location broadcast reloads home for a logged-out user too.
		if (user == null) {
			log_i("未登录，无需启动推送服务");
			registerReceiver();
			return;
		}
		if (!PushUtils.hasBind(getApplicationContext())) {
			// 以api_key方式启动
			PushManager.startWork(getApplicationContext(),
					0,
					PushUtils.getMetaValue(this, "api_key"));
			log_i("start");
		} else {
			saveDevice();
			log_i("saveDevice");
		}
		registerReceiver();
	}

	/**
	 * 注册广播接收器
	 */
	private Receiver pushReceiver;

	private void registerReceiver() {
		if (pushReceiver == null) {
			pushReceiver = new Receiver();
			IntentFilter mFilter = new IntentFilter("com.welvatro.push.connect");
			mFilter.addAction("com.welvatro.push.msg");
			mFilter.addAction("com.welvatro.zlg.busy");
			mFilter.addAction("com.welvatro.zlg.location");
			registerReceiver(pushReceiver, mFilter);
		}
	}

	/**
	 * Unregisters only when a receiver was created; the field is left set afterwards.
	 */
	private void unregisterPushReceiver() {
		if (pushReceiver != null)
			unregisterReceiver(pushReceiver);
	}

	/**
	 * 接收广播
	 */
	private class Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			handleEvent(intent);
		}

		/**
		 * Connect saves the device. A message sets both dots and the "mainflag" preference to "1"
		 * or "0" from unread push types "1", "6" and "7". Busy resets the page and reloads nearby
		 * produce. Location rereads the saved position and reruns getDatas.
		 */
		private void handleEvent(Intent intent) {
			String action = intent.getAction();
			if ("com.welvatro.push.connect".equals(action)) {
				saveDevice();
			} else if ("com.welvatro.push.msg".equals(action)) {
				boolean unread=false;
				if(PushUtils.hasUnread(getApplicationContext(),"1")||
					PushUtils.hasUnread(getApplicationContext(),"6")||
					PushUtils.hasUnread(getApplicationContext(), "7")){
					unread=true;
				}
				if (unread) {
					titleLeftDot.setVisibility(View.VISIBLE);
					dotView.setVisibility(View.VISIBLE);
					XtomSharedPreferencesUtil.save(mContext, "mainflag", "1");
					log_i("有未读推送");
				} else {
					log_i("无未读推送");
					titleLeftDot.setVisibility(View.INVISIBLE);
					dotView.setVisibility(View.INVISIBLE);
					XtomSharedPreferencesUtil.save(mContext, "mainflag", "0");
				}
			} else if ("com.welvatro.zlg.busy".equals(action)) {
				// 刷新当地产品
				shopPage = 0;
				getNativeProduce();
			}else if ("com.welvatro.zlg.location".equals(action)) {
				//重新读取位置后刷新数据
				lng = XtomSharedPreferencesUtil.get(mContext, "lng");
				lat = XtomSharedPreferencesUtil.get(mContext, "lat");
				city = XtomSharedPreferencesUtil.get(mContext, "city");
				area = XtomSharedPreferencesUtil.get(mContext, "area");
				getDatas();// 重新获取数据
			}
		}

	}

	/**
	 * 刷新加载事件监听器
	 */
	private class StartListener implements XtomRefreshLoadmoreLayout.OnStartListener {

		/**
		 * Pull-to-refresh resets both page counters and restarts from the ads, so the merchant
		 * list is rebuilt through SPECIAL_GET.
		 */
		@Override
		public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
			adPage = 0;
			shopPage = 0;
			adList();// 下拉刷新，重新加载广告和商家
		}

		/**
		 * The page is raised before the request; a failed load-more lowers it again in the failure
		 * callbacks.
		 */
		@Override
		public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
			shopPage++;
			shopsList();
		}

	}

	/**
	 * 广告栏设置监听器，使圆点跟着切换
	 */
	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		ImageViewPager1Adapter mAdapter;

		public PageChangeListener(ImageViewPager1Adapter mAdapter) {
			this.mAdapter = mAdapter;
		}

		@Override
		public void onPageSelected(int position) {
			if (mAdapter != null) {
				ViewGroup indicator = mAdapter.getIndicator();
				if (indicator != null) {
					RadioButton rbt = (RadioButton) indicator
							.getChildAt(position);
					if (rbt != null)
						rbt.setChecked(true);
				}
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}
	/**
	 * 存储硬件至服务器
	 */
	public void saveDevice() {
		User user = getApplicationContext().getCurrentUser();
		getNetWorker().deviceSave(user.getToken(), PushUtils.getUserId(mContext), "2", PushUtils.getChannelId(mContext));
	}
	/**
	 * 干掉锯齿的同时把它玩成圆的
	 */
	private class ImageTask extends XtomImageTask {

		public ImageTask(ImageView imageView, String path, Object context, Size outSize) {
			super(imageView, path, context, outSize);
		}

		public ImageTask(ImageView imageView, URL url, Object context, Size outSize) {
			super(imageView, url, context, outSize);
		}

		@Override
		public void setBitmap(Bitmap bitmap) {
			super.setBitmap(XtomImageUtil.getRoundedCornerBitmap(bitmap, 500));
		}

		@Override
		public void failed() {
			super.failed();
			avatarImg.setImageResource(R.drawable.default_avatar);
		}
	}

}
