/*
 * Lets a user leave their company after confirming a code tied to their phone number. getCode
 * posts user.verificationCode, keeps the returned code in the code field and starts the resend
 * countdown. The exit button compares the typed text against that field and calls exit only on a
 * match. A successful user.exitCompany reply wipes local tables, saved login, image caches and
 * files, stops the background service and opens CheckIn in recheckin mode.
 */
package com.quarebex.bchat.Other;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarebex.bchat.CService;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.Login.CheckIn;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.ReturnUserPhoneVerify;
import com.quarebex.bchat.sqlite.CCPSqliteManager;
import com.quarebex.bchat.utils.FileUtils;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退出公司
 * 
 */

public class ExitCor extends ParentActivity implements View.OnClickListener {
	private TextView phoneText;
	private EditText inputEdit;
	private Button codeBtn;
	private Button exitBtn;
	/**
	 * Stays empty until a verification reply carries a result, so exit is refused until then.
	 */
	private String code = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_exit_cor);

		aq.id(R.id.actionbar_title).text("退出公司");
		phoneText = (TextView) findViewById(R.id.phoneText);
		inputEdit = (EditText) findViewById(R.id.inputEdit);
		codeBtn = (Button) findViewById(R.id.codeBtn);
		exitBtn = (Button) findViewById(R.id.exitBtn);

		codeBtn.setOnClickListener(this);
		exitBtn.setOnClickListener(this);

		// Without a phone, both buttons are disabled and time stays null. getCode calls
		// time.start(), so it relies on the code button being unreachable in this case.
		if (TextUtils.isEmpty(app.getUserInfo().result.loginResultInfo.phone)) {
			codeBtn.setEnabled(false);
			exitBtn.setEnabled(false);
		} else {
			phoneText.setText(app.getUserInfo().result.loginResultInfo.phone);
			// Runs for 60 seconds with one-second ticks; onTick and onFinish drive the code
			// button's label.
			time = new TimeCount(60000, 1000);
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops ticks from updating the button after the screen is gone.
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}

	public void OnClickTopLeft(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.codeBtn:
			getCode();
			break;
		case R.id.exitBtn:
			if (TextUtils.isEmpty(inputEdit.getText().toString().trim())) {
				MyToast(ExitCor.this, "请输入验证码");
			} else if (TextUtils.isEmpty(code) || !inputEdit.getText().toString().trim().equals(code)) {
				MyToast(ExitCor.this, "验证码不正确");
			} else {
				exit();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 获取验证码
	 * */
	public void getCode() {
		loadingShow(ExitCor.this);

		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("phoneNum", phoneText.getText().toString().trim());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		aq.post(Constant.BASE_URL, "application/json", getEntity("user.verificationCode", jsonObj), JSONObject.class,
				new BaseAjaxCallback<JSONObject>(ExitCor.this) {
					@Override
					public void myCallback(String url, JSONObject json, AjaxStatus status) {
						loadingCancel();
						if (status.getCode() != 200 || null == json) {
							MyToast(ExitCor.this, getResources().getString(R.string.network_error));
							return;
						}
						Gson gson = new Gson();
						ReturnUserPhoneVerify data = gson.fromJson(json.toString(), ReturnUserPhoneVerify.class);
						// A reply without a result leaves code unchanged and starts no countdown,
						// so the button stays clickable.
						if (data.result != null) {
							code = data.result.code;
							time.start();
						}
					}
				});
	}

	/**
	 * 执行退出
	 * */
	public void exit() {
		loadingShow(ExitCor.this);

		// The parameter object is sent empty.
		JSONObject jsonObj = new JSONObject();

		aq.post(Constant.BASE_URL, "application/json", getEntity("user.exitCompany", jsonObj), JSONObject.class,
				new BaseAjaxCallback<JSONObject>(ExitCor.this) {
					@Override
					public void myCallback(String url, JSONObject json, AjaxStatus status) {
						loadingCancel();
						if (status.getCode() != 200 || null == json) {
							MyToast(ExitCor.this, getResources().getString(R.string.network_error));
							return;
						}
						try {
							// A missing result, exitResult or success key throws and ends in the
							// failure toast. A success value other than "1" does nothing.
							JSONObject result = json.getJSONObject("result").getJSONObject("exitResult");
							if(result.getString("success").equals("1")){
								// A failed table delete is only logged, so the rest of the cleanup
								// still runs.
								try {
									CCPSqliteManager.getInstance()
											.deleteTables();
								} catch (SQLException e) {
									e.printStackTrace();
								}
								
								DeleteServiceData("CheckInUser");// 删除用户信息
								DeleteServiceData("CheckInPass");// 删除用户信息
								ImageLoader imageLoader = ImageLoader.getInstance();
								imageLoader.clearMemoryCache();
								imageLoader.clearDiskCache();
								FileUtils.delAllFile(Constant.PATH_FILE);// 删除本地文件
								Intent intentGps = new Intent();// 停止后台服务
								intentGps.setClass(ExitCor.this, CService.class);
								stopService(intentGps);
								// The same "recheckin" value is stored as currentMode and passed
								// as the curentPage extra.
								SaveServiceData("currentMode", "recheckin");
								Intent intentCheck = new Intent(ExitCor.this, CheckIn.class);
								// CLEAR_TOP removes activities above an existing CheckIn in the
								// task; this screen is not finished explicitly.
								intentCheck.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intentCheck.putExtra("curentPage", "recheckin");
								startActivity(intentCheck);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							MyToast(ExitCor.this, "退出失败");
						}
					}
				});
	}

	private TimeCount time;

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			codeBtn.setText("获取验证码");
			codeBtn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division gives whole seconds, so 45300 ms left shows 45.
			codeBtn.setText("重新发送(" + millisUntilFinished / 1000 + ")秒");
			// Reapplied on each tick so the button cannot request another code until onFinish
			// restores it.
			codeBtn.setClickable(false);
		}
	}
}
