/*
 * Tests the three set-up screens that TaskNew opens for a result: the time screen, the people
 * screen and the auditor chooser. open() taps a row on TaskNew and builds the requested screen
 * from the intent TaskNew started. The tests never return to TaskNew; each screen's result code
 * and extras are read straight from its shadow. A Backend is started before each test and stopped
 * after it.
 */
package com.quarebex.bchat.Work.TaskCenter;

import static com.quarebex.bchat.Work.TaskCenter.TaskFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;

import com.quarebex.bchat.Contacts.SelectContactsActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.AuditorUser;
import com.quarebex.bchat.TestSession;
import com.quarebex.bchat.Work.Schedule.NoticeTime;
import com.quarebex.bchat.widget.UISwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import backend.Backend;

/** What TaskNew opens to set a task's time (NTaskSetTime), people (NTaskPeople) and auditor (ChooseAuditor). */
@RunWith(RobolectricTestRunner.class)
public class TaskTimePeopleTest {
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = start();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** The screen a new task's row opens, started as TaskNew starts it. */
	private <T extends Activity> T open(TaskNew t, int row, Class<T> type) throws Exception {
		click(t.findViewById(row));
		// Building from TaskNew's own intent gives the screen the same extras it gets in the app.
		return Robolectric.buildActivity(type, shadowOf(t).getNextStartedActivityForResult().intent).setup().get();
	}

	@Test
	public void theTimeScreenRefusesThePastAndAnIncompleteReminder() throws Exception {
		NTaskSetTime screen = open(newTask(logIn(ZHANG)), R.id.ivTime, NTaskSetTime.class);
		// text(view, id) is given the view itself, which works because View.findViewById returns
		// the view when its own id matches.
		String start = text(screen.findViewById(R.id.tvStartTime), R.id.tvStartTime);
		click(screen.findViewById(R.id.rlStartTime));
		Dialog picker = ShadowDialog.getLatestDialog();
		Calendar past = Calendar.getInstance();
		// A date two days back is set on the picker, and the picker's closeBtn confirms it.
		past.add(Calendar.DAY_OF_MONTH, -2);
		((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(past.get(Calendar.YEAR), past.get(Calendar.MONTH),
				past.get(Calendar.DAY_OF_MONTH));
		click(picker.findViewById(R.id.closeBtn));
		assertEquals("对不起，不能使用月光宝盒回到过去！", ShadowToast.getTextOfLatestToast());
		// The refused date leaves the start time label as it was.
		assertEquals(start, text(screen.findViewById(R.id.tvStartTime), R.id.tvStartTime));

		((UISwitchButton) screen.findViewById(R.id.sb)).setChecked(true);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.llNoticeSet).getVisibility());
		click(screen.findViewById(R.id.back_top_tv_right));
		assertEquals("请设置提醒频率", ShadowToast.getTextOfLatestToast());
		((CheckBox) screen.findViewById(R.id.cbMon)).setChecked(true);
		((CheckBox) screen.findViewById(R.id.cbWed)).setChecked(true);
		click(screen.findViewById(R.id.back_top_tv_right));
		assertEquals("请设置提醒时间", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());

		click(screen.findViewById(R.id.rlNoticeTime));
		Dialog clock = ShadowDialog.getLatestDialog();
		((TimePicker) clock.findViewById(R.id.timePicker)).setCurrentHour(9);
		((TimePicker) clock.findViewById(R.id.timePicker)).setCurrentMinute(5);
		click(clock.findViewById(R.id.closeBtn));
		click(screen.findViewById(R.id.back_top_tv_right));
		// The screen finishes with result code 21, and scheduleNotice is 1 because the reminder
		// switch is on.
		assertEquals(21, shadowOf(screen).getResultCode());
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals(1, result.getIntExtra("scheduleNotice", 0));
		assertEquals(Arrays.asList("1", "3"), result.getStringArrayListExtra("scheduleNoticeArray"));
		assertEquals("09:05", result.getStringExtra("noticeTimeStr"));
	}

