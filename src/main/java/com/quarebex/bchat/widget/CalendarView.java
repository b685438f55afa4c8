/*
 * Month grid view: month always holds the first day of the shown month, and each of the 42 cells
 * maps to a day of it through dayAt, which both drawing and touch handling use. Tapping a cell of
 * that month stores it as selected, redraws the view and reports its date. The month buttons shift
 * month by one and return the year with a 1-based month.
 */
package com.quarebex.bchat.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

/**
 * 月历：显示一个月的日期（6行7列，周日开头），点击某天回调 OnItemClick，
 * clickLeftMonth/clickRightMonth 翻到上/下一个月并返回 "yyyy-M"。
 */
public class CalendarView extends View {

	public interface OnItemClickListener {
		void OnItemClick(Date date);
	}

	private static final int ROWS = 6;
	private static final int COLS = 7;

	private final Calendar month = Calendar.getInstance();
	private Calendar selected;
	private OnItemClickListener onItemClickListener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Keeping day 1 makes DAY_OF_WEEK give the weekday the month starts on, and means that
		// adding months never clamps a day such as the 31st.
		month.set(Calendar.DAY_OF_MONTH, 1);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	public String clickLeftMonth() {
		month.add(Calendar.MONTH, -1);
		invalidate();
		return yearMonth();
	}

	public String clickRightMonth() {
		month.add(Calendar.MONTH, 1);
		invalidate();
		return yearMonth();
	}

	private String yearMonth() {
		// MONTH is 0-based, so January gives year-1.
		return month.get(Calendar.YEAR) + "-" + (month.get(Calendar.MONTH) + 1);
	}

	/** 第 cell 格（0..41）的日期，不属于本月时为 null。 */
	private Calendar dayAt(int cell) {
		// Subtracts the weekday offset of day 1: if the month starts on a Wednesday (DAY_OF_WEEK
		// 4), cells 0..2 are empty and cell 3 is day 1.
		int day = cell - (month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY) + 1;
		if (day < 1 || day > month.getActualMaximum(Calendar.DAY_OF_MONTH)) {
			return null;
		}
		Calendar c = (Calendar) month.clone();
		c.set(Calendar.DAY_OF_MONTH, day);
		return c;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Height is six sevenths of the width, so the cells come out square.
		setMeasuredDimension(width, width * ROWS / COLS);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellW = getWidth() / (float) COLS;
		float cellH = getHeight() / (float) ROWS;
		for (int cell = 0; cell < ROWS * COLS; cell++) {
			Calendar c = dayAt(cell);
			if (c == null) {
				continue;
			}
			float cx = (cell % COLS + 0.5f) * cellW;
			float cy = (cell / COLS + 0.5f) * cellH;
			// Compares year and day-of-year, so the mark appears only while the month that
			// contains the selected day is shown.
			boolean isSelected = selected != null && selected.get(Calendar.YEAR) == c.get(Calendar.YEAR)
					&& selected.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR);
			if (isSelected) {
				paint.setColor(Color.rgb(0, 170, 80));
				canvas.drawCircle(cx, cy, Math.min(cellW, cellH) * 0.4f, paint);
			}
			paint.setColor(isSelected ? Color.WHITE : Color.DKGRAY);
			// Shifting by half of ascent plus descent centres the digits vertically on cy.
			canvas.drawText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)), cx,
					cy - (paint.descent() + paint.ascent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0 && getHeight() > 0) {
			int col = (int) (event.getX() * COLS / getWidth());
			int row = (int) (event.getY() * ROWS / getHeight());
			// A touch on the right or bottom edge maps to index 7 or 6, so the indices are capped
			// at the last column and row.
			Calendar c = dayAt(Math.min(row, ROWS - 1) * COLS + Math.min(col, COLS - 1));
			if (c != null) {
				selected = c;
				invalidate();
				if (onItemClickListener != null) {
					onItemClickListener.OnItemClick(c.getTime());
				}
			}
		}
		// Returning true consumes ACTION_DOWN, so the view also receives the ACTION_UP that
		// selects a day.
		return true;
	}
}
