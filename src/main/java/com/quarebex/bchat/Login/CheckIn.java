/*
 * Runs the splash screen, a forced-update check and phone/password sign-in, all on one layout
 * whose splash and form sections are shown or hidden in turn. onCreate wires the form and calls
 * updateVersions, which posts a config request; the reply handler may lock the form for a forced
 * update and may rebuild the Constant endpoints, then calls Login. Login restores stored
 * credentials, chooses between showing the form at once or after a delayed splash, and may call
 * autoLogin. autoLogin posts the credentials and hands a good reply to autoLoginResult, which
 * stores the session and routes by applyStatus. enterStart and enterStop bracket each request by
 * disabling and re-enabling the inputs.
 */
package com.quarebex.bchat.Login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.quarebex.bchat.App;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.GuidePageAct;
import com.quarebex.bchat.HttpController.ActiveController;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.Main;
import com.quarebex.bchat.Other.CorChange;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.ReturnUserlogin;
import com.quarebex.bchat.SeiviceReturn.ReturnUserloginV13;
import com.quarebex.bchat.SeiviceReturn.ReturnValue;
import com.quarebex.bchat.SeiviceReturn.UpdataVersionsResult;
import com.quarebex.bchat.SharedPreferencesUtils;
import com.quarebex.bchat.db.biz.DBContactsBiz;
import com.quarebex.bchat.sqlite.CCPSqliteManager;
import com.quarebex.bchat.utils.LogUtil;
import com.quarebex.bchat.utils.Utils;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.yuntongxun.ecsdk.ECDevice;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The splash section and login_main share one content view, and each path through the activity
 * ends by hiding splash and showing login_main.
 */
public class CheckIn extends ParentActivity
{
    /**
     * Filled by Login from stored service data, where null means nothing was stored; isFirstRun
     * being null is what sends the user to the guide page.
     */
    private String username;
    private String pass;
    private String isFirstRun;
    /**
     * Set to true when a login request starts or a forced update is found and never set back to
     * false here, so Login will not start a second automatic login after either event.
     */
    private boolean isAutoLogin = false;
    /**
     * True only after updateVersions has found a forced update; it makes taps on login_main reopen
     * the update dialog.
     */
    private boolean isUpDate = false;
    private Button button1;
    private Button button2;
    private Button button3;
    private Button button_clear_login;
    private Button button_clear_password;
    private LinearLayout popview;
    private EditText login_editText1;
    private EditText login_editText2;
    private RelativeLayout splash;
    private RelativeLayout login_main;
    private AnimationDrawable animationDrawable;
    private ImageView imageView1;
    private static final int STOPSPLASH = 0;
    /**
     * Delay in milliseconds before splashHandler receives STOPSPLASH.
     */
    private static final long SPLASHTIME = 3000;
    /**
     * Push registration id, or the stored "UMengId" value when that id is empty; autoLogin sends
     * it as deviceUuid, or an empty string when null.
     */
    private String UMengId;

    /**
     * savedMode is read from stored data in Login, and currentMode comes from the intent extra
     * "curentPage" (key spelled as in the code); the values checked are "quit" and "recheckin".
     */
    private String savedMode;
    private String currentMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ParentActivity.alive = new Object();
        super.onCreate(savedInstanceState);
        Log.d(TAG, "Call CheckIn");
        currentMode = getIntent().getStringExtra("curentPage");
        if (app.mPushAgent != null) {
            app.mPushAgent.disable();
        }
        // In "quit" mode the SQLite manager is destroyed and the activity finishes without
        // building any UI, so onDestroy runs while animationDrawable is still null.
        if (currentMode != null && currentMode.equalsIgnoreCase("quit")) {
            CCPSqliteManager.getInstance().destroy();
            finish();
        } else {
            requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
            setContentView(R.layout.login_check_in);

            // initView has to run first because checkLogin, checkPassword and the watchers use the
            // fields it assigns; updateVersions then starts the asynchronous chain that ends in
            // Login.
            initView();
            updateVersions();
            checkLogin();
            checkPassword();
            // Each watcher re-runs its check on every edit so the clear button shows only while
            // its field has text.
            login_editText1.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    checkLogin();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            login_editText2.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    checkPassword();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }


