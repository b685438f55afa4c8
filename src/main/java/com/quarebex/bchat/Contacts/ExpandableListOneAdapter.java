/*
 * Backs the organization tree with a two-level expandable list. Group positions below
 * emPrincipalList.size() are principal people with no children. Later positions map onto
 * loadAllData, offset by that size. A department's children are its own employees first, then its
 * sub-departments. Each sub-department row is a nested ExpandableListView driven by its own
 * ExpandableListTwoAdapter. Every list is re-queried from DBOrganizationBiz or DBContactsBiz on
 * each call, with nothing cached. Taps on people go through IntentJump, which calls OneClickBack,
 * shows a PictureTransmitDialog, or opens PersonalInfoActivity, depending on activityname and
 * pictureTransmit.
 */
package com.quarebex.bchat.Contacts;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarebex.bchat.R;
import com.quarebex.bchat.Work.dialog.PictureTransmitDialog;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.db.bean.DBOrganizationEntity;
import com.quarebex.bchat.db.biz.DBContactsBiz;
import com.quarebex.bchat.db.biz.DBOrganizationBiz;
import com.quarebex.bchat.widget.CircleImageView;

import java.util.List;

public class ExpandableListOneAdapter extends BaseExpandableListAdapter {
    private Context context;
    List<DBOrganizationEntity> loadAllData = null;
    private List<DBOrganizationEntity> subOrganizeList = null;
    private List<DBContactsEntity> employeeList = null;
    private ExpandableListTwoAdapter twoAda;
    private AQuery aQuery;
    private String activityname;
    private List<DBContactsEntity> emPrincipalList = null;
    /**
     * Pixel height of one row in a nested sub-department list; the constructor always overwrites
     * this default.
     */
    private int height = 54;
    private String pictureTransmit;
    private String userId;

    public interface OneClickBack {
        void oneClickCheck(DBContactsEntity contact, int position);
    }

    private OneClickBack mOneClickBack;

    public ExpandableListOneAdapter(Context context, List<DBOrganizationEntity> allLoadData,
                                    List<DBContactsEntity> emPrincipalList, AQuery aQuery, String activityname,
                                    String pictureTransmit, String userId, OneClickBack oneClickBack) {
        this.loadAllData = allLoadData;
        this.emPrincipalList = emPrincipalList;
        this.context = context;
        this.aQuery = aQuery;
        this.mOneClickBack = oneClickBack;
        this.activityname = activityname;
        this.pictureTransmit = pictureTransmit;
        this.userId = userId;
        // Maps screen density to a fixed pixel row height, by exact value or range. For example,
        // density 2.0 gives 114 and 1.75 gives 104. Any density not matched, such as 4.0, falls
        // back to 54 * 4.0 = 216.
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        if (dm.density == 0.75) {
            height = 60;
        } else if (dm.density == 1.0) {
            height = 70;
        } else if (dm.density == 1.5) {
            height = 82;
        } else if (1.5 < dm.density && dm.density < 2) {
            height = 104;
        } else if (dm.density == 2.0) {
            height = 114;
        } else if (2 < dm.density && dm.density <= 2.5) {
            height = 139;
        } else if (2.5 < dm.density && dm.density < 3) {
            height = 154;
        } else if (dm.density == 3) {
            height = 164;
        } else {
            height = (int) (height * dm.density);
        }

        // layoutInf is declared below but must be set here, because every view method inflates
        // through it.
        layoutInf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private LayoutInflater layoutInf;

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Principal groups have no children, so there is nothing to return for them.
        if (emPrincipalList.size() > groupPosition) {
            return null;
        } else if (SubOrganizeList(groupPosition).size() == 0 && TwoEmList(groupPosition).size() > 0) {
            return TwoEmList(groupPosition).get(childPosition);
        } else if (SubOrganizeList(groupPosition).size() > 0 && TwoEmList(groupPosition).size() > 0) {
            // Employees occupy the first slots and sub-departments follow. With 3 employees and 2
            // sub-departments, childPosition 0–2 are employees, 3 is sub-department 0 and 4 is
            // sub-department 1.
            return childPosition + 1 > TwoEmList(groupPosition).size() ? SubOrganizeList(groupPosition).get(childPosition - TwoEmList(groupPosition).size()) :
                    TwoEmList(groupPosition).get(childPosition);
        } else {
            return SubOrganizeList(groupPosition).get(childPosition);
        }
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The count must follow the same branches as getChild and getChildView, e.g. 3 employees
        // plus 2 sub-departments gives 5; with neither, the last branch returns 0.
        if (emPrincipalList.size() > groupPosition) {
            return 0;
        } else if (SubOrganizeList(groupPosition).size() == 0 && TwoEmList(groupPosition).size() > 0) {
            return TwoEmList(groupPosition).size();
        } else if (SubOrganizeList(groupPosition).size() > 0 && TwoEmList(groupPosition).size() > 0) {
            return TwoEmList(groupPosition).size() + SubOrganizeList(groupPosition).size();
        } else {
            return SubOrganizeList(groupPosition).size();
        }
    }

