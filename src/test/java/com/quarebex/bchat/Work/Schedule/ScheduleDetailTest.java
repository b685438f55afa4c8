package com.quarebex.bchat.Work.Schedule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.quarebex.bchat.App;
import com.quarebex.bchat.R;
import com.quarebex.bchat.RpcServer;
import com.quarebex.bchat.SeiviceReturn.WorkScheduleDetailEntity;
import com.quarebex.bchat.TestSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;

/** Schedule detail (a calendar or today's row, a push): what it shows, its members, and edit for the owner. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleDetailTest {

	private static final String DETAIL = "schedule.scheduleDetail";

	private RpcServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSession.start();
		TestSession.login("1001", "2001", "张三", "v1001");
		App.changeDaoMaster(TestSession.app());
		TestSession.contact(3001, "李四", "v3001", 11, "研发部");
		TestSession.contact(3002, "王五", "v3002", 12, "市场部");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private ScheduleDetail open(String id) throws Exception {
		ScheduleDetail a = Robolectric.buildActivity(ScheduleDetail.class,
				new Intent(TestSession.app(), ScheduleDetail.class).putExtra("scheduleId", id)).setup().get();
		server.await(DETAIL, 1);
		return a;
	}

	private static String entity(int owner, String extra) {
		return "{\"result\":{\"resultCode\":\"0000\",\"scheduleEntity\":{\"scheduleId\":\"s7\",\"ownerId\":" + owner
				+ ",\"scheduleType\":2,\"startTime\":1900000800,\"endTime\":1900006200,\"priority\":1,"
				+ "\"scheduleMemberArray\":[{\"friendId\":\"3001\"},{\"friendId\":\"3002\"},{\"friendId\":\"4040\"}]"
				+ extra + "}}}";
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTimeTextAndKnownMembersAndLetsTheOwnerEdit() throws Exception {
		server.reply(DETAIL, entity(1001, ",\"scheduleDes\":\"项目评审\""));
		ScheduleDetail a = open("s7");

		assertEquals("s7", server.params(DETAIL).getJSONObject("schedule").getString("scheduleId"));
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		assertEquals(f.format(1900000800000L) + " - " + f.format(1900006200000L), text(a.getWindow().getDecorView(), R.id.tvTimeInfo));
		assertEquals("项目评审", text(a.getWindow().getDecorView(), R.id.tvDesc));
		assertEquals(View.VISIBLE, a.findViewById(R.id.svDesc).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.rlVoice).getVisibility());
		// members are those found among the contacts
		assertEquals("2人", text(a.getWindow().getDecorView(), R.id.tvMNum));
		GridView grid = (GridView) a.findViewById(R.id.gvMembers);
		ListAdapter members = ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter();
		assertEquals(2, members.getCount());
		assertEquals("王五", text(members.getView(1, null, grid), R.id.tv_name));

		View edit = a.findViewById(R.id.back_top_tv_right);
		assertEquals(View.VISIBLE, edit.getVisibility());
		edit.performClick();
		ShadowActivity.IntentForResult toEdit = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ScheduleNew.class.getName(), toEdit.intent.getComponent().getClassName());
		assertEquals(43, toEdit.requestCode);
		WorkScheduleDetailEntity passed = (WorkScheduleDetailEntity) toEdit.intent.getSerializableExtra("ScheduleEntity");
		assertEquals("s7", passed.getScheduleId());

		// an edit that was saved brings the detail up to date
		server.reply(DETAIL, entity(1001, ",\"scheduleDes\":\"改过的评审\""));
		shadowOf(a).receiveResult(toEdit.intent, 43, new Intent());
		server.await(DETAIL, 2);
		assertEquals("改过的评审", text(a.getWindow().getDecorView(), R.id.tvDesc));
	}

	@Test
	public void othersSchedulesAreReadOnlyAndVoiceSchedulesShowTheirLength() throws Exception {
		server.reply(DETAIL, entity(1002, ",\"recordUrl\":\"http://127.0.0.1:1/v.amr\",\"duration\":75"));
		ScheduleDetail a = open("s7");
		assertEquals(View.GONE, a.findViewById(R.id.back_top_tv_right).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.rlVoice).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.svDesc).getVisibility());
		assertEquals("01:15", text(a.getWindow().getDecorView(), R.id.tvSecond));
	}

	@Test
	public void aScheduleWithoutParticipantsShowsNoMemberRow() throws Exception {
		server.reply(DETAIL, "{\"result\":{\"resultCode\":\"0000\",\"scheduleEntity\":{\"scheduleId\":\"s9\","
				+ "\"ownerId\":1001,\"scheduleType\":2,\"startTime\":1900000800,\"endTime\":1900006200,"
				+ "\"scheduleDes\":\"独自复盘\"}}}");
		ScheduleDetail a = open("s9");
		View root = a.getWindow().getDecorView();
		assertEquals("独自复盘", text(root, R.id.tvDesc));
		assertEquals(View.GONE, a.findViewById(R.id.ll_member).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.back_top_tv_right).getVisibility());
	}

	@Test
	public void aScheduleThatIsGoneShowsTheServersMessage() throws Exception {
		server.reply(DETAIL, "{\"result\":{\"resultCode\":\"0003\",\"message\":\"日程已删除\"}}");
		ScheduleDetail a = open("s8");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("日程已删除", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, a.findViewById(R.id.back_top_tv_right).getVisibility());
	}
}
