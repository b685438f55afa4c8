/*
 * Tests task creation from Main's quick menu: required fields, the time and people screens,
 * editing a task, drafts and the picture limit. The first test builds the real NTaskSetTime and
 * NTaskPeople from the intents TaskNew starts and passes their results back. Other tests use
 * TaskFixture's ready-made results for codes 21 and 20. Outcomes are checked by logging in as
 * another seed member and reading their task centre. tearDown clears the draft cache and stops the
 * backend, so no draft or task from one test is offered in the next.
 */
package com.quarebex.bchat.Work.TaskCenter;

import static com.quarebex.bchat.Work.TaskCenter.TaskFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.DatePicker;
import android.widget.EditText;

import com.quarebex.bchat.Main;
import com.quarebex.bchat.R;
import com.quarebex.bchat.TestSession;
import com.quarebex.bchat.Work.draft.NewTaskCache;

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
import java.util.Collections;

import backend.Backend;

/** New task (Main's quick menu → TaskNew, with NTaskSetTime and NTaskPeople), editing, drafts. */
@RunWith(RobolectricTestRunner.class)
public class TaskNewTest {
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = start();
	}

	@After
	public void tearDown() {
		// Removes any draft a test saved, so a following TaskNew does not open with the "load
		// draft" prompt.
		NewTaskCache.removeCache(TestSession.app());
		backend.stop();
	}

	private EditText title(TaskNew t) {
		return (EditText) t.findViewById(R.id.etTitle);
	}

	/** Picks the day of a time row of NTaskSetTime, days from today. */
	private void pick(NTaskSetTime screen, int row, int days) throws Exception {
		// Tapping a time row opens a date dialog, taken as the latest dialog shown.
		click(screen.findViewById(row));
		Dialog picker = ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		// Today plus days; Calendar rolls into the next month, so 2 on the 30th of a 31-day month
		// gives the 1st.
		c.add(Calendar.DAY_OF_MONTH, days);
		((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		// closeBtn applies the picked date to the row.
		click(picker.findViewById(R.id.closeBtn));
	}

	@Test
	public void aTaskWithTimeLeaderMembersAndAuditorReachesItsPeople() throws Exception {
		Main li = logIn(LI);
		TaskNew t = newTask(li);
		// An empty title stops the save with a toast and leaves TaskNew open.
		click(t.findViewById(R.id.tvSave));
		assertEquals("请输入任务标题", ShadowToast.getTextOfLatestToast());
		title(t).setText("出差");
		click(t.findViewById(R.id.tvIndex3));
		((EditText) t.findViewById(R.id.et_content)).setText("去上海");

		// Time: an end before the start is refused.
		click(t.findViewById(R.id.ivTime));
		ShadowActivity.IntentForResult timeReq = shadowOf(t).getNextStartedActivityForResult();
		// Built from the request intent so the screen gets the values TaskNew sent.
		NTaskSetTime setTime = Robolectric.buildActivity(NTaskSetTime.class, timeReq.intent).setup().get();
		// Only the start moves, to two days ahead; the end keeps its earlier value, so confirming
		// is refused.
		pick(setTime, R.id.rlStartTime, 2);
		click(setTime.findViewById(R.id.back_top_tv_right));
		assertEquals("截止时间不能小于开始时间", ShadowToast.getTextOfLatestToast());
		pick(setTime, R.id.rlEndTime, 3);
		click(setTime.findViewById(R.id.back_top_tv_right));
		// Passes the screen's own result code and intent back, as the system would.
		shadowOf(t).receiveResult(timeReq.intent, shadowOf(setTime).getResultCode(), shadowOf(setTime).getResultIntent());

		// People: the user leads, the company's administrator audits, 王五 takes part.
		click(t.findViewById(R.id.ivPeople));
		ShadowActivity.IntentForResult peopleReq = shadowOf(t).getNextStartedActivityForResult();
		NTaskPeople setPeople = Robolectric.buildActivity(NTaskPeople.class, peopleReq.intent).setup().get();
		// Lets NTaskPeople load its defaults from the backend before they are read.
		TestSession.settle();
		assertEquals("李四", text(setPeople.findViewById(R.id.tvLeader), R.id.tvLeader));
		assertEquals("张三", text(setPeople.findViewById(R.id.tvAuditor), R.id.tvAuditor));
		click(setPeople.findViewById(R.id.rlMember));
		// The member picker's answer: RESULT_OK with selectFriendId ["17"], which adds WANG.
		shadowOf(setPeople).receiveResult(shadowOf(setPeople).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("selectFriendId", new ArrayList<String>(Arrays.asList("17"))));
		click(setPeople.findViewById(R.id.back_top_tv_right));
		shadowOf(t).receiveResult(peopleReq.intent, shadowOf(setPeople).getResultCode(), shadowOf(setPeople).getResultIntent());

		click(t.findViewById(R.id.tvSave));
		TestSession.settle();
		// TaskNew finishes only when the save succeeds.
		assertTrue(t.isFinishing());
		// Main takes the user to the task centre: the task waits for its auditor.
		shadowOf(li).receiveResult(shadowOf(li).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		TaskCenter center = TestSession.open(li, TaskCenter_.class);
		// The auditor has not acted yet, so the creator's row carries the audit notice.
		assertEquals("李四的任务申请，需要审核", text(row(center, "李四：出差"), R.id.tvExtra));

		TaskCenter wang = center(logIn(WANG));
		assertEquals(Collections.singletonList("李四：出差"), titles(wang));
		// WANG is a member and has not seen the task, so the row shows ivNotice.
		assertEquals(android.view.View.VISIBLE, row(wang, "李四：出差").findViewById(R.id.ivNotice).getVisibility());
	}

	@Test
	public void anEditedTaskReachesItsMembersAndLeavesTheOneTakenOut() throws Exception {
		Main zhang = logIn(ZHANG);
		// Members 16 and 17; the edit below keeps only 16.
		task(zhang, "周报", 48 * HOUR, false, 16, 15, 16, 17);
		TaskCenter center = center(zhang);
		click(row(center, "张三：周报").findViewById(R.id.rlContent));
		TaskScheduleAct progress = TestSession.open(center, TaskScheduleAct.class);
		click(progress.findViewById(R.id.rlDetail));
		TaskDetailActivity detail = TestSession.open(progress, TaskDetailActivity.class);
		// The right header button opens the action dialog that holds "编辑".
		click(detail.findViewById(R.id.two_top_ib_right));
		pickAction(detail, "编辑");
		TaskNew edit = TestSession.open(detail, TaskNew.class);
		assertEquals("周报", title(edit).getText().toString());
		title(edit).setText("周报（修订）");
		click(edit.findViewById(R.id.ivPeople));
		returns(edit, 20, people(16, 15, 16));
		// The people screen opened once more and left as it was: 王五 stays taken out.
		click(edit.findViewById(R.id.ivPeople));
		returns(edit, 20, people(16, 15, 16));
		click(edit.findViewById(R.id.tvSave));
		TestSession.settle();
		assertTrue(edit.isFinishing());

		assertEquals(Collections.singletonList("张三：周报（修订）"), titles(center(logIn(LI))));
		// 17 was taken out by the edit, so the task leaves WANG's list.
		assertEquals(0, titles(center(logIn(WANG))).size());
	}

	@Test
	public void leavingWithContentOffersADraftThatTheNextNewTaskOffersToLoad() throws Exception {
		Main main = logIn(ZHANG);
		TaskNew t = newTask(main);
		title(t).setText("周报");
		// Back with a typed title asks whether to save a draft instead of closing at once.
		t.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals("目前有编辑的内容，是否存草稿", text(customDialog(t).getDialog().getWindow().getDecorView(),
				R.id.content_textview));
		// The right button saves the draft and closes TaskNew.
		answer(t, true);
		assertTrue(t.isFinishing());

		// With a saved draft, a new TaskNew asks whether to load it first.
		TaskNew again = newTask(main);
		assertEquals("是否加载草稿内容", text(customDialog(again).getDialog().getWindow().getDecorView(),
				R.id.content_textview));
		answer(again, true);
		assertEquals("周报", title(again).getText().toString());

		// Declining the draft drops it: the next new task starts empty.
		TaskNew third = newTask(main);
		// Declining drops the stored draft, so the title stays empty and the next TaskNew asks
		// nothing.
		answer(third, false);
		assertEquals("", title(third).getText().toString());
		assertNull(customDialog(newTask(main)));
	}

	@Test
	public void theMembersOfADeclinedDraftStayOutOfTheNewTask() throws Exception {
		Main main = logIn(ZHANG);
		TaskNew t = newTask(main);
		title(t).setText("草稿");
		click(t.findViewById(R.id.ivPeople));
		// The draft keeps member 16, LI.
		returns(t, 20, people(16, 15, 16));
		t.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		answer(t, true);

		TaskNew fresh = newTask(main);
		answer(fresh, false);
		// Drops leftover started-activity records so the lookups inside task() find only the new
		// TaskNew it starts.
		shadowOf(main).clearNextStartedActivities();
		fresh.finish();
		// Only ZHANG takes part (leader, auditor and member 15); if the declined draft's member 16
		// came through, LI would see the task.
		task(main, "新任务", 24 * HOUR, false, 15, 15, 15);
		assertEquals(0, titles(center(logIn(LI))).size());
	}

	@Test
	public void everyTenthCharacterOfTheTitleSavesTheDraft() throws Exception {
		TaskNew t = newTask(logIn(ZHANG));
		title(t).setText("一二三四五六七八九");
		// Nine characters have not saved the draft yet, so its task id is still 0.
		assertEquals(0, NewTaskCache.getCache(t).getTaskId().longValue());
		title(t).setText("一二三四五六七八九十");
		// The tenth character saves it: the task id becomes 1 and the cache holds the full title.
		assertEquals(1, NewTaskCache.getCache(t).getTaskId().longValue());
		assertEquals("一二三四五六七八九十", NewTaskCache.getCache(t).getTaskTitle());
	}

	@Test
	public void atMostNinePicturesAndTheScrollGuideOnce() throws Exception {
		Main main = logIn(ZHANG);
		// logIn sets this flag to "true"; deleting it makes TaskNew show the scroll guide.
		TestSession.app().DeleteServiceData("taskpicguide");
		TaskNew t = newTask(main);
		click(t.findViewById(R.id.add_iamge));
		Intent pick = shadowOf(t).getNextStartedActivityForResult().intent;
		// The picker is allowed nine pictures at most.
		assertEquals(9, pick.getIntExtra("picInt", 0));

		ArrayList<String> files = new ArrayList<String>();
		for (int i = 0; i < 9; i++) {
			files.add("/sdcard/p" + i + ".jpg");
		}
		// Result 10 with nine files fills every slot and starts the guide.
		shadowOf(t).receiveResult(pick, 10, new Intent().putStringArrayListExtra("file", files));
		Intent guide = shadowOf(t).getNextStartedActivity();
		assertEquals(TaskPicScrollNotice.class.getName(), guide.getComponent().getClassName());
		TaskPicScrollNotice notice = Robolectric.buildActivity(TaskPicScrollNotice.class, guide).setup().get();
		click(notice.findViewById(R.id.pic_view));
		assertTrue(notice.isFinishing());
		// Closing the guide marks it as shown, so it does not appear again.
		assertEquals("true", TestSession.app().GetServiceData("taskpicguide"));

		// Clears earlier records, so the null check below sees only what the next tap starts.
		shadowOf(t).clearNextStartedActivities();
		click(t.findViewById(R.id.add_iamge));
		// With nine pictures added, another tap shows a toast and starts no picker.
		assertEquals("一次最多发布9张图片", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(t).getNextStartedActivity());
	}
}
