/*
 * Collects a nickname, sex, birth date and avatar, then either registers a new account (type 1) or
 * saves the current user's profile (type 2). Intent extras set the type and preload the form
 * fields, and each row's picker writes into the matching *_p field. The right title button checks
 * those fields and sends clientAdd or clientSave. The server callbacks then run a chain: a
 * successful add or save uploads the cropped avatar if one was picked, then logs in, and a
 * successful login either restarts into the main screen or returns RESULT_OK to the caller. A
 * picked image goes to a crop activity that writes to cropPath, and only an OK crop result
 * promotes that path to tempPath.
 */
package com.welvatro.zlg.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.uu.view.ActionSheetDialog;
import com.android.uu.view.DateSheetDialog;
import com.welvatro.hm_FrameWork.HemaImageWay;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.zlg.BaseActivity;
import com.welvatro.zlg.BaseHttpInformation;
import com.welvatro.zlg.BaseUtil;
import com.welvatro.zlg.R;
import com.welvatro.zlg.model.User;
import com.welvatro.zlg.view.BaseButtonDialog;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import xtom.frame.XtomActivityManager;
import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomToastUtil;

public class Register2Activity extends BaseActivity implements View.OnClickListener {
	// view控件
	private ImageButton left;
	private TextView title;
	private Button right;
	private LinearLayout ll_nickname, ll_sex, ll_birthday;
	private TextView nickname, sex, birthdayView;
	private ImageView avatar;

	/**
	 * Only filled when type is 1; sent with clientAdd and reused for clientLogin after
	 * registration or avatar upload.
	 */
	private String username;
	private String password;
	private String tempToken;
	/**
	 * Request code for the nickname editor, kept apart from 1, 2 and 3, which onActivityResult
	 * treats as album, camera and crop results.
	 */
	private static final int REQUEST_NICKNAME = 257;
	/**
	 * Form values sent to the server; an empty string means nothing has been chosen yet, and the
	 * isNull checks on nickname_p and sex_p stop submission in that case.
	 */
	private String nickname_p = "";
	private String sex_p = "";
	private String birth_p = "";

	/**
	 * Read back from the saved state in onCreate so the camera result can still be found after the
	 * activity is recreated.
	 */
	private String imagePathCamera;
	/**
	 * Non-null only after a successful crop; its presence decides whether an upload runs after add
	 * or save.
	 */
	private String tempPath;
	private String cropPath;// 裁剪中的头像，裁剪完成后才成为 tempPath
	private HemaImageWay imageWay;

