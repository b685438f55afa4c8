/*
 * Checks that the record and statistics screens reflect two signs stored by the backend: one
 * sign-in and one sign-out against a rule whose slot starts an hour from now and ends two hours
 * from now. rows() and row() read list items past the pull-to-refresh wrapper. hhmm() formats
 * times the way the screens show them, so expected texts are built from the stored signTime
 * values.
 */
package com.quarebex.bchat.Work;

import static com.quarebex.bchat.Work.SignSteps.LAT;
import static com.quarebex.bchat.Work.SignSteps.LNG;
import static com.quarebex.bchat.Work.SignSteps.at;
import static com.quarebex.bchat.Work.SignSteps.choose;
import static com.quarebex.bchat.Work.SignSteps.fromNow;
import static com.quarebex.bchat.Work.SignSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quarebex.bchat.Main;
import com.quarebex.bchat.R;
import com.quarebex.bchat.TestSession;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import backend.Backend;

/**
 * The attendance screen's 考勤记录 (the day's slots with their signs) and 考勤统计 (the month's
 * working time and its exceptions), computed by the backend from the signs it stored.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkSignRecordTest {
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = SignSteps.backend();
	}

	@After
	public void tearDown() throws Exception {
		SignSteps.tearDown(backend);
	}

	/** The adapter of a list, without the pull-to-refresh header and footer. */
	static Adapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// The pull lists wrap their adapter in a HeaderViewListAdapter; unwrapping makes position
		// 0 the first real row rather than the header.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static View row(ListView list, int position) {
		return rows(list).getView(position, null, list);
	}

	static String hhmm(long t) {
		// HH:mm in the default time zone; e.g. a signTime at 09:05:59 gives 09:05.
		return new SimpleDateFormat("HH:mm").format(new Date(t));
	}

	@Test
	public void theRecordShowsTheDaysSignsAndTheStatisticsTheMonthsTimeAndTheEarlyLeave() throws Exception {
		Main main = SignSteps.logIn("13800000015", "secret1");
		long in = fromNow(3600000L);
		long out = fromNow(7200000L);
		SignSteps.rule(in, out);
		at(LAT, LNG + 0.001, "北京市东城区一号");
		WorkSign sign = SignSteps.openSign(main);
		choose(sign, R.id.llSignIn);
		// The pause keeps the two sign times at least a second apart, which the worked >= 1000
		// check below relies on.
		Thread.sleep(1200);
		choose(sign, R.id.llSignOut);
		// Rows in signs are in storage order: index 0 is the sign-in, index 1 the sign-out.
		JSONObject signIn = backend.table("signs").get(0);
		JSONObject signOut = backend.table("signs").get(1);

		sign.findViewById(R.id.work_sign_history_btn).performClick();
		WorkSignRecordActivity record = TestSession.open(sign, WorkSignRecordActivity.class);
		View slot = row((ListView) record.findViewById(R.id.work_sign_internal_lv), 0);
		// in and out are added to today's midnight to give the slot's clock times shown on the
		// record.
		long midnight = SignSteps.midnight();
		assertEquals("工作时间  " + hhmm(midnight + in) + "~" + hhmm(midnight + out),
				text(slot, R.id.sign_record_work_time_tv));
		assertEquals(hhmm(signIn.getLong("signTime")), text(slot, R.id.sign_record_internal_status_tv));
		assertEquals(hhmm(signOut.getLong("signTime")), text(slot, R.id.sign_record_internal_tv));

		sign.findViewById(R.id.work_sign_time_btn).performClick();
		WorkSignStatisticsActivity stats = TestSession.open(sign, WorkSignStatisticsActivity.class);
		// Only a second or so passes between the two signs, well under a minute, and the
		// statistics show 0小时0分钟.
		long worked = signOut.getLong("signTime") - signIn.getLong("signTime");
		assertTrue(worked >= 1000);
		assertEquals("0小时0分钟", text(stats, R.id.tvWorkTimes));
		// The sign-out came an hour before the slot ends, so it is listed as 早退 with its time,
		// while the sign-in, made before the slot began, has its status row hidden.
		stats.findViewById(R.id.early_view).performClick();
		WorkSignExceptionActivity ex = TestSession.open(stats, WorkSignExceptionActivity.class);
		View day = row((ListView) ex.findViewById(R.id.work_sign_exception_tv), 0);
		View abnormal = row((ListView) day.findViewById(R.id.sign_exception_work_date_lv), 0);
		assertEquals("早退 " + hhmm(signOut.getLong("signTime")),
				text(abnormal, R.id.sign_exception_out_status_tv));
		assertEquals(View.GONE, abnormal.findViewById(R.id.sign_exception_registration_status_ll).getVisibility());
	}
}
