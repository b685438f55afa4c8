/*
 * Robolectric tests that drive the app centre, the CRM entry of Main's "+" menu, the
 * customer-service page and the share screen through their views, against the backend that
 * TestSession supplies for each test. Each test logs in as a seed member through ReleaseNewTest,
 * opens screens by clicking views and picks up the started activity with TestSession.open. It runs
 * the pending work with settle or idle before it reads any state. The helpers read list rows
 * through the adapter, find entries by their label and count what ShareSDK recorded for each
 * platform.
 */
package com.quarebex.bchat.Other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Main;
import com.quarebex.bchat.R;
import com.quarebex.bchat.RpcServer;
import com.quarebex.bchat.TestSession;
import com.quarebex.bchat.Work.ReleaseNewTest;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * The app centre (Main's rlAppQuarebex): the catalogue with the user's grants, adding an app in
 * the list, the detail screen that adds and removes one; the CRM entry of Main's "+" menu once CRM
 * is added, and the customer-service page; sharing the app (Setting's 分享).
 */
@RunWith(RobolectricTestRunner.class)
public class AppCenterActivityTest {
	/**
	 * Kept between setUp and tearDown so that the backend used by the test is the one stopped
	 * afterwards.
	 */
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestSession.backend();
	}

	@After
	public void tearDown() throws Exception {
		backend.stop();
		// Runs after the backend is stopped, so each test begins from ReleaseNewTest's clean
		// state.
		ReleaseNewTest.cleanUp();
	}

	/**
	 * Each call clicks the entry again and returns a new AppCenterActivity, which is why the final
	 * check in the first test reads what was stored rather than what is still on screen.
	 */
	private static AppCenterActivity appCentre(Main main) throws Exception {
		main.findViewById(R.id.rlAppQuarebex).performClick();
		return TestSession.open(main, AppCenterActivity.class);
	}

	private static View row(AppCenterActivity a, int i) {
		ListView lv = (ListView) a.findViewById(R.id.application_list);
		// A null convertView makes the adapter build a fresh row from its current data, so a row
		// taken before a click goes stale; the tests call row() again after every settle.
		return lv.getAdapter().getView(i, null, lv);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The row's status: the add button, or the status text. */
	private static String state(View row) {
		// A visible add button means the app is not yet added; otherwise the row shows its status
		// text, such as 已添加 or 未授权.
		if (row.findViewById(R.id.btn_add).getVisibility() == View.VISIBLE) {
			return "添加";
		}
		return text(row, R.id.tv_type);
	}

	@Test
	public void theCatalogueShowsTheGrantsAndAppsAreAddedAndRemoved() throws Exception {
		Main main = ReleaseNewTest.logIn(ReleaseNewTest.ZHANG, ReleaseNewTest.ZHANG_PASS);
		AppCenterActivity a = appCentre(main);
		assertEquals("应用中心", text(a.getWindow().getDecorView(), R.id.actionbar_title));
		assertEquals(3, ((ListView) a.findViewById(R.id.application_list)).getAdapter().getCount());
		assertEquals("CRM", text(row(a, 0), R.id.tv_app_name));
		assertEquals("客户关系管理", text(row(a, 0), R.id.tv_app_body));
		// CRM is the company's, 报销 the other department's, 项目看板 张三's department's.
		assertEquals("添加", state(row(a, 0)));
		assertEquals("未授权", state(row(a, 1)));
		assertEquals("添加", state(row(a, 2)));

		// settle lets the add request and its reply finish before the row is read again.
		row(a, 0).findViewById(R.id.btn_add).performClick();
		TestSession.settle();
		assertEquals("已添加", state(row(a, 0)));

		// The detail screen of 项目看板 adds it, then removes it; the list follows.
		ListView lv = (ListView) a.findViewById(R.id.application_list);
		// Position 2 and id 2 open the detail screen for 项目看板.
		lv.performItemClick(row(a, 2), 2, 2);
		AppDetailsActivity d = TestSession.open(a, AppDetailsActivity.class);
		assertEquals("项目看板", text(d.getWindow().getDecorView(), R.id.tv_app_name));
		assertEquals("研发项目进度", text(d.getWindow().getDecorView(), R.id.tv_body));
		Button button = (Button) d.findViewById(R.id.btn_add_app);
		assertEquals("添加应用", button.getText().toString());
		button.performClick();
		TestSession.settle();
		assertEquals("删除应用", button.getText().toString());
		// Hands the detail screen's cancelled result back to the centre, and the assertion after
		// it checks that the row has refreshed to 已添加.
		shadowOf(a).receiveResult(d.getIntent(), Activity.RESULT_CANCELED, null);
		assertEquals("已添加", state(row(a, 2)));
		// The same button now removes the app, and its label switches back.
		button.performClick();
		TestSession.settle();
		assertEquals("添加应用", button.getText().toString());

		// An app not granted to the user cannot be added.
		lv.performItemClick(row(a, 1), 1, 1);
		AppDetailsActivity none = TestSession.open(a, AppDetailsActivity.class);
		assertEquals("此应用暂未授权", ((Button) none.findViewById(R.id.btn_add_app)).getText().toString());

		// The next open shows what was stored.
		AppCenterActivity again = appCentre(main);
		assertEquals("已添加", state(row(again, 0)));
		assertEquals("添加", state(row(again, 2)));
	}

	@Test
	public void aFailedAddSaysSo() throws Exception {
		Main main = ReleaseNewTest.logIn(ReleaseNewTest.ZHANG, ReleaseNewTest.ZHANG_PASS);
		AppCenterActivity a = appCentre(main);
		// Nothing listens on port 1 of the loopback address, so the add request cannot connect;
		// RpcServer.until is given the check for the failure toast.
		Constant.APP_URL = "http://127.0.0.1:1/qx/rpc/appcenter";
		row(a, 0).findViewById(R.id.btn_add).performClick();
		RpcServer.until(new Callable<Boolean>() {
			public Boolean call() {
				return "添加应用失败".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void theCrmEntryComesWithTheAddedCrmAndTheWebPagesOpenWithTheirAddresses() throws Exception {
		Main main = ReleaseNewTest.logIn(ReleaseNewTest.ZHANG, ReleaseNewTest.ZHANG_PASS);
		CheckBox plus = (CheckBox) main.findViewById(R.id.cbShowMenu);
		// Before CRM is added, opening the menu leaves llCrm invisible.
		plus.setChecked(true);
		TestSession.settle();
		assertEquals(View.INVISIBLE, main.findViewById(R.id.llCrm).getVisibility());
		// Unchecking here means the later setChecked(true) is a real change, because a
		// CompoundButton only notifies its listener when the state changes.
		plus.setChecked(false);

		AppCenterActivity a = appCentre(main);
		row(a, 0).findViewById(R.id.btn_add).performClick();
		TestSession.settle();
		plus.setChecked(true);
		TestSession.settle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.llCrm).getVisibility());
		main.findViewById(R.id.llCrm).performClick();
		CrmWebView crm = TestSession.open(main, CrmWebView.class);
		WebView web = (WebView) crm.findViewById(R.id.web_view);
		// The CRM page's address ends with the account token of the logged-in user.
		assertEquals("http://crm.example/c.php?m=Crm&c=Index&&quarebex_token=" + TestSession.app().getUserInfo().result
				.loginResultInfo.accountToken, shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());

		// The customer-service centre.
		main.findViewById(R.id.rlService).performClick();
		WebViewActivity service = TestSession.open(main, WebViewActivity.class);
		assertEquals("客服中心", text(service.getWindow().getDecorView(), R.id.actionbar_title));
		// It opens for the user logged in.
		assertEquals("http://kf.example/kfcenter/index.php?act=index&op=kfcenter&auth_token=" + TestSession.app().AUTH
				+ "&user_id=" + TestSession.app().getAppUserId() + "&company_id="
				+ TestSession.app().getUserInfo().result.loginResultInfo.companyId,
				shadowOf((WebView) service.findViewById(R.id.web_view)).getLastLoadedUrl());
	}

	/** Taps the entry that shows this label. */
	private static void tap(Activity a, String label) {
		// The label's TextView is not the clickable entry, so its parent gets the click; idle then
		// runs what the click posted to the main looper.
		View v = find(a.getWindow().getDecorView(), label);
		((View) v.getParent()).performClick();
		ReleaseNewTest.idle();
	}

	/**
	 * Depth-first in child order. Returns the first TextView whose text equals the label, or null
	 * when no view has that text.
	 */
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
		// Requires exactly one new share since the count was taken, then returns that newest one.
		assertEquals(before + 1, shared.size());
		return shared.get(shared.size() - 1);
	}

	private static int count(String platform) {
		return ShareSDK.getPlatform(platform).getShared().size();
	}

	/** ShareSDK's error when WeChat is not installed (the app looks at the class name only). */
	static class WechatClientNotExistException extends Exception {
	}

	@Test
	public void settingsShareSendsTheDownloadLinkToEachChannelAndAFailureSaysWhy() throws Exception {
		Main main = ReleaseNewTest.logIn(ReleaseNewTest.ZHANG, ReleaseNewTest.ZHANG_PASS);
		main.findViewById(R.id.rlSetting).performClick();
		Setting setting = TestSession.open(main, Setting.class);
		setting.findViewById(R.id.setting_share).performClick();
		Share share = TestSession.open(setting, Share.class);

		// Counting first keeps the assertion true even when the platform already holds shares from
		// earlier tests in the same process.
		int n = count("Wechat");
		tap(share, "微信好友");
		Platform.ShareParams p = last("Wechat", n);
		assertEquals(Platform.SHARE_WEBPAGE, p.getShareType());
		assertEquals("http://www.chatapp.example/download", p.getUrl());
		assertTrue(p.getText().endsWith("下载地址:http://www.chatapp.example/download"));

		n = count("QQ");
		tap(share, "QQ好友");
		p = last("QQ", n);
		assertEquals(Platform.SHARE_TEXT, p.getShareType());
		assertTrue(p.getTitleUrl().contains("code=XH3020"));

		n = count("SinaWeibo");
		tap(share, "新浪微博");
		assertTrue(last("SinaWeibo", n).getText().contains("http://www.chatapp.example/download"));

		// SMS does not go through ShareSDK; it starts an ACTION_VIEW intent carrying the text as
		// sms_body.
		tap(share, "短信");
		Intent sms = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").endsWith("下载地址:http://www.chatapp.example/download"));

		Platform wechat = ShareSDK.getPlatform("Wechat");
		share.onError(wechat, 9, new WechatClientNotExistException());
		ReleaseNewTest.idle();
		assertEquals("目前您的微信版本过低或未安装微信，需要安装微信才能使用", ShadowToast.getTextOfLatestToast());
		// The same error code with a different exception type gives the generic message, so the
		// WeChat-specific text depends on the exception and not on the code.
		share.onError(wechat, 9, new RuntimeException("timeout"));
		ReleaseNewTest.idle();
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
	}
}
