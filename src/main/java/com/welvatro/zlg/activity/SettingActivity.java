/*
 * Runs the settings screen, where each tappable row goes through onClick. Logout and the update
 * check go through getNetWorker(), and the results come back through the
 * callBefore/callAfter/callBackFor hooks, keyed on the request's BaseHttpInformation. A successful
 * INIT response is stored in sysInitInfo, which the upgrade button later passes on. A successful
 * logout clears the saved credentials, the local user database, the in-app user and the push
 * binding, then opens the login screen. The wifi-only image checkbox keeps XtomConfig and a shared
 * preference in step, and sharing reports its outcome as a toast through mHandler.
 */
package com.welvatro.zlg.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.HemaUtil;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog.OnButtonListener;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.zlg.BaseActivity;
import com.welvatro.zlg.BaseApplication;
import com.welvatro.zlg.BaseHttpInformation;
import com.welvatro.zlg.BaseUpGrade;
import com.welvatro.zlg.BaseUtil;
import com.welvatro.zlg.R;
import com.welvatro.zlg.db.UserDBHelper;
import com.welvatro.zlg.model.SysInitInfo;
import com.welvatro.zlg.push.PushUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import xtom.frame.XtomConfig;
import xtom.frame.image.cache.XtomImageCache;
import xtom.frame.media.XtomVoicePlayer;
import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomToastUtil;

/**
 * 设置界面
 * 
 */
