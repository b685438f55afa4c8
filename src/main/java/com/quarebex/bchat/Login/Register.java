/*
 * Drives the phone-number step of registration. A valid number starts a request for a verification
 * code; if the server says the number is not registered yet, the response is stored, the send
 * button is swapped for a 60-second countdown button, and the timer starts. OnNext compares the
 * typed code with the code held in the stored response and, on a match, opens the name and
 * password screen with the phone number. The phone field, the stored response and the countdown
 * timer are shared by the click handlers and the server callbacks.
 */
package com.quarebex.bchat.Login;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.ReturnUserPhoneVerify;
import com.quarebex.bchat.utils.CheckUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号码 验证 界面
 * 
 */
public class Register extends ParentActivity
{
	private Button ok_button, verify_button4;
	private EditText phone_editText1;// 手机号
	private EditText sendverify_editText1;// 验证码

	private ReturnUserPhoneVerify mReturnUserPhoneVerify;
	/**
	 * phone is set only by OnVerify, so a resend uses the last number that passed validation.
	 */
	private String phone = "", verifycode = "", username;

	private TimeCount time;
	private TextView tvLink;
	private JSONObject jsonObj;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_register);
		// 60,000 ms total with a 1,000 ms tick, so the countdown label steps down about once per
		// second.
		time = new TimeCount(60000, 1000);
		verify_button4 = (Button) findViewById(R.id.verify_button4);
		ok_button = (Button) findViewById(R.id.button1);
		tvLink = (TextView) findViewById(R.id.tvLink);
		tvLink.setMovementMethod(LinkMovementMethod.getInstance());

		phone_editText1 = (EditText) findViewById(R.id.editText1);
		sendverify_editText1 = (EditText) findViewById(R.id.sendverify_editText1);

		aq.id(R.id.button1).getButton().setEnabled(true);

		// 监听手机号输入
		phone_editText1.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				// The clear button is shown only while the phone input has text.
				if (phone_editText1.getText().length() > 0)
				{
					aq.id(R.id.button_clear_editText1).visible();
				} else
					aq.id(R.id.button_clear_editText1).invisible();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});
	}

	@Override
	protected void onDestroy()
	{
		// Stops the countdown so its callbacks do not touch this screen's views after it is
		// destroyed.
		time.cancel();
		super.onDestroy();
	}

	/**
	 * 清空手机号码输入框
	 * 
	 * @param v
	 */
	public void OnClearPhone(View v)
	{
		phone_editText1.setText("");
	}

	/**
	 * 返回登录页面
	 * 
	 * @param v
	 */
	public void OnLogin(View v)
	{
		finish();
	}

	/**
	 * 判断号码是否注册
	 */
	private void getData()
	{

		loadingShow(this);
		JSONObject jsonObj = new JSONObject();
		try
		{
			jsonObj.put("phoneNum", phone);
		} catch (JSONException e1)
		{
			e1.printStackTrace();
		}

		aq.post(Constant.BASE_URL, "application/json", getEntity(
				"user.phoneVerify", jsonObj), JSONObject.class,
				new BaseAjaxCallback<JSONObject>(this)
				{
					@Override
					public void myCallback(String url, JSONObject json,
							AjaxStatus status)
					{
						loadingCancel();
						if (status.getCode() == 200 && json != null)
						{
							Gson gson = new Gson();
							ReturnUserPhoneVerify mUserPhoneVerify = gson
									.fromJson(json.toString(),
											ReturnUserPhoneVerify.class);
							String isExists = mUserPhoneVerify.result.isExists;
							if (mUserPhoneVerify.result.isExists.equals("1"))// 号码已经注册。
							{

								verify_button4.setClickable(true);
								MyToast(Register.this, "号码已经注册，请重新输入手机号码");
							} else
							{
								registerdata();
							}
						} else
						{
							MyToast(Register.this, getResources().getString(
									R.string.network_error));
						}
					}
				});
	}

	/**
	 * 点击获取验证码
	 * 
	 * @param v
	 */
	public void OnVerify(View v)
	{
		phone = aq.id(R.id.editText1).getEditable().toString();
		// 检查手机号码是否正确
		if (!CheckUtil.isPhoneNumberValid(phone))
		{
			Toast.makeText(Register.this, "你输入的手机号码不正确，请重新输入",
					Toast.LENGTH_LONG).show();
		} else
		{
			verify_button4.setClickable(false);
			registerdata();
		}

	}

	/**
	 * 点击重发验证码
	 * 
	 * @param v
	 */
	public void OnReSend(View v)
	{
		registerdata();
	}

	/**
	 * 重发验证码 接口
	 */
	private void getsData()
	{
		loadingShow(this);
		jsonObj = new JSONObject();
		try
		{
			jsonObj.put("phoneNum", phone);
		} catch (JSONException e1)
		{
			e1.printStackTrace();
		}
		aq.post(Constant.BASE_URL, "application/json", getEntity(
				"user.ResetVeryCode", jsonObj), JSONObject.class,
				new BaseAjaxCallback<JSONObject>(this)
				{
					@Override
					public void myCallback(String url, JSONObject json,
							AjaxStatus status)
					{
						loadingCancel();
						verify_button4.setClickable(true);
						if (status.getCode() == 200 && json != null)
						{

							System.out.println(json.toString());
							Gson gson = new Gson();
							ReturnUserPhoneVerify data = gson.fromJson(
									json.toString(), ReturnUserPhoneVerify.class);
							if (data.result != null)
							{
								mReturnUserPhoneVerify = data;
							}
						} else
							MyToast(Register.this, getResources().getString(
									R.string.network_error));
					}
				});
	}

	/**
	 * 获取或者重新获取验证码 接口
	 */
	public void registerdata()
	{
		loadingShow(this);
		jsonObj = new JSONObject();
		try
		{
			jsonObj.put("phoneNum", phone);
		} catch (JSONException e1)
		{
			e1.printStackTrace();
		}
		aq.post(Constant.BASE_URL, "application/json", getEntity(
				"user.registerVeryCodeV13", jsonObj), JSONObject.class,
				new BaseAjaxCallback<JSONObject>(this)
				{
					@Override
					public void myCallback(String url, JSONObject json,
							AjaxStatus status)
					{
						loadingCancel();
						if (status.getCode() == 200 && json != null)
						{
							Gson gson = new Gson();
							ReturnUserPhoneVerify data = gson.fromJson(
									json.toString(), ReturnUserPhoneVerify.class);
							// data.result is checked before isExists, so a reply with no result
							// takes the branch that stores the response and starts the timer.
							if (data.result != null && data.result.isExists.equals("1"))
							{
								MyToast(Register.this, "号码已经注册，请重新输入手机号码");
								aq.id(R.id.verify_button4).clickable(true);
							} else
							{
								mReturnUserPhoneVerify = data;
								aq.id(R.id.verify_button4).gone();
								aq.id(R.id.verify_button3).visible();
								time.start();
							}
						} else
						{
							MyToast(Register.this, getResources().getString(
									R.string.network_error));
							aq.id(R.id.verify_button4).clickable(true);
						}
					}
				});
	}

	/**
	 * 从验证码跳转到设置用户名和密码界面
	 * 
	 * @param v
	 */
	public void OnNext(View v)
	{
		verifycode = aq.id(R.id.sendverify_editText1).getEditable().toString();
		// Rejects an empty code, then a missing stored response or code, before comparing
		// anything.
		if (verifycode == null || "".equals(verifycode))
		{
			MyToast(Register.this, "请输入验证码");
			return;
		} else if (mReturnUserPhoneVerify == null
				|| mReturnUserPhoneVerify.result == null
				|| mReturnUserPhoneVerify.result.code == null)
		{
			MyToast(Register.this, "请先获取正确的验证码。");
			return;
		}
		// The typed code must equal result.code from the last stored response exactly, with no
		// trimming.
		if (!(verifycode.equals(mReturnUserPhoneVerify.result.code)))
		{
			MyToast(Register.this, "验证码不正确。");
			return;
		} else
		{
			Intent intent = new Intent(Register.this, RegisterNamePwd.class);
			try
			{
				intent.putExtra("phone", phone);
				startActivity(intent);
			} catch (ActivityNotFoundException ex)
			{
				Log.e(TAG, "Call Create failed", ex);
			}
		}
	}

	/**
	 * 多少时间以后重新获取验证码
	 */
	class TimeCount extends CountDownTimer
	{
		public TimeCount(long millisInFuture, long countDownInterval)
		{// 参数依次为总时长,和计时的时间间隔
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish()
		{// 计时完毕时触发
			// Restores the send button and makes both buttons clickable again.
			aq.id(R.id.verify_button3).gone();
			aq.id(R.id.verify_button4).visible();
			aq.id(R.id.verify_button4).clickable(true);
			aq.id(R.id.verify_button3).clickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished)
		{// 计时过程显示(倒计数)
			// Integer division shows whole seconds left; for example, 59,500 ms remaining shows
			// 59.
			aq.id(R.id.verify_button3).text(
					"重新发送(" + millisUntilFinished / 1000 + ")秒");
			aq.id(R.id.verify_button3).clickable(false);
		}
	}
}
