/*
 * Sets a new password for the phone number handed in by the previous screen, then logs the user in
 * with the server's reply and routes onward. onCreate reads the push registration id, falling back
 * to a saved UMengId, and keeps the submit button disabled until both fields have text. setpass
 * validates the input and calls setpassword, which posts user.findMyPassword. The callback parses
 * result.operationResult as a LoginResultInfo, wraps and converts it, stores it with setUserInfo,
 * and uses applyStatus to pick the next screen.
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
import com.google.gson.JsonSyntaxException;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.Other.CorChange;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.ReturnUserlogin;
import com.quarebex.bchat.SeiviceReturn.ReturnUserloginV13;
import com.quarebex.bchat.utils.CheckUtil;
import com.quarebex.bchat.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class SetNewPass extends ParentActivity{

    private String newpassword = "";
    private EditText password_editText1, password_editText2;
    private String phone = "";
    /**
     * Sent as deviceUuid; it comes from the push agent, or from stored service data when the agent
     * has none.
     */
    private String UMengId;
    private String name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_setpass);
        phone = getIntent().getStringExtra("phone");
        UMengId = app.mPushAgent.getRegistrationId();
        // Falls back to the value saved under UMengId when the push agent returns an empty or null
        // id.
        if(TextUtils.isEmpty(UMengId)){
            UMengId = GetServiceData("UMengId");
        }
        password_editText1 = (EditText) findViewById(R.id.password_editText1);
        password_editText2 = (EditText) findViewById(R.id.password_editText2);
        // Disabled at start; the watchers below enable it once both fields are non-empty.
        aq.id(R.id.setpassword_button1).getButton().setEnabled(false);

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
                // Both watchers run this same check, so the button turns on when the field that is
                // filled second gets its first character.
                if (password_editText1.getText().length() > 0 && password_editText2.getText().length() > 0) {
                    aq.id(R.id.setpassword_button1).getButton().setEnabled(true);
                }
            }
        });

        password_editText2.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (password_editText2.getText().length() > 0) {
                    aq.id(R.id.button_clear_password_editText2).visible();
                } else {
                    aq.id(R.id.button_clear_password_editText2).invisible();
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (password_editText1.getText().length() > 0 && password_editText2.getText().length() > 0) {
                    aq.id(R.id.setpassword_button1).getButton().setEnabled(true);
                }
            }
        });

    }

    public void OnClearEditText1(View v){ //清除密码
        password_editText1.setText("");
    }
    public void OnClearEditText2(View v){ //清除密码
        password_editText2.setText("");
    }

    /**
     * Checks run in order: empty first field, CheckUtil.patternPass returning true (reported with
     * the 6 to 16 length message), then an exact match with the second field. Only after all three
     * pass is the request sent. Neither field is trimmed.
     */
    public void setpass(View v){
        newpassword = aq.id(R.id.password_editText1).getEditable().toString();
        if(TextUtils.isEmpty(newpassword)){
            MyToast(this, "密码不能为空，请重新输入");
            return;
        }
        else if(CheckUtil.patternPass(newpassword)){
            MyToast(this, "密码必须6至16位！");
            return;
        }
        else if(!newpassword.equals(aq.id(R.id.password_editText2).getEditable().toString())){
            MyToast(this, "密码不一致，请重新输入");
            return;
        }
        else{
            setpassword();
        }

    }

    /**
     * Starts CreateCompany and finishes this screen either way; a failed start is only logged.
     */
    public void startCreate() {
        Intent intent = new Intent(this, CreateCompany.class);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Log.e(TAG, "Call Create failed", ex);
        }
        finish();

    }

    /**
     * Opens CheckIn and closes this screen, even when the start fails.
     */
    public void OnLogin(View v){
        Intent intent = new Intent(this, CheckIn.class);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Log.e(TAG, "Call Register failed", ex);
        }
        finish();
    }

    public void setpassword() {
        loadingShow(this);
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("newPassword", newpassword);
            jsonObj.put("phoneNum", phone);
            // Along with the fixed type "android", this identifies the device that is setting the
            // new password.
            jsonObj.put("deviceUuid", UMengId);
            jsonObj.put("type", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        aq.post(Constant.BASE_URL, "application/json", getEntity(
                "user.findMyPassword", jsonObj), JSONObject.class,
                new BaseAjaxCallback<JSONObject>(this){
                    @Override
                    public void myCallback(String url, JSONObject json,
                                           AjaxStatus status) {
                        loadingCancel();
                        if (status.getCode() == 200 && json != null) {
                            // Stays null when result or operationResult is missing or does not
                            // parse. Both exceptions are only logged; the null check below then
                            // handles the case.
                            ReturnUserloginV13.Result.LoginResultInfo data = null;
                            try {
                                data = new Gson().fromJson(
                                        json.getJSONObject("result").getJSONObject("operationResult").toString(), ReturnUserloginV13.Result.LoginResultInfo.class);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // A 200 reply without a usable login payload gets the same network
                            // error message as a failed request.
                            if (data == null) {
                                MyToast(SetNewPass.this, getResources().getString(R.string.network_error));
                                return;
                            }
                            // Wraps the parsed info in a new V13 object so the shared converter
                            // can build a ReturnUserlogin. The assignment below needs the
                            // constructor to have created result.
                            ReturnUserloginV13 userloginV13 = new ReturnUserloginV13();
                            userloginV13.result.loginResultInfo = data;
                            ReturnUserlogin login = Utils.ReturnUserloginV132ReturnUserlogin(userloginV13, json.toString());
                            setUserInfo(login);
                            // Routing: "0" goes to CreateCompany, and "1" or "2" to CorChange.
                            // With any other value the user stays on this screen, although their
                            // info has already been saved.
                            String applyStatus = data.applyStatus;
                            if(applyStatus.equals("0")){
                                jump(CreateCompany.class);
                            }
                            else if(applyStatus.equals("1") || applyStatus.equals("2")){
                                jump(CorChange.class);
                            }
                        }
                        else {
                            MyToast(SetNewPass.this, getResources().getString(R.string.network_error));
                        }
                    }
                });
    }

}
