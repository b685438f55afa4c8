/*
 * Stand-in for the Umeng push SDK's com.umeng.message.PushAgent (closed SDK, not served here).
 * No push server is reached: there is no device token unless a test sets one with
 * setTestDeviceToken; enable(callback) answers on the main thread with that token (null when
 * none). The handlers the app sets are kept. Members as App, Main, CheckIn, CorChange and the
 * controllers call them.
 */
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PushAgent {

	private static PushAgent instance;
	private static String deviceToken;

	private boolean enabled;
	private UmengMessageHandler messageHandler;
	private UmengNotificationClickHandler notificationClickHandler;
	private boolean mergeNotification = true;

	private PushAgent() {
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	/** Test hook: the device token that registration gives from now on (null for none). */
	public static synchronized void setTestDeviceToken(String token) {
		deviceToken = token;
	}

	public void enable() {
		enabled = true;
	}

	public void enable(final IUmengRegisterCallback callback) {
		enabled = true;
		if (callback == null) {
			return;
		}
		final String token = deviceToken;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onRegistered(token);
			}
		});
	}

	public void disable() {
		enabled = false;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/** The device token, or "" while there is none (as the SDK answers before registering). */
	public String getRegistrationId() {
		String token = deviceToken;
		return token == null ? "" : token;
	}

	public void setMessageHandler(UmengMessageHandler handler) {
		this.messageHandler = handler;
	}

	public UmengMessageHandler getMessageHandler() {
		return messageHandler;
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		this.notificationClickHandler = handler;
	}

	public UmengNotificationClickHandler getNotificationClickHandler() {
		return notificationClickHandler;
	}

	public void setMergeNotificaiton(boolean merge) {
		this.mergeNotification = merge;
	}

	public void onAppStart() {
	}
}
