/*
 * Shows one merchant's goods as swipeable category pages, with a horizontal tab strip and a
 * sliding highlight image under the active tab. On creation it requests the shop, whose name
 * becomes the title, and its category list. The category reply rebuilds the tabs and the page
 * adapter, always with a local "all" category first. Network callbacks, dispatched by request
 * type, drive the progress dialog, the result handling and the error messages. An intent extra
 * plus the login state choose owner or visitor mode. Visitors can scan a barcode to open a goods
 * detail page, or add goods to the cart through a quantity bottom sheet.
 */
package com.welvatro.zlg.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog.OnButtonListener;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.zlg.BaseActivity;
import com.welvatro.zlg.BaseHttpInformation;
import com.welvatro.zlg.BaseUtil;
import com.welvatro.zlg.R;
import com.welvatro.zlg.adapter.GoodsVpAdapter;
import com.welvatro.zlg.model.Assort;
import com.welvatro.zlg.model.Goods;
import com.welvatro.zlg.model.Shops;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomWindowSize;

public class GoodsListActivity extends BaseActivity{
	private ImageButton leftBtn,rightBtn1;
	private ImageButton rightBtn2;
	private TextView title;
	private ViewPager viewpager;
	private ArrayList<Assort> assorts=new ArrayList<Assort>();
	private HorizontalScrollView mHorizontalScrollView;
	private LinearLayout mLinearLayout,addLayout;
	private ImageView mImageView;						//阴影部分图片
	private int mScreenWidth;								//屏幕宽度
	private int item_width;									//阴影部分的宽度
	/**
	 * X offset in pixels where the highlight's last translate animation started; the drag handler
	 * chains each frame from here.
	 */
	private int beginPosition;
	/**
	 * X offset in pixels where the highlight last ended. Every new animation starts from it so the
	 * image does not jump back.
	 */
	private int endPosition = 0;
	private TextView bottomText;
	private boolean isEnd;									//松手后页面自动滑动时为true，此时不再跟随手指移动阴影部分
	/**
	 * Index of the highlighted tab. In onPageSelected it still names the old tab, so that tab's
	 * text can be turned back to white before this is updated.
	 */
	private int currentFragmentIndex = 0;
	/**
	 * One TextView per entry in assorts, in the same order, rebuilt by initNav.
	 */
	private TextView[] textViews;
	/**
	 * Stays -1 when the launching intent carries no "id" extra; it is sent to the server as a
	 * string.
	 */
	private int merchantId=-1;
	/**
	 * True only when a user is logged in and that user's id equals merchantId; set in getExras.
	 */
	private boolean isMyShop=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_goods_list);
		super.onCreate(savedInstanceState);
		mScreenWidth = XtomWindowSize.getWidth(mContext);
		// One quarter of the screen, rounded to nearest: a 1080 px screen gives 270.0 + 0.5, cast
		// to 270, so four tabs fit across.
		item_width = (int) (mScreenWidth / 4.0 + 0.5);
		// Sizes the highlight to exactly one tab so translations by multiples of item_width line
		// it up with tabs.
		mImageView.getLayoutParams().width = item_width;
		// Both replies arrive in callBackForServerSuccess; the category reply is what builds the
		// tabs and pages.
		mechantGet();
		kindList();
	}
	private void mechantGet(){
		getNetWorker().merchantGet(merchantId+"");
	}
	private void kindList(){
		getNetWorker().kindList(merchantId+"");
	}
	/**
	 * allGoods is only reached through these accessors in this class, so other code owns its
	 * contents.
	 */
	public ArrayList<Goods> getAllGoods() {
		return allGoods;
	}
	public void setAllGoods(ArrayList<Goods> allGoods) {
		this.allGoods = allGoods;
	}
	
	/**
	 * Lets other code, such as the pages, find which category page is current.
	 */
	public int getCurrentPagerIdx(){
		return currentFragmentIndex;
	}
	/**
	 * Three distinct request codes routed in onActivityResult; REQUEST_EDIT is public.
	 */
	private static final int REQUEST_ADD = 257;
	public static final int REQUEST_EDIT = 258;
	private static final int REQUEST_QR = 259;
	private Shops shop;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any non-OK result is ignored, so a cancelled scan never reaches data.getStringExtra.
		if(Activity.RESULT_OK != resultCode){
    		return;
    	}
		switch (requestCode) {
		// After an add or edit the category list is re-fetched, which rebuilds every tab and page
		// and resets to the first one.
		case REQUEST_ADD:
		case REQUEST_EDIT:
			kindList();
			break;
		case REQUEST_QR:
			// The scanner returns its text under the "content" extra; it is looked up with this
			// merchant's id, and the reply opens the detail page.
			String barcode = data.getStringExtra("content");
			getNetWorker().barcodeGet(merchantId+"", barcode);
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The stored goods is what the CART_VERIFY and CART_SAVEOPERATE success branches pass to
	 * showGoodsAttr.
	 */
	public void setGoods(Goods goods) {
		this.goods = goods;
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		// The same six request types show the progress dialog here and close it in
		// callAfterDataBack; keep both lists in step.
		switch (information) {
		case CART_ADD:
		case CART_SAVEOPERATE:
		case CART_VERIFY:
		case MERCHANT_GET:
		case KIND_LIST:
		case BARCODE_GET:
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
		case CART_ADD:
		case CART_SAVEOPERATE:
		case CART_VERIFY:
		case MERCHANT_GET:
		case KIND_LIST:
		case BARCODE_GET:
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
		case CART_ADD:
			showTextDialog("成功添加到购物车！");
			break;
		case CART_SAVEOPERATE:
		case CART_VERIFY:
			// Nothing opens if setGoods was never called.
			if(goods!=null){
				showGoodsAttr(goods);
			}
			break;
		case MERCHANT_GET:
			{
				@SuppressWarnings("unchecked")
				HemaArrayResult<Shops> uResult=(HemaArrayResult<Shops>)baseResult;
				// Takes the first shop only, so the reply must hold at least one object.
				shop=uResult.getObjects().get(0);
				title.setText(shop.getName());
			}
			
			break;
		case KIND_LIST:
			{
				@SuppressWarnings("unchecked")
				HemaPageArrayResult<Assort> nReult = (HemaPageArrayResult<Assort>) baseResult;
				assorts.clear();
				// A local "all" entry with id "0" always leads, so assorts is never empty and
				// textViews[0] always exists.
				Assort assort=new Assort("0","全部","1");
				assorts.add(assort);
				assorts.addAll(nReult.getObjects());
				// ps is rebuilt in the same order as assorts, so tab i and page i name the same
				// category. Three server categories give four tabs and four pages.
				ps.clear();
				for (int i = 0; i < assorts.size(); i++) {
					Assort ass = assorts.get(i);
					ps.add(new GoodsVpAdapter.Params(ass.getname(),ass.getId()));
				}
				initNav();
				// One page per category plus one, so every category page stays alive when
				// switching tabs; set once the new adapter is in place.
				viewpager.setOffscreenPageLimit(assorts.size()+1);
			}	
			break;
		case BARCODE_GET:{
			@SuppressWarnings("unchecked")
			HemaArrayResult<String> tResult=(HemaArrayResult<String>) baseResult;	
			// The first returned string is used as the goods id for the detail page.
			String blog_id=tResult.getObjects().get(0);
			Intent itDtl = new Intent(GoodsListActivity.this.mContext,GoodsDtlActivity.class);
			itDtl.putExtra("id", blog_id);
			itDtl.putExtra("merchant_id", merchantId+"");
			startActivity(itDtl);
			break;
		}

		default:
			break;
		}

	}
	private GoodsVpAdapter vpAdapter;
	private ArrayList<GoodsVpAdapter.Params> ps=new ArrayList<GoodsVpAdapter.Params>();
	private ArrayList<Goods> allGoods=new ArrayList<Goods>();
	private void refreshPageData(){
		// A fresh adapter is built each time, so pages from the old category list are dropped.
		vpAdapter = new GoodsVpAdapter(this.mContext,ps,merchantId);
		viewpager.setAdapter(vpAdapter);
		viewpager.setCurrentItem(0);
		currentFragmentIndex=0;
		// initNav has just created every tab in white, so only tab 0 needs highlighting.
		textViews[0].setTextColor(getResources().getColor(R.color.title_text_color));
		// Zero-duration translate from wherever the highlight last ended back to x 0; fill-after
		// keeps it there.
		Animation animation = new TranslateAnimation(endPosition,
				item_width * 0, 0, 0);
		if (animation != null) {
			animation.setFillAfter(true);
			animation.setDuration(0);
			mImageView.startAnimation(animation);
			mHorizontalScrollView.smoothScrollTo(0, 0);
		}
	}
	private void initNav() {
		// Old tabs are removed so a reload does not append a second set.
		if(mLinearLayout.getChildCount()>0){
			mLinearLayout.removeAllViews();
		}
		textViews = new TextView[assorts.size()];
		for (int i = 0; i < assorts.size(); i++) {
			RelativeLayout layout= new RelativeLayout(mContext);
			textViews[i] = new TextView(mContext);
			// Ids start at 256, so tab 0 gets 256 and tab 3 gets 259.
			textViews[i].setId(i + 256);
			textViews[i].setTextColor(getResources().getColor(R.color.white));
			textViews[i].setText(assorts.get(i).getname());
			LinearLayout ll= new LinearLayout(mContext);
			ll.setGravity(Gravity.CENTER);
			ll.addView(textViews[i]);
			LayoutParams params=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			layout.addView(ll,params);
			// Integer division runs first: a 1080 px screen gives 270, plus 0.5 and cast back to
			// 270, with a height of 50 px.
			mLinearLayout.addView(layout,(int) (mScreenWidth / 4 + 0.5f),50);
			layout.setOnClickListener(clickListener);
			// The tag holds the tab index that clickListener reads back to select the page.
			layout.setTag(i);
			
		}
		refreshPageData();
		
	}
	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case BLOG_LIST:
		case KIND_LIST:
			showTextDialog("加载失败");
			break;
		case CART_ADD:
			showTextDialog("添加到购物车失败！");
			break;
		case CART_SAVEOPERATE:
			showTextDialog("购物车清空失败!");
			break;
		case CART_VERIFY:
			// On a failed cart check the server message is shown, then the user is offered a
			// choice to clear the cart.
			showTextDialog(baseResult.getMsg());
			final HemaButtonDialog hbDialog=new HemaButtonDialog(mContext);
			hbDialog.setText(baseResult.getMsg()+"\n是否清空购物车?");
			hbDialog.setLeftButtonText("取消");
			hbDialog.setRightButtonText("确定");
			hbDialog.setButtonListener(new OnButtonListener() {
				
				@Override
				public void onRightButtonClick(HemaButtonDialog dialog) {
					dialog.cancel();
					// Choosing to clear sends CART_SAVEOPERATE; on success that branch reopens the
					// attribute sheet for the stored goods.
					getNetWorker().cartSaveoperate(getApplicationContext().getCurrentUser().getToken(), "0", "2", "0");
				}
				
				@Override
				public void onLeftButtonClick(HemaButtonDialog dialog) {
					dialog.cancel();
				}
			});
			break;

		case MERCHANT_GET:
			showTextDialog("获取店铺信息失败");
			break;
		case BARCODE_GET:
			showTextDialog("无此商品！");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask,
			int failedType) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case BLOG_LIST:
			showTextDialog("加载失败");
			break;
		case CART_ADD:
			showTextDialog("添加到购物车失败！");
			break;
		case CART_SAVEOPERATE:
			showTextDialog("购物车清空失败!");
			break;
		case CART_VERIFY:
			showTextDialog("购物车验证失败!");
			break;
		case MERCHANT_GET:
			showTextDialog("获取店铺信息失败");
			break;
		case KIND_LIST:
			{
				showTextDialog("加载失败");
				// On a network failure the tabs fall back to the single "all" category, so the
				// pager and tab strip still work.
				assorts.clear();
				Assort assort=new Assort("0","全部","1");
				assorts.add(assort);
				ps.clear();
				ps.add(new GoodsVpAdapter.Params(assort.getname(),assort.getId()));
				initNav();
			}
			break;
		case BARCODE_GET:
			showTextDialog("获取商品信息失败！");
			break;
		default:
			break;
		}

	}

	@Override
	protected void findView() {
		leftBtn=(ImageButton) findViewById(R.id.button_title_left);
		title=(TextView) findViewById(R.id.text_title);
		rightBtn1=(ImageButton) findViewById(R.id.button_title_right1);
		rightBtn2=(ImageButton) findViewById(R.id.button_title_right2);
		viewpager = (ViewPager) this.findViewById(R.id.viewpager);
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.hsv_view);
		mLinearLayout = (LinearLayout) findViewById(R.id.hsv_content);
		mImageView = (ImageView) findViewById(R.id.img1);
		addLayout=(LinearLayout) findViewById(R.id.add_ll);
		bottomText=(TextView) findViewById(R.id.bottom_tv);
	}
	@Override
	protected void getExras() {
		// Defaults to -1 when no id extra is given.
		merchantId=getIntent().getIntExtra("id", -1);
		if(!BaseUtil.isLogin()){
			isMyShop=false;
		}else{
			// Compares as strings: a user id "42" matches an extra of 42, since merchantId+"" is
			// "42".
			if(getApplicationContext().getCurrentUser().getId().equals(merchantId+"")){
				isMyShop=true;
			}else{
				isMyShop=false;
			}
		}
	}

	@Override
	protected void setListener() {
		title.setText("商品信息");
		leftBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		viewpager.setOnPageChangeListener(pcListener);
		// Temporary limit, replaced by assorts.size()+1 once categories arrive.
		viewpager.setOffscreenPageLimit(1000);
		// Owners get an add-goods bottom action and no search or scan buttons; visitors get the
		// cart action and both buttons.
		if(isMyShop){
			bottomText.setText("添加商品");
			bottomText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.plus_red, 0, 0, 0);
			rightBtn1.setVisibility(View.GONE);
			rightBtn2.setVisibility(View.GONE);
		}else{
			bottomText.setText("去购物车");
			bottomText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shopping_cart_2, 0, 0, 0);
			rightBtn1.setVisibility(View.VISIBLE);
			rightBtn1.setImageResource(R.drawable.search);
			rightBtn2.setVisibility(View.VISIBLE);
			rightBtn2.setImageResource(R.drawable.qr);
		}
		rightBtn1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent itSearch = new Intent(GoodsListActivity.this.mContext,SearchHistoryActivity.class);
				itSearch.putExtra("merchantId", merchantId);
				startActivity(itSearch);
			}
		});
		rightBtn2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent itQr = new Intent(GoodsListActivity.this.mContext,CodeCaptureActivity.class);
				startActivityForResult(itQr, REQUEST_QR);
			}
		});
		// Owners open the editor for a result, so saving reloads categories; visitors go to the
		// cart, or to login when not logged in.
		addLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				if(isMyShop){
					intent.setClass(mContext, GoodsEditActivity.class);
					startActivityForResult(intent, REQUEST_ADD);
				}else{
					if(BaseUtil.isLogin()){
						intent.setClass(mContext, CartActivity.class);
					}else{
						intent.setClass(mContext, LoginActivity.class);
					}
					startActivity(intent);
				}
			}
		});
	}
	private Goods goods;	
	/**
	 * Builds a new bottom sheet on each call. The quantity and total live in the activity fields
	 * buynum, price and total, and the dismiss listener resets them.
	 */
	private void showGoodsAttr(final Goods good){
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.pop_select_goods_attr, null);
		final Dialog dialog = new Dialog(mContext,R.style.ActionSheetDialogStyle);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		ImageView goods_iv=(ImageView) view.findViewById(R.id.goods_iv);
		ImageView close_iv=(ImageView) view.findViewById(R.id.close_iv);
		TextView price_tv=(TextView) view.findViewById(R.id.price_tv);
		TextView unit_tv=(TextView) view.findViewById(R.id.unit_tv);
		final TextView total_tv=(TextView) view.findViewById(R.id.total_tv);
		TextView ok_tv=(TextView) view.findViewById(R.id.ok_tv);
		
		final TextView jj_tv=(TextView) view.findViewById(R.id.jj_tv);
		final TextView pp_tv=(TextView) view.findViewById(R.id.pp_tv);
		final TextView count_tv=(TextView) view.findViewById(R.id.count_tv);
		
		try {
			// A malformed image URL leaves the image unloaded and only prints the stack trace; the
			// sheet still opens.
			imageWorker.loadImage(new ImageTask(goods_iv, new URL(good.getImgurl()), mContext));
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		price_tv.setText(good.getPrice());
		unit_tv.setText(good.getUnit());
		// Double.valueOf throws NumberFormatException if the price text is not numeric.
		price=Double.valueOf(good.getPrice());
		// The first total is the raw price text of the double, such as "12.5", before any button
		// applies the two-decimal format.
		total_tv.setText(""+price);
		close_iv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		jj_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				buynum--;
				// Minus disables itself once the count drops to 1 or below.
				if(buynum<=1){
					jj_tv.setEnabled(false);
				}
				count_tv.setText(String.valueOf(buynum));
				// Example: 3 × 12.5 gives 37.50.
				total=buynum*price;
				total_tv.setText(df.format(total));
			}
		});
		pp_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				buynum++;
				// Any increase re-enables minus, since the count is then at least 2.
				jj_tv.setEnabled(true);
				count_tv.setText(String.valueOf(buynum));
				total=buynum*price;
				total_tv.setText(df.format(total));
			}
		});
		ok_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Adds the chosen quantity as a string with a fixed "0" argument; the CART_ADD
				// reply shows success or failure text.
				getNetWorker().cartAdd(getApplicationContext().getCurrentUser().getToken(), good.getId(), "0", String.valueOf(buynum));
				dialog.dismiss();
			}
		});
		dialog.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// The counters are shared fields, so they are reset here or the next sheet would
				// start from the old count.
				buynum=1;
				total=0.0;
			}
		});
		Window dialogWindow = dialog.getWindow();
		// Docks the sheet to the bottom-left corner at full width and content height.
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);// 设置在底部
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		lp.x = 0; // 新位置X坐标
		lp.y = 0; // 新位置Y坐标
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = LayoutParams.WRAP_CONTENT;

		dialogWindow.setAttributes(lp);
		dialog.show();
		
	}
	
	/**
	 * Shared by every attribute sheet and reset on dismiss.
	 */
	private Double price=1.0;
	private Integer buynum=1;
	private Double total=0.0;
	/**
	 * Always two decimals with no forced leading zero: 37.5 gives "37.50" and 0.5 gives ".50".
	 */
	DecimalFormat df=new DecimalFormat("#.00");
	/**
	 * Image loader whose only change is a fallback picture when loading fails.
	 */
	private class ImageTask extends XtomImageTask{
		public ImageTask(ImageView imageView, String path, Object context) {
			super(imageView, path, context);
		}
		public ImageTask(ImageView imageView, URL url, Object context) {
			super(imageView, url, context);
		}

		@Override
		public void failed() {
			super.failed();
			// On failure the placeholder image replaces whatever the view showed.
			imageView.setImageResource(R.drawable.default_img_big);
		}
	}
	
	
	/**
	 * Keeps the highlight image and the tab strip in step with the pager, both while dragging and
	 * when a page settles.
	 */
	private ViewPager.OnPageChangeListener pcListener = new OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Jumps with zero duration from the last end offset to the selected tab's left edge,
			// e.g. position 2 at 270 px gives 540.
			Animation animation = new TranslateAnimation(endPosition, item_width
					* (position), 0, 0);
			beginPosition = item_width * (position );
			textViews[currentFragmentIndex].setTextColor(getResources()
					.getColor(R.color.white));
			textViews[position].setTextColor(getResources().getColor(
					R.color.title_text_color));
			currentFragmentIndex = position;
			if (animation != null) {
				animation.setFillAfter(true);
				animation.setDuration(0);
				mImageView.startAnimation(animation);
				// 自动切换fragment时，ScrollView也跟着移动
				mHorizontalScrollView.smoothScrollTo(
						(currentFragmentIndex - 1) * item_width, 0);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// The highlight follows the finger only while dragging; once settling, isEnd is true
			// and these frames are skipped.
			if(!isEnd){
				// 当前所选page为手指左滑前所选page，即手指左滑滑out原fragment
				if (currentFragmentIndex == position) {
					// Dragging toward the next page: current 2, offset 0.4, width 270 gives 540 +
					// 108 = 648.
					endPosition = (item_width * (currentFragmentIndex ) + (int) (item_width * positionOffset));
				}
				// 当前所选page为手指左滑后所选page，即手指左滑滑in新的fragment
				if (currentFragmentIndex == position + 1) {
					// Dragging back to the previous page: current 2, position 1, offset 0.7 gives
					// 540 - 81 = 459.
					endPosition = (item_width * (currentFragmentIndex ) - (int) (item_width * (1 - positionOffset)));
				}
				Animation mAnimation = new TranslateAnimation(beginPosition,
						endPosition, 0f , 0f );
				mAnimation.setFillAfter(true);
				mAnimation.setDuration(0);
				mImageView.startAnimation(mAnimation);
				mHorizontalScrollView.invalidate();
				// The next frame starts where this one ended, so successive zero-duration
				// animations form a smooth motion.
				beginPosition = endPosition;
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// 手指拖动时，isEnd为false
			if(state == ViewPager.SCROLL_STATE_DRAGGING)
				isEnd = false;
			// 松手后页面自动滑动时，isEnd设置为true
			else if(state == ViewPager.SCROLL_STATE_SETTLING){
				// On release, both offsets snap to the current tab's left edge so later animations
				// start from a tab boundary.
				isEnd = true;
				// 不滑动时，endPosition设置成beginPosition
				beginPosition = currentFragmentIndex *item_width;
				endPosition = beginPosition;
				// When the drag did not change the page, the highlight is re-anchored on the
				// current tab with a 1 ms animation.
				if(viewpager.getCurrentItem() == currentFragmentIndex){
					mImageView.clearAnimation();
					Animation animation = new TranslateAnimation(endPosition, currentFragmentIndex * item_width, 0 , 0);
					animation.setFillAfter(true);// True:图片停在动画结束位置
					animation.setDuration(1);
					mImageView.startAnimation(animation);
					mHorizontalScrollView.invalidate();
					endPosition = currentFragmentIndex * item_width;
				}
			}
		}
	};
	/**
	 * Shared by all tabs; selecting the page fires onPageSelected, which moves the highlight and
	 * recolours the tabs.
	 */
	View.OnClickListener clickListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int pos=(Integer) v.getTag();
			viewpager.setCurrentItem(pos);
		}
	};
	
}
