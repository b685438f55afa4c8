/*
 * Drives the new-schedule form through its time, reminder and share-range screens on a backend
 * that each test starts fresh, then saves and reopens the stored schedule's editor to check that
 * the choices came back. Each step clicks a control, takes the started screen with follow or
 * TestSession.open, and hands its result back to the caller with giveBack before the caller is
 * used again. The share-range helpers build every list row anew from the adapter, so what they
 * read reflects the adapter's current ticks.
 */
package com.quarebex.bchat.Work.Schedule;

import static com.quarebex.bchat.Work.Schedule.ScheduleSteps.giveBack;
import static com.quarebex.bchat.Work.Schedule.ScheduleSteps.logIn;
import static com.quarebex.bchat.Work.Schedule.ScheduleSteps.newFromMain;
import static com.quarebex.bchat.Work.Schedule.ScheduleSteps.save;
import static com.quarebex.bchat.Work.Schedule.ScheduleSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.quarebex.bchat.Main;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.ShareResult;
import com.quarebex.bchat.TestSession;
import com.quarebex.bchat.Work.WorkGroupActivity;
import com.quarebex.bchat.widget.PullListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import backend.Backend;

/**
 * What new schedule stores after its choice screens, on the backend: time and reminder
 * (TimeSetting with NoticeTimeStart) and the share range (ShareRange's department ticks), seen
 * again in the stored schedule's editor; a schedule shared with the work circle is posted there.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleChoicesTest {

	/**
	 * Started in setUp and stopped in tearDown, so no stored schedule carries over from one test
	 * to the next.
	 */
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestSession.backend();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** Opens the screen that a click on `control` of `from` starts. */
	private static <T extends Activity> T follow(Activity from, int control, Class<T> c) throws Exception {
		from.findViewById(control).performClick();
		return TestSession.open(from, c);
	}

	/** Saves the form (from Main) and opens the stored schedule's editor: today's list, detail, "编辑". */
	private static ScheduleNew storedEditor(Main main, ScheduleNew form, String des) throws Exception {
		// The form is saved from Main, so giveBack must return to main before today's list can be
		// opened from it.
		save(form, des);
		giveBack(main, form);
		SchedulesToday today = follow(main, R.id.llTodaySchedules, SchedulesToday.class);
		((PullListView) today.findViewById(R.id.xListView)).performItemClick(null, 1, 1);
		ScheduleDetail detail = TestSession.open(today, ScheduleDetail.class);
		return follow(detail, R.id.back_top_tv_right, ScheduleNew.class);
	}

	/**
	 * Sets both date and time in the picker dialog that the field's click shows. The checks before
	 * and after fail the test if that click showed no dialog or if closeBtn leaves it open.
	 */
	private static void pick(TimeSetting t, int field, Calendar day, int hour, int minute) {
		t.findViewById(field).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		((DatePicker) d.findViewById(R.id.datePicker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
				day.get(Calendar.DAY_OF_MONTH));
		TimePicker tp = (TimePicker) d.findViewById(R.id.timePicker);
		tp.setCurrentHour(hour);
		tp.setCurrentMinute(minute);
		d.findViewById(R.id.closeBtn).performClick();
		assertFalse(d.isShowing());
	}

	private static ListView rangeList(ShareRange s) {
		return (ListView) s.findViewById(R.id.sharerange_list);
	}

	private static View rangeRow(ShareRange s, int position) {
		ListView lv = rangeList(s);
		// No convertView is passed, so each call inflates a new row; a click on it, and a later
		// ticks call, act on the adapter's present state rather than on a stale view.
		return lv.getAdapter().getView(position, null, lv);
	}

	/**
	 * Joins each row's department text with "✓ " when its ivSelect is selected and " " otherwise,
	 * then trims the trailing space. Rows A and B with only B ticked give "A " + "B✓ ", trimmed to
	 * "A B✓".
	 */
	private static String ticks(ShareRange s) {
		ListAdapter ad = rangeList(s).getAdapter();
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < ad.getCount(); i++) {
			View row = rangeRow(s, i);
			b.append(((TextView) row.findViewById(R.id.tvDepart)).getText())
					.append(row.findViewById(R.id.ivSelect).isSelected() ? "✓ " : " ");
		}
		return b.toString().trim();
	}

	@Test
	public void timeAndReminderChosenInTimeSettingAreStored() throws Exception {
		Main main = logIn(15);
		ScheduleNew a = newFromMain(main);
		Calendar day = Calendar.getInstance();
		// Calendar.MONTH counts from zero, hence the +1; month index 2 and day 5 become "03" and
		// "05", matching the editor's yyyy-MM-dd display.
		String today = String.format("%04d-%02d-%02d", day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1,
				day.get(Calendar.DAY_OF_MONTH));

		TimeSetting t = follow(a, R.id.ivTime, TimeSetting.class);
		assertEquals("不提醒", text(t, R.id.noticeText));
		NoticeTimeStart n = follow(t, R.id.noticeText, NoticeTimeStart.class);
		RadioGroup group = (RadioGroup) n.findViewById(R.id.radiobutton_notice);
		// A new schedule starts with the radio button tagged "1" checked.
		assertEquals(group.findViewWithTag("1").getId(), group.getCheckedRadioButtonId());
		group.check(group.findViewWithTag("4").getId());
		giveBack(t, n);
		// The label is read from the radio button itself, so the check does not depend on its
		// wording.
		String reminder = ((RadioButton) group.findViewWithTag("4")).getText().toString();
		assertEquals(reminder, text(t, R.id.noticeText));

		// a start after the end is refused
		pick(t, R.id.startText, day, 9, 30);
		// An end of 08:05 before a start of 09:30 on the same day must be refused on confirm, with
		// a toast and the screen left open.
		pick(t, R.id.endText, day, 8, 5);
		t.findViewById(R.id.back_top_tv_right).performClick();
		assertEquals("开始时间不能大于结束时间", ShadowToast.getTextOfLatestToast());
		assertFalse(t.isFinishing());
		// Moving the end to 10:45 makes the range valid, so the same confirm now finishes the
		// screen.
		pick(t, R.id.endText, day, 10, 45);
		t.findViewById(R.id.back_top_tv_right).performClick();
		giveBack(a, t);
		// The reminder icon on the form shows once a reminder other than the default is chosen.
		assertEquals(View.VISIBLE, a.findViewById(R.id.ivNotice).getVisibility());

		ScheduleNew stored = storedEditor(main, a, "评审");
		assertEquals(View.VISIBLE, stored.findViewById(R.id.ivNotice).getVisibility());
		TimeSetting again = follow(stored, R.id.ivTime, TimeSetting.class);
		assertEquals(today + " 09:30", text(again, R.id.startText));
		assertEquals(today + " 10:45", text(again, R.id.endText));
		assertEquals(reminder, text(again, R.id.noticeText));
	}

	@Test
	public void departmentTicksDecideTheShareRangeThatIsStored() throws Exception {
		Main main = logIn(15);
		ScheduleNew a = newFromMain(main);
		ShareRange s = follow(a, R.id.ivShare, ShareRange.class);
		// Rows 0 to 4 are the work circle, colleagues, the department heading and two departments;
		// none is ticked at first.
		assertEquals("工作圈 同事 部门 研发部 市场部", ticks(s));

		rangeRow(s, 3).findViewById(R.id.rlBack).performClick();
		rangeRow(s, 4).findViewById(R.id.rlBack).performClick();
		assertEquals("工作圈 同事 部门 研发部✓ 市场部✓", ticks(s));
		// un-ticking a department takes it out of the range
		rangeRow(s, 3).findViewById(R.id.rlBack).performClick();
		rangeRow(s, 4).findViewById(R.id.rlBack).performClick();
		rangeRow(s, 4).findViewById(R.id.rlBack).performClick();
		assertEquals("工作圈 同事 部门 研发部 市场部✓", ticks(s));
		s.findViewById(R.id.back_top_tv_right).performClick();
		// The result intent's ShareResult carries one user-list entry and one name for the single
		// ticked department.
		ShareResult r = (ShareResult) shadowOf(s).getResultIntent().getSerializableExtra("shareResult");
		assertEquals("[12]", r.shareUserList.toString());
		assertEquals("[市场部]", r.selectName.toString());
		giveBack(a, s);

		// the stored schedule's range, shown read-only to its editor
		ScheduleNew stored = storedEditor(main, a, "季度会");
		ShareRange ro = follow(stored, R.id.ivShare, ShareRange.class);
		// Opened from a stored schedule, the range has no confirm button, and the click below
		// leaves every tick as it was.
		assertEquals(View.GONE, ro.findViewById(R.id.back_top_tv_right).getVisibility());
		assertEquals("工作圈 同事 部门 研发部 市场部✓", ticks(ro));
		rangeRow(ro, 3).findViewById(R.id.rlBack).performClick();
		assertEquals("工作圈 同事 部门 研发部 市场部✓", ticks(ro));
	}

	@Test
	public void aScheduleSharedWithTheWorkCircleIsPostedThereAndOpensForColleagues() throws Exception {
		Main main = logIn(15);
		ScheduleNew a = newFromMain(main);
		ShareRange s = follow(a, R.id.ivShare, ShareRange.class);
		// Row 0 is the work circle; ticking it alone is what posts the schedule to the circle
		// feed.
		rangeRow(s, 0).findViewById(R.id.rlBack).performClick();
		assertEquals("工作圈✓ 同事 部门 研发部 市场部", ticks(s));
		s.findViewById(R.id.back_top_tv_right).performClick();
		giveBack(a, s);
		save(a, "全员大会");
		giveBack(main, a);

		// A second account opens the work circle, so the post is checked as another user sees it.
		Main wang = ScheduleSteps.switchTo(main, 17);
		WorkGroupActivity circle = follow(wang, R.id.rlGroup, WorkGroupActivity.class);
		ListView feed = (ListView) circle.findViewById(R.id.listview_workgroup);
		// A ListView with headers wraps its adapter, so position getHeaderViewsCount() is the
		// first post rather than a header.
		View post = feed.getAdapter().getView(feed.getHeaderViewsCount(), null, feed);
		assertEquals("全员大会", ((TextView) post.findViewById(R.id.work_group_boxdes_tv)).getText().toString());
		post.findViewById(R.id.work_group_box_ll).performClick();
		ScheduleDetail detail = TestSession.open(circle, ScheduleDetail.class);
		assertEquals("全员大会", text(detail, R.id.tvDesc));
		// Someone who does not own the schedule gets no edit button on its detail.
		assertEquals(View.GONE, detail.findViewById(R.id.back_top_tv_right).getVisibility());
	}
}
