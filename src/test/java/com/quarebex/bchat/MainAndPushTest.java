package com.quarebex.bchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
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

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Main's jobs on resume (today's counters, the list of the user's other companies and switching
 * to one, the heartbeat), its forced-quit messages and exit row, the heartbeat after a stay in
 * the background, and the routing of a tapped push notification by App.
 */
@RunWith(RobolectricTestRunner.class)
public class MainAndPushTest {
	private RpcServer server;
	private App app;

	/** 301 is the company logged into (left out of the list), 302 has reminders, 303 is under audit. */
	private static final String COMPANIES = "{\"result\":{\"companyList\":["
			+ "{\"companyId\":\"301\",\"companyName\":\"星河科技\",\"remindCount\":0,\"applyId\":0,\"companyStatus\":0,\"isChecked\":\"1\",\"status\":\"0\"},"
			+ "{\"companyId\":\"302\",\"companyName\":\"远山物流\",\"remindCount\":2,\"applyId\":0,\"companyStatus\":0,\"isChecked\":\"0\",\"status\":\"0\"},"
			+ "{\"companyId\":\"303\",\"companyName\":\"青木设计\",\"remindCount\":0,\"applyId\":88,\"companyStatus\":0,\"isChecked\":\"0\",\"status\":\"1\"}]}}";

	@Before
	public void setUp() throws Exception {
		// Singletons that keep the context or database of an earlier test's application.
		reset(ContactsController.class, "instance");
		reset(DBContactsBiz.class, "instance");
		reset(DBContactsBiz.class, "appContext");
		reset(DbActionBiz.class, "instance");
		reset(DbActionBiz.class, "appContext");
		PushAgent.setTestDeviceToken("device-7");
		App.isActive = false;
		App.starTime = 0;
		server = TestSession.start();
		app = TestSession.app();
		TestSession.login("15", "301", "张三", "v15");
		server.reply("user.getJoinedCompanyList", COMPANIES);
		server.reply("user.SelFriendMemberList", "{\"result\":{\"friends\":[]}}");
		server.reply("getActions", "{\"result\":{\"data\":[]}}");
	}

	@After
	public void tearDown() {
		server.stop();
		App.changeDaoMaster(app);
	}

