package com.android.uu.utils;

import android.content.Context;

/**
 * Small helpers of the uu widgets.
 */
public class uuUtils {

	/** dp to px, rounded. */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
