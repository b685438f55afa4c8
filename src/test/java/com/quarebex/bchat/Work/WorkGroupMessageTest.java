package com.quarebex.bchat.Work;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quarebex.bchat.App;
import com.quarebex.bchat.R;
import com.quarebex.bchat.RpcServer;
import com.quarebex.bchat.TestSession;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;


/**
 * Work-circle notifications: the "N条新消息" banner opens WorkGroupMessage (dynamics.dyMsg), an
 * item opens the one post (dynamics.dyMsgDetail), and coming back clears the banner; one person's
 * circle (Main's rlMyWork, a colleague's card) and the own history (dynamics.dyMyMsg).
 */
@RunWith(RobolectricTestRunner.class)
public class WorkGroupMessageTest {
	private RpcServer server;

	@Before
	public void setUp() throws Exception {
		WorkGroupActivityTest.newController();
		server = TestSession.start();
		TestSession.login("7", "3", "张三", "v7");
		TestSession.contact(7, "张三", "v7", 1, "研发部");
		TestSession.contact(8, "李四", "v8", 1, "研发部");
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
		WorkGroupActivityTest.newController();
		App.changeDaoMaster(RuntimeEnvironment.getApplication());
	}

	private static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	private static int rows(ListView lv) {
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static String messages(JSONObject... items) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject i : items) {
			list.put(i);
		}
		return new JSONObject().put("result", new JSONObject().put("dyMsgList", list)).toString();
	}

	private static JSONObject message(int dynId, String msgId, String who, String content) throws Exception {
		return new JSONObject().put("dynId", dynId).put("dyMsgId", msgId).put("dyMsgNickname", who)
				.put("dyMsgContent", content).put("dyMsgIsPraise", 3).put("dyType", "1").put("dyContent", "今天上线了")
				.put("dyMsgCreateTime", System.currentTimeMillis() - 60000);
	}

	@Test
	public void bannerOpensTheMessagesAnItemOpensItsPostAndReturningClearsTheBanner() throws Exception {
		server.reply("dynamics.getAllDyNew", WorkGroupActivityTest.page("1",
				WorkGroupActivityTest.post("101", "7", "张三", "今天上线了", null)));
		WorkGroupActivity feed = Robolectric.buildActivity(WorkGroupActivity.class).setup().get();
		server.await("dynamics.getAllDyNew", 1);
		ListView feedList = (ListView) feed.findViewById(R.id.listview_workgroup);
		row(feedList, 0).findViewById(R.id.work_group_message_rl).performClick();
		ShadowActivity.IntentForResult open = shadowOf(feed).getNextStartedActivityForResult();
		assertEquals(WorkGroupMessage.class.getName(), open.intent.getComponent().getClassName());
		assertEquals(67, open.requestCode);

		server.reply("dynamics.dyMsg", messages(message(101, "m1", "李四", "赞一个")));
		WorkGroupMessage msgs = Robolectric.buildActivity(WorkGroupMessage.class, open.intent).setup().get();
		server.await("dynamics.dyMsg", 1);
		JSONObject p = server.params("dynamics.dyMsg");
		assertEquals(1, p.getInt("pageNum"));
		assertEquals(10, p.getInt("pageCount"));
		ListView lv = (ListView) msgs.findViewById(R.id.lv_message);
		assertEquals(1, rows(lv));
		View item = row(lv, 0);
		assertEquals("李四", ((TextView) item.findViewById(R.id.message_name_tv)).getText().toString());
		assertEquals("赞一个", ((TextView) item.findViewById(R.id.message_content_ctv)).getText().toString());

		lv.performItemClick(item, lv.getHeaderViewsCount(), 0);
		Intent detail = shadowOf(msgs).getNextStartedActivity();
		assertEquals(WorkGroupActivity.class.getName(), detail.getComponent().getClassName());

		server.reply("dynamics.dyMsgDetail", new JSONObject().put("result", new JSONObject().put("msgDetail",
				WorkGroupActivityTest.post("101", "7", "张三", "今天上线了", null))).toString());
		WorkGroupActivity one = Robolectric.buildActivity(WorkGroupActivity.class, detail).setup().get();
		server.await("dynamics.dyMsgDetail", 1);
		p = server.params("dynamics.dyMsgDetail");
		assertEquals(101, p.getInt("dynId"));
		assertEquals("m1", p.getString("dyMsgId"));
		assertEquals("详情", ((TextView) one.findViewById(R.id.tv_top)).getText().toString());
		assertEquals(View.GONE, one.findViewById(R.id.btn_edit).getVisibility());
		ListView oneList = (ListView) one.findViewById(R.id.listview_workgroup);
		assertEquals(1, rows(oneList));
		assertEquals(View.GONE, row(oneList, 0).findViewById(R.id.work_group_message_rl).getVisibility());

		shadowOf(feed).receiveResult(open.intent, 0, null);
		assertEquals(View.GONE, row(feedList, 0).findViewById(R.id.work_group_message_rl).getVisibility());
	}

	@Test
	public void myCircleListsMyPostsAndItsHeaderOpensMyMessageHistory() throws Exception {
		server.reply("dynamics.getAllDy", WorkGroupActivityTest.page("0",
				WorkGroupActivityTest.post("102", "7", "张三", "收到", null)));
		// Main's rlMyWork: the own id as an int.
		Intent mine = new Intent(RuntimeEnvironment.getApplication(), WorkGroupActivity.class).putExtra("trgetUserId", 7);
		WorkGroupActivity a = Robolectric.buildActivity(WorkGroupActivity.class, mine).setup().get();
		server.await("dynamics.getAllDy", 1);
		assertEquals(7, server.params("dynamics.getAllDy").getInt("trgetUserId"));
		assertEquals("张三的工作圈", ((TextView) a.findViewById(R.id.tv_top)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.btn_edit).getVisibility());
		assertEquals(1, rows((ListView) a.findViewById(R.id.listview_workgroup)));

		a.findViewById(R.id.iv_circle_top).performClick();
		ShadowActivity.IntentForResult open = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(WorkGroupMessage.class.getName(), open.intent.getComponent().getClassName());
		assertEquals(71, open.requestCode);
		server.reply("dynamics.dyMyMsg", messages(message(102, "m2", "李四", "好的")));
		WorkGroupMessage msgs = Robolectric.buildActivity(WorkGroupMessage.class, open.intent).setup().get();
		server.await("dynamics.dyMyMsg", 1);
		assertEquals(0, server.count("dynamics.dyMsg"));
		assertEquals(1, rows((ListView) msgs.findViewById(R.id.lv_message)));

		// A colleague's circle (from the personal card): no header, no edit button.
		server.reply("dynamics.getAllDy", WorkGroupActivityTest.page("0"));
		Intent his = new Intent(RuntimeEnvironment.getApplication(), WorkGroupActivity.class).putExtra("trgetUserId", 8);
		WorkGroupActivity other = Robolectric.buildActivity(WorkGroupActivity.class, his).setup().get();
		server.await("dynamics.getAllDy", 2);
		assertEquals(8, server.params("dynamics.getAllDy").getInt("trgetUserId"));
		assertEquals("李四的工作圈", ((TextView) other.findViewById(R.id.tv_top)).getText().toString());
		assertEquals(View.GONE, other.findViewById(R.id.iv_circle_top).getVisibility());
	}
}
