/*
 * Stand-in for the Umeng push SDK's com.umeng.message.UmengMessageHandler (closed SDK, not served
 * here): the app overrides both methods; the base ones do nothing (custom message ignored, no
 * notification of its own).
 */
package com.umeng.message;

import android.app.Notification;
import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

	public void dealWithCustomMessage(Context context, UMessage msg) {
	}

	public Notification getNotification(Context context, UMessage msg) {
		return null;
	}
}
