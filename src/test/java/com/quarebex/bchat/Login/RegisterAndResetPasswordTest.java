package com.quarebex.bchat.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quarebex.bchat.App;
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
import org.robolectric.shadows.ShadowToast;

/**
 * Registering (Register: phone and SMS code; RegisterNamePwd: name and password) and the
 * forgotten password (LostPass: phone and SMS code; SetNewPass: the new password), with the
 * input rules of CheckUtil these screens apply.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterAndResetPasswordTest {
	private RpcServer server;
	private App app;

	@Before
	public void setUp() throws Exception {
		PushAgent.setTestDeviceToken(null);
		server = TestSession.start();
		app = TestSession.app();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void settle() throws Exception {
		for (int i = 0; i < 10; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String startedClass(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/** The login part of a reply (loginResultInfo / operationResult) for user 15. */
	private static String loginInfo(String applyStatus) {
		return "{\"userId\":\"15\",\"userName\":\"张三\",\"applyStatus\":\"" + applyStatus + "\","
				+ "\"accountToken\":\"acc-15\",\"userConfigInfos\":{\"phone\":\"13900000001\",\"companyId\":0,"
				+ "\"tokenId\":\"tok-15\",\"imSubaccountInfo\":{\"voipAccount\":\"\"}}}";
	}

	// ---- Register, step 1: phone number and SMS code

	@Test
	public void registerSendsTheCodeAndGoesOnWithTheRightOne() throws Exception {
		server.reply("user.registerVeryCodeV13", "{\"result\":{\"isExists\":\"0\",\"code\":\"4321\"}}");
		Register register = Robolectric.buildActivity(Register.class, new Intent(app, Register.class)).setup().get();

		type(register, R.id.editText1, "12345");
		register.findViewById(R.id.verify_button4).performClick();
		assertEquals("你输入的手机号码不正确，请重新输入", ShadowToast.getTextOfLatestToast());
		type(register, R.id.sendverify_editText1, "4321");
		register.findViewById(R.id.button1).performClick();
		assertEquals("请先获取正确的验证码。", ShadowToast.getTextOfLatestToast());
		settle();
		assertEquals(0, server.count("user.registerVeryCodeV13"));

		type(register, R.id.editText1, "13900000001");
		register.findViewById(R.id.verify_button4).performClick();
		server.await("user.registerVeryCodeV13", 1);
		assertEquals("13900000001", server.params("user.registerVeryCodeV13").getString("phoneNum"));
		// The 60 s countdown replaces the send button.
		assertEquals(View.GONE, register.findViewById(R.id.verify_button4).getVisibility());
		Button countdown = (Button) register.findViewById(R.id.verify_button3);
		assertEquals(View.VISIBLE, countdown.getVisibility());
		assertTrue(countdown.getText().toString().startsWith("重新发送("));

		type(register, R.id.sendverify_editText1, "1111");
		register.findViewById(R.id.button1).performClick();
		assertEquals("验证码不正确。", ShadowToast.getTextOfLatestToast());
		assertNull(startedClass(register));

		type(register, R.id.sendverify_editText1, "4321");
		register.findViewById(R.id.button1).performClick();
		Intent next = shadowOf(register).getNextStartedActivity();
		assertEquals(RegisterNamePwd.class.getName(), next.getComponent().getClassName());
		assertEquals("13900000001", next.getStringExtra("phone"));
	}

	@Test
	public void aRegisteredNumberGetsNoCode() throws Exception {
		server.reply("user.registerVeryCodeV13", "{\"result\":{\"isExists\":\"1\"}}");
		Register register = Robolectric.buildActivity(Register.class, new Intent(app, Register.class)).setup().get();
		type(register, R.id.editText1, "13900000001");
		register.findViewById(R.id.verify_button4).performClick();
		server.await("user.registerVeryCodeV13", 1);

		assertEquals("号码已经注册，请重新输入手机号码", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, register.findViewById(R.id.verify_button4).getVisibility());
		assertEquals(View.GONE, register.findViewById(R.id.verify_button3).getVisibility());
	}

	// ---- Register, step 2: name and password

	private RegisterNamePwd openNamePwd() {
		Intent intent = new Intent(app, RegisterNamePwd.class).putExtra("phone", "13900000001");
		return Robolectric.buildActivity(RegisterNamePwd.class, intent).setup().get();
	}

	@Test
	public void nameAndPasswordRulesRefuseWithoutARequest() throws Exception {
		RegisterNamePwd page = openNamePwd();
		View ok = page.findViewById(R.id.button1);

		type(page, R.id.setname_editText1, " ");
		type(page, R.id.password_editText1, "secret1");
		ok.performClick();
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());

		type(page, R.id.setname_editText1, "张三\uD83D\uDE00");
		ok.performClick();
		assertEquals("不允许输入表情和特殊字符！", ShadowToast.getTextOfLatestToast());

		type(page, R.id.setname_editText1, "张三");
		type(page, R.id.password_editText1, "");
		ok.performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

		type(page, R.id.password_editText1, "12345");
		ok.performClick();
		assertEquals("密码必须6至16位！", ShadowToast.getTextOfLatestToast());

		settle();
		assertEquals(0, server.count("user.registerAccount"));
	}

	@Test
	public void registeringLogsInAndOpensCreateCompany() throws Exception {
		server.reply("user.registerAccount", "{\"result\":{\"loginResultInfo\":" + loginInfo("0") + "}}");
		RegisterNamePwd page = openNamePwd();
		type(page, R.id.setname_editText1, "张三");
		type(page, R.id.password_editText1, "secret1");
		page.findViewById(R.id.button1).performClick();
		server.await("user.registerAccount", 1);

		JSONObject sent = server.params("user.registerAccount");
		assertEquals("13900000001", sent.getString("phoneNum"));
		assertEquals("张三", sent.getString("name"));
		assertEquals("secret1", sent.getString("password"));
		assertEquals(CreateCompany.class.getName(), startedClass(page));
		assertTrue(page.isFinishing());
		assertEquals("tok-15", app.AUTH);
		assertEquals("acc-15", app.accountToken);
		assertEquals("13900000001", page.GetServiceData("CheckInUser"));
		assertEquals("secret1", page.GetServiceData("CheckInPass"));
	}

	@Test
	public void aRefusedRegistrationSaysSoAndStays() throws Exception {
		server.reply("user.registerAccount", "{\"error\":{\"code\":-32000,\"message\":\"refused\"}}");
		RegisterNamePwd page = openNamePwd();
		type(page, R.id.setname_editText1, "张三");
		type(page, R.id.password_editText1, "secret1");
		page.findViewById(R.id.button1).performClick();
		server.await("user.registerAccount", 1);

		assertEquals("用户注册失败", ShadowToast.getTextOfLatestToast());
		assertNull(startedClass(page));
		assertFalse(page.isFinishing());
		assertNull(page.GetServiceData("CheckInPass"));
	}

	// ---- Forgotten password, step 1: phone number and SMS code

	private LostPass openLostPass() {
		return Robolectric.buildActivity(LostPass.class, new Intent(app, LostPass.class)).setup().get();
	}

	@Test
	public void anUnknownOrInvalidNumberGetsNoCode() throws Exception {
		server.reply("user.phoneVerify", "{\"result\":{\"isExists\":\"0\"}}");
		LostPass page = openLostPass();
		type(page, R.id.login_foud_edittext2, "2390000000");
		page.findViewById(R.id.verify_button4).performClick();
		assertEquals("请输入合法的手机号码", ShadowToast.getTextOfLatestToast());
		settle();
		assertEquals(0, server.count("user.phoneVerify"));

		type(page, R.id.login_foud_edittext2, "13900000001");
		page.findViewById(R.id.verify_button4).performClick();
		server.await("user.phoneVerify", 1);
		assertEquals("13900000001", server.params("user.phoneVerify").getString("phoneNum"));
		assertEquals("你的账号还没有注册", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.count("user.ResetVeryCode"));
	}

	@Test
	public void aRegisteredNumberGetsTheCodeAndGoesOnWithTheRightOne() throws Exception {
		server.reply("user.phoneVerify", "{\"result\":{\"isExists\":\"1\"}}");
		server.reply("user.ResetVeryCode", "{\"result\":{\"code\":\"8765\"}}");
		LostPass page = openLostPass();
		type(page, R.id.login_foud_edittext2, "13900000001");
		page.findViewById(R.id.verify_button4).performClick();
		server.await("user.ResetVeryCode", 1);

		assertEquals("13900000001", server.params("user.ResetVeryCode").getString("phoneNum"));
		assertEquals(View.VISIBLE, page.findViewById(R.id.verify_button3).getVisibility());

		type(page, R.id.sendverify_editText1, "1111");
		page.findViewById(R.id.button1).performClick();
		assertEquals("验证码不正确。", ShadowToast.getTextOfLatestToast());
		assertNull(startedClass(page));

		type(page, R.id.sendverify_editText1, "8765");
		page.findViewById(R.id.button1).performClick();
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(SetNewPass.class.getName(), next.getComponent().getClassName());
		assertEquals("13900000001", next.getStringExtra("phone"));
	}

	// ---- Forgotten password, step 2: the new password

	private SetNewPass openSetNewPass() {
		Intent intent = new Intent(app, SetNewPass.class).putExtra("phone", "13900000001");
		return Robolectric.buildActivity(SetNewPass.class, intent).setup().get();
	}

	private static void setPasswords(SetNewPass page, String first, String second) {
		type(page, R.id.password_editText1, first);
		type(page, R.id.password_editText2, second);
		page.findViewById(R.id.setpassword_button1).performClick();
	}

	@Test
	public void newPasswordRulesRefuseWithoutARequest() throws Exception {
		SetNewPass page = openSetNewPass();
		setPasswords(page, "", "");
		assertEquals("密码不能为空，请重新输入", ShadowToast.getTextOfLatestToast());
		setPasswords(page, "12345", "12345");
		assertEquals("密码必须6至16位！", ShadowToast.getTextOfLatestToast());
		setPasswords(page, "secret1", "secret2");
		assertEquals("密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
		settle();
		assertEquals(0, server.count("user.findMyPassword"));
	}

	@Test
	public void aNewPasswordLogsInAndOpensTheOrganisationList() throws Exception {
		PushAgent.setTestDeviceToken("device-7");
		server.reply("user.findMyPassword", "{\"result\":{\"operationResult\":" + loginInfo("2") + "}}");
		SetNewPass page = openSetNewPass();
		setPasswords(page, "secret9", "secret9");
		server.await("user.findMyPassword", 1);

		JSONObject sent = server.params("user.findMyPassword");
		assertEquals("secret9", sent.getString("newPassword"));
		assertEquals("13900000001", sent.getString("phoneNum"));
		assertEquals("device-7", sent.getString("deviceUuid"));
		assertEquals(CorChange.class.getName(), startedClass(page));
		assertEquals("tok-15", app.AUTH);
		assertEquals("acc-15", app.accountToken);
	}

	@Test
	public void aNewPasswordWithoutOrganisationOpensCreateCompany() throws Exception {
		server.reply("user.findMyPassword", "{\"result\":{\"operationResult\":" + loginInfo("0") + "}}");
		SetNewPass page = openSetNewPass();
		setPasswords(page, "secret9", "secret9");
		server.await("user.findMyPassword", 1);

		assertEquals(CreateCompany.class.getName(), startedClass(page));
	}

	@Test
	public void aRefusedNewPasswordLeavesTheUserOnThePage() throws Exception {
		server.reply("user.findMyPassword", "{\"error\":{\"code\":-32000,\"message\":\"refused\"}}");
		SetNewPass page = openSetNewPass();
		setPasswords(page, "secret9", "secret9");
		server.await("user.findMyPassword", 1);

		assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		assertNull(startedClass(page));
		// The session is left as it was (no login from an empty reply).
		assertEquals("", app.AUTH);
	}
}
