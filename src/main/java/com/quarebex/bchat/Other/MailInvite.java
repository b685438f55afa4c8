/*
 * Shows the mail-invite screen with its action-bar title; OnClickTopLeft closes it, and the four
 * numbered click handlers do nothing.
 */
package com.quarebex.bchat.Other;

import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;

/**
 * 邮箱邀请
 */

public class MailInvite extends ParentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_mail_invite);
		
		((AQuery)aq.id(R.id.actionbar_title)).text("邮件邀请");
	}
	public void OnClickTopLeft(View v){
		finish();
	}
	public void OnClick1(View v){
		
	}
	public void OnClick2(View v){
		
	}
	public void OnClick3(View v){
		
	}
	public void OnClick4(View v){
		
	}
}
