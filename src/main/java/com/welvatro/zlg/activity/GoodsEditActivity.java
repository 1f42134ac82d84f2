/*
 * Adds a new product or edits an existing one, keeping each form value both in a string field and
 * in its view. The values come from a server lookup, from the goods passed in, or from child
 * screens whose results arrive in onActivityResult. Saving posts the form first. The returned id
 * then starts a chain in callBackForServerSuccess: queued server images are removed one at a time,
 * then local pictures are uploaded one at a time, and each step starts only when the previous one
 * succeeds. When the chain ends, the user either resets the form with clearData or leaves with
 * RESULT_OK.
 */
package com.welvatro.zlg.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.uu.view.ActionSheetDialog;
import com.android.uu.view.WheelTextSelectorDialog;
import com.welvatro.hm_FrameWork.HemaImageWay;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.zlg.BaseActivity;
import com.welvatro.zlg.BaseHttpInformation;
import com.welvatro.zlg.R;
import com.welvatro.zlg.model.Assort;
import com.welvatro.zlg.model.Goods;
import com.welvatro.zlg.model.GoodsBrief;
import com.welvatro.zlg.model.Img;
import com.welvatro.zlg.model.User;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.util.XtomToastUtil;

/**
 * 添加、编辑商品
 *
 */
public class GoodsEditActivity extends BaseActivity implements View.OnClickListener{
	private ImageButton left;
	private TextView title;
	private Button right;

	/**
	 * Current user, read in onCreate; its token goes into every network request here.
	 */
	private User user;
	/**
	 * Non-null only in edit mode, from the "goods" extra; clearData sets it back to null, which
	 * switches the screen to adding.
	 */
	private Goods goods;											//商品
	private ScrollView scrollview;
	private TextView tvInfo;
	private LinearLayout layoutCode;
	private TextView tvCode;
	private LinearLayout layoutAssort;
	private TextView tvAssort;
	private LinearLayout layoutName;
	private TextView tvName;
	private LinearLayout layoutDescribe;
	private TextView tvDescribe;
	private LinearLayout layoutCity;
	private EditText tvCity;
	private LinearLayout layoutWeight;
	private EditText tvWeight;
	private LinearLayout layoutMore;
	private TextView tvMore;
	private LinearLayout layoutUnit;
	private EditText tvUnit;
	private LinearLayout layoutPrice;
	private EditText tvPrice;
	private HorizontalScrollView horizontalScrollView;
	private LinearLayout layoutAddImage;
	private ImageView ivAdd;
	
	private LinearLayout layoutBottom;
	private TextView tvBottom;

	/**
	 * "0" means the product is not yet on the server, so the bottom bar scans instead of deleting.
	 * It is replaced by the edited goods' id in init or by the id returned from GOODS_ADD.
	 */
	private String id = "0";
	private String code = "";
	private String type_id = "";
	private String assort;
	private String name;
	private String describe;
	private String info;
	private String city = "";
	private String weight = "";
	private String unit = "";
	private String price;
	/**
	 * Sent as the upload order value; nothing shown here changes it from 0.
	 */
	private Integer orderby = 0;
	
	/**
	 * REQUEST_CODE is shared by the typed-code screen and the scanner, so both end in the same
	 * reset-and-lookup branch.
	 */
	private final static int REQUEST_CODE = 257;
	private final static int REQUEST_NAME = 259;
	private final static int REQUEST_DESCRIBE = 260;
	private final static int REQUEST_MORE = 261;
	
	/**
	 * Categories from the last TYPE_LIST reply; the wheel picker's position indexes into this
	 * list.
	 */
	private ArrayList<Assort> assorts = new ArrayList<Assort>();
	/**
	 * Local compressed files and server URLs side by side. The save chain tells them apart by the
	 * "http" prefix and removes each entry from the front as it is handled.
	 */
	private ArrayList<String> images = new ArrayList<String>(); 	//图片路径
	/**
	 * Server images from the last IMG_LIST reply; their ids are sent with the save and are matched
	 * by URL when a thumbnail is deleted.
	 */
	private ArrayList<Img> netImages = new ArrayList<Img>(); 		//网络图片
	/**
	 * Server images the user removed; they are deleted only after the save succeeds, head first,
	 * before any upload.
	 */
	private ArrayList<Img> delImages = new ArrayList<Img>(); 		//要删除的图片
	private HemaImageWay imageWay; 									// 选图方式
	private final static int REQUEST_CAMERA = 0x01; 				// 相机
	private final static int REQUEST_ALBUM = 0x02; 					// 相册
	private final static int REQUEST_BARCODE = 0x102;
	/**
	 * Dialog field reused by every "continue adding?" prompt.
	 */
	private HemaButtonDialog dialog;

