/*
 * Share screen with four buttons, each calling one ShareActivity helper with the same promotional
 * text. The targets are WeChat, QQ, SMS and Sina Weibo.
 */
package com.quarebex.bchat.Other;

import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;
import com.quarebex.bchat.R;

public class Share extends ShareActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_share);
		
		((AQuery) aq.id(R.id.actionbar_title)).text("分享");
	}
	public void OnClickTopLeft(View v) {
		finish();
	}
	
	public void OnClick1(View v){
		showWechat("我在使用云聊，对我工作效率的提高有帮助很大哦，快点一起来用吧。下载地址:http://www.chatapp.example/download", "http://www.chatapp.example/download");
	}
	public void OnClick2(View v){
		showQQ("我在使用云聊，对我工作效率的提高有帮助很大哦，快点一起来用吧。下载地址:http://www.chatapp.example/download", "http://www.chatapp.example/download");
	}
	public void OnClick3(View v){
		// SMS receives only the text; the download link is carried inside the message body.
		showShortMessage("我在使用云聊，对我工作效率的提高有帮助很大哦，快点一起来用吧。下载地址:http://www.chatapp.example/download");
	}
	public void OnClick4(View v){
		showSinaWeibo();
	}
}
