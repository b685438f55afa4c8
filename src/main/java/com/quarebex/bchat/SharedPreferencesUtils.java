/*
 * Wraps one private SharedPreferences file: strings are stored as they are, and objects as Gson
 * JSON under the same kind of keys. Every write uses commit(), so it finishes on the calling
 * thread before returning.
 */
package com.quarebex.bchat;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * 按文件名保存字符串和对象 (对象以 JSON 保存)
 */
public class SharedPreferencesUtils {

	private SharedPreferences mPreferences;
	private Gson mGson = new Gson();

	/**
	 * @param context
	 * @param fileName
	 *            SharedPreferences 文件名
	 */
	public SharedPreferencesUtils(Context context, String fileName) {
		mPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	public void putValue(String key, String value) {
		// commit() writes synchronously, and its success flag is ignored.
		mPreferences.edit().putString(key, value).commit();
	}

	/**
	 * @return 保存的字符串, 没有时为 null
	 */
	public String getValue(String key) {
		return mPreferences.getString(key, null);
	}

	/**
	 * 以 JSON 保存对象; object 为 null 时删除该键
	 */
	public void setObject(String key, Object object) {
		if (object == null) {
			mPreferences.edit().remove(key).commit();
			return;
		}
		mPreferences.edit().putString(key, mGson.toJson(object)).commit();
	}

	/**
	 * @return 保存的对象, 没有或无法解析时为 null
	 */
	public <T> T getObject(String key, Class<T> clazz) {
		// getString throws ClassCastException if the key was stored with a different type, but
		// every writer in this class stores strings.
		String json = mPreferences.getString(key, null);
		if (json == null) {
			return null;
		}
		try {
			// Text that does not match clazz, for example a bare word saved through putValue,
			// throws JsonSyntaxException and yields null; the raw string stays stored.
			return mGson.fromJson(json, clazz);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 清空这个文件的所有数据
	 */
	public void clearData() {
		// Clears only this file's keys, strings and objects alike.
		mPreferences.edit().clear().commit();
	}
}