    /**
     * setIntent is not called, so getIntent and currentMode keep the values from the intent that
     * created the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Log.e("TAG", "onNewIntent");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("TAG", "onResume");
    }

    /**
     * Called only from the updateVersions reply handler, so any endpoint changes from the config
     * reply are already in Constant when autoLogin posts.
     */
    private void Login() {
        username = GetServiceData("CheckInUser");
        pass = GetServiceData("CheckInPass");
        isFirstRun = GetServiceData("isFirstRun");
        UMengId = app.mPushAgent.getRegistrationId();

        if (TextUtils.isEmpty(UMengId)) {
            UMengId = GetServiceData("UMengId");
        }

        savedMode = GetServiceData("currentMode");

        // Because && binds tighter than ||, this reads (currentMode is recheckin) or (savedMode is
        // recheckin); either one skips the splash, shows the form at once and deletes "task1Data".
        if (currentMode != null && currentMode.equalsIgnoreCase("recheckin") || savedMode != null
                && savedMode.equalsIgnoreCase("recheckin")) {
            splash.setVisibility(View.GONE);
            login_main.setVisibility(View.VISIBLE);
            DeleteServiceData("task1Data");
        } else {
            // Keep the splash screen up for a while before showing the login form
            Message msg = new Message();
            msg.what = STOPSPLASH;
            splashHandler.sendMessageDelayed(msg, SPLASHTIME);
        }
        // Stays false until autoLoginResult stores a login.
        app.IsLogin = false;

        if (username != null && pass != null) {
            aq.id(R.id.login_editText1).text(username);
            aq.id(R.id.login_editText2).text(pass);
            // Grouped as (isFirstRun set, currentMode set and not recheckin) or savedMode null.
            // For example, a normal start with no extra and no saved mode has savedMode null, so
            // it auto-logs in; savedMode "recheckin" with no extra makes both parts false, so the
            // form is only prefilled.
            if (isFirstRun != null && currentMode != null && !currentMode.equalsIgnoreCase("recheckin") || savedMode == null) {
                if (isAutoLogin == false)
                    autoLogin();
            }
        } else if (username != null) {
            aq.id(R.id.login_editText1).text(username);
        }
    }

    /**
     * Shows the phone-field clear button while that field has text and hides it otherwise;
     * checkPassword does the same for the password field.
     */
    private void checkLogin() {
        if (login_editText1.getText().length() > 0) {
            aq.id(R.id.button_clear_login).visible();
        } else {
            aq.id(R.id.button_clear_login).invisible();
        }
    }

    private void checkPassword() {
        if (login_editText2.getText().length() > 0) {
            aq.id(R.id.button_clear_password).visible();
        } else {
            aq.id(R.id.button_clear_password).invisible();
        }
    }

    /**
     * Button handler for manual sign-in. The phone number is trimmed before the empty check but
     * the password is not, so a password of spaces passes.
     */
    public void OnLogin(View v) {
        if (TextUtils.isEmpty(login_editText1.getText().toString().trim())) {
            MyToast(this, "手机号码不能为空");
            return;
        }
        if (TextUtils.isEmpty(login_editText2.getText().toString())) {
            MyToast(this, "密码不能为空");
            return;
        }
        // Cached contacts and the IM group list are cleared before logging in, so a different
        // account does not inherit them.
        if (app != null) {
            if (app.getContactsData() != null) {
                DBContactsBiz.getInstance(this).deleteAllNote();
            }
            if(app.getAllIMGroupList() != null) {
                setAllIMGroupList(null);
            }
        }
        autoLogin();
    }

    /**
     * Clears the password field, and deletes the stored password only if one was loaded in Login;
     * OnClearLogin does the same for the phone number.
     */
    public void OnClearPass(View v) {
        aq.id(R.id.login_editText2).getEditable().clear();
        if (pass != null)
            DeleteServiceData("CheckInPass");
    }

    public void OnClearLogin(View v) {
        aq.id(R.id.login_editText1).getEditable().clear();
        if (username != null)
            DeleteServiceData("CheckInUser");
    }

