/*
 * Checks the schedule detail screen on a per-test backend: what it shows the owner after a save,
 * editing the text from it, and moving the stored end time. Each test builds the schedule from
 * today's list so that results flow back to that list, then opens the detail from the first row
 * and the editor from the detail's top-right button.
 */
package com.quarebex.bchat.Work.Schedule;

import static com.quarebex.bchat.Work.Schedule.ScheduleSteps.giveBack;
import static com.quarebex.bchat.Work.Schedule.ScheduleSteps.logIn;
import static com.quarebex.bchat.Work.Schedule.ScheduleSteps.rows;
import static com.quarebex.bchat.Work.Schedule.ScheduleSteps.save;
import static com.quarebex.bchat.Work.Schedule.ScheduleSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.quarebex.bchat.R;
import com.quarebex.bchat.TestSession;
import com.quarebex.bchat.widget.PullListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import backend.Backend;

/** Schedule detail on the backend: what it shows its owner, and editing from it. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleDetailTest {

	/**
	 * Started in setUp and stopped in tearDown, giving each test an empty store.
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

	@Test
	public void theOwnerEditsTheScheduleFromItsDetailAndTheDetailAndListShowTheChange() throws Exception {
		// The form is opened from today's list rather than from Main, so giveBack returns to the
		// list that is read again at the end.
		com.quarebex.bchat.Main main = logIn(15);
		main.findViewById(R.id.llTodaySchedules).performClick();
		SchedulesToday today = TestSession.open(main, SchedulesToday.class);
		today.findViewById(R.id.two_top_ib_right).performClick();
		ScheduleNew form = TestSession.open(today, ScheduleNew.class);
		((CheckBox) form.findViewById(R.id.cbEmergency)).setChecked(true);
		save(form, "项目评审");
		giveBack(today, form);
		PullListView lv = (PullListView) today.findViewById(R.id.xListView);
		// Position 1 opens the first schedule row.
		lv.performItemClick(null, 1, 1);
		ScheduleDetail detail = TestSession.open(today, ScheduleDetail.class);

		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// Only the start's day is checked; the end is today at 23:59, the default the form saves
		// when no time is chosen.
		assertTrue(text(detail, R.id.tvTimeInfo).startsWith(day + " "));
		assertTrue(text(detail, R.id.tvTimeInfo).endsWith(" - " + day + " 23:59"));
		assertEquals("项目评审", text(detail, R.id.tvDesc));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.svDesc).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.ll_member).getVisibility());

		View edit = detail.findViewById(R.id.back_top_tv_right);
		assertEquals(View.VISIBLE, edit.getVisibility());
		edit.performClick();
		ScheduleNew editor = TestSession.open(detail, ScheduleNew.class);
		CheckBox urgent = (CheckBox) editor.findViewById(R.id.cbEmergency);
		assertTrue(urgent.isChecked());
		// The urgent flag is kept in the editor but cannot be changed there.
		assertFalse(urgent.isEnabled());
		assertEquals("项目评审", text(editor, R.id.et_content));
		save(editor, "改过的评审");
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		giveBack(detail, editor);
		assertEquals("改过的评审", text(detail, R.id.tvDesc));

		// The detail is finished and handed back so the list reloads and shows the edited text.
		detail.finish();
		giveBack(today, detail);
		assertEquals("[张三的日程|改过的评审]", rows(lv).toString());
	}

	@Test
	public void theOwnerMovesTheEndOfAStoredScheduleFromTheTimeItHas() throws Exception {
		com.quarebex.bchat.Main main = logIn(15);
		main.findViewById(R.id.llTodaySchedules).performClick();
		SchedulesToday today = TestSession.open(main, SchedulesToday.class);
		today.findViewById(R.id.two_top_ib_right).performClick();
		ScheduleNew form = TestSession.open(today, ScheduleNew.class);
		save(form, "周会");
		giveBack(today, form);
		((PullListView) today.findViewById(R.id.xListView)).performItemClick(null, 1, 1);
		ScheduleDetail detail = TestSession.open(today, ScheduleDetail.class);
		detail.findViewById(R.id.back_top_tv_right).performClick();
		ScheduleNew editor = TestSession.open(detail, ScheduleNew.class);
		editor.findViewById(R.id.ivTime).performClick();
		TimeSetting time = TestSession.open(editor, TimeSetting.class);
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// With no time chosen, the stored end is today at 23:59, and the editor shows it as is.
		assertEquals(day + " 23:59", text(time, R.id.endText));

		// the picker opens at the stored end, and only its day is turned, to tomorrow
		time.findViewById(R.id.endText).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		TimePicker clock = (TimePicker) picker.findViewById(R.id.timePicker);
		// The hour and minute are joined as plain integers, so 23 and 59 give "23:59"; a
		// single-digit value would appear without a leading zero.
		assertEquals("23:59", clock.getCurrentHour() + ":" + clock.getCurrentMinute());
		Calendar next = Calendar.getInstance();
		// Calendar.add rolls over month and year, so the last day of a month moves to the first of
		// the next.
		next.add(Calendar.DAY_OF_MONTH, 1);
		((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(next.get(Calendar.YEAR),
				next.get(Calendar.MONTH), next.get(Calendar.DAY_OF_MONTH));
		picker.findViewById(R.id.closeBtn).performClick();
		String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(next.getTime());
		assertEquals(tomorrow + " 23:59", text(time, R.id.endText));
		time.findViewById(R.id.back_top_tv_right).performClick();
		giveBack(editor, time);
		save(editor, "周会");
		giveBack(detail, editor);
		String shown = text(detail, R.id.tvTimeInfo);
		// The text after " - " is the end part of the shown range; "X - Y" yields "Y".
		assertEquals(tomorrow + " 23:59", shown.substring(shown.indexOf(" - ") + 3));
	}
}
