/*
 * Reads, writes and removes single string values in private SharedPreferences files. Each file's
 * name comes from App.checkServiceData applied to the key. The same key picks the file and names
 * the entry, and each write commits synchronously.
 */
package com.quarebex.bchat.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.quarebex.bchat.App;

public class SharedUtil
{
	
	public static App app = null;
	public static SharedPreferences mPrefs = null;
	/**
	 * 获取SharedPreference 的实例
	 * 
	 * @param context
	 *            调用者的引用
	 * @param where
	 *            经 checkServiceData 处理后作为文件名字
	 * @return SharedPreferences 返回的实例
	 */
	public static SharedPreferences getInstance(Context context, String where)
	{

		if (app == null)
			app = (App) context.getApplicationContext();

		// The App is cached on the first call. mPrefs is overwritten each time, so it holds
		// whichever file was opened last.
		mPrefs = context.getSharedPreferences(app.checkServiceData(where), Context.MODE_PRIVATE);
		return mPrefs;
	}
	public static void SaveServiceData(Context context, String key,String Data) {

		SharedPreferences.Editor sharedatab = SharedUtil.getInstance(context, key).edit();

		sharedatab.putString(key, Data);
		sharedatab.commit();

	}

	public static void DeleteServiceData(Context context, String key) {

		SharedPreferences.Editor sharedatab = SharedUtil.getInstance(context, key).edit();

		sharedatab.remove(key);
		sharedatab.commit();

	}

	public static String GetServiceData(Context context, String key) {

		String Data = "";

		SharedPreferences shared = SharedUtil.getInstance(context, key);

		// Absent keys yield null, not the empty string set above.
		Data = shared.getString(key, null);

		return Data;
	}

}
