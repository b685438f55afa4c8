/*
 * Stand-in for com.mob.tools.utils.UIHandler (MobTools, shipped with ShareSDK; closed): hands a
 * Message to a Handler.Callback on the main (UI) thread.
 */
package com.mob.tools.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class UIHandler {

	public static boolean sendMessage(Message msg, Handler.Callback callback) {
		return new Handler(Looper.getMainLooper(), callback).sendMessage(msg);
	}
}
