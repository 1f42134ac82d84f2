// Stand-in for the ShareSDK, written from the project's callers (not the real SDK); it shares nothing.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}
}
