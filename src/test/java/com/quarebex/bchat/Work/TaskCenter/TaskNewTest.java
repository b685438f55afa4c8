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
import android.widget.EditText;

import com.quarebex.bchat.R;
import com.quarebex.bchat.RpcServer;
import com.quarebex.bchat.SeiviceReturn.AuditorUser;
import com.quarebex.bchat.SeiviceReturn.ShareResult;
import com.quarebex.bchat.TestSession;
import com.quarebex.bchat.Work.draft.NewTaskCache;
import com.quarebex.bchat.Work.Schedule.ScheduleTimeUtils;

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

import java.util.ArrayList;
import java.util.Arrays;

/** New task (Main's quick menu onNewTask → TaskNew, request 53): its checks, the submit, drafts. */
@RunWith(RobolectricTestRunner.class)
public class TaskNewTest {
	private RpcServer server;

	@Before
	public void setUp() throws Exception {
		server = start();
		TestSession.app().SaveServiceData("taskpicguide", "true");
	}

	@After
	public void tearDown() {
		NewTaskCache.removeCache(TestSession.app());
		server.stop();
	}

	private ActivityController<TaskNew> last;

	private TaskNew open() {
		last = Robolectric.buildActivity(TaskNew.class, new Intent(TestSession.app(), TaskNew.class)).setup();
		return last.get();
	}

	private EditText title(TaskNew t) {
		return (EditText) t.findViewById(R.id.etTitle);
	}

	private EditText content(TaskNew t) {
		return (EditText) t.findViewById(R.id.et_content);
	}

	/** What NTaskSetTime returns (result 21). */
	private Intent times(String start, String end) {
		return new Intent().putExtra("taskStartTime", start).putExtra("taskEndTime", end).putExtra("noticeTime", 1)
				.putExtra("scheduleNotice", 0).putExtra("noticeRate", 0).putExtra("noticeTimeStr", "")
				.putStringArrayListExtra("scheduleNoticeArray", new ArrayList<String>());
	}

	/** What NTaskPeople returns (result 20). */
	private Intent people(String leader, String auditor, String... members) {
		AuditorUser a = new AuditorUser();
		a.friendId = auditor;
		a.userAlias = "李四";
		return new Intent().putStringArrayListExtra("leader", new ArrayList<String>(Arrays.asList(leader)))
				.putStringArrayListExtra("taskMembers", new ArrayList<String>(Arrays.asList(members)))
				.putExtra("auditorUser", a);
	}

	private Intent ivTime(TaskNew t) throws Exception {
		click(t.findViewById(R.id.ivTime));
		return shadowOf(t).getNextStartedActivityForResult().intent;
	}

	/** The screen started with request returns resultCode and data. */
	private void returns(TaskNew t, Intent request, int resultCode, Intent data) {
		shadowOf(t).receiveResult(request, resultCode, data);
		idle();
	}

	private String later(long ms) {
		return ScheduleTimeUtils.timestampToTime(System.currentTimeMillis() + ms);
	}

	@Test
	public void aTaskWithTitleTextTimeAndPeopleIsCreated() throws Exception {
		server.reply("user.getAuditor", "{\"result\":{\"auditorUsers\":[{\"friendId\":\"3\",\"userAlias\":\"李四\"}]}}");
		server.reply("createTask", ok());
		TaskNew t = open();
		assertEquals("提交", text(t.findViewById(R.id.tvSave), R.id.tvSave));
		title(t).setText("周报");
		click(t.findViewById(R.id.tvIndex3));
		content(t).setText("写周报");

		// Time: NTaskSetTime with its defaults (now until today 23:59), confirmed.
		click(t.findViewById(R.id.ivTime));
		ShadowActivity.IntentForResult timeReq = shadowOf(t).getNextStartedActivityForResult();
		assertEquals(NTaskSetTime.class.getName(), timeReq.intent.getComponent().getClassName());
		NTaskSetTime setTime = Robolectric.buildActivity(NTaskSetTime.class, timeReq.intent).setup().get();
		String start = text(setTime.findViewById(R.id.tvStartTime), R.id.tvStartTime);
		click(setTime.findViewById(R.id.back_top_tv_right));
		assertEquals(21, shadowOf(setTime).getResultCode());
		shadowOf(t).receiveResult(timeReq.intent, 21, shadowOf(setTime).getResultIntent());

		// People: the leader defaults to the user, the only auditor the server names is taken.
		click(t.findViewById(R.id.ivPeople));
		ShadowActivity.IntentForResult peopleReq = shadowOf(t).getNextStartedActivityForResult();
		NTaskPeople setPeople = Robolectric.buildActivity(NTaskPeople.class, peopleReq.intent).setup().get();
		server.await("user.getAuditor", 1);
		assertEquals("我", text(setPeople.findViewById(R.id.tvLeader), R.id.tvLeader));
		assertEquals("李四", text(setPeople.findViewById(R.id.tvAuditor), R.id.tvAuditor));
		click(setPeople.findViewById(R.id.back_top_tv_right));
		assertEquals(20, shadowOf(setPeople).getResultCode());
		shadowOf(t).receiveResult(peopleReq.intent, 20, shadowOf(setPeople).getResultIntent());
		last.pause().resume();
		assertEquals("2", text(t.findViewById(R.id.tvPeopleNum), R.id.tvPeopleNum));

		click(t.findViewById(R.id.tvSave));
		server.await("createTask", 1);
		JSONObject sent = server.params("createTask");
		assertEquals(1, sent.getLong("userId"));
		assertEquals(1, sent.getLong("companyId"));
		assertEquals(10, sent.getLong("departmentId"));
		JSONObject dto = sent.getJSONObject("taskDto");
		assertEquals("周报", dto.getString("taskTitle"));
		assertEquals("写周报", dto.getString("taskDesc"));
		assertEquals(1, dto.getLong("taskHanderId"));
		assertEquals(3, dto.getLong("taskAuditorId"));
		assertEquals(1, dto.getJSONArray("taskMemberArray").length());
		assertEquals(1, dto.getJSONArray("taskMemberArray").getLong(0));
		assertEquals(1, dto.getInt("priority"));
		assertEquals(ScheduleTimeUtils.timeToTimestamp(start) * 1000, dto.getLong("taskStartTime"));
		assertTrue(dto.getLong("taskEndTime") >= dto.getLong("taskStartTime"));
		assertEquals(1, dto.getLong("companyId"));
		assertTrue(t.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(t).getResultCode());
	}

