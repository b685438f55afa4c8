/*
 * Lets the signed-in user change their password. setpass reads the two password fields and checks
 * them. Only when both match does it call setpassword, which posts a "user.updatePassword" request
 * to Constant.BASE_URL. The reply is parsed into ReturnValue and its message is shown as a toast.
 * A success value of "1" stores the new password locally and closes the screen. The newpassword
 * field carries the entered value from the click handler into the asynchronous callback.
 */
package com.quarebex.bchat.Other;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.utils.CheckUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPass extends ParentActivity {
	private String newpassword = "";
	private String phone = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_setpass);
		((AQuery) aq.id(R.id.actionbar_title)).text("修改密码");
		// Assumes the login info is already cached; a null anywhere in this chain throws during
		// onCreate.
		phone = app.getUserInfo().result.loginResultInfo.phone;
	}

	public void OnClickTopLeft(View v) {
		finish();
	}

	public void setpass(View v) {
		newpassword = aq.id(R.id.password_editText1).getEditable()
				.toString();
		// Checks run in order: empty, then CheckUtil.patternPass, then equality with the second
		// field. For example, "abc123" and "abc124" reach the mismatch toast if patternPass
		// returns false for "abc123".
		if (TextUtils.isEmpty(newpassword)) {
			MyToast(this, "密码不能为空，请重新输入");
		} else if (CheckUtil.patternPass(newpassword)) {
			MyToast(this, "密码必须6至16位！");
		} else if (newpassword.equals(aq.id(R.id.password_editText2).getEditable()
				.toString())) {
			setpassword();
		} else {
			MyToast(this, "密码不一致，请重新输入");
		}
	}
	
	public void setpassword(){
		// The loading dialog is dismissed by loadingCancel at the top of the callback, on every
		// reply path.
		loadingShow(this);
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("newPassword", newpassword);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		BaseAjaxCallback<JSONObject> mAjaxCallback = new BaseAjaxCallback<JSONObject>(this) {
			@Override
			public void myCallback(String url, JSONObject json,
					AjaxStatus status) {
				loadingCancel();
				// Any non-200 status or null body is reported as a network error.
				if (status.getCode() == 200 && json != null) {
					ReturnValue mReturnValue = new Gson().fromJson(
							json.toString(), ReturnValue.class);
					// An empty server message skips the success check as well, so the screen stays
					// open and nothing is saved.
					if (!TextUtils.isEmpty(mReturnValue.result.message)) {
						SetPass.this.MyToast(SetPass.this,
								mReturnValue.result.message);
						// success is compared as the string "1"; a reply without it leaves the
						// field null, and this call then throws.
						if(mReturnValue.result.success.equals("1")){
							// Stores the new password under "CheckInPass" before closing, so the
							// locally saved copy follows the server change.
							SaveServiceData("CheckInPass", newpassword);
							finish();
						}
					}
				} else {
					SetPass.this.MyToast(SetPass.this,
							getResources().getString(R.string.network_error));
				}
			};
		};
		aq.post(Constant.BASE_URL, "application/json",
				getEntity("user.updatePassword", jsonObj),
				JSONObject.class, mAjaxCallback);
	}

	public class ReturnValue {
		public int id;
		public int jsonrpc;

		public Result result;

		public class Result {
			public String message;
			public String success;
		}
	}
}
