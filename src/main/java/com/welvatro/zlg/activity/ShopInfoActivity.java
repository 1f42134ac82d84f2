/*
 * Edits a merchant's shop profile, starting from the Shops object the application context holds.
 * The name, phone, introduction and address are changed through child activities started for a
 * result, and the avatar through the camera or the album. Each result updates a field and its
 * TextView in onActivityResult. Save sends the fields with merchantSave; if a picture was picked,
 * a file upload follows that succeeds, and the activity finishes with RESULT_OK only after the
 * last request succeeds. Picked pictures are compressed on an AsyncTask and previewed in the
 * avatar view.
 */
package com.welvatro.zlg.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.uu.view.ActionSheetDialog;
import com.welvatro.hm_FrameWork.HemaImageWay;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.view.RoundedImageView;
import com.welvatro.zlg.BaseActivity;
import com.welvatro.zlg.BaseHttpInformation;
import com.welvatro.zlg.R;
import com.welvatro.zlg.model.Shops;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.util.XtomWindowSize;

public class ShopInfoActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton left;
	private TextView title;
	private Button right;
	private RoundedImageView avatarView;
	private LinearLayout nameLay, phoneLay, addressLay,
			introLay;
	private TextView nameView, phoneView, addressView, introView;

	/**
	 * Request codes for the edit screens; they differ from 1 and 2, which onActivityResult treats
	 * as album and camera results.
	 */
	private static final int REQUEST_ADDRESS = 259;
	private static final int REQUEST_SHOPNAME = 257;
	private static final int REQUEST_INTRO = 260;

	private String name, phone;

	private String intro;
	private static final int REQUEST_PHONE = 258;
	/**
	 * province, city and area start as "" and only the address picker sets them, so a save without
	 * using the picker sends just the address text.
	 */
	private String province = "", city = "", area = "",address;
	private String lng, lat;
	private HemaImageWay imageWay;
	/**
	 * Local path of the picked or captured picture; when non-empty, a successful merchant save is
	 * followed by uploading this file.
	 */
	private String tempPath;
	private Shops shop;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_shopinfo);
		// checkData and setData, called from setListener, read shop, so it has to be set before
		// they run; here it is assigned ahead of super.onCreate.
		shop = getApplicationContext().getShops();
		super.onCreate(savedInstanceState);
		// 1 and 2 are the request codes onActivityResult handles as album and camera results.
		imageWay = new HemaImageWay(this, 1, 2);
	}
	@Override
	protected void  onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Cancelled or failed results are ignored, and in that case super.onActivityResult is not
		// called either.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
				case 1:// 相册
					// album resolves the file path asynchronously and sets tempPath, and loads the
					// preview, only in its load callback.
					album(data);
					break;
				case 2:// 相机
					// camera sets tempPath and starts compression without waiting, so the rounded
					// preview here loads the uncompressed capture; CompressPicTask later replaces
					// it with the compressed file.
					camera(imageWay);
					imageWorker.loadImage(new ImageTask(avatarView, tempPath, mContext,
							new XtomImageTask.Size(180, 180)));
					break;
				case REQUEST_SHOPNAME:
					name = data.getStringExtra("content");
					nameView.setText(name);
					break;
				case REQUEST_PHONE:
					phone = data.getStringExtra("content");
					phoneView.setText(phone);
					break;
				// Address results also carry the coordinates and region parts that the save
				// request sends.
				case REQUEST_ADDRESS:
					lng = data.getStringExtra("lng");
					lat = data.getStringExtra("lat");
					province = data.getStringExtra("province");
					city = data.getStringExtra("city");
					area = data.getStringExtra("area");
					address = data.getStringExtra("address");
					addressView.setText(address);
					break;
				case REQUEST_INTRO:
					intro = data.getStringExtra("content");
					introView.setText(intro);
					break;
				default:
					break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation info = ((BaseHttpInformation) netTask
				.getHttpInformation());
		switch (info) {
			// Each request shows its own progress text; callAfterDataBack closes the dialog for
			// both.
			case FILE_UPLOAD:
				showProgressDialog("正在上传照片");
				break;
			case MERCHANT_SAVE:
				showProgressDialog("正在保存");
				break;
			default:
				break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = ((BaseHttpInformation) netTask.getHttpInformation());
		switch (information) {
			case  FILE_UPLOAD:
			case MERCHANT_SAVE:
				cancelProgressDialog();
			default:
				break;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,HemaBaseResult baseResult) {
		BaseHttpInformation information = ((BaseHttpInformation) netTask
				.getHttpInformation());
		switch (information) {
		case FILE_UPLOAD:
			XtomToastUtil.showShortToast(mContext, "保存成功");
			setResult(Activity.RESULT_OK);
			finish();
			break;
		case MERCHANT_SAVE:
			// After the text fields save, a picked picture is uploaded, and finishing waits for
			// FILE_UPLOAD success; with no picture the activity finishes right away.
			if (!isNull(tempPath))
				getNetWorker().fileUpload(getApplicationContext().getCurrentUser().getToken(),
						"14", "0", "0", "0", "无", tempPath);
			else {
				XtomToastUtil.showShortToast(mContext, "保存成功");
				setResult(Activity.RESULT_OK);
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,HemaBaseResult baseResult) {
		BaseHttpInformation information = ((BaseHttpInformation) netTask
		.getHttpInformation());
		switch (information) {
			// Failures only show a dialog and keep the screen open; if the upload fails, the text
			// fields were already saved by MERCHANT_SAVE.
			case FILE_UPLOAD:
				showTextDialog("照片上传失败\n" + baseResult.getMsg());
				break;
			case MERCHANT_SAVE:
				showTextDialog("保存失败");
				break;
			default:
				break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask,int failedType) {
		BaseHttpInformation information = ((BaseHttpInformation) netTask
				.getHttpInformation());
		switch (information) {
			case FILE_UPLOAD:
				showTextDialog("照片上传失败");
				break;
			case MERCHANT_SAVE:
				showTextDialog("保存失败");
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

		avatarView = (RoundedImageView) findViewById(R.id.avatar);
		nameLay = (LinearLayout) findViewById(R.id.name_lay);
		nameView = (TextView) findViewById(R.id.name);
		phoneLay = (LinearLayout) findViewById(R.id.phone_lay);
		phoneView = (TextView) findViewById(R.id.phone);
		addressLay = (LinearLayout) findViewById(R.id.address_lay);
		addressView = (TextView) findViewById(R.id.address);
		introLay = (LinearLayout) findViewById(R.id.intro_lay);
		introView = (TextView) findViewById(R.id.intro);
		avatarView.setCornerRadius(1000);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		left.setOnClickListener(this);
		title.setText("店铺信息");
		right.setVisibility(View.VISIBLE);
		right.setText("保存");
		right.setOnClickListener(this);
		// checkData must run before setData so that null shop values are shown, and passed to the
		// edit screens, as "".
		checkData();
		setData();
		avatarView.setOnClickListener(this);
		nameLay.setOnClickListener(this);
		phoneLay.setOnClickListener(this);
		addressLay.setOnClickListener(this);
		introLay.setOnClickListener(this);
	}

	private void checkData() {
		name = shop.getName() == null ? "" : shop.getName();
		phone = shop.getPhone() == null ? "" : shop.getPhone();
		address = shop.getAddress() == null ? "" : shop.getAddress();
		intro = shop.getContent() == null ? "" : shop.getContent();
		lat = shop.getLat() == null ? "" : shop.getLat();
		lng = shop.getLng() == null ? "" : shop.getLng();
	}

	private void setData() {
		// An unparsable image URL is caught and logged; the avatar is left unloaded, and the text
		// fields below are still filled.
		try {
			imageWorker.loadImage(new ImageTask(avatarView, new URL(shop.getImgurl()),
					mContext,new XtomImageTask.Size(180, 180)));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		nameView.setText(name);
		phoneView.setText(phone);
		addressView.setText(address);
		introView.setText(intro);
		int mScreenWidth = XtomWindowSize.getWidth(mContext);
		// Limits both multi-line fields to 70% of the screen width, e.g. 1080 px gives (int)(1080
		// * 0.7) = 756 px.
		int maxWidth = (int) (mScreenWidth * 0.7);
		introView.setMaxWidth(maxWidth);
		addressView.setMaxWidth(maxWidth);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.avatar:
			showPic();
			break;
		case R.id.address_lay:
			Intent addressInt = new Intent(mContext, EditAddressMap.class);
			// The map screen gets the coordinates stored on shop, not the lat and lng fields, so
			// after an edit it still opens at the stored location.
			addressInt.putExtra("lat", shop.getLat());
			addressInt.putExtra("lng", shop.getLng());
			startActivityForResult(addressInt, REQUEST_ADDRESS);
			break;
		case R.id.name_lay:
			// Each edit screen gets a hint label, the current value and a type of 1, 2 or 3, and
			// returns the new text as the "content" extra.
			Intent nameInt = new Intent(mContext, DataModifyActivity.class);
			nameInt.putExtra("hint_name", "店铺名称");
			nameInt.putExtra("name", name);
			nameInt.putExtra("type", 1);
			startActivityForResult(nameInt, REQUEST_SHOPNAME);
			break;
		case R.id.phone_lay:
			Intent phoneInt = new Intent(mContext, DataModifyActivity.class);
			phoneInt.putExtra("hint_name", "电话");
			phoneInt.putExtra("name", phone);
			phoneInt.putExtra("type", 2);
			startActivityForResult(phoneInt, REQUEST_PHONE);
			break;
		case R.id.intro_lay:
			Intent introInt = new Intent(mContext, DataModifyActivity.class);
			introInt.putExtra("hint_name", "简介");
			introInt.putExtra("name", intro);
			introInt.putExtra("type", 3);
			startActivityForResult(introInt, REQUEST_INTRO);
			break;
		case R.id.button_title_left:
			finish();
			break;
		case R.id.button_title_right:
			// The address sent is the concatenation of the region parts and the detail, e.g. "A" +
			// "B" + "C" + "D" gives "ABCD"; the outcome arrives in the callBack methods above.
			getNetWorker().merchantSave(getApplicationContext().getCurrentUser().getToken(), name,
					phone, province + city + area + address, intro,
					lng, lat);
			break;
		default:
			break;
		}
	}

	public void showPic() {
		// Both items hand off to imageWay; their results come back through onActivityResult.
		new ActionSheetDialog(mContext).builder().setCancelable(true)
				.setCanceledOnTouchOutside(true).addSheetItem("相机", ActionSheetDialog.SheetItemColor.Black,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								imageWay.camera();
							}
						}).addSheetItem("从相册打开", ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						imageWay.album();
					}
				}).show();
	}

	private void album(Intent data) {
		// A result with no data is skipped, leaving tempPath and the preview as they were.
		if (null != data) {
			Uri selectedImageUri = data.getData();
			// Queries the media store for the file path column of the picked content Uri, because
			// compression and upload need a file path.
			String[] proj = {MediaStore.Images.Media.DATA};
			CursorLoader loader = new CursorLoader(mContext);
			loader.setUri(selectedImageUri);
			loader.setProjection(proj);
			loader.registerListener(0, new Loader.OnLoadCompleteListener<Cursor>() {
				@Override
				public void onLoadComplete(Loader<Cursor> loader,Cursor cursor) {
					// Uses the first row of the result as the picture's path.
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String imagepath = cursor.getString(column_index);
					tempPath = imagepath;
					imageWorker.loadImage(new ImageTask(avatarView, tempPath, mContext,
							new XtomImageTask.Size(180, 180)));
					new CompressPicTask().execute(imagepath);
					// The loader is stopped and the cursor closed once the single path has been
					// read.
					loader.stopLoading();
					cursor.close();
				}
			});
			loader.startLoading();
		}
	}

	private void camera(HemaImageWay imageWay) {
		// The captured file's path comes from imageWay and is compressed on a background thread.
		tempPath = imageWay.getCameraImage();
		new CompressPicTask().execute(tempPath);
	}

	/**
	 * Runs compression off the UI thread, with a progress dialog from onPreExecute until
	 * onPostExecute.
	 */
	private class CompressPicTask extends AsyncTask<String, Void, Integer> {
		String type;
		String compressPath;

		@Override
		protected Integer doInBackground(String... param) {
			int result;
			try {
				String path = param[0];
				String savedir = XtomFileUtil.getTempFileDir(mContext);
				compressPath = XtomImageUtil.compressPictureWithSaveDir(path,
						640, 640, 100, savedir, mContext);
				result = 0;
			} catch (IOException e) {
				result = 1;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog("正在压缩图片");
		}
		@Override
		protected void onPostExecute(Integer result) {
			cancelProgressDialog();
			switch (result) {
				case 0:
					// Shows the compressed file with a plain XtomImageTask, which, unlike
					// ImageTask, does not round the bitmap.
					imageWorker.loadImage(new XtomImageTask(avatarView, compressPath, mContext));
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
	 * Image load that rounds each bitmap before display and shows a default picture when loading
	 * fails.
	 */
	private class ImageTask extends XtomImageTask{

		public ImageTask(ImageView imageView, String path, Object context, Size size) {
			super(imageView, path, context, size);
		}
		public ImageTask(ImageView imageView, URL url, Object context, Size size) {
			super(imageView, url, context, size);
		}

		@Override
		public void setBitmap(Bitmap bitmap) {
			super.setBitmap(XtomImageUtil.getRoundedCornerBitmap(bitmap, 500));
		}
		@Override
		public void failed() {
			super.failed();
			// Set after super.failed so that the default picture is what the view ends up showing.
			imageView.setImageResource(R.drawable.default_img_mid);
		}
	}
}
