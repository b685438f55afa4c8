/*
 * Shows a dialog-style screen for logging out or quitting, configured by the intent's type extra.
 * Type 0 is a user-chosen exit with a tappable background. Type 4 is a forced logout whose message
 * comes from the code extra or, for unknown codes, the msg extra. Logging out posts user.logout
 * and, whatever the reply, clears login state and returns to CheckIn. Quitting skips the request
 * and only stops the service and returns to CheckIn.
 */
package com.quarebex.bchat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.quarebex.bchat.Login.CheckIn;
import com.quarebex.bchat.sqlite.CCPSqliteManager;
import com.yuntongxun.ecsdk.ECDevice;

import org.json.JSONException;
import org.json.JSONObject;

public class QuitActivity extends ParentActivity implements OnClickListener {
	private RelativeLayout backgroundRl;
	private Context context = this;
	private Button recheckinBtn, exitBtn, quit_btn;
	private LinearLayout btn_layout_1, btn_layout_2;
	private int type;
	private int code;
	private String msg = null;
	/**
	 * Push registration id, read in onCreate and sent as deviceUuid on logout; omitted when null.
	 */
	private String UMengId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quit_dialog);

		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);
		// code and msg only matter for a forced logout; other types keep code 0 and msg null.
		if (type == 4) {
			code = intent.getIntExtra("code", 0);
			msg = intent.getStringExtra("msg");
		}
		UMengId = app.mPushAgent.getRegistrationId();
		initView();
	}

	private void initView() {
		backgroundRl = (RelativeLayout) findViewById(R.id.quit_dialog_allbg_rl);
		recheckinBtn = (Button) findViewById(R.id.quit_user_online_recheckin_btn);
		exitBtn = (Button) findViewById(R.id.quit_user_online_exit_btn);
		quit_btn = (Button) findViewById(R.id.quit_btn);
		btn_layout_1 = (LinearLayout) findViewById(R.id.btn_layout_1);
		btn_layout_2 = (LinearLayout) findViewById(R.id.btn_layout_2);
		recheckinBtn.setOnClickListener(this);
		exitBtn.setOnClickListener(this);
		quit_btn.setOnClickListener(this);
		if (type == 0) {
			backgroundRl.setOnClickListener(this);
			// 用户在线=退出软件方式
			((AQuery) aq.id(R.id.quit_dialog_content)).text(getResources()
					.getString(R.string.shifoutuichu));
			((AQuery) aq.id(R.id.quit_user_online_recheckin_btn))
					.text(getResources()
							.getString(R.string.user_exit_recheckin));
			((AQuery) aq.id(R.id.quit_user_online_exit_btn)).text(getResources()
					.getString(R.string.user_exit_exit));
		} else if (type == 4) {
			// A forced logout swaps to the second button row and makes the background inert.
			btn_layout_1.setVisibility(View.GONE);
			btn_layout_2.setVisibility(View.VISIBLE);
			backgroundRl.setClickable(false);
			// Codes 1 to 5 map to fixed texts; any other code, including the default 0, shows the
			// msg extra as given.
			switch (code) {
			case 1:
				((AQuery) aq.id(R.id.quit_dialog_content))
						.text("抱歉，您已离职，有疑问请联系组织管理员");
				break;
			case 2:
				((AQuery) aq.id(R.id.quit_dialog_content))
						.text("抱歉，您所在的组织已被冻结，如有疑问请致电客服400-000-0000");
				break;
			case 3:
				((AQuery) aq.id(R.id.quit_dialog_content)).text("你的账号已经在其他地方被登录");
				break;
			case 4:
				((AQuery) aq.id(R.id.quit_dialog_content)).text("抱歉，您的账号由于异常情况已被冻结，有疑问请联系组织管理员");
				break;
			case 5:
				((AQuery) aq.id(R.id.quit_dialog_content)).text("抱歉，您已被管理员冻结，有疑问请联系组织管理员");
				break;
			default:
				((AQuery) aq.id(R.id.quit_dialog_content)).text(msg);
				break;
			}
		} else {
			backgroundRl.setClickable(false);
		}
	}

	@Override
	public void onClick(View v) {
		// A background tap closes the dialog without logging out.
		if ((type == 0 && v == backgroundRl)
				|| (type == 4 && v == backgroundRl)) {
			QuitActivity.this.finish();
		}
		if (v == recheckinBtn || v == quit_btn) {
			userLogout();
		} else if (v == exitBtn) {
			quitApp();
		}
	}

	public void userLogout() {
		JSONObject jsonObj = new JSONObject();
		try {
			if(UMengId!=null){
				jsonObj.put("deviceUuid", UMengId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// getEntity attaches app.AUTH here, so the request is built before the callback clears it.
		aq.post(Constant.BASE_URL, "application/json", getEntity("user.logout", jsonObj),
				JSONObject.class, userLogoutCallback);
	}

	AjaxCallback<JSONObject> userLogoutCallback = new AjaxCallback<JSONObject>() {
		@Override
		public void callback(String url, JSONObject json, AjaxStatus status) {
			// Runs for any reply, including a failed request, so the local logout always
			// completes.
			app.setUserInfo(null);
			app.AUTH = "";
			app.accountToken = "";
			DeleteCompanyId("CompanyId");
			// Saved check-in data is removed only on a user-chosen exit, not on a forced logout.
			if(QuitActivity.this.type==0){
				DeleteServiceData("CheckInPass");
			}
			
			Intent i = new Intent();
			i.setClass(QuitActivity.this.context, CService.class);
			QuitActivity.this.stopService(i);
			ECDevice.unInitial();

			SaveServiceData("currentMode", "recheckin");
			Intent intent = new Intent(QuitActivity.this, CheckIn.class);
			// CLEAR_TOP drops activities above an existing CheckIn instance, and curentPage
			// carries "recheckin" to it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("curentPage", "recheckin");
			startActivity(intent);

			CCPSqliteManager.getInstance().destroy();
			App.getInstance().cancelNotification();
			QuitActivity.this.finish();
		}
	};

	/**
	 * Unlike userLogout, this leaves the login tokens in place, and it sends curentPage "quit".
	 */
	private void quitApp() {
		Intent i = new Intent();
		i.setClass(context, CService.class);
		QuitActivity.this.stopService(i);

		Intent intent = new Intent(context, CheckIn.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("curentPage", "quit");
		startActivity(intent);

		CCPSqliteManager.getInstance().destroy();
		QuitActivity.this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For any type other than 0 the back key quits the app instead of only closing the dialog;
		// repeated key events are ignored.
		if (type != 0 && keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			quitApp();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
