package com.quarebex.bchat.Work.TaskCenter;

import static com.quarebex.bchat.Work.TaskCenter.TaskFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quarebex.bchat.Contacts.GroupChatActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.RpcServer;
import com.quarebex.bchat.TestSession;
import com.quarebex.bchat.db.bean.DbTaskEntity;
import com.quarebex.bchat.db.biz.DbTaskBiz;
import com.quarebex.bchat.utils.TimeUtils;
import com.quarebex.bchat.widget.XListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Task progress (a list row → TaskScheduleAct): entries, comments, deletions, discussion, posting progress. */
@RunWith(RobolectricTestRunner.class)
public class TaskScheduleTest {
	private RpcServer server;
	private long now;

	@Before
	public void setUp() throws Exception {
		server = start();
		now = System.currentTimeMillis();
		server.reply("getTaskInfo", new JSONObject().put("result", new JSONObject().put("status", "SUCCESS")
				.put("data", new JSONObject().put("taskId", "101").put("taskTitle", "周报").put("status", "11")
						.put("taskDeadLine", String.valueOf(now + 24 * HOUR)).put("taskStartTime", String.valueOf(now - HOUR))
						.put("percentage", 0.2))).toString());
	}

	@After
	public void tearDown() {
		TaskAddScheduleCache.removeCache();
		server.stop();
	}

	private JSONObject entry(long id, long userId, String content, long createTime, JSONArray comments) throws Exception {
		return new JSONObject().put("interactionId", id).put("taskId", "101").put("userId", String.valueOf(userId))
				.put("type", "1").put("content", content).put("updateTime", String.valueOf(createTime))
				.put("isDelete", "0").put("createTime", createTime).put("picUrls", new JSONArray())
				.put("discussDtos", comments);
	}

	private JSONObject comment(long id, long recordId, long userId, String content) throws Exception {
		return new JSONObject().put("discussId", id).put("recordId", recordId).put("createUserId", userId)
				.put("content", content).put("updateTime", String.valueOf(now - 1000)).put("isDelete", "0");
	}

	private String entries(JSONObject... list) throws Exception {
		JSONArray array = new JSONArray();
		for (JSONObject e : list) {
			array.put(e);
		}
		return new JSONObject().put("result", new JSONObject().put("status", "SUCCESS").put("replyTime", now)
				.put("data", new JSONObject().put("totalCount", list.length).put("result", array))).toString();
	}

	/** The two entries of the usual reply: the user's own (with 张三's comment), and 张三's with a picture. */
	private String usual() throws Exception {
		return entries(entry(501, ME, "完成一半", now - 60000, new JSONArray().put(comment(601, 501, ZHANG, "好的"))),
				entry(502, ZHANG, "需要资料", now - 2 * HOUR, new JSONArray()).put("picUrls",
						new JSONArray().put("http://pic/b.jpg")));
	}

	/** The intent TaskListAdapter sends for a row in progress. */
	private TaskScheduleAct open() throws Exception {
		Intent intent = new Intent(TestSession.app(), TaskScheduleAct.class).putExtra("taskId", 101L)
				.putStringArrayListExtra("actionList", new ArrayList<String>()).putExtra("isRead", "0")
				.putExtra("status", "11").putExtra("percentage", "0.2").putExtra("taskTitle", "周报")
				.putExtra("taskDeadLine", now + 24 * HOUR).putExtra("taskStartTime", now - HOUR);
		int pages = server.count("pageTaskInteraction");
		int infos = server.count("getTaskInfo");
		TaskScheduleAct act = Robolectric.buildActivity(TaskScheduleAct.class, intent).setup().get();
		server.await("pageTaskInteraction", pages + 1);
		server.await("getTaskInfo", infos + 1);
		return act;
	}

	private List<View> entriesShown(TaskScheduleAct act) {
		return rows((XListView) act.findViewById(R.id.lvSchedules));
	}

