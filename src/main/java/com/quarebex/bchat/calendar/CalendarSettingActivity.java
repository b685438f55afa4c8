/*
 * Lets the user adjust a sign rule's custom include and exclude dates on a paged month calendar.
 * It reads a SignRuleCalendar from the "ruleDate" extra, builds a seven-slot weekday table, copies
 * the two timestamp lists, and gives all three to the builder to mark days. Day taps come back
 * through CalendarViewCallBack, which toggles the tapped timestamp in one list and removes it from
 * the other. Only the confirm button writes the lists back into the rule. Every exit returns the
 * rule as "resultDate" with result code 1.
 */
package com.quarebex.bchat.calendar;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quarebex.bchat.Constant;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.SignRuleCalendar;
import com.quarebex.bchat.calendar.doim.CustomDate;
import com.quarebex.bchat.calendar.setting.CalendarViewBuilderSetting;
import com.quarebex.bchat.calendar.setting.CalendarViewPagerLisenterSet;
import com.quarebex.bchat.calendar.setting.CalendarViewSet;
import com.quarebex.bchat.calendar.widget.CustomViewPagerAdapter;
import com.quarebex.bchat.utils.DateUtil;
import com.quarebex.bchat.utils.LogUtil;
import com.quarebex.bchat.utils.TimeCalculate;
import com.quarebex.bchat.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.calendar_setting_activity)
public class CalendarSettingActivity extends ParentActivity {

	@ViewById(R.id.actionbar_title)
	TextView actionbarTitle;

	@ViewById(R.id.back_top_ib_left)
	ImageButton backTopIbLeft;

	@ViewById(R.id.back_top_tv_right)
	TextView backTopTvRight;

	@ViewById(R.id.calendar_set_date_vp)
	ViewPager calendarSetDateVp;

	@ViewById(R.id.calendar_set_pre_month_ibtn)
	ImageButton calendarSetPreMonthIbtn;

	@ViewById(R.id.calendar_set_year_month_tv)
	TextView calendarSetYearMonthTv;

	@ViewById(R.id.calendar_set_next_month_ibtn)
	ImageButton calendarSetNextMonthIbtn;

	/**
	 * Owns the calendar page views; a page index taken modulo views.length selects which view
	 * update and updateScheduleDaySet act on.
	 */
	private CalendarViewBuilderSetting builder = new CalendarViewBuilderSetting();
	private CalendarViewSet[] views;

	private SignRuleCalendar signRuleCalendar;

	private ArrayList<String> daysOfWeekList;
	/**
	 * Entries are timestamps in the unit clickDate produces; setCalendarDay divides them by 1000
	 * before formatting them as "yyyy-MM-dd".
	 */
	private ArrayList<Long> includeDateList;
	private ArrayList<Long> excludeDateList;

	/**
	 * Cell of the most recent tap, passed to updateScheduleDaySet; both stay 0 until the first
	 * tap.
	 */
	private int initCol = 0;
	private int initRow = 0;

