package com.quarebex.bchat.Work.Schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.quarebex.bchat.Main;
import com.quarebex.bchat.QuitActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.TestSession;
import com.quarebex.bchat.widget.PullListView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Test support for the schedule screens: seed logins, Main's new schedule, saving a form, list rows. */
public class ScheduleSteps {

	/** Logs in through the form as seed member 15 张三, 16 李四 or 17 王五 and returns Main. */
	public static Main logIn(int userId) throws Exception {
		return (Main) TestSession.logIn("138000000" + userId, "secret" + (userId - 14));
	}

	/**
	 * Quits from Main's menu ("重新登录" in QuitActivity, which logs out and reopens the login
	 * form) and logs in as another seed member.
	 */
	public static Main switchTo(Main current, int userId) throws Exception {
		current.findViewById(R.id.rlQuit).performClick();
		QuitActivity quit = TestSession.open(current, QuitActivity.class);
		quit.findViewById(R.id.quit_user_online_recheckin_btn).performClick();
		TestSession.settle();
		return logIn(userId);
	}

	/** The new-schedule form from Main's quick menu. */
	public static ScheduleNew newFromMain(Main main) throws Exception {
		((CheckBox) main.findViewById(R.id.cbShowMenu)).setChecked(true);
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.menuChoose).findViewById(R.id.llNewSchedule).performClick();
		return TestSession.open(main, ScheduleNew.class);
	}

	/** Types the text into the form, saves it and waits for the reply. */
	public static void save(ScheduleNew a, String text) throws Exception {
		((TextView) a.findViewById(R.id.et_content)).setText(text);
		a.findViewById(R.id.tvSave).performClick();
		TestSession.settle();
	}

	/** Like TestSession.open, keeping the controller, to pause and resume the screen. */
	public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(type, next).setup();
		TestSession.settle();
		return c;
	}

	/** Hands the result a finished child screen set back to the screen that started it. */
	public static void giveBack(Activity parent, Activity child) throws Exception {
		assertTrue(child.isFinishing());
		Intent request = shadowOf(parent).getNextStartedActivityForResult().intent;
		shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		TestSession.settle();
	}

	/** Pauses and resumes a screen, as coming back to it does. */
	public static void comeBack(ActivityController<?> c) throws Exception {
		c.pause().resume();
		TestSession.settle();
	}

	/** "name|content" of each row of a schedule list. */
	public static List<String> rows(PullListView lv) {
		ListAdapter inner = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < inner.getCount(); i++) {
			View v = inner.getView(i, null, lv);
			out.add(((TextView) v.findViewById(R.id.item_name)).getText() + "|"
					+ ((TextView) v.findViewById(R.id.tvTimeOrContent)).getText());
		}
		return out;
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
