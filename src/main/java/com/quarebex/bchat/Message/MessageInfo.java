/*
 * Personal-info screen: it sets the layout and the action bar title, then reads the boolean extra
 * "mode" (default false) and "companyName" from the launching intent into fields. The three click
 * handlers have empty bodies, so taps do nothing.
 */
package com.quarebex.bchat.Message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;

public class MessageInfo extends ParentActivity {
	private boolean mode;
	private String company = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_info);
		aq.id(R.id.actionbar_title)
		.text("个人信息");
		Intent intent = getIntent();
		mode = intent.getBooleanExtra("mode", false);
		company = intent.getStringExtra("companyName");
	}
	public void OnClickTopLeft(View v) {

	}
	public void OnNext(View v) {
		
	}
	public void OnLogin(View v){
	

	}
}