	@AfterViews
	void initView() {
		actionbarTitle.setText("自定义日期");
		backTopTvRight.setText("确定");

		// The caller must supply a SignRuleCalendar under "ruleDate"; the loops below dereference
		// it without a null check.
		signRuleCalendar = (SignRuleCalendar) getIntent().getSerializableExtra("ruleDate");

		// 按星期下标存放规则中的星期值（7 存在下标 0），"-1" 表示该天不在规则内
		daysOfWeekList = new ArrayList<String>();
		for (int i = 0; i < 7; i++) {
			daysOfWeekList.add("-1");
		}
		for (int i = 0; i < signRuleCalendar.getDaysOfWeek().size(); i++) {
			// Values must parse as integers from 1 to 7: "3" lands at index 3 and "7" at index 0.
			// Anything outside that range throws from remove.
			int weekInt = Integer.valueOf((String)signRuleCalendar.getDaysOfWeek().get(i));
			if (weekInt==7) {
				// Remove followed by add replaces the slot in place, so the list always keeps
				// exactly seven entries.
				daysOfWeekList.remove(0);
				daysOfWeekList.add(0, (String) signRuleCalendar.getDaysOfWeek().get(i));
			} else {
				daysOfWeekList.remove(weekInt);
				daysOfWeekList.add(weekInt, (String) signRuleCalendar.getDaysOfWeek().get(i));
			}
		}
		
		includeDateList = new ArrayList<Long>();
		for (int j = 0; j < signRuleCalendar.getIncludeDaysOfYear().size(); j++) {
			// Each element must already be a Long, or the cast throws ClassCastException.
			includeDateList.add((Long) signRuleCalendar.getIncludeDaysOfYear().get(j));
		}
		
		excludeDateList = new ArrayList<Long>();
		for (int j = 0; j < signRuleCalendar.getExcludeDaysOfYear().size(); j++) {
			excludeDateList.add((Long) signRuleCalendar.getExcludeDaysOfYear().get(j));
		}

		views = builder.createMassCalendarViews1(this, 5, new CalendarViewCallBack(), 0);
		builder.update(calendarSetDateVp.getCurrentItem() % views.length);

		setCalendarDay();

		setViewPager();

		builder.update(calendarSetDateVp.getCurrentItem() % views.length);

		// The numbers select the branches in CalendarSettingOnClick: 0 back, 1 confirm, 2 previous
		// month, 3 next month.
		backTopIbLeft.setOnClickListener(new CalendarSettingOnClick(0));
		backTopTvRight.setOnClickListener(new CalendarSettingOnClick(1));
		calendarSetPreMonthIbtn.setOnClickListener(new CalendarSettingOnClick(2));
		calendarSetNextMonthIbtn.setOnClickListener(new CalendarSettingOnClick(3));
	}

	class CalendarViewCallBack implements CalendarViewSet.CallBackSet {

		@Override
		public void clickDate(String date, int col, int row, boolean isInclude) {
			// Used directly as an index into daysOfWeekList, so it must fall in 0..6 on the same
			// scale as that table.
			int calendarDay = DateUtil.getWeekNumberStr(date);
			// Multiplying by 1000 puts the value in the same unit as the stored list entries.
			Long timestamp = TimeCalculate.componentDayToTimestamp(date) * 1000L;
			LogUtil.LuoYiLog().i("选择的时间：" + timestamp);

			// A weekday that is not in the rule is managed through the include list; a rule
			// weekday is managed through the exclude list. After the toggle, the same timestamp is
			// removed from the opposite list, so one tap never leaves a day in both lists.
			if (daysOfWeekList.get(calendarDay).equals("-1")) {
				// 日期包含列表
				setCalendarList(includeDateList, timestamp, isInclude);

				for (int i = 0; i < excludeDateList.size(); i++) {
					if (String.valueOf(excludeDateList.get(i)).equals("" + timestamp)) {
						excludeDateList.remove(i);
					}
				}
			} else {
				// 日期不包含列表
				setCalendarList(excludeDateList, timestamp, isInclude);

				for (int i = 0; i < includeDateList.size(); i++) {
					if (String.valueOf(includeDateList.get(i)).equals("" + timestamp)) {
						includeDateList.remove(i);
					}
				}
			}

			initCol = col;
			initRow = row;
		}

		@Override
		public void changeDate(CustomDate date) {
			setUpdateView(date.year, date.month, date.day);
		}

		@Override
		public void initDate(CustomDate date) {
			setUpdateView(date.year, date.month, date.day);
		}

		@Override
		public void onMesureCellHeight(int cellSpace) {
		}

	}

	/**
	 * Both branches have the same effect: the timestamp is added when absent and removed when
	 * present, so the call toggles membership whatever isInclude is. Because the argument is a
	 * Long, remove resolves to remove(Object) and drops the first equal element, not an index.
	 */
	public void setCalendarList(ArrayList<Long> dateLongList, Long timestamp, boolean isInclude) {
		if (isInclude) {
			if (setDataList(dateLongList, timestamp) == null) {
				dateLongList.add(timestamp);
			} else {
				dateLongList.remove(timestamp);
			}
		} else {
			if (setDataList(dateLongList, timestamp) != null) {
				dateLongList.remove(timestamp);
			} else {
				dateLongList.add(timestamp);
			}
		}
	}

