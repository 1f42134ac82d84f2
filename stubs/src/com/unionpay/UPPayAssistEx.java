// Stand-in for the UnionPay SDK (billing), written from the project's callers (not the real SDK).
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the UnionPay payment screen for result (request code 10). The screen answers unpaid
 * ("pay_result" = "cancel"); only a test's own call setPaidForTest(true) makes it answer "success".
 */
public class UPPayAssistEx {
	private static final int REQUEST_CODE = 10;
	private static boolean paid;

	public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId,
			String sysProvider, String orderInfo, String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("tn", orderInfo);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	/** For tests only. */
	public static void setPaidForTest(boolean value) {
		paid = value;
	}

	/** Whether the payment screen answers "success". */
	public static boolean isPaid() {
		return paid;
	}
}
