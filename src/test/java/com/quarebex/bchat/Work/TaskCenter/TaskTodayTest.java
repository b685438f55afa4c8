/*
 * Tests the today's-task screen opened from Main, and Main's two task counters, against a Backend
 * started fresh for each test. Tasks are created as ZHANG through TaskFixture and then viewed by
 * LI. Logging in again gives a new Main, which shows counters reflecting what has changed since.
 */
package com.quarebex.bchat.Work.TaskCenter;

import static com.quarebex.bchat.Work.TaskCenter.TaskFixture.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.quarebex.bchat.Main;
import com.quarebex.bchat.R;
import com.quarebex.bchat.TestSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import backend.Backend;

/** Today's tasks (Main's llTodayTask → TaskTodayActivity) and Main's task counters. */
@RunWith(RobolectricTestRunner.class)
public class TaskTodayTest {
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = start();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	private TaskTodayActivity today(Main main) throws Exception {
		// Clearing the recorded started activities makes sure the activity TestSession.open picks
		// up is the one this click started.
		shadowOf(main).clearNextStartedActivities();
		click(main.findViewById(R.id.llTodayTask));
		return TestSession.open(main, TaskTodayActivity.class);
	}

	@Test
	public void todaysTasksAndMainsCountersFollowWhatIsDone() throws Exception {
		Main zhang = logIn(ZHANG);
		task(zhang, "日报", 2 * HOUR, false, 16, 15, 16);
		// This task runs from 7 to 8 days ahead, so it counts as unread but is not one of today's
		// tasks. That is why tvTasks shows 1 while tvTaskUnRead shows 2.
		task(zhang, "下周的事", 7 * 24 * HOUR, 8 * 24 * HOUR, false, 16, 15, 16);

		Main li = logIn(LI);
		assertEquals("1", text(li.findViewById(R.id.tvTasks), R.id.tvTasks));
		assertEquals("2", text(li.findViewById(R.id.tvTaskUnRead), R.id.tvTaskUnRead));
		TaskTodayActivity today = today(li);
		assertEquals(Collections.singletonList("张三：日报"), titles(today));
		// Completing the task with a note removes it from today's list, which then shows its
		// rlNoTask view.
		act(today, "张三：日报", "完成", "做完了", true);
		assertEquals(0, titles(today).size());
		assertEquals(View.VISIBLE, today.findViewById(R.id.rlNoTask).getVisibility());

		// After a fresh login, Main's counters drop to 0 for today's tasks and 1 unread.
		li = logIn(LI);
		assertEquals("0", text(li.findViewById(R.id.tvTasks), R.id.tvTasks));
		assertEquals("1", text(li.findViewById(R.id.tvTaskUnRead), R.id.tvTaskUnRead));
	}

	@Test
	public void aTaskDeletedByItsCreatorLeavesTheMembersTodayList() throws Exception {
		Main zhang = logIn(ZHANG);
		task(zhang, "日报", 2 * HOUR, false, 16, 15, 16);
		task(zhang, "周报", 3 * HOUR, false, 16, 15, 16);
		assertEquals(2, titles(today(logIn(LI))).size());

		TaskCenter center = center(logIn(ZHANG));
		// The creator deletes the first task through the long-press menu, and the member's today
		// list keeps only the other one.
		longPress(center, "张三：日报");
		pickAction(center, "删除");
		answer(center, true);
		TestSession.settle();

		assertEquals(Collections.singletonList("张三：周报"), titles(today(logIn(LI))));
	}
}
