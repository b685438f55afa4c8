/*
 * A date picker that shows months as pages in a ViewPager. A tapped date, or today through the
 * right button, is returned to the caller as result code 1 with year, month and day extras. The
 * date is also stored in preferences, and then the activity closes with a fade. The previous and
 * next buttons move the pager one page, while calendar callbacks update the header and show the
 * today button whenever the shown date is not today.
 */
package com.quarebex.bchat.Work;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarebex.bchat.Login.RankActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.calendar.doim.CalendarViewBuilder;
import com.quarebex.bchat.calendar.doim.CustomDate;
import com.quarebex.bchat.calendar.widget.CalendarView;
import com.quarebex.bchat.calendar.widget.CalendarViewPagerLisenter;
import com.quarebex.bchat.calendar.widget.CustomViewPagerAdapter;
import com.quarebex.bchat.utils.PreferenceUtil;
import com.quarebex.bchat.utils.TimeCalculate;
import com.quarebex.bchat.utils.TimeUtils;

import java.util.Calendar;

public class WorkCalendar extends Activity {
	private TextView yearMonthTv;
	private ViewPager dateVp;
	private CalendarViewBuilder builder = new CalendarViewBuilder();
	/**
	 * These are built by builder in initView and handed to the pager adapter in setViewPager.
	 */
	private CalendarView views[];
	private ImageButton preMonthIbtn, nextMonthIbtn,top_imagebutton1,rightBtn;
	private TextView actionbar_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, or Android throws an AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.work_calendar);
		initView();
	}

	/**
	 * 初始化视图
	 */
	private LinearLayout date_show_layout;
	public void initView() {
		date_show_layout = (LinearLayout) findViewById(R.id.date_show_layout);
		actionbar_title = (TextView) findViewById(R.id.actionbar_title);
		actionbar_title.setText("选择日期");

		preMonthIbtn = (ImageButton) findViewById(R.id.work_sign_pre_month_ibtn);
		nextMonthIbtn = (ImageButton) findViewById(R.id.work_sign_next_month_ibtn);
		top_imagebutton1 = (ImageButton) findViewById(R.id.ranklist_top_ib_left);
		rightBtn = (ImageButton) findViewById(R.id.ranklist_top_ib_right);
		// Tapping this layout closes the picker without setting a result.
		date_show_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, R.anim.back_alpha_out);
			}
		});
		
		// Calendar.MONTH is zero-based, so adding 1 gives the 1-based month that intentTime
		// stores, for example 2 becomes 3.
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				int y = c.get(Calendar.YEAR);
				int m = c.get(Calendar.MONTH) + 1;
				int d = c.get(Calendar.DATE);
				intentTime(y, m, d);
			}
		});

		yearMonthTv = (TextView) findViewById(R.id.work_sign_year_month_tv);
		dateVp = (ViewPager) findViewById(R.id.work_sign_calendar_vp);
		// This must run before setViewPager, which wraps this array in the adapter.
		views = builder.createMassCalendarViews(WorkCalendar.this, 5,
				new WorkSignDateListener(), 1);
		preMonthIbtn.setOnClickListener(new WorkSignClickListener(0));
		nextMonthIbtn.setOnClickListener(new WorkSignClickListener(1));
		top_imagebutton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.back_alpha_out);
            }
        });
		setViewPager();
	}

	/**
	 * 显示年月，非今天时显示右侧按钮
	 */
	public void setShowDateViewText(int year, int month, int day) {
		yearMonthTv.setText(year + "年" + month + "月");
		String time = TimeUtils.TimeChangeStr(year, month ,day);
		String strTime = TimeUtils.getTimeymd();
		// Both sides are formatted strings for the same day, so the button shows only when the
		// displayed date differs from today.
		if(!time.equals(strTime)){
			rightBtn.setVisibility(View.VISIBLE);
		}else{
			rightBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * The Intent only carries the result data, because setResult does not start RankActivity.
	 * Saving mYear, mMonth and mDay makes the last pick readable after this screen closes.
	 */
	public void intentTime(int year, int month, int day) {
		Intent intent = new Intent(WorkCalendar.this, RankActivity.class);
		intent.putExtra("year", year);
		intent.putExtra("month", month);
		intent.putExtra("day", day);
		PreferenceUtil.putInt("mYear", year);
		PreferenceUtil.putInt("mMonth", month);
		PreferenceUtil.putInt("mDay", day);
		setResult(1, intent);
		finish();
		overridePendingTransition(0, R.anim.back_alpha_out);
	}

	/**
	 * 设置ViewPager
	 */
	private void setViewPager() {
		CustomViewPagerAdapter<CalendarView> viewPagerAdapter = new CustomViewPagerAdapter<CalendarView>(
				views);
		dateVp.setAdapter(viewPagerAdapter);
		// Starting far from page 0 leaves room to move back as well as forward; one tap on
		// previous goes from page 498 to 497.
		dateVp.setCurrentItem(498);
		dateVp.setOnPageChangeListener(new CalendarViewPagerLisenter(this,
				viewPagerAdapter));

	}

	/**
	 * 日历上一个月，下一个。0代表上一个月,1代表下一个
	 */
	class WorkSignClickListener implements View.OnClickListener {
		/**
		 * 0 moves back one page and 1 moves forward one page. Any other value does nothing.
		 */
		int number;

		public WorkSignClickListener(int number) {
			this.number = number;
		}

		@Override
		public void onClick(View v) {
			switch (number) {
			case 0:
				dateVp.setCurrentItem(dateVp.getCurrentItem() - 1);
				break;
			case 1:
				dateVp.setCurrentItem(dateVp.getCurrentItem() + 1);
				break;
			default:
				break;
			}
		}
	}

	class WorkSignDateListener implements CalendarView.CallBack {

		@Override
		public void onMesureCellHeight(int cellSpace) {
		}

		@Override
		public void clickDate(CustomDate date, int col, int row) {
			setShowDateViewText(date.year, date.month, date.day);
			intentTime(date.year, date.month, date.day);
		}

		@Override
		public void changeDate(CustomDate date) {
			setShowDateViewText(date.year, date.month, date.day);
		}

		@Override
		public void initDate(CustomDate date) {
			// The month passed here is one less than the CustomDate month, which is 1-based like
			// the month intentTime receives.
			TimeCalculate.componentDayToTimestamp(date.year, date.month - 1,
					date.day);

		}
	}

	/**
	 * Unlike the other exits, this starts RankActivity afresh instead of returning a result. Its
	 * public View-parameter form fits an android:onClick handler.
	 */
	public void OnClickTopLeft(View view) {
		Intent intent = new Intent(WorkCalendar.this, RankActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(0, R.anim.back_alpha_out);
	}

	public void OnClickTopRight(View view) {

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Finishing here, before super handles the key, lets the custom fade animation apply
			// to the back press.
			finish();
			overridePendingTransition(0, R.anim.back_alpha_out);
		}
		return super.onKeyDown(keyCode, event);
	}
}