	private static void reset(Class<?> type, String field) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	private static void settle() throws Exception {
		for (int i = 0; i < 10; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private Main openMain() throws Exception {
		TestSession.imService();
		Main main = Robolectric.buildActivity(Main.class, new Intent(app, Main.class)).setup().get();
		server.await("dynamics.work", 1);
		server.await("user.getJoinedCompanyList", 1);
		return main;
	}

	private static String text(Main main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void mainShowsTodaysCountersAndTheOtherCompanies() throws Exception {
		long signed = System.currentTimeMillis() - 3600 * 1000L;
		server.reply("dynamics.work", "{\"result\":{\"todayCountResult\":{\"taskNum\":\"3\",\"scheduleNum\":\"2\","
				+ "\"reqRespNum\":\"1\"},\"taskCenter\":{\"unReadCount\":\"4\"},\"workConfirm\":{\"dateSec\":\"" + signed
				+ "\",\"type\":\"0\"},\"workWorld\":{\"newsNumber\":5}}}");
		Main main = openMain();

		assertEquals("3", text(main, R.id.tvTasks));
		assertEquals("2", text(main, R.id.tvSchedules));
		assertEquals("1", text(main, R.id.tvActions));
		assertEquals("4", text(main, R.id.tvTaskUnRead));
		assertEquals(View.VISIBLE, main.findViewById(R.id.tvTaskUnRead).getVisibility());
		assertEquals(new SimpleDateFormat("MM-dd HH:mm").format(new Date(signed)) + " 签到", text(main, R.id.tvSignIn));
		assertEquals("5", text(main, R.id.rlGroupUnRead));
		assertEquals("张三", text(main, R.id.tvName));
		assertEquals("company301", text(main, R.id.tvDate));

		// The heartbeat of Main's start.
		server.await("addActive", 1);
		assertEquals("301", server.params("addActive").getString("companyId"));
		assertEquals("15", server.params("addActive").getString("empId"));

		// The company name opens the list of the other companies.
		main.findViewById(R.id.tvDate).performClick();
		ShowCompanyPopwindow popup = (ShowCompanyPopwindow) main.findViewById(R.id.companyPopwindow);
		assertTrue(popup.isShowing());
		ListView list = (ListView) popup.findViewById(R.id.lv_company);
		assertEquals(2, list.getAdapter().getCount());
		View other = list.getAdapter().getView(0, null, list);
		assertEquals("远山物流", ((TextView) other.findViewById(R.id.tvCompanyName)).getText().toString());
		assertEquals(View.VISIBLE, other.findViewById(R.id.ivRemind).getVisibility());
		View audited = list.getAdapter().getView(1, null, list);
		assertEquals("审核中", ((TextView) audited.findViewById(R.id.tvCompanyState)).getText().toString());
	}

	@Test
	public void aNewPushIdIsRegisteredByLoggingInAgain() throws Exception {
		// The push id was not known when the app started; it is by the time Main opens.
		shadowOf(Looper.getMainLooper()).idle();
		app.getSharedPreferences("ServiceData", Context.MODE_PRIVATE).edit().remove("UMengId")
				.putString("CheckInUser", "13800000015").putString("CheckInPass", "secret1").commit();
		server.reply("dynamics.work", "{\"result\":{}}");
		Main main = openMain();
		server.await("user.login", 1);

		JSONObject sent = server.params("user.login");
		assertEquals("13800000015", sent.getString("username"));
		assertEquals("secret1", sent.getString("password"));
		assertEquals("device-7", sent.getString("deviceUuid"));
		assertEquals("device-7", main.GetServiceData("UMengId"));
	}

	@Test
	public void anEmptyDayShowsZeroesAndNoSignIn() throws Exception {
		server.reply("dynamics.work", "{\"result\":{}}");
		Main main = openMain();
		assertEquals("0", text(main, R.id.tvTasks));
		assertEquals("0", text(main, R.id.tvSchedules));
		assertEquals("0", text(main, R.id.tvActions));
		assertEquals("今日未签到", text(main, R.id.tvSignIn));
	}

	@Test
	public void choosingAnotherCompanySwitchesIntoIt() throws Exception {
		server.reply("dynamics.work", "{\"result\":{}}");
		server.reply("user.gotoCompanyById", "{\"result\":{\"operationResult\":{\"loginInfo\":{\"userId\":\"15\","
				+ "\"companyId\":302,\"companyName\":\"远山物流\",\"tokenId\":\"tok-302\",\"accountToken\":\"acc-302\","
				+ "\"imSubaccountInfo\":{\"voipAccount\":\"v15\"}}}}}");
		Main main = openMain();
		main.findViewById(R.id.tvDate).performClick();
		ListView list = (ListView) main.findViewById(R.id.lv_company);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		server.await("user.gotoCompanyById", 1);

		JSONObject sent = server.params("user.gotoCompanyById");
		assertEquals("302", sent.getString("companyId"));
		assertEquals("0", sent.getString("status"));
		assertEquals("device-7", sent.getString("deviceUuid"));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(Main.class.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(main.isFinishing());
		assertEquals("302", app.getUserInfo().result.loginResultInfo.companyId);
		assertEquals("tok-302", app.AUTH);
		assertEquals("15_302", Constant.DATABASE_NAME);
	}

	@Test
	public void theExitRowAndForcedQuitMessagesOpenTheQuitScreen() throws Exception {
		server.reply("dynamics.work", "{\"result\":{}}");
		Main main = openMain();

		main.findViewById(R.id.rlQuit).performClick();
		Intent quit = shadowOf(main).getNextStartedActivity();
		assertEquals(QuitActivity.class.getName(), quit.getComponent().getClassName());
		assertEquals(0, quit.getIntExtra("type", -1));

		// Logged in elsewhere: the IM service passes the system message on.
		app.sendBroadcast(new Intent("com.quarebex.bchat.cservice.updateonemsg").putExtra("msg",
				"{\"systemMessage\":{\"type\":4,\"body\":{\"token\":\"token-15\",\"code\":3,\"msg\":\"\"}}}"));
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
		assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("type", -1));
	}

	// ---- heartbeat after a stay in the background

	@Test
	public void comingBackAfterMoreThan30SecondsSendsTheHeartbeat() throws Exception {
		App.starTime = System.currentTimeMillis() - 45000;
		Robolectric.buildActivity(Setting.class, new Intent(app, Setting.class)).setup();
		server.await("addActive", 1);
		JSONObject sent = server.params("addActive");
		assertEquals("301", sent.getString("companyId"));
		assertEquals("15", sent.getString("empId"));
		assertTrue(App.isActive);
	}

	@Test
	public void comingBackSoonerSendsNothing() throws Exception {
		App.starTime = System.currentTimeMillis() - 10000;
		Robolectric.buildActivity(Setting.class, new Intent(app, Setting.class)).setup();
		settle();
		assertEquals(0, server.count("addActive"));
		assertTrue(App.isActive);
	}

	// ---- push notifications tapped

	private void appIsRunning() {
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
		PushAgent.getInstance(app).getNotificationClickHandler().dealWithCustomAction(app, msg);
		return shadowOf(app).getNextStartedActivity();
	}

	private static String push(int code, String id, String custom) {
		return "{\"code\":" + code + ",\"payload\":{\"id\":\"" + id + "\""
				+ (custom == null ? "" : ",\"custom\":\"" + custom + "\"") + "}}";
	}

	@Test
	public void aTappedPushOpensTheScreenOfItsCode() throws Exception {
		appIsRunning();

		Intent schedule = tap(push(320, "77", null));
		assertEquals(TaskScheduleAct.class.getName(), schedule.getComponent().getClassName());
		assertEquals(77L, schedule.getLongExtra("taskId", 0));
		assertTrue((schedule.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue((schedule.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);

		Intent center = tap(push(341, "0", null));
		assertEquals(TaskCenter_.class.getName(), center.getComponent().getClassName());
		assertEquals(341, center.getIntExtra("code", 0));

		Intent task = tap(push(330, "78", null));
		assertEquals(TaskDetailActivity.class.getName(), task.getComponent().getClassName());
		assertEquals(78L, task.getLongExtra("taskId", 0));

		assertEquals(CalendarActivity.class.getName(), tap(push(530, "0", null)).getComponent().getClassName());

		Intent scheduleDetail = tap(push(512, "88", null));
		assertEquals(ScheduleDetail.class.getName(), scheduleDetail.getComponent().getClassName());
		assertEquals("88", scheduleDetail.getStringExtra("scheduleId"));

		Intent call = tap(push(710, "99", "http://127.0.0.1/icons/21.png"));
		assertEquals(GroupCallDetail.class.getName(), call.getComponent().getClassName());
		assertEquals("99", call.getStringExtra("qxReqRespId"));
		assertEquals("http://127.0.0.1/icons/21.png", call.getStringExtra("userIcon"));

		// Unknown codes open nothing.
		assertNull(tap(push(900, "1", null)));
	}

	@Test
	public void aTappedPushStartsTheAppWhenItIsNotRunning() throws Exception {
		Intent start = tap(push(320, "77", null));
		assertEquals(CheckIn.class.getName(), start.getComponent().getClassName());
		assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertFalse(start.hasExtra("taskId"));
	}
}
