package com.quarebex.bchat.Other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.quarebex.bchat.App;
import com.quarebex.bchat.RpcServer;
import com.quarebex.bchat.TestSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Sharing the app (Setting's 分享 opens Share): what goes to WeChat, QQ and Weibo through ShareSDK,
 * the SMS, and the failure messages. (Contacts' Invite: ContactsScreensTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class ShareAndInviteTest {
	private RpcServer server;

	/** ShareSDK's error when WeChat is not installed (the app looks at the class name only). */
	static class WechatClientNotExistException extends Exception {
	}

	@Before
	public void setUp() throws Exception {
		server = TestSession.start();
		TestSession.login("7", "3", "张三", "v7").result.loginResultInfo.compInviteCode = "Q7K2";
	}

	@After
	public void tearDown() {
		server.stop();
		App.changeDaoMaster(RuntimeEnvironment.getApplication());
	}

	/** Taps the entry that shows this label. */
	private static void tap(Activity a, String label) {
		View v = find(a.getWindow().getDecorView(), label);
		((View) v.getParent()).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View find(View v, String label) {
		if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), label);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	private static Platform.ShareParams last(String platform, int before) {
		List<Platform.ShareParams> shared = ShareSDK.getPlatform(platform).getShared();
		assertEquals(before + 1, shared.size());
		return shared.get(shared.size() - 1);
	}

	private static int count(String platform) {
		return ShareSDK.getPlatform(platform).getShared().size();
	}

	@Test
	public void shareScreenSendsTheDownloadLinkToEachChannel() throws Exception {
		Share share = Robolectric.buildActivity(Share.class).setup().get();

		int n = count("Wechat");
		tap(share, "微信好友");
		Platform.ShareParams p = last("Wechat", n);
		assertEquals(Platform.SHARE_WEBPAGE, p.getShareType());
		assertEquals("云聊", p.getTitle());
		assertEquals("http://www.chatapp.example/download", p.getUrl());
		assertTrue(p.getText().endsWith("下载地址:http://www.chatapp.example/download"));

		n = count("QQ");
		tap(share, "QQ好友");
		p = last("QQ", n);
		assertEquals(Platform.SHARE_TEXT, p.getShareType());
		assertEquals(share.getAPKDownloadUrl(), p.getTitleUrl());
		assertTrue(p.getTitleUrl().contains("code=Q7K2"));

		n = count("SinaWeibo");
		tap(share, "新浪微博");
		assertTrue(last("SinaWeibo", n).getText().contains("http://www.chatapp.example/download"));

		tap(share, "短信");
		Intent sms = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").endsWith("下载地址:http://www.chatapp.example/download"));
	}

	@Test
	public void failedShareSaysWhy() throws Exception {
		Share share = Robolectric.buildActivity(Share.class).setup().get();
		Platform wechat = ShareSDK.getPlatform("Wechat");
		share.onError(wechat, 9, new WechatClientNotExistException());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("目前您的微信版本过低或未安装微信，需要安装微信才能使用", ShadowToast.getTextOfLatestToast());
		share.onError(wechat, 9, new RuntimeException("timeout"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
	}
}
