package com.quarebex.bchat;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.quarebex.bchat.SeiviceReturn.ReturnUserlogin;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.db.biz.DBContactsBiz;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test support: the state that logging in leaves behind (CheckIn's autoLoginResult), for tests
 * that open a screen after the login: the app's servers on a loopback {@link RpcServer}, the user
 * of the login reply, and contacts in the app's own database.
 */
public class TestSession {

	public static App app() {
		return (App) RuntimeEnvironment.getApplication();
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
