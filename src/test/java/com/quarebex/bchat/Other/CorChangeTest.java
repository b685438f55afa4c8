package com.quarebex.bchat.Other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quarebex.bchat.App;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Login.CheckIn;
import com.quarebex.bchat.Login.CreateCompany;
import com.quarebex.bchat.Login.WebAudit;
import com.quarebex.bchat.Main;
import com.quarebex.bchat.R;
import com.quarebex.bchat.RpcServer;
import com.quarebex.bchat.SeiviceReturn.ReturnjoinResult;
import com.quarebex.bchat.TestSession;
import com.quarebex.bchat.widget.ExitCorDailog;
import com.quarebex.bchat.widget.ListViewDailog;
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
 * The organisation switcher (CorChange): the list of the user's organisations, switching into
 * one, an application under audit, leaving an organisation, and joining another.
 */
@RunWith(RobolectricTestRunner.class)
public class CorChangeTest {
	private RpcServer server;
	private App app;

	/** 301 is the organisation logged into; 302 is another; 303 is an application under audit. */
	private static final String LIST = "{\"result\":{\"companyList\":["
			+ "{\"companyId\":\"301\",\"companyName\":\"星河科技\",\"status\":0,\"isChecked\":\"1\",\"applyId\":0},"
			+ "{\"companyId\":\"302\",\"companyName\":\"远山物流\",\"status\":0,\"isChecked\":\"0\",\"applyId\":0},"
			+ "{\"companyId\":\"303\",\"companyName\":\"青木设计\",\"status\":1,\"isChecked\":\"0\",\"applyId\":88}]}}";

	@Before
	public void setUp() throws Exception {
		PushAgent.setTestDeviceToken("device-7");
		server = TestSession.start();
		app = TestSession.app();
		TestSession.login("15", "301", "张三", "v15");
		server.reply("user.getRelatedCompanyList", LIST);
	}

	@After
	public void tearDown() {
		server.stop();
		App.changeDaoMaster(app);
	}

