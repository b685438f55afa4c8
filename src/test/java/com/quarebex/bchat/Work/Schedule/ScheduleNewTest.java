package com.quarebex.bchat.Work.Schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quarebex.bchat.App;
import com.quarebex.bchat.R;
import com.quarebex.bchat.RpcServer;
import com.quarebex.bchat.SeiviceReturn.ShareResult;
import com.quarebex.bchat.SeiviceReturn.WorkScheduleDetailEntity;
import com.quarebex.bchat.TestSession;
import com.quarebex.bchat.Work.draft.NewScheduleCache;
import com.quarebex.bchat.widget.CustomDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * New schedule (Main's popup, SchedulesToday's and the calendar's "+"): the content check, the
 * default time, the save request and its result, the draft kept on leaving, and editing an
 * existing schedule from its detail.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleNewTest {

	private static final String SAVE = "schedule.saveSchedule";

	private RpcServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSession.start();
		TestSession.login("1001", "2001", "张三", "v1001");
		App.changeDaoMaster(TestSession.app());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static ScheduleNew open(Intent extras) {
		Intent i = new Intent(TestSession.app(), ScheduleNew.class);
		if (extras != null) {
			i.putExtras(extras);
		}
		ScheduleNew a = Robolectric.buildActivity(ScheduleNew.class, i).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private static void type(Activity a, String s) {
		((TextView) a.findViewById(R.id.et_content)).setText(s);
	}

	private static long seconds(String time) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime() / 1000;
	}

	private static CustomDialog dialog(Activity a, String tag) {
		shadowOf(Looper.getMainLooper()).idle();
		return (CustomDialog) a.getFragmentManager().findFragmentByTag(tag);
	}

	private static String message(CustomDialog d) {
		return ((TextView) d.getDialog().findViewById(R.id.content_textview)).getText().toString();
	}

	private static void press(CustomDialog d, int button) {
		d.getDialog().findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String ok(String message) {
		return "{\"result\":{\"resultCode\":\"0000\",\"message\":\"" + message + "\"}}";
	}

	@Test
	public void saveWithoutVoiceOrTextIsRefused() throws Exception {
		ScheduleNew a = open(null);
		a.findViewById(R.id.tvSave).performClick();
		assertEquals("语音或文字请上传一个哦，亲", ShadowToast.getTextOfLatestToast());
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, server.requests.size());
		assertFalse(a.isFinishing());
	}

	@Test
	public void savingTextWithoutATimeCoversTheWholeChosenDay() throws Exception {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 3);
		int y = day.get(Calendar.YEAR), m = day.get(Calendar.MONTH) + 1, d = day.get(Calendar.DAY_OF_MONTH);
		String padded = String.format("%04d-%02d-%02d", y, m, d);
		Intent extras = new Intent();
		// as the calendar sends it: not zero-padded
		extras.putExtra("date", y + "-" + m + "-" + d);
		ScheduleNew a = open(extras);
		server.reply(SAVE, ok("创建成功"));

		type(a, "周会");
		((CheckBox) a.findViewById(R.id.cbEmergency)).setChecked(true);
		a.findViewById(R.id.tvSave).performClick();
		server.await(SAVE, 1);

		JSONObject s = server.params(SAVE).getJSONObject("schedule");
		assertEquals(seconds(padded + " 00:00"), s.getLong("startTime"));
		assertEquals(seconds(padded + " 23:59"), s.getLong("endTime"));
		assertEquals("周会", s.getString("scheduleDes"));
		assertEquals(2, s.getInt("scheduleType"));
		assertEquals(2, s.getInt("priority"));
		assertEquals(1, s.getInt("noticeTime"));
		assertEquals("0", s.getString("type"));
		assertEquals(0, s.getJSONArray("shareUserList").length());
		assertEquals(0, s.getJSONArray("scheduleMemberArray").length());
		assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		// Main waits for RESULT_OK to open the schedule centre
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("", NewScheduleCache.getCache());
	}

	@Test
	public void aRefusedSaveKeepsTheFormOpenAndTodayRunsFromNowToMidnight() throws Exception {
		ScheduleNew a = open(null);
		server.reply(SAVE, "{\"result\":{\"resultCode\":\"0002\",\"message\":\"时间冲突\"}}");
		type(a, "写周报");
		long now = System.currentTimeMillis() / 1000;
		a.findViewById(R.id.tvSave).performClick();
		assertFalse(a.findViewById(R.id.tvSave).isEnabled());
		server.await(SAVE, 1);

		JSONObject s = server.params(SAVE).getJSONObject("schedule");
		assertTrue(Math.abs(s.getLong("startTime") - now) < 120);
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		assertEquals(seconds(today + " 23:59"), s.getLong("endTime"));
		assertEquals(1, s.getInt("priority"));
		assertEquals("时间冲突", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertTrue(a.findViewById(R.id.tvSave).isEnabled());
	}

	@Test
	public void leavingWithContentKeepsADraftThatTheNextNewScheduleLoads() throws Exception {
		ScheduleNew a = open(null);
		assertNull(dialog(a, "3"));
		// share with the work circle, as ShareRange returns it
		ShareResult share = new ShareResult();
		share.type = "1";
		share.selectName.add("工作圈");
		share.shareUserList.add(9999L);
		a.findViewById(R.id.ivShare).performClick();
		Intent toShare = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(toShare, 54, new Intent().putExtra("shareResult", share));
		type(a, "草稿内容");

		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		CustomDialog keep = dialog(a, "4");
		assertEquals("目前有编辑的内容，是否存草稿", message(keep));
		press(keep, R.id.right_button);
		assertTrue(a.isFinishing());

		ScheduleNew b = open(null);
		CustomDialog load = dialog(b, "3");
		assertEquals("是否加载草稿内容", message(load));
		press(load, R.id.right_button);
		assertEquals("草稿内容", ((TextView) b.findViewById(R.id.et_content)).getText().toString());

		server.reply(SAVE, ok("创建成功"));
		b.findViewById(R.id.tvSave).performClick();
		server.await(SAVE, 1);
		JSONObject s = server.params(SAVE).getJSONObject("schedule");
		assertEquals("草稿内容", s.getString("scheduleDes"));
		assertEquals("1", s.getString("type"));
		assertEquals("[9999]", s.getJSONArray("shareUserList").toString());
	}

	@Test
	public void declinedDraftsAreDroppedAndAnEmptyFormLeavesAtOnce() throws Exception {
		ScheduleNew a = open(null);
		type(a, "半截");
		assertTrue(NewScheduleCache.getCache().contains("半截"));
		a.findViewById(R.id.tvCancel).performClick();
		press(dialog(a, "4"), R.id.left_button);
		assertTrue(a.isFinishing());
		assertEquals("", NewScheduleCache.getCache());

		ScheduleNew b = open(null);
		assertNull(dialog(b, "3"));
		b.findViewById(R.id.tvCancel).performClick();
		assertNull(dialog(b, "4"));
		assertTrue(b.isFinishing());

		type(open(null), "又一稿");
		CustomDialog load = dialog(open(null), "3");
		press(load, R.id.left_button);
		assertEquals("", NewScheduleCache.getCache());
	}

	@Test
	public void editingAScheduleSendsAnUpdateAndLocksPriority() throws Exception {
		long start = seconds("2030-05-06 09:00");
		WorkScheduleDetailEntity e = new WorkScheduleDetailEntity();
		e.setScheduleId("s7");
		e.setOwnerId(1001);
		e.setScheduleType(2);
		e.setScheduleDes("旧内容");
		e.setPriority(2);
		e.setStartTime(start);
		e.setEndTime(start + 5400);
		e.setNoticeTime(5);
		e.setShareType("2");
		e.setShareValue(new ArrayList<String>(Arrays.asList("11")));
		Intent extras = new Intent();
		extras.putExtra("ScheduleEntity", e);
		ScheduleNew a = open(extras);
		assertNull(dialog(a, "3"));

		CheckBox urgent = (CheckBox) a.findViewById(R.id.cbEmergency);
		assertTrue(urgent.isChecked());
		assertFalse(urgent.isEnabled());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ivNotice).getVisibility());
		assertEquals("旧内容", ((TextView) a.findViewById(R.id.et_content)).getText().toString());
		a.findViewById(R.id.ivShare).performClick();
		Intent toShare = shadowOf(a).getNextStartedActivityForResult().intent;
		assertTrue(toShare.getBooleanExtra("IsEdit", false));
		assertEquals("[11]", ((ShareResult) toShare.getSerializableExtra("shareResult")).shareUserList.toString());

		server.reply("schedule.updateSchedule", ok("修改成功"));
		type(a, "新内容");
		a.findViewById(R.id.tvSave).performClick();
		server.await("schedule.updateSchedule", 1);
		JSONObject s = server.params("schedule.updateSchedule").getJSONObject("schedule");
		assertEquals("s7", s.getString("scheduleId"));
		assertEquals("新内容", s.getString("scheduleDes"));
		assertEquals(start, s.getLong("startTime"));
		assertEquals(start + 5400, s.getLong("endTime"));
		assertEquals(5, s.getInt("noticeTime"));
		assertFalse(s.has("type"));
		assertEquals(0, server.count(SAVE));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(43, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	@Test
	public void switchingBetweenTextAndVoiceAsksBeforeDroppingTheText() throws Exception {
		ScheduleNew a = open(null);
		a.findViewById(R.id.tvIndex3).performClick();
		assertNull(dialog(a, "2"));
		type(a, "要丢的字");

		a.findViewById(R.id.tvIndex1).performClick();
		CustomDialog ask = dialog(a, "1");
		assertEquals("切换至语音将放弃文字内容，\n是否继续？", message(ask));
		press(ask, R.id.left_button);
		assertEquals(1, ((android.support.v4.view.ViewPager) a.findViewById(R.id.vpState)).getCurrentItem());
		assertEquals("要丢的字", ((TextView) a.findViewById(R.id.et_content)).getText().toString());

		a.findViewById(R.id.tvIndex1).performClick();
		press(dialog(a, "1"), R.id.right_button);
		assertEquals("", ((TextView) a.findViewById(R.id.et_content)).getText().toString());
		a.findViewById(R.id.tvSave).performClick();
		assertEquals("语音或文字请上传一个哦，亲", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aVoiceScheduleIsUploadedWithItsRecording() throws Exception {
		java.io.File voice = java.io.File.createTempFile("schedule", ".amr");
		java.io.FileOutputStream out = new java.io.FileOutputStream(voice);
		out.write(new byte[] { 1, 2, 3, 4 });
		out.close();
		// a draft that holds a recording, as the form stores it
		NewScheduleCache.saveCache(1, 0, 0, 0, null, new org.json.JSONArray(), "", 2, "", voice.getPath(), 12);
		ScheduleNew a = open(null);
		press(dialog(a, "3"), R.id.right_button);

		String upload = "/service/phoneFileUpload";
		server.reply(upload, ok("创建成功"));
		a.findViewById(R.id.tvSave).performClick();
		server.await(upload, 1);
		String body = server.requests.get(server.requests.size() - 1).getString("body");
		assertTrue(body.contains("work/schedule/vedio"));
		assertTrue(body.contains("schedule.saveSchedule"));
		assertTrue(body.contains("\"duration\":12"));
		assertTrue(body.contains("\"scheduleDes\":\"\""));
		assertEquals(0, server.count(SAVE));
		assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}
}
