package com.android.uu.view;

import java.text.DateFormat;

import android.content.Context;

/**
 * Bottom sheet with hour/minute wheels.
 */
public class TimeSheetDialog extends WheelSheetDialog<TimeSheetDialog> {

	public TimeSheetDialog(Context context, String time, DateFormat dateFormat) {
		super(context, time, dateFormat);
	}

	@Override
	protected boolean[] shownWheels() {
		return new boolean[] { false, false, false, true };
	}
}