	/**
	 * init reads goods and tvBottom, so it runs only after super.onCreate; the content view is set
	 * before that call.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_goods_edit);
		user = getApplicationContext().getCurrentUser();
		super.onCreate(savedInstanceState);
		imageWay = new HemaImageWay(mContext, REQUEST_ALBUM, REQUEST_CAMERA) {
			@Override
			public void album() {
				Intent it = new Intent(GoodsEditActivity.this.mContext, AlbumActivity.class);
				int size = images.size();
				// Lets the album pick only as many pictures as fit under four in total; with 1
				// picture held, limitCount is 3.
				it.putExtra("limitCount", 4 - size);
				it.putExtra("model", 1);
				GoodsEditActivity.this.startActivityForResult(it, albumRequestCode);
			}
		};
		// Without a user, the screen shows a message and closes itself 1.5 seconds later.
		if (null == user) {
			showTextDialog("获取用户信息失败");
			title.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					finish();
				}
			}, 1500);
			// Without a user there is nothing to load; init is skipped.
			return;
		}
		init();
	}

	/**
	 * 初始化，分为跟进条形码添加和点击添加按钮添加
	 */
	private void init() {
		// Edit mode loads the full record by id, and its reply also triggers the image list. Add
		// mode waits for a code to be scanned or typed.
		if (null != goods){ // 编辑
			id = goods.getId();
			getNetWorker().goodsGet(user.getToken(), "2", id);
			
			tvBottom.setText("删除");
			Drawable drawable= getResources().getDrawable(R.drawable.delete);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tvBottom.setCompoundDrawables(drawable,null,null,null);
		}else{ // 添加
			tvBottom.setText("扫码添加");
			Drawable drawable= getResources().getDrawable(R.drawable.qr);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tvBottom.setCompoundDrawables(drawable,null,null,null);
		}
	}
	
	/**清除数据*/
	private void clearData(){
		// Resets every form value to empty and id back to "0", so the next save creates new goods.
		id = "0";
		type_id = "";
		code = "";
		assort = "";
		name = "";
		describe = "";
		info = "";
		city = "";
		weight = "";
		unit = "";
		price = "";
		// The screen adds new goods from here on, with none of the previous goods' server images.
		goods = null;
		netImages.clear();
		delImages.clear();
		setData();

		// The thumbnail list is emptied before freshAllImage, so with no paths left it adds
		// nothing and only the add button remains.
		tvInfo.setVisibility(View.GONE);
		images.clear();
		layoutAddImage.removeAllViews();
		if(ivAdd.getVisibility() != View.VISIBLE)
			ivAdd.setVisibility(View.VISIBLE);
		freshAllImage();

		tvBottom.setText("扫码添加");
		Drawable drawable= getResources().getDrawable(R.drawable.qr);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tvBottom.setCompoundDrawables(drawable,null,null,null);
	}
	
	/**
	 * Copies the string fields into their views; the reverse copy happens only on save.
	 */
	private void setData() {
		tvCode.setText(code);
		tvAssort.setText(assort);
		tvName.setText(name);
		tvDescribe.setText(describe);
		tvMore.setText(info);
		tvCity.setText(city);
		tvWeight.setText(weight);
		tvUnit.setText(unit);
		tvPrice.setText(price);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled child screens change nothing, and super.onActivityResult is reached only for
		// RESULT_OK.
		if(RESULT_OK ==resultCode) {
		switch (requestCode) {
		case REQUEST_CAMERA:
			camera();
			break;
		case REQUEST_ALBUM:
			album(data);
			break;
		case REQUEST_CODE: // 扫码返回
			// A new code starts a fresh product: the form is cleared first, then the code is kept
			// and looked up with type "1". The reply either fills the form or marks the code as
			// unknown.
			clearData();
			code = data.getStringExtra("content");
			tvCode.setText(code);
			getNetWorker().goodsGet(user.getToken(), "1", code);
			break;
		case REQUEST_NAME: // 名称编辑
			name = data.getStringExtra("content");
			tvName.setText(name);
			break;
		case REQUEST_DESCRIBE: // 描述编辑
			describe = data.getStringExtra("content");
			tvDescribe.setText(describe);
			break;
		case REQUEST_MORE: // 说明编辑
			info = data.getStringExtra("content");
			tvMore.setText(info);
			break;
		default:
			break;
		}
		// Passed on after the local handling so the base class still sees the result.
		super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Shows a wait dialog only for the blocking requests; category and image list loads run
	 * without one.
	 */
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation info = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (info) {
		case FILE_UPLOAD:
		case DATA_REMOVE:
		case GOODS_GET:
		case GOODS_ADD:
			showProgressDialog("请稍后");
			break;

		default:
			break;
		}
	}

	/**
	 * Closes the wait dialog opened by callBeforeDataBack for the same four request kinds.
	 */
	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BaseHttpInformation info = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (info) {
		case FILE_UPLOAD:
		case DATA_REMOVE:
		case GOODS_GET:
		case GOODS_ADD:
			cancelProgressDialog();
			break;

		default:
			break;
		}
	}

