package com.quarebex.bchat.Other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.quarebex.bchat.App;
import com.quarebex.bchat.CService;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Main;
import com.quarebex.bchat.R;
import com.quarebex.bchat.RpcServer;
import com.quarebex.bchat.TestSession;
import com.quarebex.bchat.HttpController.ApplicationCenterController;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;

/**
 * The app centre (Main's rlAppQuarebex): the apps from searchIncrementalAppInfos and the user's
 * status from listUserApps, kept in the database for the next open; adding an app; the detail
 * screen that adds and removes an app; and the CRM entry of Main's "+" menu, which opens the CRM
 * page with the account token.
 */
@RunWith(RobolectricTestRunner.class)
public class AppCenterActivityTest {
	private RpcServer server;

	/** The controller singleton keeps the first screen it was given: each test starts anew. */
	private static void newController() throws Exception {
		Field f = ApplicationCenterController.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	@Before
	public void setUp() throws Exception {
		newController();
		server = TestSession.start();
		TestSession.login("7", "3", "张三", "v7");
		server.reply("searchIncrementalAppInfos", new JSONObject().put("result", new JSONObject().put("data",
				new JSONObject().put("appInfoDtos", new JSONArray().put(app(1, "CRM", "客户管理"))
						.put(app(2, "报销", "费用报销")).put(app(300, "考勤", "打卡统计"))))).toString());
		userApps(status(1, "1"), status(300, "0"));
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
		newController();
		// Main logged in to the IM cloud and opened the chat database.
		com.yuntongxun.ecsdk.ECDevice.unInitial();
		com.quarebex.bchat.sqlite.CCPSqliteManager.getInstance().destroy();
		App.changeDaoMaster(RuntimeEnvironment.getApplication());
	}

	private static JSONObject app(long id, String name, String description) throws Exception {
		return new JSONObject().put("appId", id).put("name", name).put("appDescription", description);
	}

	private static JSONObject status(long id, String status) throws Exception {
		return new JSONObject().put("appId", id).put("userAddStatus", status);
	}

	private void userApps(JSONObject... apps) throws Exception {
		JSONArray data = new JSONArray();
		for (JSONObject a : apps) {
			data.put(a);
		}
		server.reply("listUserApps", new JSONObject().put("result", new JSONObject().put("data", data)).toString());
	}

	private AppCenterActivity open() throws Exception {
		int before = server.count("listUserApps");
		AppCenterActivity a = Robolectric.buildActivity(AppCenterActivity.class).setup().get();
		server.await("listUserApps", before + 1);
		return a;
	}

	private static View row(AppCenterActivity a, int i) {
		ListView lv = (ListView) a.findViewById(R.id.application_list);
		return lv.getAdapter().getView(i, null, lv);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The row's status: the add button, or the status text. */
	private static String state(View row) {
		if (row.findViewById(R.id.btn_add).getVisibility() == View.VISIBLE) {
			return "添加";
		}
		return text(row, R.id.tv_type);
	}

	@Test
	public void appsAreListedWithTheUsersStatusAndKeptForTheNextOpen() throws Exception {
		AppCenterActivity a = open();
		JSONObject p = server.params("searchIncrementalAppInfos");
		assertEquals("7", p.getString("userId"));
		assertEquals(-1, p.getLong("updateTime"));
		assertEquals(50, p.getInt("step"));
		assertEquals(1, p.getInt("upOrdown"));
		p = server.params("listUserApps");
		assertEquals("7", p.getString("userId"));
		assertEquals("7", p.getString("searchUserId"));
		assertTrue(server.paths.contains("/qx/rpc/appcenter"));

		assertEquals("应用中心", text(a.getWindow().getDecorView(), R.id.actionbar_title));
		assertEquals(View.GONE, a.findViewById(R.id.ll_null).getVisibility());
		assertEquals(3, ((ListView) a.findViewById(R.id.application_list)).getAdapter().getCount());
		assertEquals("CRM", text(row(a, 0), R.id.tv_app_name));
		assertEquals("客户管理", text(row(a, 0), R.id.tv_app_body));
		assertEquals("已添加", state(row(a, 0)));
		assertEquals("未授权", state(row(a, 1)));
		assertEquals("添加", state(row(a, 2)));

		// The next open shows the kept apps before the server answers (here: held back, then a
		// failure).
		final ServerSocket held = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		Constant.APP_URL = "http://127.0.0.1:" + held.getLocalPort() + "/qx/rpc/appcenter";
		AppCenterActivity again = Robolectric.buildActivity(AppCenterActivity.class).setup().get();
		assertEquals(3, ((ListView) again.findViewById(R.id.application_list)).getAdapter().getCount());
		assertEquals("考勤", text(row(again, 2), R.id.tv_app_name));
		assertEquals("已添加", state(row(again, 0)));
		assertEquals("添加", state(row(again, 2)));
		Socket request = held.accept();
		request.getOutputStream().write("HTTP/1.1 500 Busy\r\nContent-Length: 4\r\nConnection: close\r\n\r\nBusy"
				.getBytes("UTF-8"));
		request.close();
		held.close();
		// The refresh then fails: the user is told.
		final String error = RuntimeEnvironment.getApplication().getString(R.string.network_error);
		RpcServer.until(new Callable<Boolean>() {
			public Boolean call() {
				return error.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void addingAnAppMarksItAddedAndAFailureSaysSo() throws Exception {
		AppCenterActivity a = open();
		server.reply("addUserApps", "{\"result\":{\"message\":\"ok\"}}");
		userApps(status(1, "1"), status(300, "1"));
		row(a, 2).findViewById(R.id.btn_add).performClick();
		server.await("listUserApps", 2);
		JSONObject p = server.params("addUserApps");
		assertEquals("7", p.getString("userId"));
		assertEquals(300, p.getJSONArray("appIds").getLong(0));
		assertEquals("已添加", state(row(a, 2)));

		userApps(status(1, "1"), status(2, "0"));
		AppCenterActivity b = open();
		Constant.APP_URL = "http://127.0.0.1:1/qx/rpc/appcenter";
		row(b, 1).findViewById(R.id.btn_add).performClick();
		RpcServer.until(new Callable<Boolean>() {
			public Boolean call() {
				return "添加应用失败".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void detailAddsAndRemovesTheAppAndTheListFollows() throws Exception {
		AppCenterActivity list = open();
		ListView lv = (ListView) list.findViewById(R.id.application_list);
		lv.performItemClick(row(list, 2), 2, 2);
		ShadowActivity.IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(AppDetailsActivity.class.getName(), open.intent.getComponent().getClassName());
		assertEquals(300L, open.intent.getLongExtra("appId", 0));
		assertEquals(74, open.requestCode);

		server.reply("searchAppInfos", new JSONObject().put("result", new JSONObject().put("data",
				new JSONArray().put(app(300, "考勤", "打卡统计")))).toString());
		AppDetailsActivity d = Robolectric.buildActivity(AppDetailsActivity.class, open.intent).setup().get();
		server.await("listUserApps", 2);
		assertEquals(300, server.params("searchAppInfos").getJSONArray("appIds").getLong(0));
		assertEquals("考勤", text(d.getWindow().getDecorView(), R.id.tv_app_name));
		assertEquals("打卡统计", text(d.getWindow().getDecorView(), R.id.tv_body));
		Button button = (Button) d.findViewById(R.id.btn_add_app);
		assertEquals("添加应用", button.getText().toString());

		server.reply("addUserApps", "{\"result\":{}}");
		userApps(status(1, "1"), status(300, "1"));
		button.performClick();
		server.await("listUserApps", 3);
		assertEquals(300, server.params("addUserApps").getJSONArray("appIds").getLong(0));
		assertEquals("删除应用", button.getText().toString());

		server.reply("deleteUserApps", "{\"result\":{}}");
		userApps(status(1, "1"), status(300, "0"));
		button.performClick();
		server.await("listUserApps", 4);
		assertEquals(300, server.params("deleteUserApps").getJSONArray("appIds").getLong(0));
		assertEquals("添加应用", button.getText().toString());

		// Back in the list, the row shows the stored status.
		userApps(status(1, "1"), status(300, "1"));
		button.performClick();
		server.await("listUserApps", 5);
		shadowOf(list).receiveResult(open.intent, 0, null);
		assertEquals("已添加", state(row(list, 2)));

		// An app not granted to the user cannot be added.
		Intent other = new Intent(RuntimeEnvironment.getApplication(), AppDetailsActivity.class).putExtra("appId", 2L);
		server.reply("searchAppInfos", new JSONObject().put("result", new JSONObject().put("data",
				new JSONArray().put(app(2, "报销", "费用报销")))).toString());
		AppDetailsActivity none = Robolectric.buildActivity(AppDetailsActivity.class, other).setup().get();
		server.await("listUserApps", 6);
		Button noButton = (Button) none.findViewById(R.id.btn_add_app);
		assertEquals("此应用暂未授权", noButton.getText().toString());
		int adds = server.count("addUserApps"), deletes = server.count("deleteUserApps");
		noButton.performClick();
		assertEquals(adds, server.count("addUserApps"));
		assertEquals(deletes, server.count("deleteUserApps"));
	}

	@Test
	public void mainOpensTheAppCentreAndTheCircleAndItsPlusMenuTheCrmPageWithTheAccountToken() throws Exception {
		TestSession.imService();
		Main main = Robolectric.buildActivity(Main.class).setup().get();

		// Main's own entries: the app centre, the work circle and the user's own circle.
		main.findViewById(R.id.rlAppQuarebex).performClick();
		assertEquals(AppCenterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.rlGroup).performClick();
		assertEquals(com.quarebex.bchat.Work.WorkGroupActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.rlMyWork).performClick();
		Intent mine = shadowOf(main).getNextStartedActivity();
		assertEquals(com.quarebex.bchat.Work.WorkGroupActivity.class.getName(), mine.getComponent().getClassName());
		assertEquals(7, mine.getIntExtra("trgetUserId", 0));

		((CheckBox) main.findViewById(R.id.cbShowMenu)).setChecked(true);
		server.await("listUserApps", 1);
		// CRM (app 1) is in use ("1"): the entry shows.
		assertEquals(View.VISIBLE, main.findViewById(R.id.llCrm).getVisibility());
		main.findViewById(R.id.llCrm).performClick();
		Intent crm = shadowOf(main).getNextStartedActivity();
		assertEquals(CrmWebView.class.getName(), crm.getComponent().getClassName());

		CrmWebView page = Robolectric.buildActivity(CrmWebView.class, crm).setup().get();
		WebView web = (WebView) page.findViewById(R.id.web_view);
		assertEquals(crm.getStringExtra("URL") + "&quarebex_token=account-7", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());

		// Nobody uses an app with status "1": no CRM entry.
		((CheckBox) main.findViewById(R.id.cbShowMenu)).setChecked(false);
		userApps(status(1, "0"));
		((CheckBox) main.findViewById(R.id.cbShowMenu)).setChecked(true);
		server.await("listUserApps", 2);
		assertEquals(View.INVISIBLE, main.findViewById(R.id.llCrm).getVisibility());
	}
}
