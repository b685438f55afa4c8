/*
 * Static wrapper over one private SharedPreferences file, looked up again on each call; writes use
 * commit(), so they finish on the calling thread, and reads fall back to a default when the key
 * holds another type.
 */
package com.quarebex.bchat.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.quarebex.bchat.App;

/**
 * 全局的简单键值存储 (默认的 SharedPreferences 文件)。
 * 没有初始化方法: Context 取自 App.getInstance()。
 */
public class PreferenceUtil {

	private static final String PREFERENCE_NAME = "quarebex_preference";

	private static SharedPreferences getPreferences() {
		return App.getInstance().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static void putInt(String key, int value) {
		getPreferences().edit().putInt(key, value).commit();
	}

	/**
	 * @return 保存的值, 没有时为 0
	 */
	public static int getInt(String key) {
		return getInt(key, 0);
	}

	public static int getInt(String key, int defValue) {
		try {
			// ClassCastException comes from a key stored with another type, e.g. putString then
			// getInt, so the default is returned.
			return getPreferences().getInt(key, defValue);
		} catch (ClassCastException e) {
			return defValue;
		}
	}

	public static void putString(String key, String value) {
		getPreferences().edit().putString(key, value).commit();
	}

	/**
	 * @return 保存的值, 没有时为 ""
	 */
	public static String getString(String key) {
		try {
			return getPreferences().getString(key, "");
		} catch (ClassCastException e) {
			return "";
		}
	}

	/**
	 * 删除一个键 (任意类型的值)
	 */
	public static void removeString(String key) {
		getPreferences().edit().remove(key).commit();
	}
}
