/*
 * Fragment-activity counterpart of BaseActivity: it plugs in a BaseNetWorker, narrows the
 * application getter and answers rejected automatic login by going back to the login screen. It
 * also keeps the city and district choice in shared preferences under the same keys. loadImage
 * parses the path as a URL and hands it to the inherited image worker, with a task that shows a
 * loading picture first and a default picture on failure.
 */
package com.welvatro.zlg;

import android.content.Intent;
import android.widget.ImageView;

import com.welvatro.hm_FrameWork.HemaFragmentActivity;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.HemaNetWorker;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.zlg.activity.LoginActivity;

import java.net.MalformedURLException;
import java.net.URL;

import xtom.frame.XtomActivityManager;
import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomSharedPreferencesUtil;

/**
 * The Class BaseFragmentActivity.
 */
public abstract class BaseFragmentActivity extends HemaFragmentActivity {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.welvatro.hm_FrameWork.HemaActivity#initNetWorker()
	 */
	@Override
	protected HemaNetWorker initNetWorker() {
		return new BaseNetWorker(mContext);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.welvatro.hm_FrameWork.HemaActivity#getNetWorker()
	 */
	@Override
	public BaseNetWorker getNetWorker() {
		return (BaseNetWorker) super.getNetWorker();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#getApplicationContext()
	 */
	@Override
	public BaseApplication getApplicationContext() {
		return (BaseApplication) super.getApplicationContext();
	}

	@Override
	public boolean onAutoLoginFailed(HemaNetWorker netWorker,
			HemaNetTask netTask, int failedType, HemaBaseResult baseResult) {
		// Failed type 0 with error code 102 finishes all activities, opens LoginActivity and
		// returns true. Every other case returns false.
		switch (failedType) {
		case 0:
			int error_code = baseResult.getError_code();
			switch (error_code) {
			case 102:
				// 自动登录失败，可能是已在其它设备登录造成的
				XtomActivityManager.finishAll();
				Intent it = new Intent(mContext, LoginActivity.class);
				startActivity(it);
				return true;
			}
			break;

		default:
			break;
		}
		return false;
	}

	public BaseApplication getMyApplication() {
		// This is the same object as getApplicationContext, already typed as BaseApplication.
		return getApplicationContext();
	}

	/**
	 * 加载图片: the loading picture first, the big default picture when the path is no URL or the load fails.
	 * 
	 * @param imgpath
	 * @param imageview
	 */
	public void loadImage(String imgpath, ImageView imageview) {
		log_w("loadImage  imgpath = " + imgpath);
		URL url = null;

		try {
			// A null, empty or schemeless path throws here, so the default picture is set at once
			// and no load task is queued.
			url = new URL(imgpath);
		} catch (MalformedURLException e) {
			log_w("loadImage error");
			imageview.setImageResource(R.drawable.default_img_big);
			return;
		}
		// The task uses this activity as its context. beforeload shows pic_loading, and failed
		// shows default_img_big, the same picture used for a bad URL above.
		imageWorker.loadImage(new XtomImageTask(imageview, url, BaseFragmentActivity.this) {

			/*
			 * (non-Javadoc)
			 * 
			 * @see xtom.frame.image.load.XtomImageTask#beforeload()
			 */
			@Override
			public void beforeload() {
				getImageView().setImageResource(R.drawable.pic_loading);
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see xtom.frame.image.load.XtomImageTask#failed()
			 */
			@Override
			public void failed() {
				getImageView().setImageResource(R.drawable.default_img_big);
			}
		});
	}

	/** 保存当前城市的名字 */
	public void saveCityName(String cityName) {
		// These keys match BaseActivity's, so renaming one here must be matched there.
		XtomSharedPreferencesUtil.save(this, "city_name", cityName);
	}

	/** 获取当前城市的名字 */
	public String getCityName() {
		return XtomSharedPreferencesUtil.get(this, "city_name");
	}

	// 保存当前城市的Id
	public void saveCityId(String cityId) {
		XtomSharedPreferencesUtil.save(this, "city_id", cityId);
	}

	// 获取当前城市的Id
	public String getCityId() {
		return XtomSharedPreferencesUtil.get(this, "city_id");
	}

	// 保存区域的名字
	public void saveDistrictName(String districtName) {
		XtomSharedPreferencesUtil.save(this, "district_name", districtName);
	}

	// 获取区域的名字
	public String getDistrictName() {
		return XtomSharedPreferencesUtil.get(this, "district_name");
	}

}
