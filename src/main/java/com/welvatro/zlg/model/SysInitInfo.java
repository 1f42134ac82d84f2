/*
 * Holds the settings the app reads at start-up: the service and plugin root paths, the page size,
 * the service phone, the latest version, and the Android update flag and URL. Every value is kept
 * as a string. Only the page size is converted, and that happens anew on each call to its getter.
 */
package com.welvatro.zlg.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * System settings from INIT. The service and plugin paths end in "/".
 */
public class SysInitInfo extends XtomObject implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Because this path ends in "/", an interface name can be appended to it directly without
	 * adding a separator.
	 */
	private String sys_web_service;// 接口根路径
	private String sys_plugins;// 插件根路径
	private String sys_pagesize;// 每页条数
	private String sys_service_phone;// 客服电话
	private String sys_last_version;// 最新版本号
	private String android_must_update;// 1 强制更新
	private String android_update_url;// 安装包下载地址

	/**
	 * Null input leaves all seven fields null. A JSONException on any key is rethrown as
	 * DataParseException.
	 */
	public SysInitInfo(JSONObject jsonObject) throws DataParseException {
		if (jsonObject == null) {
			return;
		}
		try {
			sys_web_service = get(jsonObject, "sys_web_service");
			sys_plugins = get(jsonObject, "sys_plugins");
			sys_pagesize = get(jsonObject, "sys_pagesize");
			sys_service_phone = get(jsonObject, "sys_service_phone");
			sys_last_version = get(jsonObject, "sys_last_version");
			android_must_update = get(jsonObject, "android_must_update");
			android_update_url = get(jsonObject, "android_update_url");
			log_i(this.toString());
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	@Override
	public String toString() {
		return "SysInitInfo [sys_web_service=" + sys_web_service
				+ ", sys_plugins=" + sys_plugins
				+ ", sys_pagesize=" + sys_pagesize
				+ ", sys_service_phone=" + sys_service_phone
				+ ", sys_last_version=" + sys_last_version
				+ ", android_must_update=" + android_must_update
				+ ", android_update_url=" + android_update_url + "]";
	}

	public String getSys_web_service() {
		return sys_web_service;
	}

	public String getSys_plugins() {
		return sys_plugins;
	}

	/**
	 * Parses on every call, so "20" gives 20. A null or non-numeric value, as on an instance built
	 * from null JSON, makes Integer.parseInt throw NumberFormatException.
	 */
	public int getSys_pagesize() {
		return Integer.parseInt(sys_pagesize);
	}

	public String getSys_service_phone() {
		return sys_service_phone;
	}

	public String getSys_last_version() {
		return sys_last_version;
	}

	public String getAndroid_must_update() {
		return android_must_update;
	}

	public String getAndroid_update_url() {
		return android_update_url;
	}

}
