/*
 * Robolectric tests that log in with TestSession and then click Main's entry views, reading each
 * started intent through shadowOf(main) to check which activity class the click opens. Each test
 * gets a fresh backend in setUp, which is stopped in tearDown. For the two "new" entries, the test
 * also replays a RESULT_OK into Main with receiveResult and checks the follow-up screen Main
 * starts from its result handling.
 */
package com.quarebex.bchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.CheckBox;

import com.quarebex.bchat.Work.Schedule.ScheduleNew;
import com.quarebex.bchat.Work.Schedule.SchedulesToday;
import com.quarebex.bchat.Work.TaskCenter.TaskCenter_;
import com.quarebex.bchat.Work.TaskCenter.TaskNew;
import com.quarebex.bchat.Work.TaskCenter.TaskTodayActivity;
import com.quarebex.bchat.calendar.CalendarActivity;
import com.quarebex.bchat.db.biz.DbActionBiz;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import backend.Backend;

/**
 * Main's ways into the tasks ("任务", today's tasks, the quick menu's new task) and the schedules
 * ("日程", today's schedules, the popup's new schedule).
 */
@RunWith(RobolectricTestRunner.class)
public class MainEntriesTest {

	/**
	 * Created per test by TestSession.backend() and stopped in tearDown, so no test sees another's
	 * server.
	 */
	private Backend backend;
	private Main main;

	@Before
	public void setUp() throws Exception {
		backend = TestSession.backend();
		// The cast holds only if the login lands on Main; both tests drive that instance.
		main = (Main) TestSession.logIn("13800000015", "secret1");
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void mainOpensTheTaskCentreTodaysTasksAndNewTask() throws Exception {
		// The login's Main fetched the table of who may do what to a task.
		assertTrue(DbActionBiz.getInstance().getCount() > 0);

		main.findViewById(R.id.rlTask).performClick();
		// getNextStartedActivity removes the intent it returns, so each assertion sees only what
		// the click just before it started.
		assertEquals(TaskCenter_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.llTodayTask).performClick();
		assertEquals(TaskTodayActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// The quick menu's "new task".
		((CheckBox) main.findViewById(R.id.cbShowMenu)).setChecked(true);
		// Checking the box is followed by idling the main looper, so posted UI work runs before
		// the menu's item is looked up and clicked.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.menuChoose).findViewById(R.id.llNewTask).performClick();
		ShadowActivity.IntentForResult add = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(TaskNew.class.getName(), add.intent.getComponent().getClassName());
		// The same intent is passed back to receiveResult below, so Main's result handling sees
		// the request code 53 that it used when starting TaskNew.
		assertEquals(53, add.requestCode);
		// a created task takes the user to the task centre
		shadowOf(main).receiveResult(add.intent, Activity.RESULT_OK, null);
		assertEquals(TaskCenter_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mainOpensTheCalendarTodaysSchedulesAndNewSchedule() throws Exception {

		main.findViewById(R.id.rlSchedule).performClick();
		assertEquals(CalendarActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.llTodaySchedules).performClick();
		assertEquals(SchedulesToday.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Called directly instead of through the popup's view; the started-for-result intent is
		// read the same way as the task case.
		main.onNewSchedule();
		ShadowActivity.IntentForResult add = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(ScheduleNew.class.getName(), add.intent.getComponent().getClassName());
		// a saved schedule takes the user to the schedule centre
		shadowOf(main).receiveResult(add.intent, Activity.RESULT_OK, null);
		assertEquals(CalendarActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
