/*
 * Robolectric tests of today's schedule list, run against the backend from TestSession, with seed
 * members logged in and switched through ScheduleSteps. Each test opens SchedulesToday from Main's
 * tile, adds schedules through the "+" form (ScheduleNew) and reads the list rows, toasts and
 * Main's schedule count that result. A child screen's result is handed back by the test itself
 * with giveBack, and only after the child has finished, so the parent's reload happens before its
 * list is read. Reads of server-driven state follow TestSession.settle, or RpcServer.until where
 * the reply comes late.
 */
package com.quarebex.bchat.Work.Schedule;

import static com.quarebex.bchat.Work.Schedule.ScheduleSteps.giveBack;
import static com.quarebex.bchat.Work.Schedule.ScheduleSteps.logIn;
import static com.quarebex.bchat.Work.Schedule.ScheduleSteps.rows;
import static com.quarebex.bchat.Work.Schedule.ScheduleSteps.save;
import static com.quarebex.bchat.Work.Schedule.ScheduleSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.quarebex.bchat.Contacts.SelectContactsActivity;
import com.quarebex.bchat.Main;
import com.quarebex.bchat.R;
import com.quarebex.bchat.RpcServer;
import com.quarebex.bchat.TestSession;
import com.quarebex.bchat.calendar.CalendarActivity;
import com.quarebex.bchat.widget.PullListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import backend.Backend;

/**
 * Today's schedules (Main's llTodaySchedules) on the backend: adding from its "+", what a
 * participant sees and Main counts, paging, deleting, and an unreachable server.
 */
@RunWith(RobolectricTestRunner.class)
public class SchedulesTodayTest {

	/**
	 * Taken from TestSession.backend() before each test and stopped after it;
	 * anUnreachableServerIsReported stops it early, and tearDown then calls stop on it again.
	 */
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestSession.backend();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/**
	 * The click must come first, because TestSession.open builds the screen from the intent Main
	 * started and fails to find one otherwise.
	 */
	private static SchedulesToday today(Main main) throws Exception {
		main.findViewById(R.id.llTodaySchedules).performClick();
		return TestSession.open(main, SchedulesToday.class);
	}

	private static PullListView list(Activity a) {
		return (PullListView) a.findViewById(R.id.xListView);
	}

	/** Saves a schedule from the list's "+" and hands the result back, as Android does. */
	private static void add(SchedulesToday today, String text) throws Exception {
		// The action bar's "+" starts ScheduleNew for a result, and giveBack later takes that
		// pending request off the list screen.
		today.findViewById(R.id.two_top_ib_right).performClick();
		ScheduleNew form = TestSession.open(today, ScheduleNew.class);
		save(form, text);
		// giveBack asserts the form is finishing, so a save the server refused fails the test here
		// rather than at the row check.
		giveBack(today, form);
	}

	@Test
	public void aScheduleAddedFromThePlusRunsFromNowToMidnightAndIsListed() throws Exception {
		SchedulesToday today = today(logIn(15));
		assertEquals("今日日程", text(today, R.id.actionbar_title));
		// Before anything is added, the empty-state view is shown.
		assertEquals(View.VISIBLE, today.findViewById(R.id.rlNoSchedules).getVisibility());

		// The row's start time is shown only to the minute, so the clock is read on both sides of
		// the add, and either reading may match if a minute boundary falls inside it.
		SimpleDateFormat minute = new SimpleDateFormat("MM-dd HH:mm");
		String before = minute.format(new Date());
		add(today, "写周报");
		String after = minute.format(new Date());
		assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
		// rows() reads the wrapped adapter, so each schedule gives one "name|content" entry, here
		// the owner's "张三的日程" and the typed text.
		assertEquals("[张三的日程|写周报]", rows(list(today)).toString());
		assertEquals(View.GONE, today.findViewById(R.id.rlNoSchedules).getVisibility());
		// The outer adapter is used here, so position 1 is the first schedule and position 0 is
		// the list's header.
		View row = list(today).getAdapter().getView(1, null, list(today));
		String time = ((TextView) row.findViewById(R.id.item_date)).getText().toString();
		// substring(0, 5) keeps the "MM-dd" part, so a start of "MM-dd 14:59" is expected as
		// "MM-dd 14:59--MM-dd 23:59": from creation to the end of that day.
		String end = "--" + before.substring(0, 5) + " 23:59";
		assertTrue(time, time.equals(before + end) || time.equals(after + end));
	}

