/*
 * Registers a user without an organisation through TestSession.register, which hands back the
 * CreateCompany page, then creates or joins a company by name, by invite code and through the
 * SelectCompanyAct search. Each test checks the dialog or toast shown, the activity started and
 * the company in the app's login info. The audit tests follow WebAudit through its applyStatus
 * extra: "1" means waiting and "2" means refused. Reapplying after a refusal goes to an RpcServer
 * with canned user.resetCompanyVerifyV13 replies. pressCreate resets Utils.lastClickTime by
 * reflection, so several presses in one test pass the click-interval check. startedClass reads the
 * next started activity.
 */
package com.quarebex.bchat.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quarebex.bchat.App;
import com.quarebex.bchat.Main;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.Other.CorChange;
import com.quarebex.bchat.R;
import com.quarebex.bchat.RpcServer;
import com.quarebex.bchat.SeiviceReturn.Company;
import com.quarebex.bchat.SeiviceReturn.ReturnjoinResult;
import com.quarebex.bchat.TestSession;
import com.quarebex.bchat.utils.Utils;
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
 * Joining or creating an organisation (CreateCompany) as a newly registered user, on the backend:
 * by name, by invite code, through the company-name search (SelectCompanyAct), and the join audit
 * page (WebAudit) of a company that approves who joins.
 */
@RunWith(RobolectricTestRunner.class)
public class JoinOrganisationTest {
	private Backend backend;
	private App app;

