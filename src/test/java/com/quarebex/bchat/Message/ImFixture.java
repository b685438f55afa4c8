package com.quarebex.bchat.Message;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.quarebex.bchat.App;
import com.quarebex.bchat.CService;
import com.quarebex.bchat.HttpController.ContactsController;
import com.quarebex.bchat.Message.InitSdk.HelpnNoticeUtil;
import com.quarebex.bchat.Message.InitSdk.IMChattingHelper;
import com.quarebex.bchat.TestSession;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.db.biz.DBContactsBiz;
import com.quarebex.bchat.sqlite.CCPSqliteManager;
import com.quarebex.bchat.utils.Utils;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECGroupManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Test support for the contacts and IM tests: the singletons that keep a context or a database
 * between tests are dropped, and the IM service (CService) is made bindable the way Android
 * binds it, so screens that bind it get the real service, logged in to the ECSDK stand-in.
 */
public class ImFixture {
	public static final String ME_VOIP = "80000000001";

	/** Drops what a previous test left in static fields (databases, contexts, the IM login). */
	public static void reset() throws Exception {
		App app = TestSession.app();
		App.changeDaoMaster(app);
		CCPSqliteManager.getInstance().destroy();
		ECDevice.unInitial();
		// The stand-in cloud keeps its groups for the life of the process: each test starts empty.
		Field groups = ECGroupManager.class.getDeclaredField("sGroups");
		groups.setAccessible(true);
		((Map<?, ?>) groups.get(null)).clear();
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

	/**
	 * A colleague (an employee: role 2) in the contacts table, with the avatar URL the server
	 * gives every user.
	 */
	public static void contact(long friendId, String name, String voip, long departmentId, String departmentName) {
		DBContactsEntity c = TestSession.contact(friendId, name, voip, departmentId, departmentName);
		c.setIconUrl("http://img.example/u" + friendId + ".png");
		c.setRoleId("2");
		DBContactsBiz.getInstance(TestSession.app()).saveData(c);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
