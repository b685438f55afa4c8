/*
 * Drives the settings screen that a logged-in Main opens, under Robolectric against the backend
 * that TestSession starts. Each setUp clears static singletons, starts the backend and logs the
 * seeded member in through the login form; each tearDown stops the backend and hands the
 * application back to App.changeDaoMaster. Tests click Main's settings row and open Setting, then
 * go on to SetPass or QuitActivity the same way, or build QuitActivity straight from an intent
 * with chosen extras. After each network step, TestSession.settle waits before toasts, saved
 * preferences and backend rows are checked.
 */
package com.quarebex.bchat.Other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quarebex.bchat.App;
import com.quarebex.bchat.Login.CheckIn;
import com.quarebex.bchat.Login.PersonDataActivity;
import com.quarebex.bchat.QuitActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.Main;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.TestSession;
import com.quarebex.bchat.HttpController.ContactsController;
import com.quarebex.bchat.db.biz.DBContactsBiz;
import com.quarebex.bchat.db.biz.DbActionBiz;
import com.umeng.message.PushAgent;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * Settings as Main's menu opens them, on the backend: clearing the cache, changing the password
 * (SetPass) and logging out or leaving the app (QuitActivity, from Settings and as the forced quit).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	/**
	 * Started fresh in each setUp and stopped in tearDown; tests also look up its sessions table
	 * to see whether a login token still exists.
	 */
	private Backend backend;
	private App app;
	/**
	 * The screen logIn returns for the seeded phone and password; every Setting test starts by
	 * clicking its settings row.
	 */
	private Activity main;

	/**
	 * The resets run before backend() and logIn, so the login fills these singletons with this
	 * test's application rather than an earlier one's.
	 */
	@Before
	public void setUp() throws Exception {
		// Singletons that keep the context or database of an earlier test's application.
		reset(ContactsController.class, "instance");
		reset(DBContactsBiz.class, "instance");
		reset(DBContactsBiz.class, "appContext");
		reset(DbActionBiz.class, "instance");
		reset(DbActionBiz.class, "appContext");
		// The push agent gets a fixed test device token before the login runs.
		PushAgent.setTestDeviceToken("device-7");
		// Set before any screen starts, as TestSession.start does for the same field.
		ParentActivity.alive = new Object();
		backend = TestSession.backend();
		app = TestSession.app();
		// The password here is the one the password-change test later shows no longer works.
		main = TestSession.logIn("13800000015", "secret1");
	}

	@After
	public void tearDown() {
		// The backend is stopped first, then the application goes to App.changeDaoMaster, which
		// TestSession.freshData also calls at the start of the next test.
		backend.stop();
		App.changeDaoMaster(app);
	}

	/**
	 * Nulls a static field by reflection, whatever its access. getDeclaredField throws
	 * NoSuchFieldException when the class has no such field, which fails setUp.
	 */
	private static void reset(Class<?> type, String field) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/**
	 * Pops the next started intent from the shadow, so each call consumes one. It returns null
	 * when nothing was started, else the target's class name.
	 */
	private static String startedClass(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/**
	 * TestSession.open throws AssertionError unless the next started intent targets Setting, then
	 * builds that screen and settles its requests.
	 */
	private Setting openSetting() throws Exception {
		main.findViewById(R.id.rlSetting).performClick();
		return TestSession.open(main, Setting.class);
	}

	@Test
	public void clearingTheCacheEmptiesTheDataAndReloadsTheContacts() throws Exception {
		// Friend 20 is saved only in the local contacts table, not on the backend, so its absence
		// after clearing shows the table was emptied and refilled from the server.
		TestSession.contact(20, "旧同事", "v20", 3, "研发部");
		// A SignIn preference that clearing must remove; it is checked for null afterwards.
		app.getSharedPreferences("SignIn", Context.MODE_PRIVATE).edit().putString("signDay", "1").commit();
		Setting setting = openSetting();
		assertEquals("当前版本1.0", ((TextView) setting.findViewById(R.id.version_text)).getText().toString());

		setting.findViewById(R.id.setting_clear).performClick();
		// The click only shows a confirmation. The positive button starts the clearing, and settle
		// waits for the contacts reload it sends.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("清除缓存包括清除消息相关内容，是否继续", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSession.settle();

		assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
		// The company's members again, without the colleague only the cache had.
		assertEquals(3, app.getContactsData1().size());
		assertNull(DBContactsBiz.getInstance(app).loadFriendId(20L));
		assertNull(app.getSharedPreferences("SignIn", Context.MODE_PRIVATE).getString("signDay", null));

		// Back tells Main that the cache was cleared.
		setting.OnClickTopLeft(null);
		// Leaving through the top-left handler sets result code 23 with isclear true; the test
		// reads both from the shadow instead of delivering them to Main.
		assertEquals(23, shadowOf(setting).getResultCode());
		assertTrue(shadowOf(setting).getResultIntent().getBooleanExtra("isclear", false));
	}

	@Test
	public void settingsOpenTheProfileThePasswordAndTheQuitDialog() throws Exception {
		// The profile is started for a result, while the password page and the quit dialog use
		// plain starts. Each check consumes one started intent, so the clicks and the checks must
		// stay in this order.
		Setting setting = openSetting();
		setting.findViewById(R.id.setting_info).performClick();
		assertEquals(PersonDataActivity.class.getName(),
				shadowOf(setting).getNextStartedActivityForResult().intent.getComponent().getClassName());
		setting.findViewById(R.id.setting_change_pass).performClick();
		assertEquals(SetPass.class.getName(), startedClass(setting));
		// The layout's exit row (android:onClick="onClickExit").
		setting.onClickExit(null);
		Intent quit = shadowOf(setting).getNextStartedActivity();
		assertEquals(QuitActivity.class.getName(), quit.getComponent().getClassName());
		// Setting's exit sends type 0; exitLeavesTheAppWithoutLoggingOut builds QuitActivity with
		// the same value.
		assertEquals(0, quit.getIntExtra("type", -1));
	}

	// ---- SetPass

	private SetPass openSetPass() throws Exception {
		Setting setting = openSetting();
		setting.findViewById(R.id.setting_change_pass).performClick();
		return TestSession.open(setting, SetPass.class);
	}

	/**
	 * Fills both fields and calls the button handler directly. The local checks answer without a
	 * request, so their toasts can be read without settling.
	 */
	private static void setPasswords(SetPass page, String first, String second) {
		((EditText) page.findViewById(R.id.password_editText1)).setText(first);
		((EditText) page.findViewById(R.id.password_editText2)).setText(second);
		// The layout's button (android:onClick="setpass").
		page.setpass(null);
	}

	@Test
	public void passwordRulesRefuseWithoutARequestAndTheSamePasswordIsRefused() throws Exception {
		SetPass page = openSetPass();
		setPasswords(page, "", "");
		assertEquals("密码不能为空，请重新输入", ShadowToast.getTextOfLatestToast());
		// 17 characters, one over the 16 the rule allows.
		setPasswords(page, "12345678901234567", "12345678901234567");
		assertEquals("密码必须6至16位！", ShadowToast.getTextOfLatestToast());
		// Both lengths pass, but the two entries differ.
		setPasswords(page, "secret9", "secret8");
		assertEquals("密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());

		// The current password passes the local checks, so settle waits for the server, which
		// refuses it. The saved CheckInPass stays secret1 and the page stays open.
		setPasswords(page, "secret1", "secret1");
		TestSession.settle();
		assertEquals("不能与原密码相同", ShadowToast.getTextOfLatestToast());
		assertEquals("secret1", page.GetServiceData("CheckInPass"));
		assertFalse(page.isFinishing());
	}

	@Test
	public void aChangedPasswordIsSavedAndTheOldOneIsRefused() throws Exception {
		SetPass page = openSetPass();
		// A new valid password: once the server accepts it, the page saves it as CheckInPass and
		// finishes.
		setPasswords(page, "secret9", "secret9");
		TestSession.settle();

		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("secret9", page.GetServiceData("CheckInPass"));
		assertTrue(page.isFinishing());

		// Through a fresh login form the old password is refused, while logIn with the new one
		// reaches Main.
		CheckIn form = TestSession.loginForm();
		((EditText) form.findViewById(R.id.login_editText1)).setText("13800000015");
		((EditText) form.findViewById(R.id.login_editText2)).setText("secret1");
		form.findViewById(R.id.button1).performClick();
		TestSession.settle();
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(Main.class, TestSession.logIn("13800000015", "secret9").getClass());
	}

	// ---- QuitActivity

	private QuitActivity openQuit(Intent intent) {
		// Builds QuitActivity directly from an intent, with no Setting in front, so each test
		// chooses its type, code and msg extras.
		return Robolectric.buildActivity(QuitActivity.class, intent).setup().get();
	}

	@Test
	public void logoutEndsTheSessionAndTheUserLogsInAgain() throws Exception {
		// Taken before logging out, so its session row can be looked up in the backend afterwards.
		String token = app.AUTH;
		Setting setting = openSetting();
		// The layout's exit row (android:onClick="onClickExit").
		setting.onClickExit(null);
		QuitActivity quit = TestSession.open(setting, QuitActivity.class);
		assertEquals("是否退出企信？", ((TextView) quit.findViewById(R.id.quit_dialog_content)).getText().toString());

		// After settle, CheckIn is started with recheckin and FLAG_ACTIVITY_CLEAR_TOP and AUTH is
		// empty. The backend has no session for the old token, and of the saved data the password
		// and company id are gone while the phone stays.
		quit.findViewById(R.id.quit_user_online_recheckin_btn).performClick();
		TestSession.settle();
		Intent next = shadowOf(quit).getNextStartedActivity();
		assertEquals(CheckIn.class.getName(), next.getComponent().getClassName());
		assertEquals("recheckin", next.getStringExtra("curentPage"));
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(quit.isFinishing());
		assertEquals("", app.AUTH);
		assertNull(backend.find("sessions", "token", token));
		assertNull(quit.GetServiceData("CheckInPass"));
		assertEquals("13800000015", quit.GetServiceData("CheckInUser"));
		assertEquals("recheckin", quit.GetServiceData("currentMode"));
		assertNull(quit.getCompanyId("CompanyId"));

		// The form it reopens, with the phone kept, logs in again.
		CheckIn form = Robolectric.buildActivity(CheckIn.class, next).setup().get();
		TestSession.settle(); // the form is filled once the update check answers
		assertEquals("13800000015", ((EditText) form.findViewById(R.id.login_editText1)).getText().toString());
		assertEquals(Main.class, TestSession.logIn("13800000015", "secret1").getClass());
	}

	@Test
	public void exitLeavesTheAppWithoutLoggingOut() throws Exception {
		// Type 0, as Setting sends. The exit button starts CheckIn with quit and finishes without
		// waiting; after settle the session for the current AUTH still exists on the backend.
		QuitActivity quit = openQuit(new Intent(app, QuitActivity.class).putExtra("type", 0));
		quit.findViewById(R.id.quit_user_online_exit_btn).performClick();

		Intent next = shadowOf(quit).getNextStartedActivity();
		assertEquals(CheckIn.class.getName(), next.getComponent().getClassName());
		assertEquals("quit", next.getStringExtra("curentPage"));
		assertTrue(quit.isFinishing());
		TestSession.settle();
		assertNotNull(backend.find("sessions", "token", app.AUTH));
	}

	@Test
	public void aForcedQuitShowsTheReasonAndOnlyOffersLoggingInAgain() throws Exception {
		// Type 4 with code 3 shows the text for that code, hides the first button row and shows
		// the second row, whose quit_btn is the one tapped.
		Intent intent = new Intent(app, QuitActivity.class).putExtra("type", 4).putExtra("code", 3);
		QuitActivity quit = openQuit(intent);
		assertEquals("你的账号已经在其他地方被登录",
				((TextView) quit.findViewById(R.id.quit_dialog_content)).getText().toString());
		assertEquals(View.GONE, quit.findViewById(R.id.btn_layout_1).getVisibility());
		assertEquals(View.VISIBLE, quit.findViewById(R.id.btn_layout_2).getVisibility());

		quit.findViewById(R.id.quit_btn).performClick();
		TestSession.settle();
		assertEquals("recheckin", shadowOf(quit).getNextStartedActivity().getStringExtra("curentPage"));
		// A forced quit keeps the saved password for logging in again.
		assertEquals("secret1", quit.GetServiceData("CheckInPass"));
	}

	@Test
	public void backOnAForcedQuitLeavesTheApp() throws Exception {
		// With code 9 and a msg extra, the dialog shows the msg text as given.
		Intent intent = new Intent(app, QuitActivity.class).putExtra("type", 4).putExtra("code", 9)
				.putExtra("msg", "组织已解散");
		QuitActivity quit = openQuit(intent);
		assertEquals("组织已解散", ((TextView) quit.findViewById(R.id.quit_dialog_content)).getText().toString());

		// onKeyDown is called directly. Back here starts CheckIn with quit rather than recheckin,
		// and finishes.
		quit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("quit", shadowOf(quit).getNextStartedActivity().getStringExtra("curentPage"));
		assertTrue(quit.isFinishing());
	}
}
