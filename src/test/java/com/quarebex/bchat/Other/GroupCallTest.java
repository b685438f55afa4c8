package com.quarebex.bchat.Other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quarebex.bchat.Contacts.SelectContactsActivity;
import com.quarebex.bchat.Contacts.SelectExListActivity;
import com.quarebex.bchat.db.bean.DBOrganizationEntity;
import com.quarebex.bchat.db.biz.DBOrganizationBiz;
import com.quarebex.bchat.Message.ImFixture;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Notices (公告通知): Main's llTodayMessage opens the list (GroupCall), llGroupCall the publish
 * screen (GroupCallAdd); a notice opens its detail (GroupCallDetail) with the confirm and the
 * reply lists (GroupCallDetailList).
 */
@RunWith(RobolectricTestRunner.class)
public class GroupCallTest {
	private RpcServer server;

	@Before
	public void setUp() throws Exception {
		ImFixture.reset();
		server = TestSession.start();
		TestSession.login("1", "100", "我自己", ImFixture.ME_VOIP);
		ImFixture.contact(1L, "我自己", ImFixture.ME_VOIP, 20L, "市场部");
		ImFixture.contact(2L, "张三", "80000000002", 10L, "研发部");
		ImFixture.contact(4L, "李四", "80000000004", 10L, "研发部");
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
		ImFixture.reset();
	}

