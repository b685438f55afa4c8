/*
 * Groups app-wide helpers behind one lazily created instance that holds a Context. clearData
 * cancels the notification, stops CService, destroys the SQLite manager and removes the schedule
 * and task draft caches. The other methods validate a login reply or write string values to
 * SharedPreferences.
 */
package com.quarebex.bchat.Other;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.quarebex.bchat.App;
import com.quarebex.bchat.CService;
import com.quarebex.bchat.SeiviceReturn.ReturnUserlogin;
import com.quarebex.bchat.Work.draft.NewScheduleCache;
import com.quarebex.bchat.Work.draft.NewTaskCache;
import com.quarebex.bchat.sqlite.CCPSqliteManager;

public class ControllerHelper {

	private Context mContext;

	private static  ControllerHelper instance;
	/**
	 * Only the first caller's context is kept; contexts passed on later calls are ignored.
	 */
	public static ControllerHelper getInstance(Context context){
		if (instance == null) {
			instance = new ControllerHelper(context);
		}
		return instance;
	}
	public ControllerHelper(Context context) {
		mContext = context;
	}

	public void clearData() {
		App.getInstance().cancelNotification();
		Intent i = new Intent();
		i.setClass(mContext, CService.class);
		mContext.stopService(i);
		CCPSqliteManager.getInstance().destroy();
		NewScheduleCache.removeCache();
		NewTaskCache.removeCache(mContext);
	}

	/**
	 * Returns true only when companyId, userId and voipAccount are all non-empty; login and its
	 * nested objects must be non-null.
	 */
	public boolean CheckLogin(ReturnUserlogin login) {
		if (!TextUtils.isEmpty(login.result.loginResultInfo.companyId)
				&& !TextUtils.isEmpty(login.result.loginResultInfo.userId)
				&& !TextUtils
						.isEmpty(login.result.loginResultInfo.imSubaccountInfo.voipAccount)) {
			return true;
		} else {
			return false;
		}
	}

	public void SaveCompanyId(String where, String Data) {
		// 存到本地
		SharedPreferences.Editor sharedatab = mContext.getSharedPreferences(where,
				Context.MODE_PRIVATE).edit();
		sharedatab.putString(where, Data);
		sharedatab.commit();
	}
	/**
	 * 存储获取的数据到文件
	 * 
	 * @param where
	 *            接口名
	 * @param Data
	 *            接口返回参数
	 */
	public void SaveServiceData(String where, String Data) {
		// checkServiceData(where) picks the file name and where stays the key; commit writes
		// synchronously.
		SharedPreferences.Editor sharedatab = mContext.getSharedPreferences(
				App.getInstance().checkServiceData(where),
				Context.MODE_PRIVATE).edit();
		sharedatab.putString(where, Data);
		sharedatab.commit();
	}
	
}
