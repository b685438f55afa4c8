package com.quarebex.bchat.Work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quarebex.bchat.App;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.R;
import com.quarebex.bchat.RpcServer;
import com.quarebex.bchat.TestSession;
import com.quarebex.bchat.Contacts.PersonalInfoActivity;
import com.quarebex.bchat.HttpController.WorkGroupController;
import com.quarebex.bchat.Other.LookBigImageActivity;
import com.quarebex.bchat.Work.TaskCenter.TaskDetailActivity;
import com.quarebex.bchat.widget.PullListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * The work circle (Main's rlGroup / rlMyWork open WorkGroupActivity): the feed from
 * dynamics.getAllDyNew, refresh, load more, praise, comment and reply, deleting an own comment and
 * an own post, what a tap on a row opens, and the new post from ReleaseNew.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkGroupActivityTest {
	private RpcServer server;

	/** The controller singleton keeps the first screen it was given: each test starts anew. */
	static void newController() throws Exception {
		Field f = WorkGroupController.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	@Before
	public void setUp() throws Exception {
		newController();
		server = TestSession.start();
		TestSession.login("7", "3", "张三", "v7");
		TestSession.contact(7, "张三", "v7", 1, "研发部");
		TestSession.contact(8, "李四", "v8", 1, "研发部");
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
		newController();
		App.changeDaoMaster(RuntimeEnvironment.getApplication());
	}

	/** One post of the feed: a plain post (type 1) by owner, with the given comments. */
	static JSONObject post(String dyId, String owner, String name, String content, JSONArray comments)
			throws Exception {
		return new JSONObject().put("dyId", dyId).put("ownerId", owner).put("dyNickname", name)
				.put("dyContent", content).put("dyType", 1).put("dyIsPraise", "0")
				.put("dyCreateTime", (int) (System.currentTimeMillis() / 1000) - 120)
				.put("dyCommentors", comments == null ? new JSONArray() : comments);
	}

	static JSONObject comment(long discussId, long dyId, long userId, String name, String content) throws Exception {
		return new JSONObject().put("discussId", discussId).put("recordId", dyId).put("createUserId", userId)
				.put("userName", name).put("content", content);
	}

	static String page(String msgNum, JSONObject... posts) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject p : posts) {
			list.put(p);
		}
		return new JSONObject().put("result", new JSONObject().put("dyList", list).put("dyMsgNum", msgNum)
				.put("dyMsgUrl", "").put("background", "")).toString();
	}

	private WorkGroupActivity open(Intent intent, String method) throws Exception {
		int before = server.count(method);
		WorkGroupActivity a = Robolectric.buildActivity(WorkGroupActivity.class, intent).setup().get();
		server.await(method, before + 1);
		return a;
	}

	private WorkGroupActivity openFeed() throws Exception {
		return open(new Intent(RuntimeEnvironment.getApplication(), WorkGroupActivity.class), "dynamics.getAllDyNew");
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.listview_workgroup);
	}

	/** Number of posts the list shows (the list has a refresh header and a load-more footer). */
	private static int rows(Activity a) {
		ListView lv = list(a);
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Row i (0-based post) as the adapter draws it. */
	private static View row(Activity a, int i) {
		ListView lv = list(a);
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The load-more footer ("查看更多") of the list. */
	private static View footer(Activity a) {
		ListView lv = list(a);
		ListAdapter ad = lv.getAdapter();
		return ad.getView(ad.getCount() - 1, null, lv);
	}

	/** The comment lines under a post. */
	private static TextView commentLine(View row, int j) {
		return (TextView) ((ViewGroup) row.findViewById(R.id.work_group_comment_child_ll)).getChildAt(j);
	}

	/** A tap on the content part of a comment line (its last clickable span). */
	private static void tapCommentBody(TextView line) {
		Spanned s = (Spanned) line.getText();
		ClickableSpan[] spans = s.getSpans(0, s.length(), ClickableSpan.class);
		ClickableSpan body = spans[0];
		for (ClickableSpan span : spans) {
			if (s.getSpanEnd(span) >= s.getSpanEnd(body)) {
				body = span;
			}
		}
		body.onClick(line);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void feedShowsThePostsAndTheNewMessageBannerAndIsCachedForTheNextOpen() throws Exception {
		server.reply("dynamics.getAllDyNew", page("2",
				post("101", "8", "李四", "今天上线了", null),
				post("102", "7", "张三", "收到", null)));
		WorkGroupActivity a = openFeed();

		JSONObject p = server.params("dynamics.getAllDyNew");
		assertEquals(1, p.getInt("pageNum"));
		assertEquals(10, p.getInt("pageCount"));
		assertEquals(0, p.getInt("trgetUserId"));
		assertEquals("工作圈", ((TextView) a.findViewById(R.id.tv_top)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_edit).getVisibility());
		assertEquals(2, rows(a));
		View first = row(a, 0);
		assertEquals("李四", text(first, R.id.work_group_name_tv));
		assertEquals("今天上线了", ((com.quarebex.bchat.widget.ExpandableTextView) first
				.findViewById(R.id.work_group_des_etv)).getText().toString());
		assertEquals("2分钟前", text(first, R.id.work_group_time_tv));
		assertEquals(View.VISIBLE, first.findViewById(R.id.work_group_message_rl).getVisibility());
		assertEquals("2条新消息", text(first, R.id.work_group_message_tv));
		// Only the own post can be deleted.
		assertEquals(View.GONE, first.findViewById(R.id.work_group_delete_tv).getVisibility());
		assertEquals(View.VISIBLE, row(a, 1).findViewById(R.id.work_group_delete_tv).getVisibility());
		// Fewer than 10 posts: no "load more".
		assertEquals(View.GONE, footer(a).findViewById(R.id.xlistview_footer_content).getVisibility());

		// The next open shows the cached first page before the server answers.
		server.reply("dynamics.getAllDyNew", "{\"error\":{\"code\":1,\"message\":\"busy\"}}");
		WorkGroupActivity again = Robolectric.buildActivity(WorkGroupActivity.class).setup().get();
		assertEquals(2, rows(again));
		assertEquals("李四", text(row(again, 0), R.id.work_group_name_tv));
	}

	@Test
	public void pullingDownReloadsTheFirstPageAndLoadMoreAppendsTheNextPage() throws Exception {
		JSONObject[] ten = new JSONObject[10];
		for (int i = 0; i < 10; i++) {
			ten[i] = post("" + (200 + i), "8", "李四", "第" + i + "条", null);
		}
		server.reply("dynamics.getAllDyNew", page("0", ten));
		WorkGroupActivity a = openFeed();
		assertEquals(10, rows(a));

		// A full page: the footer offers more; a tap on it asks for page 2, which is appended.
		assertEquals(View.VISIBLE, footer(a).findViewById(R.id.xlistview_footer_content).getVisibility());
		server.reply("dynamics.getAllDyNew", page("0", post("300", "8", "李四", "第二页", null)));
		footer(a).performClick();
		server.await("dynamics.getAllDyNew", 2);
		assertEquals(2, server.params("dynamics.getAllDyNew").getInt("pageNum"));
		assertEquals(11, rows(a));
		assertEquals("第二页", ((com.quarebex.bchat.widget.ExpandableTextView) row(a, 10)
				.findViewById(R.id.work_group_des_etv)).getText().toString());

		// Pulling the list down from the top reloads page 1, which replaces the list.
		server.reply("dynamics.getAllDyNew", page("0", post("400", "8", "李四", "新的", null)));
		PullListView lv = (PullListView) list(a);
		lv.setSelection(0);
		idle();
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 150; y <= 900; y += 50) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 900, 0));
		server.await("dynamics.getAllDyNew", 3);
		assertEquals(1, server.params("dynamics.getAllDyNew").getInt("pageNum"));
		assertEquals(1, rows(a));
		assertEquals("新的", ((com.quarebex.bchat.widget.ExpandableTextView) row(a, 0)
				.findViewById(R.id.work_group_des_etv)).getText().toString());
	}

	@Test
	public void unreachableServerShowsTheNetworkErrorAndKeepsTheList() throws Exception {
		Constant.BASE_URL = "http://127.0.0.1:1/service/jsonRpcServlet";
		final WorkGroupActivity a = Robolectric.buildActivity(WorkGroupActivity.class).setup().get();
		final String error = a.getString(R.string.network_error);
		RpcServer.until(new Callable<Boolean>() {
			public Boolean call() {
				return error.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(0, rows(a));
	}

	@Test
	public void praiseTogglesAndShowsWhoPraised() throws Exception {
		server.reply("dynamics.getAllDyNew", page("0", post("101", "8", "李四", "今天上线了", null)));
		WorkGroupActivity a = openFeed();
		assertEquals("赞", text(row(a, 0), R.id.work_group_praise_tv));

		server.reply("dynamics.dyMutual", new JSONObject().put("result", new JSONObject().put("dyList",
				new JSONArray().put(new JSONObject().put("dyIsPraise", "1").put("dyPraises", new JSONArray()
						.put(new JSONObject().put("workPraiseName", "张三").put("praiseUserId", "7")))))).toString());
		row(a, 0).findViewById(R.id.work_group_praiseview_ll).performClick();
		server.await("dynamics.dyMutual", 1);

		JSONObject p = server.params("dynamics.dyMutual");
		assertEquals("101", p.getString("dynId"));
		assertEquals("1", p.getString("type"));
		View r = row(a, 0);
		assertEquals("取消", text(r, R.id.work_group_praise_tv));
		assertEquals(View.VISIBLE, r.findViewById(R.id.work_group_praise_ll).getVisibility());
		assertEquals("张三", ((TextView) ((ViewGroup) r.findViewById(R.id.work_group_praisename_ll)).getChildAt(0))
				.getText().toString());
	}

	@Test
	public void commentAndReplyAreSentAndAddedUnderThePost() throws Exception {
		server.reply("dynamics.getAllDyNew", page("0",
				post("101", "8", "李四", "今天上线了", new JSONArray().put(comment(55, 101, 8, "李四", "大家辛苦")))));
		WorkGroupActivity a = openFeed();
		View footerBar = a.findViewById(R.id.view_emoji_footer);
		EditText input = (EditText) a.findViewById(R.id.im_content_et);
		View send = a.findViewById(R.id.btn_ok);

		// The comment button opens the input bar; an empty text is refused.
		row(a, 0).findViewById(R.id.work_group_commentview_ll).performClick();
		assertEquals(View.VISIBLE, footerBar.getVisibility());
		send.performClick();
		assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.count("works.addDiscuss"));
		// The back key closes the open input bar only.
		a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, footerBar.getVisibility());
		assertFalse(a.isFinishing());
		row(a, 0).findViewById(R.id.work_group_commentview_ll).performClick();

		server.reply("works.addDiscuss", new JSONObject().put("result", new JSONObject().put("dyCommentors",
				new JSONArray().put(comment(56, 101, 7, "张三", "同喜")))).toString());
		input.setText("同喜");
		send.performClick();
		server.await("works.addDiscuss", 1);
		JSONObject d = server.params("works.addDiscuss").getJSONObject("discuss");
		assertEquals(1, d.getInt("type"));
		assertEquals("同喜", d.getString("content"));
		assertEquals("7", d.getString("createUserId"));
		assertEquals("101", d.getString("recordId"));
		assertFalse(d.has("replyId"));
		assertEquals(View.GONE, footerBar.getVisibility());
		assertEquals("张三:  同喜", commentLine(row(a, 0), 1).getText().toString());

		// A tap on someone else's comment answers it.
		tapCommentBody(commentLine(row(a, 0), 0));
		assertEquals(View.VISIBLE, footerBar.getVisibility());
		assertEquals("回复李四:", input.getHint().toString());
		server.reply("works.addDiscuss", new JSONObject().put("result", new JSONObject().put("dyCommentors",
				new JSONArray().put(comment(57, 101, 7, "张三", "收到").put("replyName", "李四")))).toString());
		input.setText("收到");
		send.performClick();
		server.await("works.addDiscuss", 2);
		d = server.params("works.addDiscuss").getJSONObject("discuss");
		assertEquals("101", d.getString("recordId"));
		assertEquals(55, d.getLong("replyId"));
		assertEquals("李四", d.getString("replyName"));
		assertEquals("张三回复李四:  收到", commentLine(row(a, 0), 2).getText().toString());
	}

	@Test
	public void ownCommentIsDeletedThroughTheMenu() throws Exception {
		server.reply("dynamics.getAllDyNew", page("0", post("101", "8", "李四", "今天上线了", new JSONArray()
				.put(comment(55, 101, 8, "李四", "大家辛苦")).put(comment(56, 101, 7, "张三", "同喜")))));
		WorkGroupActivity a = openFeed();

		tapCommentBody(commentLine(row(a, 0), 1));
		assertEquals(View.GONE, a.findViewById(R.id.view_emoji_footer).getVisibility());
		ListView menu = (ListView) ((android.app.DialogFragment) a.getFragmentManager().findFragmentByTag(""))
				.getDialog().findViewById(R.id.dialog_listview);
		assertEquals("删除", menu.getAdapter().getItem(0));

		// A reply other than success "1" keeps the comment.
		server.reply("dynamics.deleteNetWorkDiscussById", "{\"result\":{\"success\":\"0\"}}");
		menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
		server.await("dynamics.deleteNetWorkDiscussById", 1);
		assertEquals("56", server.params("dynamics.deleteNetWorkDiscussById").getString("discussId"));
		assertEquals(2, ((ViewGroup) row(a, 0).findViewById(R.id.work_group_comment_child_ll)).getChildCount());

		server.reply("dynamics.deleteNetWorkDiscussById", "{\"result\":{\"success\":\"1\"}}");
		tapCommentBody(commentLine(row(a, 0), 1));
		menu = (ListView) ((android.app.DialogFragment) a.getFragmentManager().findFragmentByTag(""))
				.getDialog().findViewById(R.id.dialog_listview);
		menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
		server.await("dynamics.deleteNetWorkDiscussById", 2);
		ViewGroup lines = (ViewGroup) row(a, 0).findViewById(R.id.work_group_comment_child_ll);
		assertEquals(1, lines.getChildCount());
		assertEquals("李四:  大家辛苦", ((TextView) lines.getChildAt(0)).getText().toString());
	}

	@Test
	public void ownPostIsDeletedAfterTheConfirmDialog() throws Exception {
		server.reply("dynamics.getAllDyNew", page("0",
				post("101", "8", "李四", "今天上线了", null), post("102", "7", "张三", "收到", null)));
		WorkGroupActivity a = openFeed();

		server.reply("dynamics.deldy", "{\"result\":{\"message\":\"删除成功!\"}}");
		row(a, 1).findViewById(R.id.work_group_delete_tv).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.work_group_confirm_btn).performClick();
		server.await("dynamics.deldy", 1);

		assertEquals("102", server.params("dynamics.deldy").getString("dynId"));
		assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows(a));
		assertEquals("李四", text(row(a, 0), R.id.work_group_name_tv));
	}

	@Test
	public void tapsOnAPostOpenItsTaskItsPictureAndItsAuthor() throws Exception {
		JSONObject task = post("101", "8", "李四", "完成接口", null).put("dyType", 3).put("dyTitle", "接口联调")
				.put("dyShareId", "4711");
		JSONObject picture = post("102", "9", "王五", "", null).put("dyPicArray",
				new JSONArray().put(new JSONObject().put("url", "http://img.test/a.jpg")));
		server.reply("dynamics.getAllDyNew", page("0", task, picture));
		WorkGroupActivity a = openFeed();

		row(a, 0).findViewById(R.id.work_group_box_ll).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(TaskDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(4711L, next.getLongExtra("taskId", 0));
		assertEquals("WorkGroup", next.getStringExtra("classMark"));

		row(a, 1).findViewById(R.id.work_group_pic_iv).performClick();
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(LookBigImageActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("http://img.test/a_big.jpg", next.getStringArrayListExtra("urlLists").get(0));
		assertEquals(0, next.getIntExtra("position", -1));

		row(a, 0).findViewById(R.id.work_group_head_civ).performClick();
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(PersonalInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(8L, next.getLongExtra("friendId", 0));

		// An author no longer among the contacts has left the company.
		row(a, 1).findViewById(R.id.work_group_head_civ).performClick();
		idle();
		assertNotNull(a.getFragmentManager().findFragmentByTag("taskDetailDialog"));
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void newPostFromTheEditButtonReloadsTheFeed() throws Exception {
		server.reply("dynamics.getAllDyNew", page("0", post("101", "8", "李四", "今天上线了", null)));
		WorkGroupActivity a = openFeed();

		a.findViewById(R.id.btn_edit).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult edit = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ReleaseNew.class.getName(), edit.intent.getComponent().getClassName());
		assertEquals(6, edit.intent.getIntExtra("type", 0));

		server.reply("dynamics.getAllDyNew", page("0", post("103", "7", "张三", "新动态", null),
				post("101", "8", "李四", "今天上线了", null)));
		shadowOf(a).receiveResult(edit.intent, 100, new Intent().putExtra("QxDynDetailEntity", "{}"));
		server.await("dynamics.getAllDyNew", 2);
		assertEquals(2, rows(a));
		assertEquals("张三", text(row(a, 0), R.id.work_group_name_tv));
	}
}
