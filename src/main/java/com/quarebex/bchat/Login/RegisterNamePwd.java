/*
 * Collects a display name and password for the phone number passed in by the previous screen, then
 * registers the account with the server. onCreate sets up watchers that show each field's clear
 * button only while that field has text. OnOK validates the inputs, and setNamePass posts them. On
 * a valid login payload, the callback stores the user info and credentials, and startCreate moves
 * on to CreateCompany. The phone, name and newpassword fields carry the values from OnOK into the
 * request and the saved credentials, so OnOK must run before setNamePass.
 */
package com.quarebex.bchat.Login;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.ReturnUserlogin;
import com.quarebex.bchat.SeiviceReturn.ReturnUserloginV13;
import com.quarebex.bchat.utils.CheckUtil;
import com.quarebex.bchat.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterNamePwd extends ParentActivity{
    private EditText setname_editText1, password_editText1;
    private String phone = "";
    private String name = "";
    private String newpassword = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_user_pwd);
        // Null if the launching intent carried no "phone" extra; the value is sent unchanged as
        // phoneNum in the register request.
        phone = getIntent().getStringExtra("phone");
        setname_editText1 = (EditText) findViewById(R.id.setname_editText1);
        password_editText1 = (EditText) findViewById(R.id.password_editText1);
        setname_editText1.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field rather than s, so the clear button is visible exactly while at
                // least one character remains.
                if (setname_editText1.getText().length() > 0) {
                    aq.id(R.id.button_clear_setname_editText1).visible();
                } else {
                    aq.id(R.id.button_clear_setname_editText1).invisible();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        password_editText1.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (password_editText1.getText().length() > 0) {
                    aq.id(R.id.button_clear_password_editText1).visible();
                } else {
                    aq.id(R.id.button_clear_password_editText1).invisible();
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void OnClearPass(View v){ //清除密码
        password_editText1.setText("");
    }

    public void OnClearSetname(View v){ //清除姓名
        setname_editText1.setText("");
    }

    /**
     * Only finishes this activity; no new screen is started here.
     */
    public void OnLogin(View v){ //点击登录
        finish();
    }

    public void OnOK(View v){ //点击确认
        // The name is trimmed before the checks, so "  Li " is sent as "Li". The password is not
        // trimmed, so leading and trailing spaces are kept, checked and sent.
        name = aq.id(R.id.setname_editText1).getEditable().toString().trim();
        newpassword = aq.id(R.id.password_editText1).getEditable().toString();
        // Checks run in order and stop at the first failure: empty name, name rejected by
        // CheckUtil.patternName, empty password, then a password for which CheckUtil.patternPass
        // returns true, which is reported with the 6 to 16 length message.
        if(TextUtils.isEmpty(name)){
            MyToast(this, "姓名不能为空");
            return;
        }else if(!CheckUtil.patternName(name)){
            MyToast(RegisterNamePwd.this, "不允许输入表情和特殊字符！");
            return;
        }

        else if(TextUtils.isEmpty(newpassword)){
            MyToast(this, "密码不能为空");
            return;
        }else if(CheckUtil.patternPass(newpassword)){
            MyToast(this, "密码必须6至16位！");
            return;
        }
        else {
            setCurrMode("register");
            setNamePass();
        }
    }
    /**
     * 注册
     */
    private void setNamePass() {
        // Shows the loading indicator; the callback cancels it first on every path.
        loadingShow(this);
        JSONObject jsonObj = new JSONObject();
        // A JSONException here is only logged, so the request still goes out with whatever keys
        // were already put.
        try {
            jsonObj.put("phoneNum", phone);
            jsonObj.put("name", name);
            jsonObj.put("password", newpassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        aq.post(Constant.BASE_URL, "application/json", getEntity(
                "user.registerAccount", jsonObj), JSONObject.class,
                new BaseAjaxCallback<JSONObject>(this){
                    @Override
                    public void myCallback(String url, JSONObject json,
                                           AjaxStatus status) {
                        loadingCancel();
                        // Anything other than HTTP 200 with a parsed body is reported as a network
                        // error. A 200 reply whose payload has no phone in
                        // loginResultInfo.userConfigInfos is reported as a registration failure
                        // instead.
                        if (status.getCode() == 200 && json != null) {
                            ReturnUserloginV13 data = new Gson().fromJson(
                                    json.toString(), ReturnUserloginV13.class);
                            if (data != null && data.result != null
                                    && data.result.loginResultInfo != null
                                    && !TextUtils.isEmpty(data.result.loginResultInfo.userConfigInfos.phone)) {
                                // Converts the V13 reply into the ReturnUserlogin form that
                                // setUserInfo takes, and passes the raw JSON text along with it.
                                ReturnUserlogin login = Utils.ReturnUserloginV132ReturnUserlogin(data, json.toString());
                                // FTP_URL is a global that is replaced only when the server
                                // supplies a non-empty upload URL; otherwise the earlier value
                                // stays.
                                if (!TextUtils.isEmpty(login.result.loginResultInfo.uploadInfos.uploadUrl)) {
                                    Constant.FTP_URL = login.result.loginResultInfo.uploadInfos.uploadUrl;
                                }
                                setUserInfo(login);
                                // Saves the phone and the untrimmed password under the CheckInUser
                                // and CheckInPass keys, after setUserInfo has stored the login.
                                SaveServiceData("CheckInUser", phone);
                                SaveServiceData("CheckInPass", newpassword);
                                startCreate();
                            }
                            else {
                                MyToast(RegisterNamePwd.this, "用户注册失败");
                            }
                        }

                        else {
                            MyToast(RegisterNamePwd.this, getResources().getString(R.string.network_error));
                        }
                    }
                });
    }

    /**
     * Starts CreateCompany, then finishes this screen even if the start fails; in that case the
     * failure is only logged.
     */
    public void startCreate(){
        Intent intent = new Intent(this, CreateCompany.class);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Log.e(TAG, "Call Create failed", ex);
        }
        finish();
    }
}
