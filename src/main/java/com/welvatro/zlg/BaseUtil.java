/*
 * Static helpers for the screens: converting dp to pixels, reading the status bar height, checking
 * login through the application's current user, comparing or range-checking time strings parsed
 * with a caller-supplied DateFormat, sizing a ListView to its items, and formatting durations and
 * distances as text.
 */
package com.welvatro.zlg;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welvatro.zlg.activity.LoginActivity;

/**
 * 工具类
 */
public class BaseUtil {

	/**
	 * dp转px
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 11dp at density 1.5 gives
		// 16.5 + 0.5 = 17.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 状态栏高度(px)，取不到时为0
	 */
	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/**
	 * 是否已登录
	 */
	public static boolean isLogin() {
		return BaseApplication.getInstance().getCurrentUser() != null;
	}

	/**
	 * 是否已登录
	 */
	public static boolean isLogined() {
		return isLogin();
	}

	/**
	 * 未登录时打开登录页
	 */
	public static void checkLogin(Context context) {
		Intent it = new Intent(context, LoginActivity.class);
		context.startActivity(it);
	}

	/**
	 * 比较两个日期
	 * 
	 * @return 1 d1早于d2，2 d1晚于d2，0 相同或无法解析
	 */
	public static int checkDateBeforAndAfter(String d1, String d2, DateFormat df) {
		try {
			Date date1 = df.parse(d1);
			Date date2 = df.parse(d2);
			if (date1.before(date2))
				return 1;
			if (date1.after(date2))
				return 2;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * now是否在营业时间start到end之内（含两端）；end早于start时营业时间跨过零点
	 */
	public static boolean checkTime(String start, String end, String now, DateFormat df) {
		try {
			Date s = df.parse(start);
			Date e = df.parse(end);
			Date n = df.parse(now);
			if (e.before(s))
				return !n.before(s) || !n.after(e);
			return !n.before(s) && !n.after(e);
		} catch (ParseException ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * 按子项总高设置ListView的高度（用于嵌在ScrollView中的列表），再加上extraDp的余量
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView, int extraDp, Context context) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null)
			return;
		int totalHeight = 0;
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			View item = adapter.getView(i, null, listView);
			// Measure specs of 0 are UNSPECIFIED, so each item reports its natural height.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between items, hence count - 1; Math.max keeps an empty list from
		// subtracting one divider.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(count - 1, 0)
				+ dip2px(context, extraDp);
		listView.setLayoutParams(params);
	}

	/**
	 * 时长，如"1小时5分钟"、"12分钟"
	 */
	public static String transDuration(long seconds) {
		long hours = seconds / 3600;
		// 3900 seconds gives 1 hour and 300 / 60 = 5 minutes, "1小时5分钟"; leftover seconds are
		// dropped, so 59 seconds shows "0分钟".
		long minutes = (seconds % 3600) / 60;
		if (hours > 0)
			return hours + "小时" + minutes + "分钟";
		return minutes + "分钟";
	}

	/**
	 * 距离，如"850米"、"2.3公里"
	 */
	public static String transDistance(float metres) {
		if (metres < 1000)
			return (int) metres + "米";
		// 2345 metres gives "2.3公里"; String.format uses the default locale for the decimal mark.
		return String.format("%.1f公里", metres / 1000);
	}
}