public class SettingActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Message code for every share outcome; the text to show travels in msg.obj.
	 */
	private final static int MSG_SHARE_RESULT = 0;
	private TextView title;
	private CheckBox wifi;
	private ImageButton left;
	private LinearLayout loginPwdLayout,tixianPwdLayout;
	private LinearLayout ll_check_update;
	private LinearLayout ll_feedback,ll_aboutus;
	private LinearLayout ll_clear_cache ,ll_call_server ,ll_score,ll_share;
	private Button btn_logout;
	private TextView version;
	/**
	 * Kept in a field so the delayed runnable in showPop can dismiss the popup; each call to
	 * showPop replaces it.
	 */
	PopupWindow pop;

	/**
	 * Built lazily on the first update prompt and reused after that.
	 */
	private HemaButtonDialog updateDialog;
	/**
	 * Set only by a successful INIT response, so the upgrade button works from the version info
	 * the last update check returned.
	 */
	private SysInitInfo sysInitInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setting);
		super.onCreate(savedInstanceState);
		// Uses the init info already held by the application, so the version row can show a newer
		// server version without a new request.
		String sysVersion = getApplicationContext().getSysInitInfo().getSys_last_version();
		String appVersion = HemaUtil.getAppVersionForSever(mContext);
		if(HemaUtil.isNeedUpDate(appVersion, sysVersion)){
			// The text changes only when an update is needed, otherwise the layout's own text
			// stays.
			version.setText(sysVersion);
		}
	}
	

	@Override
	public void onClick(View v) {
		Intent itMod;
		switch (v.getId()) {
		// Both password rows open PwdresetActivity and differ only in the "type" extra: 1 for the
		// login password, 2 for the tixian password.
		case R.id.login_pwd_lay:
			if(BaseUtil.isLogin()){
				itMod = new Intent(mContext, PwdresetActivity.class);
				itMod.putExtra("type", 1);
				startActivity(itMod);
			}else {
				BaseUtil.checkLogin(mContext);
			}
			
			break;
		case R.id.tixian_pwd_lay:
			if(BaseUtil.isLogin()){
				itMod = new Intent(mContext, PwdresetActivity.class);
				itMod.putExtra("type", 2);
				startActivity(itMod);
			}else {
				BaseUtil.checkLogin(mContext);
			}
			break;
		case R.id.ll_check_update:
			// Starts an INIT request; callBackForServerSuccess then chooses between the upgrade
			// prompt and the up-to-date message.
			getNetWorker().init();
			
			break;
		case R.id.ll_feedback:
			if (BaseUtil.isLogin()) {
			Intent itFeedback = new Intent(mContext, FeedbackActivity.class);
			startActivity(itFeedback);
			}else {
				BaseUtil.checkLogin(mContext);
			}
			break;
		case R.id.ll_aboutus:
			Intent itAbout = new Intent(mContext, AboutUsActivity.class);
			itAbout.putExtra("path", "aboutus");
			itAbout.putExtra("title", "关于我们");
			startActivity(itAbout);
			break;
		case R.id.ll_clear_cache:
			// The deletion runs on a worker thread, and ClearTask shows and hides its own progress
			// dialog.
			new ClearTask().execute();
			break;
		case R.id.ll_call_server:
			HemaButtonDialog hbdialog= new HemaButtonDialog(mContext);
			hbdialog.setText(getApplicationContext().getSysInitInfo().getSys_service_phone());
			hbdialog.setRightButtonText("拨打");
			hbdialog.setLeftButtonText("取消");
			hbdialog.setButtonListener(buttonListener);
			
			break;
		case R.id.ll_score:
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// NEW_TASK is added to the store intent opened from the market: URI built with this
			// package's name.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		case R.id.ll_share:
			showShare();
			
			break;
		case R.id.btn_logout:
			// Without a current user, the login check runs instead of the confirmation dialog.
			if (getApplicationContext().getCurrentUser() == null) {
				BaseUtil.checkLogin(mContext);
				return;
			}
			HemaButtonDialog lodialog = new HemaButtonDialog(mContext);
			lodialog.setText("确定要注销账号？");
			lodialog.setRightButtonText("确定");
			lodialog.setLeftButtonText("取消");
			lodialog.setButtonListener(new OnButtonListener() {
				
				@Override
				public void onRightButtonClick(HemaButtonDialog dialog) {
					// The token is read when the user confirms, not when the dialog was built. A
					// progress dialog is shown in callBeforeDataBack and closed in
					// callAfterDataBack.
					getNetWorker().clientLoginout(getApplicationContext().getCurrentUser().getToken());
					dialog.cancel();
				}
				
				@Override
				public void onLeftButtonClick(HemaButtonDialog dialog) {
					dialog.cancel();
				}
			});
			break;
		case R.id.button_title_left:
			finish();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * The right button dials the service number from the application's init info, read at click
	 * time, through ACTION_CALL with a tel: URI.
	 */
	private OnButtonListener buttonListener = new OnButtonListener() {
			@Override
			public void onRightButtonClick(HemaButtonDialog dialog) {
				dialog.cancel();
				 Intent intent=new Intent(Intent.ACTION_CALL,
						 Uri.parse("tel:"+getApplicationContext().getSysInitInfo().getSys_service_phone()));  
		         startActivity(intent); 
			}
			@Override
			public void onLeftButtonClick(HemaButtonDialog dialog) {
				dialog.cancel();
			}
	};
	
	
	/**
	 * 清除缓存popwindow显示
	 */
			
	private void showPop(){
		View view = getLayoutInflater().inflate(R.layout.pop_cache_success, null);
		// The popup covers the screen.
		pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		// A background drawable is set together with outside-touchable so that a tap outside the
		// popup can close it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.showAsDropDown(findViewById(R.id.ll_item));
		// Auto-dismisses after 1000 ms. The Handler is created on the main thread, because showPop
		// is reached from onPostExecute through another main-thread Handler.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				pop.dismiss();
			}
		}, 1000);
	}
	
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		// Only logout shows a progress dialog; the INIT request runs without one.
		switch (information) {
		case CLIENT_LOGINOUT:
			showProgressDialog("正在注销");
					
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
		

		case CLIENT_LOGINOUT:
			cancelProgressDialog();

			break;

		default:
			break;
		}
	}
	
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case INIT:
			HemaArrayResult<SysInitInfo> sResult = (HemaArrayResult<SysInitInfo>) baseResult;
			// Only the first object of the INIT result is used, and it becomes the info for any
			// later upgrade.
			sysInitInfo = sResult.getObjects().get(0);
			String sysVersion = sysInitInfo.getSys_last_version();
			String appVersion = HemaUtil.getAppVersionForSever(mContext);
			if(HemaUtil.isNeedUpDate(appVersion, sysVersion)){
				showUpdateDialog();
			}else {
				showTextDialog("当前已经是最新版本了哦！");
			}
			break;
		case CLIENT_LOGINOUT:
			showTextDialog("注销成功");
			// The credentials are blanked at once. The rest of the teardown waits 500 ms, so the
			// success dialog appears before the login screen starts.
			XtomSharedPreferencesUtil.save(mContext, "username", "");
			XtomSharedPreferencesUtil.save(mContext, "password", "");
			new Handler().postDelayed(new Runnable() {
				public void run() {
					cancellationSuccess();
				}
			}, 500);
			break;
		default:
			break;
		}
	}
	
	private  void cancellationSuccess(){
		// Clears the stored user rows, the saved credentials and the application's user, then
		// unbinds push before opening LoginActivity.
		UserDBHelper dbHelper = new UserDBHelper(mContext);
		dbHelper.clear();
		XtomSharedPreferencesUtil.save(mContext, "username", "");
		XtomSharedPreferencesUtil.save(mContext, "password", "");
		BaseApplication.getInstance().setUser(null);
		PushUtils.setBind(mContext, false);
		Intent it = new Intent(mContext, LoginActivity.class);
		startActivity(it);
	}
	
	public void showUpdateDialog(){
		// Because the dialog is reused, its single ButtonListener, and that listener's
		// BaseUpGrade, also last across prompts.
		if (updateDialog == null){
			updateDialog = new HemaButtonDialog(mContext);
			updateDialog.setText("有新的软件版本\n是否升级？");
			updateDialog.setLeftButtonText("取消");
			updateDialog.setRightButtonText("升级");
			updateDialog.setButtonListener(new ButtonListener());
		}
		updateDialog.show();
	}
	private class ButtonListener implements OnButtonListener {
		private BaseUpGrade upGrade;
		public ButtonListener() {
		}
		@Override
		public void onLeftButtonClick(HemaButtonDialog dialog) {
			dialog.cancel();
		}

		@Override
		public void onRightButtonClick(HemaButtonDialog dialog) {
			dialog.cancel();
			// The BaseUpGrade is created on the first confirmation and kept for later ones.
			if (upGrade == null){
				upGrade = new BaseUpGrade(mContext);
			}
			// Passes sysInitInfo as the last successful INIT set it.
			upGrade.upGrade(sysInitInfo);
		}
	}
	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		// Only logout shows the server's message; a server-side INIT failure gets no handling
		// here.
		switch (information) {
		
		case CLIENT_LOGINOUT:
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
		// Only logout reports a failed request to fetch data; a failed update check stays silent.
		switch (information) {
		
		case CLIENT_LOGINOUT:
			showTextDialog("注销失败");
			break;

		default:
			break;
		}
	}

	/**
	 * 清理缓存的异步任务clear the cache
	 */
	private class ClearTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Deletes the image cache, then the voice cache, and releases the voice player. This
			// runs off the main thread, between the progress dialog of onPreExecute and
			// onPostExecute.
			XtomImageCache cache = XtomImageCache.getInstance(mContext);
			cache.deleteCache();
			XtomVoicePlayer player = XtomVoicePlayer.getInstance(mContext);
			player.deleteCache();
			player.release();
			return null;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog("正在清除缓存");
			
		}

		@Override
		protected void onPostExecute(Void result) {
			cancelProgressDialog();
			// The success popup appears 500 ms after the progress dialog closes.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					showPop();
				}
			}, 500);
			
			
		}
	}
	
	@Override
	protected void findView() {
		/*初始化控件信息*/
		left = (ImageButton) findViewById(R.id.button_title_left);
		title = (TextView) findViewById(R.id.text_title);
		wifi = (CheckBox) findViewById(R.id.wifi);
		loginPwdLayout = (LinearLayout) findViewById(R.id.login_pwd_lay);
		tixianPwdLayout = (LinearLayout) findViewById(R.id.tixian_pwd_lay);
		ll_check_update = (LinearLayout) findViewById(R.id.ll_check_update);
		version = (TextView) findViewById(R.id.version);
		ll_feedback = (LinearLayout) findViewById(R.id.ll_feedback);
		ll_aboutus = (LinearLayout) findViewById(R.id.ll_aboutus);
		ll_clear_cache = (LinearLayout) findViewById(R.id.ll_clear_cache);
		ll_call_server = (LinearLayout) findViewById(R.id.ll_call_server);
		
		ll_score = (LinearLayout) findViewById(R.id.ll_score);
		ll_share  = (LinearLayout) findViewById(R.id.ll_share);
		btn_logout = (Button) findViewById(R.id.btn_logout);
	}

	@Override
	protected void getExras() {
	}
	
	@Override
	protected void onResume() {
		// Rechecked on every resume, so the logout button follows login state changes made in
		// other screens.
		if(!BaseUtil.isLogined()){
			btn_logout.setVisibility(View.GONE);
		}else {
			btn_logout.setVisibility(View.VISIBLE);	
		}
		 super.onResume();
	}

	@Override
	protected void setListener() {
		/*对控件进行初始化操作*/
		left.setOnClickListener(this);
		title.setText("设置");
		loginPwdLayout.setOnClickListener(this);
		tixianPwdLayout.setOnClickListener(this);
		ll_check_update.setOnClickListener(this);
		ll_feedback.setOnClickListener(this);
		ll_aboutus.setOnClickListener(this);
		ll_clear_cache.setOnClickListener(this);
		ll_call_server.setOnClickListener(this);
		ll_score.setOnClickListener(this);
		ll_share.setOnClickListener(this);
		btn_logout.setOnClickListener(this);
		String onlyWifi = XtomSharedPreferencesUtil.get(mContext,
				"imageload_onlywifi");
		// Only a stored value of exactly "true" checks the box; a missing or other value leaves it
		// unchecked. The listener is attached after setChecked, so this initial state is not
		// written back.
		wifi.setChecked("true".equals(onlyWifi));
		wifi.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// Updates the in-memory flag for the current run and also persists it, so that
					// setListener can restore the box next time.
					XtomConfig.IMAGELOAD_ONLYWIFI = true;
					// 真:只在wifi网络下才会从网络进行取图
					XtomSharedPreferencesUtil.save(mContext,
							"imageload_onlywifi", "true");
				} else {
					XtomConfig.IMAGELOAD_ONLYWIFI = false;
					// 假:无论在何种网络（2G,3G,wifi）都会从网络进行取图
					XtomSharedPreferencesUtil.save(mContext,
							"imageload_onlywifi", "false");
				}
			}
		});
	}
	
	 // 处理分享消息的handler
	   private Handler mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Each share callback posts here, so the toast is shown on the thread that owns
				// mHandler, the one that created the activity.
				switch (msg.what) {
				// Failure, success and cancel all come as MSG_SHARE_RESULT.
				case MSG_SHARE_RESULT: {
					String str = (String) msg.obj;
					XtomToastUtil.showShortToast(mContext, str);
					break;
				}
				default:
					break;
				}
			}

		};

    
    public void showShare() {
    	log_i("分享------");
		// Initialises the share SDK on every call before building a new OnekeyShare.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// title标题
		oks.setTitle("");
		SysInitInfo initInfo=getApplicationContext().getSysInitInfo();
		String sys_plugins=initInfo.getSys_plugins();
		
		String param="0";
		// The share link is the plugins base from the init info plus "share/sdk.php?id=0". The
		// base must end in a slash for the link to be well formed. The same link serves as title
		// URL, URL and site URL.
		String path=sys_plugins+"share/sdk.php?id=" + param;
		 // titleUrl是标题的网络链接
		oks.setTitleUrl(path);
		
		String text = "宅立购APP下载";
		
		// text是分享文本
		oks.setText(text);
		// imagePath是图片的本地路径
		String imgUrl=getLogoImagePath();
		// May be null when the logo could not be cached; it is passed through as it is.
		oks.setImagePath(imgUrl);
		// 分享链接
		oks.setUrl(path);
		// comment是对这条分享的评论
		oks.setComment("给力，相当给力！");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(path);
		oks.setTheme(OnekeyShareTheme.CLASSIC);

		// 令编辑页面显示为Dialog模式
		oks.setDialogMode();

		// 分享结果通过handler提示
		oks.setCallback(new PlatformActionListener() {
			public void onError(Platform platform, int action,
					Throwable throwable) {
				// Each of the three outcomes sends its own text under MSG_SHARE_RESULT.
				mHandler.obtainMessage(MSG_SHARE_RESULT,"分享失败").sendToTarget();
			}

			public void onComplete(Platform platform, int action,
					HashMap<String, Object> res) {
				mHandler.obtainMessage(MSG_SHARE_RESULT,"分享成功").sendToTarget();
			}

			public void onCancel(Platform platform, int action) {
				mHandler.obtainMessage(MSG_SHARE_RESULT,"分享取消").sendToTarget();
			}
		});
		
		// 自定义的“其他”分享项
		Bitmap enableLogo = BitmapFactory.decodeResource(getResources(),
				R.drawable.logo_other);
		// The extra "其他" entry opens ShareActivity with id "0", the same id used in the share
		// link.
		OnClickListener listener = new OnClickListener() {
			public void onClick(View v) {
				Intent parame = new Intent(mContext,ShareActivity.class);
				parame.putExtra("id", "0");
				startActivity(parame);
			}
		};
		oks.setCustomerLogo(enableLogo, null, "其他", listener);

		// 显示快捷分享菜单
		oks.show(mContext);
	}
    
    /**
	 * 取得App的logo在缓存中的本地路径，不存在时先写入缓存
	 */
	private String getLogoImagePath() {
		// Resolves to the cache directory plus "/images/icon.png", creating the folder if needed.
		// The launcher icon is written there as a PNG only when the file does not exist yet, and
		// later calls reuse that file.
		String cachePath_internal = null;
		String imagePath = null;
		try {
			cachePath_internal = new StringBuilder(
					String.valueOf(XtomFileUtil.getCacheDir(mContext))).append("/images/")
					.toString();
			File cacheDir_internal = new File(cachePath_internal);
			if (!cacheDir_internal.exists()) {
				cacheDir_internal.mkdirs();
				// 创建相关目录
			}
			String logoFileName = "icon.png";
			imagePath = new StringBuilder(cachePath_internal).append(
					logoFileName).toString();
			File cacheImageFile = new File(imagePath);
			if (!cacheImageFile.exists()) {
				cacheImageFile.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.ic_launcher);// logo
				FileOutputStream fos = new FileOutputStream(cacheImageFile);
				// Quality 100 is passed, which PNG encoding ignores because the format is
				// lossless.
				pic.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			// Any failure while creating the directory, the file or the stream returns null
			// instead of a path.
			imagePath = null;
		}
		log_i("imagePath="+imagePath);
		return imagePath;
	}
     

}
