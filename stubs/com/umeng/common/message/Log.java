/*
 * Stand-in for the Umeng SDK's com.umeng.common.message.Log (closed SDK, not served here): writes
 * to android.util.Log.
 */
package com.umeng.common.message;

public class Log {

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
