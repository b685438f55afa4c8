/*
 * Robolectric tests of the task centre, run against the backend from TaskFixture.start() and
 * driven through TaskFixture's static helpers. Members create tasks through task and then switch
 * by logging in again; the other member opens a fresh centre with center to see what was done,
 * reading rows by their "creator：title" text. Actions go through a long-press and a named action
 * (act, longPress, pickAction, answer), and a settle follows each one that reaches the server
 * before the list is read. Further tests cover the chat list after a logout, the gesture guide
 * shown once, and a list kept when the server answers with an error.
 */
package com.quarebex.bchat.Work.TaskCenter;

import static com.quarebex.bchat.Work.TaskCenter.TaskFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.quarebex.bchat.Contacts.ContactsActivity;
import com.quarebex.bchat.Contacts.PersonalInfoActivity;
import com.quarebex.bchat.Main;
import com.quarebex.bchat.Message.ImFixture;
import com.quarebex.bchat.Message.MessageHistory;
import com.quarebex.bchat.Message.MessageListActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.RpcServer;
import com.quarebex.bchat.TestSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import backend.Backend;

/**
 * The task centre (Main's "任务" → TaskCenter_) on the backend: the list, its filters and unread
 * counts, and what each action does to a task as the other member it concerns sees it.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskCenterTest {
	/**
	 * Taken from TaskFixture.start() before each test and stopped after it.
	 */
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = start();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void theListShowsTheMembersTasksUnreadWithItsFilters() throws Exception {
		Main zhang = logIn(ZHANG);
		task(zhang, "周报", 24 * HOUR, true, 16, 15, 16);
		task(zhang, "月报", 48 * HOUR, false, 15, 15, 16);
		// The first two tasks name 李四 (16) and reach him; the third names 王五 (17) instead.
		task(zhang, "王五的事", 48 * HOUR, false, 17, 15, 17);

		Main li = logIn(LI);
		// 李四's unread badge counts only the two tasks that concern him.
		assertEquals("2", text(li.findViewById(R.id.tvTaskUnRead), R.id.tvTaskUnRead));
		TaskCenter center = center(li);
		assertEquals(Arrays.asList("张三：月报", "张三：周报"), titles(center));
		View weekly = row(center, "张三：周报");
		assertEquals(View.VISIBLE, weekly.findViewById(R.id.ivNotice).getVisibility());
		assertEquals(View.VISIBLE, weekly.findViewById(R.id.ivEmergency).getVisibility());
		assertEquals(View.VISIBLE, weekly.findViewById(R.id.ivHander).getVisibility());
		// The leader may finish or postpone; a member only looks.
		longPress(center, "张三：周报");
		// The actions offered follow from 李四's part in the task, as the comment above says.
		assertEquals(Arrays.asList("延期", "完成", "详情"), actionLabels(center));

		View popup = center.findViewById(R.id.showState);
		click(center.findViewById(R.id.rbtnTask3));
		// Each filter button opens the showState popup; rlTwo picks its second option, which
		// narrows the list to 周报 alone.
		click(popup.findViewById(R.id.rlTwo));
		TestSession.settle();
		assertEquals(Collections.singletonList("张三：周报"), titles(center));
		click(center.findViewById(R.id.rbtnTask3));
		// rlOne sets this filter back to its first option before the other filter is changed, so
		// only one filter narrows the list at a time.
		click(popup.findViewById(R.id.rlOne));
		click(center.findViewById(R.id.rbtnTask1));
		click(popup.findViewById(R.id.rlTwo));
		TestSession.settle();
		// The first filter's label changes to the option picked.
		assertEquals("参与人", text(center.findViewById(R.id.tv_Task1), R.id.tv_Task1));
		assertEquals(Arrays.asList("张三：月报", "张三：周报"), titles(center));
		click(center.findViewById(R.id.rbtnTask1));
		click(popup.findViewById(R.id.rlFour));
		TestSession.settle();
		// With rlFour picked, no task is left in the list.
		assertEquals(0, titles(center).size());
	}

	@Test
	public void aMemberLoggingInAfterALogoutSeesOnlyHisOwnChatsAndTaskActions() throws Exception {
		ImFixture.reset();
		Main zhang = logIn(ZHANG);
		task(zhang, "需求评审", 24 * HOUR, false, 16, 15, 16);
		// 张三 writes to 李四 from his profile, then 设置 → 退出 → 重新登录.
		click(zhang.findViewById(R.id.rlPhone));
		ContactsActivity contacts = TestSession.open(zhang, ContactsActivity.class);
		// Position 1 of the contacts list opens a profile, and the message sent from it is shown
		// below to reach 李四.
		shadowOf((ListView) contacts.findViewById(R.id.acbuwa_list)).performItemClick(1);
		PersonalInfoActivity profile = TestSession.open(contacts, PersonalInfoActivity.class);
		click(profile.findViewById(R.id.person_send_message_ibtn));
		MessageHistory chat = TestSession.open(profile, MessageHistory.class);
		((EditText) chat.findViewById(R.id.chat_footer_content_et)).setText("张三的私人消息：工资条");
		click(chat.findViewById(R.id.chat_footer_send_iv));
		// 张三 logs out before 李四 logs in on the same app, so anything kept for 张三 would show up in
		// 李四's lists.
		ImFixture.logOut(zhang);

		Main li = logIn(LI);
		click(li.findViewById(R.id.two_top_ib_right));
		final ListView chats = (ListView) TestSession.open(li, MessageListActivity.class).findViewById(R.id.listView1);
		// Chat rows arrive after the screen opens, so the test waits for the first one before
		// checking that there is exactly one.
		RpcServer.until(new Callable<Boolean>() {
			public Boolean call() {
				return rows(chats).size() > 0;
			}
		});
		// 张三's message came to 李四; 张三's own chat stayed with him.
		assertEquals(1, rows(chats).size());
		assertEquals("张三", text(rows(chats).get(0), R.id.message_list_name_tv));
		TaskCenter center = center(li);
		longPress(center, "张三：需求评审");
		assertEquals(Arrays.asList("延期", "完成", "详情"), actionLabels(center));
	}

	@Test
	public void applicationsAreAuditedAndTheirCreatorAcknowledgesEachDecision() throws Exception {
		// 李四's tasks, audited by the administrator 张三, wait for him.
		Main li = logIn(LI);
		task(li, "出差", 24 * HOUR, false, 16, 15, 16);
		// Tasks that 李四 creates wait for the audit of the administrator 张三.
		task(li, "买电脑", 24 * HOUR, false, 16, 15, 16);
		Main zhang = logIn(ZHANG);
		TaskCenter center = center(zhang);
		View row = row(center, "李四：出差");
		assertEquals("审核", text(row, R.id.tvProgress));
		assertEquals("李四的任务申请，需要审核", text(row, R.id.tvExtra));
		// The last argument picks the decision: true approves (同意), false rejects (不需要), as the
		// results shown to 李四 later confirm.
		act(center, "李四：出差", "审核", "同意", true);
		assertEquals(View.VISIBLE, row(center, "李四：出差").findViewById(R.id.pwProgress).getVisibility());
		act(center, "李四：买电脑", "审核", "不需要", false);

		TaskCenter mine = center(logIn(LI));
		row = row(mine, "李四：出差");
		assertEquals("任务已申请通过", text(row, R.id.tvOutText));
		// Tapping rlOut acknowledges the decision; after it the notice bar is hidden and the
		// progress bar shown.
		click(row.findViewById(R.id.rlOut));
		TestSession.settle();
		row = row(mine, "李四：出差");
		assertEquals(View.GONE, row.findViewById(R.id.rlOut).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.pwProgress).getVisibility());
		row = row(mine, "李四：买电脑");
		assertEquals("任务申请被驳回", text(row, R.id.tvOutText));
		click(row.findViewById(R.id.rlOut));
		TestSession.settle();
		// Acknowledging a rejection leaves the task in 终止.
		assertEquals("终止", text(row(mine, "李四：买电脑"), R.id.tvProgress));
	}

	@Test
	public void aPostponementIsRefusedThenApprovedAndTheLeaderSeesEachDecision() throws Exception {
		task(logIn(ZHANG), "周报", 24 * HOUR, false, 16, 15, 16);
		Main li = logIn(LI);
		TaskCenter center = center(li);
		postpone(center, "再等等");

		TaskCenter zhang = center(logIn(ZHANG));
		View row = row(zhang, "张三：周报");
		assertEquals("李四的延期申请，需要审核", text(row, R.id.tvExtra));
		assertEquals("备注：再等等", text(row, R.id.tvDelayReson));
		// 张三 refuses the first postponement.
		act(zhang, "张三：周报", "审核", "不行", false);

		center = center(logIn(LI));
		row = row(center, "张三：周报");
		assertEquals("申请延期被驳回", text(row, R.id.tvOutText));
		// 李四 acknowledges the refusal before asking a second time.
		click(row.findViewById(R.id.rlOut));
		TestSession.settle();
		postpone(center, "真的需要");

		zhang = center(logIn(ZHANG));
		act(zhang, "张三：周报", "审核", "好吧", true);
		center = center(logIn(LI));
		// The approval reaches 李四 as 申请延期通过.
		assertEquals("申请延期通过", text(row(center, "张三：周报"), R.id.tvOutText));
	}

	/** The leader postpones the task three days. */
	private void postpone(TaskCenter center, String why) throws Exception {
		longPress(center, "张三：周报");
		// pickAction returns the panel of the chosen action, which holds the date, the reason and
		// the confirm button.
		View panel = pickAction(center, "延期");
		click(panel.findViewById(R.id.rlTime));
		android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		java.util.Calendar c = java.util.Calendar.getInstance();
		// A date three days ahead; Calendar.MONTH is zero-based, as DatePicker.updateDate expects,
		// so it passes straight through.
		c.add(java.util.Calendar.DAY_OF_MONTH, 3);
		((android.widget.DatePicker) picker.findViewById(R.id.datePicker)).updateDate(c.get(java.util.Calendar.YEAR),
				c.get(java.util.Calendar.MONTH), c.get(java.util.Calendar.DAY_OF_MONTH));
		click(picker.findViewById(R.id.closeBtn));
		((android.widget.EditText) panel.findViewById(R.id.etContent)).setText(why);
		click(panel.findViewById(R.id.btnSure));
		TestSession.settle();
	}

	@Test
	public void finishingTerminatingWithdrawingAndDeletingReachTheOtherMember() throws Exception {
		Main zhang = logIn(ZHANG);
		task(zhang, "周报", 24 * HOUR, false, 16, 15, 16);
		task(zhang, "月报", 24 * HOUR, false, 16, 15, 16);
		Main li = logIn(LI);
		task(li, "出差", 24 * HOUR, false, 16, 15, 16);
		TaskCenter center = center(li);
		// 李四 finishes 张三's 周报 and withdraws his own 出差, confirming the withdrawal, so only 张三's
		// two tasks stay in his list.
		act(center, "张三：周报", "完成", "做完了", true);
		longPress(center, "李四：出差");
		pickAction(center, "撤回");
		answer(center, true);
		TestSession.settle();
		assertEquals(Arrays.asList("张三：月报", "张三：周报"), titles(center));

		TaskCenter mine = center(logIn(ZHANG));
		assertEquals("完成", text(row(mine, "张三：周报"), R.id.tvProgress));
		// A finished task shows when it was finished in place of its deadline.
		assertTrue(text(row(mine, "张三：周报"), R.id.tvCutTime).startsWith("完成时间："));
		act(mine, "张三：月报", "终止", "不做了", true);
		assertEquals("终止", text(row(mine, "张三：月报"), R.id.tvProgress));
		longPress(mine, "张三：周报");
		pickAction(mine, "删除");
		answer(mine, true);
		TestSession.settle();
		// The deleted 周报 leaves 张三's list, while the terminated 月报 stays.
		assertEquals(Collections.singletonList("张三：月报"), titles(mine));

		center = center(logIn(LI));
		assertEquals(Collections.singletonList("张三：月报"), titles(center));
		// 李四's new list shows both the deletion and the termination.
		assertEquals("终止", text(row(center, "张三：月报"), R.id.tvProgress));
	}

	@Test
	public void anActionOnATaskThatChangedMeanwhileIsRefusedAndTheListCatchesUp() throws Exception {
		task(logIn(ZHANG), "周报", 24 * HOUR, false, 16, 15, 16);
		Main li = logIn(LI);
		// This list is loaded before 张三 terminates the task and is not reloaded before 李四 acts on
		// it.
		TaskCenter stale = center(li);
		Main zhang = logIn(ZHANG);
		act(center(zhang), "张三：周报", "终止", "不做了", true);

		// 李四's list still shows the task running: finishing it is refused.
		act(stale, "张三：周报", "完成", "做完了", true);
		// After the refusal, the list shows the task as the server holds it, terminated.
		assertEquals("终止", text(row(stale, "张三：周报"), R.id.tvProgress));
	}

	@Test
	public void theFirstListWithTasksOpensTheGestureGuideOnce() throws Exception {
		task(logIn(ZHANG), "周报", 24 * HOUR, false, 16, 15, 16);
		Main li = logIn(LI);
		// Removing the stored "taskguide" value makes the guide count as not yet shown.
		TestSession.app().DeleteServiceData("taskguide");
		TaskCenter center = center(li);
		ShadowActivity.IntentForResult started = shadowOf(center).getNextStartedActivityForResult();
		assertEquals(TaskGuideGesture.class.getName(), started.intent.getComponent().getClassName());
		// The guide is started for a result with request code 99.
		assertEquals(99, started.requestCode);
		TaskGuideGesture guide = Robolectric.buildActivity(TaskGuideGesture.class, started.intent).setup().get();
		click(guide.findViewById(R.id.guide_view));
		// Tapping the guide view finishes it.
		assertTrue(guide.isFinishing());

		// The empty body is meant: each call takes one pending request off, so the loop clears
		// them all and the later assertNull sees only what onRefresh starts.
		while (shadowOf(center).getNextStartedActivityForResult() != null) {
			// what was started before
		}
		center.onRefresh();
		TestSession.settle();
		// A refresh after the guide was seen starts nothing.
		assertNull(shadowOf(center).getNextStartedActivityForResult());
	}

	@Test
	public void theStoredListShowsWhenTheServerFails() throws Exception {
		task(logIn(ZHANG), "周报", 24 * HOUR, false, 16, 15, 16);
		Main li = logIn(LI);
		center(li);
		RpcServer failing = new RpcServer();
		try {
			// A second RpcServer takes the app's requests and answers taskCenter with an ERROR
			// status; finally stops it even when an assertion fails.
			failing.pointAppAt();
			failing.reply("taskCenter", "{\"result\":{\"status\":\"ERROR\"}}");
			TaskCenter again = Robolectric.buildActivity(TaskCenter_.class,
					new Intent(li, TaskCenter_.class)).setup().get();
			// Waiting for one taskCenter call makes sure the failing answer has been handled
			// before the toast is read.
			failing.await("taskCenter", 1);
			assertEquals(again.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
			// The task loaded by the earlier center(li) is still listed, although the server
			// failed.
			assertEquals(Collections.singletonList("张三：周报"), titles(again));
		} finally {
			failing.stop();
		}
	}
}