	@Test
	public void submittingAnIncompleteTaskNamesWhatIsMissing() throws Exception {
		server.reply("createTask", fail());
		TaskNew t = open();
		click(t.findViewById(R.id.tvSave));
		assertEquals("请输入任务标题", ShadowToast.getTextOfLatestToast());

		title(t).setText("周报");
		click(t.findViewById(R.id.tvSave));
		assertEquals("请选择开始或截止时间", ShadowToast.getTextOfLatestToast());

		// A start without an end is still refused.
		returns(t, ivTime(t), 21, times(later(HOUR), null));
		click(t.findViewById(R.id.tvSave));
		assertEquals("请选择开始或截止时间", ShadowToast.getTextOfLatestToast());

		returns(t, ivTime(t), 21, times(later(HOUR), later(5 * HOUR)));
		click(t.findViewById(R.id.tvSave));
		assertEquals("请设置人员", ShadowToast.getTextOfLatestToast());

		click(t.findViewById(R.id.ivPeople));
		returns(t, shadowOf(t).getNextStartedActivityForResult().intent, 20, people("2", "3", "2", "1"));
		click(t.findViewById(R.id.tvSave));
		assertEquals("描述或语音不能为空！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.count("createTask"));

		// Complete and urgent: the server refuses it, the screen stays open.
		click(t.findViewById(R.id.tvIndex3));
		content(t).setText("写周报");
		click(t.findViewById(R.id.cbEmergency));
		assertEquals("紧急任务", ShadowToast.getTextOfLatestToast());
		click(t.findViewById(R.id.tvSave));
		server.await("createTask", 1);
		JSONObject dto = server.params("createTask").getJSONObject("taskDto");
		assertEquals(2, dto.getInt("priority"));
		assertEquals(2, dto.getLong("taskHanderId"));
		assertEquals("创建失败", ShadowToast.getTextOfLatestToast());
		assertFalse(t.isFinishing());
	}

	@Test
	public void atMostNinePicturesAndTheScrollGuideOnce() throws Exception {
		TestSession.app().DeleteServiceData("taskpicguide");
		TaskNew t = open();
		click(t.findViewById(R.id.add_iamge));
		Intent pick = shadowOf(t).getNextStartedActivityForResult().intent;
		assertEquals(9, pick.getIntExtra("picInt", 0));

		ArrayList<String> files = new ArrayList<String>();
		for (int i = 0; i < 9; i++) {
			files.add("/sdcard/p" + i + ".jpg");
		}
		shadowOf(t).receiveResult(pick, 10, new Intent().putStringArrayListExtra("file", files));
		Intent guide = shadowOf(t).getNextStartedActivity();
		assertEquals(TaskPicScrollNotice.class.getName(), guide.getComponent().getClassName());
		TaskPicScrollNotice notice = Robolectric.buildActivity(TaskPicScrollNotice.class, guide).setup().get();
		click(notice.findViewById(R.id.pic_view));
		assertTrue(notice.isFinishing());
		assertEquals("true", TestSession.app().GetServiceData("taskpicguide"));

		shadowOf(t).clearNextStartedActivities();
		click(t.findViewById(R.id.add_iamge));
		assertEquals("一次最多发布9张图片", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(t).getNextStartedActivity());
	}

	@Test
	public void leavingWithContentOffersADraftThatTheNextNewTaskOffersToLoad() throws Exception {
		TaskNew t = open();
		title(t).setText("周报");
		t.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals("目前有编辑的内容，是否存草稿", text(customDialog(t).getDialog().getWindow().getDecorView(),
				R.id.content_textview));
		answer(t, true);
		assertTrue(t.isFinishing());

		TaskNew again = open();
		assertEquals("是否加载草稿内容", text(customDialog(again).getDialog().getWindow().getDecorView(),
				R.id.content_textview));
		answer(again, true);
		assertEquals("周报", title(again).getText().toString());

		// Declining the draft drops it: the next new task starts empty.
		TaskNew third = open();
		answer(third, false);
		assertEquals("", title(third).getText().toString());
		assertNull(customDialog(open()));
	}

	@Test
	public void everyTenthCharacterOfTheTitleSavesTheDraft() throws Exception {
		TaskNew t = open();
		title(t).setText("一二三四五六七八九");
		assertEquals(0, NewTaskCache.getCache(t).getTaskId().longValue());
		title(t).setText("一二三四五六七八九十");
		assertEquals(1, NewTaskCache.getCache(t).getTaskId().longValue());
		assertEquals("一二三四五六七八九十", NewTaskCache.getCache(t).getTaskTitle());
	}

	@Test
	public void aLoadedDraftIsSubmittedWithEverythingItKept() throws Exception {
		server.reply("createTask", ok());
		TaskNew t = open();
		title(t).setText("周报");
		click(t.findViewById(R.id.tvIndex3));
		content(t).setText("写周报");
		click(t.findViewById(R.id.cbEmergency));
		String start = later(HOUR);
		String end = later(5 * HOUR);
		returns(t, ivTime(t), 21, times(start, end));
		click(t.findViewById(R.id.ivPeople));
		returns(t, shadowOf(t).getNextStartedActivityForResult().intent, 20, people("2", "3", "2", "1"));
		click(t.findViewById(R.id.ivShare));
		ShareResult share = new ShareResult();
		share.type = "1";
		share.isShare = "1";
		share.shareUserList.add(2L);
		returns(t, shadowOf(t).getNextStartedActivityForResult().intent, 54, new Intent().putExtra("shareResult", share));
		t.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		answer(t, true);

		TaskNew again = open();
		answer(again, true);
		assertTrue(((android.widget.CheckBox) again.findViewById(R.id.cbEmergency)).isChecked());
		assertEquals("写周报", content(again).getText().toString());
		click(again.findViewById(R.id.tvSave));
		server.await("createTask", 1);
		JSONObject dto = server.params("createTask").getJSONObject("taskDto");
		assertEquals("周报", dto.getString("taskTitle"));
		assertEquals("写周报", dto.getString("taskDesc"));
		assertEquals(2, dto.getInt("priority"));
		assertEquals(2, dto.getLong("taskHanderId"));
		assertEquals(3, dto.getLong("taskAuditorId"));
		assertEquals("[2,1]", dto.getJSONArray("taskMemberArray").toString());
		assertEquals(ScheduleTimeUtils.timeToTimestamp(start) * 1000, dto.getLong("taskStartTime"));
		assertEquals(ScheduleTimeUtils.timeToTimestamp(end) * 1000, dto.getLong("taskEndTime"));
		assertEquals(1, dto.getInt("shareType"));
		assertEquals("1", dto.getString("isShare"));
		assertEquals("[2]", dto.getJSONArray("shareUserList").toString());
	}

	@Test
	public void theMembersOfADeclinedDraftStayOutOfTheNewTask() throws Exception {
		server.reply("createTask", ok());
		TaskNew t = open();
		title(t).setText("草稿");
		click(t.findViewById(R.id.ivPeople));
		returns(t, shadowOf(t).getNextStartedActivityForResult().intent, 20, people("2", "3", "2"));
		t.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		answer(t, true);

		TaskNew fresh = open();
		answer(fresh, false);
		title(fresh).setText("新任务");
		click(fresh.findViewById(R.id.tvIndex3));
		content(fresh).setText("内容");
		returns(fresh, ivTime(fresh), 21, times(later(HOUR), later(5 * HOUR)));
		click(fresh.findViewById(R.id.ivPeople));
		returns(fresh, shadowOf(fresh).getNextStartedActivityForResult().intent, 20, people("1", "3", "1"));
		last.pause().resume();
		click(fresh.findViewById(R.id.tvSave));
		server.await("createTask", 1);
		JSONObject dto = server.params("createTask").getJSONObject("taskDto");
		assertEquals("[1]", dto.getJSONArray("taskMemberArray").toString());
	}
}
