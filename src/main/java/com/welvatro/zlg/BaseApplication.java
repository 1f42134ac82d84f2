package com.welvatro.zlg;

import android.app.Application;

import com.amap.api.location.AMapLocation;
import com.welvatro.zlg.db.UserDBHelper;
import com.welvatro.zlg.model.Shops;
import com.welvatro.zlg.model.SysInitInfo;
import com.welvatro.zlg.model.User;

import xtom.frame.util.XtomSharedPreferencesUtil;

/**
 * The application: holds the logged-in user (also kept in the user table), the system settings
 * from INIT, the merchant's own shop and the last location fix.
 */
public class BaseApplication extends Application {
	private static BaseApplication application;

	private User user;
	private SysInitInfo sysInitInfo;
	private Shops shops;
	private AMapLocation location;

	@Override
	public void onCreate() {
		application = this;
		super.onCreate();
	}

	public static BaseApplication getInstance() {
		return application;
	}

	/**
	 * The logged-in user, read back from the user table when none is in memory; null when nobody
	 * is logged in. (A getUser() returning User cannot be declared here: Context already has
	 * getUser() returning UserHandle.)
	 */
	public User getCurrentUser() {
		if (user == null)
			user = new UserDBHelper(this).select();
		return user;
	}

	/**
	 * Keeps the user and saves it in the user table; null (logout) empties the table.
	 */
	public void setUser(User user) {
		this.user = user;
		UserDBHelper helper = new UserDBHelper(this);
		if (user == null)
			helper.clear();
		else
			helper.insertOrUpdate(user);
	}

	public SysInitInfo getSysInitInfo() {
		return sysInitInfo;
	}

	public void setSysInitInfo(SysInitInfo sysInitInfo) {
		this.sysInitInfo = sysInitInfo;
	}

	/** 商家自己的店铺 */
	public Shops getShops() {
		return shops;
	}

	public void setShop(Shops shops) {
		this.shops = shops;
	}

	/** 最近一次定位结果，没有时为null */
	public AMapLocation getLocation() {
		return location;
	}

	public void setLocation(AMapLocation location) {
		this.location = location;
	}

	/** 保存当前城市编码（关键字搜索用） */
	public void saveCityCode(String cityCode) {
		XtomSharedPreferencesUtil.save(this, "city_code", cityCode);
	}

	public String getCityCode() {
		return XtomSharedPreferencesUtil.get(this, "city_code");
	}
}