	/**
	 * Returns the last element whose string form equals the timestamp's, or null when none
	 * matches. For Longs this amounts to numeric equality.
	 */
	private Long setDataList(ArrayList<Long> dateLongList, Long timestamp) {
		Long customTime = null;
		for (int i = 0; i < dateLongList.size(); i++) {
			if (String.valueOf(timestamp).equals(String.valueOf(dateLongList.get(i)))) {
				customTime = dateLongList.get(i);
			}
		}
		return customTime;
	}

	private void setViewPager() {
		CustomViewPagerAdapter<CalendarViewSet> adapter = new CustomViewPagerAdapter<CalendarViewSet>(views);
		calendarSetDateVp.setAdapter(adapter);
		// The pager opens on page 498; the month buttons move from there by one page at a time.
		calendarSetDateVp.setCurrentItem(498);
		calendarSetDateVp.setOnPageChangeListener(new CalendarViewPagerLisenterSet(this, adapter));
	}

	/**
	 * Only the year and month are shown; day_tv is accepted but not displayed.
	 */
	public void setUpdateView(int year_tv, int month_tv, int day_tv) {
		calendarSetYearMonthTv.setText(year_tv + "年" + month_tv + "月");
	}

	/**
	 * Maps each listed date, formatted "yyyy-MM-dd", to true for included and false for excluded.
	 * Excluded dates are written second, so a date present in both lists ends up false.
	 */
	public void setCalendarDay() {
		HashMap<String, Boolean> daysMap = new HashMap<String, Boolean>();
		if (includeDateList.size() > 0) {
			for (int i = 0; i < includeDateList.size(); i++) {
				String timeStr = TimeUtils.longToString(Long.valueOf(includeDateList.get(i)) / 1000, "yyyy-MM-dd");
				daysMap.put(timeStr, true);
			}
		}

		if (excludeDateList.size() > 0) {
			for (int i = 0; i < excludeDateList.size(); i++) {
				String timeStr = TimeUtils.longToString(Long.valueOf(excludeDateList.get(i)) / 1000, "yyyy-MM-dd");
				daysMap.put(timeStr, false);
			}
		}

		LogUtil.LuoYiLog().i("日期：" + daysMap.toString());

		builder.updateScheduleDaySet(daysOfWeekList, daysMap, initCol, initRow, calendarSetDateVp.getCurrentItem() % views.length, false);
	}

	/**
	 * The number given at construction selects the action; any value outside 0..3 does nothing.
	 */
	class CalendarSettingOnClick implements View.OnClickListener {
		int number;

		public CalendarSettingOnClick(int num) {
			number = num;
		}

		@Override
		public void onClick(View v) {
			switch (number) {
			case 0:
				// Back returns the rule without calling the setters, so taps made here are not
				// written into it.
				Intent data0 = new Intent();
				data0.putExtra("resultDate", signRuleCalendar);
				setResult(1, data0);
				finish();
				break;
			case 1:
				// Confirm is the only path that stores the edited lists in the rule before
				// returning it.
				signRuleCalendar.setIncludeDaysOfYear(includeDateList);
				signRuleCalendar.setExcludeDaysOfYear(excludeDateList);
				Intent data1 = new Intent();
				data1.putExtra("resultDate", signRuleCalendar);
				// Cancel and confirm both use result code 1, so a caller cannot tell them apart by
				// the code.
				setResult(1, data1);
				finish();
				break;
			case 2:
				calendarSetDateVp.setCurrentItem(calendarSetDateVp.getCurrentItem() - 1);
				break;
			case 3:
				calendarSetDateVp.setCurrentItem(calendarSetDateVp.getCurrentItem() + 1);
				break;
			default:
				break;
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties a static list kept on Constant, which other code shares with this screen.
		Constant.dataNumberList.clear();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first, non-repeated back press sets the result; the event is still passed on to
		// super afterwards.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			Intent data = new Intent();
			data.putExtra("resultDate", signRuleCalendar);
			setResult(1, data);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
