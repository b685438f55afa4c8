package com.quarebex.bchat.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.quarebex.bchat.App;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Main;
import com.quarebex.bchat.Other.CorChange;
import com.quarebex.bchat.R;
import com.quarebex.bchat.RpcServer;
import com.quarebex.bchat.TestSession;
import com.umeng.message.PushAgent;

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
 * Logging in on CheckIn: the form (as QuitActivity and CorChange reopen it, "recheckin"), the
 * auto-login at start with saved credentials, clearing the fields, and the forced update check.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckInLoginTest {
	private RpcServer server;
	private App app;

	@Before
	public void setUp() throws Exception {
		PushAgent.setTestDeviceToken(null);
		server = TestSession.start();
		app = TestSession.app();
		// The update check (app.getloginconfig) goes to this machine too; version 0 is the minimum.
		Constant.FORCEUP_URL = server.url() + "/directory-service/login";
		server.reply("app.getloginconfig", config("0"));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static String config(String min) {
		return "{\"result\":{\"server\":{\"main\":{\"versionctl\":{\"android\":{\"min\":\"" + min + "\"}}}}}}";
	}

	/** A user.loginv13 reply for user 15 of company 302 with the given applyStatus. */
	private static String loginReply(String applyStatus) {
		return "{\"jsonrpc\":\"2.0\",\"id\":\"1\",\"result\":{\"loginResultInfo\":{\"userId\":\"15\",\"userName\":\"张三\","
				+ "\"applyStatus\":\"" + applyStatus + "\",\"accountToken\":\"acc-15\","
				+ "\"userConfigInfos\":{\"phone\":\"13800000015\",\"companyId\":302,\"companyName\":\"星河科技\","
				+ "\"tokenId\":\"tok-15\",\"agencyId\":\"9\",\"imSubaccountInfo\":{\"voipAccount\":\"v15\"}},"
				+ "\"uploadInfos\":{\"uploadUrl\":\"\"}}}}";
	}

	private CheckIn openForm() throws Exception {
		Intent intent = new Intent(app, CheckIn.class).putExtra("curentPage", "recheckin");
		CheckIn checkIn = Robolectric.buildActivity(CheckIn.class, intent).setup().get();
		server.await("app.getloginconfig", 1);
		return checkIn;
	}

	private static void type(CheckIn checkIn, String phone, String pass) {
		((EditText) checkIn.findViewById(R.id.login_editText1)).setText(phone);
		((EditText) checkIn.findViewById(R.id.login_editText2)).setText(pass);
	}

	/** Lets any request already sent come back. */
	private static void settle() throws Exception {
		for (int i = 0; i < 10; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private SharedPreferences serviceData() {
		return app.getSharedPreferences("ServiceData", Context.MODE_PRIVATE);
	}

	@Test
	public void loginOfAnActiveMemberOpensMainAndSendsTheHeartbeat() throws Exception {
		server.reply("user.loginv13", loginReply("2"));
		CheckIn checkIn = openForm();
		assertEquals(View.VISIBLE, checkIn.findViewById(R.id.login_main).getVisibility());
		type(checkIn, "13800000015", "secret1");

		checkIn.findViewById(R.id.button1).performClick();
		server.await("user.loginv13", 1);

		JSONObject sent = server.params("user.loginv13");
		assertEquals("13800000015", sent.getString("username"));
		assertEquals("secret1", sent.getString("password"));
		assertEquals("android", sent.getString("type"));
		assertEquals(0, sent.getLong("companyId"));

		Intent next = shadowOf(checkIn).getNextStartedActivity();
		assertEquals(Main.class.getName(), next.getComponent().getClassName());
		// The session of the reply: tokens, database of user 15 in company 302, saved credentials.
		assertEquals("tok-15", app.AUTH);
		assertEquals("acc-15", app.accountToken);
		assertEquals("15", app.getUserInfo().result.loginResultInfo.userId);
		assertEquals("15_302", Constant.DATABASE_NAME);
		assertEquals("302", checkIn.getCompanyId("CompanyId"));
		assertEquals("13800000015", serviceData().getString("CheckInUser", null));
		assertEquals("secret1", serviceData().getString("CheckInPass", null));

		server.await("addActive", 1);
		JSONObject active = server.params("addActive");
		assertEquals("302", active.getString("companyId"));
		assertEquals("15", active.getString("empId"));
		assertTrue(server.paths.contains("/qx/rpc/common"));
	}

	@Test
	public void loginWithoutAnOrganisationOpensCreateCompany() throws Exception {
		server.reply("user.loginv13", loginReply("0"));
		CheckIn checkIn = openForm();
		type(checkIn, "13800000015", "secret1");
		checkIn.findViewById(R.id.button1).performClick();
		server.await("user.loginv13", 1);

		assertEquals(CreateCompany.class.getName(),
				shadowOf(checkIn).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, server.count("addActive"));
	}

	@Test
	public void loginWithAPendingApplicationOpensTheOrganisationList() throws Exception {
		server.reply("user.loginv13", loginReply("1"));
		CheckIn checkIn = openForm();
		type(checkIn, "13800000015", "secret1");
		checkIn.findViewById(R.id.button1).performClick();
		server.await("user.loginv13", 1);

		assertEquals(CorChange.class.getName(),
				shadowOf(checkIn).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emptyPhoneOrPasswordIsRefusedWithoutARequest() throws Exception {
		CheckIn checkIn = openForm();
		type(checkIn, "  ", "secret1");
		checkIn.findViewById(R.id.button1).performClick();
		assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());

		type(checkIn, "13800000015", "");
		checkIn.findViewById(R.id.button1).performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

		settle();
		assertEquals(0, server.count("user.loginv13"));
		assertNull(shadowOf(checkIn).getNextStartedActivity());
	}

	@Test
	public void theServersMessageIsShownAndTheFormStays() throws Exception {
		server.reply("user.loginv13", "{\"result\":{\"message\":\"密码错误\"}}");
		CheckIn checkIn = openForm();
		type(checkIn, "13800000015", "wrong12");
		checkIn.findViewById(R.id.button1).performClick();
		server.await("user.loginv13", 1);

		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(checkIn).getNextStartedActivity());
		assertTrue(checkIn.findViewById(R.id.login_editText1).isEnabled());
		assertNull(serviceData().getString("CheckInPass", null));
	}

	@Test
	public void anRpcErrorShowsError() throws Exception {
		server.reply("user.loginv13", "{\"error\":{\"code\":-32000,\"message\":\"internal\"}}");
		CheckIn checkIn = openForm();
		type(checkIn, "13800000015", "secret1");
		checkIn.findViewById(R.id.button1).performClick();
		server.await("user.loginv13", 1);

		assertEquals("Error", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(checkIn).getNextStartedActivity());
		assertTrue(checkIn.findViewById(R.id.button1).isEnabled());
	}

	@Test
	public void savedCredentialsLogInAtStartIntoTheLastCompany() throws Exception {
		serviceData().edit().putString("CheckInUser", "13800000015").putString("CheckInPass", "secret1")
				.putString("isFirstRun", "1").commit();
		app.getSharedPreferences("CompanyId", Context.MODE_PRIVATE).edit().putString("CompanyId", "302").commit();
		server.reply("user.loginv13", loginReply("1"));

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		CheckIn checkIn = Robolectric.buildActivity(CheckIn.class, launch).setup().get();
		server.await("user.loginv13", 1);

		JSONObject sent = server.params("user.loginv13");
		assertEquals("13800000015", sent.getString("username"));
		assertEquals("secret1", sent.getString("password"));
		assertEquals(302, sent.getLong("companyId"));
		assertEquals(CorChange.class.getName(),
				shadowOf(checkIn).getNextStartedActivity().getComponent().getClassName());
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
		assertEquals(0, server.count("user.loginv13"));

		checkIn.findViewById(R.id.button_clear_password).performClick();
		assertEquals("", pass.getText().toString());
		assertNull(serviceData().getString("CheckInPass", null));
		assertEquals(View.INVISIBLE, checkIn.findViewById(R.id.button_clear_password).getVisibility());

		checkIn.findViewById(R.id.button_clear_login).performClick();
		assertEquals("", phone.getText().toString());
		assertNull(serviceData().getString("CheckInUser", null));
	}

	@Test
	public void aServerMinimumAboveThisVersionForcesTheUpdate() throws Exception {
		server.reply("app.getloginconfig", config("999"));
		CheckIn checkIn = openForm();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("当前有新版本需要强制更新，如不更新可能会影响使用",
				shadowOf(dialog).getMessage().toString());
		assertFalse(checkIn.findViewById(R.id.button1).isEnabled());
		assertFalse(checkIn.findViewById(R.id.login_editText1).isEnabled());
	}
}
