/*
 * Stand-in for the Umeng push SDK's com.umeng.message.UmengNotificationClickHandler (closed SDK,
 * not served here): the app overrides dealWithCustomAction; the base one does nothing.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

	public void dealWithCustomAction(Context context, UMessage msg) {
	}
}