	@Before
	public void setUp() throws Exception {
		PushAgent.setTestDeviceToken("device-7");
		ParentActivity.alive = new Object();
		backend = TestSession.backend();
		app = TestSession.app();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** A newly registered user, without an organisation: CreateCompany as registering opens it. */
	private CreateCompany newUser() throws Exception {
		// Phone, name and password of the new user; tests log in again later with the same phone
		// and password.
		return TestSession.register(backend, "13900000001", "赵六", "secret6");
	}

	/**
	 * Takes the next started activity off the queue and gives its class name, or null when nothing
	 * was started, which the refusal test asserts.
	 */
	private static String startedClass(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/** Presses the create/join button as a user would, a while after any earlier press. */
	private static void pressCreate(CreateCompany page, String text) throws Exception {
		((EditText) page.findViewById(R.id.login_create_et)).setText(text);
		// lastClickTime is a static field, so null stands for the instance; setting it to 0 makes
		// the coming click count as long after any earlier one.
		Field last = Utils.class.getDeclaredField("lastClickTime");
		last.setAccessible(true);
		last.setLong(null, 0L);
		page.findViewById(R.id.create_button1).performClick();
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void anUnregisteredNameIsCreatedAndOpensMain() throws Exception {
		CreateCompany page = newUser();
		pressCreate(page, "新星河");
		TestSession.settle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A name that no company has yet brings a prompt to register it, and the positive button
		// creates the company.
		assertEquals("公司未注册,您是否注册该公司？", message(dialog));

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSession.settle();
		assertEquals(Main.class.getName(), startedClass(page));
		assertTrue(page.isFinishing());
		String companyId = app.getUserInfo().result.loginResultInfo.companyId;
		assertEquals("新星河", app.getUserInfo().result.loginResultInfo.companyName);
		// The new company's id is also stored under the CompanyId preference, so the next login
		// enters it, as the logIn below confirms.
		assertEquals(companyId, page.getCompanyId("CompanyId"));
		// The creator is its first member, and logs into it from now on.
		assertEquals(Main.class, TestSession.logIn("13900000001", "secret6").getClass());
		assertEquals(companyId, app.getUserInfo().result.loginResultInfo.companyId);
	}

	@Test
	public void anInviteCodeJoinsAndOpensMain() throws Exception {
		CreateCompany page = newUser();
		// radio1 switches the field from company name to invite code, which shows in its hint.
		page.findViewById(R.id.radio1).performClick();
		assertEquals("输入邀请码", ((EditText) page.findViewById(R.id.login_create_et)).getHint().toString());
		// This code belongs to company 303 in the backend's data, as the companyId checked below
		// shows.
		pressCreate(page, "YS3030");
		TestSession.settle();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您是否加入该公司?", message(dialog));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSession.settle();

		assertEquals(Main.class.getName(), startedClass(page));
		assertEquals("303", app.getUserInfo().result.loginResultInfo.companyId);
		assertEquals("远山物流", app.getUserInfo().result.loginResultInfo.companyName);
	}

	@Test
	public void theNameSearchFindsTheCompanyToJoin() throws Exception {
		CreateCompany page = newUser();
		page.findViewById(R.id.login_create_et).performClick();
		// Clicking the name field opens the search for a result instead of letting the user type
		// the name.
		Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(SelectCompanyAct.class.getName(), pick.getComponent().getClassName());

		SelectCompanyAct search = Robolectric.buildActivity(SelectCompanyAct.class, pick).setup().get();
		((EditText) search.findViewById(R.id.etCompany)).setText("远山");
		TestSession.settle();
		// After the typed text has been searched, tvState reads the confirm label and the list
		// holds exactly one match.
		assertEquals("确定", ((TextView) search.findViewById(R.id.tvState)).getText().toString());
		ListView list = (ListView) search.findViewById(R.id.lvCompanys);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("远山物流", ((TextView) row.findViewById(R.id.tvCompanyName)).getText().toString());
		// Tapping the row sets result code GET_COMPANY on the search, and receiveResult below
		// passes that result back into the page, which fills the name field.
		list.performItemClick(row, 0, 0);

		assertEquals(CreateCompany.GET_COMPANY, shadowOf(search).getResultCode());
		shadowOf(page).receiveResult(pick, CreateCompany.GET_COMPANY, shadowOf(search).getResultIntent());
		EditText field = (EditText) page.findViewById(R.id.login_create_et);
		assertEquals("远山物流", field.getText().toString());
		pressCreate(page, field.getText().toString());
		TestSession.settle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSession.settle();
		assertEquals(Main.class.getName(), startedClass(page));
		assertEquals("303", app.getUserInfo().result.loginResultInfo.companyId);
	}

	@Test
	public void anAuditedOrganisationWaitsForApprovalUntilTheApplicationIsCancelled() throws Exception {
		CreateCompany page = newUser();
		page.findViewById(R.id.radio1).performClick();
		// An invite code of a company that audits joins: confirming leads to WebAudit instead of
		// Main.
		pressCreate(page, "XH3020");
		TestSession.settle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSession.settle();

		Intent next = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(WebAudit.class.getName(), next.getComponent().getClassName());
		// applyStatus "1" is the waiting state, with textView31 shown; "2" is the refused state,
		// with textView32 and button_re.
		assertEquals("1", next.getStringExtra("applyStatus"));
		ReturnjoinResult.Result.ApplyInfo info = (ReturnjoinResult.Result.ApplyInfo) next
				.getSerializableExtra("ApplyInfo");
		assertEquals("星河科技", info.companyName);
		WebAudit audit = Robolectric.buildActivity(WebAudit.class, next).setup().get();
		assertEquals("星河科技", ((TextView) audit.findViewById(R.id.textView2)).getText().toString());
		assertEquals(View.VISIBLE, audit.findViewById(R.id.textView31).getVisibility());

		// While the application waits, logging in leads to the organisation list.
		assertEquals(CorChange.class, TestSession.logIn("13900000001", "secret6").getClass());

		// button_next cancels the waiting application and opens the organisation list. After that,
		// login leads back to CreateCompany, because the user has neither a company nor a pending
		// application.
		audit.findViewById(R.id.button_next).performClick();
		TestSession.settle();
		assertEquals(CorChange.class.getName(), startedClass(audit));
		assertTrue(audit.isFinishing());
		assertEquals(CreateCompany.class, TestSession.logIn("13900000001", "secret6").getClass());
	}

	@Test
	public void refusalsAndWarningsJoinNothing() throws Exception {
		CreateCompany page = newUser();
		// An empty name is refused before any request, so the toast can be read without settling.
		pressCreate(page, "");
		assertEquals("公司名不能为空！", ShadowToast.getTextOfLatestToast());

		// Twenty-six characters, one over the 25-character limit in the toast; this check needs
		// the settle below before the toast is read.
		pressCreate(page, "一二三四五六七八九十一二三四五六七八九十一二三四五六");
		TestSession.settle();
		assertEquals("公司名不正确，公司名最长25个字符！", ShadowToast.getTextOfLatestToast());

		page.findViewById(R.id.radio1).performClick();
		pressCreate(page, "");
		assertEquals("邀请码不能为空！", ShadowToast.getTextOfLatestToast());
		// NOPE is no invite code in the backend, so the join is refused and no activity is
		// started.
		pressCreate(page, "NOPE");
		TestSession.settle();
		assertEquals("邀请码错误 , 请重新输入！", ShadowToast.getTextOfLatestToast());
		assertNull(startedClass(page));

		// One who is in the company already is told so.
		TestSession.logIn("13800000015", "secret1");
		CreateCompany again = Robolectric.buildActivity(CreateCompany.class, new Intent(app, CreateCompany.class))
				.setup().get();
		pressCreate(again, "星河科技");
		TestSession.settle();
		assertEquals("已经加入过该公司!", message(ShadowAlertDialog.getLatestAlertDialog()));
		// Company 302 still has 3 members, so the refused join added no row.
		assertEquals(3, backend.select("members", "companyId", 302).size());
	}

	@Test
	public void aTypedNameLongerThan25IsNotTaken() throws Exception {
		SelectCompanyAct search = Robolectric.buildActivity(SelectCompanyAct.class,
				new Intent(app, SelectCompanyAct.class)).setup().get();
		((EditText) search.findViewById(R.id.etCompany)).setText("一二三四五六七八九十一二三四五六七八九十一二三四五六");
		// tvState confirms the typed name without a list pick; 26 characters are rejected and no
		// result is set.
		search.findViewById(R.id.tvState).performClick();
		assertEquals("公司名最长25个字符！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getResultIntent());
	}

	// ---- WebAudit

	private WebAudit openAudit(String applyStatus) {
		// Apply info for application 88 in company 302. The reapply test checks that 88 is sent as
		// applyId.
		ReturnjoinResult.Result.ApplyInfo info = new Gson().fromJson(
				"{\"applyId\":88,\"companyId\":302,\"companyName\":\"星河科技\",\"applyTime\":0}",
				ReturnjoinResult.Result.ApplyInfo.class);
		// activityname "CorChange" marks the audit as opened from the organisation list; the last
		// test sets it to null to act as opened after login.
		Intent intent = new Intent(app, WebAudit.class).putExtra("activityname", "CorChange")
				.putExtra("applyStatus", applyStatus).putExtra("ApplyInfo", info);
		return Robolectric.buildActivity(WebAudit.class, intent).setup().get();
	}

	// A refused application and a full organisation: the backend never refuses or fills up.

	@Test
	public void aRefusedApplicationIsSentAgain() throws Exception {
		RpcServer server = TestSession.start();
		// isFull "0" with success "1": reapplying puts the page back into the waiting state, so
		// button_next and textView31 show and button_re hides.
		server.reply("user.resetCompanyVerifyV13", "{\"result\":{\"isFull\":\"0\",\"success\":\"1\"}}");
		WebAudit audit = openAudit("2");
		assertEquals(View.GONE, audit.findViewById(R.id.button_next).getVisibility());
		assertEquals(View.VISIBLE, audit.findViewById(R.id.textView32).getVisibility());

		audit.findViewById(R.id.button_re).performClick();
		server.await("user.resetCompanyVerifyV13", 1);
		assertEquals(88L, server.params("user.resetCompanyVerifyV13").getLong("applyId"));
		assertEquals(View.VISIBLE, audit.findViewById(R.id.button_next).getVisibility());
		assertEquals(View.GONE, audit.findViewById(R.id.button_re).getVisibility());
		assertEquals(View.VISIBLE, audit.findViewById(R.id.textView31).getVisibility());
		server.stop();
	}

	@Test
	public void aFullOrganisationSaysSoOnReapplying() throws Exception {
		RpcServer server = TestSession.start();
		// isFull "1" with success "0": a dialog fragment tagged "full" is shown, and button_re
		// stays visible for another try.
		server.reply("user.resetCompanyVerifyV13", "{\"result\":{\"isFull\":\"1\",\"success\":\"0\"}}");
		WebAudit audit = openAudit("2");
		audit.findViewById(R.id.button_re).performClick();
		server.await("user.resetCompanyVerifyV13", 1);

		DialogFragment full = (DialogFragment) audit.getFragmentManager().findFragmentByTag("full");
		assertNotNull(full);
		assertEquals(View.VISIBLE, audit.findViewById(R.id.button_re).getVisibility());
		server.stop();
	}

	@Test
	public void leavingAnAuditOpenedAfterLoginGoesToTheOrganisationList() throws Exception {
		// Reuses the intent of a status-"1" audit with activityname null, and builds a second
		// activity from it.
		Intent intent = openAudit("1").getIntent().putExtra("activityname", (String) null);
		WebAudit audit = Robolectric.buildActivity(WebAudit.class, intent).setup().get();
		// The layout's back button (android:onClick="OnClickTopLeft").
		audit.OnClickTopLeft(null);
		assertEquals(CorChange.class.getName(), startedClass(audit));
		assertTrue(audit.isFinishing());
	}
}
