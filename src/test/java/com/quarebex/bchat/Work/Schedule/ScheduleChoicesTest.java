package com.quarebex.bchat.Work.Schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.quarebex.bchat.App;
import com.quarebex.bchat.Contacts.SelectContactsActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.RpcServer;
import com.quarebex.bchat.SeiviceReturn.ShareResult;
import com.quarebex.bchat.SeiviceReturn.TimeSettingEntity;
import com.quarebex.bchat.TestSession;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * What new schedule sends after its choice screens: time and reminder (TimeSetting with
 * NoticeTimeStart), share range (ShareRange's rows and department ticks) and participants
 * (ScheduleMembers).
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleChoicesTest {

	private static final String SAVE = "schedule.saveSchedule";
	private static final String DEPARTMENTS = "user.selAllDepartmentList";

	private RpcServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSession.start();
		TestSession.login("1001", "2001", "张三", "v1001");
		App.changeDaoMaster(TestSession.app());
		server.reply(SAVE, "{\"result\":{\"resultCode\":\"0000\",\"message\":\"创建成功\"}}");
		server.reply(DEPARTMENTS, "{\"result\":{\"memberList\":[{\"departmentId\":11,\"departmentName\":\"研发部\"},"
				+ "{\"departmentId\":12,\"departmentName\":\"市场部\"}]}}");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static <T extends Activity> T start(Class<T> c, Intent i) {
		T a = Robolectric.buildActivity(c, i).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** Opens the screen that a click on `control` of `from` starts for a result. */
	private static <T extends Activity> T follow(Activity from, int control, Class<T> c) {
		from.findViewById(control).performClick();
		ShadowActivity.IntentForResult next = shadowOf(from).peekNextStartedActivityForResult();
		assertEquals(c.getName(), next.intent.getComponent().getClassName());
		return start(c, next.intent);
	}

	/** Hands the result that `child` finished with back to `parent`, as Android does. */
	private static void giveBack(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		Intent request = shadowOf(parent).getNextStartedActivityForResult().intent;
		shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private JSONObject saved(ScheduleNew a, String text) throws Exception {
		((TextView) a.findViewById(R.id.et_content)).setText(text);
		a.findViewById(R.id.tvSave).performClick();
		server.await(SAVE, 1);
		return server.params(SAVE).getJSONObject("schedule");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static long seconds(String time) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime() / 1000;
	}

	private static void pick(TimeSetting t, int field, Calendar day, int hour, int minute) {
		t.findViewById(field).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		((DatePicker) d.findViewById(R.id.datePicker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
				day.get(Calendar.DAY_OF_MONTH));
		TimePicker tp = (TimePicker) d.findViewById(R.id.timePicker);
		tp.setCurrentHour(hour);
		tp.setCurrentMinute(minute);
		d.findViewById(R.id.closeBtn).performClick();
		assertFalse(d.isShowing());
	}

	private static ListView rangeList(ShareRange s) {
		return (ListView) s.findViewById(R.id.sharerange_list);
	}

	private static View rangeRow(ShareRange s, int position) {
		ListView lv = rangeList(s);
		return lv.getAdapter().getView(position, null, lv);
	}

	private static String ticks(ShareRange s) {
		ListAdapter ad = rangeList(s).getAdapter();
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < ad.getCount(); i++) {
			View row = rangeRow(s, i);
			b.append(((TextView) row.findViewById(R.id.tvDepart)).getText())
					.append(row.findViewById(R.id.ivSelect).isSelected() ? "✓ " : " ");
		}
		return b.toString().trim();
	}

	@Test
	public void timeAndReminderChosenInTimeSettingAreSent() throws Exception {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 5);
		int y = day.get(Calendar.YEAR), m = day.get(Calendar.MONTH) + 1, d = day.get(Calendar.DAY_OF_MONTH);
		String padded = String.format("%04d-%02d-%02d", y, m, d);
		Intent i = new Intent(TestSession.app(), ScheduleNew.class).putExtra("date", padded);
		ScheduleNew a = start(ScheduleNew.class, i);

		TimeSetting t = follow(a, R.id.ivTime, TimeSetting.class);
		assertEquals(padded, t.getIntent().getStringExtra("date"));
		assertEquals(padded + " 00:00", text(t, R.id.startText));
		assertEquals(padded + " 23:59", text(t, R.id.endText));
		assertEquals("不提醒", text(t, R.id.noticeText));

		NoticeTimeStart n = follow(t, R.id.noticeText, NoticeTimeStart.class);
		RadioGroup group = (RadioGroup) n.findViewById(R.id.radiobutton_notice);
		assertEquals(group.findViewWithTag("1").getId(), group.getCheckedRadioButtonId());
		group.check(group.findViewWithTag("4").getId());
		assertEquals(41, shadowOf(n).getResultCode());
		assertEquals(4, shadowOf(n).getResultIntent().getIntExtra("NoticeId", 0));
		giveBack(t, n);
		assertEquals(((RadioButton) group.findViewWithTag("4")).getText().toString(), text(t, R.id.noticeText));

		// a start after the end is refused
		pick(t, R.id.startText, day, 9, 30);
		pick(t, R.id.endText, day, 8, 5);
		assertEquals(padded + " 09:30", text(t, R.id.startText));
		assertEquals(padded + " 08:05", text(t, R.id.endText));
		t.findViewById(R.id.back_top_tv_right).performClick();
		assertEquals("开始时间不能大于结束时间", ShadowToast.getTextOfLatestToast());
		assertFalse(t.isFinishing());

		pick(t, R.id.endText, day, 10, 45);
		t.findViewById(R.id.back_top_tv_right).performClick();
		assertEquals(63, shadowOf(t).getResultCode());
		TimeSettingEntity chosen = (TimeSettingEntity) shadowOf(t).getResultIntent().getSerializableExtra("timeEntity");
		assertEquals(padded + " 10:45", chosen.endtime);
		giveBack(a, t);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ivNotice).getVisibility());

		JSONObject s = saved(a, "评审");
		assertEquals(seconds(padded + " 09:30"), s.getLong("startTime"));
		assertEquals(seconds(padded + " 10:45"), s.getLong("endTime"));
		assertEquals(4, s.getInt("noticeTime"));
	}

	@Test
	public void departmentTicksDecideTheShareRangeThatIsSent() throws Exception {
		ScheduleNew a = start(ScheduleNew.class, new Intent(TestSession.app(), ScheduleNew.class));
		ShareRange s = follow(a, R.id.ivShare, ShareRange.class);
		server.await(DEPARTMENTS, 1);
		assertEquals("工作圈 同事 部门 研发部 市场部", ticks(s));

		rangeRow(s, 3).findViewById(R.id.rlBack).performClick();
		rangeRow(s, 4).findViewById(R.id.rlBack).performClick();
		assertEquals("工作圈 同事 部门 研发部✓ 市场部✓", ticks(s));
		// un-ticking a department takes it out of the range
		rangeRow(s, 3).findViewById(R.id.rlBack).performClick();
		rangeRow(s, 4).findViewById(R.id.rlBack).performClick();
		rangeRow(s, 4).findViewById(R.id.rlBack).performClick();
		assertEquals("工作圈 同事 部门 研发部 市场部✓", ticks(s));
		s.findViewById(R.id.back_top_tv_right).performClick();
		assertEquals(54, shadowOf(s).getResultCode());
		ShareResult r = (ShareResult) shadowOf(s).getResultIntent().getSerializableExtra("shareResult");
		assertEquals("2", r.type);
		assertEquals("[12]", r.shareUserList.toString());
		assertEquals("[市场部]", r.selectName.toString());
		giveBack(a, s);

		// opened again, the range shows what was chosen
		ShareRange again = follow(a, R.id.ivShare, ShareRange.class);
		server.await(DEPARTMENTS, 2);
		assertEquals("工作圈 同事 部门 研发部 市场部✓", ticks(again));

		JSONObject sent = saved(a, "季度会");
		assertEquals("2", sent.getString("type"));
		assertEquals("[12]", sent.getJSONArray("shareUserList").toString());
	}

	@Test
	public void theWorkCircleRowSharesWithEveryoneAndEditingIsReadOnly() throws Exception {
		Intent i = new Intent(TestSession.app(), ShareRange.class);
		ShareRange s = start(ShareRange.class, i);
		server.await(DEPARTMENTS, 1);
		rangeRow(s, 3).findViewById(R.id.rlBack).performClick();
		rangeRow(s, 0).findViewById(R.id.rlBack).performClick();
		assertEquals("工作圈✓ 同事 部门 研发部 市场部", ticks(s));
		s.findViewById(R.id.back_top_tv_right).performClick();
		ShareResult r = (ShareResult) shadowOf(s).getResultIntent().getSerializableExtra("shareResult");
		assertEquals("1", r.type);
		assertEquals("[9999]", r.shareUserList.toString());

		// from an edited schedule: shown, not changeable
		ShareResult kept = new ShareResult();
		kept.type = "2";
		kept.shareUserList.add(11L);
		ShareRange ro = start(ShareRange.class, new Intent(TestSession.app(), ShareRange.class)
				.putExtra("shareResult", kept).putExtra("IsEdit", true));
		server.await(DEPARTMENTS, 2);
		assertEquals(View.GONE, ro.findViewById(R.id.back_top_tv_right).getVisibility());
		assertEquals("工作圈 同事 部门 研发部✓ 市场部", ticks(ro));
		rangeRow(ro, 4).findViewById(R.id.rlBack).performClick();
		assertEquals("工作圈 同事 部门 研发部✓ 市场部", ticks(ro));
	}

	@Test
	public void participantsPickedInScheduleMembersAreSent() throws Exception {
		TestSession.contact(3001, "李四", "v3001", 11, "研发部");
		TestSession.contact(3002, "王五", "v3002", 12, "市场部");
		ScheduleNew a = start(ScheduleNew.class, new Intent(TestSession.app(), ScheduleNew.class));
		ScheduleMembers mem = follow(a, R.id.ivPeople, ScheduleMembers.class);
		GridView grid = (GridView) mem.findViewById(R.id.gvMember);

		// tile 0 opens the contact picker; its pick comes back under selectFriendId
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.ivHead).performClick();
		Intent picker = shadowOf(mem).getNextStartedActivityForResult().intent;
		assertEquals(SelectContactsActivity.class.getName(), picker.getComponent().getClassName());
		shadowOf(mem).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("selectFriendId", new ArrayList<String>(Arrays.asList("3001", "3002"))));
		assertEquals("参与人员（2）", text(mem, R.id.actionbar_title));
		assertEquals("王五", ((TextView) grid.getAdapter().getView(3, null, grid).findViewById(R.id.tvName)).getText()
				.toString());

		mem.findViewById(R.id.back_top_tv_right).performClick();
		assertEquals("[3001, 3002]", shadowOf(mem).getResultIntent().getStringArrayListExtra("friendSchedule").toString());
		giveBack(a, mem);
		assertEquals("2", text(a, R.id.tvPeopleNum));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tvPeopleNum).getVisibility());

		JSONObject s = saved(a, "聚餐");
		assertEquals("[3001,3002]", s.getJSONArray("scheduleMemberArray").toString());
	}
}
