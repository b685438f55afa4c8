/*
 * Exercises the schedule calendar reached from Main's tile with 张三 logged in, using ScheduleSteps
 * to follow started activities, save schedules and read list rows. Markers are read by drawing the
 * current month view onto a Robolectric canvas and mapping each small circle's centre back to a
 * day number. Taps go the other way, from a day number to the centre of its cell. Both mappings
 * use seven columns of width/7 and rows of height min(height/6, width/7), with Sunday in the first
 * column. comeBack() runs after adding schedules and before the calendar is checked, so the
 * refreshed markers and list are the ones read.
 */
package com.quarebex.bchat.calendar;

import static com.quarebex.bchat.Work.Schedule.ScheduleSteps.comeBack;
import static com.quarebex.bchat.Work.Schedule.ScheduleSteps.follow;
import static com.quarebex.bchat.Work.Schedule.ScheduleSteps.logIn;
import static com.quarebex.bchat.Work.Schedule.ScheduleSteps.rows;
import static com.quarebex.bchat.Work.Schedule.ScheduleSteps.save;
import static com.quarebex.bchat.Work.Schedule.ScheduleSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.quarebex.bchat.Main;
import com.quarebex.bchat.R;
import com.quarebex.bchat.TestSession;
import com.quarebex.bchat.Work.Schedule.ScheduleDetail;
import com.quarebex.bchat.Work.Schedule.ScheduleNew;
import com.quarebex.bchat.calendar.dialog.YearMonthDayDialog;
import com.quarebex.bchat.calendar.widget.CalendarView;
import com.quarebex.bchat.calendar.widget.CustomViewPagerAdapter;
import com.quarebex.bchat.widget.CustomDialog;
import com.quarebex.bchat.widget.PullListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.TreeSet;

import backend.Backend;

