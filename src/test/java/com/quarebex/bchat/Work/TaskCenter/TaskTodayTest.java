package com.quarebex.bchat.Work.TaskCenter;

import static com.quarebex.bchat.Work.TaskCenter.TaskFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.quarebex.bchat.R;
import com.quarebex.bchat.RpcServer;
import com.quarebex.bchat.TestSession;
import com.quarebex.bchat.db.biz.DBTaskTodayBiz;
import com.quarebex.bchat.widget.XListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Today's tasks (Main's llTodayTask → TaskTodayActivity): the list, refresh, load-more, actions. */
@RunWith(RobolectricTestRunner.class)
public class TaskTodayTest {
	private RpcServer server;
	private long now;
	private ActivityController<TaskTodayActivity> controller;

	@Before
	public void setUp() throws Exception {
		server = start();
		now = System.currentTimeMillis();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private String today(JSONObject... rows) throws Exception {
		JSONArray array = new JSONArray();
		for (JSONObject r : rows) {
			array.put(r);
		}
		return new JSONObject().put("result", new JSONObject().put("data",
				new JSONObject().put("pageSize", rows.length).put("rows", array))).toString();
	}

	private TaskTodayActivity open() throws Exception {
		int before = server.count("todayTask");
		controller = Robolectric.buildActivity(TaskTodayActivity.class,
				new Intent(TestSession.app(), TaskTodayActivity.class)).setup();
		server.await("todayTask", before + 1);
		return controller.get();
	}

	private List<View> shown(TaskTodayActivity today) {
		return rows((XListView) today.findViewById(R.id.lvMissions));
	}

	@Test
	public void openingLoadsTodaysTasksWithoutTheFinishedOnes() throws Exception {
		server.reply("todayTask", today(row(301, "日报", "11", ZHANG, now - 3000),
				row(302, "已完成", "12", ZHANG, now - 2000), row(303, "已批准", "18", LI, now - 1000).put("isRead", true)));
		TaskTodayActivity today = open();

		JSONObject sent = server.params("todayTask");
		assertEquals(1, sent.getInt("pageNo"));
		assertEquals(10, sent.getInt("pageSize"));
		assertEquals(1, sent.getLong("userId"));
		assertEquals(0, sent.getLong("updateTime"));
		assertEquals(0, sent.getInt("opType"));
		List<View> rows = shown(today);
		assertEquals(2, rows.size());
		assertEquals("张三：日报", text(rows.get(0), R.id.tvAuthor));
		assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.ivNotice).getVisibility());
		assertEquals("李四：已批准", text(rows.get(1), R.id.tvAuthor));
		assertEquals("任务已申请通过", text(rows.get(1), R.id.tvOutText));
		// The finished task is kept in the table, only not shown.
		assertEquals("12", DBTaskTodayBiz.getInstance(today).loadTaskId(302).getStatus());
	}

	@Test
	public void comingBackAsksForNewerTasksAndTheFooterForOlderOnes() throws Exception {
		server.reply("todayTask", today(row(301, "日报", "11", ZHANG, now - 3000), row(302, "周报", "11", ZHANG, now - 2000)));
		TaskTodayActivity today = open();

		controller.pause().resume();
		server.await("todayTask", 2);
		JSONObject refresh = server.params("todayTask");
		assertEquals(1, refresh.getInt("opType"));
		assertEquals(now - 2000, refresh.getLong("updateTime"));

		server.reply("todayTask", today(row(300, "旧任务", "11", LI, now - 9000)));
		XListView list = (XListView) today.findViewById(R.id.lvMissions);
		click(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list));
		server.await("todayTask", 3);
		JSONObject more = server.params("todayTask");
		assertEquals(-1, more.getInt("opType"));
		assertEquals(now - 3000, more.getLong("updateTime"));
		assertEquals(3, shown(today).size());
		assertEquals("李四：旧任务", text(shown(today).get(2), R.id.tvAuthor));
	}

	@Test
	public void aRefusedListSaysSoAndAnEmptyOneShowsTheNoTaskPanel() throws Exception {
		server.reply("todayTask", "{\"result\":{\"data\":{\"status\":\"ERROR\"}}}");
		TaskTodayActivity failed = open();
		assertEquals("获取今日任务失败", ShadowToast.getTextOfLatestToast());
		assertEquals(0, shown(failed).size());

		server.reply("todayTask", today());
		TaskTodayActivity empty = open();
		assertEquals(View.VISIBLE, empty.findViewById(R.id.rlNoTask).getVisibility());

		// A task arrives (say one just created with "+"): the panel gives way to the list.
		server.reply("todayTask", today(row(301, "日报", "11", ZHANG, now - 3000)));
		controller.pause().resume();
		server.await("todayTask", 3);
		assertEquals(View.GONE, empty.findViewById(R.id.rlNoTask).getVisibility());
		assertEquals(View.VISIBLE, empty.findViewById(R.id.lvMissions).getVisibility());
		assertEquals(1, shown(empty).size());

		// All done: the panel again; then a new task shows the list again.
		server.reply("todayTask", today(row(301, "日报", "12", ZHANG, now - 1000)));
		controller.pause().resume();
		server.await("todayTask", 4);
		assertEquals(View.VISIBLE, empty.findViewById(R.id.rlNoTask).getVisibility());
		server.reply("todayTask", today(row(305, "新任务", "11", ZHANG, now)));
		controller.pause().resume();
		server.await("todayTask", 5);
		assertEquals(View.GONE, empty.findViewById(R.id.rlNoTask).getVisibility());
		assertEquals(View.VISIBLE, empty.findViewById(R.id.lvMissions).getVisibility());
		assertEquals("张三：新任务", text(shown(empty).get(0), R.id.tvAuthor));
	}

	@Test
	public void plusOpensANewTaskAndRowsOpenDetailOrProgress() throws Exception {
		server.reply("todayTask", today(row(301, "日报", "11", ZHANG, now - 3000), row(304, "申请", "10", ZHANG, now - 2000)));
		TaskTodayActivity today = open();

		click(today.findViewById(R.id.two_top_ib_right));
		ShadowActivity.IntentForResult req = shadowOf(today).getNextStartedActivityForResult();
		assertEquals(TaskNew.class.getName(), req.intent.getComponent().getClassName());
		assertEquals(20, req.requestCode);

		List<View> rows = shown(today);
		click(rows.get(0).findViewById(R.id.rlContent));
		Intent detail = shadowOf(today).getNextStartedActivity();
		assertEquals(TaskDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(304L, detail.getLongExtra("taskId", 0));
		click(rows.get(1).findViewById(R.id.rlContent));
		Intent progress = shadowOf(today).getNextStartedActivity();
		assertEquals(TaskScheduleAct.class.getName(), progress.getComponent().getClassName());
		assertEquals(301L, progress.getLongExtra("taskId", 0));
		assertEquals("日报", progress.getStringExtra("taskTitle"));
	}

	@Test
	public void finishingFromTheActionDialogReportsTheTaskDoneAndReloads() throws Exception {
		actions(2, "11", "104");
		server.reply("todayTask", today(row(301, "日报", "11", ZHANG, now - 3000)));
		server.reply("doneTask", ok());
		TaskTodayActivity today = open();

		shown(today).get(0).findViewById(R.id.rlContent).performLongClick();
		idle();
		assertNull(shadowOf(today).getNextStartedActivity());
		assertEquals(Arrays.asList("完成"), actionLabels(today));
		View panel = pickAction(today, "完成");
		((android.widget.EditText) panel.findViewById(R.id.etContent)).setText("好了");
		click(panel.findViewById(R.id.btnSure));
		server.await("doneTask", 1);
		JSONObject sent = server.params("doneTask");
		assertEquals(301, sent.getLong("taskId"));
		assertEquals("好了", sent.getString("doneContent"));
		server.await("todayTask", 2);
	}

	@Test
	public void aDeletedTaskLeavesTodaysList() throws Exception {
		actions(2, "11", "110");
		server.reply("todayTask", today(row(301, "日报", "11", ZHANG, now - 3000), row(302, "周报", "11", ZHANG, now - 2000)));
		server.reply("disableTask", ok());
		TaskTodayActivity today = open();

		server.reply("todayTask", today());
		shown(today).get(0).findViewById(R.id.rlContent).performLongClick();
		idle();
		pickAction(today, "删除");
		answer(today, true);
		server.await("disableTask", 1);
		assertEquals(302, server.params("disableTask").getLong("taskId"));
		server.await("todayTask", 2);
		List<View> rows = shown(today);
		assertEquals(1, rows.size());
		assertEquals("张三：日报", text(rows.get(0), R.id.tvAuthor));
	}

	@Test
	public void tappingTheOverlayOfADecidedTaskAcknowledgesItHereToo() throws Exception {
		server.reply("todayTask", today(row(303, "延期通过", "17", LI, now - 1000)));
		server.reply("changeTaskStatus", ok());
		TaskTodayActivity today = open();

		click(shown(today).get(0).findViewById(R.id.rlOut));
		server.await("changeTaskStatus", 1);
		assertEquals(303, server.params("changeTaskStatus").getLong("taskId"));
		assertEquals(17, server.params("changeTaskStatus").getInt("status"));
		server.await("todayTask", 2);
	}
}
