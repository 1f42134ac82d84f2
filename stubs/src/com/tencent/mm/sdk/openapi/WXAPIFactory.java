// Stand-in for the WeChat SDK (billing), written from the project's callers (not the real SDK).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import xtom.frame.util.XtomSharedPreferencesUtil;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Makes the WeChat API. It answers unpaid: WeChat counts as not installed and a request is
 * dropped. Tests alone may change that: setWXAppInstalledForTest makes isWXAppInstalled true, and
 * setPaidForTest makes sendReq also write what the app reads in onResume after a successful
 * payment (preferences "weixinpay" = "1", "status" = "0").
 */
public class WXAPIFactory {
	private static boolean installed, paid;

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (paid) {
					XtomSharedPreferencesUtil.save(context, "weixinpay", "1");
					XtomSharedPreferencesUtil.save(context, "status", "0");
				}
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return installed;
			}
		};
	}

	/** For tests only. */
	public static void setWXAppInstalledForTest(boolean value) {
		installed = value;
	}

	/** For tests only. */
	public static void setPaidForTest(boolean value) {
		paid = value;
	}
}
