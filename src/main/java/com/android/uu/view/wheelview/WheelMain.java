package com.android.uu.view.wheelview;

import java.util.Calendar;

import android.view.View;
import android.widget.NumberPicker;

import com.android.uu.R;

/**
 * Fills the year/month/day/hour/minute wheels of the timepicker layout and reads them back.
 */
public class WheelMain {
	private static final int START_YEAR = 1900, END_YEAR = 2100;
	private NumberPicker year, month, day, hour, min;

	public WheelMain(View timepicker) {
		year = wheel(timepicker, R.id.year, START_YEAR, END_YEAR);
		month = wheel(timepicker, R.id.month, 1, 12);
		day = wheel(timepicker, R.id.day, 1, 31);
		hour = wheel(timepicker, R.id.hour, 0, 23);
		min = wheel(timepicker, R.id.min, 0, 59);
		NumberPicker.Formatter twoDigits = new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				return String.format("%02d", value);
			}
		};
		hour.setFormatter(twoDigits);
		min.setFormatter(twoDigits);
		NumberPicker.OnValueChangeListener monthLength = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				fitDays();
			}
		};
		year.setOnValueChangedListener(monthLength);
		month.setOnValueChangedListener(monthLength);
	}

	private static NumberPicker wheel(View parent, int id, int from, int to) {
		NumberPicker picker = (NumberPicker) parent.findViewById(id);
		picker.setMinValue(from);
		picker.setMaxValue(to);
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		return picker;
	}

	/** Sets the wheels to c and shows only the wanted ones. */
	public void initDateTimePicker(Calendar c, boolean showYear, boolean showMonth, boolean showDay, boolean showTime) {
		year.setValue(c.get(Calendar.YEAR));
		month.setValue(c.get(Calendar.MONTH) + 1);
		fitDays();
		day.setValue(c.get(Calendar.DAY_OF_MONTH));
		hour.setValue(c.get(Calendar.HOUR_OF_DAY));
		min.setValue(c.get(Calendar.MINUTE));
		year.setVisibility(showYear ? View.VISIBLE : View.GONE);
		month.setVisibility(showMonth ? View.VISIBLE : View.GONE);
		day.setVisibility(showDay ? View.VISIBLE : View.GONE);
		hour.setVisibility(showTime ? View.VISIBLE : View.GONE);
		min.setVisibility(showTime ? View.VISIBLE : View.GONE);
	}

	/** Limits the day wheel to the length of the chosen month. */
	private void fitDays() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year.getValue(), month.getValue() - 1, 1);
		day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	/** The chosen date and time. */
	public Calendar getCalendar() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year.getValue(), month.getValue() - 1, day.getValue(), hour.getValue(), min.getValue());
		return c;
	}
}