	@Test
	public void aParticipantSeesTheScheduleReadOnlyAndMainCountsItForMembersOnly() throws Exception {
		Main main = logIn(15);
		assertEquals("0", text(main, R.id.tvSchedules));
		ScheduleNew form = ScheduleSteps.newFromMain(main);
		form.findViewById(R.id.ivPeople).performClick();
		ScheduleMembers members = TestSession.open(form, ScheduleMembers.class);
		GridView grid = (GridView) members.findViewById(R.id.gvMember);
		// Tapping the head of the first member cell starts the contact picker for a result, and
		// the lines below check and answer that request.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.ivHead).performClick();
		// the contact picker (the contacts screens' own) hands back 李四
		Intent picker = shadowOf(members).getNextStartedActivityForResult().intent;
		assertEquals(SelectContactsActivity.class.getName(), picker.getComponent().getClassName());
		// The picker's answer is made by hand: RESULT_OK with selectFriendId ["16"], the seed id
		// that logIn maps to 李四.
		shadowOf(members).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("selectFriendId", new ArrayList<String>(Arrays.asList("16"))));
		// The right-hand action confirms the member choice and finishes the screen; giveBack then
		// returns the list to the form, whose count becomes "1".
		members.findViewById(R.id.back_top_tv_right).performClick();
		giveBack(form, members);
		assertEquals("1", text(form, R.id.tvPeopleNum));
		save(form, "项目评审");
		// The form was started from Main's menu, so its result goes back to Main, which then
		// starts the calendar.
		giveBack(main, form);
		// a saved schedule takes the user to the calendar; its detail shows the participant
		CalendarActivity calendar = TestSession.open(main, CalendarActivity.class);
		((PullListView) calendar.findViewById(R.id.pull_schedule_list)).performItemClick(null, 1, 1);
		ScheduleDetail mine = TestSession.open(calendar, ScheduleDetail.class);
		assertEquals("1人", text(mine, R.id.tvMNum));
		GridView people = (GridView) mine.findViewById(R.id.gvMembers);
		// The member grid's adapter is wrapped as well, so the wrapped adapter's index 0 is the
		// first participant.
		ListAdapter shown = ((WrapperListAdapter) people.getAdapter()).getWrappedAdapter();
		assertEquals("李四", ((TextView) shown.getView(0, null, people).findViewById(R.id.tv_name))
				.getText().toString());

		// switchTo leaves through QuitActivity and logs in as 李四, whose Main counts the schedule
		// he takes part in although 张三 owns it.
		Main li = ScheduleSteps.switchTo(main, 16);
		assertEquals("1", text(li, R.id.tvSchedules));
		SchedulesToday today = today(li);
		assertEquals("[张三的日程|项目评审]", rows(list(today)).toString());
		list(today).performItemClick(null, 1, 1);
		ScheduleDetail detail = TestSession.open(today, ScheduleDetail.class);
		assertEquals("项目评审", text(detail, R.id.tvDesc));
		// For a participant, the detail hides its right-hand action.
		assertEquals(View.GONE, detail.findViewById(R.id.back_top_tv_right).getVisibility());
		// only its owner may delete it
		list(today).getOnItemLongClickListener().onItemLongClick(list(today), null, 1, 1);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		TestSession.settle();
		assertEquals("只有创建人可以删除日程", ShadowToast.getTextOfLatestToast());
		// The refused delete leaves the row in place.
		assertEquals(1, rows(list(today)).size());

		// 王五 (17) neither owns nor joins the schedule, so his count is "0" and his list shows the
		// empty view.
		Main wang = ScheduleSteps.switchTo(li, 17);
		assertEquals("0", text(wang, R.id.tvSchedules));
		assertEquals(View.VISIBLE, today(wang).findViewById(R.id.rlNoSchedules).getVisibility());
	}

	@Test
	public void loadMoreAppendsAndReturningFromADetailReloadsTheFirstPage() throws Exception {
		SchedulesToday today = today(logIn(15));
		// Eleven schedules make one more than the first page, which shows ten.
		for (int i = 0; i < 11; i++) {
			add(today, "事" + i);
		}
		PullListView lv = list(today);
		assertEquals(10, rows(lv).size());
		ListAdapter all = lv.getAdapter();
		// The last outer position is the list's footer; clicking it loads the next page, which
		// appends the eleventh row.
		all.getView(all.getCount() - 1, null, lv).performClick();
		TestSession.settle();
		assertEquals(11, rows(lv).size());

		// open a row, come back: page 1 again, nothing doubled
		lv.performItemClick(null, 1, 1);
		ScheduleDetail detail = TestSession.open(today, ScheduleDetail.class);
		detail.finish();
		// Returning the finished detail to the list makes it reload from page 1, so it holds ten
		// rows again rather than the eleven shown before.
		giveBack(today, detail);
		assertEquals(10, rows(list(today)).size());
	}

	@Test
	public void longPressDeletesTheDeletedSchedulesDetailSaysItIsGoneAndMainCountsTheRest() throws Exception {
		Main main = logIn(15);
		SchedulesToday today = today(main);
		add(today, "周会");
		add(today, "出差");
		PullListView lv = list(today);
		lv.performItemClick(null, 2, 2);
		// The tap on the second schedule ("出差") starts its detail, whose intent is kept unopened
		// and used after that schedule is deleted.
		Intent stale = shadowOf(today).getNextStartedActivity();

		// The long-click listener is called directly with the same position, and it asks for
		// confirmation before deleting.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 2, 2);
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定删除吗？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSession.settle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals("[张三的日程|周会]", rows(lv).toString());

		// The detail built from the kept intent loads a schedule that no longer exists, so it
		// shows the 日程不存在或已删除 toast and hides its right-hand action.
		ScheduleDetail gone = Robolectric.buildActivity(ScheduleDetail.class, stale).setup().get();
		TestSession.settle();
		assertEquals("日程不存在或已删除", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, gone.findViewById(R.id.back_top_tv_right).getVisibility());
		// Logging in again as the same member rebuilds Main, so its count is read afresh: two
		// added and one deleted leave "1".
		assertEquals("1", text(ScheduleSteps.switchTo(main, 15), R.id.tvSchedules));
	}

	@Test
	public void anUnreachableServerIsReported() throws Exception {
		// The login has to succeed before the backend is stopped; the list screen, built without
		// Main, then fetches from a server that is gone.
		logIn(15);
		backend.stop();
		Robolectric.buildActivity(SchedulesToday.class, new Intent(TestSession.app(), SchedulesToday.class)).setup();
		final String expected = TestSession.app().getString(R.string.network_error);
		// The error toast comes from a request answered late, so the test waits until the latest
		// toast is the network_error string instead of checking at once.
		RpcServer.until(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return expected.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
