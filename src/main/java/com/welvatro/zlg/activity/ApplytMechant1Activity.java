/*
 * Collects a real name and three photos (ID front, ID back, business license) for a merchant
 * application, then submits them. Photos come from the camera or the album through imageWay and
 * are compressed in CompressPicTask. The compressed path then replaces the raw path in whichever
 * of three fields curImg selects. Submitting needs all four inputs; once the server accepts the
 * application, each successful FILE_UPLOAD callback starts the next upload, counted by upImageType
 * ("11" front, "12" back, "13" license). A client login then refreshes the stored user and the
 * screen moves to ProgressTimeActivity.
 */
package com.welvatro.zlg.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.uu.view.ActionSheetDialog;
import com.welvatro.hm_FrameWork.HemaImageWay;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.zlg.BaseActivity;
import com.welvatro.zlg.BaseHttpInformation;
import com.welvatro.zlg.R;
import com.welvatro.zlg.model.User;

import java.io.IOException;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.util.XtomToastUtil;

public class ApplytMechant1Activity extends BaseActivity implements View.OnClickListener{
	private TextView titleText;
	private ImageButton titleLeft;
	private Button titleRight;
	private LinearLayout nameLay;
	private TextView nameText;
	/**
	 * Holds the last name returned by DataModifyActivity and is passed back to it as the current
	 * value; submit reads the name from nameText, not from this field.
	 */
	private String username = "";
	
	private ImageView idCardFront;
	private ImageView idCardBack;
	private ImageView license;
	
	/**
	 * Only REQUEST_CAMERA and REQUEST_ALBUM are given to imageWay and handled in onActivityResult;
	 * which photo a result belongs to is decided by curImg, not by the request code.
	 */
	private static final int REQUEST_CAMERA = 4;
	private static final int REQUEST_ALBUM = 5;
	private static final int REQUEST_NICKNAME = 0X101;
	private static final int REQUEST_ID_FRONT_CAMERA = 0X102;
	private static final int REQUEST_ID_FRONT_ALBUM = 0X103;
	private static final int REQUEST_ID_BACK_CAMERA = 0X105;
	private static final int REQUEST_ID_BACK_ALBUM = 0X106;
	private static final int REQUEST_LICENSE_CAMERA = 0X0108;
	private static final int REQUEST_LICENSE_ALBUM = 0X0109;
	private String licensePath;// 营业执照
	private String idFrontPath;// 身份证正面
	private String idBackPath;// 身份证反面
	private HemaImageWay imageWay;
	