	private static void settle() throws Exception {
		for (int i = 0; i < 10; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private CorChange open() throws Exception {
		CorChange page = Robolectric.buildActivity(CorChange.class, new Intent(app, CorChange.class)).setup().get();
		server.await("user.getRelatedCompanyList", 1);
		return page;
	}

	private static ListView list(CorChange page) {
		return (ListView) page.findViewById(R.id.listView1);
	}

	private static View row(CorChange page, int position) {
		ListView list = list(page);
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T dialog(Activity page, Class<T> type) {
		page.getFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
		T found = null;
		for (Fragment f : page.getFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				found = (T) f;
			}
		}
		return found;
	}

	@Test
	public void theListShowsEachOrganisationAndItsState() throws Exception {
		CorChange page = open();

		JSONObject sent = server.params("user.getRelatedCompanyList");
		assertEquals("device-7", sent.getString("deviceUuid"));
		assertEquals("android", sent.getString("type"));
		assertEquals("account-15", server.requests.get(0).getString("auth"));
		assertEquals(3, list(page).getAdapter().getCount());
		View current = row(page, 0);
		assertEquals("星河科技", text(current, R.id.tvCompany));
		assertEquals(View.VISIBLE, current.findViewById(R.id.imageView1).getVisibility());
		assertEquals(View.GONE, row(page, 1).findViewById(R.id.imageView1).getVisibility());
		assertEquals("审核中", text(row(page, 2), R.id.textView2));
		assertEquals("", text(row(page, 1), R.id.textView2));
	}

	@Test
	public void withoutAPushIdTheListWaitsForRegistration() throws Exception {
		PushAgent.setTestDeviceToken(null);
		CorChange page = open();
		settle();

		assertEquals(1, server.count("user.getRelatedCompanyList"));
		assertEquals(3, list(page).getAdapter().getCount());
	}

	@Test
	public void tappingAnOrganisationSwitchesIntoIt() throws Exception {
		server.reply("user.gotoCompanyById", "{\"result\":{\"operationResult\":{\"loginInfo\":{\"userId\":\"15\","
				+ "\"companyId\":302,\"companyName\":\"远山物流\",\"tokenId\":\"tok-302\",\"accountToken\":\"acc-302\","
				+ "\"imSubaccountInfo\":{\"voipAccount\":\"v15\"}}}}}");
		CorChange page = open();
		list(page).performItemClick(row(page, 1), 1, 1);
		server.await("user.gotoCompanyById", 1);

		JSONObject sent = server.params("user.gotoCompanyById");
		assertEquals("302", sent.getString("companyId"));
		assertEquals(0, sent.getInt("status"));
		assertEquals("device-7", sent.getString("deviceUuid"));
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(Main.class.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(page.isFinishing());
		assertEquals("302", app.getUserInfo().result.loginResultInfo.companyId);
		assertEquals("tok-302", app.AUTH);
		assertEquals("15_302", Constant.DATABASE_NAME);
		assertEquals("302", page.getCompanyId("CompanyId"));
	}

	@Test
	public void tappingAnApplicationUnderAuditOpensItsAuditPage() throws Exception {
		server.reply("user.gotoCompanyById", "{\"result\":{\"operationResult\":{\"applyinfo\":"
				+ "{\"applyId\":88,\"companyId\":303,\"companyName\":\"青木设计\",\"applyTime\":0}}}}");
		CorChange page = open();
		list(page).performItemClick(row(page, 2), 2, 2);
		server.await("user.gotoCompanyById", 1);

		assertEquals(88, server.params("user.gotoCompanyById").getLong("applyId"));
		Intent audit = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(WebAudit.class.getName(), audit.getComponent().getClassName());
		assertEquals("1", audit.getStringExtra("applyStatus"));
		assertEquals("CorChange", audit.getStringExtra("activityname"));
		assertEquals("青木设计", ((ReturnjoinResult.Result.ApplyInfo) audit.getSerializableExtra("ApplyInfo")).companyName);
		assertEquals("301", app.getUserInfo().result.loginResultInfo.companyId);

		// Back from the audit page (result 72) reloads the list.
		shadowOf(page).receiveResult(audit, 72, null);
		server.await("user.getRelatedCompanyList", 2);
	}

	/** Long-presses a row, chooses "退出组织" and returns the exit dialog. */
	private ExitCorDailog chooseExit(CorChange page, int position) {
		ListView list = list(page);
		list.getOnItemLongClickListener().onItemLongClick(list, row(page, position), position, position);
		ListViewDailog menu = dialog(page, ListViewDailog.class);
		ListView items = (ListView) menu.getView().findViewById(R.id.dialog_listview);
		assertEquals("退出组织", items.getAdapter().getItem(0));
		items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
		return dialog(page, ExitCorDailog.class);
	}

	@Test
	public void leavingAnOrganisationAsksForThePasswordAndReloadsTheList() throws Exception {
		server.reply("user.exitCompany", "{\"result\":{\"success\":\"1\",\"message\":\"\"}}");
		CorChange page = open();
		ExitCorDailog exit = chooseExit(page, 1);
		View view = exit.getView();
		EditText password = (EditText) view.findViewById(R.id.content_et);
		assertEquals(View.GONE, password.getVisibility());

		view.findViewById(R.id.right_button).performClick();
		assertEquals(View.VISIBLE, password.getVisibility());
		view.findViewById(R.id.right_button).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		settle();
		assertEquals(0, server.count("user.exitCompany"));

		password.setText("secret1");
		view.findViewById(R.id.right_button).performClick();
		server.await("user.exitCompany", 1);
		JSONObject sent = server.params("user.exitCompany");
		assertEquals("302", sent.getString("companyId"));
		assertEquals("secret1", sent.getString("password"));
		assertEquals("已成功退出“远山物流”", text(view, R.id.content_tv));

		view.findViewById(R.id.ok_button).performClick();
		server.await("user.getRelatedCompanyList", 2);
		// Not the organisation logged into: back just closes the list.
		page.OnClickTopLeft(null);
		assertNull(shadowOf(page).getNextStartedActivity());
		assertTrue(page.isFinishing());
	}

	@Test
	public void aRefusedExitShowsTheServersMessage() throws Exception {
		server.reply("user.exitCompany", "{\"result\":{\"success\":\"0\",\"message\":\"密码错误\"}}");
		CorChange page = open();
		View view = chooseExit(page, 1).getView();
		view.findViewById(R.id.right_button).performClick();
		((EditText) view.findViewById(R.id.content_et)).setText("wrong12");
		view.findViewById(R.id.right_button).performClick();
		server.await("user.exitCompany", 1);

		assertEquals("密码错误", text(view, R.id.content_tv));
		view.findViewById(R.id.ok_button).performClick();
		settle();
		assertEquals(1, server.count("user.getRelatedCompanyList"));
	}

	@Test
	public void theCurrentOrganisationHasNoExitMenu() throws Exception {
		CorChange page = open();
		ListView list = list(page);
		list.getOnItemLongClickListener().onItemLongClick(list, row(page, 0), 0, 0);
		assertNull(dialog(page, ListViewDailog.class));
	}

	@Test
	public void leavingTheOrganisationLoggedIntoGoesBackToLogin() throws Exception {
		// Logged into 302 while the list marks no current organisation (e.g. just approved).
		TestSession.login("15", "302", "张三", "v15");
		server.reply("user.exitCompany", "{\"result\":{\"success\":\"1\",\"message\":\"\"}}");
		CorChange page = open();
		View view = chooseExit(page, 1).getView();
		view.findViewById(R.id.right_button).performClick();
		((EditText) view.findViewById(R.id.content_et)).setText("secret1");
		view.findViewById(R.id.right_button).performClick();
		server.await("user.exitCompany", 1);
		view.findViewById(R.id.ok_button).performClick();

		page.OnClickTopLeft(null);
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(CheckIn.class.getName(), next.getComponent().getClassName());
		assertEquals("recheckin", next.getStringExtra("curentPage"));
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals("recheckin", page.GetServiceData("currentMode"));
	}

	@Test
	public void joiningAnotherOrganisationReloadsTheList() throws Exception {
		CorChange page = open();
		page.findViewById(R.id.two_top_ib_right).performClick();
		Intent create = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(CreateCompany.class.getName(), create.getComponent().getClassName());
		assertEquals("CorChange", create.getStringExtra("activityname"));

		shadowOf(page).receiveResult(create, Activity.RESULT_OK, null);
		server.await("user.getRelatedCompanyList", 2);
	}
}
