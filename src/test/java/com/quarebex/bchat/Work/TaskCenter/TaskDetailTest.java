package com.quarebex.bchat.Work.TaskCenter;

import static com.quarebex.bchat.Work.TaskCenter.TaskFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.quarebex.bchat.Contacts.PersonalInfoActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.RpcServer;
import com.quarebex.bchat.SeiviceReturn.AuditorUser;
import com.quarebex.bchat.TestSession;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.db.bean.DbTaskEntity;
import com.quarebex.bchat.db.biz.DBContactsBiz;
import com.quarebex.bchat.db.biz.DbTaskBiz;
import com.quarebex.bchat.utils.TimeCalculate;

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
import java.util.Arrays;

/** Task detail (a status-10 row of the list → TaskDetailActivity): what it shows, its actions, editing. */
@RunWith(RobolectricTestRunner.class)
public class TaskDetailTest {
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

	private JSONObject task(JSONArray members) throws Exception {
		return new JSONObject().put("taskId", 201).put("taskTitle", "季度计划").put("taskDesc", "写计划")
				.put("taskCreateTime", now - 2 * HOUR).put("createId", 2).put("taskStartTime", now - HOUR)
				.put("taskDeadLine", now + 24 * HOUR).put("taskHanderId", "1").put("taskAuditorId", "3")
				.put("taskMemberList", members).put("status", "11").put("percentage", 0.2)
				.put("taskRole", new JSONArray().put(2)).put("scheduleNoticeArray", new JSONArray().put("1").put("3"))
				.put("noticeTimeStr", "09:00").put("priority", "1").put("noticeTime", 1).put("scheduleNotice", "1")
				.put("noticeRate", "1").put("isShare", "0").put("shareType", "0")
				.put("iconUrls", new JSONArray().put("http://pic/a.jpg"));
	}

	private String reply(JSONObject data) throws Exception {
		return new JSONObject().put("result", new JSONObject().put("status", "SUCCESS").put("data", data)).toString();
	}

