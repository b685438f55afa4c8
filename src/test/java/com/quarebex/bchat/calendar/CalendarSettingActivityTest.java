/*
 * Drives the custom-date calendar screen under Robolectric with a rule built for the current
 * month. It reads the drawn month back from the canvas's circle history and taps cells by
 * position. Helpers turn a year, month and weekday into day numbers, midnight milliseconds and
 * grid columns. workDays and tap share the same 7-column cell geometry, so a day maps to the same
 * cell in both directions. Each calendar test opens the activity, checks what is drawn, then
 * checks the SignRuleCalendar in the result intent; one test drives the weekday screen instead.
 */
package com.quarebex.bchat.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.TextView;

import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.SignRuleCalendar;
import com.quarebex.bchat.TestSession;
import com.quarebex.bchat.Work.WorkSignChooseWeekActivity;
import com.quarebex.bchat.Work.WorkSignChooseWeekActivity_;
import com.quarebex.bchat.calendar.setting.CalendarViewSet;
import com.quarebex.bchat.calendar.widget.CustomViewPagerAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TreeSet;

/**
 * Custom dates of a sign-in rule (WorkSignChooseWeekActivity's "自定义日期"): the month shows the
 * rule's weekdays and its extra and removed days; a tap adds a day off the rule or removes a rule
 * day; "确定" returns the edited rule, back returns it unchanged. A weekday taken out on the screen
 * before drops that weekday's dates.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarSettingActivityTest {

	/**
	 * The current year and 1-based month, read in setUp; every rule and every expectation is built
	 * for this month.
	 */
	private int y, m;

	@Before
	public void setUp() throws Exception {
		// Starts the session's RpcServer and stops it again at once, so no server stays up for
		// these tests.
		TestSession.start().stop();
		Calendar now = Calendar.getInstance();
		y = now.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based, so one is added here to give m in 1..12; the helpers subtract
		// it again before setting a Calendar.
		m = now.get(Calendar.MONTH) + 1;
	}

	/** Day-of-month of the n-th (1-based) given weekday (Calendar.SUNDAY..) of month y-m. */
	private static int nth(int y, int m, int weekday, int n) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(y, m - 1, 1);
		while (c.get(Calendar.DAY_OF_WEEK) != weekday) {
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		// Steps forward from the 1st to the first matching weekday, then adds whole weeks. For
		// example, if the 1st is a Thursday, the first Saturday is the 3rd and n=2 gives the 10th.
		// The result is not checked against the month length, so n stays at 1 or 2 here.
		return c.get(Calendar.DAY_OF_MONTH) + 7 * (n - 1);
	}

	private static long ms(int y, int m, int d) {
		Calendar c = Calendar.getInstance();
		// clear() zeroes the time fields, so the value is local midnight of that day; the include
		// and exclude lists hold values of exactly this form, and the asserts compare them with
		// equals.
		c.clear();
		c.set(y, m - 1, d);
		return c.getTimeInMillis();
	}

	private static int firstColumn(int y, int m) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(y, m - 1, 1);
		// This is the 1st's column in a Sunday-first week: DAY_OF_WEEK is 1 for Sunday, so Sunday
		// gives 0 and Saturday gives 6.
		return c.get(Calendar.DAY_OF_WEEK) - 1;
	}

	/** Mon-Fri, with the first Saturday added and the first Wednesday removed. */
	private SignRuleCalendar rule() {
		SignRuleCalendar r = new SignRuleCalendar();
		// Weekdays are the strings "1" to "5"; the weekday-screen test removes "3" by clicking
		// Wednesday, so Monday is "1".
		r.setDaysOfWeek(new ArrayList<String>(Arrays.asList("1", "2", "3", "4", "5")));
		r.setIncludeDaysOfYear(new ArrayList<Long>(Arrays.asList(ms(y, m, nth(y, m, Calendar.SATURDAY, 1)))));
		r.setExcludeDaysOfYear(new ArrayList<Long>(Arrays.asList(ms(y, m, nth(y, m, Calendar.WEDNESDAY, 1)))));
		return r;
	}

	private CalendarSettingActivity open(SignRuleCalendar r) {
		// The rule travels to the screen as the "ruleDate" extra, and the activity is built as
		// CalendarSettingActivity_.
		Intent i = new Intent(TestSession.app(), CalendarSettingActivity_.class).putExtra("ruleDate", r);
		CalendarSettingActivity a = Robolectric.buildActivity(CalendarSettingActivity_.class, i).setup().get();
		// Runs the work posted to the main looper during setup, so it has finished before views
		// are measured, drawn or tapped.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	@SuppressWarnings("unchecked")
	private static CalendarViewSet shown(CalendarSettingActivity a) {
		ViewPager vp = (ViewPager) a.findViewById(R.id.calendar_set_date_vp);
		CalendarViewSet[] views = ((CustomViewPagerAdapter<CalendarViewSet>) vp.getAdapter()).getAllItems();
		// Page indexes can be larger than the view array, so the current item is mapped onto it
		// modulo its length; for example, with 3 views, page 4 is views[1].
		return views[vp.getCurrentItem() % views.length];
	}

	/** Days of y-m that the view marks as working days (the big green circles). */
	private static TreeSet<Integer> workDays(CalendarViewSet v, int y, int m) {
		// The bitmap canvas's shadow records every drawCircle call with its centre, radius and
		// paint, which the loop below reads back.
		Canvas canvas = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
		v.draw(canvas);
		ShadowLegacyCanvas sc = (ShadowLegacyCanvas) Shadow.extract(canvas);
		int cellW = v.getWidth() / 7;
		// Cells are a seventh of the width wide, and their height is capped at that width. For
		// example, at 700x900 cellW is 100 and height/6 is 150, so rows are 100 high.
		int cell = Math.min(v.getHeight() / 6, cellW);
		TreeSet<Integer> days = new TreeSet<Integer>();
		for (int i = 0; i < sc.getCirclePaintHistoryCount(); i++) {
			ShadowCanvas.CirclePaintHistoryEvent e = sc.getDrawnCircle(i);
			// Only circles with a radius over 6 drawn in this exact green count as work days;
			// smaller or differently coloured circles are skipped.
			if (e.radius > 6 && e.paint.getColor() == 0xff00be3c) {
				// The centre is mapped back to a day: row*7+column gives the grid position, and
				// subtracting the 1st's column gives the day. For example, with the 1st in column
				// 3, a circle at row 1, column 5 gives 7+5-3+1 = day 10.
				days.add((int) (e.centerY / cell) * 7 + (int) (e.centerX / cellW) - firstColumn(y, m) + 1);
			}
		}
		return days;
	}

	/**
	 * Every Monday-to-Friday day of the month, plus extra, minus removed; removal runs last, so a
	 * day that is in both lists ends up out.
	 */
	private static TreeSet<Integer> expectedWorkDays(int y, int m, List<Integer> extra, List<Integer> removed) {
		TreeSet<Integer> days = new TreeSet<Integer>();
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(y, m - 1, 1);
		while (c.get(Calendar.MONTH) == m - 1) {
			int w = c.get(Calendar.DAY_OF_WEEK);
			if (w != Calendar.SATURDAY && w != Calendar.SUNDAY) {
				days.add(c.get(Calendar.DAY_OF_MONTH));
			}
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		days.addAll(extra);
		days.removeAll(removed);
		return days;
	}

	private static void tap(CalendarViewSet v, int y, int m, int day) {
		int cellW = v.getWidth() / 7;
		int cell = Math.min(v.getHeight() / 6, cellW);
		// This reverses workDays's mapping: with the 1st in column 3, day 10 is position 12, which
		// is row 1, column 5, and the touch lands at that cell's centre.
		int pos = firstColumn(y, m) + day - 1;
		float x = (pos % 7 + 0.5f) * cellW;
		float yy = (pos / 7 + 0.5f) * cell;
		long t = SystemClock.uptimeMillis();
		// A DOWN and an UP at the same point, 50 ms apart, make a single tap on the view.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, yy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, yy, 0));
	}

	@Test
	public void tapsAddAndRemoveDaysAndConfirmReturnsThem() {
		int sat1 = nth(y, m, Calendar.SATURDAY, 1), sat2 = nth(y, m, Calendar.SATURDAY, 2);
		int wed1 = nth(y, m, Calendar.WEDNESDAY, 1), thu2 = nth(y, m, Calendar.THURSDAY, 2);
		CalendarSettingActivity a = open(rule());
		assertEquals("自定义日期", ((TextView) a.findViewById(R.id.actionbar_title)).getText().toString());
		assertEquals(y + "年" + m + "月", ((TextView) a.findViewById(R.id.calendar_set_year_month_tv)).getText().toString());
		CalendarViewSet v = shown(a);
		// Before any tap, the view shows Mon-Fri plus the first Saturday and without the first
		// Wednesday, as the rule says.
		assertEquals(expectedWorkDays(y, m, Arrays.asList(sat1), Arrays.asList(wed1)), workDays(v, y, m));

		tap(v, y, m, sat2); // a day off the rule: added
		tap(v, y, m, sat1); // an added day: taken out again
		tap(v, y, m, thu2); // a rule day: removed
		tap(v, y, m, wed1); // a removed rule day: back in
		// After the four taps, sat1 and wed1 are back to the plain weekday pattern, so only sat2
		// is extra and only thu2 is removed.
		assertEquals(expectedWorkDays(y, m, Arrays.asList(sat2), Arrays.asList(thu2)), workDays(v, y, m));

		// The top right button confirms: the screen finishes with result code 1 and puts the
		// edited rule under "resultDate".
		a.findViewById(R.id.back_top_tv_right).performClick();
		assertTrue(a.isFinishing());
		assertEquals(1, shadowOf(a).getResultCode());
		SignRuleCalendar back = (SignRuleCalendar) shadowOf(a).getResultIntent().getSerializableExtra("resultDate");
		assertEquals(Arrays.asList(ms(y, m, sat2)), back.getIncludeDaysOfYear());
		assertEquals(Arrays.asList(ms(y, m, thu2)), back.getExcludeDaysOfYear());
		// Tapping days leaves the weekday list unchanged.
		assertEquals(Arrays.asList("1", "2", "3", "4", "5"), back.getDaysOfWeek());
	}

	@Test
	public void aWeekdayTakenOutOfTheRuleTakesItsDatesWithIt() {
		// The weekday screen, opened with the rule as WorkSignRuleSetting's 工作日期 opens it.
		Intent i = new Intent(TestSession.app(), WorkSignChooseWeekActivity_.class).putExtra("ruleDate", rule());
		WorkSignChooseWeekActivity a = Robolectric.buildActivity(WorkSignChooseWeekActivity_.class, i).setup().get();
		// Clicking Wednesday's row takes "3" out of the weekday list.
		a.findViewById(R.id.choose_week_wednesday_rl).performClick();
		a.findViewById(R.id.back_top_tv_right).performClick();
		// This screen confirms with result code 3, where the calendar screen uses 1.
		assertEquals(3, shadowOf(a).getResultCode());
		SignRuleCalendar back = (SignRuleCalendar) shadowOf(a).getResultIntent().getSerializableExtra("resultDate");
		assertEquals(Arrays.asList("1", "2", "4", "5"), back.getDaysOfWeek());
		assertEquals(new ArrayList<Long>(), back.getExcludeDaysOfYear()); // the removed Wednesday
		// The extra Saturday is not one of the rule's weekdays, so it stays in the include list.
		assertEquals(Arrays.asList(ms(y, m, nth(y, m, Calendar.SATURDAY, 1))), back.getIncludeDaysOfYear());
	}

	@Test
	public void backReturnsTheRuleUnchangedAndTheArrowsPageMonths() {
		CalendarSettingActivity a = open(rule());
		CalendarViewSet v = shown(a);
		// This tapped second Sunday must not survive, because back returns the rule as it was
		// passed in.
		tap(v, y, m, nth(y, m, Calendar.SUNDAY, 2));

		Calendar next = Calendar.getInstance();
		next.set(Calendar.DAY_OF_MONTH, 1);
		next.add(Calendar.MONTH, 1);
		// These are next month's year and 1-based month; December rolls over to January of the
		// following year.
		int ny = next.get(Calendar.YEAR), nm = next.get(Calendar.MONTH) + 1;
		a.findViewById(R.id.calendar_set_next_month_ibtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ny + "年" + nm + "月", ((TextView) a.findViewById(R.id.calendar_set_year_month_tv)).getText().toString());
		// The next month shows the plain Mon-Fri pattern, because the rule's extra and removed
		// days all fall in the current month.
		assertEquals(expectedWorkDays(ny, nm, new ArrayList<Integer>(), new ArrayList<Integer>()),
				workDays(shown(a), ny, nm));

		// The top left button goes back: the result code is still 1, but the rule comes back
		// without the tapped Sunday.
		a.findViewById(R.id.back_top_ib_left).performClick();
		assertEquals(1, shadowOf(a).getResultCode());
		SignRuleCalendar back = (SignRuleCalendar) shadowOf(a).getResultIntent().getSerializableExtra("resultDate");
		assertEquals(Arrays.asList(ms(y, m, nth(y, m, Calendar.SATURDAY, 1))), back.getIncludeDaysOfYear());
		assertEquals(Arrays.asList(ms(y, m, nth(y, m, Calendar.WEDNESDAY, 1))), back.getExcludeDaysOfYear());
	}
}
