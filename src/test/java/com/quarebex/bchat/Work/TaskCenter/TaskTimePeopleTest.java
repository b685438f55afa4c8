package com.quarebex.bchat.Work.TaskCenter;

import static com.quarebex.bchat.Work.TaskCenter.TaskFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;

import com.quarebex.bchat.Contacts.SelectContactsActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.RpcServer;
import com.quarebex.bchat.SeiviceReturn.AuditorUser;
import com.quarebex.bchat.TestSession;
import com.quarebex.bchat.Work.Schedule.NoticeTime;
import com.quarebex.bchat.Work.Schedule.ScheduleTimeUtils;
import com.quarebex.bchat.widget.UISwitchButton;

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

/** What TaskNew opens to set a task's time (NTaskSetTime), people (NTaskPeople) and auditor (ChooseAuditor). */
@RunWith(RobolectricTestRunner.class)
public class TaskTimePeopleTest {
	private RpcServer server;

	@Before
	public void setUp() throws Exception {
		server = start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The extras TaskNew sends to NTaskSetTime for a new task. */
	private NTaskSetTime openSetTime(String start, String end, long taskId) {
		Intent intent = new Intent(TestSession.app(), NTaskSetTime.class).putExtra("taskStartTime", start)
				.putExtra("taskEndTime", end).putExtra("taskId", taskId).putExtra("noticeTime", 1)
				.putExtra("scheduleNotice", 0).putExtra("noticeRate", 1)
				.putStringArrayListExtra("scheduleNoticeArray", new ArrayList<String>());
		return Robolectric.buildActivity(NTaskSetTime.class, intent).setup().get();
	}

	private String later(long ms) {
		return ScheduleTimeUtils.timestampToTime(System.currentTimeMillis() + ms);
	}

	/** Opens the date picker of a time row and picks the day of the given time. */
	private void pick(NTaskSetTime screen, int row, long time) throws Exception {
		click(screen.findViewById(row));
		Dialog picker = ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		click(picker.findViewById(R.id.closeBtn));
	}

	@Test
	public void theTimeScreenRefusesThePastAnEndBeforeTheStartAndAnIncompleteReminder() throws Exception {
		String start = later(5 * HOUR);
		NTaskSetTime screen = openSetTime(start, later(HOUR), 0);
		click(screen.findViewById(R.id.back_top_tv_right));
		assertEquals("截止时间不能小于开始时间", ShadowToast.getTextOfLatestToast());

		pick(screen, R.id.rlStartTime, System.currentTimeMillis() - 48 * HOUR);
		assertEquals("对不起，不能使用月光宝盒回到过去！", ShadowToast.getTextOfLatestToast());
		assertEquals(start, text(screen.findViewById(R.id.tvStartTime), R.id.tvStartTime));
		pick(screen, R.id.rlEndTime, System.currentTimeMillis() + 72 * HOUR);
		String end = text(screen.findViewById(R.id.tvEndTime), R.id.tvEndTime);
		assertFalse(end.equals(later(HOUR)));

		((UISwitchButton) screen.findViewById(R.id.sb)).setChecked(true);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.llNoticeSet).getVisibility());
		click(screen.findViewById(R.id.back_top_tv_right));
		assertEquals("请设置提醒频率", ShadowToast.getTextOfLatestToast());
		((CheckBox) screen.findViewById(R.id.cbMon)).setChecked(true);
		((CheckBox) screen.findViewById(R.id.cbWed)).setChecked(true);
		click(screen.findViewById(R.id.back_top_tv_right));
		assertEquals("请设置提醒时间", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());

		click(screen.findViewById(R.id.rlNoticeTime));
		Dialog clock = ShadowDialog.getLatestDialog();
		((TimePicker) clock.findViewById(R.id.timePicker)).setCurrentHour(9);
		((TimePicker) clock.findViewById(R.id.timePicker)).setCurrentMinute(5);
		click(clock.findViewById(R.id.closeBtn));
		assertEquals("09:05", text(screen.findViewById(R.id.tvNoticeTime), R.id.tvNoticeTime));

