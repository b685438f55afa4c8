/*
 * Stand-in for com.yuntongxun.ecsdk.ECDevice of the Yuntongxun (CCP) ECSDK, the IM cloud client
 * (closed, not served). The cloud is in-process: initial and login succeed for the account given,
 * and once logged in getECChatManager / getECGroupManager hand out the chat and group managers
 * (null before, as the SDK does when it is not ready). Callbacks come on the main thread, after
 * the call returns. At login the account gets, through the receive listener, the messages kept for
 * it (ECChatManager); a test delivers what else arrives through getOnChatReceiveListener().
 */
package com.yuntongxun.ecsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ECDevice {

	public interface InitListener {
		void onInitialized();

		void onError(Exception exception);
	}

	public interface OnLogoutListener {
		void onLogout();
	}

	public enum ECConnectState {
		CONNECTING, CONNECT_SUCCESS, CONNECT_FAILED
	}

	public interface OnECDeviceConnectListener {
		void onConnectState(ECConnectState state, ECError error);
	}

	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	private static boolean sInitialized;
	private static String sUserId;
	private static OnChatReceiveListener sChatReceiveListener;
	private static OnECDeviceConnectListener sConnectListener;
	private static ECChatManager sChatManager;
	private static ECGroupManager sGroupManager;

	static void post(Runnable runnable) {
		sHandler.post(runnable);
	}

	/** The logged-in account, or null. */
	static synchronized String currentUser() {
		return sUserId;
	}

	/** The SDK starts its engine with the context; the in-process cloud needs nothing of it. */
	public static void initial(Context context, final InitListener listener) {
		synchronized (ECDevice.class) {
			sInitialized = true;
		}
		if (listener != null) {
			post(new Runnable() {
				@Override
				public void run() {
					listener.onInitialized();
				}
			});
		}
	}

	public static synchronized boolean isInitialized() {
		return sInitialized;
	}

	public static synchronized void setOnChatReceiveListener(OnChatReceiveListener listener) {
		sChatReceiveListener = listener;
	}

	/** The listener the IM service registered: the cloud delivers through it, and so may a test. */
	public static synchronized OnChatReceiveListener getOnChatReceiveListener() {
		return sChatReceiveListener;
	}

	public static synchronized void setOnDeviceConnectListener(OnECDeviceConnectListener listener) {
		sConnectListener = listener;
	}

	/**
	 * Logs the account in; the connect listener then reports CONNECT_SUCCESS, and the receive
	 * listener gets the messages kept for the account.
	 */
	public static void login(ECInitParams params) {
		final OnECDeviceConnectListener listener;
		synchronized (ECDevice.class) {
			if (!sInitialized) {
				throw new IllegalStateException("ECDevice.login before ECDevice.initial");
			}
			if (params == null || !params.validate()) {
				throw new IllegalArgumentException("ECDevice.login: no account given");
			}
			sUserId = params.getUserid();
			sChatManager = new ECChatManager();
			sGroupManager = new ECGroupManager();
			listener = sConnectListener;
		}
		if (listener != null) {
			post(new Runnable() {
				@Override
				public void run() {
					listener.onConnectState(ECConnectState.CONNECT_SUCCESS, new ECError(ECError.SUCCESS, "connected"));
				}
			});
		}
		ECChatManager.deliver();
	}

	public static synchronized ECChatManager getECChatManager() {
		return sChatManager;
	}

	public static synchronized ECGroupManager getECGroupManager() {
		return sGroupManager;
	}

	public static void logout(final OnLogoutListener listener) {
		synchronized (ECDevice.class) {
			if (sChatManager != null) {
				sChatManager.cancelVoiceRecording();
			}
			sUserId = null;
			sChatManager = null;
			sGroupManager = null;
		}
		if (listener != null) {
			post(new Runnable() {
				@Override
				public void run() {
					listener.onLogout();
				}
			});
		}
	}

	/** Releases the SDK: logged out, listeners dropped. The cloud keeps its groups. */
	public static void unInitial() {
		synchronized (ECDevice.class) {
			if (sChatManager != null) {
				sChatManager.cancelVoiceRecording();
			}
			sUserId = null;
			sChatManager = null;
			sGroupManager = null;
			sChatReceiveListener = null;
			sConnectListener = null;
			sInitialized = false;
		}
	}
}