/**
 * The schedule calendar (Main's "日程") on the backend: a schedule made from its "+" for the
 * picked day is marked on that day and listed under it, months page with their own markers, a
 * full day offers load more, and a long press deletes.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestSession.backend();
		// A static field, so it is set before every test to start each one from the same value.
		CalendarActivity.initRefresh = false;
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	// ---- fixtures

	/** The calendar, from Main's "日程". */
	private static ActivityController<CalendarActivity> calendar() throws Exception {
		// Logs in as user 15 and opens the calendar from Main's schedule tile.
		Main main = logIn(15);
		main.findViewById(R.id.rlSchedule).performClick();
		return follow(main, CalendarActivity.class);
	}

	/** Saves a schedule from the calendar's "+" (for the picked day). */
	private static void add(CalendarActivity a, String text) throws Exception {
		// The "+" opens the new-schedule form for the picked day; save() fills it with the text
		// and submits it.
		a.findViewById(R.id.two_top_ib_right).performClick();
		save(TestSession.open(a, ScheduleNew.class), text);
	}

	private static PullListView list(CalendarActivity a) {
		return (PullListView) a.findViewById(R.id.pull_schedule_list);
	}

	/** The month view on the pager's current page. */
	@SuppressWarnings("unchecked")
	private static CalendarView shown(CalendarActivity a) {
		ViewPager vp = (ViewPager) a.findViewById(R.id.calendar_date_vp);
		// The pager reuses a fixed set of month views, so the current item is taken modulo their
		// count; e.g. item 1001 with 3 views is view 2.
		CalendarView[] views = ((CustomViewPagerAdapter<CalendarView>) vp.getAdapter()).getAllItems();
		return views[vp.getCurrentItem() % views.length];
	}

	private static int firstColumn(int y, int m) {
		Calendar c = Calendar.getInstance();
		// clear() drops the current time so only the date is set; DAY_OF_WEEK - 1 puts Sunday in
		// column 0, e.g. a month starting on a Wednesday gives 3.
		c.clear();
		c.set(y, m - 1, 1);
		return c.get(Calendar.DAY_OF_WEEK) - 1;
	}

	/** Days of month y-m that the view draws a schedule dot under (the small circles). */
	private static TreeSet<Integer> dots(CalendarView v, int y, int m) {
		// The view is drawn onto a bitmap canvas whose shadow records every circle with its centre
		// and radius.
		Canvas canvas = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
		v.draw(canvas);
		ShadowLegacyCanvas sc = (ShadowLegacyCanvas) Shadow.extract(canvas);
		int cellW = v.getWidth() / 7;
		int cell = Math.min(v.getHeight() / 6, cellW);
		TreeSet<Integer> days = new TreeSet<Integer>();
		for (int i = 0; i < sc.getCirclePaintHistoryCount(); i++) {
			ShadowCanvas.CirclePaintHistoryEvent e = sc.getDrawnCircle(i);
			// Only circles with a radius under a quarter of the cell count as dots. A centre in
			// column 2, row 1 of a month starting on Wednesday gives 1*7 + 2 - 3 + 1 = day 7.
			if (e.radius < cell / 4f) {
				int col = (int) (e.centerX / cellW);
				int r = (int) (e.centerY / cell);
				days.add(r * 7 + col - firstColumn(y, m) + 1);
			}
		}
		return days;
	}

	private static void tapDay(CalendarView v, int y, int m, int day) {
		int cellW = v.getWidth() / 7;
		int cell = Math.min(v.getHeight() / 6, cellW);
		// pos is the day's cell index in the grid; e.g. day 12 in a month starting on Wednesday is
		// pos 14, which is column 0, row 2, and the touch lands at the centre of that cell.
		int pos = firstColumn(y, m) + day - 1;
		float x = (pos % 7 + 0.5f) * cellW;
		float yy = (pos / 7 + 0.5f) * cell;
		long t = SystemClock.uptimeMillis();
		// A DOWN and an UP 50 ms apart at the same point make one tap on the view.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, yy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, yy, 0));
	}

	private static String weekChar(int y, int m, int d) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(y, m - 1, d);
		// The one-character weekday name, 日 for Sunday, indexed by DAY_OF_WEEK - 1.
		return "日一二三四五六".substring(c.get(Calendar.DAY_OF_WEEK) - 1, c.get(Calendar.DAY_OF_WEEK));
	}

	// ---- tests

	@Test
	public void aScheduleMadeForThePickedDayIsMarkedListedAndCoversTheWholeDay() throws Exception {
		Calendar now = Calendar.getInstance();
		int y = now.get(Calendar.YEAR), m = now.get(Calendar.MONTH) + 1;
		ActivityController<CalendarActivity> c = calendar();
		CalendarActivity a = c.get();
		assertEquals(y + "年" + m + "月", text(a, R.id.calendar_year_month_tv));
		assertEquals("[]", dots(shown(a), y, m).toString());

		// Picks 12, or 13 when today is the 12th, so the tap always selects a day other than
		// today.
		int pick = now.get(Calendar.DAY_OF_MONTH) == 12 ? 13 : 12;
		tapDay(shown(a), y, m, pick);
		TestSession.settle();
		// The header shows the picked date without zero padding, followed by its weekday; the
		// form's date extra uses the same unpadded form.
		assertEquals(y + "-" + m + "-" + pick + " 星期" + weekChar(y, m, pick), text(a, R.id.handler_data_text));
		a.findViewById(R.id.two_top_ib_right).performClick();
		ScheduleNew form = TestSession.open(a, ScheduleNew.class);
		assertEquals(y + "-" + m + "-" + pick, form.getIntent().getStringExtra("date"));
		((CheckBox) form.findViewById(R.id.cbEmergency)).setChecked(true);
		save(form, "周会");
		assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());

		comeBack(c);
		// After returning, the view draws exactly one dot, on the picked day, and the list holds
		// the one schedule.
		assertEquals("[" + pick + "]", dots(shown(a), y, m).toString());
		assertEquals("[张三的日程|周会]", rows(list(a)).toString());
		// The schedule sits at adapter position 1, after position 0 that the list puts before its
		// rows; its priority marker shows because cbEmergency was checked.
		View row = list(a).getAdapter().getView(1, null, list(a));
		assertEquals(View.VISIBLE, row.findViewById(R.id.priorityBtn).getVisibility());
		list(a).performItemClick(null, 1, 1);
		ScheduleDetail detail = TestSession.open(a, ScheduleDetail.class);
		String day = String.format("%04d-%02d-%02d", y, m, pick);
		// A schedule made from the calendar spans the whole picked day, 00:00 to 23:59, with
		// zero-padded dates here.
		assertEquals(day + " 00:00 - " + day + " 23:59", text(detail, R.id.tvTimeInfo));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.back_top_tv_right).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.ll_member).getVisibility());

		// another day lists nothing
		tapDay(shown(a), y, m, pick + 1);
		TestSession.settle();
		// pick + 1 is 13 or 14, a valid day in every month, and it has no schedule.
		assertEquals("[]", rows(list(a)).toString());
	}

	@Test
	public void theArrowsAndTheYearMonthPickerPageMonthsWithTheirOwnMarkers() throws Exception {
		Calendar next = Calendar.getInstance();
		// Day 1 is set before adding a month so that a date such as the 31st cannot roll over by
		// two months.
		next.set(Calendar.DAY_OF_MONTH, 1);
		next.add(Calendar.MONTH, 1);
		int ny = next.get(Calendar.YEAR), nm = next.get(Calendar.MONTH) + 1;
		ActivityController<CalendarActivity> c = calendar();
		CalendarActivity a = c.get();

		a.findViewById(R.id.calendar_next_month_ibtn).performClick();
		TestSession.settle();
		assertEquals(ny + "年" + nm + "月", text(a, R.id.calendar_year_month_tv));
		tapDay(shown(a), ny, nm, 8);
		TestSession.settle();
		add(a, "体检");
		comeBack(c);
		// The new schedule marks day 8 of next month only.
		assertEquals("[8]", dots(shown(a), ny, nm).toString());
		assertEquals("[张三的日程|体检]", rows(list(a)).toString());

		Calendar now = Calendar.getInstance();
		// Going back a month shows the current month with no dots, since markers belong to their
		// own month.
		a.findViewById(R.id.calendar_pre_month_ibtn).performClick();
		TestSession.settle();
		int y = now.get(Calendar.YEAR), m = now.get(Calendar.MONTH) + 1;
		assertEquals(y + "年" + m + "月", text(a, R.id.calendar_year_month_tv));
		assertEquals("[]", dots(shown(a), y, m).toString());

		// the picker jumps to the month of the schedule
		a.findViewById(R.id.calendar_year_month_tv).performClick();
		// The picker is set to next month (DatePicker counts months from zero, hence nm - 1) and
		// confirmed; the dialog closes and the calendar lands on that month with its day-8 dot.
		YearMonthDayDialog dialog = (YearMonthDayDialog) ShadowDialog.getLatestDialog();
		((DatePicker) dialog.findViewById(R.id.month_day_content_dp)).updateDate(ny, nm - 1, 1);
		dialog.findViewById(R.id.year_sure_btn).performClick();
		TestSession.settle();
		assertFalse(dialog.isShowing());
		assertEquals(ny + "年" + nm + "月", text(a, R.id.calendar_year_month_tv));
		assertEquals("[8]", dots(shown(a), ny, nm).toString());
	}

	@Test
	public void aFullDayOffersLoadMoreWhichAppendsTheRest() throws Exception {
		ActivityController<CalendarActivity> c = calendar();
		CalendarActivity a = c.get();
		// Twelve schedules on the picked day, more than the ten the first page shows.
		for (int i = 0; i < 12; i++) {
			add(a, "事" + i);
		}
		comeBack(c);
		PullListView lv = list(a);
		assertEquals(10, rows(lv).size());

		ListAdapter all = lv.getAdapter();
		// The footer is the adapter's last item; clicking it loads the next page and appends the
		// remaining two.
		View footer = all.getView(all.getCount() - 1, null, lv);
		footer.performClick();
		TestSession.settle();
		assertEquals(12, rows(lv).size());
		// a short page was the last one: the footer offers nothing more
		footer.performClick();
		TestSession.settle();
		assertEquals(12, rows(lv).size());
	}

	@Test
	public void longPressDeletesAfterConfirmingAndTheLastOneTakesTheMarker() throws Exception {
		Calendar now = Calendar.getInstance();
		int y = now.get(Calendar.YEAR), m = now.get(Calendar.MONTH) + 1, d = now.get(Calendar.DAY_OF_MONTH);
		ActivityController<CalendarActivity> c = calendar();
		CalendarActivity a = c.get();
		add(a, "周会");
		add(a, "体检");
		comeBack(c);
		PullListView lv = list(a);
		assertEquals("[" + d + "]", dots(shown(a), y, m).toString());

		// Each pass long-presses the first schedule at position 1, confirms in the dialog tagged
		// "calendar" and checks that one fewer remains: first 1, then 0.
		for (int left = 1; left >= 0; left--) {
			lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
			TestSession.settle();
			CustomDialog confirm = (CustomDialog) a.getFragmentManager().findFragmentByTag("calendar");
			assertEquals("您确定删除吗？",
					((TextView) confirm.getDialog().findViewById(R.id.content_textview)).getText().toString());
			confirm.getDialog().findViewById(R.id.right_button).performClick();
			TestSession.settle();
			assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
			assertEquals(left, rows(lv).size());
		}
		// With the last schedule gone, the day loses its dot.
		assertEquals("[]", dots(shown(a), y, m).toString());
	}

}
