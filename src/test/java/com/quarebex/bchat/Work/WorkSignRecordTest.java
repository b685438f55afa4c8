package com.quarebex.bchat.Work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quarebex.bchat.App;
import com.quarebex.bchat.HttpController.WorkSignController;
import com.quarebex.bchat.Other.BaiduMapActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.RpcServer;
import com.quarebex.bchat.TestSession;
import com.quarebex.bchat.calendar.widget.CalendarView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * What the attendance screen's lower buttons open: today's outings (外出) with a person's outings
 * and an outing's detail, the record (考勤记录) of a day, and the month statistics (考勤统计) with
 * their exceptions and out records.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkSignRecordTest {
	private RpcServer server;
	private long now;
	private long midnight;

	@Before
	public void setUp() throws Exception {
		server = TestSession.start();
		TestSession.login("101", "7", "张三", "v101");
		TestSession.app().getSharedPreferences("CompanyId", 0).edit().putString("CompanyId", "7").commit();
		// The controller singleton keeps the first screen that asked for it: start each test afresh.
		Field instance = WorkSignController.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		now = System.currentTimeMillis();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		midnight = c.getTimeInMillis();
	}

	@After
	public void tearDown() {
		server.stop();
		App.changeDaoMaster(TestSession.app());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The adapter of a list, without the pull-to-refresh header and footer. */
	static Adapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static View row(ListView list, int position) {
		return rows(list).getView(position, null, list);
	}

	static String hhmm(long t, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(t));
	}

	@Test
	public void todaysOutingsLeadToAPersonsOutingsAndAnOutingsDetail() throws Exception {
		TestSession.contact(102L, "李四", "v102", 1L, "销售部");
		long t1 = now - 3600000L;
		server.reply("getSignOutsByCompany", "{\"result\":{\"status\":\"SUCCESS\",\"data\":["
				+ "{\"signOutTime\":\"" + t1 + "\",\"address\":\"客户A\",\"empId\":\"102\"},"
				+ "{\"signOutTime\":\"" + now + "\",\"address\":\"客户B\",\"empId\":\"999\"}]}}");
		WorkSignOutList list = Robolectric.buildActivity(WorkSignOutList_.class, new Intent()).setup().get();
		server.await("getSignOutsByCompany", 1);
		JSONObject params = server.params("getSignOutsByCompany");
		assertEquals(midnight, params.getLong("day"));
		assertEquals(1, params.getInt("pageNo"));
		assertEquals("7", params.getString("companyId"));
		assertEquals("今日外出", text(list, R.id.actionbar_title));

		ListView outList = (ListView) list.findViewById(R.id.out_list);
		assertEquals(2, rows(outList).getCount());
		View first = row(outList, 0);
		assertEquals("李四", text(first, R.id.out_tv_name));
		assertEquals("客户A", text(first, R.id.out_tv_address));
		assertEquals(hhmm(t1, "HH:mm:ss"), text(first, R.id.out_tv_time));
		// A colleague missing from the contacts starts a contacts sync; the row stays, unnamed.
		assertEquals("", text(row(outList, 1), R.id.out_tv_name));
		server.await("user.SelFriendMemberList", 1);

		// Another day is picked on the calendar, and 今日 brings today back.
		list.findViewById(R.id.date_show_layout).performClick();
		Intent calendar = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(WorkCalendar.class.getName(), calendar.getComponent().getClassName());
		Calendar yesterday = Calendar.getInstance();
		yesterday.setTimeInMillis(midnight - 86400000L + 3600000L);
		Intent picked = new Intent().putExtra("year", yesterday.get(Calendar.YEAR))
				.putExtra("month", yesterday.get(Calendar.MONTH) + 1).putExtra("day", yesterday.get(Calendar.DAY_OF_MONTH));
		shadowOf(list).receiveResult(calendar, 1, picked);
		server.await("getSignOutsByCompany", 2);
		assertEquals(hhmm(yesterday.getTimeInMillis(), "yyyy-MM-dd"), text(list, R.id.actionbar_title));
		assertEquals(hhmm(yesterday.getTimeInMillis(), "yyyy-MM-dd"),
				hhmm(server.params("getSignOutsByCompany").getLong("day"), "yyyy-MM-dd"));
		assertEquals(View.VISIBLE, list.findViewById(R.id.ranklist_top_ib_right).getVisibility());
		list.findViewById(R.id.ranklist_top_ib_right).performClick();
		server.await("getSignOutsByCompany", 3);
		assertEquals(midnight, server.params("getSignOutsByCompany").getLong("day"));
		assertEquals("今日外出", text(list, R.id.actionbar_title));

		first = row(outList, 0);
		first.findViewById(R.id.out_list_toplayout).performClick();
		Intent personIntent = shadowOf(list).getNextStartedActivity();
		assertEquals(WorkSignOutPersonList_.class.getName(), personIntent.getComponent().getClassName());
		assertEquals("102", personIntent.getStringExtra("userid"));

		server.reply("getSignOutsByEmployee", "{\"result\":{\"status\":\"SUCCESS\",\"data\":["
				+ "{\"outSideTime\":\"" + t1 + "\",\"signAddress\":\"客户A\",\"longitude\":\"121.5\","
				+ "\"latitude\":\"31.2\",\"signOutId\":77,\"content\":\"拜访\",\"imgs\":[]}]}}");
		WorkSignOutPersonList person = Robolectric.buildActivity(WorkSignOutPersonList_.class, personIntent)
				.setup().get();
		server.await("getSignOutsByEmployee", 1);
		assertEquals("李四的外出记录", text(person, R.id.actionbar_title));
		params = server.params("getSignOutsByEmployee");
		assertEquals("102", params.getString("empId"));
		assertEquals(midnight, params.getLong("day"));
		ListView personList = (ListView) person.findViewById(R.id.out_person_list);
		assertEquals(1, rows(personList).getCount());
		View outing = row(personList, 0);
		assertEquals("客户A", text(outing, R.id.adress_textview));
		assertEquals(hhmm(t1, "yyyy-MM-dd HH:mm:ss"), text(outing, R.id.time_textview));
		assertTrue(!person.isLoading());

		outing.findViewById(R.id.out_person_toplayout).performClick();
		Intent detailIntent = shadowOf(person).getNextStartedActivity();
		assertEquals("outAttendance", detailIntent.getStringExtra("Identification"));
		assertEquals(77L, detailIntent.getLongExtra("proofId", 0));

		server.reply("getSignOut", "{\"result\":{\"status\":\"SUCCESS\",\"data\":{\"signAddress\":\"客户A\","
				+ "\"outSideTime\":" + t1 + ",\"longitude\":121.5,\"latitude\":31.2,\"content\":\"拜访客户\","
				+ "\"imgs\":[\"http://img/o1.jpg\"]}}}");
		WorkSignOutAttendDetail detail = Robolectric.buildActivity(WorkSignOutAttendDetail_.class, detailIntent)
				.setup().get();
		server.await("getSignOut", 1);
		assertEquals(77L, server.params("getSignOut").getLong("signOutId"));
		assertEquals(midnight, server.params("getSignOut").getLong("targetDay"));
		assertEquals("外出详情", text(detail, R.id.actionbar_title));
		assertEquals("客户A", text(detail, R.id.work_sign_detail_location_hint_tv));
		assertEquals("拜访客户", text(detail, R.id.work_sign_detail_prove_tv));
		assertEquals(hhmm(t1, "yyyy-MM-dd HH:mm"), text(detail, R.id.work_sign_detail_time_hint_tv));
		detail.findViewById(R.id.work_sign_detail_layout_rl).performClick();
		Intent map = shadowOf(detail).getNextStartedActivity();
		assertEquals(BaiduMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("31.2", map.getStringExtra("latitude"));
		assertEquals("121.5", map.getStringExtra("longitude"));
	}

	@Test
	public void aPersonsOutingsWithoutDataShowTheNetworkMessage() throws Exception {
		server.reply("getSignOutsByEmployee", "{\"result\":{\"status\":\"ERROR\",\"data\":null}}");
		Intent intent = new Intent().putExtra("name", "欧阳小明明").putExtra("userid", "102")
				.putExtra("longTimeOther", midnight);
		WorkSignOutPersonList person = Robolectric.buildActivity(WorkSignOutPersonList_.class, intent).setup().get();
		server.await("getSignOutsByEmployee", 1);
		assertEquals("欧阳小...的外出记录", text(person, R.id.actionbar_title));
		assertEquals("网络连接失败，请检查网络", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertTrue(!person.isLoading());
	}

	@Test
	public void theRecordShowsTodayAndThenATappedDay() throws Exception {
		server.reply("getSignListByDay", "{\"result\":{\"status\":\"SUCCESS\",\"data\":[{\"signInTimeSetting\":32400000,"
				+ "\"signOutTimeSetting\":64800000,\"signInTime\":" + (now - 60000L) + ",\"signOutTime\":0}]}}");
		server.reply("getSignOutsByEmployee", "{\"result\":{\"status\":\"SUCCESS\",\"data\":[{\"signAddress\":\"客户A\","
				+ "\"outSideTime\":" + now + ",\"signOutId\":78,\"longitude\":121.5,\"latitude\":31.2}]}}");
		WorkSignRecordActivity record = Robolectric.buildActivity(WorkSignRecordActivity.class, new Intent())
				.setup().get();
		server.await("getSignListByDay", 1);
		server.await("getSignOutsByEmployee", 1);
		assertEquals("101", server.params("getSignListByDay").getString("empId"));
		assertEquals(midnight, server.params("getSignListByDay").getLong("day"));
		assertEquals(100, server.params("getSignOutsByEmployee").getInt("pageSize"));

		ListView internal = (ListView) record.findViewById(R.id.work_sign_internal_lv);
		View slot = row(internal, 0);
		assertEquals("工作时间  09:00~18:00", text(slot, R.id.sign_record_work_time_tv));
		assertEquals(hhmm(now - 60000L, "HH:mm"), text(slot, R.id.sign_record_internal_status_tv));
		ListView outs = (ListView) record.findViewById(R.id.attendance_record_out_lv);
		assertEquals("客户A", text(row(outs, 0), R.id.attendance_out_number_tv));
		outs.performItemClick(row(outs, 0), 0, 0);
		Intent detail = shadowOf(record).getNextStartedActivity();
		assertEquals(WorkSignOutAttendDetail_.class.getName(), detail.getComponent().getClassName());
		assertEquals(78L, detail.getLongExtra("proofId", 0));

		// A tap on a day of the month in view reloads both lists for that day.
		CalendarView month = shownCalendar(record);
		int cellW = month.getWidth() / 7;
		int cellH = Math.min(month.getHeight() / 6, cellW);
		tap(month, cellW * 3 + cellW / 2, cellH * 2 + cellH / 2);
		server.await("getSignListByDay", 2);
		server.await("getSignOutsByEmployee", 2);
		String shown = text(record, R.id.work_sign_record_data_text);
		long day = new SimpleDateFormat("yyyy-M-d").parse(shown.split(" ")[0]).getTime();
		assertEquals(day, server.params("getSignListByDay").getLong("day"));
		assertEquals(day, server.params("getSignOutsByEmployee").getLong("day"));
		assertTrue(shown.contains("星期"));
	}

	static CalendarView shownCalendar(WorkSignRecordActivity record) {
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) record
				.findViewById(R.id.work_sign_record_calendar_vp);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page instanceof CalendarView && page.getWidth() > 0 && page.getLeft() == pager.getScrollX()) {
				return (CalendarView) page;
			}
		}
		throw new AssertionError("no month shown");
	}

	static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theStatisticsShowTheMonthAndLeadToExceptionsAndOutRecords() throws Exception {
		server.reply("getMonthDuration", "{\"result\":{\"status\":\"SUCCESS\",\"data\":{\"monthDuration\":5400000}}}");
		WorkSignStatisticsActivity stats = Robolectric.buildActivity(WorkSignStatisticsActivity.class, new Intent())
				.setup().get();
		server.await("getMonthDuration", 1);
		assertEquals("1小时30分钟", text(stats, R.id.tvWorkTimes));
		Calendar first = Calendar.getInstance();
		first.setTimeInMillis(midnight);
		first.set(Calendar.DAY_OF_MONTH, 1);
		String month = server.params("getMonthDuration").getString("month");
		assertEquals(first.getTimeInMillis() / 86400000L, Long.parseLong(month) / 86400000L);

		// 考勤异常: a late sign-in with its proof, and a missing sign-out.
		long lateAt = midnight + 9 * 3600000L + 20 * 60000L;
		server.reply("getAbnormalSignList", "{\"result\":{\"status\":\"SUCCESS\",\"data\":[{\"dateTime\":" + midnight
				+ ",\"workList\":\"[{\\\"workStartTime\\\":32400000,\\\"workEndTime\\\":64800000,\\\"signInTime\\\":"
				+ lateAt + ",\\\"signOutTime\\\":-1,\\\"signInProofId\\\":55}]\"}]}}");
		stats.findViewById(R.id.early_view).performClick();
		Intent exIntent = shadowOf(stats).getNextStartedActivity();
		assertEquals(WorkSignExceptionActivity.class.getName(), exIntent.getComponent().getClassName());
		assertEquals(first.getTimeInMillis() / 1000L, exIntent.getLongExtra("date", 0));
		WorkSignExceptionActivity ex = Robolectric.buildActivity(WorkSignExceptionActivity.class, exIntent)
				.setup().get();
		server.await("getAbnormalSignList", 1);
		assertEquals(first.getTimeInMillis(), server.params("getAbnormalSignList").getLong("month"));
		ListView days = (ListView) ex.findViewById(R.id.work_sign_exception_tv);
		View dayRow = row(days, 0);
		assertTrue(text(dayRow, R.id.sign_exception_work_date_tv).startsWith(hhmm(midnight, "yyyy-MM-dd") + " 星期"));
		ListView slots = (ListView) dayRow.findViewById(R.id.sign_exception_work_date_lv);
		View slot = row(slots, 0);
		assertEquals("工作时间 09:00~18:00", text(slot, R.id.sign_exception_work_time_tv));
		assertEquals("迟到 09:20", text(slot, R.id.sign_exception_registration_status_tv));
		assertEquals("未签退", text(slot, R.id.sign_exception_out_status_tv));
		slot.findViewById(R.id.sign_exception_registration_iv).performClick();
		Intent proof = shadowOf(ex).getNextStartedActivity();
		assertEquals("attendanceCertificate", proof.getStringExtra("Identification"));
		assertEquals(55L, proof.getLongExtra("proofId", 0));
		server.reply("getSignProof", "{\"result\":{\"status\":\"SUCCESS\",\"data\":{\"signAddress\":\"总部\","
				+ "\"outSideTime\":" + lateAt + ",\"longitude\":116.4,\"latitude\":39.9,\"content\":\"路上堵车\"}}}");
		WorkSignOutAttendDetail detail = Robolectric.buildActivity(WorkSignOutAttendDetail_.class, proof).setup().get();
		server.await("getSignProof", 1);
		assertEquals(55L, server.params("getSignProof").getLong("signProofId"));
		assertEquals("考勤详情", text(detail, R.id.actionbar_title));
		assertEquals("路上堵车", text(detail, R.id.work_sign_detail_prove_tv));

		// 外出记录 of the month.
		server.reply("getSignOutsideDetailByUserId", "{\"result\":{\"status\":\"SUCCESS\",\"data\":[{\"outSideTime\":"
				+ now + ",\"signAddress\":\"客户B\",\"longitude\":121.5,\"latitude\":31.2,\"signOutId\":79}]}}");
		stats.findViewById(R.id.out_view).performClick();
		Intent outIntent = shadowOf(stats).getNextStartedActivity();
		assertEquals(WorkSignOutRecord.class.getName(), outIntent.getComponent().getClassName());
		WorkSignOutRecord outs = Robolectric.buildActivity(WorkSignOutRecord.class, outIntent).setup().get();
		server.await("getSignOutsideDetailByUserId", 1);
		JSONObject params = server.params("getSignOutsideDetailByUserId");
		assertEquals(1, params.getInt("pageNum"));
		assertEquals(first.getTimeInMillis() + "", params.getString("monthDate"));
		ListView outList = (ListView) outs.findViewById(R.id.statistics_list);
		View outRow = row(outList, 0);
		assertEquals("客户B", text(outRow, R.id.adress_textview));
		assertEquals(hhmm(now, "yyyy-MM-dd HH:mm"), text(outRow, R.id.time_textview));
		outList.performItemClick(outRow, 1, 0);
		Intent outDetail = shadowOf(outs).getNextStartedActivity();
		assertEquals("outAttendance", outDetail.getStringExtra("Identification"));
		assertEquals(79L, outDetail.getLongExtra("proofId", 0));
	}
}
