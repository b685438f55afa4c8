/*
 * Drives the task progress screen, TaskScheduleAct, through its UI against a Backend that setUp
 * starts fresh for each test. Each test creates a task as ZHANG and logs in one or more members.
 * progress() then opens the screen from the member's task centre, and entries() reads its rows.
 * post() opens TaskAddSchedule for a result, fills it in, waits until it finishes, and hands its
 * result code back so the progress list reloads. Some assertions go around the screens, either by
 * editing the backend's stored rows or by reading the local task database.
 */
package com.quarebex.bchat.Work.TaskCenter;

import static com.quarebex.bchat.Work.TaskCenter.TaskFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quarebex.bchat.Contacts.GroupChatActivity;
import com.quarebex.bchat.Contacts.SelectContactsActivity;
import com.quarebex.bchat.Main;
import com.quarebex.bchat.R;
import com.quarebex.bchat.RpcServer;
import com.quarebex.bchat.TestSession;
import com.quarebex.bchat.db.biz.DbTaskBiz;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Backend;

/** Task progress (a list row → TaskScheduleAct): posting progress, comments, deletions, the task's chat group. */
@RunWith(RobolectricTestRunner.class)
public class TaskScheduleTest {
	/**
	 * A new Backend is started before each test and stopped after it. Tests also read and edit its
	 * tables directly, for example to backdate a stored entry.
	 */
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = start();
	}

	@After
	public void tearDown() {
		// removeCache is static, so whatever it holds outlives the activities. Clearing it here
		// stops a draft saved in one test from being offered in the next.
		TaskAddScheduleCache.removeCache();
		backend.stop();
	}

	/** The progress of the task 张三：周报, from the member's task centre. */
	private TaskScheduleAct progress(Main main) throws Exception {
		TaskCenter center = center(main);
		// The row is found by its "creator：title" label. The tap goes to its rlContent child,
		// which opens the progress screen.
		click(row(center, "张三：周报").findViewById(R.id.rlContent));
		// The task centre started TaskScheduleAct for the tapped row, and TestSession.open builds
		// that activity.
		return TestSession.open(center, TaskScheduleAct.class);
	}

	private List<View> entries(TaskScheduleAct act) {
		// Each test here has at most one entry at a time, so callers can simply take index 0.
		return rows((ListView) act.findViewById(R.id.lvSchedules));
	}

	/** Posts progress with TaskAddSchedule: a text and, if given, a picture. */
	private void post(final TaskScheduleAct act, String content, File picture) throws Exception {
		click(act.findViewById(R.id.rlBottom));
		// The request intent is kept so that, at the end, TaskAddSchedule's result can be
		// delivered back to act under that same request.
		ShadowActivity.IntentForResult req = shadowOf(act).getNextStartedActivityForResult();
		// The screen is built from the very intent act started, so it receives whatever extras
		// TaskScheduleAct put on it.
		final TaskAddSchedule add = Robolectric.buildActivity(TaskAddSchedule.class, req.intent).setup().get();
		if (picture != null) {
			click(add.findViewById(R.id.add_iamge));
			// Stands in for the image picker: it replies with result code 10 and a "file" list
			// holding the one picture path.
			shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, 10,
					new Intent().putStringArrayListExtra("file", new ArrayList<String>(Arrays.asList(picture.getPath()))));
		}
		click(add.findViewById(R.id.tvIndex3));
		((EditText) add.findViewById(R.id.et_content)).setText(content);
		// Sending uploads asynchronously, so RpcServer.until polls until the add screen has
		// finished before the result is passed on.
		click(add.findViewById(R.id.back_top_tv_right));
		RpcServer.until(new Callable<Boolean>() {
			public Boolean call() {
				return add.isFinishing();
			}
		});
		TestSession.settle();
		// No data intent is returned, only the add screen's result code. The settle that follows
		// lets the reload this triggers finish before callers read entries().
		shadowOf(act).receiveResult(req.intent, shadowOf(add).getResultCode(), null);
		TestSession.settle();
	}

	@Test
	public void progressWithAPictureIsCommentedAndDeleted() throws Exception {
		// Creates a 48-hour task as ZHANG. The trailing numeric arguments are passed to
		// TaskFixture.task unchanged.
		task(logIn(ZHANG), "周报", 48 * HOUR, false, 16, 15, 16);
		File photo = new File(TestSession.app().getCacheDir(), "photo.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		// Any non-empty content works here; the file only has to exist for the picker result to
		// point at.
		out.write(new byte[] { 1, 2, 3, 4 });
		out.close();
		TaskScheduleAct act = progress(logIn(LI));
		post(act, "现场照片", photo);
		View entry = entries(act).get(0);
		assertEquals("李四: 现场照片", text(entry, R.id.task_schedule_topic_tv));
		assertEquals(View.VISIBLE, entry.findViewById(R.id.task_schedule_pics_ngv).getVisibility());

		// 张三 sees it, may not delete it, and comments on it.
		act = progress(logIn(ZHANG));
		entry = entries(act).get(0);
		assertEquals("李四: 现场照片", text(entry, R.id.task_schedule_topic_tv));
		// Only the entry's author sees its delete control, so it stays hidden for the task's
		// creator.
		assertEquals(View.GONE, entry.findViewById(R.id.task_schedule_delete_tv).getVisibility());
		click(entry.findViewById(R.id.task_schedule_topic_tv));
		click(act.findViewById(R.id.tvSend));
		// An empty field is refused with a toast before any request is made.
		assertEquals("消息不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) act.findViewById(R.id.etContent)).setText("收到");
		click(act.findViewById(R.id.tvSend));
		TestSession.settle();
		ViewGroup discuss = (ViewGroup) entries(act).get(0).findViewById(R.id.task_schedule_discuss_ll);
		assertEquals("张三: 收到", text(discuss.getChildAt(0), R.id.tvDiscuss));
		// Tapping one's own comment asks to delete it. Once the only comment is gone, the llDTop
		// block of the entry is hidden.
		click(discuss.getChildAt(0).findViewById(R.id.tvDiscuss));
		answer(act, true);
		TestSession.settle();
		assertEquals(View.GONE, entries(act).get(0).findViewById(R.id.llDTop).getVisibility());

		// 李四 deletes his own entry: it is gone for 张三 too.
		act = progress(logIn(LI));
		// Here the author deletes within five minutes of posting, so the deletion is accepted.
		click(entries(act).get(0).findViewById(R.id.task_schedule_delete_tv));
		answer(act, true);
		TestSession.settle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, entries(act).size());
		// A fresh login and reopen read from the backend, which proves the deletion was stored
		// rather than only removed from LI's list.
		assertEquals(0, entries(progress(logIn(ZHANG))).size());
	}

	@Test
	public void progressOlderThanFiveMinutesIsNotDeleted() throws Exception {
		task(logIn(ZHANG), "周报", 48 * HOUR, false, 16, 15, 16);
		TaskScheduleAct act = progress(logIn(LI));
		post(act, "完成一半", null);
		// Six minutes pass while the screen shows the entry.
		JSONObject posted = backend.table("interactions").get(0);
		posted.put("createTime", posted.getLong("createTime") - 6 * 60000);
		click(entries(act).get(0).findViewById(R.id.task_schedule_delete_tv));
		answer(act, true);
		TestSession.settle();
		assertEquals("发布时间超过5分钟的进度，不能被删除",
				text(customDialog(act).getDialog().getWindow().getDecorView(), R.id.content_textview));
		// Declining dismisses the refusal, and the entry is still listed for the creator
		// afterwards.
		answer(act, false);
		assertEquals("李四: 完成一半", text(entries(progress(logIn(ZHANG))).get(0), R.id.task_schedule_topic_tv));
	}

	@Test
	public void theTasksChatGroupIsFoundByItsOtherMember() throws Exception {
		// Unlike the other tests, this task is given one more trailing id.
		task(logIn(ZHANG), "周报", 48 * HOUR, false, 16, 15, 16, 17);
		TaskScheduleAct act = progress(logIn(LI));
		// On the progress screen, back_top_tv_right leads to the task's group chats.
		click(act.findViewById(R.id.back_top_tv_right));
		TestSession.settle();
		GroupChatActivity groups = TestSession.open(act, GroupChatActivity.class);
		click(groups.findViewById(R.id.two_top_ib_right));
		SelectContactsActivity select = TestSession.open(groups, SelectContactsActivity.class);
		ListView people = (ListView) select.findViewById(R.id.acbuwa_select_list);
		for (int i = 0; i < people.getAdapter().getCount(); i++) {
			View v = people.getAdapter().getView(i, null, people);
			TextView name = (TextView) v.findViewById(R.id.contact_tv_name);
			// Rows without a contact_tv_name are skipped by the null check. Only the two named
			// people are selected.
			if (name != null && Arrays.asList("张三", "王五").contains(name.getText().toString())) {
				shadowOf(people).performItemClick(i);
			}
		}
		// Confirming the selection creates the group, and the settle waits for that call to
		// finish.
		click(select.findViewById(R.id.grouptruct_top_btn_right));
		TestSession.settle();

		act = progress(logIn(ZHANG));
		click(act.findViewById(R.id.back_top_tv_right));
		TestSession.settle();
		groups = TestSession.open(act, GroupChatActivity.class);
		TestSession.settle();
		ListView list = (ListView) groups.findViewById(R.id.qun_chat_listview);
		// Header and footer views are subtracted, so exactly one group must be listed for the
		// other member.
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	@Test
	public void aMemberOfADeletedTaskIsToldSoAndForgetsIt() throws Exception {
		task(logIn(ZHANG), "周报", 48 * HOUR, false, 16, 15, 16, 17);
		Main wang = logIn(WANG);
		// WANG's task centre is opened before the deletion, so it still shows the deleted task's
		// row.
		TaskCenter stale = center(wang);
		Main zhang = logIn(ZHANG);
		TaskCenter center = center(zhang);
		// The creator deletes the task through the row's long-press menu and then confirms.
		longPress(center, "张三：周报");
		pickAction(center, "删除");
		answer(center, true);
		TestSession.settle();

		// Tapping the stale row still opens the progress screen. Loading it then reports that the
		// user is no longer a member.
		click(row(stale, "张三：周报").findViewById(R.id.rlContent));
		TaskScheduleAct act = TestSession.open(stale, TaskScheduleAct.class);
		assertEquals("您已不在任务成员中", text(customDialog(act).getDialog().getWindow().getDecorView(),
				R.id.content_textview));
		answer(act, false);
		// Declining the notice closes the screen, and the local task record under id 1001 is
		// removed as well.
		assertTrue(act.isFinishing());
		assertNull(DbTaskBiz.getInstance(act).loadData(1001));
	}

	@Test
	public void leavingUnsentProgressKeepsADraftForNextTime() throws Exception {
		task(logIn(ZHANG), "周报", 48 * HOUR, false, 16, 15, 16);
		TaskScheduleAct act = progress(logIn(LI));
		click(act.findViewById(R.id.rlBottom));
		TaskAddSchedule add = TestSession.open(act, TaskAddSchedule.class);
		((EditText) add.findViewById(R.id.et_content)).setText("写了一半");
		// The back key is sent straight to onKeyDown, and idle() lets the draft prompt show.
		add.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals("目前有编辑的内容，是否存草稿", text(customDialog(add).getDialog().getWindow().getDecorView(),
				R.id.content_textview));
		// Accepting the prompt saves a draft and closes the screen without posting anything.
		answer(add, true);
		assertTrue(add.isFinishing());

		click(act.findViewById(R.id.rlBottom));
		// Opening the add screen again offers the saved draft, and accepting it puts the text back
		// into et_content.
		TaskAddSchedule again = TestSession.open(act, TaskAddSchedule.class);
		assertEquals("是否加载草稿内容", text(customDialog(again).getDialog().getWindow().getDecorView(),
				R.id.content_textview));
		answer(again, true);
		assertEquals("写了一半", ((TextView) again.findViewById(R.id.et_content)).getText().toString());
	}
}
