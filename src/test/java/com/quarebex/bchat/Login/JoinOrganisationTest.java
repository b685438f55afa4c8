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
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Main;
import com.quarebex.bchat.Other.CorChange;
import com.quarebex.bchat.R;
import com.quarebex.bchat.RpcServer;
import com.quarebex.bchat.SeiviceReturn.Company;
import com.quarebex.bchat.SeiviceReturn.ReturnjoinResult;
import com.quarebex.bchat.TestSession;
import com.quarebex.bchat.utils.Utils;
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

import java.lang.reflect.Field;

/**
 * Joining or creating an organisation (CreateCompany), the company-name search it opens
 * (SelectCompanyAct) and the join audit page (WebAudit).
 */
@RunWith(RobolectricTestRunner.class)
public class JoinOrganisationTest {
	private RpcServer server;
	private App app;

	private static final String LOGIN_INFO = "{\"userId\":\"15\",\"userName\":\"张三\",\"companyId\":302,"
			+ "\"companyName\":\"星河科技\",\"tokenId\":\"tok-302\",\"accountToken\":\"acc-302\","
			+ "\"imSubaccountInfo\":{\"voipAccount\":\"v15\"}}";

	@Before
	public void setUp() throws Exception {
		PushAgent.setTestDeviceToken("device-7");
		server = TestSession.start();
		app = TestSession.app();
		// What registering left: a user without an organisation, authenticated by accountToken.
		app.accountToken = "acc-15";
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

	private static String startedClass(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	private CreateCompany open(Intent intent) {
		return Robolectric.buildActivity(CreateCompany.class, intent).setup().get();
	}

	private CreateCompany open() {
		return open(new Intent(app, CreateCompany.class));
	}

	/** Presses the create/join button as a user would, a while after any earlier press. */
	private static void pressCreate(CreateCompany page, String text) throws Exception {
		((EditText) page.findViewById(R.id.login_create_et)).setText(text);
		Field last = Utils.class.getDeclaredField("lastClickTime");
		last.setAccessible(true);
		last.setLong(null, 0L);
		page.findViewById(R.id.create_button1).performClick();
	}

	private static String exists(String isExists, String isJoin, String isFull, String isChecked) {
		return "{\"result\":{\"isExists\":\"" + isExists + "\",\"isJoin\":\"" + isJoin + "\",\"isFull\":\""
				+ isFull + "\",\"isChecked\":\"" + isChecked + "\",\"companyId\":\"302\",\"companyName\":\"星河科技\"}}";
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void anUnregisteredNameIsCreatedAndOpensMain() throws Exception {
		server.reply("user.companyCheckExist", exists("0", "0", "0", "0"));
		server.reply("user.buildCompany", "{\"result\":{\"operationResult\":{\"loginInfo\":" + LOGIN_INFO + "}}}");
		CreateCompany page = open();
		pressCreate(page, "新星河");
		server.await("user.companyCheckExist", 1);

		JSONObject check = server.params("user.companyCheckExist");
		assertEquals("1", check.getString("type"));
		assertEquals("新星河", check.getString("companyName"));
		assertEquals("acc-15", server.requests.get(0).getString("auth"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("公司未注册,您是否注册该公司？", message(dialog));

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		server.await("user.buildCompany", 1);
		JSONObject build = server.params("user.buildCompany");
		assertEquals("新星河", build.getString("companyName"));
		assertEquals("device-7", build.getString("deviceUuid"));

		assertEquals(Main.class.getName(), startedClass(page));
		assertTrue(page.isFinishing());
		assertEquals("tok-302", app.AUTH);
		assertEquals("15_302", Constant.DATABASE_NAME);
		assertEquals("302", page.getCompanyId("CompanyId"));
	}

	@Test
	public void anInviteCodeJoinsAndOpensMain() throws Exception {
		server.reply("user.companyCheckExist", exists("1", "0", "0", "0"));
		server.reply("user.joinCompany", "{\"result\":{\"operationResult\":{\"loginInfo\":" + LOGIN_INFO + "}}}");
		CreateCompany page = open();
		page.findViewById(R.id.radio1).performClick();
		assertEquals("输入邀请码", ((EditText) page.findViewById(R.id.login_create_et)).getHint().toString());
		pressCreate(page, "INV302");
		server.await("user.companyCheckExist", 1);
		assertEquals("2", server.params("user.companyCheckExist").getString("type"));
		assertEquals("INV302", server.params("user.companyCheckExist").getString("companyName"));

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您是否加入该公司?", message(dialog));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		server.await("user.joinCompany", 1);

		JSONObject join = server.params("user.joinCompany");
		assertEquals("302", join.getString("companyId"));
		assertEquals("0", join.getString("isCheck"));
		assertEquals(Main.class.getName(), startedClass(page));
		assertEquals("tok-302", app.AUTH);
	}

	@Test
	public void anAuditedOrganisationOpensTheAuditPage() throws Exception {
		server.reply("user.companyCheckExist", exists("1", "0", "0", "1"));
		server.reply("user.joinCompany", "{\"result\":{\"operationResult\":{\"applyinfo\":"
				+ "{\"applyId\":88,\"companyId\":302,\"companyName\":\"星河科技\",\"applyTime\":0}}}}");
		CreateCompany page = open();
		pressCreate(page, "星河科技");
		server.await("user.companyCheckExist", 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		server.await("user.joinCompany", 1);

		assertEquals("1", server.params("user.joinCompany").getString("isCheck"));
		Intent audit = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(WebAudit.class.getName(), audit.getComponent().getClassName());
		assertEquals("1", audit.getStringExtra("applyStatus"));
		ReturnjoinResult.Result.ApplyInfo info = (ReturnjoinResult.Result.ApplyInfo) audit
				.getSerializableExtra("ApplyInfo");
		assertEquals(88L, info.applyId);
		assertEquals("", app.AUTH);
	}

	@Test
	public void joiningFromTheOrganisationListReturnsToIt() throws Exception {
		server.reply("user.companyCheckExist", exists("1", "0", "0", "0"));
		server.reply("user.joinCompany", "{\"result\":{\"operationResult\":{\"loginInfo\":" + LOGIN_INFO + "}}}");
		CreateCompany page = open(new Intent(app, CreateCompany.class).putExtra("activityname", "CorChange"));
		assertEquals("加  入", ((TextView) page.findViewById(R.id.create_button1)).getText().toString());
		pressCreate(page, "星河科技");
		server.await("user.companyCheckExist", 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		server.await("user.joinCompany", 1);

		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		assertTrue(page.isFinishing());
		assertNull(startedClass(page));
	}

	@Test
	public void refusalsAndWarningsSendNothingFurther() throws Exception {
		CreateCompany page = open();
		pressCreate(page, "");
		assertEquals("公司名不能为空！", ShadowToast.getTextOfLatestToast());

		server.reply("user.companyCheckExist", exists("0", "0", "0", "0"));
		pressCreate(page, "一二三四五六七八九十一二三四五六七八九十一二三四五六");
		server.await("user.companyCheckExist", 1);
		assertEquals("公司名不正确，公司名最长25个字符！", ShadowToast.getTextOfLatestToast());

		server.reply("user.companyCheckExist", exists("1", "1", "0", "0"));
		pressCreate(page, "星河科技");
		server.await("user.companyCheckExist", 2);
		assertEquals("已经加入过该公司!", message(ShadowAlertDialog.getLatestAlertDialog()));

		server.reply("user.companyCheckExist", exists("1", "0", "1", "1"));
		pressCreate(page, "星河科技");
		server.await("user.companyCheckExist", 3);
		AlertDialog full = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("抱歉，您要加入的组织授权人数已达上限，请联系组织管理员进行处理", message(full));
		full.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		page.findViewById(R.id.radio1).performClick();
		pressCreate(page, "");
		assertEquals("邀请码不能为空！", ShadowToast.getTextOfLatestToast());
		server.reply("user.companyCheckExist", "{\"result\":{\"isExists\":\"0\"}}");
		pressCreate(page, "NOPE");
		server.await("user.companyCheckExist", 4);
		assertEquals("邀请码错误 , 请重新输入！", ShadowToast.getTextOfLatestToast());

		settle();
		assertEquals(0, server.count("user.buildCompany"));
		assertEquals(0, server.count("user.joinCompany"));
		assertNull(startedClass(page));
	}

	@Test
	public void theNameSearchFillsTheListAndReturnsTheChosenCompany() throws Exception {
		server.reply("user.companySearch", "{\"result\":{\"company\":[{\"companyId\":\"301\",\"companyName\":\"星河物流\"},"
				+ "{\"companyId\":\"302\",\"companyName\":\"星河科技\"}]}}");
		CreateCompany page = open();
		page.findViewById(R.id.login_create_et).performClick();
		Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(SelectCompanyAct.class.getName(), pick.getComponent().getClassName());

		SelectCompanyAct search = Robolectric.buildActivity(SelectCompanyAct.class, pick).setup().get();
		((EditText) search.findViewById(R.id.etCompany)).setText("星河");
		server.await("user.companySearch", 1);
		JSONObject sent = server.params("user.companySearch");
		assertEquals("星河", sent.getString("companyName"));
		assertEquals(1, sent.getInt("pageNum"));
		assertEquals(30, sent.getInt("pageCount"));
		assertEquals("确定", ((TextView) search.findViewById(R.id.tvState)).getText().toString());

		ListView list = (ListView) search.findViewById(R.id.lvCompanys);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("星河科技", ((TextView) row.findViewById(R.id.tvCompanyName)).getText().toString());
		list.performItemClick(row, 1, 1);

		assertEquals(CreateCompany.GET_COMPANY, shadowOf(search).getResultCode());
		Intent result = shadowOf(search).getResultIntent();
		assertEquals("星河科技", ((Company) result.getSerializableExtra("Company")).companyName);
		shadowOf(page).receiveResult(pick, CreateCompany.GET_COMPANY, result);
		assertEquals("星河科技", ((EditText) page.findViewById(R.id.login_create_et)).getText().toString());
	}

	@Test
	public void aTypedNameLongerThan25IsNotTaken() throws Exception {
		SelectCompanyAct search = Robolectric.buildActivity(SelectCompanyAct.class,
				new Intent(app, SelectCompanyAct.class)).setup().get();
		((EditText) search.findViewById(R.id.etCompany)).setText("一二三四五六七八九十一二三四五六七八九十一二三四五六");
		search.findViewById(R.id.tvState).performClick();
		assertEquals("公司名最长25个字符！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getResultIntent());
	}

	// ---- WebAudit

	private WebAudit openAudit(String applyStatus) {
		ReturnjoinResult.Result.ApplyInfo info = new Gson().fromJson(
				"{\"applyId\":88,\"companyId\":302,\"companyName\":\"星河科技\",\"applyTime\":0}",
				ReturnjoinResult.Result.ApplyInfo.class);
		Intent intent = new Intent(app, WebAudit.class).putExtra("activityname", "CorChange")
				.putExtra("applyStatus", applyStatus).putExtra("ApplyInfo", info);
		return Robolectric.buildActivity(WebAudit.class, intent).setup().get();
	}

	@Test
	public void aPendingApplicationIsCancelledAndTheListReloads() throws Exception {
		server.reply("user.cancelCompanyVerifyV13", "{\"result\":{\"success\":\"1\"}}");
		WebAudit audit = openAudit("1");
		assertEquals("星河科技", ((TextView) audit.findViewById(R.id.textView2)).getText().toString());
		assertEquals(View.VISIBLE, audit.findViewById(R.id.textView31).getVisibility());

		audit.findViewById(R.id.button_next).performClick();
		server.await("user.cancelCompanyVerifyV13", 1);
		assertEquals(88L, server.params("user.cancelCompanyVerifyV13").getLong("applyId"));
		assertEquals(0x48, shadowOf(audit).getResultCode());
		assertTrue(audit.isFinishing());
	}

	@Test
	public void aRefusedApplicationIsSentAgain() throws Exception {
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
	}

	@Test
	public void aFullOrganisationSaysSoOnReapplying() throws Exception {
		server.reply("user.resetCompanyVerifyV13", "{\"result\":{\"isFull\":\"1\",\"success\":\"0\"}}");
		WebAudit audit = openAudit("2");
		audit.findViewById(R.id.button_re).performClick();
		server.await("user.resetCompanyVerifyV13", 1);

		DialogFragment full = (DialogFragment) audit.getFragmentManager().findFragmentByTag("full");
		assertNotNull(full);
		assertEquals(View.VISIBLE, audit.findViewById(R.id.button_re).getVisibility());
	}

	@Test
	public void leavingAnAuditOpenedAfterLoginGoesToTheOrganisationList() throws Exception {
		Intent intent = openAudit("1").getIntent().putExtra("activityname", (String) null);
		WebAudit audit = Robolectric.buildActivity(WebAudit.class, intent).setup().get();
		// The layout's back button (android:onClick="OnClickTopLeft").
		audit.OnClickTopLeft(null);
		assertEquals(CorChange.class.getName(), startedClass(audit));
		assertTrue(audit.isFinishing());
	}
}
