/*
 * Shows the signed-in user's company as an expandable list of departments, each with its
 * sub-departments and employees. onCreate first draws any department JSON cached under
 * "SelDepartment". It then posts a JSON-RPC request whose "result" object is cached and parsed
 * with Gson. The parsed ReturnGetDepartmentMember goes into the shared field datas, which the
 * inner DepartmentAdapter reads directly for every group and child. Tapping an employee turns that
 * entry into a Friends object and opens PersonInfo with it.
 */
package com.quarebex.bchat.Contacts;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.QXContactFriendsEntity.Friends;
import com.quarebex.bchat.SeiviceReturn.ReturnGetDepartmentMember;
import com.quarebex.bchat.db.bean.DBContactsEntity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类型: SelDepartmentMember
 * @描述: 选择部门成员
 */
public class SelDepartmentMember extends ParentActivity {
    private ExpandableListView listview;
    private TextView tv_company;
    private DepartmentAdapter adapter;
    /**
     * Not read or written anywhere in the shown code; the adapter builds its rows from datas
     * instead.
     */
    private List<Friends> arraylist = null;
    /**
     * Last parsed response that had an organizeList. The adapter reads it on every call, so it
     * must be set before the adapter is created.
     */
    private ReturnGetDepartmentMember datas;
    /**
     * Raw JSON text of the response's "result" object, taken from the cache or from the network,
     * and parsed again on each ShowListView call.
     */
    private String seldepartment = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.groupstructure);
        aq.id(R.id.top_imagebutton2).gone();
        // Views must be looked up before ShowListView, because setAdapter writes into tv_company
        // and listview.
        initview();
        seldepartment = GetServiceData("SelDepartment");
        // Drawing cached data first lets the list appear before the network call returns. If there
        // is no cache, the list stays empty until getData succeeds.
        if (seldepartment != null && seldepartment.length() > 0) {
            ShowListView();
        }
        // onCreate already runs on the UI thread, where runOnUiThread runs the Runnable at once.
        // The request itself is asynchronous through AQuery.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        });
        listview.setFocusable(false);
    }

    private void initview() {
        listview = (ExpandableListView) findViewById(R.id.mylistview);
        listview.setGroupIndicator(getResources().getDrawable(
                R.drawable.sel_epa_expandablelistviewselector));
        tv_company = (TextView) findViewById(R.id.group_tv);
    }

    /**
     * A null argument or a null organizeList leaves datas and the list unchanged. The adapter is
     * created only once; later calls just notify it, since it reads the replaced datas field.
     */
    private void setAdapter(ReturnGetDepartmentMember list) {
        if (list != null) {
            if (list != null && list.organizeList == null)
                return;
            datas = list;
            tv_company.setText(list.companyName);
            if (adapter == null) {
                adapter = new DepartmentAdapter(this, this);
                listview.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    // 动作处理*****************************************************
    public void OnClickTopright(View v) {

    }

    public void OnClickTopLeft(View v) {
        finish();
    }

    // END动作处理*****************************************************
    // 加载联系人列表*****************************************************
    // 加载数据*****************************************************
    private void getData() {
        JSONObject jsonObj = new JSONObject();
        // Posts the method name "user.getDepartmentMemberList" with an empty JSON params object.
        // getEntity builds the request body, and aq.progress shows the progress view while it
        // waits.
        String url = "https://app.example/service/jsonRpcServlet";
        aq.progress(R.id.progress).post(url, "application/json",
                getEntity("user.getDepartmentMemberList", jsonObj),
                JSONObject.class, new AjaxCallback<JSONObject>() {
                    public void callback(String url, JSONObject json,
                                         AjaxStatus status) {
                        String newdepartment = null;
                        if (status.getCode() == 200 && json != null) {
                            // If the reply has no "result" object, JSONException leaves
                            // newdepartment null. Nothing is cached, the list is not redrawn, and
                            // no toast is shown.
                            try {
                                newdepartment = json.getJSONObject("result")
                                        .toString();
                                // The cache is written before the screen is updated, so the next
                                // launch can draw this reply straight away in onCreate.
                                SaveServiceData("SelDepartment", newdepartment);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (newdepartment != null && !"".equals(newdepartment)) {
                                seldepartment = newdepartment;
                                ShowListView();
                            }
                        } else {
                            // Any non-200 status or null body only shows a toast; cached data
                            // already on screen stays.
                            MyToast(SelDepartmentMember.this, "NETWORK_ERROR");
                        }
                    }
                });

    }

    // END加载数据*****************************************************
    // ListView部分*****************************************************
    private void ShowListView() {
        // Starting from the current datas means a JSON syntax error keeps the previous data on
        // screen instead of clearing it.
        ReturnGetDepartmentMember parsed = datas;
        try {
            parsed = new Gson().fromJson(seldepartment.toString(),
                    ReturnGetDepartmentMember.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        setAdapter(parsed);
    }

    /**
     * Groups are top-level organizeList entries and children are their subOrganizeList entries. A
     * group with no sub-departments but some employees reports one placeholder child, which lists
     * only the group's own employees.
     */
    class DepartmentAdapter extends BaseExpandableListAdapter implements
            ExpandableListAdapter {
        private Context context;
        private LayoutInflater vi;
        /**
         * Shared by every getChildView call and overwritten by each; it holds only the row
         * currently being built.
         */
        private View v;
        private BounceInterpolator bounceInterpolator;
        /**
         * Shared AQuery handle, re-bound to each row view before it is used.
         */
        private AQuery aq2 = null;

        // Constructor
        public DepartmentAdapter(Context context, Activity activity) {
            this.context = context;
            vi = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            bounceInterpolator = new BounceInterpolator();
        }

        /**
         * Returns null for the placeholder child described above. The caller treats null as "show
         * group employees only". Example: 0 sub-departments and 3 employees gives null for
         * position 0.
         */
        @Override
        public String getChild(int groupPosition, int childPosition) {
            if (datas.organizeList.get(groupPosition).subOrganizeList.size() == 0
                    && datas.organizeList.get(groupPosition).employeeList.size() > 0) {
                return null;
            }
            return datas.organizeList.get(groupPosition).subOrganizeList
                    .get(childPosition).departmentName;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(final int groupPosition,
                                 final int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
            // A fresh row is inflated every time and convertView is ignored. Employee rows are
            // appended with addView, so reusing a row would add them again on top of old ones.
            final String child = getChild(groupPosition, childPosition);
            v = convertView;
            v = vi.inflate(R.layout.getdepartmentmember_adapter_list_item, null);
            final ViewHolder holder = new ViewHolder(v);
            // Placeholder child: only the group's direct employees are added, and the
            // sub-department header and expanding panel are hidden.
            if (child == null) {
                addEmpList(groupPosition, holder);
                aq2 = aq.recycle(v);
                aq2.id(R.id.list_Item_layout).visibility(View.GONE);
                aq2.id(R.id.toggle_layout).visibility(View.GONE);
            } else {
                if (child != null) {
                    holder.ExpCol.setFocusable(false);
                    final Animation slidedown = AnimationUtils.loadAnimation(
                            v.getContext(), R.anim.slide_down);
                    final Animation slideup = AnimationUtils.loadAnimation(
                            v.getContext(), R.anim.slide_up);
                    // Only the expand animation bounces; collapsing slides up normally.
                    slidedown.setInterpolator(bounceInterpolator);
                    // On collapse the panel stays visible until slide-up ends, so the animation
                    // can be seen before the panel is hidden.
                    slideup.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            holder.toggleLayout.setVisibility(View.GONE);
                        }
                    });
                    holder.ExpCol
                            .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(
                                        CompoundButton buttonView, boolean isChecked) {
                                    if (holder.ExpCol.isChecked()) {
                                        holder.toggleLayout
                                                .startAnimation(slidedown);
                                        holder.toggleLayout
                                                .setVisibility(View.VISIBLE);
                                    } else {
                                        holder.toggleLayout
                                                .startAnimation(slideup);
                                    }
                                }
                            });
                    // Tapping the header flips the toggle, which fires the listener above. Both
                    // paths share one expand/collapse behaviour.
                    holder.ChildLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (holder.ExpCol.isChecked()) {
                                holder.ExpCol.setChecked(false);
                            } else {
                                holder.ExpCol.setChecked(true);
                            }
                        }
                    });
                    // The department name is HTML-escaped and then parsed as HTML, so markup
                    // characters in it show as text.
                    holder.ListHead.setText(Html.fromHtml(TextUtils.htmlEncode(child)));
                    // A group's direct employees are added only to its first sub-department row,
                    // so in a group with sub-departments they appear once.
                    if (childPosition == 0) {
                        addEmpList(groupPosition, holder);
                    }
                    // Each employee of this sub-department becomes a row in the panel that the
                    // toggle expands or collapses.
                    for (DBContactsEntity sub : datas.organizeList.get(groupPosition).subOrganizeList
                            .get(childPosition).employeeList) {
                        View childView = getLayoutInflater().inflate(
                                R.layout.getdepartmentmember_adapter_item_s, null);
                        aq2 = aq.recycle(childView);
                        aq2.id(R.id.contact_group_img).width(40).height(40)
                                .image(sub.getIconUrl());
                        aq2.id(R.id.group_name).text(sub.getUserAlias());
                        int size = datas.organizeList.get(groupPosition).subOrganizeList
                                .get(childPosition).employeeList.size();
                        // The size is read again for each employee. The entry equal to the list's
                        // last element has its divider hidden. Example: with 4 employees, only the
                        // one equal to element 3 loses vLine.
                        if (sub.equals(datas.organizeList.get(groupPosition).subOrganizeList
                                .get(childPosition).employeeList.get(size - 1))) {
                            aq2.id(R.id.vLine).gone();
                        }
                        // The tag carries a Friends copy, so the click handler needs no position
                        // lookup.
                        childView.setTag(toFriends(sub));
                        childView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Friends f = (Friends) v.getTag();
                                Intent iPersonInfo = new Intent(
                                        SelDepartmentMember.this, PersonInfo.class);
                                iPersonInfo.putExtra("friend", f);
                                try {
                                    startActivity(iPersonInfo);
                                } catch (ActivityNotFoundException e) {
                                }
                            }
                        });
                        holder.linearLayout_item.addView(childView);
                        // If an employee's VoIP account matches the signed-in user's, the panel is
                        // checked and expanded. The user's own department is therefore opened when
                        // the row is drawn.
                        if (sub.getVoipAccount()
                                .equals(app.getUserInfo().result.loginResultInfo.imSubaccountInfo.voipAccount)) {
                            holder.ExpCol.setChecked(true);
                            holder.toggleLayout.startAnimation(slidedown);
                            holder.toggleLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            return v;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Must agree with getChild: 0 sub-departments and at least 1 employee gives 1
            // placeholder child. When both are empty the group has no children.
            if (datas.organizeList.get(groupPosition).subOrganizeList.size() == 0
                    && datas.organizeList.get(groupPosition).employeeList.size() > 0) {
                return 1;
            }
            return datas.organizeList.get(groupPosition).subOrganizeList.size();

        }

        @Override
        public String getGroup(int groupPosition) {
            // A label made from the position; nothing shown reads it, since getGroupView takes
            // names from getGroupName.
            return "group-" + groupPosition;
        }

        @Override
        public int getGroupCount() {
            return datas.organizeList.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Group rows are recycled through a ViewHolder stored as the view's tag. This is safe here
         * because, unlike child rows, nothing is appended to them.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View v = convertView;
            if (v == null) {
                v = vi.inflate(R.layout.groupstructure_tag, null);
                holder = new ViewHolder(v);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            String groupName = getGroupName(groupPosition);
            if (groupName != null) {
                holder.GroupHead.setText(getGroupName(groupPosition));
                if (holder.vLine != null) {
                    // The divider is hidden only under the last group. Because rows are recycled,
                    // it is set back to visible on all other rows.
                    if (groupPosition == datas.organizeList.size() - 1) {
                        holder.vLine.setVisibility(View.GONE);
                    } else {
                        holder.vLine.setVisibility(View.VISIBLE);
                    }
                }
            }
            return v;
        }

        /**
         * Ids equal positions, so they stay stable only as long as datas is not replaced while the
         * list is shown.
         */
        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Children are not selectable rows; taps are handled by the listeners set on the header
         * and on each employee view.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        /**
         * One holder type serves both group and child layouts. findViewById returns null for any
         * id missing from the inflated layout, so fields unused by that layout stay null.
         */
        public class ViewHolder {

            public String GroupName;
            public String ChildName;
            public String list_info;
            public RelativeLayout ChildLayout;
            TextView GroupHead;
            TextView ListHead;
            public LinearLayout linearLayout_item;
            public LinearLayout linearLayout_employee_list;
            public RelativeLayout toggleLayout;
            public ToggleButton ExpCol;
            public View vLine;

            public ViewHolder(View v) {
                ChildLayout = (RelativeLayout) v
                        .findViewById(R.id.list_Item_layout);
                GroupHead = (TextView) v.findViewById(R.id.group_tag_depart);
                ListHead = (TextView) v.findViewById(R.id.lblListItem);
                linearLayout_item = (LinearLayout) v
                        .findViewById(R.id.linearLayout_item);
                linearLayout_employee_list = (LinearLayout) v
                        .findViewById(R.id.linearLayout_employee_list);
                toggleLayout = (RelativeLayout) v
                        .findViewById(R.id.toggle_layout);
                ExpCol = (ToggleButton) v.findViewById(R.id.expand_colapse);
                vLine = (View) v.findViewById(R.id.vLine);
            }

        }

        public String getGroupName(int p) {

            return datas.organizeList.get(p).departmentName;

        }

        // Group员工列表
        private void addEmpList(int groupPosition, ViewHolder holder) {
            for (DBContactsEntity sub : datas.organizeList.get(groupPosition).employeeList) {
                View childView = getLayoutInflater().inflate(
                        R.layout.getdepartmentmember_adapter_item, null);
                aq2 = aq.recycle(childView);
                aq2.id(R.id.contact_group_img).width(40).height(40)
                        .image(sub.getIconUrl());
                aq2.id(R.id.group_name).text(sub.getUserAlias());
                childView.setTag(toFriends(sub));
                childView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Friends f = (Friends) v.getTag();
                        Intent iPersonInfo = new Intent(SelDepartmentMember.this,
                                PersonInfo.class);
                        iPersonInfo.putExtra("friend", f);
                        try {
                            startActivity(iPersonInfo);
                        } catch (ActivityNotFoundException e) {
                        }
                    }
                });
                holder.linearLayout_employee_list.addView(childView);
            }
        }
    }

    // PersonInfo 接收旧通讯录的 Friends
    private static Friends toFriends(DBContactsEntity sub) {
        Friends f = new Friends();
        f.friendId = String.valueOf(sub.getFriendId());
        f.userName = sub.getUserName();
        f.userAlias = sub.getUserAlias();
        f.iconUrl = sub.getIconUrl();
        f.voipAccount = sub.getVoipAccount();
        f.phone = sub.getPhone();
        f.email = sub.getEmail();
        f.designer = sub.getDesigner();
        f.departmentName = sub.getDepartmentName();
        return f;
    }

    // END ListView部分*****************************************************
    // END 加载联系人列表*****************************************************
}
