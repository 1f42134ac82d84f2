package com.android.uu.view;

import java.text.DateFormat;

import android.content.Context;

/**
 * Bottom sheet with year/month/day wheels.
 */
public class DateSheetDialog extends WheelSheetDialog<DateSheetDialog> {
	private boolean showYear = true, showMonth = true, showDay = true;

	public DateSheetDialog(Context context, String date, DateFormat dateFormat) {
		super(context, date, dateFormat);
	}

	/** Which of the year, month and day wheels are shown; call before builder(). */
	public DateSheetDialog setShowStyle(boolean showYear, boolean showMonth, boolean showDay) {
		this.showYear = showYear;
		this.showMonth = showMonth;
		this.showDay = showDay;
		return this;
	}

	@Override
	protected boolean[] shownWheels() {
		return new boolean[] { showYear, showMonth, showDay, false };
	}
}
