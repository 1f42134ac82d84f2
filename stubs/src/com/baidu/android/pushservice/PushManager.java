// Stand-in for the Baidu push SDK, written from the project's callers (not the real SDK).
package com.baidu.android.pushservice;

import android.content.Context;

/** Push service: starting work is only recorded; no message ever arrives. */
public class PushManager {
	private static boolean started;

	public static void startWork(Context context, int loginType, String apiKey) {
		started = true;
	}

	/** Whether startWork has been called. */
	public static boolean isPushEnabled(Context context) {
		return started;
	}
}
