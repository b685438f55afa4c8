/*
 * Tests the work circle screen, WorkGroupActivity, by posting through ReleaseNewTest and then
 * reopening the circle, so each check reads what the backend stored. The public static helpers
 * read the post list, skipping its header and footer views, and WorkGroupMessageTest reuses them.
 * newController resets a singleton before each test. cleanUp runs after the backend is stopped.
 * The last test points the app at an address where no server answers.
 */
package com.quarebex.bchat.Work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Main;
import com.quarebex.bchat.R;
import com.quarebex.bchat.RpcServer;
import com.quarebex.bchat.TestSession;
import com.quarebex.bchat.HttpController.WorkGroupController;
import com.quarebex.bchat.widget.ExpandableTextView;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * The work circle (Main's rlGroup): praise and take back, comment, reply and delete a comment,
 * delete a post, each stored by the backend and seen by the next open; a server out of reach.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkGroupActivityTest {
	/**
	 * The backend comes from TestSession rather than TaskFixture, and it is stopped after each
	 * test.
	 */
	private Backend backend;

	/** The controller singleton keeps the first screen it was given: each test starts anew. */
	public static void newController() throws Exception {
		// Setting the static instance field to null through reflection makes the next use create a
		// new controller, bound to the current test's screen.
		Field f = WorkGroupController.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	@Before
	public void setUp() throws Exception {
		newController();
		backend = TestSession.backend();
	}

	@After
	public void tearDown() throws Exception {
		backend.stop();
		ReleaseNewTest.cleanUp();
	}

	/** Main's work-circle entry. */
	public static WorkGroupActivity circle(Main main) throws Exception {
		// The entry is clicked directly, and TestSession.open builds the activity that Main
		// started.
		main.findViewById(R.id.rlGroup).performClick();
		return TestSession.open(main, WorkGroupActivity.class);
	}

	public static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.listview_workgroup);
	}

	/** Number of posts the list shows (the list has a refresh header and a load-more footer). */
	public static int rows(Activity a) {
		ListView lv = list(a);
		// Example: an adapter count of 4, with one refresh header and one load-more footer, means
		// 2 posts.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Row i (0-based post) as the adapter draws it. */
	public static View row(Activity a, int i) {
		ListView lv = list(a);
		// Post i sits after the header rows, so its adapter position is offset by the header
		// count.
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	public static String text(View row, int id) {
		View v = row.findViewById(id);
		// An ExpandableTextView is read through its own getText; any other view is cast to
		// TextView.
		return (v instanceof ExpandableTextView ? ((ExpandableTextView) v).getText() : ((TextView) v).getText())
				.toString();
	}

	/** The comment lines under a post. */
	public static ViewGroup comments(View row) {
		return (ViewGroup) row.findViewById(R.id.work_group_comment_child_ll);
	}

	/** A tap on the content part of a comment line (its last clickable span). */
	private static void tapCommentBody(TextView line) {
		Spanned s = (Spanned) line.getText();
		// This needs at least one clickable span, because spans[0] is read unconditionally.
		ClickableSpan[] spans = s.getSpans(0, s.length(), ClickableSpan.class);
		ClickableSpan body = spans[0];
		for (ClickableSpan span : spans) {
			// The span ending last is taken as the comment body, and the name spans before it are
			// passed over. Because the test uses >=, a tie goes to the later span in the array.
			if (s.getSpanEnd(span) >= s.getSpanEnd(body)) {
				body = span;
			}
		}
		body.onClick(line);
		// Idling runs the work the tap posted, such as showing the comment bar or a menu.
		ReleaseNewTest.idle();
	}

	/** Types into the comment bar and sends. */
	private static void say(Activity a, String text) throws Exception {
		((EditText) a.findViewById(R.id.im_content_et)).setText(text);
		a.findViewById(R.id.btn_ok).performClick();
		// The settle waits for the send and the reload that follows it.
		TestSession.settle();
	}

	@Test
	public void praiseIsStoredAndTakenBack() throws Exception {
		Main main = ReleaseNewTest.logIn(ReleaseNewTest.ZHANG, ReleaseNewTest.ZHANG_PASS);
		WorkGroupActivity a = ReleaseNewTest.post(main, "今天上线了");
		assertEquals("赞", text(row(a, 0), R.id.work_group_praise_tv));

		// This tap praises the post; the settle waits for the request to be stored.
		row(a, 0).findViewById(R.id.work_group_praiseview_ll).performClick();
		TestSession.settle();
		View r = row(a, 0);
		assertEquals("取消", text(r, R.id.work_group_praise_tv));
		assertEquals(View.VISIBLE, r.findViewById(R.id.work_group_praise_ll).getVisibility());
		assertEquals("张三", ((TextView) ((ViewGroup) r.findViewById(R.id.work_group_praisename_ll)).getChildAt(0))
				.getText().toString());
		// The next open shows the stored praise.
		assertEquals("取消", text(row(circle(main), 0), R.id.work_group_praise_tv));

		// Taps are taken once a second.
		Thread.sleep(1100);
		row(a, 0).findViewById(R.id.work_group_praiseview_ll).performClick();
		TestSession.settle();
		assertEquals("赞", text(row(a, 0), R.id.work_group_praise_tv));
		// With no praise and no comments left, the whole interaction block is hidden.
		assertEquals(View.GONE, row(circle(main), 0).findViewById(R.id.work_group_interaction_ll).getVisibility());
	}

	@Test
	public void aColleagueCommentsTheAuthorRepliesAndDeletesTheReply() throws Exception {
		Main zhang = ReleaseNewTest.logIn(ReleaseNewTest.ZHANG, ReleaseNewTest.ZHANG_PASS);
		ReleaseNewTest.post(zhang, "今天上线了");

		// 李四 comments; an empty comment is refused first.
		Main li = ReleaseNewTest.logIn(ReleaseNewTest.LI, ReleaseNewTest.LI_PASS);
		WorkGroupActivity a = circle(li);
		row(a, 0).findViewById(R.id.work_group_commentview_ll).performClick();
		// The comment control opens the comment bar. A successful send closes it again, while an
		// empty send only shows a toast.
		assertEquals(View.VISIBLE, a.findViewById(R.id.view_emoji_footer).getVisibility());
		say(a, "");
		assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
		say(a, "大家辛苦");
		assertEquals(View.GONE, a.findViewById(R.id.view_emoji_footer).getVisibility());
		// The stored line has two spaces after the colon.
		assertEquals("李四:  大家辛苦", ((TextView) comments(row(a, 0)).getChildAt(0)).getText().toString());

		// 张三 answers it: a tap on the comment.
		zhang = ReleaseNewTest.logIn(ReleaseNewTest.ZHANG, ReleaseNewTest.ZHANG_PASS);
		WorkGroupActivity b = circle(zhang);
		tapCommentBody((TextView) comments(row(b, 0)).getChildAt(0));
		// The hint names the commenter being answered.
		assertEquals("回复李四:", ((EditText) b.findViewById(R.id.im_content_et)).getHint().toString());
		// The back key closes the open comment bar only.
		b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, b.findViewById(R.id.view_emoji_footer).getVisibility());
		assertFalse(b.isFinishing());
		tapCommentBody((TextView) comments(row(b, 0)).getChildAt(0));
		say(b, "收到");
		assertEquals("张三回复李四:  收到", ((TextView) comments(row(b, 0)).getChildAt(1)).getText().toString());
		assertEquals("张三回复李四:  收到",
				((TextView) comments(row(circle(zhang), 0)).getChildAt(1)).getText().toString());

		// The own reply: a tap offers to delete it.
		tapCommentBody((TextView) comments(row(b, 0)).getChildAt(1));
		// The delete menu is a DialogFragment that this code finds under the empty tag.
		ListView menu = (ListView) ((android.app.DialogFragment) b.getFragmentManager().findFragmentByTag(""))
				.getDialog().findViewById(R.id.dialog_listview);
		assertEquals("删除", menu.getAdapter().getItem(0));
		// Picking the first item deletes the reply, leaving only the original comment both here
		// and after a reopen.
		menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
		TestSession.settle();
		assertEquals(1, comments(row(b, 0)).getChildCount());
		assertEquals(1, comments(row(circle(zhang), 0)).getChildCount());
	}

	@Test
	public void onlyTheOwnPostCanBeDeleted() throws Exception {
		Main li = ReleaseNewTest.logIn(ReleaseNewTest.LI, ReleaseNewTest.LI_PASS);
		ReleaseNewTest.post(li, "李四的动态");
		Main zhang = ReleaseNewTest.logIn(ReleaseNewTest.ZHANG, ReleaseNewTest.ZHANG_PASS);
		WorkGroupActivity a = ReleaseNewTest.post(zhang, "张三的动态");
		// Two posts are listed, with the own newest post first. Only that row shows the delete
		// control.
		assertEquals(2, rows(a));
		assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.work_group_delete_tv).getVisibility());
		assertEquals(View.GONE, row(a, 1).findViewById(R.id.work_group_delete_tv).getVisibility());

		row(a, 0).findViewById(R.id.work_group_delete_tv).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The confirm button inside the dialog carries out the deletion.
		dialog.findViewById(R.id.work_group_confirm_btn).performClick();
		TestSession.settle();
		assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows(a));
		assertEquals("李四", text(row(a, 0), R.id.work_group_name_tv));
		assertEquals(1, rows(circle(zhang)));
	}

	@Test
	public void theCircleIsTheCompanys() throws Exception {
		Main zhang = ReleaseNewTest.logIn(ReleaseNewTest.ZHANG, ReleaseNewTest.ZHANG_PASS);
		ReleaseNewTest.post(zhang, "星河的动态");

		// 王五 sees it in 星河科技, and nothing once switched to his other company.
		Main wang = ReleaseNewTest.logIn("13800000017", "secret3");
		assertEquals(1, rows(circle(wang)));
		// tvDate opens the company popup. Picking the first entry switches company and starts a
		// new Main, whose circle is empty.
		wang.findViewById(R.id.tvDate).performClick();
		ListView companies = (ListView) wang.findViewById(R.id.companyPopwindow).findViewById(R.id.lv_company);
		companies.performItemClick(companies.getAdapter().getView(0, null, companies), 0, 0);
		TestSession.settle();
		Main other = TestSession.open(wang, Main.class);
		assertEquals("远山物流", ((TextView) other.findViewById(R.id.tvDate)).getText().toString());
		assertEquals(0, rows(circle(other)));
	}

	@Test
	public void unreachableServerShowsTheNetworkError() throws Exception {
		Main main = ReleaseNewTest.logIn(ReleaseNewTest.ZHANG, ReleaseNewTest.ZHANG_PASS);
		// Nothing listens on port 1 of the loopback address, so every request fails to connect.
		Constant.BASE_URL = "http://127.0.0.1:1/service/jsonRpcServlet";
		main.findViewById(R.id.rlGroup).performClick();
		final WorkGroupActivity a = Robolectric.buildActivity(WorkGroupActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		final String error = a.getString(R.string.network_error);
		// The failure arrives asynchronously, so the test polls until the network error toast is
		// the latest one.
		RpcServer.until(new Callable<Boolean>() {
			public Boolean call() {
				return error.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(0, rows(a));
	}
}
