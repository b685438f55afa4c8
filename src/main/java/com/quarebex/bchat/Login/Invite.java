/*
 * Lets the user invite colleagues through ShareSDK before entering the main screen. ShareSDK is
 * initialised in onCreate, and the three button handlers either share a download link to Wechat or
 * QQ or send the company invite code by short message. OnNext initialises the local database
 * manager, marks the app as logged in and opens Main.
 */
package com.quarebex.bchat.Login;

import android.os.Bundle;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.androidquery.AQuery;
import com.quarebex.bchat.Main;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.sqlite.CCPSqliteManager;

public class Invite extends ParentActivity{
	@SuppressWarnings("static-access")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_invite);
		((AQuery)aq.id(R.id.actionbar_title)).text("邀请公司同事");
		
		ShareSDK.initSDK(this);
	}
	
	
	/**下一步*/
	public void OnNext(View v){
		CCPSqliteManager.getInstance();
		app.IsLogin = true;
		jump(Main.class);
	}
	
	/** 左上角返回键 */
	public void OnClickTopLeft(View v) {
		finish();
	}


	public void onClick1(View v) {
		showShare("Wechat");
	}

	public void onClick2(View v) {
		showShare("QQ");

	}

	public void onClick3(View v) {
		showShortMessage();
	}
	private void showShare(String platform) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setText("我在使用企信，对我工作效率的提高有帮助很大哦，快点一起来用吧。下载地址:"+getAPKDownloadUrl());
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setUrl(getAPKDownloadUrl());
		Platform weibo = ShareSDK.getPlatform(platform);
		weibo.share(sp);
	}

	private void showShortMessage() {
		Platform.ShareParams sp = new Platform.ShareParams();
		// The invite code is read from the stored login info, so getUserInfo must already hold a
		// login result with loginResultInfo.
		sp.setText("邀请您加入企信，公司邀请码:" + app.getUserInfo().result.loginResultInfo.compInviteCode +",请注册使用。下载地址:"+getAPKDownloadUrl());
		sp.setShareType(Platform.SHARE_TEXT);
		Platform weibo = ShareSDK.getPlatform("ShortMessage");
		weibo.share(sp);
	}
}