		click(screen.findViewById(R.id.back_top_tv_right));
		assertEquals(21, shadowOf(screen).getResultCode());
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals(start, result.getStringExtra("taskStartTime"));
		assertEquals(end, result.getStringExtra("taskEndTime"));
		assertEquals(1, result.getIntExtra("scheduleNotice", 0));
		assertEquals(Arrays.asList("1", "3"), result.getStringArrayListExtra("scheduleNoticeArray"));
		assertEquals("09:05", result.getStringExtra("noticeTimeStr"));
	}

	@Test
	public void theWarningTimeComesFromNoticeTimeAndAnEditedTaskKeepsItsTimes() throws Exception {
		NTaskSetTime screen = openSetTime(later(HOUR), later(5 * HOUR), 0);
		click(screen.findViewById(R.id.rlWarnTime));
		ShadowActivity.IntentForResult req = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(NoticeTime.class.getName(), req.intent.getComponent().getClassName());
		assertEquals(1, req.intent.getIntExtra("noticeId", 0));
		shadowOf(screen).receiveResult(req.intent, 41, new Intent().putExtra("NoticeId", 3));
		assertEquals("结束前5分钟", text(screen.findViewById(R.id.tvWarnTime), R.id.tvWarnTime));
		click(screen.findViewById(R.id.back_top_tv_right));
		assertEquals(3, shadowOf(screen).getResultIntent().getIntExtra("noticeTime", 0));

		NTaskSetTime edit = openSetTime(later(HOUR), later(5 * HOUR), 7);
		assertFalse(edit.findViewById(R.id.rlStartTime).isClickable());
		assertFalse(edit.findViewById(R.id.rlEndTime).isClickable());
		assertFalse(edit.findViewById(R.id.sb).isEnabled());
	}

	private NTaskPeople openPeople() {
		// TaskNew's request for a new task: no leader, no members, no auditor yet.
		Intent intent = new Intent(TestSession.app(), NTaskPeople.class)
				.putStringArrayListExtra("leader", new ArrayList<String>()).putExtra("canEdit", true)
				.putExtra("taskId", 0L).putStringArrayListExtra("taskMembers", new ArrayList<String>());
		return Robolectric.buildActivity(NTaskPeople.class, intent).setup().get();
	}

	private void picked(Activity screen, ShadowActivity.IntentForResult req, String... ids) {
		shadowOf(screen).receiveResult(req.intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("selectFriendId", new ArrayList<String>(Arrays.asList(ids))));
		idle();
	}

	@Test
	public void thePeopleScreenNeedsAnAuditorChosenFromTheServersListAndReturnsTheTeam() throws Exception {
		server.reply("user.getAuditor", "{\"result\":{\"auditorUsers\":[{\"friendId\":\"3\",\"userAlias\":\"李四\"},"
				+ "{\"friendId\":\"2\",\"userAlias\":\"张三\"}]}}");
		NTaskPeople screen = openPeople();
		server.await("user.getAuditor", 1);
		assertEquals("我", text(screen.findViewById(R.id.tvLeader), R.id.tvLeader));
		click(screen.findViewById(R.id.back_top_tv_right));
		assertEquals("请选择审核人", ShadowToast.getTextOfLatestToast());

		// Auditor: ChooseAuditor with the server's two names.
		click(screen.findViewById(R.id.rlAuditor));
		ShadowActivity.IntentForResult req = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(ChooseAuditor.class.getName(), req.intent.getComponent().getClassName());
		ChooseAuditor choose = Robolectric.buildActivity(ChooseAuditor.class, req.intent).setup().get();
		ListView names = (ListView) choose.findViewById(R.id.lvAuditors);
		assertEquals(2, names.getAdapter().getCount());
		assertEquals("李四", text(names.getAdapter().getView(0, null, names), R.id.choose_auditor_Name_tv));
		names.performItemClick(names.getAdapter().getView(0, null, names), 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
		shadowOf(screen).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
		assertEquals("李四", text(screen.findViewById(R.id.tvAuditor), R.id.tvAuditor));

		// Leader: a single colleague from the contacts picker.
		click(screen.findViewById(R.id.rlLeader));
		req = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(SelectContactsActivity.class.getName(), req.intent.getComponent().getClassName());
		assertEquals("single", req.intent.getStringExtra("type"));
		picked(screen, req, "2");
		assertEquals("张三", text(screen.findViewById(R.id.tvLeader), R.id.tvLeader));

		// Members.
		click(screen.findViewById(R.id.rlMember));
		req = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(SelectContactsActivity.class.getName(), req.intent.getComponent().getClassName());
		picked(screen, req, "3");
		assertEquals("1人", text(screen.findViewById(R.id.teMNum), R.id.teMNum));

		click(screen.findViewById(R.id.back_top_tv_right));
		assertEquals(20, shadowOf(screen).getResultCode());
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals(Arrays.asList("2"), result.getStringArrayListExtra("leader"));
		// The user, neither leader nor auditor nor member, is added to the members.
		assertEquals(Arrays.asList("3", "1"), result.getStringArrayListExtra("taskMembers"));
		assertEquals("3", ((AuditorUser) result.getSerializableExtra("auditorUser")).friendId);
	}

	@Test
	public void withNoAuditorsFromTheServerTheUserAuditsAndChooseAuditorFetchesItsOwnList() throws Exception {
		server.reply("user.getAuditor", "{\"result\":{\"auditorUsers\":[]}}");
		NTaskPeople screen = openPeople();
		server.await("user.getAuditor", 1);
		assertEquals("我", text(screen.findViewById(R.id.tvAuditor), R.id.tvAuditor));
		click(screen.findViewById(R.id.back_top_tv_right));
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals("1", ((AuditorUser) result.getSerializableExtra("auditorUser")).friendId);
		assertEquals(Arrays.asList("1"), result.getStringArrayListExtra("taskMembers"));

		server.reply("user.getAuditor", "{\"result\":{\"auditorUsers\":[{\"friendId\":\"2\",\"userAlias\":\"张三\"}]}}");
		ChooseAuditor choose = Robolectric.buildActivity(ChooseAuditor.class,
				new Intent(TestSession.app(), ChooseAuditor.class)).setup().get();
		server.await("user.getAuditor", 2);
		ListView names = (ListView) choose.findViewById(R.id.lvAuditors);
		assertEquals(1, names.getAdapter().getCount());
		names.performItemClick(names.getAdapter().getView(0, null, names), 0, 0);
		assertEquals("张三", ((AuditorUser) shadowOf(choose).getResultIntent().getSerializableExtra("auditorUser")).userAlias);
		assertTrue(choose.isFinishing());
	}
}