	/** A createTime of an hour ago, in the server's form. */
	private static String anHourAgo() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 3600000L));
	}

	private static JSONObject notice(String id, int type, String content, String by, int isConfirm, int isRead)
			throws Exception {
		return new JSONObject().put("rqrpId", id).put("type", type).put("content", content)
				.put("createUserName", by).put("createTime", anHourAgo().replace("-", "").replace(":", ""))
				.put("userIcon", "http://img.example/" + id + ".png").put("isConfirm", isConfirm).put("isRead", isRead);
	}

	private void replyNotices(JSONObject... notices) throws Exception {
		JSONArray arr = new JSONArray();
		for (JSONObject n : notices) {
			arr.put(n);
		}
		server.reply("user.getReqRespByUserId",
				new JSONObject().put("result", new JSONObject().put("reqRespList", arr)).toString());
	}

	private ActivityController<GroupCall> openList() throws Exception {
		ActivityController<GroupCall> c = Robolectric.buildActivity(GroupCall.class,
				new Intent(TestSession.app(), GroupCall.class)).setup();
		server.await("user.getReqRespByUserId", 1);
		return c;
	}

	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void theNoticeListShowsWhoPublishedWhatAndWhatIsOpen() throws Exception {
		replyNotices(notice("n1", 1, "周五下午开会", "张三", 1, 1), notice("n2", 3, "年会报名", "李四", 0, 0));
		GroupCall a = openList().get();

		JSONObject params = server.params("user.getReqRespByUserId");
		assertEquals(1, params.getInt("pageNum"));
		assertEquals(12, params.getInt("pageCount"));
		ListView list = (ListView) a.findViewById(R.id.listView1);
		assertEquals(2, list.getAdapter().getCount());
		View first = row(list, 0);
		assertEquals("张三", text(first, R.id.name));
		assertEquals("发布了会议", text(first, R.id.release_type));
		assertEquals("周五下午开会", text(first, R.id.im_last_msg));
		assertEquals(View.VISIBLE, first.findViewById(R.id.im_unconfirm_count).getVisibility());
		View second = row(list, 1);
		assertEquals("发布了活动", text(second, R.id.release_type));
		assertEquals(View.VISIBLE, second.findViewById(R.id.im_unread_count).getVisibility());
		assertEquals(View.GONE, second.findViewById(R.id.im_unconfirm_count).getVisibility());
	}

	@Test
	public void aLongPressDeletesANoticeOnTheServer() throws Exception {
		replyNotices(notice("n1", 2, "放假通知", "张三", 0, 1), notice("n2", 2, "停电通知", "李四", 0, 1));
		GroupCall a = openList().get();
		ListView list = (ListView) a.findViewById(R.id.listView1);

		server.reply("user.deleteReqResp", "{\"result\":{\"deleteResult\":{\"success\":\"0\"}}}");
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 1);
		ImFixture.idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
		server.await("user.deleteReqResp", 1);
		assertEquals("n2", server.params("user.deleteReqResp").getString("qxReqRespId"));
		assertEquals("数据出错了", ShadowToast.getTextOfLatestToast());
		assertEquals(2, list.getAdapter().getCount());

		server.reply("user.deleteReqResp", "{\"result\":{\"deleteResult\":{\"success\":\"1\"}}}");
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 1);
		ImFixture.idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
		server.await("user.deleteReqResp", 2);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("放假通知", text(row(list, 0), R.id.im_last_msg));
	}

	private static JSONObject member(String name, String confirmTime) throws Exception {
		return new JSONObject().put("memberName", name).put("memberIcon", "http://img.example/m.png")
				.put("confirmTime", confirmTime);
	}

	@Test
	public void aNoticeOpensItsDetailWhereIConfirmItAndSeeWhoReplied() throws Exception {
		replyNotices(notice("n7", 2, "请确认收到", "张三", 0, 0));
		GroupCall a = openList().get();
		ListView list = (ListView) a.findViewById(R.id.listView1);
		shadowOf(list).performItemClick(0);
		Intent open = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(GroupCallDetail.class.getName(), open.getComponent().getClassName());
		assertEquals("n7", open.getStringExtra("qxReqRespId"));

		JSONObject detail = new JSONObject().put("content", "请确认收到").put("type", 2).put("createTime", anHourAgo())
				.put("createUsername", "张三").put("isConfirm", 0)
				.put("confirmList", new JSONArray().put(member("李四", "2026-01-05 10:00")))
				.put("unconfirmList", new JSONArray().put(member("我自己", "")).put(member("王五", "")));
		server.reply("user.getConfirmMembers",
				new JSONObject().put("result", new JSONObject().put("confirmMemberList", detail)).toString());
		GroupCallDetail d = Robolectric.buildActivity(GroupCallDetail.class, open).setup().get();
		server.await("user.getConfirmMembers", 1);
		assertEquals("n7", server.params("user.getConfirmMembers").getString("qxReqRespId"));
		assertEquals("张三", ((TextView) d.findViewById(R.id.group_notification_name_tv)).getText().toString());
		assertEquals("发布通知", ((TextView) d.findViewById(R.id.group_notification_translation_tv)).getText().toString());
		assertEquals("请确认收到", ((TextView) d.findViewById(R.id.group_notification_content_tv)).getText().toString());
		TextView counts = (TextView) d.findViewById(R.id.group_notification_number_tv);
		assertEquals("1 人确认    2 人未确认", counts.getText().toString());

		// A refused confirm shows the server's word and changes nothing.
		server.reply("user.reqRepIsConfirm", "{\"result\":{\"isConfirmResult\":{\"success\":\"0\",\"message\":\"公告已撤回\"}}}");
		d.findViewById(R.id.group_notification_confirm_btn).performClick();
		server.await("user.reqRepIsConfirm", 1);
		assertEquals("公告已撤回", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, d.findViewById(R.id.group_notification_confirm_btn).getVisibility());

		server.reply("user.reqRepIsConfirm", "{\"result\":{\"isConfirmResult\":{\"success\":\"1\"}}}");
		d.findViewById(R.id.group_notification_confirm_btn).performClick();
		server.await("user.reqRepIsConfirm", 2);
		assertEquals("确认成功.", ShadowToast.getTextOfLatestToast());
		assertEquals("2 人确认    1 人未确认", counts.getText().toString());
		assertEquals(View.GONE, d.findViewById(R.id.group_notification_confirm_btn).getVisibility());

		d.findViewById(R.id.group_notification_look_detail_btn).performClick();
		Intent replies = shadowOf(d).getNextStartedActivity();
		assertEquals(GroupCallDetailList.class.getName(), replies.getComponent().getClassName());
		GroupCallDetailList l = Robolectric.buildActivity(GroupCallDetailList.class, replies).setup().get();
		assertEquals("已确认 ( 2人 ) ", ((TextView) l.findViewById(R.id.radio0)).getText().toString());
		assertEquals("未确认 ( 1人 )  ", ((TextView) l.findViewById(R.id.radio1)).getText().toString());
		ListView confirmed = (ListView) l.findViewById(R.id.list1);
		assertEquals("我自己", text(row(confirmed, 0), R.id.name));
		assertEquals("2026-01-05 10:00", text(row(confirmed, 1), R.id.textview_time));
		ListView open2 = (ListView) l.findViewById(R.id.list2);
		l.findViewById(R.id.radio1).performClick();
		assertEquals(View.VISIBLE, open2.getVisibility());
		assertEquals("尚未确认", text(row(open2, 0), R.id.textview_time));

		// Back on the detail: the list learns it was confirmed.
		d.OnClickTopLeft(null);
		assertEquals(65, shadowOf(d).getResultCode());
		shadowOf(a).receiveResult(open, 65, null);
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.im_unconfirm_count).getVisibility());
	}

	@Test
	public void publishingANoticeChecksItSendsItToTheChosenColleaguesAndListsIt() throws Exception {
		replyNotices(notice("n1", 2, "旧通知", "张三", 0, 1));
		GroupCall list = openList().get();
		list.findViewById(R.id.two_top_ib_right).performClick();
		Intent add = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(GroupCallAdd.class.getName(), add.getComponent().getClassName());
		GroupCallAdd g = Robolectric.buildActivity(GroupCallAdd.class, add).setup().get();
		EditText content = (EditText) g.findViewById(R.id.editText1);

		g.findViewById(R.id.back_top_tv_right).performClick();
		assertEquals("发布内容不能为空", ShadowToast.getTextOfLatestToast());
		content.setText("明天全员培训");
		g.findViewById(R.id.back_top_tv_right).performClick();
		assertEquals("请选择联系人", ShadowToast.getTextOfLatestToast());

		// 通知对象 → the picker; 李四 and 张三 are chosen.
		((View) g.findViewById(R.id.tv_task_member_num).getParent()).performClick();
		Intent pick = shadowOf(g).getNextStartedActivityForResult().intent;
		assertEquals(SelectContactsActivity.class.getName(), pick.getComponent().getClassName());
		SelectContactsActivity s = Robolectric.buildActivity(SelectContactsActivity.class, pick).setup().get();
		ListView rows = (ListView) s.findViewById(R.id.acbuwa_select_list);
		shadowOf(rows).performItemClick(2); // me (W): locked, stays out
		shadowOf(rows).performItemClick(1); // 李四
		shadowOf(rows).performItemClick(3); // 张三
		s.findViewById(R.id.grouptruct_top_btn_right).performClick();
		ArrayList<String> chosen = shadowOf(s).getResultIntent().getStringArrayListExtra("selectFriendId");
		assertEquals(Arrays.asList("4", "2"), chosen);
		// A selection may hold my own id too (as the organisation picker can return it).
		ArrayList<String> withMe = new ArrayList<String>(chosen);
		withMe.add("1");
		shadowOf(g).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("selectFriendId", withMe));
		assertEquals("3人", ((TextView) g.findViewById(R.id.tv_task_member_num)).getText().toString());

		server.reply("user.createReqRepV131", new JSONObject().put("result", new JSONObject().put("ReqRepResult",
				notice("n9", 2, "明天全员培训", "我自己", 0, 1).put("createTime", anHourAgo()))).toString());
		g.findViewById(R.id.back_top_tv_right).performClick();
		server.await("user.createReqRepV131", 1);
		JSONObject sent = server.params("user.createReqRepV131");
		assertEquals(2, sent.getInt("type")); // 通知, the type the screen opens with
		assertEquals("明天全员培训", sent.getString("content"));
		assertEquals("[4,2]", sent.getJSONArray("userIds").toString()); // not me
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		assertEquals(69, shadowOf(g).getResultCode());
		assertNull(g.GetServiceData("GroupCallAdd")); // no draft left

		shadowOf(list).receiveResult(add, 69, shadowOf(g).getResultIntent());
		ListView notices = (ListView) list.findViewById(R.id.listView1);
		assertEquals(2, notices.getAdapter().getCount());
		assertEquals("明天全员培训", text(row(notices, 0), R.id.im_last_msg));
	}

	@Test
	public void recipientsCanBeChosenByDepartment() throws Exception {
		DBOrganizationBiz org = DBOrganizationBiz.getInstance(TestSession.app());
		org.saveDataLists(Arrays.asList(department(10L, "研发部", null), department(11L, "测试组", "10"),
				department(20L, "市场部", null)));
		GroupCallAdd g = Robolectric.buildActivity(GroupCallAdd.class, new Intent(TestSession.app(), GroupCallAdd.class))
				.setup().get();
		((View) g.findViewById(R.id.tv_task_member_num).getParent()).performClick();
		Intent pick = shadowOf(g).getNextStartedActivityForResult().intent;
		SelectContactsActivity s = Robolectric.buildActivity(SelectContactsActivity.class, pick).setup().get();
		ListView rows = (ListView) s.findViewById(R.id.acbuwa_select_list);

		row(rows, 0).findViewById(R.id.ll_zu).performClick(); // "组织" in the header row
		Intent byDep = shadowOf(s).getNextStartedActivityForResult().intent;
		assertEquals(SelectExListActivity.class.getName(), byDep.getComponent().getClassName());
		SelectExListActivity e = Robolectric.buildActivity(SelectExListActivity.class, byDep).setup().get();
		assertEquals("company100(3)", ((TextView) e.findViewById(R.id.group_tv)).getText().toString());
		Button ok = (Button) e.findViewById(R.id.grouptruct_top_btn_right);
		ok.performClick();
		assertEquals("您还未选择人！", ShadowToast.getTextOfLatestToast());

		e.findViewById(R.id.tittle_radio_check).performClick(); // everyone; I do not count
		assertEquals("确定(2)", ok.getText().toString());
		ok.performClick();
		assertEquals(1, shadowOf(e).getResultCode());
		ArrayList<String> picked = shadowOf(e).getResultIntent().getStringArrayListExtra("departfriendlist");
		assertEquals(Arrays.asList("2", "4"), picked);

		shadowOf(s).receiveResult(byDep, 1, shadowOf(e).getResultIntent());
		assertEquals("确定(2)", ((Button) s.findViewById(R.id.grouptruct_top_btn_right)).getText().toString());
		s.findViewById(R.id.grouptruct_top_btn_right).performClick();
		assertEquals(Arrays.asList("4", "2"),
				shadowOf(s).getResultIntent().getStringArrayListExtra("selectFriendId"));
	}

	private static DBOrganizationEntity department(long id, String name, String parent) {
		DBOrganizationEntity d = new DBOrganizationEntity();
		d.setDepartmentId(id);
		d.setDepartmentName(name);
		d.setParentDepId(parent);
		return d;
	}

	@Test
	public void anUnsentNoticeIsKeptAsADraftAndOfferedNextTime() throws Exception {
		GroupCallAdd g = Robolectric.buildActivity(GroupCallAdd.class, new Intent(TestSession.app(), GroupCallAdd.class))
				.setup().get();
		((EditText) g.findViewById(R.id.editText1)).setText("草稿内容");
		g.finish();

		GroupCallAdd again = Robolectric.buildActivity(GroupCallAdd.class,
				new Intent(TestSession.app(), GroupCallAdd.class)).setup().get();
		ImFixture.idle();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("是否加载草稿", ((TextView) ask.findViewById(R.id.content_textview)).getText().toString());
		ask.findViewById(R.id.right_button).performClick();
		assertEquals("草稿内容", ((EditText) again.findViewById(R.id.editText1)).getText().toString());
		assertTrue(again.GetServiceData("GroupCallAdd") != null);
	}
}
