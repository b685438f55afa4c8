package com.quarebex.bchat.Work.TaskCenter;

import static com.quarebex.bchat.Work.TaskCenter.TaskFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.quarebex.bchat.R;
import com.quarebex.bchat.RpcServer;
import com.quarebex.bchat.TestSession;
import com.quarebex.bchat.db.biz.DbTaskBiz;
import com.quarebex.bchat.widget.TaskActionListDailog;
import com.quarebex.bchat.widget.XListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The task centre (Main's rlTask → TaskCenter_): list, filters, refresh, load-more, row taps. */
@RunWith(RobolectricTestRunner.class)
public class TaskCenterTest {
	private RpcServer server;
	private long now;

	@Before
	public void setUp() throws Exception {
		server = start();
		now = System.currentTimeMillis();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private TaskCenter open() throws Exception {
		// Main.jump(TaskCenter_.class): a plain intent.
		Intent intent = new Intent(TestSession.app(), TaskCenter_.class);
		TaskCenter center = Robolectric.buildActivity(TaskCenter_.class, intent).setup().get();
		server.await("taskCenter", 1);
		return center;
	}

	private XListView list(TaskCenter center) {
		return (XListView) center.findViewById(R.id.lvMissions);
	}

	@Test
	public void openingLoadsTheTaskCentreAndShowsEachRowByItsStatus() throws Exception {
		server.reply("taskCenter", page(
				row(101, "周报", "11", ZHANG, now - 3000),
				row(102, "延期申请", "14", ZHANG, now - 2000).put("delayDeadline", String.valueOf(now + 48 * HOUR)),
				row(103, "已批准", "18", LI, now - 1000).put("isRead", true)));
		TaskCenter center = open();

		JSONObject sent = server.params("taskCenter");
		assertEquals(1, sent.getInt("pageNo"));
		assertEquals(100, sent.getInt("pageSize"));
		assertEquals(1, sent.getLong("userId"));
		assertTrue(sent.isNull("taskStatus"));
		assertTrue(sent.isNull("taskUserType"));
		assertTrue(sent.isNull("priority"));
		assertEquals("0", sent.getString("opType"));
		assertEquals("0", sent.getString("updateTime"));

		List<View> rows = rows(list(center));
		assertEquals(3, rows.size());
		// Unread rows first, newest first.
		assertEquals("张三：延期申请", text(rows.get(0), R.id.tvAuthor));
		assertEquals("审核", text(rows.get(0), R.id.tvProgress));
		assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.llExtra).getVisibility());
		assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.ivNotice).getVisibility());
		assertEquals("张三：周报", text(rows.get(1), R.id.tvAuthor));
		assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.pwProgress).getVisibility());
		assertTrue(text(rows.get(1), R.id.tvCutTime).startsWith("截止时间："));
		assertEquals("李四：已批准", text(rows.get(2), R.id.tvAuthor));
		assertEquals(View.VISIBLE, rows.get(2).findViewById(R.id.rlOut).getVisibility());
		assertEquals("任务已申请通过", text(rows.get(2), R.id.tvOutText));
		assertEquals(View.INVISIBLE, rows.get(2).findViewById(R.id.ivNotice).getVisibility());
		// The rows are kept in the task table.
		assertEquals(3, DbTaskBiz.getInstance(center).getCount());
	}

	@Test
	public void pullToRefreshAsksForNewerRowsAndLoadMoreForOlderOnes() throws Exception {
		server.reply("taskCenter", page(row(101, "周报", "11", ZHANG, now - 3000), row(102, "月报", "11", ZHANG, now - 2000)));
		TaskCenter center = open();

		center.onRefresh();
		server.await("taskCenter", 2);
		JSONObject refresh = server.params("taskCenter");
		assertEquals("1", refresh.getString("opType"));
		assertEquals(String.valueOf(now - 2000), refresh.getString("updateTime"));
		assertEquals(1, refresh.getInt("pageNo"));

		// Nothing older is stored: load-more asks the server for rows older than the oldest one.
		server.reply("taskCenter", page(row(100, "旧任务", "11", LI, now - 9000)));
		center.onLoadMore();
		server.await("taskCenter", 3);
		JSONObject more = server.params("taskCenter");
		assertEquals("-1", more.getString("opType"));
		assertEquals(String.valueOf(now - 3000), more.getString("updateTime"));
		List<View> rows = rows(list(center));
		assertEquals(3, rows.size());
		assertEquals("李四：旧任务", text(rows.get(2), R.id.tvAuthor));
	}

	@Test
	public void theFilterPopupReloadsTheListForTheChosenRoleStatusAndPriority() throws Exception {
		server.reply("taskCenter", page(row(101, "周报", "11", ZHANG, now - 3000)));
		TaskCenter center = open();
		View popup = center.findViewById(R.id.showState);

		// Status 进行中: a task past its deadline shows as overdue, a finished one is left out.
		server.reply("taskCenter", page(
				row(104, "过期了", "11", ZHANG, now - 1000).put("deadLine", String.valueOf(now - HOUR)),
				row(105, "完成了", "12", ZHANG, now - 500)));
		click(center.findViewById(R.id.rbtnTask2));
		click(popup.findViewById(R.id.rlTwo));
		server.await("taskCenter", 2);
		assertEquals(11, server.params("taskCenter").getInt("taskStatus"));
		assertEquals("进行中", text(center.findViewById(R.id.tv_Task2), R.id.tv_Task2));
		List<View> rows = rows(list(center));
		assertEquals(1, rows.size());
		assertEquals("张三：过期了", text(rows.get(0), R.id.tvAuthor));
		assertEquals("逾期", text(rows.get(0), R.id.tvProgress));

		click(center.findViewById(R.id.rbtnTask1));
		click(popup.findViewById(R.id.rlFour));
		server.await("taskCenter", 3);
		assertEquals(1, server.params("taskCenter").getInt("taskUserType"));
		assertEquals("审核人", text(center.findViewById(R.id.tv_Task1), R.id.tv_Task1));

		click(center.findViewById(R.id.rbtnTask3));
		click(popup.findViewById(R.id.rlTwo));
		server.await("taskCenter", 4);
		JSONObject sent = server.params("taskCenter");
		assertEquals(2, sent.getInt("priority"));
		assertEquals(1, sent.getInt("taskUserType"));
		assertEquals(11, sent.getInt("taskStatus"));
		assertEquals("紧急任务", text(center.findViewById(R.id.tv_Task3), R.id.tv_Task3));
	}

	@Test
	public void aFailedReplyShowsTheNetworkErrorAndNoRows() throws Exception {
		server.reply("taskCenter", fail());
		TaskCenter center = open();
		assertEquals(center.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows(list(center)).size());
	}

	@Test
	public void tappingARowOpensTheDetailForAnApplicationAndTheProgressOtherwise() throws Exception {
		server.reply("taskCenter", page(row(101, "周报", "11", ZHANG, now - 3000),
				row(102, "申请", "10", ZHANG, now - 2000)));
		actions(2, "11", "104");
		actions(2, "10", "110");
		TaskCenter center = open();
		List<View> rows = rows(list(center));

		click(rows.get(0).findViewById(R.id.rlContent));
		Intent detail = shadowOf(center).getNextStartedActivityForResult().intent;
		assertEquals(TaskDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(102L, detail.getLongExtra("taskId", 0));
		assertTrue(detail.getBooleanExtra("fromtaskcenter", false));
		assertEquals("110", detail.getStringArrayListExtra("actionList").get(0));

		click(rows.get(1).findViewById(R.id.rlContent));
		Intent progress = shadowOf(center).getNextStartedActivityForResult().intent;
		assertEquals(TaskScheduleAct.class.getName(), progress.getComponent().getClassName());
		assertEquals(101L, progress.getLongExtra("taskId", 0));
		assertEquals("周报", progress.getStringExtra("taskTitle"));
		assertEquals("11", progress.getStringExtra("status"));
		assertTrue(progress.getLongExtra("taskDeadLine", 0) > now);
		assertEquals("104", progress.getStringArrayListExtra("actionList").get(0));
	}

	@Test
	public void tappingTheOverlayOfADecidedTaskAcknowledgesItAndReloads() throws Exception {
		server.reply("taskCenter", page(row(103, "已批准", "18", LI, now - 1000)));
		server.reply("changeTaskStatus", ok());
		TaskCenter center = open();

		click(rows(list(center)).get(0).findViewById(R.id.rlOut));
		server.await("changeTaskStatus", 1);
		JSONObject sent = server.params("changeTaskStatus");
		assertEquals(103L, sent.getLong("taskId"));
		assertEquals(18, sent.getInt("status"));
		server.await("taskCenter", 2);
	}

	@Test
	public void theFirstListWithTasksOpensTheGestureGuideOnce() throws Exception {
		TestSession.app().DeleteServiceData("taskguide");
		server.reply("taskCenter", page(row(101, "周报", "11", ZHANG, now - 3000)));
		TaskCenter center = open();
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(center)
				.getNextStartedActivityForResult();
		Intent guide = started.intent;
		assertEquals(TaskGuideGesture.class.getName(), guide.getComponent().getClassName());
		assertEquals(99, started.requestCode);

		TaskGuideGesture shown = Robolectric.buildActivity(TaskGuideGesture.class, guide).setup().get();
		click(shown.findViewById(R.id.guide_view));
		assertTrue(shown.isFinishing());

		center.onRefresh();
		server.await("taskCenter", 2);
		assertNull(shadowOf(center).getNextStartedActivityForResult());
	}

	private TaskActionListDailog longPress(TaskCenter center, int row) throws Exception {
		rows(list(center)).get(row).findViewById(R.id.rlContent).performLongClick();
		idle();
		assertNull(shadowOf(center).getNextStartedActivityForResult());
		return (TaskActionListDailog) dialog(center, "loading");
	}

	@Test
	public void longPressOffersTheTaskActionsAndFinishingReportsTheTaskDone() throws Exception {
		actions(2, "11", "104", "102");
		server.reply("taskCenter", page(row(101, "周报", "11", ZHANG, now - 3000)));
		server.reply("doneTask", ok());
		TaskCenter center = open();

		assertNotNull(longPress(center, 0));
		assertEquals(java.util.Arrays.asList("终止", "完成"), actionLabels(center));
		View panel = pickAction(center, "完成");
		assertEquals("太棒了！你完成了任务", text(panel, R.id.tvExplain));
		((android.widget.EditText) panel.findViewById(R.id.etContent)).setText("做完了");
		click(panel.findViewById(R.id.btnSure));
		server.await("doneTask", 1);
		JSONObject sent = server.params("doneTask");
		assertEquals(1, sent.getLong("userId"));
		assertEquals(101, sent.getLong("taskId"));
		assertEquals("做完了", sent.getString("doneContent"));
		server.await("taskCenter", 2);
	}

	@Test
	public void postponingNeedsATimeAfterTheDeadline() throws Exception {
		actions(2, "11", "105");
		server.reply("taskCenter", page(row(101, "周报", "11", ZHANG, now - 3000)));
		server.reply("delayTask", ok());
		TaskCenter center = open();
		longPress(center, 0);
		View panel = pickAction(center, "延期");
		assertEquals("任务延期", text(panel, R.id.tvExplain));

		click(panel.findViewById(R.id.btnSure));
		assertEquals("请输入时间", ShadowToast.getTextOfLatestToast());

		pickDate(panel, now + HOUR);
		click(panel.findViewById(R.id.btnSure));
		assertEquals("延期时间不能小于截止时间", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.count("delayTask"));

		pickDate(panel, now + 72 * HOUR);
		assertTrue(text(panel, R.id.tvTime).startsWith("延期时间 "));
		((android.widget.EditText) panel.findViewById(R.id.etContent)).setText("需要更多时间");
		click(panel.findViewById(R.id.btnSure));
		server.await("delayTask", 1);
		JSONObject sent = server.params("delayTask");
		assertEquals(101, sent.getLong("taskId"));
		assertEquals("需要更多时间", sent.getString("extensionContent"));
		assertTrue(sent.getLong("extensionTime") > now + 48 * HOUR);
	}

	/** Opens the postpone time picker and chooses the day of the given time. */
	private void pickDate(View panel, long time) throws Exception {
		click(panel.findViewById(R.id.rlTime));
		android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.setTimeInMillis(time);
		((android.widget.DatePicker) picker.findViewById(R.id.datePicker)).updateDate(
				c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH), c.get(java.util.Calendar.DAY_OF_MONTH));
		android.widget.TimePicker tp = (android.widget.TimePicker) picker.findViewById(R.id.timePicker);
		tp.setCurrentHour(c.get(java.util.Calendar.HOUR_OF_DAY));
		tp.setCurrentMinute(c.get(java.util.Calendar.MINUTE));
		click(picker.findViewById(R.id.closeBtn));
	}

	@Test
	public void deletingAsksFirstThenDisablesTheTaskAndForgetsItLocally() throws Exception {
		actions(2, "11", "110");
		server.reply("taskCenter", page(row(101, "周报", "11", ZHANG, now - 3000)));
		server.reply("disableTask", fail());
		TaskCenter center = open();

		longPress(center, 0);
		pickAction(center, "删除");
		assertEquals("确定删除该任务吗？", text(customDialog(center).getDialog().getWindow().getDecorView(), R.id.content_textview));
		answer(center, true);
		server.await("disableTask", 1);
		assertEquals("删除任务失败", ShadowToast.getTextOfLatestToast());
		assertNotNull(DbTaskBiz.getInstance(center).loadData(101));

		server.reply("disableTask", ok());
		server.reply("taskCenter", page());
		longPress(center, 0);
		pickAction(center, "删除");
		answer(center, true);
		server.await("disableTask", 2);
		JSONObject sent = server.params("disableTask");
		assertEquals(101, sent.getLong("taskId"));
		assertEquals(1, sent.getLong("userId"));
		assertNull(DbTaskBiz.getInstance(center).loadData(101));
		server.await("taskCenter", 2);
		assertEquals(0, rows(list(center)).size());
	}

	@Test
	public void withdrawingATaskSendsCancelTaskAndReportsAFailure() throws Exception {
		actions(2, "10", "112");
		server.reply("taskCenter", page(row(102, "申请", "10", ZHANG, now - 3000)));
		server.reply("cancelTask", fail());
		TaskCenter center = open();

		longPress(center, 0);
		pickAction(center, "撤回");
		answer(center, true);
		server.await("cancelTask", 1);
		assertEquals(102, server.params("cancelTask").getLong("taskId"));
		assertEquals("取消任务失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void auditingADelayRequestSendsVerifyDelayTaskAndATaskApplicationVerifyTask() throws Exception {
		actions(2, "14", "103");
		actions(2, "10", "103");
		server.reply("taskCenter", page(row(102, "延期", "14", ZHANG, now - 2000),
				row(101, "申请", "10", ZHANG, now - 3000)));
		server.reply("verifyDelayTask", ok());
		server.reply("verifyTask", ok());
		TaskCenter center = open();

		longPress(center, 0);
		View panel = pickAction(center, "审核");
		assertEquals("任务审核", text(panel, R.id.tvExplain));
		((android.widget.EditText) panel.findViewById(R.id.etContent)).setText("不同意");
		click(panel.findViewById(R.id.btnCancel));
		server.await("verifyDelayTask", 1);
		JSONObject delay = server.params("verifyDelayTask");
		assertEquals(102, delay.getLong("taskId"));
		assertEquals(0, delay.getInt("isVerify"));
		assertEquals("不同意", delay.getString("verifyContent"));

		longPress(center, 1);
		panel = pickAction(center, "审核");
		click(panel.findViewById(R.id.btnSure));
		server.await("verifyTask", 1);
		assertEquals(101, server.params("verifyTask").getLong("taskId"));
		assertEquals(1, server.params("verifyTask").getInt("isVerify"));
		assertEquals(1, server.count("verifyDelayTask"));
	}

	@Test
	public void withAnEmptyActionTableTheActionsAreFetchedBeforeTheDialogOpens() throws Exception {
		server.reply("taskCenter", page(row(101, "周报", "11", ZHANG, now - 3000)));
		server.reply("getActions", "{\"result\":{\"data\":[{\"action\":\"104\",\"roleType\":2,\"taskStatus\":\"11\"},"
				+ "{\"action\":\"102\",\"roleType\":1,\"taskStatus\":\"11\"}]}}");
		TaskCenter center = open();

		rows(list(center)).get(0).findViewById(R.id.rlContent).performLongClick();
		server.await("getActions", 1);
		assertNotNull(dialog(center, "loading"));
		assertEquals(java.util.Arrays.asList("完成"), actionLabels(center));
	}

	@Test
	public void theStoredListShowsWhenTheServerFailsNextTime() throws Exception {
		server.reply("taskCenter", page(row(101, "周报", "11", ZHANG, now - 3000), row(102, "月报", "11", LI, now - 2000)));
		open();

		server.reply("taskCenter", fail());
		TaskCenter again = Robolectric.buildActivity(TaskCenter_.class,
				new Intent(TestSession.app(), TaskCenter_.class)).setup().get();
		server.await("taskCenter", 2);
		assertEquals("1", server.params("taskCenter").getString("opType"));
		assertEquals(again.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		List<View> rows = rows(list(again));
		assertEquals(2, rows.size());
		assertEquals("李四：月报", text(rows.get(0), R.id.tvAuthor));
	}

	@Test
	public void timesSentInSecondsAreReadAsMilliseconds() throws Exception {
		long deadline = (now + 24 * HOUR) / 1000;
		long updated = (now - 60000) / 1000;
		server.reply("taskCenter", page(row(101, "周报", "11", ZHANG, 0).put("deadLine", String.valueOf(deadline))
				.put("startTime", String.valueOf((now - HOUR) / 1000)).put("createTime", String.valueOf((now - 2 * HOUR) / 1000))
				.put("updateTime", String.valueOf(updated))));
		TaskCenter center = open();
		View row = rows(list(center)).get(0);
		assertEquals("截止时间：" + com.quarebex.bchat.utils.TimeCalculate.timeToZeroDate(deadline * 1000),
				text(row, R.id.tvCutTime));
		assertEquals(View.VISIBLE, row.findViewById(R.id.pwProgress).getVisibility());

		center.onRefresh();
		server.await("taskCenter", 2);
		assertEquals(String.valueOf(updated * 1000), server.params("taskCenter").getString("updateTime"));
	}

	@Test
	public void aCreatorMissingFromTheContactsIsNamedOnceTheAddressBookArrives() throws Exception {
		server.reply("user.SelFriendMemberList", "{\"result\":{\"friends\":[{\"friendId\":\"9\",\"userId\":\"9\","
				+ "\"userName\":\"赵六\",\"userAlias\":\"赵六\",\"isDelete\":\"0\",\"departmentId\":\"10\"}]}}");
		server.reply("taskCenter", page(row(101, "项目", "11", 9, now - 3000)));
		TaskCenter center = open();
		server.await("user.SelFriendMemberList", 1);
		assertEquals("赵六：项目", text(rows(list(center)).get(0), R.id.tvAuthor));
	}
}
