/*
 * Base activity that sends share content through ShareSDK to WeChat, QQ or Sina Weibo, or opens
 * the SMS app with prefilled text. ShareSDK is initialised in onCreate, so subclasses must call
 * super.onCreate before sharing. Each platform callback becomes a Message and goes through
 * UIHandler to handleMessage. In that Message, arg1 is 1 for complete, 2 for error and 3 for
 * cancel, and arg2 is the action code. Only the error branch shows anything to the user.
 */
package com.quarebex.bchat.Other;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.mob.tools.utils.UIHandler;
import com.quarebex.bchat.ParentActivity;

import java.util.HashMap;

public class ShareActivity extends ParentActivity implements PlatformActionListener, Handler.Callback {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShareSDK.initSDK(this);
	}
	public void showShortMessage(String text) {
		// "smsto:" with no number opens the composer with no recipient. A missing SMS app is
		// caught and logged.
		Uri smsToUri = Uri.parse("smsto:");
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
		sendIntent.putExtra("sms_body", text);
		sendIntent.setType("vnd.android-dir/mms-sms");
		try {
			startActivity(sendIntent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public void showWechat(String text, String url) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle("云聊");
		sp.setText(text);
		sp.setShareType(4); // web page
		sp.setUrl(url);
		Platform plat = ShareSDK.getPlatform("Wechat");
		// The listener routes the share outcome to onComplete, onError or onCancel on this
		// activity.
		plat.setPlatformActionListener(this);
		plat.share(sp);
	}
	public void showQQ(String text, String url) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle("云聊");
		sp.setText(text);
		sp.setShareType(1); // text
		// The title link comes from getAPKDownloadUrl, not from the url argument.
		sp.setTitleUrl(getAPKDownloadUrl()); // 标题的超链接
		Platform qq = ShareSDK.getPlatform("QQ");
		qq.share(sp);
	}
	public void showSinaWeibo() {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setText("我在使用云聊，对我工作效率的提高有帮助很大哦，快点一起来用吧。下载地址:http://www.chatapp.example/download");
		Platform plat = ShareSDK.getPlatform("SinaWeibo");
		plat.setPlatformActionListener(this);
		plat.share(sp);
	}
	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onCancel(Platform plat, int action) {
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		t.printStackTrace();
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		// For errors, obj carries the Throwable rather than the Platform, because handleMessage
		// reads its class name.
		msg.obj = t;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		String text = actionToString(msg.arg2);
		switch (msg.arg1) {
		case 1: { // 成功
			Platform plat = (Platform) msg.obj;
			new StringBuilder(String.valueOf(plat.getName())).append(" completed at ").append(text);
		}
			break;
		case 2: { // 失败
			// The message is chosen by the exception's simple class name.
			// WechatClientNotExistException gives the install-or-upgrade-WeChat text, and any
			// other error gives a generic failure text.
			text = msg.obj.getClass().getSimpleName();
			if ("WechatClientNotExistException".equals(text)) {
				text = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
			} else {
				text = "分享失败";
			}
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
		}
			break;
		case 3: { // 取消
			Platform plat = (Platform) msg.obj;
			new StringBuilder(String.valueOf(plat.getName())).append(" canceled at ").append(text);
		}
			break;
		}

		return false;
	}

	/**
	 * Maps ShareSDK action codes to names; for example, 9 gives "ACTION_SHARE". Codes not listed,
	 * such as 3 or 4, give "UNKNOWN".
	 */
	private String actionToString(int action) {
		switch (action) {
		case 1:
			return "ACTION_AUTHORIZING";
		case 2:
			return "ACTION_GETTING_FRIEND_LIST";
		case 6:
			return "ACTION_FOLLOWING_USER";
		case 5:
			return "ACTION_SENDING_DIRECT_MESSAGE";
		case 9:
			return "ACTION_SHARE";
		case 7:
			return "ACTION_TIMELINE";
		case 8:
			return "ACTION_USER_INFOR";
		default: {
			return "UNKNOWN";
		}
		}
	}
}