	/**
	 * Upload step counter: set to 1 when the application succeeds and incremented by every
	 * successful FILE_UPLOAD, so 2 means front done, 3 back done, 4 license done.
	 */
	private int upImageType = 1;
	private TextView phoneText;
	/**
	 * Photo slot being chosen: 2 ID front, 3 ID back, 4 license, 0 before any tap. It is set on
	 * tap and read again both when the picker returns and when compression ends, so changing it
	 * between those steps sends the result to another slot.
	 */
	private int curImg = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_apply_mechant_1);
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			imageWay = new HemaImageWay(mContext, REQUEST_ALBUM,
					REQUEST_CAMERA);
		} else {
			// The license path is restored from the "avatar_path" key, the same key
			// onSaveInstanceState writes it under.
			licensePath = savedInstanceState.getString("avatar_path");
			idFrontPath = savedInstanceState.getString("id_front_path");
			idBackPath = savedInstanceState.getString("id_back_path");
			imageWay = new HemaImageWay(mContext, REQUEST_ALBUM,
					REQUEST_CAMERA);
		}
		// This anonymous subclass replaces the instance assigned above, so album() opens
		// AlbumActivity limited to one image under albumRequestCode, while camera() keeps
		// HemaImageWay's own behaviour.
		imageWay = new HemaImageWay(mContext, REQUEST_ALBUM,
				REQUEST_CAMERA) {

			@Override
			public void album() {
				 Intent it = new Intent(ApplytMechant1Activity.this.mContext, AlbumActivity.class);
		    	   it.putExtra("limitCount", 1);
		    	   it.putExtra("model", 0);
		    	   ApplytMechant1Activity.this.startActivityForResult(it, albumRequestCode); 
			}
			
		};
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Paths are written only when imageWay has been set in onCreate; a path that was never
		// chosen is stored as null and restored as null.
		if (imageWay != null) {
			outState.putString("avatar_path", licensePath);
			outState.putString("id_front_path", idFrontPath);
			outState.putString("id_back_path", idBackPath);
		}
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		// Each network callback casts the request descriptor to BaseHttpInformation and switches
		// on it; request kinds not listed are ignored.
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case FILE_UPLOAD:
			showProgressDialog("正在上传照片");
			break;
		case APPLE_MECHANT:
			showProgressDialog("正在申请");
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case FILE_UPLOAD:
		case APPLE_MECHANT:
			// Both request kinds close the progress dialog opened for them in callBeforeDataBack.
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
											HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		// Last step of the upload chain: the first returned user replaces the stored one, so its
		// token is used from here on, then this screen is replaced by ProgressTimeActivity.
		case CLIENT_LOGIN:
			HemaArrayResult<User> uResult = (HemaArrayResult<User>) baseResult;
			User user = uResult.getObjects().get(0);
			getApplicationContext().setUser(user);
			Intent intent = new Intent(mContext, ProgressTimeActivity.class);
			startActivity(intent);
			finish();
			break;
		case FILE_UPLOAD:
			// 依次上传身份证正面、反面和营业执照，全部完成后重新登录
			upImageType ++;
			// Example: after the front upload succeeds upImageType goes from 1 to 2 and the back
			// photo is sent; the next success gives 3 and sends the license; the next gives 4 and
			// logs in again. If the path for a step is empty, no request is sent and the chain
			// stops at that step.
			switch (upImageType) {
			case 2:
				if (!isNull(idBackPath)) {
					getNetWorker().fileUpload(getApplicationContext().getCurrentUser().getToken(), "12", "0", "0", "0", "无", idBackPath);
				}
				break;
			case 3:
				if (!isNull(licensePath)) {
					getNetWorker().fileUpload(getApplicationContext().getCurrentUser().getToken(), "13", "0", "0", "0", "无", licensePath);
				}
				break;
			case 4:
				// callBeforeDataBack opens no dialog for CLIENT_LOGIN, so the login runs without a
				// progress dialog.
				cancelProgressDialog();
				getNetWorker().clientLogin();
				break;

			default:
				break;
			}
			break;
		case APPLE_MECHANT:
			// After the application succeeds, the photo chain starts with the front ID (type
			// "11"), from step 1 again after a failed try. Without a front path it goes straight
			// to the progress screen.
			upImageType = 1;
			if (!isNull(idFrontPath)) {
				getNetWorker().fileUpload(getApplicationContext().getCurrentUser().getToken(), "11", "0", "0", "0", "无", idFrontPath);
			}else {
				Intent intent_apply = new Intent(mContext, ProgressTimeActivity.class);
				startActivity(intent_apply);
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
										   HemaBaseResult baseResult) {
		// Server rejections here and transport failures in the next method show the same message
		// for each request kind.
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case FILE_UPLOAD:
			showTextDialog("照片上传失败");
			break;
		case APPLE_MECHANT:
			showTextDialog("申请失败");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case FILE_UPLOAD:
			showTextDialog("照片上传失败");
			break;
		case APPLE_MECHANT:
			showTextDialog("申请失败");
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		titleText = (TextView) findViewById(R.id.text_title);
		titleLeft = (ImageButton) findViewById(R.id.button_title_left);
		titleRight = (Button) findViewById(R.id.button_title_right);
		nameLay = (LinearLayout) findViewById(R.id.ll_name);
		nameText = (TextView) findViewById(R.id.name);
		idCardFront = (ImageView) findViewById(R.id.id_card_front);
		idCardBack = (ImageView) findViewById(R.id.id_card_back);
		license = (ImageView) findViewById(R.id.license);
		phoneText = (TextView) findViewById(R.id.apply_phone);
	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void setListener() {
		titleText.setText("成为商家");
		titleLeft.setOnClickListener(this);
		titleRight.setText("提交");
		titleRight.setVisibility(View.VISIBLE);
		titleRight.setOnClickListener(this);
		// The service phone number from the system init info is shown with a prefix here and
		// reused by the call dialog.
		phoneText.setText("咨询"+getApplicationContext().getSysInitInfo().getSys_service_phone());
		phoneText.setOnClickListener(this);
		idCardFront.setOnClickListener(this);
		idCardBack.setOnClickListener(this);
		license.setOnClickListener(this);
		nameLay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_name:
			// The edited text comes back in the "content" extra and is handled under
			// REQUEST_NICKNAME in onActivityResult.
			Intent itNick = new Intent(mContext, DataModifyActivity.class);
			itNick.putExtra("hint_name", "姓名");
			itNick.putExtra("name", username);
			itNick.putExtra("type", 1);
			startActivityForResult(itNick, REQUEST_NICKNAME);
			break;
		case R.id.id_card_front:
			// The slot is chosen before the sheet opens, because the picker results carry no slot
			// of their own.
			curImg = 2;
			showPic();
			break;
		case R.id.id_card_back:
			curImg = 3;
			showPic();
			break;
		case R.id.license:
			curImg = 4;
			showPic();
			break;
		case R.id.apply_phone:
			// The dialog shows the service number; its buttons are handled by buttonListener,
			// whose right button places the call.
			HemaButtonDialog hbdialog = new HemaButtonDialog(mContext);
			hbdialog.setText(getApplicationContext().getSysInitInfo().getSys_service_phone());
			hbdialog.setRightButtonText("拨打");
			hbdialog.setRightButtonTextColor(mContext.getResources().getColor(
					R.color.title_text_color));
			hbdialog.setLeftButtonText("取消");
			hbdialog.setButtonListener(buttonListener);
			break;
		case R.id.button_title_left:// 返回
			finish();
			break;
		case R.id.button_title_right://提交
			// Checks run in the order name, ID front, ID back, license; the first missing item
			// shows a toast and breaks out, so the application is sent with the user's token only
			// when all four are present.
			String realname = nameText.getText().toString();
			if(isNull(realname)){
				XtomToastUtil.showShortToast(mContext, "请收入姓名");
				break;
			}
			if (isNull(idFrontPath)) {
				XtomToastUtil.showShortToast(mContext, "请选择身份证照片");
				break;
			}
			if (isNull(idBackPath)) {
				XtomToastUtil.showShortToast(mContext, "请选择身份证照片");
				break;
			}
			if (isNull(licensePath)) {
				XtomToastUtil.showShortToast(mContext, "请选择营业执照照片");
				break;
			}
			getNetWorker().applyMechant(getApplicationContext().getCurrentUser().getToken(), realname);
			break;
		default:
			break;
		}
	}
	/**
	 * Offers camera or album; both go through imageWay, and the results come back to
	 * onActivityResult under REQUEST_CAMERA or REQUEST_ALBUM.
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
										.addSheetItem("从相册打开", ActionSheetDialog.SheetItemColor.Black,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								imageWay.album();
							}
						}).show();
	}
	
	private HemaButtonDialog.OnButtonListener buttonListener = new HemaButtonDialog.OnButtonListener() {
		@Override
		public void onRightButtonClick(HemaButtonDialog dialog) {
			dialog.cancel();
			// ACTION_CALL starts the call directly instead of opening the dialer, which needs the
			// call-phone permission.
			Intent intent = new Intent(Intent.ACTION_CALL,  
                    Uri.parse("tel:" +getApplicationContext().getSysInitInfo().getSys_service_phone()));  
            startActivity(intent);
		}

		@Override
		public void onLeftButtonClick(HemaButtonDialog dialog) {
			dialog.cancel();
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are dropped entirely; super.onActivityResult is also called
		// only inside this branch.
		if(RESULT_OK == resultCode){
		switch (requestCode) {
		case REQUEST_NICKNAME:
			username = data.getStringExtra("content");
			nameText.setText(username);
			break;
		case REQUEST_CAMERA:
			camera();
			break;
		case REQUEST_ALBUM:
	    		  album(data);
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
		}
	}
	/**
	 * Takes the path imageWay recorded for the last camera shot, stores it in the slot chosen by
	 * curImg and starts compression; with curImg 0 nothing is stored.
	 */
	private void camera() {
		switch (curImg) {
		case 2:
			idFrontPath = imageWay.getCameraImage();
			new CompressPicTask().execute(idFrontPath);
			break;
		case 3:
			idBackPath = imageWay.getCameraImage();
			new CompressPicTask().execute(idBackPath);
			break;
		case 4:
			licensePath = imageWay.getCameraImage();
			new CompressPicTask().execute(licensePath);
			break;

		default:
			break;
		}
	}
	/**
	 * AlbumActivity returns paths in the "images" extra; with the one-image limit only the first
	 * entry is used. Missing data or a missing list returns without changing any path.
	 */
	private void album(Intent data) {
		if (data == null) {
			return;
		}
		ArrayList<String> imgList = data.getStringArrayListExtra("images");
		if (imgList == null) {
			return;
		}
		switch (curImg) {
		case 2:
			idFrontPath = imgList.get(0);
			new CompressPicTask().execute(idFrontPath);
			break;
		case 3:
			idBackPath = imgList.get(0);
			new CompressPicTask().execute(idBackPath);
			break;
		case 4:
			licensePath = imgList.get(0);
			new CompressPicTask().execute(licensePath);
			break;
		default:
			break;
		}
	}
	/**
	 * Compresses one image off the UI thread into the app's temp directory and returns 0 on
	 * success or 1 on IOException. compressPath is written in doInBackground and read in
	 * onPostExecute, which AsyncTask runs afterwards on the UI thread.
	 */
	private class CompressPicTask extends AsyncTask<String, Void, Integer> {
		String compressPath;

		@Override
		protected Integer doInBackground(String... params) {
			try {
				// 压缩
				String path = params[0];
				String savedir = XtomFileUtil.getTempFileDir(mContext);
				compressPath = XtomImageUtil.compressPictureWithSaveDir(path,
						3000, 640, 100, savedir, mContext);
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
			cancelProgressDialog();
			switch (result) {
			case 0:
				// curImg is read when compression finishes, not when it started, to pick the slot
				// and the preview view.
				if (curImg == 2) {
					idFrontPath = compressPath;
					imageWorker.loadImage(new XtomImageTask(idCardFront,
							idFrontPath, mContext));
				} else if (curImg == 3) {
					idBackPath = compressPath;
					imageWorker.loadImage(new XtomImageTask(idCardBack,
							idBackPath, mContext));
				} else if (curImg == 4) {
					licensePath = compressPath;
					imageWorker.loadImage(new XtomImageTask(license,
							licensePath, mContext));
				}
				
				break;
			case 1:
				// On failure the slot keeps the uncompressed path set by camera() or album(), so
				// submit still treats it as filled.
				showTextDialog("图片压缩失败");
				break;
			default:
				break;
			}
		}

	}
}
