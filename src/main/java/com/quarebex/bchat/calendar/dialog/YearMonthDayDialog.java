/*
 * A bottom-anchored dialog with a DatePicker that reports the chosen date through a
 * YearMonthDayInterface. The picker opens on today's date, and each change is copied into currCal.
 * Pressing the confirm button passes currCal's milliseconds to the callback without dismissing the
 * dialog, so the callback must close it. After layout, the first DatePicker found in the window
 * has one inner child hidden.
 */
package com.quarebex.bchat.calendar.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.quarebex.bchat.R;

import java.util.Calendar;

public class YearMonthDayDialog extends Dialog {

	private Context context;

	/**
	 * Created at the current moment, so confirming without touching the picker returns the present
	 * time. A change replaces only the year, month and day, keeping the time of day from creation.
	 */
	private Calendar currCal;

	private int yearDialog;
	private int monthDialog;

	private DatePicker monthDayDp;

	private TextView yearMonthDayTv;

	private YearMonthDayInterface popWinInterface;

	public YearMonthDayDialog(Context context, int yd, int md, YearMonthDayInterface popWinInterface) {
		super(context, R.style.year_month_dialog);
		this.context = context;

		this.yearDialog = yd;
		this.monthDialog = md;
		this.popWinInterface = popWinInterface;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.year_month_day_dialog);

		Window win = YearMonthDayDialog.this.getWindow();
		win.setGravity(Gravity.BOTTOM);
		super.setCanceledOnTouchOutside(true);
		YearMonthDayDialog.this.setCanceledOnTouchOutside(true);

		currCal = Calendar.getInstance();

		TextView popWinTitleTv = (TextView) findViewById(R.id.house_minute_pop_win_title_tv);
		popWinTitleTv.setText("选择年月");

		yearMonthDayTv = (TextView) findViewById(R.id.year_month_day_week_tv);

		monthDayDp = (DatePicker) findViewById(R.id.month_day_content_dp);
		// Searches the whole window depth-first and takes the first DatePicker it meets.
		DatePicker datePickerMinDay = findDatePicker((ViewGroup) getWindow().getDecorView());
		if (datePickerMinDay != null) {
			ViewGroup group = (ViewGroup) datePickerMinDay.getChildAt(0);
			// Assumes this nesting under the picker and at least three children at the inner
			// level; the third child is hidden.
			ViewGroup group2 = (ViewGroup) group.getChildAt(0);
			group2.getChildAt(2).setVisibility(View.GONE);
		}

		// 默认初始化时间
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		monthDayDp.init(year, month, day, new DateChangeListener());

		Button sureTv = (Button) findViewById(R.id.year_sure_btn);
		sureTv.setOnClickListener(new ChangeClickListener());
	}

	/**
	 * Pre-order depth-first search; returns null when group is null or contains no DatePicker at
	 * any depth.
	 */
	private DatePicker findDatePicker(ViewGroup group) {
		if (group != null) {
			for (int i = 0, j = group.getChildCount(); i < j; i++) {
				View child = group.getChildAt(i);
				if (child instanceof DatePicker) {
					return (DatePicker) child;
				} else if (child instanceof ViewGroup) {
					DatePicker result = findDatePicker((ViewGroup) child);
					if (result != null)
						return result;
				}
			}
		}
		return null;
	}

	class ChangeClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			popWinInterface.selectYearMonthDay(currCal.getTimeInMillis());
		}
	}

	class DateChangeListener implements DatePicker.OnDateChangedListener {

		@Override
		public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// monthOfYear is 0-based, matching java.util.Calendar's month field.
			currCal.set(year, monthOfYear, dayOfMonth);
		}

	}

}