	/**
	 * Drives the save chain (GOODS_ADD, then DATA_REMOVE with keytype 4, then FILE_UPLOAD) and
	 * also handles lookups, category and image lists, and product deletion.
	 */
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case FILE_UPLOAD:
			// The upload just finished was for the head of images, so the head is dropped and the
			// next path uploads. Once the list is empty, the user is asked whether to keep adding.
			images.remove(0);
			if (images.size() > 0)
				fileUpload();
			else{
				dialog = new HemaButtonDialog(mContext);
				dialog.setText("商品信息提交成功，\n是否继续添加商品？");
				dialog.setRightButtonText("确定");
				dialog.setLeftButtonText("取消");
				dialog.setButtonListener(new HemaButtonDialog.OnButtonListener() {
					
					@Override
					public void onRightButtonClick(HemaButtonDialog dialog) {
						dialog.cancel();
						clearData();
					}
					
					@Override
					public void onLeftButtonClick(HemaButtonDialog dialog) {
						dialog.cancel();
						setResult(RESULT_OK);
						finish();
					}
				});

			}
			break;
		case DATA_REMOVE:
			String keytype = netTask.getParams().get("keytype");
			// keytype distinguishes image removals from whole-product deletion, because both go
			// through the same DATA_REMOVE request.
			if (keytype.equals("4")){ // 删除网络图片
				// One queued image is gone. Removal continues until the queue is empty, then
				// uploads start, or the final prompt shows if there is nothing to upload.
				delImages.remove(0);
				if (delImages.size() >0)
					delNetImage();
				else
					if (images.size() >0)
						fileUpload();
					else{
						dialog = new HemaButtonDialog(mContext);
						dialog.setText("商品信息提交成功，\n是否继续添加商品？");
						dialog.setRightButtonText("确定");
						dialog.setLeftButtonText("取消");
						dialog.setButtonListener(new HemaButtonDialog.OnButtonListener() {
							
							@Override
							public void onRightButtonClick(HemaButtonDialog dialog) {
								dialog.cancel();
								clearData();
							}
							
							@Override
							public void onLeftButtonClick(HemaButtonDialog dialog) {
								dialog.cancel();
								setResult(RESULT_OK);
								finish();
							}
						});

					}
						

			}else if (keytype.equals("2")){ // 删除商品
				// The product is gone from the server, so the screen closes with RESULT_OK after
				// 1.5 seconds, letting the caller refresh.
				showTextDialog("商品删除成功");
				title.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						setResult(RESULT_OK);
						finish();
					}
				}, 1500);
			}
			break;
		case GOODS_GET:
			@SuppressWarnings("unchecked")
			HemaArrayResult<GoodsBrief> nResult = (HemaArrayResult<GoodsBrief>) baseResult;
			// Only the first returned record is used to fill every form field.
			GoodsBrief brief = nResult.getObjects().get(0);
			code = brief.getCode();
			type_id = brief.getType_id();
			assort = brief.getType_name();
			name = brief.getName();
			describe = brief.getContent();
			info = brief.getIntro();
			weight = brief.getSize();
			city = brief.getOrgin();
			price = brief.getPrice();
			unit = brief.getUnit();
			// Banner colours mark that the code is already known; the failure handler shows the
			// other colour set.
			tvInfo.setVisibility(View.VISIBLE);
			tvInfo.setBackgroundColor(getResources().getColor(R.color.bg_info_yes));
			tvInfo.setTextColor(getResources().getColor(R.color.text_info_yes));
			tvInfo.setText("您的条形码是"+code+"，我们已收录该条码的商品信息，您可以对以下信息进行修改补充");
			
			setData();
			// After a code lookup, the found record's image list is fetched with type "2"; in edit
			// mode the edited goods' list is fetched with type "3".
			if (null == goods) // 加码
				getNetWorker().imageList("2", brief.getId());
			else // 编辑
				getNetWorker().imageList("3", goods.getId());
			break;
		case TYPE_LIST: // 商品分类
			@SuppressWarnings("unchecked")
			HemaPageArrayResult<Assort> tResult = (HemaPageArrayResult<Assort>) baseResult;
			if (null != tResult && null != tResult.getObjects()) {
				// The list is replaced, not appended to, so the wheel positions match the current
				// reply.
				assorts.clear();
				assorts.addAll(tResult.getObjects());
				showGoodsType();
			} else
				showTextDialog("没有分类信息");
			break;
		case GOODS_ADD:
			@SuppressWarnings("unchecked")
			HemaArrayResult<String> sResult = (HemaArrayResult<String>) baseResult;
			// The id from the server becomes the target of later image removals and uploads, and
			// of the bottom-bar delete.
			id = sResult.getObjects().get(0);
			// Queued removals run before uploads. With neither pending, the save is already
			// complete and the prompt shows now.
			if (delImages.size() > 0) // 删除图片
				delNetImage();
			else
			if (images.size() > 0) // 增加图片
				fileUpload();
			else{ // 未增加和删除图片
				dialog = new HemaButtonDialog(mContext);
				dialog.setText("商品信息提交成功，\n是否继续添加商品？");
				dialog.setRightButtonText("确定");
				dialog.setLeftButtonText("取消");
				dialog.setButtonListener(new HemaButtonDialog.OnButtonListener() {
					
					@Override
					public void onRightButtonClick(HemaButtonDialog dialog) {
						dialog.cancel();
						clearData();
					}
					
					@Override
					public void onLeftButtonClick(HemaButtonDialog dialog) {
						dialog.cancel();
						setResult(RESULT_OK);
						finish();
					}
				});

			}
			break;
		case IMG_LIST:
			@SuppressWarnings("unchecked")
			HemaPageArrayResult<Img> iResult = (HemaPageArrayResult<Img>) baseResult;
			if (null != iResult && null != iResult.getObjects()) {
				// Server URLs are appended to images after any local paths already held, so they
				// share the four-picture count.
				netImages.clear();
				netImages.addAll(iResult.getObjects());
				for(Img img:netImages){
					images.add(img.getImgurl());
				}
				// More than three pictures means four or more, so the add button hides.
				if(images.size() > 3)
					ivAdd.setVisibility(View.GONE);
				freshAllImage();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Handles replies where the server answered but reported failure; callBackForGetDataFailed
	 * handles requests that got no usable reply.
	 */
	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case FILE_UPLOAD:
			showTextDialog("图片上传失败");
			break;
		case DATA_REMOVE:
			showTextDialog("删除失败");
			break;
		case GOODS_GET:
			// A failed lookup is shown as an unknown code, leaving the form open for manual entry.
			tvInfo.setVisibility(View.VISIBLE);
			tvInfo.setBackgroundColor(getResources().getColor(R.color.bg_info_no));
			tvInfo.setTextColor(getResources().getColor(R.color.text_info_no));
			tvInfo.setText("您的条形码是"+code+"，我们尚未收录该条码的商品信息，请填写以下信息进行补充和完善");
			break;
		case TYPE_LIST:
			showTextDialog("获取商品分类失败，\n" + baseResult.getMsg());
			break;
		case GOODS_ADD:
			// Single-button dialog; the left listener is empty because no left text is set.
			dialog = new HemaButtonDialog(mContext);
			dialog.setText("商品信息提交失败，\n请重新添加");
			dialog.setRightButtonText("确定");
			dialog.setButtonListener(new HemaButtonDialog.OnButtonListener() {
				
				@Override
				public void onRightButtonClick(HemaButtonDialog dialog) {
					dialog.cancel();
				}
				
				@Override
				public void onLeftButtonClick(HemaButtonDialog dialog) {
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * Shows one message per request kind when no usable reply arrived.
	 */
	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case FILE_UPLOAD:
			showTextDialog("图片上传失败");
			break;
		case DATA_REMOVE:
			showTextDialog("删除失败");
			break;
		case GOODS_GET:
			showTextDialog("获取商品信息失败");
			break;
		case TYPE_LIST:
			showTextDialog("获取商品分类失败");
			break;
		case GOODS_ADD:
			showTextDialog("保存失败");
			break;
		default:
			break;
		}
	}

	/**
	 * 文件上传
	 */
	private void fileUpload() {
		// Works on the head of images only; the next call comes from the FILE_UPLOAD success or
		// from the skip branch below.
		String imagePath = images.get(0);
		// A URL is already on the server and needs no upload. For example, with [server URL, local
		// file], the URL is dropped here, then the file uploads, then the prompt shows.
		if(!imagePath.startsWith("http")){
			getNetWorker().fileUpload(user.getToken(), "16", id, "0",
					orderby + "", "无", imagePath);
		}else{
			// Skipping continues by recursion, so several URLs in a row are dropped in one pass.
			images.remove(imagePath);
			if (images.size() >0)
				fileUpload();
			else{
				dialog = new HemaButtonDialog(mContext);
				dialog.setText("商品信息提交成功，\n是否继续添加商品？");
				dialog.setRightButtonText("确定");
				dialog.setLeftButtonText("取消");
				dialog.setButtonListener(new HemaButtonDialog.OnButtonListener() {
					
					@Override
					public void onRightButtonClick(HemaButtonDialog dialog) {
						dialog.cancel();
						clearData();
					}
					
					@Override
					public void onLeftButtonClick(HemaButtonDialog dialog) {
						dialog.cancel();
						setResult(RESULT_OK);
						finish();
					}
				});

			}

		}
	}
	
	/**删除网络图片*/
	private void delNetImage(){
		// Takes the head of delImages; the DATA_REMOVE success handler removes it and calls back
		// here for the next one.
		Img item = delImages.get(0);
		getNetWorker().dataRemove(user.getToken(), "4", item.getId());
	}

	@Override
	protected void findView() {
		left = (ImageButton) findViewById(R.id.button_title_left);
		title = (TextView) findViewById(R.id.text_title);
		right = (Button) findViewById(R.id.button_title_right);
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		tvInfo = (TextView) findViewById(R.id.tv_info);
		layoutCode = (LinearLayout) findViewById(R.id.layout_code);
		tvCode = (TextView) findViewById(R.id.tv_code);
		layoutAssort = (LinearLayout) findViewById(R.id.layout_assort);
		tvAssort = (TextView) findViewById(R.id.tv_assort);
		layoutName = (LinearLayout) findViewById(R.id.layout_name);
		tvName = (TextView) findViewById(R.id.tv_name);
		layoutDescribe = (LinearLayout) findViewById(R.id.layout_describe);
		tvDescribe = (TextView) findViewById(R.id.tv_describe);
		layoutCity = (LinearLayout) findViewById(R.id.layout_city);
		tvCity = (EditText) findViewById(R.id.tv_city);
		layoutWeight = (LinearLayout) findViewById(R.id.layout_weight);
		tvWeight = (EditText) findViewById(R.id.tv_weight);
		layoutMore = (LinearLayout) findViewById(R.id.layout_more);
		tvMore = (TextView) findViewById(R.id.tv_more);
		layoutUnit = (LinearLayout) findViewById(R.id.layout_unit);
		tvUnit = (EditText) findViewById(R.id.tv_unit);
		layoutPrice = (LinearLayout) findViewById(R.id.layout_price);
		tvPrice = (EditText) findViewById(R.id.tv_price);
		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		layoutAddImage = (LinearLayout) findViewById(R.id.layout_add_image);
		ivAdd = (ImageView) findViewById(R.id.iv_add);
		
		layoutBottom = (LinearLayout) findViewById(R.id.layout_bottom);
		tvBottom = (TextView) findViewById(R.id.tv_bottom);
	}

	/**
	 * A missing extra leaves goods null, which puts the screen in add mode.
	 */
	@Override
	protected void getExras() {
		goods = (Goods) mIntent.getSerializableExtra("goods");
	}

	@Override
	protected void setListener() {
		left.setOnClickListener(this);
		title.setText("商品信息");
		right.setVisibility(View.VISIBLE);
		right.setText("保存");
		right.setOnClickListener(this);
		// Cleans the price as it is typed; see priceTextWatcher.
		tvPrice.addTextChangedListener(priceTextWatcher);
		layoutCode.setOnClickListener(this);
		layoutAssort.setOnClickListener(this);
		layoutName.setOnClickListener(this);
		layoutDescribe.setOnClickListener(this);
		layoutMore.setOnClickListener(this);
		ivAdd.setOnClickListener(this);
		layoutBottom.setOnClickListener(this);
	}

	/**
	 * Routes every click target registered in setListener.
	 */
	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
		// The code is typed in a modify screen, and its result goes through the same lookup as a
		// scan.
		case R.id.layout_code: // 编码
			it = new Intent(mContext, DataModifyActivity.class);
			it.putExtra("hint_name", "商品编码");
			it.putExtra("name", code);
			it.putExtra("type", 6);
			startActivityForResult(it, REQUEST_CODE);
			break;
		case R.id.layout_assort: // 分类
			// Categories can be chosen only after a code is set.
			if (isNull(code)) {
				showTextDialog("请先选择商品编码");
				return;
			}
			getNetWorker().typeList(user.getToken());
			break;
		case R.id.layout_name: // 名称
			it = new Intent(mContext, DataModifyActivity.class);
			it.putExtra("hint_name", "商品名称");
			it.putExtra("name", name);
			it.putExtra("type", 1);
			it.putExtra("max", 20); //输入的最大字符数
			startActivityForResult(it, REQUEST_NAME);
			break;
		case R.id.layout_describe: // 描述
			it = new Intent(mContext, DataModifyActivity.class);
			it.putExtra("hint_name", "描述");
			it.putExtra("name", describe);
			it.putExtra("type", 3);
			startActivityForResult(it, REQUEST_DESCRIBE);
			break;
		case R.id.layout_more: // 说明
			it = new Intent(mContext, DataModifyActivity.class);
			it.putExtra("hint_name", "说明");
			it.putExtra("name", info);
			it.putExtra("type", 3);
			startActivityForResult(it, REQUEST_MORE);
			break;
		case R.id.iv_add: // 添加图片
			showPic();
			break;
		case R.id.layout_bottom: // 底部
			// id decides the bottom action: "0" opens the scanner, any other id asks before
			// deleting the saved product.
			if(id.equals("0")){ // 扫码添加
				it = new Intent(mContext, CodeCaptureActivity.class);
				startActivityForResult(it, REQUEST_CODE);
			}else{ // 删除
				HemaButtonDialog dialog = new HemaButtonDialog(mContext);
				dialog.setText("确认删除商品吗？");
				dialog.setRightButtonText("删除");
				dialog.setButtonListener(new HemaButtonDialog.OnButtonListener() {
					
					@Override
					public void onRightButtonClick(HemaButtonDialog dialog) {
						// Takes the token from the application's current user rather than the user
						// field, then removes the product with keytype "2".
						getNetWorker().dataRemove(getApplicationContext().getCurrentUser().getToken(), "2", id);
						dialog.cancel();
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
		case R.id.button_title_right: // 保存
			// Checks run in order and stop at the first failure: code, category, name, price, then
			// unit.
			if (isNull(code)) {
				XtomToastUtil.showShortToast(mContext, "商品编码不能为空，请重新输入");
				return;
			}
			if (isNull(assort)) {
				XtomToastUtil.showShortToast(mContext, "商品分类不能为空，请选择");
				return;
			}
			if (isNull(name)) {
				XtomToastUtil.showShortToast(mContext, "商品名称不能为空，请重新输入");
				return;
			}
			price = tvPrice.getText().toString();
			// Only an empty price or the exact text "0" is rejected; "0.00" passes this check.
			if (isNull(price) || price.equals("0")) {
				XtomToastUtil.showShortToast(mContext, "商品价格不能为0，请重新输入");
				return;
			}
			unit = tvUnit.getText().toString();
			if (isNull(unit)) {
				XtomToastUtil.showShortToast(mContext, "请重新输入商品单位");
				return;
			}
			// Stays "0" when no server images are held.
			String img_ids = "0";
			if(netImages.size() > 0){
				for(Img img:netImages){
					img_ids += (img.getId()+",");
				}
				img_ids = img_ids.substring(0, img_ids.length()-1);
			}
			// Values from the child screens and the editable fields are reread from their views,
			// so the post sends what is on screen.
			describe = tvDescribe.getText().toString();
			city = tvCity.getText().toString();
			weight = tvWeight.getText().toString();
			info = tvMore.getText().toString();
			unit = tvUnit.getText().toString();
			// With id "0" this adds new goods; otherwise it updates the goods with that id. The
			// reply starts the image chain.
			getNetWorker().goodsAdd(user.getToken(), id, name, type_id, code,
					describe, unit, price, city, weight,info,img_ids);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * The picker sheet routes to imageWay, whose results return as REQUEST_CAMERA or
	 * REQUEST_ALBUM.
	 */
	public void showPic() {
		new ActionSheetDialog(mContext).builder().setCancelable(true)
				.setCanceledOnTouchOutside(true)
				.addSheetItem("相机", ActionSheetDialog.SheetItemColor.Black,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								imageWay.camera();
							}
						})
				.addSheetItem("从相册打开",
						ActionSheetDialog.SheetItemColor.Black,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								imageWay.album();
							}
						}).show();
	}

	/**
	 * Compresses the camera file whose path imageWay handed out for this capture.
	 */
	private void camera() {
		String imagepath = imageWay.getCameraImage();
		new CompressPicTask().execute(imagepath);
	}
	
	/**
	 * 处理相册返回的图片
	 * @param data
	 */
	private void album(Intent data) {
		// Returns at once when the album sent back no data.
		if(null == data)
			return;
		ArrayList<String> imgList = data.getStringArrayListExtra("images");
		if (imgList != null)
			for (String img : imgList) {
				log_i(img);
				// images grows only when each compression finishes, so every path in this loop
				// sees the same count. The number picked is bounded by the limitCount sent when
				// the album opened.
				if (images.size() < 4) {
					new CompressPicTask().execute(img);
				}

			}
	}
	
	/**图片压缩AsynTask*/
	private class CompressPicTask extends AsyncTask<String, Void, Integer> {
		/**
		 * Written in the background step and read in onPostExecute on the UI thread.
		 */
		String compressPath;

		@Override
		protected Integer doInBackground(String... params) {
			try {
				String path = params[0];
				String savedir = XtomFileUtil.getTempFileDir(mContext);
				// Writes the compressed copy into the app's temp folder; an IOException makes the
				// task return 1.
				this.compressPath = XtomImageUtil.compressPictureWithSaveDir(
						path, 3000, 640, 100, savedir, mContext);
				return 0;
			} catch (IOException e) {
				return 1;
			}
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog("正在压缩图片");
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Result 0 adds the compressed path and its thumbnail; result 1 only reports the
			// failure.
			cancelProgressDialog();
			switch (result) {
			case 0:
				images.add(compressPath);
				// The add button hides once a fourth picture arrives.
				if(images.size() > 3)
					ivAdd.setVisibility(View.GONE);
				setImages(compressPath);
				break;
			case 1:
				showTextDialog("图片压缩失败");
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Appends one thumbnail per path in list order; callers that need a fresh row clear
	 * layoutAddImage first.
	 */
	private void freshAllImage() {
		for (int i = 0; i < images.size(); i++) {
			setImages(images.get(i));
		}
	}
	
	/**
	 * 设置图片
	 * 
	 * @param path
	 */
	private void setImages(String path) {
		// Each thumbnail gets its own inflated view and holder, with no recycling.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.layout_add_image, null);
		ItemViewHolder ivHolder =new ItemViewHolder();
		itemFindView(view, ivHolder);
		setItem(path, view, ivHolder);
	}
	
	/**
	 * 查找item中的控件
	 * 
	 * @param view
	 * @param ivHolder
	 */
	private void itemFindView(View view, ItemViewHolder ivHolder) {
		ivHolder.imageview = (ImageView) view.findViewById(R.id.imageview);
		ivHolder.iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
	}

	/**
	 * 设置item
	 * 
	 * @param path
	 * @param view
	 * @param ivHolder
	 */
	private void setItem(final String path, final View view, final ItemViewHolder ivHolder) {
		try {
			// Server URLs load through ImageTask, which falls back to a default image on failure;
			// local paths load from file.
			if(path.startsWith("http"))
				imageWorker.loadImage(new ImageTask(
						ivHolder.imageview, new URL(path), mContext));
			else
				imageWorker.loadImage(new XtomImageTask(
						ivHolder.imageview, path, mContext));
		} catch (MalformedURLException e) {
			// A malformed URL shows the placeholder instead of throwing.
			ivHolder.imageview.setImageResource(R.drawable.default_img_mid);
			e.printStackTrace();
		}
		ivHolder.iv_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Deleting a server picture queues the first Img with the same URL for removal at
				// save time. A local picture is just dropped.
				if(path.startsWith("http")){
					// 按地址查找对应的网络图片
					for (Img img : netImages) {
						if (path.equals(img.getImgurl())) {
							delImages.add(img);
							break;
						}
					}
				}
				// Removes the first equal path. The whole row is then rebuilt from images, because
				// each view's listener captured its own path.
				images.remove(path);
				layoutAddImage.removeAllViews();
				if(ivAdd.getVisibility() != View.VISIBLE)
					ivAdd.setVisibility(View.VISIBLE);
				freshAllImage();
			}
		});
		// Thumbnails are added after the layout's existing children, in call order.
		layoutAddImage.addView(view);
	}

	/**
	 * 商品图片加载
	 * 
	 */
	private class ImageTask extends XtomImageTask {
		public ImageTask(ImageView imageView, String path, Object context) {
			super(imageView, path, context);
		}

		public ImageTask(ImageView imageView, URL url, Object context) {
			super(imageView, url, context);
		}

		/**
		 * Keeps the default failure handling, then shows the large placeholder.
		 */
		@Override
		public void failed() {
			super.failed();
			imageView.setImageResource(R.drawable.default_img_big);
		}
	}
	
	/**
	 * Shows category names in list order, so the wheel position maps straight back to assorts.
	 */
	public void showGoodsType() {
		String[] contents = new String[assorts.size()];
		for (int i = 0; i < assorts.size(); i++)
			contents[i] = assorts.get(i).getname();
		 final WheelTextSelectorDialog dialog = new WheelTextSelectorDialog(mContext, contents);
		 dialog.builder().setRightClickListener(new View.OnClickListener() {
			 
			 @Override
			 public void onClick(View v) {
				dialog.dismiss();
				// Both the id and the name are stored: type_id is posted on save, while assort is
				// only checked for emptiness.
				Assort selected = assorts.get(dialog.getSelectPositon());
				type_id = selected.getId();
				assort = selected.getname();
				tvAssort.setText(assort);
			 }
			 }).show();
	}
	
	/**判断金额有效性，并实时更改及时*/
	private TextWatcher priceTextWatcher = new TextWatcher() {
		// Number of decimal places kept.
		private int length = 2; //保留小数位数
	    // Guards against recursion, since setText below fires afterTextChanged again.
	    private boolean isChanged = false; 

	     @Override
	     public void onTextChanged(CharSequence s, int start, int before, int count) {

	     }

	     @Override
	     public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	     }

	     @Override
	     public void afterTextChanged(Editable s) {

	         if (!isChanged) {
	             String str = s.toString();
	             isChanged = true;
	             int index = str.indexOf(".");
	             String wholePart = "";
	             String decimals = "";
	             // The text is split at the first dot only when the dot is not the first
	             // character; a leading dot is handled below.
	             if (index > 0) {
	                 wholePart = str.substring(0, index);
	                 decimals = str.substring(index + 1);
	             } else {
	                 wholePart = str;
	             }

	             // Strips leading zeros unless the whole part is a single digit. For example,
	             // "007.125" becomes "7", while "0.5" keeps its "0".
	             if (wholePart.length() != 1) {
	                 while (wholePart.startsWith("0")) {
	                     wholePart = wholePart.substring(1);
	                 }
	             }
	             // Trims to two decimals, so "7.125" becomes "7.12".
	             if (decimals.length() > length) {
	                 decimals = decimals.substring(0, length);
	             }

	             // A dot in the first position clears the field: ".5" becomes "".
	             if (index > 0) {
	                 str = wholePart + "." + decimals;
	             } else if (index == 0) {
	                 str = "";
	             } else {
	                 str = wholePart;
	             }
	             // The cleaned text is written back even when nothing changed, with the guard set
	             // so this does not recurse.
	             tvPrice.setText(str);
	             // The cursor goes to the end, since setText would otherwise move it.
	             tvPrice.setSelection(tvPrice.length());
	             isChanged = false;
	         }
	     }
	 };
	 
	 /**
	  * Holds the picture and delete views of one thumbnail row for setItem.
	  */
	 private class ItemViewHolder{
		 private ImageView iv_delete;
		 private ImageView imageview;
	 }
}
