/*
 * Runs the screen for inviting colleagues, which offers four invite entries. The phone entry opens
 * PhoneInvite. The phonebook, WeChat and QQ entries build the same invite text from the logged-in
 * user's company invite code and getAPKDownloadUrl(). They hand that text to showShortMessage,
 * showWechat or showQQ, which come from ShareActivity.
 */
package com.quarebex.bchat.Contacts;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import cn.sharesdk.framework.PlatformActionListener;

import com.androidquery.AQuery;
import com.quarebex.bchat.Other.PhoneInvite;
import com.quarebex.bchat.Other.ShareActivity;
import com.quarebex.bchat.R;

/**
 * 邀请同事
 *
 */

public class Invite extends ShareActivity implements View.OnClickListener, PlatformActionListener, Handler.Callback {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_work_mate);
		((AQuery)aq.id(R.id.actionbar_title)).text("邀请同事");
		
		// initView must run after setContentView, because findViewById finds nothing until the
		// layout is set.
		initView();
	}
	
	
	private void initView() {
		findViewById(R.id.llInvitePhone).setOnClickListener(this);
		findViewById(R.id.llInvitePhonebook).setOnClickListener(this);
		findViewById(R.id.llWechat).setOnClickListener(this);
		findViewById(R.id.llQQ).setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		// Only the four ids registered in initView arrive here, and any other id does nothing.
		switch (v.getId()) {
		case R.id.llInvitePhone:
			jump(PhoneInvite.class);
			break;
		case R.id.llInvitePhonebook:
			showShortMessage("邀请您加入企信，公司邀请码:"+app.getUserInfo().result.loginResultInfo.compInviteCode+",请注册使用。下载地址:"+getAPKDownloadUrl());
			break;
		case R.id.llWechat:
			// The download URL is passed twice: once inside the invite text and once as a separate
			// argument for the share call.
			showWechat("邀请您加入企信，公司邀请码:"+app.getUserInfo().result.loginResultInfo.compInviteCode
					+",请注册使用。下载地址:"+getAPKDownloadUrl(), getAPKDownloadUrl());
			break;
		case R.id.llQQ:
			showQQ("邀请您加入企信，公司邀请码:"+app.getUserInfo().result.loginResultInfo.compInviteCode
					+",请注册使用。下载地址:"+getAPKDownloadUrl(), getAPKDownloadUrl());
			break;
		default:
			break;
		}
	}


	private void gotoWeb() {
		// Opens an invite link in a browser view, with the logged-in user's name, company name and
		// company invite code in its query.
		String msg = "http://www.invite-site.example/join/investe.php?i="
				 +app.getUserInfo().result.loginResultInfo.userName+"&corp="
				 +app.getUserInfo().result.loginResultInfo.companyName+"&code="
				 +app.getUserInfo().result.loginResultInfo.compInviteCode;
		        Uri uri = Uri.parse(msg);
		        startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
	
	public void OnClickTopLeft(View view) {
		// Closes this screen and returns to the previous activity.
		finish();
	}

	public void OnClickTopRight(View view) {
		
	}
	
}
