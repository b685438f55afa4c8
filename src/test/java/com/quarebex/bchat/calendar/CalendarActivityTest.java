package com.quarebex.bchat.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.quarebex.bchat.App;
import com.quarebex.bchat.R;
import com.quarebex.bchat.RpcServer;
import com.quarebex.bchat.TestSession;
import com.quarebex.bchat.Work.LocationSignin;
import com.quarebex.bchat.Work.Schedule.ScheduleDetail;
import com.quarebex.bchat.Work.Schedule.ScheduleNew;
import com.quarebex.bchat.Work.TaskCenter.TaskScheduleAct;
import com.quarebex.bchat.calendar.dialog.YearMonthDayDialog;
import com.quarebex.bchat.calendar.widget.CalendarView;
import com.quarebex.bchat.calendar.widget.CustomViewPagerAdapter;
import com.quarebex.bchat.widget.CustomDialog;
import com.quarebex.bchat.widget.PullListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeSet;

/**
 * The schedule calendar (Main's "日程"): the month grid with its day markers, paging months, the
 * year/month picker, the chosen day's list with load more, and opening or deleting a row.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {

	private static final String MONTH = "schedule.selScheduleInAllMouth";
	private static final String DAY = "schedule.selScheduleInListByTime";

	private RpcServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSession.start();
		TestSession.login("1001", "2001", "张三", "v1001");
		App.changeDaoMaster(TestSession.app());
		CalendarActivity.initRefresh = false;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	// ---- fixtures

	private static String ym(Calendar c) {
		return String.format("%04d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
	}

	private static long dayStartSeconds(int y, int m, int d) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(y, m - 1, d);
		return c.getTimeInMillis() / 1000;
	}

	private static String row(String id, int type, String alias, String des) {
		long now = System.currentTimeMillis() / 1000;
		return "{\"scheduleId\":\"" + id + "\",\"scheduleType\":" + type + ",\"ownerId\":1001,\"userAlias\":\""
				+ alias + "\",\"scheduleName\":\"" + des + "\",\"scheduleDes\":\"" + des + "\",\"priority\":1,\"startTime\":" + now
				+ ",\"endTime\":" + (now + 3600) + ",\"createTime\":" + now
				+ ",\"longitude\":121.5,\"latitude\":31.2}";
	}

	private static String page(String... rows) {
		StringBuilder b = new StringBuilder("{\"result\":{\"resultCode\":\"0000\",\"scheduleCenter\":[");
		for (int i = 0; i < rows.length; i++) {
			b.append(i > 0 ? "," : "").append(rows[i]);
		}
		return b.append("]}}").toString();
	}

	private static String marked(String... days) {
		StringBuilder b = new StringBuilder("{\"result\":{\"resultCode\":\"0000\",\"scheduleTotal\":[");
		for (int i = 0; i < days.length; i++) {
			b.append(i > 0 ? "," : "").append('"').append(days[i]).append('"');
		}
		return b.append("]}}").toString();
	}

	private CalendarActivity open() throws Exception {
		CalendarActivity a = Robolectric.buildActivity(CalendarActivity.class,
				new Intent(TestSession.app(), CalendarActivity.class)).setup().get();
		server.await(DAY, 1);
		return a;
	}

	private static PullListView list(CalendarActivity a) {
		return (PullListView) a.findViewById(R.id.pull_schedule_list);
	}

	/** "name|content" of each row as the list shows it. */
	private static List<String> rows(PullListView lv) {
		ListAdapter inner = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < inner.getCount(); i++) {
			View v = inner.getView(i, null, lv);
			out.add(((TextView) v.findViewById(R.id.item_name)).getText() + "|"
					+ ((TextView) v.findViewById(R.id.tvTimeOrContent)).getText());
		}
		return out;
	}

	private static String text(CalendarActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The month view on the pager's current page. */
	@SuppressWarnings("unchecked")
	private static CalendarView shown(CalendarActivity a) {
		ViewPager vp = (ViewPager) a.findViewById(R.id.calendar_date_vp);
		CalendarView[] views = ((CustomViewPagerAdapter<CalendarView>) vp.getAdapter()).getAllItems();
		return views[vp.getCurrentItem() % views.length];
	}

	private static int firstColumn(int y, int m) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(y, m - 1, 1);
		return c.get(Calendar.DAY_OF_WEEK) - 1;
	}

	/** Days of month y-m that the view draws a schedule dot under (the small circles). */
	private static TreeSet<Integer> dots(CalendarView v, int y, int m) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
		v.draw(canvas);
		ShadowLegacyCanvas sc = (ShadowLegacyCanvas) Shadow.extract(canvas);
		int cellW = v.getWidth() / 7;
		int cell = Math.min(v.getHeight() / 6, cellW);
		TreeSet<Integer> days = new TreeSet<Integer>();
		for (int i = 0; i < sc.getCirclePaintHistoryCount(); i++) {
			ShadowCanvas.CirclePaintHistoryEvent e = sc.getDrawnCircle(i);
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
		int pos = firstColumn(y, m) + day - 1;
		float x = (pos % 7 + 0.5f) * cellW;
		float yy = (pos / 7 + 0.5f) * cell;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, yy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, yy, 0));
	}

	private static String weekChar(int y, int m, int d) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(y, m - 1, d);
		return "日一二三四五六".substring(c.get(Calendar.DAY_OF_WEEK) - 1, c.get(Calendar.DAY_OF_WEEK));
	}

	// ---- tests

	@Test
	public void opensOnTodayWithTheMonthsMarkersAndTheDaysSchedules() throws Exception {
		Calendar now = Calendar.getInstance();
		int y = now.get(Calendar.YEAR), m = now.get(Calendar.MONTH) + 1, d = now.get(Calendar.DAY_OF_MONTH);
		server.reply(MONTH, marked(ym(now) + "-03", ym(now) + "-17"));
		server.reply(DAY, page(row("s1", 2, "李四", "周会"), row("s2", 2, "王五", "出差")));

		CalendarActivity a = open();

		assertEquals(ym(now), server.params(MONTH).getString("scheduleMonth"));
		JSONObject day = server.params(DAY);
		assertEquals(dayStartSeconds(y, m, d), day.getLong("scheduleDate"));
		assertEquals(1, day.getInt("pageNum"));
		assertEquals(10, day.getInt("pageCount"));
		assertEquals(y + "年" + m + "月", text(a, R.id.calendar_year_month_tv));
		assertEquals(y + "-" + m + "-" + d + " 星期" + weekChar(y, m, d), text(a, R.id.handler_data_text));
		assertEquals("[李四的日程|周会, 王五的日程|出差]", rows(list(a)).toString());
		assertEquals("[3, 17]", dots(shown(a), y, m).toString());
	}

	@Test
	public void pickingADayLoadsItsListAndTheArrowsPageMonths() throws Exception {
		Calendar now = Calendar.getInstance();
		int y = now.get(Calendar.YEAR), m = now.get(Calendar.MONTH) + 1;
		server.reply(MONTH, marked(ym(now) + "-05"));
		server.reply(DAY, page(row("s1", 2, "李四", "周会")));
		CalendarActivity a = open();

		int pick = now.get(Calendar.DAY_OF_MONTH) == 12 ? 13 : 12;
		server.reply(DAY, page(row("s9", 2, "赵六", "体检")));
		int before = server.count(DAY);
		tapDay(shown(a), y, m, pick);
		server.await(DAY, before + 1);
		assertEquals(dayStartSeconds(y, m, pick), server.params(DAY).getLong("scheduleDate"));
		assertEquals(y + "-" + m + "-" + pick + " 星期" + weekChar(y, m, pick), text(a, R.id.handler_data_text));
		assertEquals("[赵六的日程|体检]", rows(list(a)).toString());

		// ▶: next month, its markers and the same day of it
		Calendar next = (Calendar) now.clone();
		next.set(Calendar.DAY_OF_MONTH, 1);
		next.add(Calendar.MONTH, 1);
		int ny = next.get(Calendar.YEAR), nm = next.get(Calendar.MONTH) + 1;
		server.reply(MONTH, marked(ym(next) + "-08", ym(next) + "-09"));
		int months = server.count(MONTH);
		before = server.count(DAY);
		a.findViewById(R.id.calendar_next_month_ibtn).performClick();
		server.await(DAY, before + 1);
		assertEquals(months + 1, server.count(MONTH));
		assertEquals(ym(next), server.params(MONTH).getString("scheduleMonth"));
		assertEquals(ny + "年" + nm + "月", text(a, R.id.calendar_year_month_tv));
		assertEquals(dayStartSeconds(ny, nm, pick), server.params(DAY).getLong("scheduleDate"));
		assertEquals("[8, 9]", dots(shown(a), ny, nm).toString());

		// ◀ twice: the month before the current one
		Calendar prev = (Calendar) now.clone();
		prev.set(Calendar.DAY_OF_MONTH, 1);
		prev.add(Calendar.MONTH, -1);
		months = server.count(MONTH);
		a.findViewById(R.id.calendar_pre_month_ibtn).performClick();
		server.await(MONTH, months + 1);
		a.findViewById(R.id.calendar_pre_month_ibtn).performClick();
		server.await(MONTH, months + 2);
		assertEquals(ym(prev), server.params(MONTH).getString("scheduleMonth"));
		assertEquals(prev.get(Calendar.YEAR) + "年" + (prev.get(Calendar.MONTH) + 1) + "月",
				text(a, R.id.calendar_year_month_tv));
	}

	@Test
	public void aFullPageOffersLoadMoreWhichAppendsTheNextPage() throws Exception {
		Calendar now = Calendar.getInstance();
		server.reply(MONTH, marked());
		String[] ten = new String[10];
		for (int i = 0; i < 10; i++) {
			ten[i] = row("s" + i, 2, "人" + i, "事" + i);
		}
		server.reply(DAY, page(ten));
		CalendarActivity a = open();
		PullListView lv = list(a);
		assertEquals(10, rows(lv).size());

		server.reply(DAY, page(row("s10", 2, "人10", "事10"), row("s11", 2, "人11", "事11")));
		ListAdapter all = lv.getAdapter();
		View footer = all.getView(all.getCount() - 1, null, lv);
		int before = server.count(DAY);
		footer.performClick();
		server.await(DAY, before + 1);
		assertEquals(2, server.params(DAY).getInt("pageNum"));
		List<String> shown = rows(lv);
		assertEquals(12, shown.size());
		assertEquals("人11的日程|事11", shown.get(11));

		// a short page was the last one: the footer offers nothing more
		footer.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before + 1, server.count(DAY));
		assertEquals(ym(now), server.params(MONTH).getString("scheduleMonth"));
	}

	@Test
	public void comingBackToTheCalendarReloadsThePickedDay() throws Exception {
		Calendar now = Calendar.getInstance();
		int y = now.get(Calendar.YEAR), m = now.get(Calendar.MONTH) + 1;
		server.reply(MONTH, marked());
		server.reply(DAY, page(row("s1", 2, "李四", "周会")));
		org.robolectric.android.controller.ActivityController<CalendarActivity> c = Robolectric.buildActivity(
				CalendarActivity.class, new Intent(TestSession.app(), CalendarActivity.class)).setup();
		server.await(DAY, 1);
		int pick = now.get(Calendar.DAY_OF_MONTH) == 15 ? 16 : 15;
		tapDay(shown(c.get()), y, m, pick);
		server.await(DAY, 2);

		// e.g. back from a detail where the schedule was edited
		server.reply(DAY, page(row("s1", 2, "李四", "改过的周会")));
		int months = server.count(MONTH), days = server.count(DAY);
		c.pause().resume();
		server.await(MONTH, months + 1);
		server.await(DAY, days + 1);
		assertEquals(dayStartSeconds(y, m, pick), server.params(DAY).getLong("scheduleDate"));
		assertEquals(y + "-" + m + "-" + pick + " 星期" + weekChar(y, m, pick), text(c.get(), R.id.handler_data_text));
		assertEquals("[李四的日程|改过的周会]", rows(list(c.get())).toString());
	}

	@Test
	public void theYearMonthPickerMovesTheCalendarToThePickedMonth() throws Exception {
		server.reply(MONTH, marked());
		server.reply(DAY, page());
		CalendarActivity a = open();

		Calendar target = Calendar.getInstance();
		target.set(Calendar.DAY_OF_MONTH, 1);
		target.add(Calendar.MONTH, 14);
		int ty = target.get(Calendar.YEAR), tm = target.get(Calendar.MONTH) + 1;
		a.findViewById(R.id.calendar_year_month_tv).performClick();
		YearMonthDayDialog dialog = (YearMonthDayDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((DatePicker) dialog.findViewById(R.id.month_day_content_dp)).updateDate(ty, tm - 1, 1);
		int months = server.count(MONTH);
		dialog.findViewById(R.id.year_sure_btn).performClick();
		server.await(MONTH, months + 1);

		assertFalse(dialog.isShowing());
		assertEquals(ym(target), server.params(MONTH).getString("scheduleMonth"));
		assertEquals(ty + "年" + tm + "月", text(a, R.id.calendar_year_month_tv));
	}

	@Test
	public void rowsOpenTheirScreensAndPlusOpensNewScheduleForTheDay() throws Exception {
		Calendar now = Calendar.getInstance();
		server.reply(MONTH, marked());
		server.reply(DAY, page(row("s1", 2, "李四", "周会"), row("77", 3, "王五", "任务"), row("s5", 5, "赵六", "签到")));
		CalendarActivity a = open();
		PullListView lv = list(a);

		// position 0 is the pull header
		lv.performItemClick(null, 1, 1);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(ScheduleDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("s1", detail.getStringExtra("scheduleId"));

		lv.performItemClick(null, 2, 2);
		Intent task = shadowOf(a).getNextStartedActivity();
		assertEquals(TaskScheduleAct.class.getName(), task.getComponent().getClassName());
		assertEquals(77L, task.getLongExtra("taskId", 0));

		lv.performItemClick(null, 3, 3);
		Intent sign = shadowOf(a).getNextStartedActivity();
		assertEquals(LocationSignin.class.getName(), sign.getComponent().getClassName());
		assertEquals(121.5, sign.getDoubleExtra("dyLong", 0), 0.0001);
		assertEquals(31.2, sign.getDoubleExtra("dyLat", 0), 0.0001);

		a.findViewById(R.id.two_top_ib_right).performClick();
		Intent add = shadowOf(a).getNextStartedActivity();
		assertEquals(ScheduleNew.class.getName(), add.getComponent().getClassName());
		assertEquals(now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-"
				+ now.get(Calendar.DAY_OF_MONTH), add.getStringExtra("date"));
	}

	@Test
	public void longPressDeletesAScheduleAfterConfirming() throws Exception {
		server.reply(MONTH, marked());
		server.reply(DAY, page(row("s1", 2, "李四", "周会"), row("77", 3, "王五", "任务"), row("s2", 2, "赵六", "体检")));
		CalendarActivity a = open();
		PullListView lv = list(a);

		// a task row cannot be deleted here
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(a.getFragmentManager().findFragmentByTag("calendar"));

		server.reply("schedule.delSchedule", "{\"result\":{\"resultCode\":\"0001\",\"message\":\"无权删除\"}}");
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 3, 3);
		shadowOf(Looper.getMainLooper()).idle();
		CustomDialog confirm = (CustomDialog) a.getFragmentManager().findFragmentByTag("calendar");
		assertEquals("您确定删除吗？",
				((TextView) confirm.getDialog().findViewById(R.id.content_textview)).getText().toString());
		confirm.getDialog().findViewById(R.id.right_button).performClick();
		server.await("schedule.delSchedule", 1);
		JSONObject sent = server.params("schedule.delSchedule").getJSONObject("schedule");
		assertEquals("s2", sent.getString("scheduleId"));
		assertEquals(1001, sent.getInt("ownerId"));
		assertEquals("无权删除", ShadowToast.getTextOfLatestToast());
		assertEquals(3, rows(lv).size());

		server.reply("schedule.delSchedule", "{\"result\":{\"resultCode\":\"0000\",\"message\":\"删除成功\"}}");
		server.reply(DAY, page(row("s1", 2, "李四", "周会"), row("77", 3, "王五", "任务")));
		int months = server.count(MONTH);
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 3, 3);
		shadowOf(Looper.getMainLooper()).idle();
		confirm = (CustomDialog) a.getFragmentManager().findFragmentByTag("calendar");
		confirm.getDialog().findViewById(R.id.right_button).performClick();
		server.await("schedule.delSchedule", 2);
		server.await(MONTH, months + 1);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals("[李四的日程|周会, 任务：任务|]", rows(lv).toString());
	}
}
