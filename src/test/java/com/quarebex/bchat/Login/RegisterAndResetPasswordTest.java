/*
 * Drives registration and password reset against a Backend that setUp starts and tearDown stops
 * for each test. Pages are reached either by navigating from the login form through
 * TestSession.open, or by building them directly with Robolectric and an Intent carrying a "phone"
 * extra. A test that needs the SMS code reads it from the backend's "codes" table and types it
 * back. Successful paths check the next started activity, the user App holds and the stored
 * credentials. Refusal paths check the latest toast and that no next activity started, or that the
 * backend's users, codes or password rows stayed unchanged.
 */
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
import com.quarebex.bchat.Main;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.Other.CorChange;
import com.quarebex.bchat.R;
import com.quarebex.bchat.TestSession;
import com.umeng.message.PushAgent;

import backend.Backend;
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
/**
 * Registering (SMS code, then name and password) and resetting a forgotten password, from the login
 * form, against the backend; and the rules each form checks before sending anything.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterAndResetPasswordTest {
	private Backend backend;
	private App app;

	@Before
	public void setUp() throws Exception {
		// By default no push device token is available; the reset test sets one for itself.
		PushAgent.setTestDeviceToken(null);
		ParentActivity.alive = new Object();
		backend = TestSession.backend();
		app = TestSession.app();
	}

	@After
	public void tearDown() {
		// Stopping the backend lets the next test start from a fresh one.
		backend.stop();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String startedClass(Activity a) {
		// getNextStartedActivity takes the intent out of the shadow's queue and returns null when
		// none was started, which is what refusal tests assert.
		Intent next = shadowOf(a).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/** The SMS code the backend sent to a phone. */
	private String smsCode(String phone) {
		// Reading the stored code means the tests never depend on how the backend generates it.
		return backend.find("codes", "phone", phone).optString("code");
	}

	@Test
	public void registeringFromTheLoginFormLogsInAndTheNewUserCanLogInAgain() throws Exception {
		CheckIn form = TestSession.loginForm();
		form.findViewById(R.id.button3).performClick();
		Register register = TestSession.open(form, Register.class);
		type(register, R.id.editText1, "13900000001");
		register.findViewById(R.id.verify_button4).performClick();
		// Settling completes the code request, after which the countdown button is shown and the
		// send button is hidden.
		TestSession.settle();
		// The 60 s countdown replaces the send button.
		assertEquals(View.GONE, register.findViewById(R.id.verify_button4).getVisibility());
		Button countdown = (Button) register.findViewById(R.id.verify_button3);
		assertTrue(countdown.getText().toString().startsWith("重新发送("));

		// The code comes from the backend, so it matches the one the page received.
		type(register, R.id.sendverify_editText1, smsCode("13900000001"));
		register.findViewById(R.id.button1).performClick();
		RegisterNamePwd namePwd = TestSession.open(register, RegisterNamePwd.class);
		type(namePwd, R.id.setname_editText1, "赵六");
		type(namePwd, R.id.password_editText1, "secret6");
		namePwd.findViewById(R.id.button1).performClick();
		TestSession.settle();

		// A user who has just registered has no company yet, so the page goes on to CreateCompany
		// and finishes.
		assertEquals(CreateCompany.class.getName(), startedClass(namePwd));
		assertTrue(namePwd.isFinishing());
		assertEquals("赵六", app.getUserInfo().result.loginResultInfo.userName);
		// The phone and password are saved as the login credentials under CheckInUser and
		// CheckInPass.
		assertEquals("13900000001", namePwd.GetServiceData("CheckInUser"));
		assertEquals("secret6", namePwd.GetServiceData("CheckInPass"));

		// With no company yet, logging in again leads to joining or creating one.
		assertEquals(CreateCompany.class, TestSession.logIn("13900000001", "secret6").getClass());
	}

	@Test
	public void registerRulesRefuseWithoutACodeOrWithAWrongOne() throws Exception {
		Register register = Robolectric.buildActivity(Register.class, new Intent(app, Register.class)).setup().get();
		// A five-digit number fails the phone check, so no request is made and the toast appears
		// without settling.
		type(register, R.id.editText1, "12345");
		register.findViewById(R.id.verify_button4).performClick();
		assertEquals("你输入的手机号码不正确，请重新输入", ShadowToast.getTextOfLatestToast());
		// Submitting before any code was requested is refused locally, with a different toast from
		// a wrong code.
		type(register, R.id.sendverify_editText1, "4321");
		register.findViewById(R.id.button1).performClick();
		assertEquals("请先获取正确的验证码。", ShadowToast.getTextOfLatestToast());

		// A registered number gets no code.
		type(register, R.id.editText1, "13800000015");
		register.findViewById(R.id.verify_button4).performClick();
		TestSession.settle();
		assertEquals("号码已经注册，请重新输入手机号码", ShadowToast.getTextOfLatestToast());
		// The send button stays visible because no countdown started for an already registered
		// number.
		assertEquals(View.VISIBLE, register.findViewById(R.id.verify_button4).getVisibility());
		assertNull(backend.find("codes", "phone", "13800000015"));

		type(register, R.id.editText1, "13900000001");
		register.findViewById(R.id.verify_button4).performClick();
		TestSession.settle();
		String code = smsCode("13900000001");
		// Picks a code that cannot match: a stored "1111" gets "2222" typed, and any other stored
		// code, say "4821", gets "1111".
		type(register, R.id.sendverify_editText1, code.equals("1111") ? "2222" : "1111");
		register.findViewById(R.id.button1).performClick();
		assertEquals("验证码不正确。", ShadowToast.getTextOfLatestToast());
		// A wrong code starts no next page.
		assertNull(startedClass(register));
	}

	// ---- Register, step 2: name and password

	private RegisterNamePwd openNamePwd() {
		// Carries the phone the registration is made under; the users table is searched by this
		// phone afterwards.
		Intent intent = new Intent(app, RegisterNamePwd.class).putExtra("phone", "13900000001");
		return Robolectric.buildActivity(RegisterNamePwd.class, intent).setup().get();
	}

	@Test
	public void nameAndPasswordRulesRefuseWithoutARequest() throws Exception {
		RegisterNamePwd page = openNamePwd();
		View ok = page.findViewById(R.id.button1);

		// A name of one space is reported as empty.
		type(page, R.id.setname_editText1, " ");
		type(page, R.id.password_editText1, "secret1");
		ok.performClick();
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());

		// The escaped surrogate pair is a single character outside the Basic Multilingual Plane;
		// the name rule refuses it.
		type(page, R.id.setname_editText1, "张三\uD83D\uDE00");
		ok.performClick();
		assertEquals("不允许输入表情和特殊字符！", ShadowToast.getTextOfLatestToast());

		type(page, R.id.setname_editText1, "张三");
		type(page, R.id.password_editText1, "");
		ok.performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

		// Five characters is below the six-to-sixteen length the toast states.
		type(page, R.id.password_editText1, "12345");
		ok.performClick();
		assertEquals("密码必须6至16位！", ShadowToast.getTextOfLatestToast());

		TestSession.settle();
		// None of the four refused clicks sent a registration, so the users table has no row for
		// the phone.
		assertNull(backend.find("users", "phone", "13900000001"));
	}

	@Test
	public void aRegistrationWithoutACodeIsRefusedAndSaysSo() throws Exception {
		RegisterNamePwd page = openNamePwd();
		type(page, R.id.setname_editText1, "赵六");
		type(page, R.id.password_editText1, "secret6");
		// No code was requested in this test, so the backend refuses the registration.
		page.findViewById(R.id.button1).performClick();
		TestSession.settle();

		assertEquals("用户注册失败", ShadowToast.getTextOfLatestToast());
		assertNull(startedClass(page));
		assertFalse(page.isFinishing());
		// A refused registration stores no password and leaves the page open.
		assertNull(page.GetServiceData("CheckInPass"));
	}

	// ---- Forgotten password

	@Test
	public void aForgottenPasswordIsResetByCodeAndTheNewOneLogsIn() throws Exception {
		PushAgent.setTestDeviceToken("device-7");
		CheckIn form = TestSession.loginForm();
		form.findViewById(R.id.button2).performClick();
		LostPass lost = TestSession.open(form, LostPass.class);
		type(lost, R.id.login_foud_edittext2, "13800000016");
		lost.findViewById(R.id.verify_button4).performClick();
		TestSession.settle();
		assertEquals(View.VISIBLE, lost.findViewById(R.id.verify_button3).getVisibility());
		String code = smsCode("13800000016");
		// Same trick as in registration: the typed code is guaranteed to differ from the stored
		// one.
		type(lost, R.id.sendverify_editText1, code.equals("1111") ? "2222" : "1111");
		lost.findViewById(R.id.button1).performClick();
		assertEquals("验证码不正确。", ShadowToast.getTextOfLatestToast());
		assertNull(startedClass(lost));

		type(lost, R.id.sendverify_editText1, code);
		lost.findViewById(R.id.button1).performClick();
		// The correct code opens SetNewPass, where both password fields get the new value.
		SetNewPass page = TestSession.open(lost, SetNewPass.class);
		setPasswords(page, "secret9", "secret9");
		TestSession.settle();
		// A member of a company goes on to the organisation list, logged in.
		assertEquals(CorChange.class.getName(), startedClass(page));
		// After the reset the user is logged in as the backend user whose id is 16.
		assertEquals("16", app.getUserInfo().result.loginResultInfo.userId);

		CheckIn again = TestSession.loginForm();
		type(again, R.id.login_editText1, "13800000016");
		type(again, R.id.login_editText2, "secret2");
		again.findViewById(R.id.button1).performClick();
		TestSession.settle();
		// The old password is refused after the reset, and the new one leads to Main.
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(Main.class, TestSession.logIn("13800000016", "secret9").getClass());
	}

	@Test
	public void anUnknownOrInvalidNumberGetsNoCode() throws Exception {
		LostPass page = Robolectric.buildActivity(LostPass.class, new Intent(app, LostPass.class)).setup().get();
		// A ten-digit number starting with 2 fails the phone check without any request.
		type(page, R.id.login_foud_edittext2, "2390000000");
		page.findViewById(R.id.verify_button4).performClick();
		assertEquals("请输入合法的手机号码", ShadowToast.getTextOfLatestToast());

		type(page, R.id.login_foud_edittext2, "13900000001");
		page.findViewById(R.id.verify_button4).performClick();
		TestSession.settle();
		assertEquals("你的账号还没有注册", ShadowToast.getTextOfLatestToast());
		// An unregistered number gets a toast and no row in the codes table.
		assertNull(backend.find("codes", "phone", "13900000001"));
	}

	private SetNewPass openSetNewPass() {
		// Carries the phone of the existing user 16, whose password the following tests check.
		Intent intent = new Intent(app, SetNewPass.class).putExtra("phone", "13800000016");
		return Robolectric.buildActivity(SetNewPass.class, intent).setup().get();
	}

	private static void setPasswords(SetNewPass page, String first, String second) {
		// Fills both password fields before the single submit click, so each call is one complete
		// attempt.
		type(page, R.id.password_editText1, first);
		type(page, R.id.password_editText2, second);
		page.findViewById(R.id.setpassword_button1).performClick();
	}

	@Test
	public void newPasswordRulesRefuseWithoutARequest() throws Exception {
		SetNewPass page = openSetNewPass();
		// The checks are met in this order: empty, too short, then the two fields differing.
		setPasswords(page, "", "");
		assertEquals("密码不能为空，请重新输入", ShadowToast.getTextOfLatestToast());
		setPasswords(page, "12345", "12345");
		assertEquals("密码必须6至16位！", ShadowToast.getTextOfLatestToast());
		setPasswords(page, "secret1", "secret2");
		assertEquals("密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
		TestSession.settle();
		// The stored password is still the old one, so none of the three attempts reached the
		// backend.
		assertEquals("secret2", backend.find("users", "userId", 16).optString("password"));
	}

	@Test
	public void aNewPasswordWithoutACodeIsRefusedAndTheUserStaysOnThePage() throws Exception {
		SetNewPass page = openSetNewPass();
		// The page was opened directly without requesting a code, so the backend refuses the
		// change.
		setPasswords(page, "secret9", "secret9");
		TestSession.settle();

		// The refusal is reported with the app's network_error string, the page starts nothing and
		// the stored password is unchanged.
		assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		assertNull(startedClass(page));
		assertEquals("secret2", backend.find("users", "userId", 16).optString("password"));
	}
}
