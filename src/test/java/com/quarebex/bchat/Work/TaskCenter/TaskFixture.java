package com.quarebex.bchat.Work.TaskCenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quarebex.bchat.App;
import com.quarebex.bchat.R;
import com.quarebex.bchat.RpcServer;
import com.quarebex.bchat.TestSession;
import com.quarebex.bchat.db.bean.DBActionEntity;
import com.quarebex.bchat.db.biz.DbActionBiz;
import com.quarebex.bchat.utils.Utils;
import com.quarebex.bchat.widget.CustomDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared fixture of the task tests: a logged-in user 1 of company 1 with colleagues 2 (张三) and
 * 3 (李四), a fresh database, and helpers to build the server's task rows and to reach the
 * dialogs the task screens open.
 */
class TaskFixture {
	static final long ME = 1L;
	static final long ZHANG = 2L;
	static final long LI = 3L;
	static final long HOUR = 3600000L;

	/** Starts the session, logs in and empties the database; returns the loopback server. */
	static RpcServer start() throws Exception {
		RpcServer server = TestSession.start();
		TestSession.login("1", "1", "我", "v1").result.loginResultInfo.departmentId = "10";
		App app = TestSession.app();
		App.changeDaoMaster(app);
		App.getDaoSession(app);
		// Controllers that keep the first caller's context: each test starts from none.
		reset("com.quarebex.bchat.HttpController.TaskToDayController", "instance");
		reset("com.quarebex.bchat.HttpController.TaskDetailController", "instance");
		TestSession.contact(ME, "我", "v1", 10L, "研发部");
		TestSession.contact(ZHANG, "张三", "v2", 10L, "研发部");
		TestSession.contact(LI, "李四", "v3", 10L, "研发部");
		app.SaveServiceData("taskguide", "true");
		server.reply("user.SelFriendMemberList", "{\"result\":{\"friends\":[]}}");
		allowClick();
		return server;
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

	/** The action table: which action codes role roleType may use on a task in taskStatus. */
	static void actions(long roleType, String taskStatus, String... codes) {
		List<DBActionEntity> list = new ArrayList<DBActionEntity>();
		for (String code : codes) {
			list.add(new DBActionEntity(null, code, roleType, taskStatus));
		}
		DbActionBiz.getInstance().saveDataLists(list);
	}

	/** A task row as taskCenter and todayTask send it; times in ms. */
	static JSONObject row(long taskId, String title, String status, long creater, long updateTime)
			throws Exception {
		long now = System.currentTimeMillis();
		return new JSONObject().put("taskId", taskId).put("title", title).put("status", status)
				.put("creater", String.valueOf(creater)).put("hander", "1").put("auditer", "3")
				.put("createTime", String.valueOf(now - 2 * HOUR)).put("startTime", String.valueOf(now - HOUR))
				.put("deadLine", String.valueOf(now + 24 * HOUR)).put("updateTime", String.valueOf(updateTime))
				.put("priority", "1").put("isRead", false).put("disable", false)
				.put("taskRole", new JSONArray().put(2));
	}

	static String page(JSONObject... rows) throws Exception {
		JSONArray array = new JSONArray();
		for (JSONObject r : rows) {
			array.put(r);
		}
		return new JSONObject().put("result", new JSONObject().put("status", "SUCCESS")
				.put("data", new JSONObject().put("totalCount", rows.length).put("rows", array))).toString();
	}

	static String ok() {
		return "{\"result\":{\"status\":\"SUCCESS\"}}";
	}

	static String fail() {
		return "{\"result\":{\"status\":\"ERROR\"}}";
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
