package com.welvatro.zlg.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;

import xtom.frame.util.XtomSharedPreferencesUtil;

/**
 * 百度推送: the binding state, the ids the push service gave ("push_user_id", "push_channel_id")
 * and the unread flag of each push type ("msgreadflag_" + type, "1" = unread), all in the
 * preferences.
 */
public class PushUtils {

	/** 是否已绑定推送服务 */
	public static boolean hasBind(Context context) {
		return "1".equals(XtomSharedPreferencesUtil.get(context, "push_bind"));
	}

	public static void setBind(Context context, boolean flag) {
		XtomSharedPreferencesUtil.save(context, "push_bind", flag ? "1" : "0");
	}

	/** 读取AndroidManifest中application的meta-data，没有时为null */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			return metaData == null ? null : metaData.getString(metaKey);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 推送服务的userId */
	public static String getUserId(Context context) {
		return XtomSharedPreferencesUtil.get(context, "push_user_id");
	}

	/** 推送服务的channelId */
	public static String getChannelId(Context context) {
		return XtomSharedPreferencesUtil.get(context, "push_channel_id");
	}

	/** 该类型的推送是否有未读 */
	public static boolean hasUnread(Context context, String type) {
		return "1".equals(XtomSharedPreferencesUtil.get(context, "msgreadflag_" + type));
	}
}
