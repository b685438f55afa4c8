/*
 * Exercises the new-schedule form opened from Main on a per-test backend: keeping and loading a
 * draft through NewScheduleCache, the text and voice tabs, the empty-content check, saving a voice
 * draft with its recording, and a save the server refuses. Dialogs are fragments found by tag
 * after idling the main looper, and presses on them idle it again so the chosen action runs before
 * the next assertion.
 */
package com.quarebex.bchat.Work.Schedule;

import static com.quarebex.bchat.Work.Schedule.ScheduleSteps.giveBack;
import static com.quarebex.bchat.Work.Schedule.ScheduleSteps.logIn;
import static com.quarebex.bchat.Work.Schedule.ScheduleSteps.newFromMain;
import static com.quarebex.bchat.Work.Schedule.ScheduleSteps.save;
import static com.quarebex.bchat.Work.Schedule.ScheduleSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quarebex.bchat.Main;
import com.quarebex.bchat.R;
import com.quarebex.bchat.RpcServer;
import com.quarebex.bchat.TestSession;
import com.quarebex.bchat.Work.draft.NewScheduleCache;
import com.quarebex.bchat.widget.CustomDialog;
import com.quarebex.bchat.widget.PullListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * New schedule from Main's quick menu, on the backend: the draft kept on leaving and loaded
 * again (with its share range), the text/voice switch and the content check, a voice schedule
 * uploaded with its recording, and a refused save.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleNewTest {

	/**
	 * Started in setUp and stopped in tearDown, so drafts saved as schedules do not pile up across
	 * tests.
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

	private static CustomDialog dialog(Activity a, String tag) {
		// Fragment transactions run later on the main looper; idling it first lets a dialog just
		// shown be found, and null means none was shown under that tag.
		shadowOf(Looper.getMainLooper()).idle();
		return (CustomDialog) a.getFragmentManager().findFragmentByTag(tag);
	}

	private static String message(CustomDialog d) {
		return ((TextView) d.getDialog().findViewById(R.id.content_textview)).getText().toString();
	}

	private static void press(CustomDialog d, int button) {
		d.getDialog().findViewById(button).performClick();
		// Idling after the click lets the dismissal and the action it triggers run before the
		// caller checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Today's list from Main, and the detail of its first row. */
	private static ScheduleDetail firstOfToday(Main main) throws Exception {
		main.findViewById(R.id.llTodaySchedules).performClick();
		SchedulesToday today = TestSession.open(main, SchedulesToday.class);
		((PullListView) today.findViewById(R.id.xListView)).performItemClick(null, 1, 1);
		return TestSession.open(today, ScheduleDetail.class);
	}

	@Test
	public void leavingWithContentKeepsADraftThatTheNextNewScheduleLoadsAndSaves() throws Exception {
		Main main = logIn(15);
		ScheduleNew a = newFromMain(main);
		// With no draft cached, the new form asks nothing on opening.
		assertNull(dialog(a, "3"));
		// share with the work circle
		a.findViewById(R.id.ivShare).performClick();
		ShareRange share = TestSession.open(a, ShareRange.class);
		ListView range = (ListView) share.findViewById(R.id.sharerange_list);
		range.getAdapter().getView(0, null, range).findViewById(R.id.rlBack).performClick();
		share.findViewById(R.id.back_top_tv_right).performClick();
		giveBack(a, share);
		((TextView) a.findViewById(R.id.et_content)).setText("草稿内容");

		// The back key with content in the form asks whether to keep a draft; the right button
		// keeps it and closes the form.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		CustomDialog keep = dialog(a, "4");
		assertEquals("目前有编辑的内容，是否存草稿", message(keep));
		press(keep, R.id.right_button);
		assertTrue(a.isFinishing());

		ScheduleNew b = newFromMain(main);
		// The next new form finds the draft and offers to load it; the right button fills the
		// content back in.
		CustomDialog load = dialog(b, "3");
		assertEquals("是否加载草稿内容", message(load));
		press(load, R.id.right_button);
		assertEquals("草稿内容", text(b, R.id.et_content));
		save(b, "草稿内容");
		// A successful save empties the draft cache.
		assertEquals("", NewScheduleCache.getCache());

		// the stored schedule keeps the draft's range
		ScheduleDetail detail = firstOfToday(main);
		assertEquals("草稿内容", text(detail, R.id.tvDesc));
		detail.findViewById(R.id.back_top_tv_right).performClick();
		ScheduleNew editor = TestSession.open(detail, ScheduleNew.class);
		editor.findViewById(R.id.ivShare).performClick();
		ShareRange stored = TestSession.open(editor, ShareRange.class);
		ListView lv = (ListView) stored.findViewById(R.id.sharerange_list);
		// Row 0, the work circle, is still ticked in the stored schedule, so the draft's share
		// range was kept through loading and saving.
		assertTrue(lv.getAdapter().getView(0, null, lv).findViewById(R.id.ivSelect).isSelected());
	}

	@Test
	public void declinedDraftsAreDroppedAndAnEmptyFormLeavesAtOnce() throws Exception {
		Main main = logIn(15);
		ScheduleNew a = newFromMain(main);
		((TextView) a.findViewById(R.id.et_content)).setText("半截");
		// Typing alone writes the text into the draft cache, before any attempt to leave.
		assertTrue(NewScheduleCache.getCache().contains("半截"));
		a.findViewById(R.id.tvCancel).performClick();
		// The left button discards the draft and closes the form, emptying the cache.
		press(dialog(a, "4"), R.id.left_button);
		assertTrue(a.isFinishing());
		assertEquals("", NewScheduleCache.getCache());

		ScheduleNew b = newFromMain(main);
		// With the cache empty, neither the load prompt on opening nor the keep prompt on cancel
		// appears, and cancel closes at once.
		assertNull(dialog(b, "3"));
		b.findViewById(R.id.tvCancel).performClick();
		assertNull(dialog(b, "4"));
		assertTrue(b.isFinishing());

		((TextView) newFromMain(main).findViewById(R.id.et_content)).setText("又一稿");
		// A second form opened over one with typed text offers that text as a draft; declining
		// empties the cache.
		press(dialog(newFromMain(main), "3"), R.id.left_button);
		assertEquals("", NewScheduleCache.getCache());
	}

	@Test
	public void switchingBetweenTextAndVoiceAsksBeforeDroppingTheTextAndEmptyIsRefused() throws Exception {
		ScheduleNew a = newFromMain(logIn(15));
		a.findViewById(R.id.tvIndex3).performClick();
		// Switching tabs while the text is empty asks nothing.
		assertNull(dialog(a, "2"));
		((TextView) a.findViewById(R.id.et_content)).setText("要丢的字");

		a.findViewById(R.id.tvIndex1).performClick();
		// Switching to voice with text present asks first; the left button keeps the text and the
		// pager stays on page 1.
		CustomDialog ask = dialog(a, "1");
		assertEquals("切换至语音将放弃文字内容，\n是否继续？", message(ask));
		press(ask, R.id.left_button);
		assertEquals(1, ((android.support.v4.view.ViewPager) a.findViewById(R.id.vpState)).getCurrentItem());
		assertEquals("要丢的字", text(a, R.id.et_content));

		a.findViewById(R.id.tvIndex1).performClick();
		// The right button goes ahead and clears the text, so the save below has neither text nor
		// voice and is refused with a toast.
		press(dialog(a, "1"), R.id.right_button);
		assertEquals("", text(a, R.id.et_content));
		a.findViewById(R.id.tvSave).performClick();
		assertEquals("语音或文字请上传一个哦，亲", ShadowToast.getTextOfLatestToast());
		TestSession.settle();
		assertFalse(a.isFinishing());
	}

	@Test
	public void aVoiceScheduleIsUploadedWithItsRecordingAndListedWithItsLength() throws Exception {
		Main main = logIn(15);
		// A four-byte temp file stands in for the recording that the cached draft points at.
		java.io.File voice = java.io.File.createTempFile("schedule", ".amr");
		java.io.FileOutputStream out = new java.io.FileOutputStream(voice);
		out.write(new byte[] { 1, 2, 3, 4 });
		out.close();
		// a draft that holds a recording, as the form stores it
		NewScheduleCache.saveCache(1, 0, 0, 0, null, new org.json.JSONArray(), "", 2, "", voice.getPath(), 12);
		ScheduleNew a = newFromMain(main);
		press(dialog(a, "3"), R.id.right_button);
		a.findViewById(R.id.tvSave).performClick();
		TestSession.settle();
		assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());

		ScheduleDetail detail = firstOfToday(main);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.rlVoice).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.svDesc).getVisibility());
		assertEquals("00:12", text(detail, R.id.tvSecond));
	}

	@Test
	public void aRefusedSaveKeepsTheFormOpen() throws Exception {
		ScheduleNew a = newFromMain(logIn(15));
		RpcServer server = new RpcServer();
		try {
			server.pointAppAt();
			server.reply("schedule.saveSchedule", "{\"result\":{\"resultCode\":\"0002\",\"message\":\"时间冲突\"}}");
			((TextView) a.findViewById(R.id.et_content)).setText("写周报");
			a.findViewById(R.id.tvSave).performClick();
			// The save button is disabled while the request is pending, so it cannot be pressed
			// twice.
			assertFalse(a.findViewById(R.id.tvSave).isEnabled());
			// Waits for the one saveSchedule call, after which the server's message is shown and
			// the form stays open with the button enabled again.
			server.await("schedule.saveSchedule", 1);
			assertEquals("时间冲突", ShadowToast.getTextOfLatestToast());
			assertFalse(a.isFinishing());
			assertTrue(a.findViewById(R.id.tvSave).isEnabled());
		} finally {
			// Runs even when an assertion fails, so the server does not outlive the test.
			server.stop();
		}
	}
}