    @SuppressWarnings("deprecation")
    public void initView() {
        login_editText1 = (EditText) findViewById(R.id.login_editText1);
        login_editText2 = (EditText) findViewById(R.id.login_editText2);
        button1 = (Button) findViewById(R.id.button1);
        button2 = (Button) findViewById(R.id.button2);
        button3 = (Button) findViewById(R.id.button3);
        button_clear_login = (Button) findViewById(R.id.button_clear_login);
        button_clear_password = (Button) findViewById(R.id.button_clear_password);
        splash = (RelativeLayout) findViewById(R.id.splashscreen);
        login_main = (RelativeLayout) findViewById(R.id.login_main);
        imageView1 = (ImageView) findViewById(R.id.imageView1);
        // The ImageView background must be an AnimationDrawable for this cast to succeed;
        // autoLogin does nothing while this field is null.
        animationDrawable = (AnimationDrawable) imageView1.getBackground();
        // After a forced update has been detected, a tap anywhere on the form reopens the update
        // dialog.
        login_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CheckIn.this.isUpDate)
                    UpDialog();
            }
        });

    }

    /**
     * Receives the delayed STOPSPLASH from Login. On a first run it opens the guide page with
     * request code 57 and leaves the splash visible until onActivityResult; otherwise it shows the
     * form at once.
     */
    private Handler splashHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STOPSPLASH:
                    if (isFirstRun == null) {
                        Intent intent = new Intent(CheckIn.this, GuidePageAct.class);
                        startActivityForResult(intent, 57);
                    } else {
                        splash.setVisibility(View.GONE);
                        login_main.setVisibility(View.VISIBLE);
                        if (isFirstRun != null && username != null)
                            ;

                    }

                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Sends the current field contents, the device id and a company id to "user.loginv13". The
     * company id comes first from the in-memory user info and then from the stored "CompanyId"
     * when that is empty or "0", and is sent as 0 when both are empty; for example, an in-memory
     * "0" with a stored "42" sends 42 as a long.
     */
    public void autoLogin() {
        Log.d(TAG, "Call autoLogin");
        if (animationDrawable != null) {
            isAutoLogin = true;
            // Disables the form and starts the animation until the reply arrives; every error
            // branch below calls enterStop to undo this.
            enterStart();

            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("username", aq.id(R.id.login_editText1).getEditable().toString());
                jsonObj.put("password", aq.id(R.id.login_editText2).getEditable().toString());
                if(UMengId == null) {
                    jsonObj.put("deviceUuid", "");
                    jsonObj.put("type", "android");
                } else {
                    jsonObj.put("deviceUuid", UMengId);
                    jsonObj.put("type", "android");
                }
                String strId = "";
                if (app != null && app.getUserInfo() != null && app.getUserInfo().result != null &&
                        app.getUserInfo().result.loginResultInfo != null) {
                    strId = app.getUserInfo().result.loginResultInfo.companyId;
                }
                if (TextUtils.isEmpty(strId) || strId.equals("0")) {
                    strId = getCompanyId("CompanyId");
                }
                if (!TextUtils.isEmpty(strId)) {
                    jsonObj.put("companyId", Long.parseLong(strId));
                } else {
                    jsonObj.put("companyId", 0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            button1.setClickable(false);
            aq.post(Constant.BASE_URL, "application/json", getEntity("user.loginv13", jsonObj),
                    JSONObject.class, new BaseAjaxCallback<JSONObject>(CheckIn.this) {

                        @Override
                        public void myCallback(String url, JSONObject json, AjaxStatus status) {
                            LogUtil.LuoYiLog().i("登录返回值：" + json);
                            button1.setClickable(true);
                            // Success needs HTTP 200, a body, and an "error" key that is missing
                            // or JSON null, since isNull is true in both cases. An error body
                            // gives a generic toast, and anything else gives the network-error
                            // string.
                            if (status.getCode() == 200 && json != null && json.isNull("error")) {
                                autoLoginResult(json.toString());
                            } else {
                                enterStop();
                                if (json != null && !json.isNull("error")) {
                                    MyToast(CheckIn.this, "Error");
                                } else {
                                    MyToast(CheckIn.this, getResources().getString(R.string.network_error));
                                }

                            }

                        }
                    });

        }
    }

    /**
     * First parses the reply as ReturnValue; a non-empty result.message is shown as a toast and
     * the method returns before anything is saved. Otherwise the reply is parsed again as the V13
     * form, which is converted to ReturnUserlogin only when it carries a phone in userConfigInfos.
     */
    public void autoLoginResult(String strResult) {
        enterStop();
        ReturnValue mReturnValue = new Gson().fromJson(
                strResult, ReturnValue.class);
        if ((mReturnValue != null) && (mReturnValue.result != null)) {
            String sError = mReturnValue.result.message;
            if ((sError != null) && (sError.length() > 0)) {
                MyToast(CheckIn.this, sError);
                return;
            }
        }

        ReturnUserloginV13 data = new Gson().fromJson(strResult.toString(),
                ReturnUserloginV13.class);
        ReturnUserlogin login = null;
        if (data != null && data.result != null
                && data.result.loginResultInfo != null
                && data.result.loginResultInfo.userConfigInfos != null
                && data.result.loginResultInfo.userConfigInfos.phone != null) {

            login = Utils.ReturnUserloginV132ReturnUserlogin(data,
                    strResult.toString());
            try {
                // An upload URL in the reply overrides Constant.FTP_URL. A company id other than
                // empty or "0" switches the database name to userId_companyId, for example user 7
                // in company 42 gives "7_42", and then reopens the DAO master and stores the id
                // for later autoLogin calls.
                if (!TextUtils.isEmpty(login.result.loginResultInfo.uploadInfos.uploadUrl)) {
                    Constant.FTP_URL = login.result.loginResultInfo.uploadInfos.uploadUrl;
                }
                String companyId = login.result.loginResultInfo.companyId;
                if (!TextUtils.isEmpty(companyId) && !companyId.equals("0")) {
                    Constant.DATABASE_NAME = (login.result.loginResultInfo.userId) + "_" + companyId;
                    App.changeDaoMaster(CheckIn.this);
                    SaveCompanyId("CompanyId", companyId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("loginID", "");
            // Stores the converted login in the "CheckIn" preferences under "UserInfoBean" plus
            // the phone number, and stores the phone under "phone".
            SharedPreferencesUtils ShareUtil = new SharedPreferencesUtils(CheckIn.this,
                    "CheckIn");
            ShareUtil.setObject("UserInfoBean"
                    + aq.id(R.id.login_editText1).getEditable().toString(), login);
            ShareUtil.getObject("UserInfoBean"
                    + aq.id(R.id.login_editText1).getEditable().toString(), ReturnUserlogin.class);
            ShareUtil.getValue("phone");
            ShareUtil.putValue("phone", aq.id(R.id.login_editText1).getEditable().toString());
            setUserInfo(login);
        }
        // These three values are saved even when the conversion above was skipped; Login reads
        // CheckInUser and CheckInPass back on the next start to prefill and auto-login.
        SaveServiceData("UserInfo", strResult.toString());
        SaveServiceData("CheckInUser", aq.id(R.id.login_editText1).getEditable().toString());
        SaveServiceData("CheckInPass", aq.id(R.id.login_editText2).getEditable().toString());
        CCPSqliteManager.getInstance();
        app.IsLogin = true;

        // Routes by applyStatus: "0" opens CreateCompany; otherwise the saved mode is deleted, and
        // the parsed value 1 opens CorChange, 2 opens Main, and any other value or an empty status
        // stays on this screen.
        String applyStatus = (data != null && data.result != null && data.result.loginResultInfo != null)
                ? data.result.loginResultInfo.applyStatus : null;
        if ("0".equals(applyStatus)) {
            jump(CreateCompany.class);
        } else {
            DeleteServiceData("currentMode");
            if (!TextUtils.isEmpty(applyStatus)) {
                switch (Integer.parseInt(applyStatus)) {
                    case 0:
                        jump(CreateCompany.class);
                        break;
                    case 1:
                        jump(CorChange.class);
                        break;
                    case 2:
                        // Main is opened only when the conversion produced a login with a
                        // non-empty VoIP account; the agency, company and user ids are registered
                        // with ActiveController first.
                        if (login != null
                                && !TextUtils
                                .isEmpty(login.result.loginResultInfo.imSubaccountInfo.voipAccount)) {
                            ActiveController
                                    .getInstance()
                                    .addActive(
                                            this,
                                            aq,
                                            login.result.loginResultInfo.agencyId,
                                            login.result.loginResultInfo.companyId,
                                            login.result.loginResultInfo.userId, null);
                            jump(Main.class);
                        } else {
                            MyToast(CheckIn.this, "登录失败");
                        }
                        break;
                }
            }
        }
    }

    /**
     * Sets app.IsLogin before opening the lost-password screen; if no activity can handle the
     * intent, the error is only logged. OnRegister does the same for the register screen.
     */
    public void OnFPassword(View v) {
        app.IsLogin = true;

        Intent intent = new Intent(CheckIn.this, LostPass.class);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    public void OnRegister(View v) {

        app.IsLogin = true;

        Intent intent = new Intent(CheckIn.this, Register.class);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 57 is the request code used for the guide page in splashHandler, and any result code
        // reveals the form.
        if (requestCode == 57) {
            splash.setVisibility(View.GONE);
            login_main.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the loading animation and disables both fields and every button; enterStop reverses
     * each of these steps.
     */
    public void enterStart() {

        animationDrawable.start();
        login_editText1.setEnabled(false);
        login_editText2.setEnabled(false);
        button1.setEnabled(false);
        button2.setEnabled(false);
        button3.setEnabled(false);
        button_clear_login.setEnabled(false);
        button_clear_password.setEnabled(false);

    }

    public void enterStop() {
        animationDrawable.stop();
        login_editText1.setEnabled(true);
        login_editText2.setEnabled(true);
        button1.setEnabled(true);
        button2.setEnabled(true);
        button3.setEnabled(true);
        button_clear_login.setEnabled(true);
        button_clear_password.setEnabled(true);

    }

    @Override
    protected void onDestroy() {
        // Logs out of the ECDevice session and uninitialises it, stops the loading state if the
        // view was built, and then System.exit(0) ends the whole process each time this activity
        // is destroyed, including on the "quit" path.
        ECDevice.logout(new ECDevice.OnLogoutListener() {

            @Override
            public void onLogout() {
            }
        });
        ECDevice.unInitial();
        if (animationDrawable != null) {
            enterStop();
            animationDrawable = null;
        }
        Log.i("TAG", "bei cui hui l ");
        System.exit(0);
        super.onDestroy();
    }

    /**
     * Posts "app.getloginconfig" with the installed version code to Constant.FORCEUP_URL. The
     * reply handler checks for a forced update, takes a server location if one is given, and then
     * calls Login from the success, JSON-error and failed-status branches.
     */
    private void updateVersions() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("id", "123456");
            jsonObj.put("platform", "Android");
            jsonObj.put("version", getVersionCode());
            jsonObj.put("lang", "zh_cn");
            jsonObj.put("timezone", "+8");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        aq.post(Constant.FORCEUP_URL, "application/json",
                getEntity("app.getloginconfig", jsonObj), JSONObject.class,
                new BaseAjaxCallback<JSONObject>(CheckIn.this) {

                    @Override
                    public void myCallback(String url, JSONObject json, AjaxStatus status) {
                        if (status.getCode() == 200 && json != null) {
                            try {

                                UpdataVersionsResult mResult = new Gson().fromJson(
                                        json.getJSONObject("result").toString(), UpdataVersionsResult.class);
                                int myVS = getVersionCode();
                                // Compares the server's minimum Android version with the installed
                                // one; for example, installed 12 with a minimum of "15" forces the
                                // update.
                                int reVS = Integer.valueOf(mResult.server.main.versionctl.android.min);
                                // Forced update: show the dialog and lock the login form
                                if (reVS > myVS) {
                                    UpDialog();
                                    // Setting isAutoLogin stops Login from starting an automatic
                                    // login, and the form stays disabled with the animation
                                    // stopped, so the dialog is the only way forward.
                                    isAutoLogin = true;
                                    isUpDate = true;
                                    enterStart();
                                    animationDrawable.stop();
                                }

                                // A non-empty location L rebuilds every endpoint from it, for
                                // example BASE_URL becomes L + "/quarebex/jsonRpcServlet", before
                                // Login and autoLogin use them.
                                if (mResult.server.main.location != null
                                        && !mResult.server.main.location.equals("")) {
                                    String strUrl = mResult.server.main.location;
                                    Constant.URL = strUrl;
                                    Constant.TASK_URL = strUrl + "/qx/rpc/task";
                                    Constant.UPLOAD_URL = strUrl + "/qx/rpc/upload";
                                    Constant.BASE_URL = strUrl + "/quarebex/jsonRpcServlet";
                                    Constant.APP_URL = strUrl + "/qx/rpc/appcenter";
                                }
                                Login();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Login();
                            }
                        } else {
                            Login();
                        }

                    }
                });

    }

    /**
     * Returns 0 if the package info cannot be read, in which case any server minimum above 0
     * forces the update.
     */
    private int getVersionCode() {
        PackageManager manager;
        PackageInfo info;
        int i = 0;
        try {
            manager = this.getPackageManager();
            info = manager.getPackageInfo(this.getPackageName(), 0);
            i = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Shows the forced-update dialog, which has only a confirm button. Confirming starts an update
     * check that is not limited to Wi-Fi and attaches umengDialogButtonListener to the update
     * prompt.
     */
    private void UpDialog() {
        Dialog alertDialog = new AlertDialog.Builder(this).
                setTitle("紧急提示").
                setMessage("当前有新版本需要强制更新，如不更新可能会影响使用").
                setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UmengUpdateAgent.setUpdateOnlyWifi(false);
                        UmengUpdateAgent.update(CheckIn.this);
                        UmengUpdateAgent.setDialogListener(umengDialogButtonListener);
                    }
                }).
                create();
        alertDialog.show();

    }

    /**
     * Handles the button chosen in the update library's prompt: status 5 leaves the activity open,
     * and any other status finishes it, which runs onDestroy and ends the process.
     */
    UmengDialogButtonListener umengDialogButtonListener = new UmengDialogButtonListener() {
        @Override
        public void onClick(int status) {
            switch (status) {
                case 5:
                    break;
                default:
                    finish();
            }
        }
    };

}