	/** The intent TaskListAdapter sends for a status-10 row. */
	private TaskDetailActivity open() throws Exception {
		Intent intent = new Intent(TestSession.app(), TaskDetailActivity.class).putExtra("taskId", 201L)
				.putExtra("isRead", "0").putExtra("fromtaskcenter", true)
				.putStringArrayListExtra("actionList", new ArrayList<String>());
		int before = server.count("getTaskInfo");
		TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class, intent).setup().get();
		server.await("getTaskInfo", before + 1);
		return detail;
	}

	@Test
	public void theDetailShowsTheServersTaskAndMarksItRead() throws Exception {
		DbTaskEntity listed = new DbTaskEntity();
		listed.setTaskId(201L);
		listed.setIsRead("0");
		listed.setUpdateTime(now);
		DbTaskBiz.getInstance(TestSession.app()).saveData(listed);
		server.reply("getTaskInfo", reply(task(new JSONArray().put(1).put(2).put(3))));
		TaskDetailActivity detail = open();

		JSONObject sent = server.params("getTaskInfo");
		assertEquals(1, sent.getLong("userId"));
		assertEquals(201, sent.getLong("taskId"));
		assertEquals(1, sent.getInt("viewType"));
		assertEquals("季度计划", text(detail.findViewById(R.id.task_head_title_ctv), R.id.task_head_title_ctv));
		assertEquals("写计划", text(detail.findViewById(R.id.tvDesc), R.id.tvDesc));
		assertEquals("我", text(detail.findViewById(R.id.tvLeader), R.id.tvLeader));
		assertEquals("李四", text(detail.findViewById(R.id.tvAuthor), R.id.tvAuthor));
		assertEquals("张三", text(detail.findViewById(R.id.tvCreater), R.id.tvCreater));
		assertEquals("3人", text(detail.findViewById(R.id.tvMNum), R.id.tvMNum));
		assertEquals(TimeCalculate.timeToZeroDate(now - HOUR) + " 至 " + TimeCalculate.timeToZeroDate(now + 24 * HOUR),
				text(detail.findViewById(R.id.tvTimeInfo), R.id.tvTimeInfo));
		assertEquals("每周一 三    09:00", text(detail.findViewById(R.id.tvReport), R.id.tvReport));
		assertEquals(1, ((android.widget.AdapterView<?>) detail.findViewById(R.id.task_pics_lv)).getAdapter().getCount());
		assertEquals("1", DbTaskBiz.getInstance(detail).loadData(201).getIsRead());

		click(detail.findViewById(R.id.tvAuthor));
		Intent person = shadowOf(detail).getNextStartedActivity();
		assertEquals(PersonalInfoActivity.class.getName(), person.getComponent().getClassName());
		assertEquals(3L, person.getLongExtra("friendId", 0));

		detail.OnClickTopLeft(null);
		assertTrue(detail.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
	}

	@Test
	public void aDepartedColleagueIsNotOpened() throws Exception {
		DBContactsEntity gone = TestSession.contact(4L, "王五", "v4", 10L, "研发部");
		gone.setIsDelete("1");
		DBContactsBiz.getInstance(TestSession.app()).saveData(gone);
		server.reply("getTaskInfo", reply(task(new JSONArray().put(1)).put("taskAuditorId", "4")));
		TaskDetailActivity detail = open();

		click(detail.findViewById(R.id.tvAuthor));
		assertNull(shadowOf(detail).getNextStartedActivity());
		assertEquals("该用户已离职", text(customDialog(detail).getDialog().getWindow().getDecorView(), R.id.content_textview));
	}

	@Test
	public void moreThanFiveMembersOpenTheMemberList() throws Exception {
		JSONArray members = new JSONArray();
		for (long id = 1; id <= 7; id++) {
			if (id > 3) {
				TestSession.contact(id, "同事" + id, "v" + id, 10L, "研发部");
			}
			members.put(id);
		}
		server.reply("getTaskInfo", reply(task(members)));
		TaskDetailActivity detail = open();
		assertEquals("7人", text(detail.findViewById(R.id.tvMNum), R.id.tvMNum));

		GridView grid = (GridView) detail.findViewById(R.id.gvMembers);
		View more = grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid);
		click(more.findViewById(R.id.ivHead));
		Intent list = shadowOf(detail).getNextStartedActivity();
		assertEquals(MemberListAct.class.getName(), list.getComponent().getClassName());
		MemberListAct all = Robolectric.buildActivity(MemberListAct.class, list).setup().get();
		assertEquals(7, ((GridView) all.findViewById(R.id.gvMember)).getAdapter().getCount());
		assertEquals(View.GONE, all.findViewById(R.id.back_top_tv_right).getVisibility());
	}

	@Test
	public void theActionButtonOffersTheTaskActionsAndFinishingClosesTheDetail() throws Exception {
		actions(2, "11", "104", "101", "100");
		server.reply("getTaskInfo", reply(task(new JSONArray().put(1))));
		server.reply("doneTask", ok());
		TaskDetailActivity detail = open();

		click(detail.findViewById(R.id.two_top_ib_right));
		// On the detail screen EDIT is offered and CHECK is not.
		assertEquals(Arrays.asList("编辑", "完成"), actionLabels(detail));
		View panel = pickAction(detail, "完成");
		click(panel.findViewById(R.id.btnSure));
		server.await("doneTask", 1);
		assertEquals(201, server.params("doneTask").getLong("taskId"));
		assertTrue(detail.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
	}

	@Test
	public void deletingFromTheDetailForgetsTheTaskAndCloses() throws Exception {
		actions(2, "11", "110");
		DbTaskEntity listed = new DbTaskEntity();
		listed.setTaskId(201L);
		listed.setIsRead("1");
		DbTaskBiz.getInstance(TestSession.app()).saveData(listed);
		server.reply("getTaskInfo", reply(task(new JSONArray().put(1))));
		server.reply("disableTask", ok());
		TaskDetailActivity detail = open();

		click(detail.findViewById(R.id.two_top_ib_right));
		pickAction(detail, "删除");
		answer(detail, true);
		server.await("disableTask", 1);
		assertEquals("成功删除任务", ShadowToast.getTextOfLatestToast());
		assertNull(DbTaskBiz.getInstance(detail).loadData(201));
		assertTrue(detail.isFinishing());
	}

	@Test
	public void aUserNoLongerInTheTaskIsToldSoAndTheTaskIsForgotten() throws Exception {
		DbTaskEntity listed = new DbTaskEntity();
		listed.setTaskId(201L);
		listed.setIsRead("0");
		DbTaskBiz.getInstance(TestSession.app()).saveData(listed);
		server.reply("getTaskInfo", "{\"result\":{\"status\":\"ERROR\",\"code\":-11}}");
		TaskDetailActivity detail = open();

		assertEquals("您已不在任务成员中", text(customDialog(detail).getDialog().getWindow().getDecorView(),
				R.id.content_textview));
		answer(detail, false);
		assertNull(DbTaskBiz.getInstance(detail).loadData(201));
		assertTrue(detail.isFinishing());
	}

	@Test
	public void editingLoadsTheTaskLocksItsPicturesAndSendsOnlyTheChanges() throws Exception {
		actions(2, "11", "101");
		server.reply("getTaskInfo", reply(task(new JSONArray().put(1).put(2).put(3))));
		server.reply("updateTask", ok());
		TaskDetailActivity detail = open();
		click(detail.findViewById(R.id.two_top_ib_right));
		pickAction(detail, "编辑");
		ShadowActivity.IntentForResult req = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(TaskNew.class.getName(), req.intent.getComponent().getClassName());
		assertEquals(10, req.requestCode);

		TaskNew edit = Robolectric.buildActivity(TaskNew.class, req.intent).setup().get();
		assertNull(customDialog(edit));
		assertEquals("季度计划", ((EditText) edit.findViewById(R.id.etTitle)).getText().toString());
		assertEquals("保存", text(edit.findViewById(R.id.tvSave), R.id.tvSave));
		assertFalse(edit.findViewById(R.id.cbEmergency).isEnabled());
		click(edit.findViewById(R.id.add_iamge));
		assertEquals("图片不可以修改哦~", ShadowToast.getTextOfLatestToast());

		// 李四 leaves the members.
		click(edit.findViewById(R.id.ivPeople));
		ShadowActivity.IntentForResult peopleReq = shadowOf(edit).getNextStartedActivityForResult();
		// The user may edit the task, so the members stay editable.
		assertTrue(peopleReq.intent.getBooleanExtra("canEdit", false));
		AuditorUser auditor = new AuditorUser();
		auditor.friendId = "3";
		shadowOf(edit).receiveResult(peopleReq.intent, 20, new Intent()
				.putStringArrayListExtra("leader", new ArrayList<String>(Arrays.asList("1")))
				.putStringArrayListExtra("taskMembers", new ArrayList<String>(Arrays.asList("1", "2")))
				.putExtra("auditorUser", auditor));
		((EditText) edit.findViewById(R.id.etTitle)).setText("季度计划（修订）");
		click(edit.findViewById(R.id.tvSave));
		server.await("updateTask", 1);
		JSONObject sent = server.params("updateTask");
		assertEquals(1, sent.getLong("userId"));
		JSONObject dto = sent.getJSONObject("taskDto");
		assertEquals(201, dto.getLong("taskId"));
		assertEquals("季度计划（修订）", dto.getString("taskTitle"));
		assertEquals(1, dto.getLong("taskHanderId"));
		assertEquals(0, dto.getJSONArray("taskAddMemberArray").length());
		assertEquals("3", dto.getJSONArray("taskDeleteMemberArray").getString(0));
		assertFalse(dto.has("taskMemberArray"));
		assertTrue(edit.isFinishing());

		shadowOf(detail).receiveResult(req.intent, Activity.RESULT_OK, null);
		assertTrue(detail.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
	}

	@Test
	public void theStoredDetailShowsWhenTheServerDoesNotAnswer() throws Exception {
		server.reply("getTaskInfo", reply(task(new JSONArray().put(1).put(2))));
		open();

		server.reply("getTaskInfo", "{}");
		Intent intent = new Intent(TestSession.app(), TaskDetailActivity.class).putExtra("taskId", 201L);
		TaskDetailActivity again = Robolectric.buildActivity(TaskDetailActivity.class, intent).setup().get();
		server.await("getTaskInfo", 2);
		assertEquals("季度计划", text(again.findViewById(R.id.task_head_title_ctv), R.id.task_head_title_ctv));
		assertEquals("2人", text(again.findViewById(R.id.tvMNum), R.id.tvMNum));
	}
}
