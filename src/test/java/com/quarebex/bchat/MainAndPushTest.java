/*
 * Drives Main and App against a Backend that setUp starts and tearDown stops for each test. setUp
 * clears static singletons by reflection and resets App's activity flags, so each test begins with
 * a fresh application context and a known background state. Main tests log in through TestSession
 * and then inspect views, started intents and backend rows. The push tests build a UMessage whose
 * custom field is a JSON string made by push() and pass it to the notification click handler. The
 * activity it starts depends on whether a running task is faked by appIsRunning().
 */
package com.quarebex.bchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quarebex.bchat.HttpController.ContactsController;
import com.quarebex.bchat.Login.CheckIn;
import com.quarebex.bchat.Other.GroupCallDetail;
import com.quarebex.bchat.Other.Setting;
import com.quarebex.bchat.Work.Schedule.ScheduleDetail;
import com.quarebex.bchat.Work.TaskCenter.TaskCenter_;
import com.quarebex.bchat.Work.TaskCenter.TaskDetailActivity;
import com.quarebex.bchat.Work.TaskCenter.TaskScheduleAct;
import com.quarebex.bchat.calendar.CalendarActivity;
import com.quarebex.bchat.db.biz.DBContactsBiz;
import com.quarebex.bchat.db.biz.DbActionBiz;
import com.quarebex.bchat.widget.ShowCompanyPopwindow;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import backend.Backend;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Main after a login on the backend (the user's other companies and switching to one, an empty
 * day's counters, a push id registered late), its forced-quit messages, exit row and Back key, the heartbeat
 * after a stay in the background, and the routing of a tapped push notification by App.
 */
@RunWith(RobolectricTestRunner.class)
public class MainAndPushTest {
	private Backend backend;
	private App app;

	@Before
	public void setUp() throws Exception {
		// Singletons that keep the context or database of an earlier test's application.
		reset(ContactsController.class, "instance");
		reset(DBContactsBiz.class, "instance");
		reset(DBContactsBiz.class, "appContext");
		reset(DbActionBiz.class, "instance");
		reset(DbActionBiz.class, "appContext");
		// Push device token for this test; a test that needs none clears it.
		PushAgent.setTestDeviceToken("device-7");
		// Not active and no recorded time, so the heartbeat test decides the background time
		// itself.
		App.isActive = false;
		App.starTime = 0;
		ParentActivity.alive = new Object();
		backend = TestSession.backend();
		app = TestSession.app();
	}

	@After
	public void tearDown() {
		backend.stop();
		// Called with this test's app after the backend has stopped.
		App.changeDaoMaster(app);
	}

	/**
	 * The fields are private and static: setAccessible allows the write, and set(null, null)
	 * clears the field for every caller, so the next access builds it again for the current
	 * application.
	 */
	private static void reset(Class<?> type, String field) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	private static String text(Activity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void mainShowsTheUserAndTheOtherCompanyAndSwitchesIntoIt() throws Exception {
		Activity main = TestSession.logIn("13800000017", "secret3");
		assertEquals("王五", text(main, R.id.tvName));
		// The company name is shown in the tvDate view, and tapping it opens the company popup.
		assertEquals("星河科技", text(main, R.id.tvDate));

		// The company name opens the list of the other companies.
		main.findViewById(R.id.tvDate).performClick();
		ShowCompanyPopwindow popup = (ShowCompanyPopwindow) main.findViewById(R.id.companyPopwindow);
		assertTrue(popup.isShowing());
		ListView list = (ListView) popup.findViewById(R.id.lv_company);
		// The user belongs to two companies, so the popup lists one other.
		assertEquals(1, list.getAdapter().getCount());
		View other = list.getAdapter().getView(0, null, list);
		assertEquals("远山物流", ((TextView) other.findViewById(R.id.tvCompanyName)).getText().toString());

		list.performItemClick(other, 0, 0);
		TestSession.settle();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(Main.class.getName(), next.getComponent().getClassName());
		// Switching starts a new Main with FLAG_ACTIVITY_CLEAR_TOP and finishes the current one.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(main.isFinishing());
		assertEquals("303", app.getUserInfo().result.loginResultInfo.companyId);
		// The session's company and the database name both change to the chosen company, which is
		// "303" here.
		assertEquals("17_303", Constant.DATABASE_NAME);
		// Building Main from the started intent shows that the new one displays the chosen
		// company.
		Main switched = Robolectric.buildActivity(Main.class, next).setup().get();
		TestSession.settle();
		assertEquals("远山物流", text(switched, R.id.tvDate));
	}

	@Test
	public void aNewPushIdIsRegisteredByLoggingInAgain() throws Exception {
		// The push id was not known when the user logged in; it is by the time Main opens.
		PushAgent.setTestDeviceToken(null);
		shadowOf(Looper.getMainLooper()).idle();
		// Removing the stored UMengId ensures that no id from an earlier login is reused.
		app.getSharedPreferences("ServiceData", Context.MODE_PRIVATE).edit().remove("UMengId").commit();
		CheckIn form = TestSession.loginForm();
		((EditText) form.findViewById(R.id.login_editText1)).setText("13800000015");
		((EditText) form.findViewById(R.id.login_editText2)).setText("secret1");
		form.findViewById(R.id.button1).performClick();
		TestSession.settle();
		// The login had no push id, so the backend stored an empty deviceUuid.
		assertEquals("", backend.find("users", "userId", 15).optString("deviceUuid"));

		PushAgent.setTestDeviceToken("device-7");
		// With a token now available, opening Main stores it as UMengId and sends it to the
		// backend for user 15.
		TestSession.imService();
		Main main = TestSession.open(form, Main.class);
		assertEquals("device-7", main.GetServiceData("UMengId"));
		assertEquals("device-7", backend.find("users", "userId", 15).optString("deviceUuid"));
	}

	@Test
	public void anEmptyDayShowsZeroesAndNoSignIn() throws Exception {
		Activity main = TestSession.logIn("13800000016", "secret2");
		// This user has no tasks, schedules or actions today, so each counter reads 0 and the sign
		// line reports no sign-in.
		assertEquals("0", text(main, R.id.tvTasks));
		assertEquals("0", text(main, R.id.tvSchedules));
		assertEquals("0", text(main, R.id.tvActions));
		assertEquals("今日未签到", text(main, R.id.tvSignIn));
	}

	@Test
	public void theExitRowAndForcedQuitMessagesOpenTheQuitScreen() throws Exception {
		Activity main = TestSession.logIn("13800000015", "secret1");

		main.findViewById(R.id.rlQuit).performClick();
		Intent quit = shadowOf(main).getNextStartedActivity();
		assertEquals(QuitActivity.class.getName(), quit.getComponent().getClassName());
		// The exit row opens QuitActivity with type 0.
		assertEquals(0, quit.getIntExtra("type", -1));

		// Logged in elsewhere: the IM service passes the system message on.
		app.sendBroadcast(new Intent("com.quarebex.bchat.cservice.updateonemsg").putExtra("msg",
				"{\"systemMessage\":{\"type\":4,\"body\":{\"token\":\"" + app.AUTH + "\",\"code\":3,\"msg\":\"\"}}}"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent forced = shadowOf(main).getNextStartedActivity();
		assertEquals(QuitActivity.class.getName(), forced.getComponent().getClassName());
		assertEquals(4, forced.getIntExtra("type", -1));
		assertEquals(3, forced.getIntExtra("code", -1));

		// A message for another session's token is ignored.
		app.sendBroadcast(new Intent("com.quarebex.bchat.cservice.updateonemsg").putExtra("msg",
				"{\"systemMessage\":{\"type\":4,\"body\":{\"token\":\"old-token\",\"code\":3}}}"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(main).getNextStartedActivity());

		app.sendBroadcast(new Intent("com.quarebex.bchat.cservice.useronlinemsg"));
		shadowOf(Looper.getMainLooper()).idle();
		// The online broadcast leads to a QuitActivity intent with type 1.
		assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("type", -1));
	}

	@Test
	public void backOnMainGoesToTheHomeScreenAndKeepsMainOpen() throws Exception {
		Activity main = TestSession.logIn("13800000015", "secret1");
		shadowOf(main).clearNextStartedActivities();

		// Both the down and the up event are sent, so the Back press is complete.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		Intent home = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		// Back sends a home intent instead of finishing Main.
		assertFalse(main.isFinishing());
	}

	// ---- heartbeat after a stay in the background

	@Test
	public void comingBackAfterMoreThan30SecondsSendsTheHeartbeatAndSoonerNothing() throws Exception {
		TestSession.logIn("13800000015", "secret1");
		JSONObject session = backend.find("sessions", "token", app.AUTH);
		// Removing the mark shows whether a heartbeat reaches the backend during the next resume.
		session.remove("active");
		// Ten seconds in the background is under the 30-second threshold, so resuming Setting
		// sends nothing but still marks the app active.
		App.starTime = System.currentTimeMillis() - 10000;
		Robolectric.buildActivity(Setting.class, new Intent(app, Setting.class)).setup();
		TestSession.settle();
		assertFalse(session.has("active"));
		assertTrue(App.isActive);

		// Cleared so that the next resume is treated as coming back from the background.
		App.isActive = false;
		// Forty-five seconds exceeds the threshold, so the resume sends the heartbeat and the
		// session is marked active again.
		App.starTime = System.currentTimeMillis() - 45000;
		Robolectric.buildActivity(Setting.class, new Intent(app, Setting.class)).setup();
		TestSession.settle();
		assertTrue(session.has("active"));
		assertTrue(App.isActive);
	}

	// ---- push notifications tapped

	private void appIsRunning() {
		// A task whose base activity is CheckIn makes App treat the app as already running.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName(app, CheckIn.class);
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<ActivityManager.RunningTaskInfo>();
		tasks.add(task);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
	}

	private Intent tap(String custom) {
		UMessage msg = new UMessage();
		msg.title = "企信";
		msg.text = "新消息";
		msg.custom = custom;
		// Calls the click handler directly; the started intent is read from the application's
		// shadow because the handler is given the application as its context.
		PushAgent.getInstance(app).getNotificationClickHandler().dealWithCustomAction(app, msg);
		return shadowOf(app).getNextStartedActivity();
	}

	private static String push(int code, String id, String custom) {
		// Builds the custom JSON; for example push(320, "77", null) gives
		// {"code":320,"payload":{"id":"77"}}, and a non-null custom adds a "custom" key.
		return "{\"code\":" + code + ",\"payload\":{\"id\":\"" + id + "\""
				+ (custom == null ? "" : ",\"custom\":\"" + custom + "\"") + "}}";
	}

	@Test
	public void aTappedPushOpensTheScreenOfItsCode() throws Exception {
		appIsRunning();

		// Code 320 opens TaskScheduleAct with the id parsed to a long taskId, and the intent has
		// the new-task and reorder-to-front flags.
		Intent schedule = tap(push(320, "77", null));
		assertEquals(TaskScheduleAct.class.getName(), schedule.getComponent().getClassName());
		assertEquals(77L, schedule.getLongExtra("taskId", 0));
		assertTrue((schedule.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue((schedule.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);

		Intent center = tap(push(341, "0", null));
		assertEquals(TaskCenter_.class.getName(), center.getComponent().getClassName());
		// Code 341 opens TaskCenter_ and passes the code itself as an extra.
		assertEquals(341, center.getIntExtra("code", 0));

		Intent task = tap(push(330, "78", null));
		assertEquals(TaskDetailActivity.class.getName(), task.getComponent().getClassName());
		assertEquals(78L, task.getLongExtra("taskId", 0));

		assertEquals(CalendarActivity.class.getName(), tap(push(530, "0", null)).getComponent().getClassName());

		Intent scheduleDetail = tap(push(512, "88", null));
		assertEquals(ScheduleDetail.class.getName(), scheduleDetail.getComponent().getClassName());
		// Code 512 passes the id as a string scheduleId.
		assertEquals("88", scheduleDetail.getStringExtra("scheduleId"));

		Intent call = tap(push(710, "99", "http://127.0.0.1/icons/21.png"));
		assertEquals(GroupCallDetail.class.getName(), call.getComponent().getClassName());
		assertEquals("99", call.getStringExtra("qxReqRespId"));
		// Code 710 passes the id as qxReqRespId and the custom value as userIcon.
		assertEquals("http://127.0.0.1/icons/21.png", call.getStringExtra("userIcon"));

		// Unknown codes open nothing.
		assertNull(tap(push(900, "1", null)));
	}

	@Test
	public void aTappedPushStartsTheAppWhenItIsNotRunning() throws Exception {
		// No running task is faked, so the same push starts CheckIn without a taskId.
		Intent start = tap(push(320, "77", null));
		assertEquals(CheckIn.class.getName(), start.getComponent().getClassName());
		assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertFalse(start.hasExtra("taskId"));
	}
}