	/**
	 * Same pattern for the date sheet and for formatting today in the later-than-today check.
	 */
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Stays 0 when the extra is missing, and then the submit button sends no request at all.
	 */
	private int type = 0;// 1:注册，2：修改

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_register2);
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			imageWay = new HemaImageWay(mContext, 1, 2);
		} else {
			imagePathCamera = savedInstanceState.getString("imagePathCamera");
			imageWay = new HemaImageWay(mContext, 1, 2);
		}
		init();
	}

	private void init() {
		// Fills birth_p with today's date only when no value exists yet. MONTH is zero-based,
		// hence +1, and parts are not zero-padded, so month 3, day 5 gives "year-3-5".
		if (!isNull(birth_p))
			return;
		Calendar calendar = Calendar.getInstance();
		birth_p = calendar.get(Calendar.YEAR) + "-"
				+ (calendar.get(Calendar.MONTH) + 1) + "-"
				+ calendar.get(Calendar.DAY_OF_MONTH);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored entirely, including the super call, so an aborted crop
		// leaves tempPath unchanged.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case 1:
				// The album result carries the picked image's Uri, which is sent on to cropping
				// with request code 3.
				album(data);// data是原始图片
				break;
			case 2:
				// The camera result carries no data; the photo is found through imagePathCamera
				// instead.
				camera();
				break;
			case 3:
				// The crop wrote into cropPath, so it becomes the avatar to upload and is
				// previewed at 180 by 180.
				tempPath = cropPath;
				imageWorker.loadImage(new ImageTask(avatar, tempPath, mContext,
						new XtomImageTask.Size(180, 180)));
				break;
			case REQUEST_NICKNAME:
				// The nickname editor hands back its text under the "content" key.
				nickname_p = data.getStringExtra("content");
				nickname.setText(nickname_p);
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_nickname:
			Intent itNick = new Intent(mContext, DataModifyActivity.class);
			itNick.putExtra("hint_name", "昵称");
			itNick.putExtra("name", nickname_p);
			itNick.putExtra("type", 1);
			startActivityForResult(itNick, REQUEST_NICKNAME);
			break;
		case R.id.avatar:
			// 展示头像选择框
			showPic();
			break;
		case R.id.ll_sex:
			showSex();
			break;
		case R.id.ll_birthday:
			showDatePop(birth_p);
			break;
		case R.id.button_title_left:
			finish();
			break;

		case R.id.button_title_right:
			// Nickname is checked before sex, and each failure shows a dialog and returns before
			// any request. Birth date needs no check because init or the profile always supplies
			// one.
			if (isNull(nickname_p)) {
				final BaseButtonDialog dialog = new BaseButtonDialog(mContext);
				dialog.setText("昵称不能为空");
				dialog.setRightButtonText("确定");
				dialog.setButtonListener(new BaseButtonDialog.OnButtonListener() {

					@Override
					public void onRightButtonClick(BaseButtonDialog dialog) {
						dialog.cancel();
					}

					@Override
					public void onLeftButtonClick(BaseButtonDialog dialog) {
					}
				});
				return;
			}
			if (isNull(sex_p)) {
				final BaseButtonDialog hbDialog = new BaseButtonDialog(mContext);
				hbDialog.setText("请选择性别");
				hbDialog.setRightButtonText("确定");
				hbDialog.setButtonListener(new BaseButtonDialog.OnButtonListener() {

					@Override
					public void onRightButtonClick(BaseButtonDialog dialog) {
						dialog.cancel();
					}

					@Override
					public void onLeftButtonClick(BaseButtonDialog dialog) {
					}
				});
				return;
			}
			// Area comes from the stored "address" preference, not from this form.
			String area = XtomSharedPreferencesUtil.get(mContext, "address");
			// Registration authenticates with the tempToken from the extras; editing uses the
			// logged-in user's token.
			if (type == 1) {
				getNetWorker().clientAdd(tempToken, username, password,
						nickname_p, sex_p, birth_p, area, "无", "无");
			} else if (type == 2) {
				getNetWorker().clientSave(
						getApplicationContext().getCurrentUser().getToken(),
						nickname_p, sex_p, birth_p, area, "无", "无");
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Starts capture or album picking through imageWay; the image returned is cropped in
	 * onActivityResult before it is used.
	 */
	public void showPic() {
		new ActionSheetDialog(mContext).builder().setCancelable(true)
				.setCanceledOnTouchOutside(true)
				.addSheetItem("相机", ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						imageWay.camera();
					}
				 }).addSheetItem("从相册打开", ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						imageWay.album();
					}
				}).setCancelColor(getResources().getColor(R.color.text_dialog_cancel))
				.show();
	}

	public void showSex() {
		new ActionSheetDialog(mContext).builder().setCancelable(true)
				.setCanceledOnTouchOutside(true)
				.addSheetItem("男", ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						sex_p = "男";
						sex.setText(sex_p);
					}
				}).addSheetItem("女", ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						sex_p = "女";
						sex.setText(sex_p);

					}
				}).setCancelColor(getResources().getColor(R.color.text_dialog_cancel))
				.show();
	}

	/**
	 * time preselects the dialog's date and must match dateFormat.
	 */
	private void showDatePop(String time) {
		final DateSheetDialog dialog = new DateSheetDialog(this,
				time, dateFormat);
		dialog.setShowStyle(true, true, true).builder()
				.setCancelable(true).setCanceledOnTouchOutside(true)
				.setTitle("出生日期")
				.setButtonColor(getResources().getColor(R.color.title_text_color))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// 得到选择的时间值
						String date = dialog.getDate();
						// A result of 2 means the chosen date is after today; the dialog then
						// stays open with a warning, and only an accepted date is stored and
						// shown.
						int resultInt = BaseUtil.checkDateBeforAndAfter(
								date, dateFormat.format(new Date()),
								dateFormat);
						if (resultInt == 2) {// 出生日期选择的晚于今日
							showTextDialog("出生日期不能晚于今天!");
						} else {
							birth_p = date;
							birthdayView.setText(birth_p);
							dialog.dismiss();
						}
					}
				}).show();
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation info = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (info) {
		case CLIENT_ADD:
			showProgressDialog("正在注册");
			break;
		case FILE_UPLOAD:
			showProgressDialog("正在上传头像");
			break;
		case CLIENT_SAVE:
			showProgressDialog("正在保存");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BaseHttpInformation info = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (info) {
		case CLIENT_ADD:
			cancelProgressDialog();
			break;
		case FILE_UPLOAD:
			cancelProgressDialog();
			break;
		case CLIENT_SAVE:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		// The login reply's first object becomes the current user. Registration stores the
		// credentials, waits 500 ms, clears every activity and opens the main screen, while
		// editing just returns RESULT_OK.
		case CLIENT_LOGIN:
			HemaArrayResult<User> uResult = (HemaArrayResult<User>) baseResult;
			User user = uResult.getObjects().get(0);
			getApplicationContext().setUser(user);
			//注册
			if(type == 1){
				XtomSharedPreferencesUtil.save(mContext, "username", username);
				XtomSharedPreferencesUtil.save(mContext, "password", password);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						XtomActivityManager.finishAll();
						Intent it = new Intent(Register2Activity.this,
								MainActivity.class);
						startActivity(it);
						finish();
					}
				}, 500);
			}else{//保存
				setResult(RESULT_OK);
				finish();
			}
			break;
		// The new account's token is the first object of the reply; it authorizes the avatar
		// upload, or login follows at once when no avatar was cropped.
		case CLIENT_ADD:
			XtomToastUtil.showShortToast(mContext, "注册成功");
			HemaArrayResult<String> tResult = (HemaArrayResult<String>) baseResult;
			String token = tResult.getObjects().get(0);
			if(!isNull(tempPath)){
				getNetWorker().fileUpload(token, "1", "0", "0", "0", "无",
						tempPath);
			}else{
				getNetWorker().clientLogin(username, password);
			}
			break;
		// Login follows the upload in both modes, with the stored credentials when registering and
		// with the no-argument login when editing.
		case FILE_UPLOAD:
			showTextDialog("头像上传成功");
			//根据type区分
			if(type == 1){//注册
				getNetWorker().clientLogin(username, password);
			}else{//保存
				getNetWorker().clientLogin();
			}
			break;
		// Uses the current user's token for the upload, since editing has no tempToken.
		case CLIENT_SAVE:
			XtomToastUtil.showShortToast(mContext, "保存成功");
			if(!isNull(tempPath)){
				//头像有修改
				getNetWorker().fileUpload(
						getApplicationContext().getCurrentUser().getToken(), "1", "0", "0", "0", "无",
						tempPath);
			}else{
				//头像未修改
				getNetWorker().clientLogin();
			}
			break;
		default:
			break;
		}
	}
		
	/**
	 * Clears the whole activity stack before opening login; both failure callbacks call it when
	 * the login step fails.
	 */
	private void toLogin(){
		XtomActivityManager.finishAll();
		Intent it = new Intent(mContext, LoginActivity.class);
		startActivity(it);
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_LOGIN:
			toLogin();
			break;
		case CLIENT_ADD:
			XtomToastUtil.showShortToast(mContext, "注册失败");
			break;
		// A failed upload still proceeds to login, so registration or saving finishes without the
		// new avatar.
		case FILE_UPLOAD:
			showTextDialog(baseResult.getMsg());
			if(type == 1){
				getNetWorker().clientLogin(username, password);
			}else{
				getNetWorker().clientLogin();
			}
			break;
		case CLIENT_SAVE:
			XtomToastUtil.showShortToast(mContext, "保存失败");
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
		case CLIENT_LOGIN:
			toLogin();
			break;
		case CLIENT_ADD:
			XtomToastUtil.showShortToast(mContext, "注册失败");
			break;
		case FILE_UPLOAD:
			showTextDialog("头像上传失败");
			if(type == 1){
				getNetWorker().clientLogin(username, password);
			}else{
				getNetWorker().clientLogin();
			}
			break;
		case CLIENT_SAVE:
			XtomToastUtil.showShortToast(mContext, "保存失败");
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
		ll_sex = (LinearLayout) findViewById(R.id.ll_sex);
		nickname = (TextView) findViewById(R.id.nickname);
		sex = (TextView) findViewById(R.id.sex);
		avatar = (ImageView) findViewById(R.id.avatar);
		ll_birthday = (LinearLayout) findViewById(R.id.ll_birthday);
		birthdayView = (TextView) findViewById(R.id.birthday);
	}

	@Override
	protected void getExras() {
		// Runs before the views are filled: type 2 loads the current user's nickname, sex and
		// birth date here so setData can show them.
		type = getIntent().getIntExtra("type", 0);
		if(type == 1){
			username = getIntent().getStringExtra("username");
			password = getIntent().getStringExtra("password");
			tempToken = getIntent().getStringExtra("tempToken");
		}else if(type == 2){
			User user = getApplicationContext().getCurrentUser();
			nickname_p = user.getNickname();
			sex_p = user.getSex();
			birth_p = user.getBirthdate();
		}
	}

	/**
	 * Called only in edit mode. A malformed avatar URL is only logged and leaves the image view as
	 * it was.
	 */
	private void setData(){
		nickname.setText(nickname_p);
		sex.setText(sex_p);
		birthdayView.setText(birth_p);
		try {
			imageWorker.loadImage(new ImageTask(avatar,new URL(getApplicationContext().getCurrentUser().getAvatar()),
					mContext, new XtomImageTask.Size(180, 180)));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void setListener() {
		left.setOnClickListener(this);
		// Edit mode also fills the views here through setData, so findView must already have run.
		title.setText("编辑资料");
		right.setVisibility(View.VISIBLE);
		if(type == 1){
			right.setText("注册");
		}else{
			right.setText("保存");
			setData();
		}
		avatar.setOnClickListener(this);
		ll_nickname.setOnClickListener(this);
		ll_sex.setOnClickListener(this);
		right.setOnClickListener(this);
		ll_birthday.setOnClickListener(this);
	}

	private void album(Intent data) {
		// A null result intent is ignored and no crop starts.
		if (data != null) {
			Uri selectedImageUri = data.getData();
			startPhotoZoom(selectedImageUri, 3);
		}
	}

	private void editImage(String path, int requestCode) {
		File file = new File(path);
		startPhotoZoom(Uri.fromFile(file), requestCode);
	}

	/**
	 * Asks a crop activity for a square 640 by 640 JPEG written to a new temp file. return-data
	 * false makes the result land in that file rather than in the intent, which is why the crop
	 * case reads cropPath.
	 */
	private void startPhotoZoom(Uri uri, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.putExtra("output", getTempUri());
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", false);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);

		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 640);
		intent.putExtra("aspectY", 640);
		intent.putExtra("outputX", 640);
		intent.putExtra("outputY", 640);
		intent.putExtra("return-data", false);
		startActivityForResult(intent, requestCode);
	}

	private Uri getTempUri() {
		return Uri.fromFile(getTempFile());
	}

	/**
	 * Sets cropPath as a side effect, so each crop request replaces the pending crop path. The
	 * directory is created if missing, and a failed createNewFile is ignored.
	 */
	private File getTempFile() {
		String savedir = XtomFileUtil.getTempFileDir(mContext);
		File dir = new File(savedir);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		cropPath = savedir + XtomBaseUtil.getFileName() + ".jpg";
		File file = new File(cropPath);
		try {
			file.createNewFile();
		} catch (IOException e) {
		}
		return file;
	}

	/**
	 * Reuses a path restored from saved state; otherwise asks imageWay for the last camera image,
	 * then crops it with request code 3.
	 */
	private void camera() {
		if (imagePathCamera == null) {
			imagePathCamera = imageWay.getCameraImage();
		}
		log_i("imagePathCamera=" + imagePathCamera);
		editImage(imagePathCamera, 3);
	}

	/**
	 * Loads the avatar from a local path or a URL and rounds its corners with radius 500 before
	 * display.
	 */
	private class ImageTask extends XtomImageTask {

		public ImageTask(ImageView imageView, String path, Object context,
				XtomImageTask.Size size) {
			super(imageView, path, context, size);
		}

		public ImageTask(ImageView imageView, URL url, Object context, XtomImageTask.Size size) {
			super(imageView, url, context, size);
		}

		@Override
		public void setBitmap(Bitmap bitmap) {
			super.setBitmap(XtomImageUtil.getRoundedCornerBitmap(bitmap, 500));
		}

	}
}
