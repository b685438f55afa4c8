/*
 * Exercises the notice screens against the IM fixture's backend. Seed users log in through the
 * form, and notices are published either from the app or directly by RPC. Outcomes are checked
 * both on screen and by querying the backend as a given user. Screens started for a result are
 * built by openForResult from the last recorded intent, and their results are fed back by hand
 * with receiveResult, so each chain (list, publish, picker) is driven step by step in order.
 * Drafts saved by GroupCallAdd carry across openings within a test, while ImFixture.reset in logIn
 * and tearDown drops app state between users and between tests.
 */
package com.quarebex.bchat.Other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quarebex.bchat.Contacts.SelectContactsActivity;
import com.quarebex.bchat.Contacts.SelectExListActivity;
import com.quarebex.bchat.Message.ImFixture;
import com.quarebex.bchat.R;
import com.quarebex.bchat.TestSession;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Notices (公告通知) on the backend: Main's llTodayMessage opens the list (GroupCall), llGroupCall
 * the publish screen (GroupCallAdd); a notice opens its detail (GroupCallDetail) with the confirm
 * and the confirmation lists (GroupCallDetailList). Seed: 张三 (15), 李四 (16), 王五 (17).
 */
@RunWith(RobolectricTestRunner.class)
public class GroupCallTest {
	/**
	 * Created by ImFixture for each test and stopped in tearDown. published and the server-side
	 * checks call it with a user's phone and password.
	 */
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = ImFixture.backend();
	}

	@After
	public void tearDown() throws Exception {
		backend.stop();
		// Runs after the backend stops, so no app state of this test's user carries into the next
		// test.
		ImFixture.reset();
	}

	/** Logs a seed member in through the form (the previous one's app state dropped). */
	private static Activity logIn(String phone, String password) throws Exception {
		// Reset comes before the form login, so a second user in the same test starts without the
		// first user's cached state.
		ImFixture.reset();
		return TestSession.logIn(phone, password);
	}

	/** 张三 publishes a notice from his phone to the colleagues. */
	private void published(String content, long... to) throws Exception {
		// The ids go into a JSON array as userIds. The call publishes as the first seed account
		// with type 1, and the confirm test then sees that notice labelled 发布了会议.
		JSONArray ids = new JSONArray();
		for (long id : to) {
			ids.put(id);
		}
		ImFixture.call(backend, "13800000015", "secret1", "user.createReqRepV131",
				new JSONObject().put("type", 1).put("content", content).put("userIds", ids));
	}

	/** Opens the screen that from started for a result last, as Android would. */
	private static <T extends Activity> T openForResult(Activity from, Class<T> type) throws Exception {
		// The intent comes from the last startActivityForResult. The plain started-activity queue
		// is drained too, so a later getNextStartedActivity check is not handed this same intent.
		Intent next = shadowOf(from).getNextStartedActivityForResult().intent;
		shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		// The class check fails fast when some other screen was started. The opened screen is then
		// set up and the session settled before it is returned.
		T opened = Robolectric.buildActivity(type, next).setup().get();
		TestSession.settle();
		return opened;
	}

	private static GroupCall openList(Activity main) throws Exception {
		// llTodayMessage on Main opens the notice list.
		main.findViewById(R.id.llTodayMessage).performClick();
		return TestSession.open(main, GroupCall.class);
	}

	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void publishingANoticeChecksItSendsItToTheChosenColleaguesAndListsIt() throws Exception {
		GroupCall list = openList(logIn("13800000015", "secret1"));
		ListView notices = (ListView) list.findViewById(R.id.listView1);
		// A fresh session for this account has no notices, so the list starts empty.
		assertEquals(0, notices.getAdapter().getCount());
		list.findViewById(R.id.two_top_ib_right).performClick();
		GroupCallAdd g = openForResult(list, GroupCallAdd.class);

		// Checks run in this order: empty content is refused first with 发布内容不能为空, then content
		// with no recipients with 请选择联系人.
		g.findViewById(R.id.back_top_tv_right).performClick();
		assertEquals("发布内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) g.findViewById(R.id.editText1)).setText("明天全员培训");
		g.findViewById(R.id.back_top_tv_right).performClick();
		assertEquals("请选择联系人", ShadowToast.getTextOfLatestToast());

		// 通知对象 → the picker; 李四 and 王五 are chosen, I am locked out.
		((View) g.findViewById(R.id.tv_task_member_num).getParent()).performClick();
		SelectContactsActivity s = openForResult(g, SelectContactsActivity.class);
		ListView rows = (ListView) s.findViewById(R.id.acbuwa_select_list);
		shadowOf(rows).performItemClick(3); // me (张三)
		shadowOf(rows).performItemClick(1); // 李四
		shadowOf(rows).performItemClick(2); // 王五
		s.findViewById(R.id.grouptruct_top_btn_right).performClick();
		// Clicking row 3 first leaves no trace in the result, which holds exactly ids 16 and 17,
		// in the order they were picked.
		assertEquals(Arrays.asList("16", "17"), shadowOf(s).getResultIntent().getStringArrayListExtra("selectFriendId"));
		shadowOf(g).receiveResult(s.getIntent(), Activity.RESULT_OK, shadowOf(s).getResultIntent());
		// Feeding the picker's result back sets the count label to 2人, one per returned id.
		assertEquals("2人", ((TextView) g.findViewById(R.id.tv_task_member_num)).getText().toString());

		g.findViewById(R.id.back_top_tv_right).performClick();
		TestSession.settle();
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// On success GroupCallAdd finishes with result code 69, and no draft is stored under the
		// key GroupCallAdd.
		assertEquals(69, shadowOf(g).getResultCode());
		assertNull(g.GetServiceData("GroupCallAdd")); // no draft left
		shadowOf(list).receiveResult(g.getIntent(), 69, shadowOf(g).getResultIntent());
		TestSession.settle(); // the list was empty: it is fetched again
		assertEquals(1, notices.getAdapter().getCount());
		// A notice published from the app is labelled 发布了通知, unlike the type 1 RPC publish used by
		// the other tests.
		assertEquals("明天全员培训", text(row(notices, 0), R.id.im_last_msg));
		assertEquals("发布了通知", text(row(notices, 0), R.id.release_type));

		// 李四 has it in his list; 王五 too, and only they.
		JSONObject mine = ImFixture.call(backend, "13800000016", "secret2", "user.getReqRespByUserId",
				new JSONObject().put("pageNum", 1).put("pageCount", 12));
		// The check on the server: page 1, 12 per page, of the recipient's notices holds it first.
		// Its confirm list shows both recipients as unconfirmed.
		assertEquals("明天全员培训", mine.getJSONArray("reqRespList").getJSONObject(0).getString("content"));
		JSONObject detail = ImFixture.call(backend, "13800000015", "secret1", "user.getConfirmMembers",
				new JSONObject().put("qxReqRespId", mine.getJSONArray("reqRespList").getJSONObject(0).get("rqrpId")));
		assertEquals(2, detail.getJSONObject("confirmMemberList").getJSONArray("unconfirmList").length());
	}

	@Test
	public void aColleagueConfirmsANoticeAndThePublisherSeesWhoDid() throws Exception {
		// The notice goes to ids 16 and 17 before either logs in, so 16's Main shows 1 in
		// tvActions.
		published("周五下午开会", 16, 17);
		Activity main = logIn("13800000016", "secret2");
		assertEquals("1", ((TextView) main.findViewById(R.id.tvActions)).getText().toString()); // today's notices
		GroupCall list = openList(main);
		ListView notices = (ListView) list.findViewById(R.id.listView1);
		View first = row(notices, 0);
		assertEquals("张三", text(first, R.id.name));
		assertEquals("发布了会议", text(first, R.id.release_type));
		// The unread marker is visible because 16 has not opened the notice yet.
		assertEquals(View.VISIBLE, first.findViewById(R.id.im_unread_count).getVisibility());

		shadowOf(notices).performItemClick(0);
		GroupCallDetail d = openForResult(list, GroupCallDetail.class);
		assertEquals("张三", ((TextView) d.findViewById(R.id.group_notification_name_tv)).getText().toString());
		assertEquals("周五下午开会", ((TextView) d.findViewById(R.id.group_notification_content_tv)).getText().toString());
		TextView counts = (TextView) d.findViewById(R.id.group_notification_number_tv);
		// Counts start at 0 confirmed and 2 unconfirmed. After the 确认成功. toast, one confirmation
		// moves across, giving 1 and 1.
		assertEquals("0 人确认    2 人未确认", counts.getText().toString());
		d.findViewById(R.id.group_notification_confirm_btn).performClick();
		TestSession.settle();
		assertEquals("确认成功.", ShadowToast.getTextOfLatestToast());
		assertEquals("1 人确认    1 人未确认", counts.getText().toString());
		d.OnClickTopLeft(null);
		// Leaving the detail sets result code 65. Passed back to the list, the row then shows
		// im_unconfirm_count.
		assertEquals(65, shadowOf(d).getResultCode());
		shadowOf(list).receiveResult(d.getIntent(), 65, null);
		assertEquals(View.VISIBLE, row(notices, 0).findViewById(R.id.im_unconfirm_count).getVisibility());

		// The publisher: read and confirmed for him; the list shows 李四 confirmed, 王五 not yet.
		list = openList(logIn("13800000015", "secret1"));
		notices = (ListView) list.findViewById(R.id.listView1);
		assertEquals(View.VISIBLE, row(notices, 0).findViewById(R.id.im_unconfirm_count).getVisibility());
		shadowOf(notices).performItemClick(0);
		d = openForResult(list, GroupCallDetail.class);
		// The publisher's detail has no confirm button.
		assertEquals(View.GONE, d.findViewById(R.id.group_notification_confirm_btn).getVisibility());
		d.findViewById(R.id.group_notification_look_detail_btn).performClick();
		GroupCallDetailList l = TestSession.open(d, GroupCallDetailList.class);
		// The confirmed tab's label carries the count, spaces included, as 已确认 ( 1人 ) .
		assertEquals("已确认 ( 1人 ) ", ((TextView) l.findViewById(R.id.radio0)).getText().toString());
		assertEquals("李四", text(row((ListView) l.findViewById(R.id.list1), 0), R.id.name));
		// radio1 switches to list2, the unconfirmed members, where the unconfirmed recipient shows
		// 尚未确认 in place of a time.
		l.findViewById(R.id.radio1).performClick();
		View open = row((ListView) l.findViewById(R.id.list2), 0);
		assertEquals("王五", text(open, R.id.name));
		assertEquals("尚未确认", text(open, R.id.textview_time));
	}

	@Test
	public void aLongPressDeletesANoticeOnTheServer() throws Exception {
		// Two notices to id 16. The list is newest first, so row 0 is the later one.
		published("放假通知", 16);
		published("停电通知", 16);
		GroupCall list = openList(logIn("13800000016", "secret2"));
		ListView notices = (ListView) list.findViewById(R.id.listView1);
		assertEquals("停电通知", text(row(notices, 0), R.id.im_last_msg)); // the newest first

		// The long press only shows a confirm dialog. Its right_button deletes row 0, shows 删除成功
		// and leaves one row in the adapter.
		notices.getOnItemLongClickListener().onItemLongClick(notices, row(notices, 0), 0, 0);
		ImFixture.idle();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.right_button).performClick();
		TestSession.settle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, notices.getAdapter().getCount());
		// The backend is queried as well, so the delete is proven on the server: only the older
		// notice remains.
		JSONArray left = ImFixture.call(backend, "13800000016", "secret2", "user.getReqRespByUserId",
				new JSONObject().put("pageNum", 1).put("pageCount", 12)).getJSONArray("reqRespList");
		assertEquals(1, left.length());
		assertEquals("放假通知", left.getJSONObject(0).getString("content"));
	}

	@Test
	public void recipientsCanBeChosenByDepartment() throws Exception {
		Activity main = logIn("13800000015", "secret1");
		// llGroupCall opens the publish screen directly from Main.
		main.findViewById(R.id.llGroupCall).performClick();
		GroupCallAdd g = TestSession.open(main, GroupCallAdd.class);
		((View) g.findViewById(R.id.tv_task_member_num).getParent()).performClick();
		SelectContactsActivity s = openForResult(g, SelectContactsActivity.class);
		ListView rows = (ListView) s.findViewById(R.id.acbuwa_select_list);

		row(rows, 0).findViewById(R.id.ll_zu).performClick(); // "组织" in the header row
		// The 组织 entry starts SelectExListActivity for a result from the picker.
		SelectExListActivity e = openForResult(s, SelectExListActivity.class);
		// The organisation header shows its member count in brackets, 3 for the three seed users.
		assertEquals("星河科技(3)", ((TextView) e.findViewById(R.id.group_tv)).getText().toString());
		Button ok = (Button) e.findViewById(R.id.grouptruct_top_btn_right);
		// Confirming with nobody chosen is refused with 您还未选择人！.
		ok.performClick();
		assertEquals("您还未选择人！", ShadowToast.getTextOfLatestToast());

		e.findViewById(R.id.tittle_radio_check).performClick(); // everyone; I do not count
		// The button carries the selected count: the three members minus the signed-in one gives
		// 确定(2).
		assertEquals("确定(2)", ok.getText().toString());
		ok.performClick();
		// The department screen returns result code 1 with the ids under departfriendlist. Order
		// is not checked, only that exactly 16 and 17 are there.
		assertEquals(1, shadowOf(e).getResultCode());
		ArrayList<String> picked = shadowOf(e).getResultIntent().getStringArrayListExtra("departfriendlist");
		assertTrue(picked.containsAll(Arrays.asList("16", "17")) && picked.size() == 2);

		shadowOf(s).receiveResult(e.getIntent(), 1, shadowOf(e).getResultIntent());
		// Back in the picker, its confirm button counts the two ids taken from the department
		// result.
		assertEquals("确定(2)", ((Button) s.findViewById(R.id.grouptruct_top_btn_right)).getText().toString());
	}

	@Test
	public void anUnsentNoticeIsKeptAsADraftAndOfferedNextTime() throws Exception {
		Activity main = logIn("13800000015", "secret1");
		main.findViewById(R.id.llGroupCall).performClick();
		GroupCallAdd g = TestSession.open(main, GroupCallAdd.class);
		((EditText) g.findViewById(R.id.editText1)).setText("草稿内容");
		// The screen is finished directly, without the back key or its save prompt, and the typed
		// text is still kept as a draft.
		g.finish();

		GroupCallAdd again = openWithDraft(main);
		assertEquals("草稿内容", ((EditText) again.findViewById(R.id.editText1)).getText().toString());
	}

	/** Presses the phone's back key on the screen. */
	private static void back(Activity a) {
		// Sends a back key-down straight to onKeyDown, then idles the looper so any dialog it
		// shows is attached before the caller looks for it.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ImFixture.idle();
	}

	/** Opens the publish screen from Main and answers its "是否加载草稿" with 确定. */
	private static GroupCallAdd openWithDraft(Activity main) throws Exception {
		main.findViewById(R.id.llGroupCall).performClick();
		GroupCallAdd g = TestSession.open(main, GroupCallAdd.class);
		// Idling after the open lets the draft question appear. Idling after the click lets it
		// close, and the final check proves the answer was taken.
		ImFixture.idle();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("是否加载草稿", ((TextView) ask.findViewById(R.id.content_textview)).getText().toString());
		ask.findViewById(R.id.right_button).performClick();
		ImFixture.idle();
		assertFalse(ask.isShowing());
		return g;
	}

	@Test
	public void aLoadedDraftClosesOnBackWithoutAskingAndKeepsItsRecipient() throws Exception {
		Activity main = logIn("13800000015", "secret1");
		main.findViewById(R.id.llGroupCall).performClick();
		GroupCallAdd g = TestSession.open(main, GroupCallAdd.class);
		((EditText) g.findViewById(R.id.editText1)).setText("周五交周报");
		((View) g.findViewById(R.id.tv_task_member_num).getParent()).performClick();
		SelectContactsActivity s = openForResult(g, SelectContactsActivity.class);
		// Row 1 of the picker is the recipient with id 16.
		shadowOf((ListView) s.findViewById(R.id.acbuwa_select_list)).performItemClick(1); // 李四
		s.findViewById(R.id.grouptruct_top_btn_right).performClick();
		shadowOf(g).receiveResult(s.getIntent(), Activity.RESULT_OK, shadowOf(s).getResultIntent());
		// With unsaved text and a recipient, back asks 你还未保存，是否要保存. right_button saves the draft
		// and finishes the screen.
		back(g);
		Dialog save = ShadowDialog.getLatestDialog();
		assertEquals("你还未保存，是否要保存", ((TextView) save.findViewById(R.id.content_textview)).getText().toString());
		save.findViewById(R.id.right_button).performClick(); // 保存
		assertTrue(g.isFinishing());

		GroupCallAdd again = openWithDraft(main);
		assertEquals("周五交周报", ((EditText) again.findViewById(R.id.editText1)).getText().toString());
		back(again); // nothing changed
		// The loaded draft is unchanged, so back finishes at once. The latest dialog must not be
		// showing, meaning no save prompt appeared.
		assertTrue(again.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// The draft still names 李四, so it publishes to him.
		GroupCallAdd last = openWithDraft(main);
		// Publishing straight from the reloaded draft sends it to id 16 only, as the backend's
		// reqResps table records.
		last.findViewById(R.id.back_top_tv_right).performClick();
		TestSession.settle();
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		assertEquals("[16]", backend.table("reqResps").get(0).getJSONArray("recipients").toString());
	}
}
