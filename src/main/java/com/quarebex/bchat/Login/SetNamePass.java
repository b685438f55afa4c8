/*
 * Registration screen: it collects a name and a password, checks them, and posts a
 * user.registerUser JSON-RPC request with the phone number that arrived in the launching intent.
 * OnNext reads both fields, sets the current mode to "register" and calls getData. The request
 * callback stores the user info and saved credentials, then opens CreateCompany. OnLogin goes to
 * CheckIn instead. Both navigation methods finish this activity.
 */
package com.quarebex.bchat.Login;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.ReturnUserlogin;
import com.quarebex.bchat.utils.CheckUtil;
import com.quarebex.bchat.utils.NameLengthFilter;

import org.json.JSONException;
import org.json.JSONObject;

public class SetNamePass extends ParentActivity {
	private EditText setname_editText1;
	private String phone="";
	private String name = "",newpassword="";
	/**
	 * Limit passed to NameLengthFilter for the name field.
	 */
	private final int MAXNUM=20;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_setname);
		
		setname_editText1 = (EditText)findViewById(R.id.setname_editText1);
		InputFilter[] filters = { new NameLengthFilter(MAXNUM) };
		setname_editText1.setFilters(filters);
		
		// getStringExtra returns null when the extra is absent. This value is sent as phoneNum and
		// later saved as CheckInUser.
		phone = getIntent().getStringExtra("phone");
	}
	public void OnNext(View v) {
		// The name is trimmed, so a name of only spaces becomes empty and is rejected. The
		// password is not trimmed, so any surrounding spaces stay part of it.
		name = aq.id(R.id.setname_editText1).getEditable().toString().trim();
		newpassword = aq.id(R.id.password_editText1).getEditable().toString();
		setCurrMode("register");
		getData();
	}
	public void OnLogin(View v){
		Intent intent = new Intent(this, CheckIn.class);
		try {
			startActivity(intent);
		} catch (android.content.ActivityNotFoundException ex) {
			Log.e(TAG, "Call CheckIn failed", ex);
		}
		// Runs even when the launch failed and was only logged, so this screen closes either way.
		finish();
	}
	public void startCreate() {
		Intent intent = new Intent(this, CreateCompany.class);
		try {
			startActivity(intent);
		} catch (android.content.ActivityNotFoundException ex) {
			Log.e(TAG, "Call Create failed", ex);
		}
		finish();
	}
	// 注册
	private void getData() {
		// 检查输入
		if (TextUtils.isEmpty(name)) {
			MyToast(this, "姓名不能为空");
		}
		else if (TextUtils.isEmpty(newpassword)) {
			MyToast(this, "密码不能为空");
		}
		else if(!CheckUtil.patternName(name)){
			MyToast(this, "不允许输入表情和特殊字符！");
		}
		else {
			// 注册
			JSONObject jsonObj = new JSONObject();
			// A JSONException is only printed, and the request is still sent with whatever fields
			// were put.
			try {
				jsonObj.put("phoneNum", this.phone);
				jsonObj.put("name", this.name);
				jsonObj.put("password", this.newpassword);
				jsonObj.put("type", "android");
				jsonObj.put("deviceUuid", "");	
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The progress view R.id.progress is shown while the post runs. getEntity wraps the
			// method name and the params object.
			aq.progress(R.id.progress).post(
					"http://api.example/app/jsonRpcServlet",
					"application/json",
					getEntity("user.registerUser", jsonObj),
					JSONObject.class, new AjaxCallback<JSONObject>() {
						@Override
						public void callback(String url, JSONObject json,
								AjaxStatus status) {
							if (status.getCode() == 200 && json != null) {
								System.out.println(json.toString());
								Gson gson = new Gson();
								ReturnUserlogin result = gson.fromJson(json
										.toString(), ReturnUserlogin.class);
								// Success needs the whole chain down to loginResultInfo.phone to
								// be non-null. Any other parsed reply shows the
								// registration-failure toast.
								if (result != null && result.result != null
										&& 
										result.result.loginResultInfo != null
										&& result.result.loginResultInfo.phone != null) {
									setUserInfo(result);
									SaveServiceData("CheckInUser", phone);
									// The password is stored exactly as typed, untrimmed, next to
									// the phone.
									SaveServiceData("CheckInPass", newpassword);		
									startCreate();
								} else {
									MyToast(
											SetNamePass.this, "用户注册时失败"
											);
								}
							} else {
								// Reached for any non-200 code or a null body.
								MyToast(SetNamePass.this,
										getResources().getString(
												R.string.network_error));
							}
						}
					});
		}
	}
}
