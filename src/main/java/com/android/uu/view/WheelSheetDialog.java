package com.android.uu.view;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.uu.R;
import com.android.uu.view.wheelview.WheelMain;

/**
 * Shared part of DateSheetDialog and TimeSheetDialog: a bottom sheet with a title, the wheels of the
 * timepicker layout and a confirm button. The wheels start at the given date (now if it is empty or
 * does not parse with the given format).
 */
abstract class WheelSheetDialog<T extends WheelSheetDialog<T>> {
	protected Context context;
	private String initDate;
	private DateFormat dateFormat;
	private Dialog dialog;
	private TextView txt_title, tv_ok;
	private WheelMain wheelMain;

	WheelSheetDialog(Context context, String initDate, DateFormat dateFormat) {
		this.context = context;
		this.initDate = initDate;
		this.dateFormat = dateFormat;
	}

	@SuppressWarnings("unchecked")
	private T self() {
		return (T) this;
	}

	/** Which wheels are shown: year, month, day, hour and minute. */
	protected abstract boolean[] shownWheels();

	public T builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.toast_view_datesheet, null);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		tv_ok = (TextView) view.findViewById(R.id.tv_ok);
		view.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ViewGroup wheels = (ViewGroup) view.findViewById(R.id.timePicker1);
		LayoutInflater.from(context).inflate(R.layout.timepicker, wheels);
		wheelMain = new WheelMain(wheels);
		Calendar c = Calendar.getInstance();
		if (initDate != null && initDate.length() > 0) {
			try {
				c.setTime(dateFormat.parse(initDate));
			} catch (ParseException e) {
				// keeps now
			}
		}
		boolean[] shown = shownWheels();
		wheelMain.initDateTimePicker(c, shown[0], shown[1], shown[2], shown[3]);
		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		window.setWindowAnimations(R.style.ActionSheetDialogAnimation);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		return self();
	}

	public T setTitle(String title) {
		txt_title.setText(title);
		txt_title.setVisibility(View.VISIBLE);
		return self();
	}

	public T setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return self();
	}

	public T setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return self();
	}

	/** Text colour of the confirm button. */
	public T setButtonColor(int color) {
		tv_ok.setTextColor(color);
		return self();
	}

	/** Listener of the confirm button; it closes the sheet itself with dismiss(). */
	public T setOnClickListener(View.OnClickListener listener) {
		tv_ok.setOnClickListener(listener);
		return self();
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	/** The chosen value in the dialog's DateFormat. */
	public String getDate() {
		return dateFormat.format(wheelMain.getCalendar().getTime());
	}
}