	@Test
	public void theWarningTimeComesFromNoticeTimeAndAnEditedTaskKeepsItsTimes() throws Exception {
		NTaskSetTime screen = open(newTask(logIn(ZHANG)), R.id.ivTime, NTaskSetTime.class);
		click(screen.findViewById(R.id.rlWarnTime));
		ShadowActivity.IntentForResult req = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(NoticeTime.class.getName(), req.intent.getComponent().getClassName());
		// Stands in for NoticeTime by answering with result code 41 and NoticeId 3. The screen
		// shows the label for that id and returns the same id as noticeTime.
		shadowOf(screen).receiveResult(req.intent, 41, new Intent().putExtra("NoticeId", 3));
		assertEquals("结束前5分钟", text(screen.findViewById(R.id.tvWarnTime), R.id.tvWarnTime));
		click(screen.findViewById(R.id.back_top_tv_right));
		assertEquals(3, shadowOf(screen).getResultIntent().getIntExtra("noticeTime", 0));

		// The time of a task being edited stays as it is.
		Intent edit = new Intent(TestSession.app(), NTaskSetTime.class).putExtra("taskId", 7L)
				.putExtra("taskStartTime", text(screen.findViewById(R.id.tvStartTime), R.id.tvStartTime))
				.putExtra("taskEndTime", text(screen.findViewById(R.id.tvEndTime), R.id.tvEndTime))
				.putStringArrayListExtra("scheduleNoticeArray", new ArrayList<String>());
		NTaskSetTime locked = Robolectric.buildActivity(NTaskSetTime.class, edit).setup().get();
		assertFalse(locked.findViewById(R.id.rlStartTime).isClickable());
		assertFalse(locked.findViewById(R.id.rlEndTime).isClickable());
		assertFalse(locked.findViewById(R.id.sb).isEnabled());
	}

	@Test
	public void theAdministratorAuditsHisOwnTaskAndPicksItsLeader() throws Exception {
		NTaskPeople screen = open(newTask(logIn(ZHANG)), R.id.ivPeople, NTaskPeople.class);
		// The settle lets the auditor lookup finish before the labels are read.
		TestSession.settle();
		// No one else audits for the company's administrator: he does.
		assertEquals("张三", text(screen.findViewById(R.id.tvAuditor), R.id.tvAuditor));
		assertEquals("张三", text(screen.findViewById(R.id.tvLeader), R.id.tvLeader));
		click(screen.findViewById(R.id.rlLeader));
		ShadowActivity.IntentForResult req = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(SelectContactsActivity.class.getName(), req.intent.getComponent().getClassName());
		// The leader is picked in single-selection mode.
		assertEquals("single", req.intent.getStringExtra("type"));
		shadowOf(screen).receiveResult(req.intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("selectFriendId", new ArrayList<String>(Arrays.asList("17"))));
		// The picker returns only the id "17", and the screen turns it into a display name.
		assertEquals("王五", text(screen.findViewById(R.id.tvLeader), R.id.tvLeader));
		click(screen.findViewById(R.id.back_top_tv_right));
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals(Arrays.asList("17"), result.getStringArrayListExtra("leader"));
		assertEquals("15", ((AuditorUser) result.getSerializableExtra("auditorUser")).friendId);
		// The user, auditing only, takes part as a member.
		assertEquals(Arrays.asList("15"), result.getStringArrayListExtra("taskMembers"));
	}

	@Test
	public void chooseAuditorListsTheCompanysAdministrators() throws Exception {
		// The login sets the current user and company; ChooseAuditor is then opened with no
		// extras.
		logIn(WANG);
		ChooseAuditor choose = Robolectric.buildActivity(ChooseAuditor.class,
				new Intent(TestSession.app(), ChooseAuditor.class)).setup().get();
		TestSession.settle();
		ListView names = (ListView) choose.findViewById(R.id.lvAuditors);
		// Exactly one administrator is listed.
		assertEquals(1, names.getAdapter().getCount());
		assertEquals("张三", text(names.getAdapter().getView(0, null, names), R.id.choose_auditor_Name_tv));
		// Picking the item sets the result to that administrator as an AuditorUser with friendId
		// "15".
		names.performItemClick(names.getAdapter().getView(0, null, names), 0, 0);
		assertEquals("15", ((AuditorUser) shadowOf(choose).getResultIntent().getSerializableExtra("auditorUser")).friendId);
	}
}
