/*
 * Lets the user pick one of eight consecutive days starting today, plus a start and end time, and
 * returns them to the caller. setData builds the eight month-day labels in dates and fills the
 * date views, so it relies on findView having assigned those views. A click on a day view
 * highlights it, clears the previous highlight through resolveView and copies the matching label
 * into date. The time row opens BusinessTimeActivity, and onActivityResult stores the times it
 * returns. The confirm row sends date, start and end back with RESULT_OK, substituting 09:00 and
 * 17:00 for empty times.
 */
package com.welvatro.zlg.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.zlg.BaseActivity;
import com.welvatro.zlg.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 日期时间选择页面
 */
public class DateTimeSelectActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	private ImageButton left;
	private TextView title;// 标题 支付时间
	private TextView date1, date2, date3, date4, date5, date6, date7, date8;
	// 日期控件
	private ImageView image1, image2, image3, image4, image5, image6, image7,
			image8;
	/**
	 * The day view and badge currently highlighted; resolveView resets them before they are
	 * replaced, and findView starts them at today's view.
	 */
	private TextView dateTemp;
	private ImageView imageTemp;
	private TextView tv_add;
	/**
	 * Index 0 is today and indexes 1 to 7 are the following days, each written as month-day
	 * without zero padding.
	 */
	private ArrayList<String> dates = new ArrayList<String>();
	private TextView time_tv;
	private LinearLayout ok_ll, time_lay;
	/**
	 * date starts as today's label from setData and changes on each day click; startdate and
	 * enddate are overwritten by getExras.
	 */
	private String date = "", startdate = "09:00", enddate = "17:00";// 初始化开始与结束时间
	private boolean isLeapyear = false;
	// 设置日期格式
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
	/**
	 * Month numbers held as strings so that they can be matched against month+"" in checkDate.
	 */
	String months_big[] = { "1", "3", "5", "7", "8", "10", "12" };
	String months_little[] = { "4", "6", "9", "11" };
	private static final int REQUEST_TIME = 0x0101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_datetime_select);
		super.onCreate(savedInstanceState);
		setData();

	}

	private void setData() {
		Date today = new Date();
		// yyyyMMdd gives fixed positions: characters 0-3 are the year, 4-5 the month and 6-7 the
		// day; parseInt drops leading zeros, so month 03 and day 05 give the label 3-5.
		String todayText = dateFormat.format(today);
		int year=Integer.parseInt(todayText.substring(0, 4));
		int month=Integer.parseInt(todayText.substring(4, 6));
		int day=Integer.parseInt(todayText.substring(6, 8));
		date=month+"-"+day;
		dates.add(month+"-"+day);
		// Each pass moves one day ahead and lets checkDate roll it into the next month, giving
		// seven labels after today. year stays fixed; the leap test only concerns February, which
		// a seven-day run from December never reaches.
		for (int i = 0; i < 7; i++) {
			day=day+1;
			int[]monthDay=checkDate(year, month, day);
			dates.add(monthDay[0]+"-"+monthDay[1]);
			month=monthDay[0];
			day=monthDay[1];
		}
		// The first view reads 今天 rather than its label, but selecting it still returns
		// dates.get(0).
		date1.setText("今天");
		date2.setText(dates.get(1));
		date3.setText(dates.get(2));
		date4.setText(dates.get(3));
		date5.setText(dates.get(4));
		date6.setText(dates.get(5));
		date7.setText(dates.get(6));
		date8.setText(dates.get(7));
		
	}

	/**
	 * Handles a day at most one past the end of its month, which is all that setData's one-day
	 * steps produce, and returns {month, day}, rolling to day 1 of the next month and from month
	 * 12 to 1. For example, April 31 matches the day > 30 branch and gives 5-1; February 29 gives
	 * 3-1 in a common year and stays 2-29 in a leap year; December 32 gives 1-1.
	 */
	private int[] checkDate(int year, int month, int day) {
		int []monthDay= {month,day};
		List<String> list_big = Arrays.asList(months_big);
		List<String> list_little = Arrays.asList(months_little);
		// 小月的处理
		if (day > 31) {
				monthDay[0]++;
				monthDay[1]=1;
			if (monthDay[0] > 12) {
				monthDay[0] = 1;
			}
		}else if (day > 30) {
			if (list_little.contains(month+"")) {
				monthDay[0]++;
				monthDay[1]=1;
				if (monthDay[0] > 12) {
					monthDay[0] = 1;
				}
			}
		} else if (day > 29) {// 二月的处理
			// No wrap to month 1 is needed here because month 2 only advances to 3.
			if (monthDay[0] == 2) {
				monthDay[0]++;
				monthDay[1]=1;
			}
		} else if (day > 28) {
			if (monthDay[0] == 2) {
				// 平年二月只有28天
					if (!isLeapyear(year)) {
						monthDay[0]++;
						monthDay[1]=1;
						if (monthDay[0] > 12) {
							monthDay[0] = 1;
						}
					}
			}
		} 
		
		return monthDay;
	}

	// 判断一年是否为闰年的标准：
	// 1、能被4整除但不能被100整除；
	// 2、能被400整除。
	public boolean isLeapyear(int year) {

		boolean leap = false;
		// The % 100 test comes first so that century years skip the divisible-by-4 rule, which
		// every one of them would pass.
		if ((year % 100) == 0) {
			if ((year % 400) == 0)
				leap = true;
		} else {
			if ((year % 4) == 0)
				leap = true;
		}
		return leap;
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {

	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask,
			int failedType) {
	}

	@Override
	protected void findView() {
		left = (ImageButton) findViewById(R.id.button_title_left);
		title = (TextView) findViewById(R.id.text_title);
		ok_ll = (LinearLayout) findViewById(R.id.add_ll);
		time_lay = (LinearLayout) findViewById(R.id.time_lay);
		time_tv = (TextView) findViewById(R.id.time_tv);
		date1 = (TextView) findViewById(R.id.date1_tv);
		image1 = (ImageView) findViewById(R.id.badge1_iv);
		date2 = (TextView) findViewById(R.id.date2_tv);
		image2 = (ImageView) findViewById(R.id.badge2_iv);
		date3 = (TextView) findViewById(R.id.date3_tv);
		image3 = (ImageView) findViewById(R.id.badge3_iv);
		date4 = (TextView) findViewById(R.id.date4_tv);
		image4 = (ImageView) findViewById(R.id.badge4_iv);
		date5 = (TextView) findViewById(R.id.date5_tv);
		image5 = (ImageView) findViewById(R.id.badge5_iv);
		date6 = (TextView) findViewById(R.id.date6_tv);
		image6 = (ImageView) findViewById(R.id.badge6_iv);
		date7 = (TextView) findViewById(R.id.date7_tv);
		image7 = (ImageView) findViewById(R.id.badge7_iv);
		date8 = (TextView) findViewById(R.id.date8_tv);
		image8 = (ImageView) findViewById(R.id.badge8_iv);
		tv_add = (TextView) findViewById(R.id.tv_add);
		dateTemp = date1;
		imageTemp = image1;
	}

	@Override
	protected void getExras() {
		// 初始化开始与结束时间
		startdate = getIntent().getStringExtra("start");
		enddate = getIntent().getStringExtra("end");
	}

	@Override
	protected void setListener() {
		title.setText("支付配送日期");
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 初始化开始与结束时间: the times passed in, empty ones shown as the 09:00 and 17:00 that
		// confirm returns for them
		time_tv.setText((startdate.length() == 0 ? "09:00" : startdate) + "至"
				+ (enddate.length() == 0 ? "17:00" : enddate));
		ok_ll.setVisibility(View.VISIBLE);
		ok_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.putExtra("date", date);

				// The defaults are written back into the fields as well as the result, so later
				// launches of the time picker also carry them.
				if (startdate.length() == 0) {
					startdate = "09:00";
				}
				if (enddate.length() == 0) {
					enddate = "17:00";
				}
				intent.putExtra("start", startdate);
				intent.putExtra("end", enddate);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		time_lay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent timeInt = new Intent(mContext, BusinessTimeActivity.class);
				timeInt.putExtra("start", startdate);
				timeInt.putExtra("end", enddate);
				// Sends the current times so the picker can start from them; the chosen ones come
				// back through onActivityResult under REQUEST_TIME.
				timeInt.putExtra("type", 2);
				startActivityForResult(timeInt, REQUEST_TIME);
			}
		});
		// Today's view starts highlighted, matching dateTemp and imageTemp from findView and the
		// initial date set in setData.
		date1.setTextColor(getResources().getColor(R.color.title_text_color));
		date1.setBackgroundResource(R.drawable.bg_shape_stroke_red);
		image1.setVisibility(View.VISIBLE);
		date1.setOnClickListener(this);
		date2.setOnClickListener(this);
		date3.setOnClickListener(this);
		date4.setOnClickListener(this);
		date5.setOnClickListener(this);
		date6.setOnClickListener(this);
		date7.setOnClickListener(this);
		date8.setOnClickListener(this);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case REQUEST_TIME:
				startdate = data.getStringExtra("start");
				enddate = data.getStringExtra("end");
				// Returned times are shown as given, without the 09:00 and 17:00 substitution used
				// on entry and on confirm.
				time_tv.setText(startdate + "至" + enddate);
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 
	 * 重置其它 TextView 的状态其实我就做了三件事 1.改字体颜色 2.改背景颜色（底框颜色一起改） 3.是否显示 √
	 * 
	 * @param t
	 *            当前选中的日期 TextView
	 */

	private void resolveView(TextView t) {
		// Skipping the reset when the same view is clicked again keeps the highlight that onClick
		// has just applied to it.
		if (dateTemp != t) {
			dateTemp.setTextColor(getResources().getColor(
					R.color.text_black));
			dateTemp.setBackgroundResource(R.drawable.bg_shape_stroke_black);
			imageTemp.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.date1_tv:
			date1.setTextColor(getResources().getColor(
					R.color.title_text_color));
			date1.setBackgroundResource(R.drawable.bg_shape_stroke_red);
			image1.setVisibility(View.VISIBLE);

			// resolveView must run before dateTemp and imageTemp are reassigned, since it resets
			// whatever they still point to; in the other order the old selection would stay
			// highlighted.
			resolveView(date1);
			dateTemp = date1;
			imageTemp = image1;
			// Each view's position matches its index in dates, from date1 at index 0 to date8 at
			// index 7.
			date=dates.get(0);
			break;
		case R.id.date2_tv:
			date2.setTextColor(getResources().getColor(
					R.color.title_text_color));
			date2.setBackgroundResource(R.drawable.bg_shape_stroke_red);
			image2.setVisibility(View.VISIBLE);

			resolveView(date2);
			dateTemp = date2;
			imageTemp = image2;
			date=dates.get(1);
			break;
		case R.id.date3_tv:

			date3.setTextColor(getResources().getColor(
					R.color.title_text_color));
			date3.setBackgroundResource(R.drawable.bg_shape_stroke_red);
			image3.setVisibility(View.VISIBLE);

			resolveView(date3);
			dateTemp = date3;
			imageTemp = image3;
			date=dates.get(2);
			break;
		case R.id.date4_tv:
			date4.setTextColor(getResources().getColor(
					R.color.title_text_color));
			date4.setBackgroundResource(R.drawable.bg_shape_stroke_red);
			image4.setVisibility(View.VISIBLE);

			resolveView(date4);
			dateTemp = date4;
			imageTemp = image4;
			date=dates.get(3);
			break;
		case R.id.date5_tv:
			date5.setTextColor(getResources().getColor(
					R.color.title_text_color));
			date5.setBackgroundResource(R.drawable.bg_shape_stroke_red);
			image5.setVisibility(View.VISIBLE);

			resolveView(date5);
			dateTemp = date5;
			imageTemp = image5;
			date=dates.get(4);
			break;
		case R.id.date6_tv:
			date6.setTextColor(getResources().getColor(
					R.color.title_text_color));
			date6.setBackgroundResource(R.drawable.bg_shape_stroke_red);
			image6.setVisibility(View.VISIBLE);

			resolveView(date6);
			dateTemp = date6;
			imageTemp = image6;
			date=dates.get(5);
			break;
		case R.id.date7_tv:
			date7.setTextColor(getResources().getColor(
					R.color.title_text_color));
			date7.setBackgroundResource(R.drawable.bg_shape_stroke_red);
			image7.setVisibility(View.VISIBLE);

			resolveView(date7);
			dateTemp = date7;
			imageTemp = image7;
			date=dates.get(6);
			break;
		case R.id.date8_tv:
			date8.setTextColor(getResources().getColor(
					R.color.title_text_color));
			date8.setBackgroundResource(R.drawable.bg_shape_stroke_red);
			image8.setVisibility(View.VISIBLE);

			resolveView(date8);
			dateTemp = date8;
			imageTemp = image8;
			date=dates.get(7);
			break;
		}
	}

}
