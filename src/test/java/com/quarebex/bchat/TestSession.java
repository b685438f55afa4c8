package com.quarebex.bchat;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.androidquery.callback.AbstractAjaxCallback;
import com.quarebex.bchat.Login.CheckIn;
import com.quarebex.bchat.Login.CreateCompany;
import com.quarebex.bchat.Login.Register;
import com.quarebex.bchat.Login.RegisterNamePwd;
import com.quarebex.bchat.SeiviceReturn.ReturnUserlogin;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.db.biz.DBAppInfoDtosBiz;
import com.quarebex.bchat.db.biz.DBContactsBiz;
import com.quarebex.bchat.db.biz.DBImGroupInfoEntitybiz;
import com.quarebex.bchat.db.biz.DBImGroupMemberEntitybiz;
import com.quarebex.bchat.db.biz.DBListUserAppsBiz;
import com.quarebex.bchat.db.biz.DBOrganizationBiz;
import com.quarebex.bchat.db.biz.DBTaskDetailBiz;
import com.quarebex.bchat.db.biz.DBTaskTodayBiz;
import com.quarebex.bchat.db.biz.DbActionBiz;
import com.quarebex.bchat.db.biz.DbPicurlEntityBiz;
import com.quarebex.bchat.db.biz.DbTaskBiz;
import com.quarebex.bchat.db.biz.DbTaskCommentsEntityBiz;
import com.quarebex.bchat.db.biz.DbTaskPictureBiz;
import com.quarebex.bchat.db.biz.DbTaskScheduleBiz;
import com.quarebex.bchat.db.biz.DbTaskTypeBiz;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

/**
 * Test support: the state that logging in leaves behind (CheckIn's autoLoginResult), for tests
 * that open a screen after the login: the app's servers on a loopback {@link RpcServer}, the user
 * of the login reply, and contacts in the app's own database.
 */
public class TestSession {

	public static App app() {
		return (App) RuntimeEnvironment.getApplication();
	}

	/** Points Constant's server settings (FORCEUP_URL too) at a server on this machine. */
	public static void pointAppAt(String u) {
		Constant.URL = u;
		Constant.BASE_URL = u + "/service/jsonRpcServlet";
		Constant.TASK_URL = u + "/qx/rpc/task";
		Constant.COM_URL = u + "/qx/rpc/common";
		Constant.Sign_URL = u + "/qx/rpc/sign";
		Constant.UPLOAD_URL = u + "/qx/rpc/upload";
		Constant.APP_URL = u + "/qx/rpc/appcenter";
		Constant.FTP_URL = u + "/service/phoneFileUpload";
		Constant.FORCEUP_URL = u + "/directory-service/login";
	}

