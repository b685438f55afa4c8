/*
 * Handles the first step of password recovery: checking the phone number and verifying a code sent
 * to it. OnVerify validates the number locally and then calls "user.phoneVerify"; if the account
 * exists, ResetVeryCode asks the server for a code and keeps the response. It also starts a
 * 60-second countdown that hides the resend button. OnNext compares the typed code with the code
 * in that response, and on a match opens SetNewPass with the phone number. The code can only match
 * after a successful ResetVeryCode call.
 */
package com.quarebex.bchat.Login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.ReturnUserPhoneVerify;
import com.quarebex.bchat.utils.CheckUtil;

import org.json.JSONException;

public class LostPass extends ParentActivity {
	/**
	 * The last successful ResetVeryCode response; its result.code is compared on the device with
	 * the typed code, and it stays null until that call succeeds.
	 */
	private ReturnUserPhoneVerify mReturnUserPhoneVerify;
	private String username;
	/**
	 * Set by startPhoneVerify, then sent by ResetVeryCode and passed on to SetNewPass.
	 */
	private String phone = "";
	private String verifycode = "";
	private EditText login_editText1;
	private EditText sendverify_editText1;
	private TimeCount time;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_foudpass_s1);// 加载xml文件布局
		// 60000 ms in total with a tick every 1000 ms, which drives the label on the resend
		// button.
		time = new TimeCount(60000, 1000);
		login_editText1 = ((EditText) findViewById(R.id.login_foud_edittext2));
		sendverify_editText1 = ((EditText) findViewById(R.id.sendverify_editText1));
		// The next button stays disabled until both the phone field and the code field contain
		// text.
		aq.id(R.id.button1).getButton().setEnabled(false);
		login_editText1.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear button is shown only while the phone field has text.
				if (login_editText1.getText().length() > 0) {
					aq.id(R.id.button_clear_login_foud_edittext2).visible();
				} else {
					aq.id(R.id.button_clear_login_foud_edittext2).invisible();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// This watcher and the one on the code field only enable the button; nothing here
				// disables it again.
				if (login_editText1.getText().length() > 0 && sendverify_editText1.getText().length() > 0) {
					aq.id(R.id.button1).getButton().setEnabled(true);
				}
			}
		});
		sendverify_editText1.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (login_editText1.getText().length() > 0 && sendverify_editText1.getText().length() > 0) {
					aq.id(R.id.button1).getButton().setEnabled(true);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer stops further ticks from updating views after the screen is
		// destroyed.
		time.cancel();
		super.onDestroy();
	}

	public void OnClearPass(View v) {
		aq.id(R.id.login_foud_edittext2).getEditable().clear();
	}

	public void OnNext(View v) {
		startVerify();
	}

	// 发送验证码
	public void OnVerify(View v) {
		startPhoneVerify();
	}

	// 重新发送验证码
	public void OnReSend(View v) {
		// Requests a new code for the phone stored earlier, without checking again that the
		// account exists.
		ResetVeryCode();
	}

	/**
	 * Holds the request body built by ResetVeryCode; startPhoneVerify uses a local variable of the
	 * same name instead.
	 */
	private org.json.JSONObject jsonObj;

	private void startPhoneVerify() {
		phone = aq.id(R.id.login_foud_edittext2).getEditable().toString();
		// An invalid number stops here, before any network request.
		if (!CheckUtil.isPhoneNumberValid(phone)) {
			MyToast(this, "请输入合法的手机号码");
			return;
		}

		org.json.JSONObject jsonObj = new org.json.JSONObject();
		try {
			jsonObj.put("phoneNum", phone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		loadingShow(this);
		aq.post(Constant.BASE_URL, "application/json", getEntity("user.phoneVerify", jsonObj),
				org.json.JSONObject.class, new BaseAjaxCallback<org.json.JSONObject>(this) {

					@Override
					public void myCallback(String url, final org.json.JSONObject json, AjaxStatus status) {
						loadingCancel();
						if (status.getCode() == 200 && json != null) {
							Gson gson = new Gson();
							ReturnUserPhoneVerify data = gson.fromJson(json.toString(), ReturnUserPhoneVerify.class);

							// An isExists value of "1" means the number is registered, and a code
							// is requested straight away.
							if (data.result != null && "1".equals(data.result.isExists)) {
								setCurrMode("forgetpass");
								ResetVeryCode();
							} else {
								MyToast(LostPass.this, "你的账号还没有注册");
							}

						} else {
							MyToast(LostPass.this, getResources().getString(R.string.network_error));
						}
					}
				});
	}

	public void OnLogin(View v) {
		finish();
	}

	private void startVerify() {
		verifycode = aq.id(R.id.sendverify_editText1).getEditable().toString();
		if (verifycode == null || "".equals(verifycode)) {
			MyToast(this, "请输入验证码");
			return;
		}
		// If no code has been fetched yet, or the typed code differs, the user sees the wrong-code
		// toast.
		if (mReturnUserPhoneVerify != null && verifycode.equals(mReturnUserPhoneVerify.result.code)) {
			setCurrMode("forgetpass");
			Intent intent = new Intent(this, SetNewPass.class);
			intent.putExtra("phone", phone);
			startActivity(intent);
		} else {
			MyToast(this, "验证码不正确。");
		}
	}

	private void ResetVeryCode() {
		loadingShow(this);
		jsonObj = new org.json.JSONObject();
		try {
			jsonObj.put("phoneNum", phone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		aq.post(Constant.BASE_URL, "application/json", getEntity("user.ResetVeryCode", jsonObj),
				org.json.JSONObject.class, new BaseAjaxCallback<org.json.JSONObject>(this) {
					@Override
					public void myCallback(String url, final org.json.JSONObject json, AjaxStatus status) {
						loadingCancel();
						if (status.getCode() == 200 && json != null) {
							System.out.println(json.toString());
							Gson gson = new Gson();
							ReturnUserPhoneVerify data = gson.fromJson(json.toString(), ReturnUserPhoneVerify.class);
							// On success, the response is stored, verify_button4 is swapped for
							// the countdown button verify_button3, and the timer starts.
							if (data.result != null) {
								mReturnUserPhoneVerify = data;
								aq.id(R.id.verify_button4).gone();
								aq.id(R.id.verify_button3).visible();
								time.start();
							}
						} else {
							MyToast(LostPass.this, getResources().getString(R.string.network_error));
						}
					}
				});
	}

	/**
	 * Countdown that keeps the resend button hidden until it finishes.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// When the countdown ends, the buttons swap back so the user can ask for another code.
			aq.id(R.id.verify_button3).gone();
			aq.id(R.id.verify_button4).visible();
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// The remaining seconds come from integer division; for example, 45500 ms left shows
			// 45, and the button is made unclickable on every tick.
			aq.id(R.id.verify_button3).text("重新发送(" + millisUntilFinished / 1000 + ")秒");
			aq.id(R.id.verify_button3).clickable(false);
		}
	}
}
