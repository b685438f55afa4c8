/*
 * Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK, closed SDK of mob.com), written from the
 * calls in Other/ShareActivity and Login/Invite. No network and no app key: getPlatform hands out
 * one Platform per name; a Platform keeps what it was asked to share and reports completion
 * through its listener.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {

	private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

	/** The real SDK reads its app keys here; the stand-in has nothing to set up. */
	public static void initSDK(Context context) {
	}

	/** The platform of this name ("Wechat", "QQ", "SinaWeibo", "ShortMessage"...), one instance per name. */
	public static synchronized Platform getPlatform(String name) {
		Platform platform = platforms.get(name);
		if (platform == null) {
			platform = new Platform(name);
			platforms.put(name, platform);
		}
		return platform;
	}
}
