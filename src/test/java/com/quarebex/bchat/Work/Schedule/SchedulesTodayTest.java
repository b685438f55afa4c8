package com.quarebex.bchat.Work.Schedule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.quarebex.bchat.App;
import com.quarebex.bchat.R;
import com.quarebex.bchat.RpcServer;
import com.quarebex.bchat.TestSession;
import com.quarebex.bchat.widget.PullListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Today's schedules (Main's llTodaySchedules): the list, paging, opening, adding and deleting. */
@RunWith(RobolectricTestRunner.class)
public class SchedulesTodayTest {

	private static final String TODAY = "schedule.todaySchedule";

	private RpcServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSession.start();
		TestSession.login("1001", "2001", "张三", "v1001");
		App.changeDaoMaster(TestSession.app());
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	private static String row(String id, int type, String alias, String des) {
		long now = System.currentTimeMillis() / 1000;
		return "{\"scheduleId\":\"" + id + "\",\"scheduleType\":" + type + ",\"ownerId\":1001,\"userAlias\":\""
				+ alias + "\",\"scheduleName\":\"" + des + "\",\"scheduleDes\":\"" + des
				+ "\",\"priority\":1,\"startTime\":" + now + ",\"endTime\":" + (now + 3600) + ",\"createTime\":" + now + "}";
	}

	private static String page(String... rows) {
		StringBuilder b = new StringBuilder("{\"result\":{\"resultCode\":\"0000\",\"scheduleCenter\":[");
		for (int i = 0; i < rows.length; i++) {
			b.append(i > 0 ? "," : "").append(rows[i]);
		}
		return b.append("]}}").toString();
	}

	private SchedulesToday open() throws Exception {
		SchedulesToday a = Robolectric.buildActivity(SchedulesToday.class,
				new Intent(TestSession.app(), SchedulesToday.class)).setup().get();
		server.await(TODAY, 1);
		return a;
	}

	private static PullListView list(Activity a) {
		return (PullListView) a.findViewById(R.id.xListView);
	}

	private static List<String> rows(PullListView lv) {
		ListAdapter inner = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < inner.getCount(); i++) {
			View v = inner.getView(i, null, lv);
			out.add(((TextView) v.findViewById(R.id.item_name)).getText() + "|"
					+ ((TextView) v.findViewById(R.id.tvTimeOrContent)).getText());
		}
		return out;
	}

	@Test
	public void listsTodaysSchedulesOrSaysThereAreNone() throws Exception {
		server.reply(TODAY, page(row("s1", 2, "李四", "周会"), row("s2", 2, "王五", "出差")));
		SchedulesToday a = open();
		JSONObject p = server.params(TODAY);
		assertEquals(1, p.getInt("pageNum"));
		assertEquals(10, p.getInt("pageCount"));
		assertEquals("今日日程", ((TextView) a.findViewById(R.id.actionbar_title)).getText().toString());
		assertEquals("[李四的日程|周会, 王五的日程|出差]", rows(list(a)).toString());
		assertEquals(View.GONE, a.findViewById(R.id.rlNoSchedules).getVisibility());

		server.reply(TODAY, page());
		SchedulesToday none = Robolectric.buildActivity(SchedulesToday.class,
				new Intent(TestSession.app(), SchedulesToday.class)).setup().get();
		server.await(TODAY, 2);
		assertEquals(View.VISIBLE, none.findViewById(R.id.rlNoSchedules).getVisibility());
		assertEquals(View.GONE, list(none).getVisibility());
	}

	@Test
	public void loadMoreAppendsAndReturningFromAScreenReloadsTheFirstPage() throws Exception {
		String[] ten = new String[10];
		for (int i = 0; i < 10; i++) {
			ten[i] = row("s" + i, 2, "人" + i, "事" + i);
		}
		server.reply(TODAY, page(ten));
		SchedulesToday a = open();
		PullListView lv = list(a);

		server.reply(TODAY, page(row("s10", 2, "人10", "事10")));
		ListAdapter all = lv.getAdapter();
		all.getView(all.getCount() - 1, null, lv).performClick();
		server.await(TODAY, 2);
		assertEquals(2, server.params(TODAY).getInt("pageNum"));
		assertEquals(11, rows(lv).size());

		// open a row, come back: page 1 again, nothing doubled
		lv.performItemClick(null, 1, 1);
		ShadowActivity.IntentForResult detail = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ScheduleDetail.class.getName(), detail.intent.getComponent().getClassName());
		assertEquals("s0", detail.intent.getStringExtra("scheduleId"));
		server.reply(TODAY, page(ten));
		shadowOf(a).receiveResult(detail.intent, Activity.RESULT_CANCELED, null);
		server.await(TODAY, 3);
		assertEquals(1, server.params(TODAY).getInt("pageNum"));
		assertEquals(10, rows(list(a)).size());

		// "+" opens a new schedule; once it is saved the list shows it
		a.findViewById(R.id.two_top_ib_right).performClick();
		ShadowActivity.IntentForResult add = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ScheduleNew.class.getName(), add.intent.getComponent().getClassName());
		server.reply(TODAY, page(row("s99", 2, "张三", "新建的")));
		shadowOf(a).receiveResult(add.intent, Activity.RESULT_OK, null);
		server.await(TODAY, 4);
		assertEquals(1, server.params(TODAY).getInt("pageNum"));
		assertEquals("[张三的日程|新建的]", rows(list(a)).toString());
	}

	@Test
	public void anUnreachableServerIsReported() throws Exception {
		server.stop();
		server = null;
		Robolectric.buildActivity(SchedulesToday.class, new Intent(TestSession.app(), SchedulesToday.class)).setup();
		final String expected = TestSession.app().getString(R.string.network_error);
		RpcServer.until(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return expected.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void longPressAsksThenDeletes() throws Exception {
		server.reply(TODAY, page(row("s1", 2, "李四", "周会"), row("s2", 2, "王五", "出差")));
		SchedulesToday a = open();
		PullListView lv = list(a);
		server.reply("schedule.delSchedule", "{\"result\":{\"resultCode\":\"0000\",\"message\":\"删除成功\"}}");

		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 2, 2);
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定删除吗？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		server.await("schedule.delSchedule", 1);
		JSONObject sent = server.params("schedule.delSchedule").getJSONObject("schedule");
		assertEquals("s2", sent.getString("scheduleId"));
		assertEquals(1001, sent.getInt("ownerId"));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals("[李四的日程|周会]", rows(lv).toString());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
