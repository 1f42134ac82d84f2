// Stand-in for the Alipay SDK (billing), written from the project's callers (not the real SDK).
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

/**
 * Alipay payment. It answers unpaid (status 6001, cancelled by the user); only a test's own call
 * setPaidForTest(true) makes it answer status 9000.
 */
public class AliPay {
	private static boolean paid;

	public AliPay(Activity activity, Handler handler) {
	}

	/** For tests only. */
	public static void setPaidForTest(boolean value) {
		paid = value;
	}

	public String pay(String orderInfo) {
		if (paid)
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
