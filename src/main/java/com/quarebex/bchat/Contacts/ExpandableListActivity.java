/*
 * Shows the company organization as a two-level expandable list: department principals come first,
 * then the departments stored in the local database. onCreate first draws whatever organization
 * data is already cached, then asks ContactsController for fresh structure data. When
 * organizationBack fires, it reloads from the database and rebuilds the adapter. The
 * "activityname" and "pictureTransmit" intent extras go to ExpandableListOneAdapter, which decides
 * what a tap on a person does. The OneClickBack callback here either opens the message history
 * with that contact or hands the contact back to the caller, then closes the screen.
 */
package com.quarebex.bchat.Contacts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.quarebex.bchat.HttpController.ContactsController;
import com.quarebex.bchat.Interfaces.ContactsUserCallBack;
import com.quarebex.bchat.Message.MessageHistory;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.ReturnUserlogin;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.db.bean.DBOrganizationEntity;
import com.quarebex.bchat.db.biz.DBContactsBiz;
import com.quarebex.bchat.db.biz.DBOrganizationBiz;

import java.util.ArrayList;
import java.util.List;

public class ExpandableListActivity extends ParentActivity {
    public ExpandableListView listview;
    private ExpandableListAdapter exListAdapter;
    private TextView tv_company;
    private ExpandableListOneAdapter oneAda;
    /**
     * Replaced with a new list on every reload; the adapter keeps the list it was built with, so a
     * reload must also rebuild the adapter.
     */
    private List<DBOrganizationEntity> loadAllData = null;
    private String activityname;
    private String pictureTransmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.groupstructure);
        ((AQuery) aq.id(R.id.grouptruct_top_btn_right)).gone();
        initview();
        // Draws cached rows at once; when the cache is empty, the header and list stay blank until
        // the network callback arrives.
        loadAllData = DBOrganizationBiz.getInstance(this).loadOrganizationAllData();
        if (loadAllData.size() > 0) {
            ShowListView();
        }
        // The result arrives asynchronously in SeleDepartmentOrganization.organizationBack, after
        // the data has been written to the database that it rereads.
        ContactsController.getInstance(this).getOrganizationalStructureData(aq, this, new SeleDepartmentOrganization());
    }

    /**
     * 调取新的组织结构
     */
    class SeleDepartmentOrganization implements ContactsUserCallBack {
        @Override
        public void userDataInfosBack() {

        }

        @Override
        public void organizationBack() {
            // A fresh list object is loaded here, so oneAda is cleared first; otherwise
            // ShowListView would only call notifyDataSetChanged on an adapter still holding the
            // old list.
            loadAllData = DBOrganizationBiz.getInstance(ExpandableListActivity.this).loadOrganizationAllData();
            if (loadAllData.size() > 0) {
                oneAda = null;
                ShowListView();
            }
        }

        @Override
        public void userDataSelfBack(DBContactsEntity dbContactsEntity) {

        }
    }

    /**
     * 初始化
     */
    private void initview() {
        Intent intent = getIntent();
        listview = (ExpandableListView) findViewById(R.id.mylistview);
        listview.setGroupIndicator(getResources().getDrawable(R.drawable.sel_epa_expandablelistviewselector));
        tv_company = (TextView) findViewById(R.id.group_tv);
        // Either extra may be null when the caller did not set it; the adapter null-checks both
        // before comparing them.
        activityname = intent.getStringExtra("activityname");
        pictureTransmit = intent.getStringExtra("pictureTransmit");
    }

    public void OnClickTopright(View v) {

    }

    /**
     * 退出当前页面
     *
     * @param v
     */
    public void OnClickTopLeft(View v) {
        finish();
    }

    /**
     * 展示ExpandableListView
     */
    private void ShowListView() {
        List<DBContactsEntity> treeMap = new ArrayList<DBContactsEntity>();
        List<DBContactsEntity> emPrincipalList = DBContactsBiz.getInstance(this).loadDepartmentPrincipal();
        // Clears the check flag on every principal before they are shown as rows.
        for (DBContactsEntity entity : emPrincipalList) {
            entity.setIsCheck(false);
        }
        int allNum = DBContactsBiz.getInstance(ExpandableListActivity.this).loadWholeDepartmentNumber();
        ReturnUserlogin.Result.LoginResultInfo loginResultInfo = app.getUserInfo().result.loginResultInfo;
        // Header shows the company name followed by the department-wide head count, e.g. 25 people
        // gives "Name(25)".
        tv_company.setText(loginResultInfo.companyName + "(" + allNum + ")");
        if (loadAllData != null && loadAllData.size() != 0) {
            if (oneAda == null) {
                oneAda = new ExpandableListOneAdapter(ExpandableListActivity.this, loadAllData, emPrincipalList, aq, activityname, pictureTransmit, app.getUserInfo().result.loginResultInfo.userId, new ExpandableListOneAdapter.OneClickBack() {
                    @Override
                    public void oneClickCheck(DBContactsEntity contact, int position) {
                        // The adapter passes 0 for a tap in "Tab1" mode and 1 after the
                        // picture-transmit dialog is confirmed.
                        switch (position) {
                            case 0:
                                Intent intent = new Intent(ExpandableListActivity.this, MessageHistory.class);
                                intent.putExtra("VOIP_ID", contact.getVoipAccount());
                                intent.putExtra("name", contact.getUserAlias());
                                startActivity(intent);
                                break;
                            case 1:
                                Intent intent1 = new Intent();
                                intent1.putExtra("groupChatName", contact.getUserAlias());
                                intent1.putExtra("groupChatIcon", contact.getIconUrl());
                                intent1.putExtra("groupChatId", contact.getVoipAccount());
                                // Returns the chosen contact to the calling activity under result
                                // code 100, with the group chat name, icon and id extras.
                                setResult(100, intent1);
                                break;
                        }
                        // Runs for every position, so the screen closes whether it opened a chat,
                        // returned a result or got an unknown position.
                        finish();
                    }
                });
                listview.setAdapter(oneAda);
            } else {
                oneAda.notifyDataSetChanged();
            }
        }
    }

}
