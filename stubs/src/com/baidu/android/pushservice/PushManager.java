// Stand-in for the Baidu push SDK, written from the project's callers (not the real SDK).
package com.baidu.android.pushservice;

import android.content.Context;

/** Push service: starting work does nothing; no message ever arrives. */
public class PushManager {
	public static void startWork(Context context, int loginType, String apiKey) {
	}
}
