/*
 * Drives the CheckIn login activity under Robolectric against the backend from TestSession, and
 * checks the activity it starts, its toasts, the ServiceData preferences it saves and the
 * backend's sessions table. Before each test, setUp clears the push device token, sets
 * ParentActivity.alive and takes a backend and the app, and tearDown stops that backend
 * afterwards. openForm builds CheckIn with the "recheckin" page extra, and type fills the phone
 * and password fields before button1 is clicked. The last test replaces the backend with an
 * RpcServer whose login-config reply is built by config.
 */
package com.quarebex.bchat.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.quarebex.bchat.App;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Main;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.RpcServer;
import com.quarebex.bchat.TestSession;
import com.umeng.message.PushAgent;

import backend.Backend;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Logging in on CheckIn against the backend: the form (as QuitActivity and CorChange reopen it,
 * "recheckin"), the auto-login at start with saved credentials, clearing the fields; and, on canned
 * replies the backend never gives, an RPC error and the forced update check.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckInLoginTest {
	/**
	 * Backend of the current test, created in setUp and stopped in tearDown after every test.
	 */
	private Backend backend;
	private App app;

	@Before
	public void setUp() throws Exception {
		PushAgent.setTestDeviceToken(null);
		ParentActivity.alive = new Object();
		backend = TestSession.backend();
		app = TestSession.app();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/**
	 * Builds a canned app.getloginconfig reply whose only content is
	 * result.server.main.versionctl.android.min. For example, config("999") puts min "999" at the
	 * bottom of that nesting, which brings up the forced-update dialog, while config("0") lets the
	 * form work.
	 */
	private static String config(String min) {
		return "{\"result\":{\"server\":{\"main\":{\"versionctl\":{\"android\":{\"min\":\"" + min + "\"}}}}}}";
	}

	private CheckIn openForm() throws Exception {
		// The extra key is "curentPage", exactly as written; its value "recheckin" opens the form
		// straight away instead of the splash and guide.
		Intent intent = new Intent(app, CheckIn.class).putExtra("curentPage", "recheckin");
		// setup() runs the activity through create, start and resume, and settle then lets its
		// pending work finish before the form is used.
		CheckIn checkIn = Robolectric.buildActivity(CheckIn.class, intent).setup().get();
		TestSession.settle();
		return checkIn;
	}

	private static void type(CheckIn checkIn, String phone, String pass) {
		((EditText) checkIn.findViewById(R.id.login_editText1)).setText(phone);
		((EditText) checkIn.findViewById(R.id.login_editText2)).setText(pass);
	}

	/**
	 * In these tests this store holds CheckInUser, CheckInPass, isFirstRun and currentMode.
	 */
	private SharedPreferences serviceData() {
		return app.getSharedPreferences("ServiceData", Context.MODE_PRIVATE);
	}

	@Test
	public void loginOfAMemberOpensMainAndSendsTheHeartbeat() throws Exception {
		// logIn returns the activity that logging in started, and it must be Main for a member.
		Activity main = TestSession.logIn("13800000015", "secret1");

		assertEquals(Main.class, main.getClass());
		// The session of the reply: tokens, database of user 15 in company 302, saved credentials.
		assertEquals("15", app.getUserInfo().result.loginResultInfo.userId);
		assertEquals("302", app.getUserInfo().result.loginResultInfo.companyId);
		// The database name joins userId and companyId with an underscore: user 15 in company 302
		// gives "15_302".
		assertEquals("15_302", Constant.DATABASE_NAME);
		assertEquals("13800000015", serviceData().getString("CheckInUser", null));
		assertEquals("secret1", serviceData().getString("CheckInPass", null));
		// A sessions row keyed by the app's AUTH token proves the login reached the backend, and
		// its "active" field is how the heartbeat is checked.
		JSONObject session = backend.find("sessions", "token", app.AUTH);
		assertEquals(15, session.getLong("userId"));
		assertTrue(session.has("active"));
	}

	@Test
	public void emptyPhoneOrPasswordIsRefusedWithoutARequest() throws Exception {
		CheckIn checkIn = openForm();
		// A phone of only spaces counts as empty, so the value is trimmed before the check.
		type(checkIn, "  ", "secret1");
		checkIn.findViewById(R.id.button1).performClick();
		assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());

		type(checkIn, "13800000015", "");
		checkIn.findViewById(R.id.button1).performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

		// Settling after both refusals, then finding no started activity and no session row, shows
		// that neither click sent a request.
		TestSession.settle();
		assertNull(shadowOf(checkIn).getNextStartedActivity());
		assertTrue(backend.table("sessions").isEmpty());
	}

	@Test
	public void aWrongPasswordIsRefusedWithTheServersMessageAndTheFormStays() throws Exception {
		CheckIn checkIn = openForm();
		type(checkIn, "13800000015", "wrong12");
		checkIn.findViewById(R.id.button1).performClick();
		TestSession.settle();

		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(checkIn).getNextStartedActivity());
		assertTrue(checkIn.findViewById(R.id.login_editText1).isEnabled());
		// CheckInPass is still unset, so credentials are saved only after a successful login.
		assertNull(serviceData().getString("CheckInPass", null));
	}

	@Test
	public void savedCredentialsLogInAtStartIntoTheLastCompany() throws Exception {
		// 王五 is in two companies; the last one he was in is the one he lands in.
		serviceData().edit().putString("CheckInUser", "13800000017").putString("CheckInPass", "secret3")
				.putString("isFirstRun", "1").commit();
		// The CompanyId preference 303 picks which of user 17's companies the auto-login enters,
		// and the database name 17_303 below confirms it.
		app.getSharedPreferences("CompanyId", Context.MODE_PRIVATE).edit().putString("CompanyId", "303").commit();

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Built from the launcher intent, without the recheckin extra, so the saved credentials
		// and the isFirstRun mark make CheckIn log in with no input.
		CheckIn checkIn = Robolectric.buildActivity(CheckIn.class, launch).setup().get();
		TestSession.settle();

		assertEquals(Main.class.getName(), shadowOf(checkIn).getNextStartedActivity().getComponent().getClassName());
		assertEquals("17_303", Constant.DATABASE_NAME);
		assertEquals("远山物流", app.getUserInfo().result.loginResultInfo.companyName);
	}

	@Test
	public void clearingTheFieldsForgetsTheSavedCredentials() throws Exception {
		// What a logout leaves: the saved phone and password, and the recheckin mode (no auto-login).
		serviceData().edit().putString("CheckInUser", "13800000015").putString("CheckInPass", "secret1")
				.putString("isFirstRun", "1").putString("currentMode", "recheckin").commit();
		CheckIn checkIn = openForm();
		EditText phone = (EditText) checkIn.findViewById(R.id.login_editText1);
		EditText pass = (EditText) checkIn.findViewById(R.id.login_editText2);
		assertEquals("13800000015", phone.getText().toString());
		assertEquals("secret1", pass.getText().toString());
		// The saved credentials fill the fields, but currentMode recheckin keeps them from being
		// sent: no session exists.
		assertTrue(backend.table("sessions").isEmpty());

		checkIn.findViewById(R.id.button_clear_password).performClick();
		assertEquals("", pass.getText().toString());
		assertNull(serviceData().getString("CheckInPass", null));
		// The password's clear button hides itself once the field is empty.
		assertEquals(View.INVISIBLE, checkIn.findViewById(R.id.button_clear_password).getVisibility());

		checkIn.findViewById(R.id.button_clear_login).performClick();
		assertEquals("", phone.getText().toString());
		assertNull(serviceData().getString("CheckInUser", null));
	}

	@Test
	public void anRpcErrorShowsErrorAndAServerMinimumAboveThisVersionForcesTheUpdate() throws Exception {
		RpcServer server = new RpcServer();
		// From here on the app's RPC calls go to this server, which answers only the methods given
		// to reply.
		server.pointAppAt();
		server.reply("app.getloginconfig", config("0"));
		// A JSON-RPC error object with code -32000: the client shows the toast "Error", starts
		// nothing and leaves button1 enabled for another try.
		server.reply("user.loginv13", "{\"error\":{\"code\":-32000,\"message\":\"internal\"}}");
		CheckIn checkIn = openForm();
		type(checkIn, "13800000015", "secret1");
		checkIn.findViewById(R.id.button1).performClick();
		// Waits for one user.loginv13 call, so the toast below is read only after the error reply
		// has been handled.
		server.await("user.loginv13", 1);
		assertEquals("Error", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(checkIn).getNextStartedActivity());
		assertTrue(checkIn.findViewById(R.id.button1).isEnabled());

		// Reopened with a minimum version of 999, above this app's version, the form shows the
		// forced-update dialog and disables button1 and the phone field.
		server.reply("app.getloginconfig", config("999"));
		checkIn = openForm();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("当前有新版本需要强制更新，如不更新可能会影响使用",
				shadowOf(dialog).getMessage().toString());
		assertFalse(checkIn.findViewById(R.id.button1).isEnabled());
		assertFalse(checkIn.findViewById(R.id.login_editText1).isEnabled());
		server.stop();
	}
}
