/*
 * Checks the day's ranking and the sharing of sign results against a shared Backend that setUp
 * creates and tearDown stops for each test. Both tests set a work rule an hour ahead and a fixed
 * location, then sign in the second user before the first, so the first user always ranks second
 * by arrival. The first test praises the leading arrival, checks the time-worked list, and then
 * opens the praised user's own view of who praised them. The second test drives each share button
 * into ReleaseNew through share(), which finds the new post by counting rows in the backend
 * "dynamics" table before sending. It ends by checking that the work circle lists those posts
 * newest first.
 */
package com.quarebex.bchat.Login;

import static com.quarebex.bchat.Work.SignSteps.LAT;
import static com.quarebex.bchat.Work.SignSteps.LNG;
import static com.quarebex.bchat.Work.SignSteps.at;
import static com.quarebex.bchat.Work.SignSteps.choose;
import static com.quarebex.bchat.Work.SignSteps.fromNow;
import static com.quarebex.bchat.Work.SignSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quarebex.bchat.Main;
import com.quarebex.bchat.R;
import com.quarebex.bchat.TestSession;
import com.quarebex.bchat.Work.ReleaseNew;
import com.quarebex.bchat.Work.ReleaseNewTest;
import com.quarebex.bchat.Work.SignSteps;
import com.quarebex.bchat.Work.WorkSign;
import com.quarebex.bchat.Work.WorkSignOutActivity;
import com.quarebex.bchat.Work.WorkSignOutActivity_;
import com.quarebex.bchat.Work.WorkSignOutSucceed;
import com.quarebex.bchat.Work.WorkSignOutSucceed_;
import com.quarebex.bchat.Work.WorkSignPraise;
import com.quarebex.bchat.Work.WorkSignRecordActivity;
import com.quarebex.bchat.Work.WorkSignResultInActivity;
import com.quarebex.bchat.Work.WorkSignResultInActivity_;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * The ranking (排行榜) of the day's sign-ins by arrival and by time worked, computed by the
 * backend from the colleagues' signs, with praise and who praised me; and a sign result shared to
 * the work circle from each of the share buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class RankActivityTest {
	/**
	 * Replaced for every test; its tables are read to compare what the screens show with the signs
	 * and posts actually stored.
	 */
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = SignSteps.backend();
	}

	@After
	public void tearDown() throws Exception {
		// Receives the same instance setUp made, so that backend is stopped before the next test
		// creates its own.
		SignSteps.tearDown(backend);
	}

	static Adapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// Lists with header or footer views wrap their adapter in a HeaderViewListAdapter.
		// Unwrapping it makes getCount count ranking rows only, so two signed users read as 2
		// whatever headers the screen adds.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static String head(Activity a, int id) {
		// Searches from the decor view so that text outside the content area, such as the action
		// bar title, is also found.
		return text(a.getWindow().getDecorView(), id);
	}

	/** Logs in, opens the sign-in screen from Main and signs in (in range). */
	static WorkSign signIn(String phone, String password) throws Exception {
		// Logs in afresh on every call, so the phone passed becomes the current session, and the
		// sign uses whatever rule and location the test set earlier.
		WorkSign sign = SignSteps.openSign(SignSteps.logIn(phone, password));
		choose(sign, R.id.llSignIn);
		return sign;
	}

	@Test
	public void colleaguesAreRankedByArrivalAndByTimeWorkedAndPraised() throws Exception {
		SignSteps.logIn("13800000015", "secret1");
		// The rule window starts 3600000 ms (one hour) from now and ends 7200000 ms (two hours)
		// from now, so a sign-in made now falls before its start.
		SignSteps.rule(fromNow(3600000L), fromNow(7200000L));
		at(LAT, LNG, "北京市东城区一号");
		// This user signs in first, which is why they lead the arrival list and the current user's
		// header reads second place.
		signIn("13800000016", "secret2");
		WorkSign sign = signIn("13800000015", "secret1");
		// Waiting over a second puts the sign-out time after the sign-in time, so the time-worked
		// list has a non-zero entry.
		Thread.sleep(1100);
		choose(sign, R.id.llSignOut);

		sign.findViewById(R.id.work_sign_rank_btn).performClick();
		RankActivity rank = TestSession.open(sign, RankActivity.class);
		ListView early = (ListView) rank.findViewById(R.id.rank_item_ptrlv);
		// Two users signed in, so the unwrapped adapter holds exactly two rows.
		assertEquals(2, rows(early).getCount());
		View first = rows(early).getView(0, null, early);
		assertEquals("李四", text(first, R.id.rank_tv_name));
		assertTrue(text(first, R.id.rank_tv_content).startsWith("早到"));
		assertEquals("我  第2名", head(rank, R.id.my_rank_tv_name));

		SignSteps.resetFastClick();
		first.findViewById(R.id.rank_praise_ll).performClick();
		TestSession.settle();
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
		// The row is rebuilt through getView after settling, so the count comes from the adapter's
		// refreshed data rather than from the old first view.
		assertEquals("1", text(rows(early).getView(0, null, early), R.id.praise_count));
		// A second praise of the same sign is refused and counts nothing.
		SignSteps.resetFastClick();
		rows(early).getView(0, null, early).findViewById(R.id.rank_praise_ll).performClick();
		TestSession.settle();
		assertEquals("1", text(rows(early).getView(0, null, early), R.id.praise_count));

		// Only I signed out: I lead the time worked.
		rank.findViewById(R.id.layout_right_check).performClick();
		TestSession.settle();
		ListView worked = (ListView) rank.findViewById(R.id.work_time_ptrlv);
		// Only the current user has signed out, so the time-worked list holds one row and that
		// user heads it.
		assertEquals(1, rows(worked).getCount());
		assertEquals("张三", text(rows(worked).getView(0, null, worked), R.id.rank_tv_name));
		assertEquals("我  第1名", head(rank, R.id.my_rank_tv_name));

		// 李四 sees who praised his arrival.
		WorkSign hers = SignSteps.openSign(SignSteps.logIn("13800000016", "secret2"));
		hers.findViewById(R.id.work_sign_rank_btn).performClick();
		RankActivity his = TestSession.open(hers, RankActivity.class);
		// From the other user's session the header reports first place by arrival and the single
		// praise given above.
		assertEquals("我  第1名", head(his, R.id.my_rank_tv_name));
		assertEquals("1人赞了我", head(his, R.id.my_rank_tv_content));
		// Tapping the header opens WorkSignPraise, whose title and grid both show the one praiser.
		his.findViewById(R.id.head_rl).performClick();
		WorkSignPraise praise = TestSession.open(his, WorkSignPraise.class);
		assertEquals("赞我的 (1)", head(praise, R.id.actionbar_title));
		GridView grid = (GridView) praise.findViewById(R.id.member_gv);
		assertEquals("张三", text(grid.getAdapter().getView(0, null, grid), R.id.praise_item_name_tv));
	}

	/** Opens the share screen a button started, shows its banner and shares; returns the new post. */
	JSONObject share(Activity from, String banner) throws Exception {
		// The row count is taken before sending, so get(posts) afterwards is the row this share
		// appended; for example, 3 existing posts make the new one index 3.
		int posts = backend.table("dynamics").size();
		ReleaseNew editor = TestSession.open(from, ReleaseNew.class);
		// The sign-in group is visible only when the editor was opened with a sign result
		// attached; the banner text must start with the caller's expected line.
		assertEquals(View.VISIBLE, editor.findViewById(R.id.work_group_signin).getVisibility());
		assertTrue(text(editor, R.id.signin_des), text(editor, R.id.signin_des).startsWith(banner));
		ReleaseNewTest.tapSend(editor);
		// Asks for one more row than before, so the post is stored before the toast and the row
		// are read.
		SignSteps.until(backend, "dynamics", posts + 1);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		return backend.table("dynamics").get(posts);
	}

	@Test
	public void aSignResultIsSharedToTheWorkCircleFromEachShareButton() throws Exception {
		SignSteps.logIn("13800000015", "secret1");
		SignSteps.rule(fromNow(3600000L), fromNow(7200000L));
		at(LAT, LNG, "北京市东城区一号");
		// Signing the other user first makes the current user's sign the second of the day, which
		// the post's rankNum of 2 confirms.
		signIn("13800000016", "secret2");
		Main main = SignSteps.logIn("13800000015", "secret1");
		WorkSign sign = SignSteps.openSign(main);
		choose(sign, R.id.llSignIn);

		// The result screen's share: my sign, second of the day.
		WorkSignResultInActivity in = TestSession.open(sign, WorkSignResultInActivity_.class);
		in.findViewById(R.id.two_top_ib_right).performClick();
		JSONObject result = share(in, "好心塞，差一点就是状元了!");
		assertEquals(7, result.getInt("dyType"));
		assertEquals(2, result.getInt("rankNum"));
		// Row 1 of the signs table is the current user's sign, because the other user's sign was
		// stored first as row 0.
		assertEquals(backend.table("signs").get(1).getLong("signId"), result.getLong("signId"));

		// The ranking's share of my entry: the same sign.
		in.findViewById(R.id.btnSure).performClick();
		RankActivity rank = TestSession.open(in, RankActivity.class);
		rank.findViewById(R.id.ranklist_top_ib_right).performClick();
		JSONObject ranked = share(rank, "好心塞，差一点就是状元了!");
		assertEquals(2, ranked.getInt("rankNum"));
		// The ranking's share carries the same signId as the result screen's share, so both posts
		// point to one sign.
		assertEquals(result.getLong("signId"), ranked.getLong("signId"));

		// An outing's share, from its success screen and from the record's outings.
		at(31.2, 121.5, "上海市浦东新区客户处");
		// The location is changed before the outing, so the outing stores this address, which
		// later appears as the post's dyTitle.
		choose(sign, R.id.llOutBusiness);
		WorkSignOutActivity out = TestSession.open(sign, WorkSignOutActivity_.class);
		((android.widget.EditText) out.findViewById(R.id.et_prove_body)).setText("拜访客户");
		out.findViewById(R.id.sign_top_btn_right).performClick();
		TestSession.settle();
		WorkSignOutSucceed done = TestSession.open(out, WorkSignOutSucceed_.class);
		done.findViewById(R.id.two_top_ib_right).performClick();
		assertEquals("上海市浦东新区客户处", share(done, "上海市浦东新区客户处").getString("dyTitle"));

		sign.findViewById(R.id.work_sign_history_btn).performClick();
		WorkSignRecordActivity record = TestSession.open(sign, WorkSignRecordActivity.class);
		ListView outs = (ListView) record.findViewById(R.id.attendance_record_out_lv);
		// The long-click listener is called directly for position 0 with no row view; idling the
		// main looper then lets the dialog fragment be shown.
		outs.getOnItemLongClickListener().onItemLongClick(outs, null, 0, 0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		DialogFragment dialog = (DialogFragment) record.getFragmentManager().findFragmentByTag("workDialog");
		dialog.getDialog().findViewById(R.id.center_button).performClick();
		JSONObject outing = share(record, "上海市浦东新区客户处");
		assertEquals(9, outing.getInt("dyType"));
		// The single outing is row 0 of signOuts; its signOutId is posted under the signId key.
		assertEquals(backend.table("signOuts").get(0).getLong("signOutId"), outing.getLong("signId"));

		// The work circle shows the shared results, newest first.
		com.quarebex.bchat.Work.WorkGroupActivity feed = com.quarebex.bchat.Work.WorkGroupActivityTest.circle(main);
		// Four posts were made. Newest first puts the record's outing share at row 0 and the
		// ranking's share at row 2, whose title is the banner line.
		assertEquals("上海市浦东新区客户处", text(com.quarebex.bchat.Work.WorkGroupActivityTest.row(feed, 0),
				R.id.work_group_boxtitle_tv));
		assertEquals("好心塞，差一点就是状元了!", text(com.quarebex.bchat.Work.WorkGroupActivityTest.row(feed, 2),
				R.id.work_group_boxtitle_tv));
	}
}
