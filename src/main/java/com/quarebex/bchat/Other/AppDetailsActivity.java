/*
 * Shows one app's details and a button whose label and action follow the user's add status for
 * that app. The app id comes from the launching intent. Cached details and user apps are drawn
 * first when present; then a server lookup of that single id runs, its callback chains a query for
 * the user's apps, and that last callback saves them to the database and redraws. The button adds
 * the app when its status is "0" and otherwise calls deleteDelayTask. Success of either re-queries
 * the user's apps, so the screen shows the change.
 */
package com.quarebex.bchat.Other;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarebex.bchat.HttpController.ApplicationCenterController;
import com.quarebex.bchat.Interfaces.AppCallBack;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.db.bean.DBAppInfoDtos;
import com.quarebex.bchat.db.bean.DBListUserApps;
import com.quarebex.bchat.db.biz.DBAppInfoDtosBiz;
import com.quarebex.bchat.db.biz.DBListUserAppsBiz;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：应用详情,用于展示后台添加的应用.
 */
public class AppDetailsActivity extends ParentActivity {

    /**
     * VIEW
     */
    private TextView actionbar_title, tv_app_name, tv_body;
    private ImageButton top_imagebutton1, top_imagebutton2;
    private LinearLayout linear_tishi;
    private ImageView iv_app_icon;
    private Button btn_add_app;
    /**
     * appType holds this app's add status, taken from myApplist. When it is null or empty, the app
     * is not in the user's list and the button does nothing.
     */
    private String userId, appType = null;
    private long appId;
    private DBAppInfoDtos appInfo = null;
    private List<DBListUserApps> myApplist = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_details_layout);
        userId = app.getUserInfo().result.loginResultInfo.userId;
        // The id defaults to 0 when the launching intent carries no appId.
        appId = getIntent().getLongExtra("appId", 0L);
        List<Long> appIdList = new ArrayList<Long>();
        appIdList.add(Long.valueOf(appId));
        initView();
        // The cached details may be null here; showAppDel is called early only when they exist.
        appInfo = DBAppInfoDtosBiz.getInstance().loadAppData(appId);
        myApplist = DBListUserAppsBiz.getInstance().loadMyAllData();
        if (appInfo != null && !appInfo.equals("")) {
            showAppDel();
        }
        // The lookup's result arrives in searchAppBack, which starts the user-app query.
        ApplicationCenterController.getInstance(AppDetailsActivity.this).querySearchAppInfos(aq, userId, appIdList, new appCallBack());
    }

    private void initView() {
        actionbar_title = (TextView) findViewById(R.id.actionbar_title);
        actionbar_title.setText("应用详情");
        top_imagebutton2 = (ImageButton) findViewById(R.id.two_top_ib_right);
        top_imagebutton2.setVisibility(View.GONE);
        top_imagebutton1 = (ImageButton) findViewById(R.id.two_top_ib_left);
        linear_tishi = (LinearLayout) findViewById(R.id.linear_tishi);
        top_imagebutton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_app_icon = (ImageView) findViewById(R.id.iv_app_icon);
        tv_app_name = (TextView) findViewById(R.id.tv_app_name);
        tv_body = (TextView) findViewById(R.id.tv_body);
        btn_add_app = (Button) findViewById(R.id.btn_add_app);
        btn_add_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent until details have loaded and showAppDel has set appType.
                if (appInfo != null && !appInfo.equals("")) {
                    List<Long> idList = new ArrayList<>();
                    idList.add(Long.valueOf(appInfo.getAppId()));
                    if (appType != null && !appType.equals("")) {
                        // Status "0" is the state whose button reads as adding the app. Any other
                        // non-empty status sends deleteDelayTask, whose outcome arrives in
                        // deleteAppBack.
                        if (appType.equals("0")) {
                            ApplicationCenterController.getInstance(AppDetailsActivity.this).addMyApps(aq, userId, idList, new appCallBack());
                        } else {
                            ApplicationCenterController.getInstance(AppDetailsActivity.this).deleteDelayTask(aq, userId, idList, new appCallBack());
                        }
                        // The indicator is shown after the request is sent. It is closed in
                        // myAppBack, or in the failure branch of addAppBack or deleteAppBack.
                        loadingShow(AppDetailsActivity.this);
                    }
                }
            }
        });
    }

    /**
     * Fills in the details when present, then works out appType afresh and styles the button from
     * it.
     */
    public void showAppDel() {
        if (appInfo != null && !appInfo.equals("")) {
            ImageLoader.getInstance().displayImage(appInfo.getLogoUrl(), iv_app_icon);
            tv_app_name.setText(appInfo.getName());
            tv_body.setText(appInfo.getAppDescription());
        }
        // appType is reset first so a status from an earlier list does not survive when the new
        // list lacks this app.
        appType = null;
        if (myApplist == null || myApplist.size() == 0) {
            btn_add_app.setText("此应用暂未授权");
            btn_add_app.setBackgroundResource(R.drawable.checkin_ok_bg_gray);
            linear_tishi.setVisibility(View.GONE);
        } else {
            // The loop does not break, so the last matching entry wins. For example, an entry for
            // this appId with status "1" leaves appType as "1", which gives the red delete button
            // and shows the hint.
            for (DBListUserApps app : myApplist) {
                if (app.getAppId() == appId) {
                    appType = app.getUserAddStatus();
                }
            }
            if (appType == null || appType.equals("")) {
                btn_add_app.setText("此应用暂未授权");
                btn_add_app.setBackgroundResource(R.drawable.checkin_ok_bg_gray);
                linear_tishi.setVisibility(View.GONE);
            } else {
                linear_tishi.setVisibility(View.VISIBLE);
                if (appType.equals("0")) {
                    btn_add_app.setText("添加应用");
                    btn_add_app.setBackgroundResource(R.drawable.login_ok_bg);
                } else {
                    btn_add_app.setText("删除应用");
                    btn_add_app.setBackgroundResource(R.drawable.checkin_ok_bg_red);
                }
            }
        }
    }

    class appCallBack implements AppCallBack {

        @Override
        public void searchAppBack(List<DBAppInfoDtos> appInfoList, boolean isOk) {
            // Only the first result is used, and a null or empty result keeps the cached details.
            // The user-app query runs whatever isOk is.
            if (appInfoList != null && !appInfoList.isEmpty()) {
                appInfo = appInfoList.get(0);
            }
            ApplicationCenterController.getInstance(AppDetailsActivity.this).queryListUserApps(aq, userId, userId, new appCallBack());
        }

        @Override
        public void appInfoBack(List<DBAppInfoDtos> appInfoList, boolean isOk) {

        }

        @Override
        public void myAppBack(List<DBListUserApps> mylist, boolean isOk) {
            // The caching rules match the list screen: null with success clears the table, null
            // with failure shows a toast and keeps the table, and a list is saved. myApplist is
            // replaced in every case before showAppDel redraws.
            loadingCancel();
            myApplist = mylist;
            if (myApplist == null && isOk) {
                DBListUserAppsBiz.getInstance().deleteAllAppId();
            } else if (myApplist == null && !isOk) {
                MyToast(AppDetailsActivity.this, getResources().getString(R.string.network_error));
            } else {
                DBListUserAppsBiz.getInstance().saveUserAppsDataList(myApplist);
            }
            showAppDel();
        }

        @Override
        public void companyAppBack() {
        }

        @Override
        public void departmentAppBack() {

        }

        /**
         * After a successful add or delete, the user's apps are fetched again so the button
         * switches. On failure, the indicator is closed here because no further callback follows.
         */
        @Override
        public void addAppBack(boolean isAdd) {
            if (isAdd) {
                ApplicationCenterController.getInstance(AppDetailsActivity.this).queryListUserApps(aq, userId, userId, new appCallBack());
            } else {
                loadingCancel();
                MyToast(AppDetailsActivity.this, "添加应用失败");
            }
        }

        @Override
        public void deleteAppBack(boolean isDelete) {
            if (isDelete) {
                ApplicationCenterController.getInstance(AppDetailsActivity.this).queryListUserApps(aq, userId, userId, new appCallBack());
            } else {
                loadingCancel();
                MyToast(AppDetailsActivity.this, "删除应用失败");
            }
        }
    }
}
