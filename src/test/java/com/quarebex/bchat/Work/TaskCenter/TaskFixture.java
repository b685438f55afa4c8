package com.quarebex.bchat.Work.TaskCenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quarebex.bchat.Main;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.AuditorUser;
import com.quarebex.bchat.TestSession;
import com.quarebex.bchat.Work.Schedule.ScheduleTimeUtils;
import com.quarebex.bchat.utils.Utils;
import com.quarebex.bchat.widget.CustomDialog;
import com.quarebex.bchat.widget.XListView;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shared fixture of the task tests, on the backend stand-in: the seed members 张三 (15, the
 * company's administrator), 李四 (16) and 王五 (17) log in through the form; tasks are made with
 * TaskNew from Main's quick menu; helpers reach the lists and the dialogs the task screens open.
 */
class TaskFixture {
	static final String ZHANG = "13800000015";
	static final String LI = "13800000016";
	static final String WANG = "13800000017";
	static final long HOUR = 3600000L;

	/** The backend with its seed data, on a device with no database yet. */
	static Backend start() throws Exception {
		return TestSession.backend();
	}

	/** Logs in a seed member (by phone) through the form; returns Main. */
	static Main logIn(String phone) throws Exception {
		// Controllers that keep the first caller's context: each login starts from none.
		reset("com.quarebex.bchat.HttpController.TaskToDayController", "instance");
		reset("com.quarebex.bchat.HttpController.TaskDetailController", "instance");
		String password = phone.equals(ZHANG) ? "secret1" : phone.equals(LI) ? "secret2" : "secret3";
		Main main = (Main) TestSession.logIn(phone, password);
		TestSession.app().SaveServiceData("taskguide", "true");
		TestSession.app().SaveServiceData("taskpicguide", "true");
		allowClick();
		return main;
	}

	static void reset(String className, String field) throws Exception {
		Field f = Class.forName(className).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Utils.onFastClick drops a second tap within a second; a test's taps are deliberate. */
	static void allowClick() throws Exception {
		Field f = Utils.class.getDeclaredField("lastClickTime");
		f.setAccessible(true);
		f.setLong(null, 0L);
	}

	static void click(View v) throws Exception {
		allowClick();
		v.performClick();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Main's quick menu "new task": the TaskNew it starts (request 53). */
	static TaskNew newTask(Main main) throws Exception {
		((CheckBox) main.findViewById(R.id.cbShowMenu)).setChecked(true);
		idle();
		click(main.findViewById(R.id.menuChoose).findViewById(R.id.llNewTask));
		return TestSession.open(main, TaskNew.class);
	}

	/** What NTaskSetTime returns (result 21) for a time span from now. */
	static Intent times(long from, long to) {
		long now = System.currentTimeMillis();
		return new Intent().putExtra("taskStartTime", ScheduleTimeUtils.timestampToTime(now + from))
				.putExtra("taskEndTime", ScheduleTimeUtils.timestampToTime(now + to)).putExtra("noticeTime", 1)
				.putExtra("scheduleNotice", 0).putExtra("noticeRate", 0).putExtra("noticeTimeStr", "")
				.putStringArrayListExtra("scheduleNoticeArray", new ArrayList<String>());
	}

	/** What NTaskPeople returns (result 20): leader, auditor and members by user id. */
	static Intent people(long leader, long auditor, long... members) {
		AuditorUser a = new AuditorUser();
		a.friendId = String.valueOf(auditor);
		ArrayList<String> ids = new ArrayList<String>();
		for (long m : members) {
			ids.add(String.valueOf(m));
		}
		return new Intent().putStringArrayListExtra("leader", new ArrayList<String>(Arrays.asList(String.valueOf(leader))))
				.putStringArrayListExtra("taskMembers", ids).putExtra("auditorUser", a);
	}

	/** The screen that an activity started for a result returns resultCode and data. */
	static void returns(Activity screen, int resultCode, Intent data) {
		ShadowActivity.IntentForResult req = shadowOf(screen).getNextStartedActivityForResult();
		shadowOf(screen).receiveResult(req.intent, resultCode, data);
		idle();
	}

	/**
	 * Makes a task with TaskNew from Main's quick menu (its time and people screens' results
	 * given), running from now to the given time; submits it and lets the backend answer.
	 */
	static void task(Main main, String title, long until, boolean urgent, long leader, long auditor, long... members)
			throws Exception {
		task(main, title, 60000, until, urgent, leader, auditor, members);
	}

	/** The same, for a task running from the given time from now. */
	static void task(Main main, String title, long from, long until, boolean urgent, long leader, long auditor,
			long... members) throws Exception {
		TaskNew t = newTask(main);
		((EditText) t.findViewById(R.id.etTitle)).setText(title);
		click(t.findViewById(R.id.tvIndex3));
		((EditText) t.findViewById(R.id.et_content)).setText(title + "的内容");
		if (urgent) {
			click(t.findViewById(R.id.cbEmergency));
		}
		click(t.findViewById(R.id.ivTime));
		returns(t, 21, times(from, until));
		click(t.findViewById(R.id.ivPeople));
		returns(t, 20, people(leader, auditor, members));
		click(t.findViewById(R.id.tvSave));
		TestSession.settle();
		if (!t.isFinishing()) {
			throw new AssertionError("not created: " + ShadowToast.getTextOfLatestToast());
		}
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, shadowOf(t).getResultCode(), null);
		shadowOf(main).clearNextStartedActivities();
	}

	/** Main's "任务": the task centre with its list loaded. */
	static TaskCenter center(Main main) throws Exception {
		shadowOf(main).clearNextStartedActivities();
		click(main.findViewById(R.id.rlTask));
		return TestSession.open(main, TaskCenter_.class);
	}

	static XListView list(Activity screen) {
		return (XListView) screen.findViewById(R.id.lvMissions);
	}

	/** The "creator：title" texts of a task list's rows. */
	static List<String> titles(Activity screen) {
		List<String> titles = new ArrayList<String>();
		for (View row : rows(list(screen))) {
			titles.add(text(row, R.id.tvAuthor));
		}
		return titles;
	}

	/** The row of a list whose text is "creator：title". */
	static View row(Activity screen, String author) {
		for (View row : rows(list(screen))) {
			if (text(row, R.id.tvAuthor).equals(author)) {
				return row;
			}
		}
		throw new AssertionError("no row " + author + " in " + titles(screen));
	}

	/** Long-presses a row: the action dialog. */
	static void longPress(Activity screen, String author) throws Exception {
		row(screen, author).findViewById(R.id.rlContent).performLongClick();
		TestSession.settle();
	}

	/** Picks an action of a row's dialog, writes the text, and presses 确定 (or the left button). */
	static void act(Activity screen, String author, String action, String content, boolean sure) throws Exception {
		longPress(screen, author);
		View panel = pickAction(screen, action);
		((EditText) panel.findViewById(R.id.etContent)).setText(content);
		click(panel.findViewById(sure ? R.id.btnSure : R.id.btnCancel));
		TestSession.settle();
	}

	/** The row views of a list, built by its adapter as the list builds them (headers skipped). */
	static List<View> rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<View> views = new ArrayList<View>();
		if (adapter == null) {
			return views;
		}
		int footers = list.getFooterViewsCount();
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - footers; i++) {
			views.add(adapter.getView(i, null, list));
		}
		return views;
	}

	/** The dialog fragment with this tag that is showing, or null. */
	static DialogFragment dialog(Activity activity, String tag) {
		Fragment f = activity.getFragmentManager().findFragmentByTag(tag);
		if (f instanceof DialogFragment && f.isAdded() && ((DialogFragment) f).getDialog() != null
				&& ((DialogFragment) f).getDialog().isShowing()) {
			return (DialogFragment) f;
		}
		return null;
	}

	/** The CustomDialog that shows, or null. */
	static CustomDialog customDialog(Activity activity) {
		CustomDialog found = null;
		for (Fragment f : activity.getFragmentManager().getFragments()) {
			if (f instanceof CustomDialog && f.isAdded() && ((CustomDialog) f).getDialog() != null
					&& ((CustomDialog) f).getDialog().isShowing()) {
				found = (CustomDialog) f;
			}
		}
		return found;
	}

	/** The labels of the action dialog (TaskActionListDailog, tag "loading") that shows. */
	static List<String> actionLabels(Activity activity) {
		ListView lv = (ListView) dialog(activity, "loading").getDialog().findViewById(R.id.dialog_listview);
		List<String> labels = new ArrayList<String>();
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			labels.add(((TextView) lv.getAdapter().getView(i, null, lv)).getText().toString());
		}
		return labels;
	}

	/** Picks the action with this label in the action dialog. */
	static View pickAction(Activity activity, String label) {
		android.app.Dialog d = dialog(activity, "loading").getDialog();
		ListView lv = (ListView) d.findViewById(R.id.dialog_listview);
		int i = actionLabels(activity).indexOf(label);
		if (i < 0) {
			throw new AssertionError("no " + label + " in " + actionLabels(activity));
		}
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		idle();
		return d.getWindow().getDecorView();
	}

	/** Presses the right ("确定"/"撤回") or left button of the CustomDialog that shows. */
	static void answer(Activity activity, boolean right) throws Exception {
		CustomDialog d = customDialog(activity);
		click(d.getDialog().findViewById(right ? R.id.right_button : R.id.left_button));
	}

	static String text(View root, int id) {
		return ((android.widget.TextView) root.findViewById(id)).getText().toString();
	}
}