	/**
	 * A device with no database open: the database helpers keep the context and session they were
	 * first given (an earlier test's), so each test starts from none.
	 */
	public static void freshData() throws Exception {
		Class<?>[] helpers = { DBAppInfoDtosBiz.class, DBContactsBiz.class, DBImGroupInfoEntitybiz.class, DBImGroupMemberEntitybiz.class, DBListUserAppsBiz.class, DBOrganizationBiz.class, DBTaskDetailBiz.class, DBTaskTodayBiz.class, DbActionBiz.class, DbPicurlEntityBiz.class, DbTaskBiz.class, DbTaskCommentsEntityBiz.class, DbTaskPictureBiz.class, DbTaskScheduleBiz.class, DbTaskTypeBiz.class };
		for (Class<?> biz : helpers) {
			for (Field field : biz.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
						&& (field.getType() == biz || Context.class.isAssignableFrom(field.getType()))) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		App.changeDaoMaster(RuntimeEnvironment.getApplication());
	}

	/** The backend stand-in (stubs/backend) with its seed data, the app's servers pointed at it. */
	public static Backend backend() throws Exception {
		freshData();
		Backend backend = Backend.start();
		pointAppAt(backend.url());
		return backend;
	}

	/**
	 * Logs in through CheckIn's form (as QuitActivity reopens it) with a phone and password, and
	 * returns the screen the login opens, started as Android would (Main for a member of a
	 * company), with the IM service bound.
	 */
	public static Activity logIn(String phone, String password) throws Exception {
		final CheckIn checkIn = loginForm();
		((EditText) checkIn.findViewById(R.id.login_editText1)).setText(phone);
		((EditText) checkIn.findViewById(R.id.login_editText2)).setText(password);
		// The screen to take is the one this login starts (Android's started list is the app's).
		shadowOf(app()).clearNextStartedActivities();
		checkIn.findViewById(R.id.button1).performClick();
		RpcServer.until(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(checkIn).peekNextStartedActivity() != null;
			}
		});
		Intent next = shadowOf(checkIn).getNextStartedActivity();
		if (next.getComponent().getClassName().equals(Main.class.getName())) {
			imService();
		}
		Activity opened = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		settle();
		return opened;
	}

	/**
	 * Registers a new user from the login form (phone, the SMS code the backend sent, name and
	 * password) and returns the screen registering opens: CreateCompany, to join or create one.
	 */
	public static CreateCompany register(Backend backend, String phone, String name, String password)
			throws Exception {
		CheckIn form = loginForm();
		form.findViewById(R.id.button3).performClick();
		Register register = open(form, Register.class);
		((EditText) register.findViewById(R.id.editText1)).setText(phone);
		register.findViewById(R.id.verify_button4).performClick();
		settle();
		((EditText) register.findViewById(R.id.sendverify_editText1))
				.setText(backend.find("codes", "phone", phone).optString("code"));
		register.findViewById(R.id.button1).performClick();
		RegisterNamePwd namePwd = open(register, RegisterNamePwd.class);
		((EditText) namePwd.findViewById(R.id.setname_editText1)).setText(name);
		((EditText) namePwd.findViewById(R.id.password_editText1)).setText(password);
		namePwd.findViewById(R.id.button1).performClick();
		settle();
		return open(namePwd, CreateCompany.class);
	}

	/** CheckIn's login form, as QuitActivity reopens it ("recheckin"), with its update check answered. */
	public static CheckIn loginForm() throws Exception {
		// What QuitActivity saves before it reopens the form: no auto-login with saved credentials.
		app().getSharedPreferences(app().checkServiceData("currentMode"), 0).edit()
				.putString("currentMode", "recheckin").commit();
		Intent form = new Intent(app(), CheckIn.class).putExtra("curentPage", "recheckin");
		CheckIn checkIn = Robolectric.buildActivity(CheckIn.class, form).setup().get();
		settle();
		return checkIn;
	}

	/** Opens the screen that an activity started last, as Android would, and lets its requests answer. */
	public static <T extends Activity> T open(Activity from, Class<T> type) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (!next.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("started " + next.getComponent().getClassName() + ", not " + type.getName());
		}
		T opened = Robolectric.buildActivity(type, next).setup().get();
		settle();
		return opened;
	}

	/** Waits until no request is under way and the main looper has run their callbacks. */
	public static void settle() throws Exception {
		Callable<Boolean> idle = new Callable<Boolean>() {
			public Boolean call() {
				return AbstractAjaxCallback.getActiveCount() == 0;
			}
		};
		for (int i = 0; i < 5; i++) {
			Thread.sleep(30);
			RpcServer.until(idle);
		}
	}

	/** What CheckIn does before any other screen may start; servers pointed at this machine. */
	public static RpcServer start() throws Exception {
		ParentActivity.alive = new Object();
		RpcServer server = new RpcServer();
		server.pointAppAt();
		return server;
	}

	/** Logs in user userId of company companyId, as the login reply would. */
	public static ReturnUserlogin login(String userId, String companyId, String name, String voipAccount) {
		ReturnUserlogin login = new ReturnUserlogin();
		ReturnUserlogin.Result.LoginResultInfo info = login.result.loginResultInfo;
		info.userId = userId;
		info.companyId = companyId;
		info.companyName = "company" + companyId;
		info.userName = name;
		info.phone = "1380000" + userId;
		info.tokenId = "token-" + userId;
		info.accountToken = "account-" + userId;
		info.applyStatus = "2";
		info.imSubaccountInfo.voipAccount = voipAccount;
		Constant.DATABASE_NAME = userId + "_" + companyId;
		app().setUserInfo(login);
		app().IsLogin = true;
		return login;
	}

	/** A colleague in the contacts table. */
	public static DBContactsEntity contact(long friendId, String name, String voipAccount, long departmentId,
			String departmentName) {
		DBContactsEntity c = new DBContactsEntity(friendId);
		c.setUserId(friendId);
		c.setUserName(name);
		c.setUserAlias(name);
		c.setFriendName(name);
		c.setVoipAccount(voipAccount);
		c.setPhone("1390000" + friendId);
		c.setDepartmentId(departmentId);
		c.setDepartmentName(departmentName);
		c.setIsDelete("0");
		c.setRoleId("0");
		DBContactsBiz.getInstance(app()).saveData(c);
		return c;
	}

	/**
	 * Starts the IM service as Android would for a bindService call and lets it log in; later
	 * bindService calls for CService (Main, the chat screens) are connected to it.
	 */
	public static CService imService() {
		CService service = Robolectric.buildService(CService.class).create().get();
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), CService.class),
				service.onBind(new Intent(app(), CService.class)));
		// As on Android, unbinding does not report a disconnection (only a dying service does).
		shadowOf(app()).setUnbindServiceCallsOnServiceDisconnected(false);
		shadowOf(Looper.getMainLooper()).idle();
		return service;
	}
}
