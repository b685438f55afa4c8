/*
 * Lists the app catalogue and marks, for each row, whether the signed-in user can add that app or
 * already has it. When the local database already holds catalogue rows, they are shown at once. A
 * server request then refreshes the catalogue; its callback chains a query for the user's apps,
 * and that last callback stores them, clears the loading indicator and redraws. appList and
 * myApplist are the shared state that every render reads, and both callbacks write the fresh lists
 * back to the database. Opening a row launches the detail screen, and returning from it reloads
 * the user's apps from the database.
 */
package com.quarebex.bchat.Other;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
 * 描述：应用中心,用于展示用户能够使用的应用.
 */
public class AppCenterActivity extends ParentActivity {

    /**
     * VIEW
     */
    private TextView actionbar_title;
    private ImageButton top_imagebutton1, top_imagebutton2;
    private LinearLayout ll_null;
    private ListView application_list;
    /**
     * A new adapter is built on every showApps call instead of refreshing the old one.
     */
    private appAdapter appAda;
    private String userId;
    /**
     * These are the catalogue rows. The adapter and the item click both index into this list
     * directly, so a row's position equals its list index.
     */
    private List<DBAppInfoDtos> appList = null;
    /**
     * These are the user's app entries. Each row's add button or status label is decided by
     * matching the row against them.
     */
    private List<DBListUserApps> myApplist = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_center_layout);
        // The same id is passed as both user arguments of queryListUserApps in the callbacks.
        userId = app.getUserInfo().result.loginResultInfo.userId;
        initView();
        // The indicator stays up until myAppBack, unless the cache already has catalogue rows to
        // show.
        loadingShow(this);
        appList = DBAppInfoDtosBiz.getInstance().loadAppsAllData();
        myApplist = DBListUserAppsBiz.getInstance().loadMyAllData();
        if (appList != null && appList.size() > 0) {
            loadingCancel();
            showApps();
        }
        // This request runs even when the cache was shown; its result arrives in appInfoBack.
        ApplicationCenterController.getInstance(AppCenterActivity.this).querySearchIncrementalAppInfos(aq, userId, -1L, 50, 1, new appCallBack());
    }

    private void initView() {
        actionbar_title = (TextView) findViewById(R.id.actionbar_title);
        actionbar_title.setText("应用中心");
        ll_null = (LinearLayout) findViewById(R.id.ll_null);
        top_imagebutton2 = (ImageButton) findViewById(R.id.two_top_ib_right);
        top_imagebutton2.setVisibility(View.GONE);
        top_imagebutton1 = (ImageButton) findViewById(R.id.two_top_ib_left);
        top_imagebutton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        application_list = (ListView) findViewById(R.id.application_list);
        application_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // arg2 is the row position, which maps straight to appList because the adapter
                // reads the same list.
                Intent intent = new Intent(AppCenterActivity.this, AppDetailsActivity.class);
                intent.putExtra("appId", appList.get(arg2).getAppId());
                // onActivityResult checks for request code 74 to refresh the user's apps.
                startActivityForResult(intent, 74);
            }
        });
    }

    /**
     * With no catalogue rows, the empty view is shown. Otherwise the list gets a new adapter,
     * which redraws every row's status from the current myApplist.
     */
    public void showApps() {
        if (appList == null || appList.size() == 0) {
            ll_null.setVisibility(View.VISIBLE);
            application_list.setVisibility(View.GONE);
        } else {
            ll_null.setVisibility(View.GONE);
            application_list.setVisibility(View.VISIBLE);
            appAda = new appAdapter();
            application_list.setAdapter(appAda);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 74) {
            myApplist = DBListUserAppsBiz.getInstance().loadMyAllData();
            showApps();
        }
    }

    class appAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return appList == null ? 0 : appList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return appList == null ? null : appList.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int arg0, View view, ViewGroup arg2) {
            ViewHolder holder;
            // Row views are recycled. A new view stores its child views in a ViewHolder tag, and a
            // reused view reads them back.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(AppCenterActivity.this).inflate(R.layout.app_item_layout, null);
                holder.iv_app_icon = (ImageView) view.findViewById(R.id.iv_app_icon);
                holder.tv_app_name = (TextView) view.findViewById(R.id.tv_app_name);
                holder.tv_app_body = (TextView) view.findViewById(R.id.tv_app_body);
                holder.btn_add = (Button) view.findViewById(R.id.btn_add);
                holder.tv_type = (TextView) view.findViewById(R.id.tv_type);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            ImageLoader.getInstance().displayImage(appList.get(arg0).getLogoUrl(), holder.iv_app_icon);
            holder.tv_app_name.setText(appList.get(arg0).getName());
            holder.tv_app_body.setText(appList.get(arg0).getAppDescription());
            // The listener is set on every bind, so a recycled button sends the app id of the row
            // it now shows, through the captured arg0.
            holder.btn_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<Long> idList = new ArrayList<>();
                    idList.add(Long.valueOf(appList.get(arg0).getAppId()));
                    loadingShow(AppCenterActivity.this);
                    // Success leads to addAppBack, which queries the user's apps again. The
                    // indicator stays up until myAppBack.
                    ApplicationCenterController.getInstance(AppCenterActivity.this).addMyApps(aq, userId, idList, new appCallBack());
                }
            });
            // When the user has no apps at all, every row shows the unauthorised label and no
            // button.
            if (myApplist == null || myApplist.size() == 0) {
                holder.btn_add.setVisibility(View.GONE);
                holder.tv_type.setVisibility(View.VISIBLE);
                holder.tv_type.setText("未授权");
            } else {
                boolean isApp = false;
                // The loop does not break, so if several entries match, the last one decides. For
                // example, a matching entry with status "0" shows the add button, and one with
                // status "1" shows the added label.
                for (DBListUserApps myApp : myApplist) {
                    if (myApp.getAppId() == appList.get(arg0).getAppId()) {
                        isApp = true;
                        if (myApp.getUserAddStatus().equals("0")) {
                            holder.btn_add.setVisibility(View.VISIBLE);
                            holder.tv_type.setVisibility(View.GONE);
                        } else {
                            holder.btn_add.setVisibility(View.GONE);
                            holder.tv_type.setVisibility(View.VISIBLE);
                            holder.tv_type.setText("已添加");
                        }
                    }
                }
                // Apps missing from the user's list are shown as unauthorised.
                if (!isApp) {
                    holder.btn_add.setVisibility(View.GONE);
                    holder.tv_type.setVisibility(View.VISIBLE);
                    holder.tv_type.setText("未授权");
                }
            }
            return view;
        }
    }

    private class ViewHolder {
        ImageView iv_app_icon;
        TextView tv_app_name;
        TextView tv_app_body;
        Button btn_add;
        TextView tv_type;
    }

    /**
     * A new instance is passed with each request. Only the catalogue, user-app and add callbacks
     * do anything.
     */
    class appCallBack implements AppCallBack {

        @Override
        public void searchAppBack(List<DBAppInfoDtos> appInfoList, boolean isOk) {
        }

        @Override
        public void appInfoBack(List<DBAppInfoDtos> appInfoList, boolean isOk) {
            // appList is replaced, even by null, unless the request failed without a list; the
            // adapter reads null as zero rows. A null list with isOk means the server has no apps,
            // so the cache is cleared.
            if (appInfoList != null || isOk) {
                appList = appInfoList;
            }
            if (appInfoList == null && isOk) {
                DBAppInfoDtosBiz.getInstance().deleteAllAppId();
            } else if (appInfoList != null) {
                DBAppInfoDtosBiz.getInstance().saveAppsDataList(appInfoList);
            }
            // This query runs whatever appInfoBack received, so the chain always ends in
            // myAppBack, which clears the loading indicator.
            ApplicationCenterController.getInstance(AppCenterActivity.this).queryListUserApps(aq, userId, userId, new appCallBack());
        }

        @Override
        public void myAppBack(List<DBListUserApps> mylist, boolean isOk) {
            // This callback ends every load chain. A null list with success empties the cached
            // user apps. A null list with failure shows a network error and keeps the cache, but
            // myApplist is still set to null, so showApps marks every row unauthorised. Any
            // non-null list is saved.
            loadingCancel();
            myApplist = mylist;
            if (myApplist == null && isOk) {
                DBListUserAppsBiz.getInstance().deleteAllAppId();
            } else if (myApplist == null && !isOk) {
                MyToast(AppCenterActivity.this, getResources().getString(R.string.network_error));
            } else {
                DBListUserAppsBiz.getInstance().saveUserAppsDataList(myApplist);
            }
            showApps();
        }

        @Override
        public void companyAppBack() {

        }

        @Override
        public void departmentAppBack() {

        }

        @Override
        public void addAppBack(boolean isAdd) {
            if (isAdd) {
                ApplicationCenterController.getInstance(AppCenterActivity.this).queryListUserApps(aq, userId, userId, new appCallBack());
            } else {
                loadingCancel();
                MyToast(AppCenterActivity.this, "添加应用失败");
            }
        }

        @Override
        public void deleteAppBack(boolean isDelete) {

        }
    }
}