    /**
     * 先显示本部门人员，其后为下级部门
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        View view;
        if (emPrincipalList.size() > groupPosition) {
            view = null;
        } else {
            // These fields are shared with TwoChildView and ThreeChildView, which read them, so
            // they must be set before either is called. A new view is inflated on every call, and
            // convertView is not reused.
            subOrganizeList = SubOrganizeList(groupPosition);
            employeeList = TwoEmList(groupPosition);
            // The holder passed on is null; each callee builds its own from the view it inflates.
            ViewHolder holder = null;
            if (subOrganizeList.size() == 0 && employeeList.size() > 0) {
                view = TwoChildView(holder, childPosition);
            } else if (subOrganizeList.size() > 0 && employeeList.size() > 0) {
                view = childPosition + 1 > employeeList.size()
                        ? ThreeChildView(holder, groupPosition, childPosition - employeeList.size())
                        : TwoChildView(holder, childPosition);
            } else {
                view = ThreeChildView(holder, groupPosition, childPosition);
            }
        }
        return view;
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (emPrincipalList.size() > groupPosition) {
            return emPrincipalList.get(groupPosition);
        }
        // Department groups are offset by the principal count, e.g. with 2 principals, group 5 is
        // loadAllData index 3.
        return loadAllData.get(groupPosition - emPrincipalList.size());
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupCount() {
        // Principals plus top-level departments, e.g. 2 + 4 = 6 groups.
        return emPrincipalList.size() + loadAllData.size();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View v = null;
        if (emPrincipalList.size() > groupPosition) {
            // A principal row uses the same layout as an employee row and has no children.
            v = layoutInf.inflate(R.layout.getdepartmentmember_adapter_item, null);
            ViewHolder holder = new ViewHolder(v);
            v.setTag(holder);
            holder.group_name.setText(emPrincipalList.get(groupPosition).getUserAlias());
            ImageLoader.getInstance().displayImage(emPrincipalList.get(groupPosition).getIconUrl(),
                    holder.contact_group_img);
            // Replaces the holder tag with the contact, because IntentJump casts the view's tag to
            // DBContactsEntity.
            v.setTag(emPrincipalList.get(groupPosition));
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentJump(v);
                }
            });
        } else {
            v = layoutInf.inflate(R.layout.groupstructure_tag, null);
            ViewHolder holder = new ViewHolder(v);
            v.setTag(holder);
            // Label reads "Dept(n)", where n comes from getOneAllNum; a null name leaves the
            // layout's default text.
            if (loadAllData.get(groupPosition - emPrincipalList.size()).getDepartmentName() != null) {
                holder.GroupHead.setText(loadAllData.get(groupPosition - emPrincipalList.size()).getDepartmentName() + "(" + getOneAllNum(groupPosition - emPrincipalList.size()) + ")");
            }
        }
        return v;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * 显示第二级层人员
     */
    public View TwoChildView(ViewHolder holder, int position) {
        // Reads employeeList as set by getChildView; the contact tag is what IntentJump later
        // reads.
        View view = layoutInf.inflate(R.layout.getdepartmentmember_adapter_item, null);
        holder = new ViewHolder(view);
        holder.group_name.setText(employeeList.get(position).getUserAlias());
        ImageLoader.getInstance().displayImage(employeeList.get(position).getIconUrl(), holder.contact_group_img);
        view.setTag(employeeList.get(position));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentJump(v);
            }
        });
        return view;
    }

    public int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel, e.g. 10 dip at density 1.5 gives 15.5, which becomes 15.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * 显示第三级层人员
     */
    public View ThreeChildView(ViewHolder holder, final int groupposition, final int childposition) {
        // childposition is already offset past the employees, so it indexes subOrganizeList
        // directly.
        twoAda = new ExpandableListTwoAdapter(context, subOrganizeList.get(childposition), aQuery);
        final ExpandableListView exView = getExpandableListView();
        exView.setAdapter(twoAda);
        exView.setGroupIndicator(context.getResources().getDrawable(
                R.drawable.sel_epa_expandablelistviewselector));
        exView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Returns false, so the nested list still applies its default child-click handling
                // after the jump.
                IntentJump(v);
                return false;
            }
        });
        // On expand, the nested list grows to one header row plus one row per employee, e.g.
        // height 114 with 3 employees gives 456. ThreeEmList indexes a separate sub-department
        // query by the same childposition, so both queries must list sub-departments in the same
        // order.
        exView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, height * ThreeEmList(groupposition, childposition).size() + height);
                exView.setLayoutParams(lp);
            }
        });
        exView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                // Collapsing shrinks the list back to the single header row.
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, height);
                exView.setLayoutParams(lp);
            }
        });
        // Indents the nested list by 50 pixels so sub-departments sit inside their parent.
        exView.setPadding(50, 0, 0, 0);
        return exView;
    }

    /**
     * 视图
     */
    public ExpandableListView getExpandableListView() {
        // 视图参数
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, height);
        // A new, collapsed list is built for every call: one row tall and with no dividers.
        ExpandableListView superTreeView = new ExpandableListView(context);
        superTreeView.setLayoutParams(lp);
        superTreeView.setDividerHeight(0);

        return superTreeView;
    }

    /**
     * 第二级层级属性
     *
     * @param groupPosition
     * @return
     */
    public List<DBOrganizationEntity> SubOrganizeList(int groupPosition) {
        // Requires groupPosition at or above the principal count; lower values give a negative
        // index.
        Long departmentId = loadAllData.get(groupPosition - emPrincipalList.size()).getDepartmentId();
        List<DBOrganizationEntity> twoOrgList = DBOrganizationBiz.getInstance(context).loadparentList(departmentId);
        return twoOrgList;
    }

    /**
     * 第二级层人员
     *
     * @param groupPosition
     * @return
     */
    public List<DBContactsEntity> TwoEmList(int groupPosition) {
        Long departmentId = loadAllData.get(groupPosition - emPrincipalList.size()).getDepartmentId();
        // Employees directly in the department, listed before its sub-departments.
        List<DBContactsEntity> contacts = DBContactsBiz.getInstance(context).loadDepartmentIdObject(departmentId);
        return contacts;
    }

    /**
     * 第三级层人员
     *
     * @param groupPosition
     * @param childPosition
     * @return
     */
    public List<DBContactsEntity> ThreeEmList(int groupPosition, int childPosition) {
        Long departmentId = loadAllData.get(groupPosition - emPrincipalList.size()).getDepartmentId();
        List<DBOrganizationEntity> depIdObject = DBOrganizationBiz.getInstance(context).loadParentDepIdObject(String.valueOf(departmentId));
        // Looks up the childposition-th sub-department of the group's department and loads that
        // sub-department's employees.
        List<DBContactsEntity> contacts = DBContactsBiz.getInstance(context).loadDepartmentIdObject(depIdObject.get(childPosition).getDepartmentId());
        return contacts;
    }
    /**
     * 点选跳转页面
     */
    public void IntentJump(View v) {
        // Every view wired to this method carries a contact tag; group headers that hold a
        // ViewHolder tag never reach it.
        final DBContactsEntity contact = (DBContactsEntity) v.getTag();
        if (contact != null) {
            if (activityname != null && activityname.equals("Tab1")) {
                // In "Tab1" mode a chat is opened, except when the tapped contact is the logged-in
                // user (friendId compared as a string).
                if (!userId.equals(String.valueOf(contact.getFriendId()))) {
                    mOneClickBack.oneClickCheck(contact, 0);
                }
            } else if (pictureTransmit != null && !pictureTransmit.equals("") && pictureTransmit.equals
                    ("pictureTransmit")) {
                PictureTransmitDialog transmitDialog = new PictureTransmitDialog(context, contact.getIconUrl(), contact
                        .getUserAlias(), new PictureTransmitDialog.PictureTransmitCallBack() {
                    @Override
                    public void transmitMethodBack(int statevalue) {
                        if (statevalue == 1) {
                            // Only a dialog result of 1 sends the contact on; any other value
                            // leaves the screen open.
                            mOneClickBack.oneClickCheck(contact, 1);
                        }
                    }
                });
                transmitDialog.show();
            } else {
                Intent intent = new Intent(context, PersonalInfoActivity.class);
                intent.putExtra("friendId", contact.getFriendId());
                // A missing PersonalInfoActivity is caught and ignored, so the tap then does
                // nothing.
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
            }
        }
    }

    public class ViewHolder {
        public TextView GroupHead;
        public RelativeLayout relativeLayout_item;
        public CircleImageView contact_group_img;
        public TextView group_name;
        public View vLine;

        public ViewHolder(View v) {
            GroupHead = (TextView) v.findViewById(R.id.group_tag_depart);
            relativeLayout_item = (RelativeLayout) v.findViewById(R.id.relativeLayout_item);
            contact_group_img = (CircleImageView) v.findViewById(R.id.contact_group_img);
            group_name = (TextView) v.findViewById(R.id.group_name);
            vLine = v.findViewById(R.id.vLine);
        }
    }

    /**
     * 获取一级总人数
     */
    private int getOneAllNum(int position) {
        Long departmentId = loadAllData.get(position).getDepartmentId();
        // Counts direct employees plus those one level down, e.g. 4 direct and sub-departments
        // with 3 and 2 gives 9; deeper levels are not counted.
        return DBContactsBiz.getInstance(context).loadDepartmentIdNumber(departmentId) + getTwoAllNum(departmentId);
    }

    /**
     * 获取二级总人数
     */
    private int getTwoAllNum(Long departmentId) {
        List<DBOrganizationEntity> depIdObject = DBOrganizationBiz.getInstance(context).loadParentDepIdObject(String.valueOf(departmentId));
        int idNumber = 0;
        // With no sub-departments the extra count is 0.
        if (depIdObject.size() > 0) {
            for (DBOrganizationEntity en : depIdObject) {
                idNumber += (DBContactsBiz.getInstance(context).loadDepartmentIdNumber(en.getDepartmentId()));
            }
            return idNumber;
        } else {
            return 0;
        }
    }
}
