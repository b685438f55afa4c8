package com.quarebex.bchat.Message;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.quarebex.bchat.App;
import com.quarebex.bchat.HttpController.ContactsController;
import com.quarebex.bchat.Message.InitSdk.HelpnNoticeUtil;
import com.quarebex.bchat.Message.InitSdk.IMChattingHelper;
import com.quarebex.bchat.Other.Setting;
import com.quarebex.bchat.QuitActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.TestSession;
import com.quarebex.bchat.sqlite.CCPSqliteManager;
import com.quarebex.bchat.utils.Utils;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECGroupManager;

import org.json.JSONObject;

import backend.Backend;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Test support for the contacts and IM tests: the backend with the seed members' IM accounts,
 * a colleague's requests from another device, and the singletons that keep a context, a
 * database or the IM login between tests dropped.
 */
public class ImFixture {
	/** The backend stand-in with its seed, after {@link #reset()}. */
	public static Backend backend() throws Exception {
		reset();
		return TestSession.backend();
	}

	/** The IM account of a seed member (digits, as the IM cloud gives them). */
	public static String voip(long userId) {
		return "800000000" + userId;
	}

	/**
	 * A request of a seed member from another device: logs in with the phone and password, then
	 * posts the method in that session; returns the reply's result.
	 */
	public static JSONObject call(Backend backend, String phone, String password, String method, JSONObject params)
			throws Exception {
		JSONObject login = post(backend, "user.loginv13",
				new JSONObject().put("username", phone).put("password", password).put("type", "android"), null);
		String auth = login.getJSONObject("loginResultInfo").getJSONObject("userConfigInfos").getString("tokenId");
		return post(backend, method, params, auth);
	}

	private static JSONObject post(Backend backend, String method, JSONObject params, String auth) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + "/service/jsonRpcServlet").openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		c.setRequestProperty("Content-Type", "application/json");
		JSONObject envelope = new JSONObject().put("jsonrpc", "2.0").put("id", "1").put("method", method)
				.put("params", params).put("auth", auth == null ? JSONObject.NULL : auth);
		OutputStream out = c.getOutputStream();
		out.write(envelope.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		return new JSONObject(buf.toString("UTF-8")).getJSONObject("result");
	}

	/** Logs out from Main (设置 → 退出 → 重新登录) and in through the form as another member. */
	public static Activity logOutAndIn(Activity main, String phone, String password) throws Exception {
		logOut(main);
		return TestSession.logIn(phone, password);
	}

	/** Logs out from Main: 设置 → 退出 → 重新登录. */
	public static void logOut(Activity main) throws Exception {
		main.findViewById(R.id.rlSetting).performClick();
		Setting setting = TestSession.open(main, Setting.class);
		setting.onClickExit(null); // the layout's exit row
		TestSession.open(setting, QuitActivity.class).findViewById(R.id.quit_user_online_recheckin_btn).performClick();
		TestSession.settle();
	}

	/** Drops what a previous test left in static fields (databases, contexts, the IM login). */
	public static void reset() throws Exception {
		App app = TestSession.app();
		App.changeDaoMaster(app);
		CCPSqliteManager.getInstance().destroy();
		ECDevice.unInitial();
		// The stand-in cloud keeps its groups and undelivered messages for the life of the process:
		// each test starts empty.
		for (Field kept : new Field[] { ECGroupManager.class.getDeclaredField("sGroups"),
				ECChatManager.class.getDeclaredField("sKept") }) {
			kept.setAccessible(true);
			((Map<?, ?>) kept.get(null)).clear();
		}
		clear(ContactsController.class, "instance");
		clear(IMChattingHelper.class, "sInstance");
		clear(IMChattingHelper.class, "context");
		clear(HelpnNoticeUtil.class, "sInstance");
		clear(HelpnNoticeUtil.class, "context");
		noRecentClick();
	}

	/** Utils.onFastClick refuses a second tap within a second: a user's next tap comes later. */
	public static void noRecentClick() throws Exception {
		Field click = Utils.class.getDeclaredField("lastClickTime");
		click.setAccessible(true);
		click.setLong(null, 0L);
	}

	private static void clear(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, null);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
