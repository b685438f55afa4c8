/*
 * Follows notices for work-circle activity end to end. One user posts, a colleague praises and
 * comments, and the author sees both as a Main counter, a banner in the circle, and rows in
 * WorkGroupMessage. Opening a notice shows its post in detail mode. Returning to the circle hides
 * the banner, and a new login confirms the read state was stored, while the history mode still
 * lists both notices. The circle helpers come from WorkGroupActivityTest, and the controller
 * singleton is reset before each test.
 */
package com.quarebex.bchat.Work;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quarebex.bchat.Main;
import com.quarebex.bchat.R;
import com.quarebex.bchat.RpcServer;
import com.quarebex.bchat.TestSession;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

/**
 * Work-circle notices: a colleague's praise and comment reach the author's Main counter and the
 * circle's "N条新消息" banner, which opens WorkGroupMessage (dynamics.dyMsg); a notice opens its post
 * (dynamics.dyMsgDetail); once read, the banner is gone; the own history (dynamics.dyMyMsg) keeps them.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkGroupMessageTest {
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		WorkGroupActivityTest.newController();
		backend = TestSession.backend();
	}

	@After
	public void tearDown() throws Exception {
		backend.stop();
		ReleaseNewTest.cleanUp();
	}

	private static View row(ListView lv, int i) {
		// These helpers mirror WorkGroupActivityTest's but work on any ListView, here the notice
		// list.
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	private static int rows(ListView lv) {
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	@Test
	public void aColleaguesPraiseAndCommentReachTheAuthorAndANoticeOpensThePost() throws Exception {
		Main zhang = ReleaseNewTest.logIn(ReleaseNewTest.ZHANG, ReleaseNewTest.ZHANG_PASS);
		ReleaseNewTest.post(zhang, "今天上线了");

		Main li = ReleaseNewTest.logIn(ReleaseNewTest.LI, ReleaseNewTest.LI_PASS);
		WorkGroupActivity his = WorkGroupActivityTest.circle(li);
		// LI praises first and then comments, which gives the author two notices.
		WorkGroupActivityTest.row(his, 0).findViewById(R.id.work_group_praiseview_ll).performClick();
		TestSession.settle();
		WorkGroupActivityTest.row(his, 0).findViewById(R.id.work_group_commentview_ll).performClick();
		((TextView) his.findViewById(R.id.im_content_et)).setText("写得好");
		his.findViewById(R.id.btn_ok).performClick();
		TestSession.settle();

		// The author's Main counts two new notices; the circle's first row says so.
		zhang = ReleaseNewTest.logIn(ReleaseNewTest.ZHANG, ReleaseNewTest.ZHANG_PASS);
		// Main asks for its counters (dynamics.work) when it comes to the front.
		final TextView counter = (TextView) zhang.findViewById(R.id.rlGroupUnRead);
		// The counter only becomes visible once Main's asynchronous count request has answered, so
		// the test polls for it.
		RpcServer.until(new Callable<Boolean>() {
			public Boolean call() {
				return counter.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("2", counter.getText().toString());
		WorkGroupActivity feed = WorkGroupActivityTest.circle(zhang);
		View first = WorkGroupActivityTest.row(feed, 0);
		assertEquals("2条新消息", WorkGroupActivityTest.text(first, R.id.work_group_message_tv));

		first.findViewById(R.id.work_group_message_rl).performClick();
		// peek leaves the request queued for TestSession.open, and the kept intent is used later
		// to deliver the result. The request code the circle uses here is 67.
		ShadowActivity.IntentForResult open = shadowOf(feed).peekNextStartedActivityForResult();
		assertEquals(67, open.requestCode);
		WorkGroupMessage notices = TestSession.open(feed, WorkGroupMessage.class);
		ListView lv = (ListView) notices.findViewById(R.id.lv_message);
		// Two notices are listed, with the comment first and the praise second.
		assertEquals(2, rows(lv));
		View comment = row(lv, 0);
		assertEquals("李四", ((TextView) comment.findViewById(R.id.message_name_tv)).getText().toString());
		assertEquals("写得好", ((TextView) comment.findViewById(R.id.message_content_ctv)).getText().toString());
		assertEquals("今天上线了", ((TextView) comment.findViewById(R.id.message_digest_ctv)).getText().toString());
		assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.message_praise_iv).getVisibility());

		// A notice opens its post.
		lv.performItemClick(comment, lv.getHeaderViewsCount(), 0);
		WorkGroupActivity post = TestSession.open(notices, WorkGroupActivity.class);
		// A post opened from a notice is shown in detail mode, with that title and a single row.
		assertEquals("详情", ((TextView) post.findViewById(R.id.tv_top)).getText().toString());
		assertEquals(1, WorkGroupActivityTest.rows(post));
		View p = WorkGroupActivityTest.row(post, 0);
		assertEquals("今天上线了", WorkGroupActivityTest.text(p, R.id.work_group_des_etv));
		assertEquals("李四:  写得好", ((TextView) WorkGroupActivityTest.comments(p).getChildAt(0)).getText().toString());

		// Back in the circle the banner is gone, and stays gone: the notices were read.
		shadowOf(feed).receiveResult(open.intent, 0, null);
		assertEquals(View.GONE, WorkGroupActivityTest.row(feed, 0).findViewById(R.id.work_group_message_rl).getVisibility());
		// A fresh login re-reads the counters from the backend, which shows the read state was
		// stored.
		zhang = ReleaseNewTest.logIn(ReleaseNewTest.ZHANG, ReleaseNewTest.ZHANG_PASS);
		assertEquals(View.GONE, zhang.findViewById(R.id.rlGroupUnRead).getVisibility());
		assertEquals(View.GONE, WorkGroupActivityTest.row(WorkGroupActivityTest.circle(zhang), 0)
				.findViewById(R.id.work_group_message_rl).getVisibility());

		// The own history (the own circle's header) still lists both.
		Intent history = new Intent(zhang, WorkGroupMessage.class).putExtra("historyMessage", 71);
		WorkGroupMessage mine = Robolectric.buildActivity(WorkGroupMessage.class, history).setup().get();
		TestSession.settle();
		assertEquals(2, rows((ListView) mine.findViewById(R.id.lv_message)));
	}
}