	@Test
	public void openingShowsTheTaskHeaderAndItsProgressEntriesWithComments() throws Exception {
		DbTaskEntity listed = new DbTaskEntity();
		listed.setTaskId(101L);
		listed.setIsRead("0");
		DbTaskBiz.getInstance(TestSession.app()).saveData(listed);
		server.reply("pageTaskInteraction", usual());
		TaskScheduleAct act = open();

		JSONObject page = server.params("pageTaskInteraction");
		assertEquals(101, page.getLong("taskId"));
		assertEquals("0", page.getString("pageTime"));
		assertEquals(1, page.getInt("pageNo"));
		assertEquals(29, page.getInt("pageSize"));
		JSONObject info = server.params("getTaskInfo");
		assertEquals(101, info.getLong("taskId"));
		assertEquals(0, info.getInt("viewType"));

		assertEquals("周报", text(act.findViewById(R.id.tvProject), R.id.tvProject));
		assertEquals("结束时间 " + TimeUtils.longToString(now + 24 * HOUR), text(act.findViewById(R.id.tvTime), R.id.tvTime));
		List<View> rows = entriesShown(act);
		assertEquals(2, rows.size());
		assertEquals("我: 完成一半", text(rows.get(0), R.id.task_schedule_topic_tv));
		ViewGroup discuss = (ViewGroup) rows.get(0).findViewById(R.id.task_schedule_discuss_ll);
		assertEquals(1, discuss.getChildCount());
		assertEquals("张三: 好的", text(discuss.getChildAt(0), R.id.tvDiscuss));
		// Only the user's own entry, posted less than five minutes ago, can be deleted.
		assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.task_schedule_delete_tv).getVisibility());
		assertEquals("张三: 需要资料", text(rows.get(1), R.id.task_schedule_topic_tv));
		assertEquals(View.GONE, rows.get(1).findViewById(R.id.task_schedule_delete_tv).getVisibility());
		assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.task_schedule_pics_ngv).getVisibility());
		assertEquals("1", DbTaskBiz.getInstance(act).loadData(101).getIsRead());
	}

	@Test
	public void replyingToAnEntrySendsTheCommentAndReloads() throws Exception {
		server.reply("pageTaskInteraction", usual());
		server.reply("addTaskInteractionDiscuss", fail());
		TaskScheduleAct act = open();
		click(entriesShown(act).get(0).findViewById(R.id.task_schedule_topic_tv));
		assertEquals(View.VISIBLE, act.findViewById(R.id.rlInput).getVisibility());
		assertEquals("回复我:", ((EditText) act.findViewById(R.id.etContent)).getHint().toString());

		click(act.findViewById(R.id.tvSend));
		assertEquals("消息不能为空", ShadowToast.getTextOfLatestToast());

		((EditText) act.findViewById(R.id.etContent)).setText("收到");
		click(act.findViewById(R.id.tvSend));
		server.await("addTaskInteractionDiscuss", 1);
		JSONObject dto = server.params("addTaskInteractionDiscuss").getJSONObject("interactionDiscussDto");
		assertEquals("收到", dto.getString("content"));
		assertEquals(501, dto.getLong("recordId"));
		assertFalse(dto.has("replyId"));
		assertEquals("内容太长啦，发送失败!", ShadowToast.getTextOfLatestToast());

		server.reply("addTaskInteractionDiscuss", ok());
		click(act.findViewById(R.id.tvSend));
		server.await("addTaskInteractionDiscuss", 2);
		server.await("pageTaskInteraction", 2);
		assertEquals(View.GONE, act.findViewById(R.id.rlInput).getVisibility());
	}

	@Test
	public void theOwnEntryIsDeletedOnlyWithinFiveMinutesAndTheOwnCommentAnyTime() throws Exception {
		server.reply("pageTaskInteraction", entries(entry(501, ME, "完成一半", now - 60000,
				new JSONArray().put(comment(602, 501, ME, "补充")))));
		server.reply("deleteTaskInteraction", new JSONObject().put("result", new JSONObject().put("status", "ERROR")
				.put("code", -33).put("replyTime", now)).toString());
		server.reply("deleteTaskInteractionDiscuss", ok());
		TaskScheduleAct act = open();

		click(entriesShown(act).get(0).findViewById(R.id.task_schedule_delete_tv));
		assertEquals("是否删除", text(customDialog(act).getDialog().getWindow().getDecorView(), R.id.content_textview));
		answer(act, true);
		server.await("deleteTaskInteraction", 1);
		assertEquals(501, server.params("deleteTaskInteraction").getLong("interactionId"));
		assertEquals("发布时间超过5分钟的进度，不能被删除",
				text(customDialog(act).getDialog().getWindow().getDecorView(), R.id.content_textview));
		answer(act, false);
		assertEquals(1, entriesShown(act).size());

		ViewGroup discuss = (ViewGroup) entriesShown(act).get(0).findViewById(R.id.task_schedule_discuss_ll);
		click(discuss.getChildAt(0).findViewById(R.id.tvDiscuss));
		answer(act, true);
		server.await("deleteTaskInteractionDiscuss", 1);
		assertEquals(602, server.params("deleteTaskInteractionDiscuss").getLong("discussId"));
		server.await("pageTaskInteraction", 2);

		server.reply("deleteTaskInteraction", new JSONObject().put("result", new JSONObject().put("status", "SUCCESS")
				.put("replyTime", now)).toString());
		click(entriesShown(act).get(0).findViewById(R.id.task_schedule_delete_tv));
		answer(act, true);
		server.await("deleteTaskInteraction", 2);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, entriesShown(act).size());
	}

	@Test
	public void theDiscussButtonOpensTheTasksGroupChat() throws Exception {
		server.reply("pageTaskInteraction", usual());
		server.reply("getTaskImGroup", "{\"result\":{\"status\":\"SUCCESS\",\"data\":\"g100\"}}");
		TaskScheduleAct act = open();
		click(act.findViewById(R.id.back_top_tv_right));
		server.await("getTaskImGroup", 1);
		assertEquals(101, server.params("getTaskImGroup").getLong("taskId"));
		Intent chat = shadowOf(act).getNextStartedActivity();
		assertEquals(GroupChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("101", chat.getStringExtra("taskId"));
		assertEquals(2, chat.getIntExtra("groupType", 0));
		assertEquals("g100", chat.getStringExtra("imGroupId"));
	}

	@Test
	public void aUserNoLongerInTheTaskIsToldSoAndTheTaskIsForgotten() throws Exception {
		DbTaskEntity listed = new DbTaskEntity();
		listed.setTaskId(101L);
		listed.setIsRead("0");
		DbTaskBiz.getInstance(TestSession.app()).saveData(listed);
		server.reply("pageTaskInteraction", new JSONObject().put("result", new JSONObject().put("status", "ERROR")
				.put("code", -11).put("replyTime", now)).toString());
		TaskScheduleAct act = open();
		assertEquals("您已不在任务成员中", text(customDialog(act).getDialog().getWindow().getDecorView(), R.id.content_textview));
		answer(act, false);
		assertNull(DbTaskBiz.getInstance(act).loadData(101));
		assertTrue(act.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
	}

	private TaskAddSchedule openAdd(TaskScheduleAct act) throws Exception {
		click(act.findViewById(R.id.rlBottom));
		ShadowActivity.IntentForResult req = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(TaskAddSchedule.class.getName(), req.intent.getComponent().getClassName());
		assertEquals(101L, req.intent.getLongExtra("taskId", 0));
		return Robolectric.buildActivity(TaskAddSchedule.class, req.intent).setup().get();
	}

	@Test
	public void postingProgressNeedsContentAndReloadsTheEntries() throws Exception {
		server.reply("pageTaskInteraction", usual());
		server.reply("addTaskInteraction", ok());
		TaskScheduleAct act = open();
		TaskAddSchedule add = openAdd(act);

		click(add.findViewById(R.id.back_top_tv_right));
		assertEquals("描述或语音不能为空！", ShadowToast.getTextOfLatestToast());

		click(add.findViewById(R.id.tvIndex3));
		((EditText) add.findViewById(R.id.et_content)).setText("进度50%");
		click(add.findViewById(R.id.back_top_tv_right));
		server.await("addTaskInteraction", 1);
		JSONObject dto = server.params("addTaskInteraction").getJSONObject("interactionDto");
		assertEquals(101, dto.getLong("taskId"));
		assertEquals("进度50%", dto.getString("scduContent"));
		assertTrue(add.isFinishing());
		assertEquals(1, shadowOf(add).getResultCode());

		shadowOf(act).receiveResult(new Intent(act, TaskAddSchedule.class), 1, null);
		server.await("pageTaskInteraction", 2);
	}

	@Test
	public void leavingUnsentProgressKeepsADraftForNextTime() throws Exception {
		server.reply("pageTaskInteraction", usual());
		TaskScheduleAct act = open();
		TaskAddSchedule add = openAdd(act);
		((EditText) add.findViewById(R.id.et_content)).setText("写了一半");
		add.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals("目前有编辑的内容，是否存草稿", text(customDialog(add).getDialog().getWindow().getDecorView(),
				R.id.content_textview));
		answer(add, true);
		assertTrue(add.isFinishing());

		TaskAddSchedule again = openAdd(act);
		assertEquals("是否加载草稿内容", text(customDialog(again).getDialog().getWindow().getDecorView(),
				R.id.content_textview));
		answer(again, true);
		assertEquals("写了一半", ((TextView) again.findViewById(R.id.et_content)).getText().toString());
	}

	@Test
	public void theStoredEntriesShowWhenTheServerFailsNextTime() throws Exception {
		server.reply("pageTaskInteraction", usual());
		open();

		server.reply("pageTaskInteraction", "{}");
		TaskScheduleAct again = open();
		assertEquals(2, server.count("pageTaskInteraction"));
		List<View> rows = entriesShown(again);
		assertEquals(2, rows.size());
		assertEquals("我: 完成一半", text(rows.get(0), R.id.task_schedule_topic_tv));
	}

	@Test
	public void progressWithAPictureUploadsItFirstAndSendsItsAddress() throws Exception {
		server.reply("pageTaskInteraction", usual());
		server.reply("/qx/rpc/upload", "{\"status\":\"SUCCESS\",\"result\":{\"type\":\"IMAGE\",\"thumbnail\":\"http://pic/t.jpg\"}}");
		server.reply("addTaskInteraction", ok());
		TaskScheduleAct act = open();
		TaskAddSchedule add = openAdd(act);

		java.io.File photo = new java.io.File(TestSession.app().getCacheDir(), "photo.jpg");
		java.io.FileOutputStream out = new java.io.FileOutputStream(photo);
		out.write(new byte[] { 1, 2, 3, 4 });
		out.close();
		click(add.findViewById(R.id.add_iamge));
		ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(9, pick.intent.getIntExtra("picInt", 0));
		shadowOf(add).receiveResult(pick.intent, 10,
				new Intent().putStringArrayListExtra("file", new ArrayList<String>(java.util.Arrays.asList(photo.getPath()))));
		assertEquals(1, ((android.widget.AdapterView<?>) add.findViewById(R.id.PicsListView)).getAdapter().getCount());
		((EditText) add.findViewById(R.id.et_content)).setText("现场照片");

		click(add.findViewById(R.id.back_top_tv_right));
		server.await("addTaskInteraction", 1);
		assertEquals("/qx/rpc/upload", server.paths.get(server.paths.size() - 2));
		JSONObject dto = server.params("addTaskInteraction").getJSONObject("interactionDto");
		assertEquals("http://pic/t.jpg", dto.getJSONArray("picUrls").getString(0));
		assertEquals("现场照片", dto.getString("scduContent"));
		assertEquals(1, shadowOf(add).getResultCode());
	}
}
