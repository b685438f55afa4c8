/*
 * Shows one sub-department of the cached organisation tree as an expandable list with a single
 * group, whose children are that sub-department's employees, so the user can tick members for a
 * sign-in rule. The constructor picks the sub-department out of DataCache by department index and
 * sub-department index. It also keeps the whole department list. Each tick or untick updates
 * per-employee flags and two counters: checkNumTwo on the sub-department and checkNumOne on its
 * parent department. It then writes the list back to DataCache, redraws and calls the
 * WorkClickBack listener. Employees already tied to a rule are labelled, and the rule details
 * supply the rule name shown in a confirmation dialog.
 */
package com.quarebex.bchat.Work.Sign.RuleManager;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.DepartmentMember;
import com.quarebex.bchat.SeiviceReturn.DepartmentMemberNew;
import com.quarebex.bchat.SeiviceReturn.WorkSignPolicyEntity;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.utils.DataCache;
import com.quarebex.bchat.widget.CircleImageView;
import com.quarebex.bchat.widget.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class WorkSignSelExListTwoAdapter extends BaseExpandableListAdapter {

    /**
     * Serves both the group layout and the child layout; any id not found in the inflated layout
     * leaves its field null, so each view method touches only its own layout's views.
     */
    public class ViewHolder { // 存放控件
        public TextView GroupHead;
        public CheckBox first_radio_check;
        public RelativeLayout relativeLayout_item;
        public CircleImageView contact_group_img;
        public TextView group_name;
        public CheckBox sec_radio_check;
        public ImageView my_check;
        public View vLine;

        public ViewHolder(View v) {
            GroupHead = (TextView) v.findViewById(R.id.group_tag_depart);
            first_radio_check = (CheckBox) v.findViewById(R.id.first_radio_check);
            relativeLayout_item = (RelativeLayout) v.findViewById(R.id.relativeLayout_item);
            contact_group_img = (CircleImageView) v.findViewById(R.id.contact_group_img);
            group_name = (TextView) v.findViewById(R.id.group_name);
            sec_radio_check = (CheckBox) v.findViewById(R.id.sec_radio_check);
            my_check = (ImageView) v.findViewById(R.id.my_check);
            vLine = v.findViewById(R.id.vLine);
        }
    }

    /**
     * Holds the list returned by DataCache.getOrgList(); after each edit it is handed back with
     * setOrgList.
     */
    private List<DepartmentMemberNew> organizeList = null;
    /**
     * The only group this adapter shows, fixed at construction.
     */
    private DepartmentMember subOrganize = null;
    private Context context;
    /**
     * Together with cPosition, locates subOrganize inside organizeList and is reused to store it
     * back in the same slot.
     */
    private int gPosition;
    private int cPosition;
    private LayoutInflater layoutInf;
    private String userId;
    private ArrayList<Long> setUserIds;// 已设置条款的成员id集合
    /**
     * Each entry links an object id to a rule name; it is searched to find which rule an employee
     * already belongs to.
     */
    private ArrayList<WorkSignPolicyEntity> userDetail = new ArrayList<>();
    private WorkClickBack mWorkClickBack;

    /**
     * gPosition and cPosition must be valid indexes into the cached list or the lookups throw
     * IndexOutOfBoundsException; context must be an Activity because the dialog code casts it.
     */
    public WorkSignSelExListTwoAdapter(Context context, int gPosition, int cPosition,
                                       ArrayList<Long> setUserIds, ArrayList<WorkSignPolicyEntity> userDetail, String userId,WorkClickBack mWorkClickBack) {
        this.subOrganize = DataCache.getInstance().getOrgList().get(gPosition).subOrganizeList
                .get(cPosition);
        this.organizeList = DataCache.getInstance().getOrgList();
        this.context = context;
        this.mWorkClickBack = mWorkClickBack;
        this.gPosition = gPosition;
        this.cPosition = cPosition;
        this.userId = userId;
        this.setUserIds = setUserIds;
        this.userDetail = userDetail;
        layoutInf = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // groupPosition is ignored because there is exactly one group.
        return subOrganize.employeeList.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return subOrganize.employeeList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return subOrganize;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;
        // A new row is inflated on every call and convertView is not used, so each row gets its
        // own fresh listener.
        view = layoutInf.inflate(
                R.layout.getdepartmentmember_adapter_item_s, null);

        viewHolder = new ViewHolder(view);// 展开小组中得所有item
        viewHolder.sec_radio_check.setVisibility(View.VISIBLE);
        // The state is set before the listener is attached, so binding the row does not run the
        // counter updates.
        viewHolder.sec_radio_check.setChecked(subOrganize.employeeList.get(
                childPosition).getIsCheck());
        // For example, if setUserIds holds 42 and this employee's friend id is 42, the name gets
        // the "(已设置)" suffix and the a9c9c9c colour.
        if (setUserIds != null && setUserIds.contains(subOrganize.employeeList.get(
                childPosition).getFriendId())) {
            viewHolder.group_name.setText(subOrganize.employeeList.get(
                    childPosition).getUserAlias() + "(已设置)");
            viewHolder.group_name.setTextColor(context.getResources().getColor(R.color.a9c9c9c));
        } else {
            viewHolder.group_name.setText(subOrganize.employeeList.get(
                    childPosition).getUserAlias());
            viewHolder.group_name.setTextColor(context.getResources().getColor(R.color.a3c3c3c));
        }
        ImageLoader.getInstance()
                .displayImage(
                        subOrganize.employeeList.get(
                                childPosition).getIconUrl(),
                        viewHolder.contact_group_img);
        viewHolder.sec_radio_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Before counting a tick, look up whether the employee already belongs to a rule.
                if (isChecked) {
                    String policyIdName = "";
                    for (WorkSignPolicyEntity user : userDetail) {
                        // Compares the long object id with the unboxed friend id; the first match
                        // wins.
                        if (user.getObjId() == subOrganize.employeeList.get(
                                childPosition).getFriendId().longValue()) {
                            policyIdName = user.getRuleName();
                            break;
                        }
                    }
                    // An empty name means no existing rule, so the tick is counted at once; for
                    // example checkNumTwo goes 2 to 3 and the department's checkNumOne goes 5 to
                    // 6.
                    if (policyIdName.equals("")) {
                        subOrganize.checkNumTwo++;
                        organizeList.get(gPosition).checkNumOne++;
                        subOrganize.employeeList.get(childPosition).setIsCheck(true);
                    } else {
                        // When the employee already has a rule, the right button ("是") applies the
                        // same increments and refresh, and the left button ("否") does nothing.
                        CustomDialog dialog = new CustomDialog("“" + subOrganize.employeeList.get(
                                childPosition).getUserAlias() + "”已分属“" + policyIdName + "”考勤组，是否确认变更为当前考勤组？", "否", "是");
                        dialog.setCancelable(false);
                        // Requires context to be an Activity, as the cast shows.
                        dialog.show(((Activity) context).getFragmentManager(), "");
                        dialog.setOnDialogClickListener(new CustomDialog.OnDialogClickListener() {

                            @Override
                            public void onButtonRightClick() {
                                subOrganize.checkNumTwo++;
                                organizeList.get(gPosition).checkNumOne++;
                                subOrganize.employeeList.get(childPosition).setIsCheck(true);
                                organizeList.get(gPosition).subOrganizeList
                                        .set(cPosition, subOrganize);
                                DataCache.getInstance().setOrgList(organizeList);
                                notifyDataSetChanged();
                                mWorkClickBack.workClickCheck();
                            }

                            @Override
                            public void onButtonLeftClick() {

                            }
                        });
                    }
                } else {
                    // Unticking undoes one step of both counters and clears the employee's flag.
                    subOrganize.checkNumTwo--;
                    organizeList.get(gPosition).checkNumOne--;
                    subOrganize.employeeList.get(childPosition).setIsCheck(false);
                }
                // Runs after every branch, including straight after the dialog is shown and before
                // it is answered: it stores subOrganize back, saves the list, redraws and notifies
                // the listener.
                organizeList.get(gPosition).subOrganizeList
                        .set(cPosition, subOrganize);
                DataCache.getInstance().setOrgList(organizeList);
                notifyDataSetChanged();
                mWorkClickBack.workClickCheck();
            }
        });
        // Child rows are tagged with the employee entity, while group rows keep their ViewHolder
        // as the tag.
        view.setTag(subOrganize.employeeList.get(
                childPosition));
        // Indents child rows by 30 pixels on the left.
        view.setPadding(30, 0, 0, 0);
        return view;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // Group rows are recycled, and the ViewHolder is stored as the tag for reuse.
        if (convertView == null) {
            convertView = layoutInf.inflate(
                    R.layout.groupstructure_tag, null);
            viewHolder = new ViewHolder(convertView);// 找到展开组第一个布局的所有item
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The group checkbox is hidden, yet its state and click listener are still set below.
        viewHolder.first_radio_check.setVisibility(View.GONE);
        // The header text, checkbox state and listener are set only when the department has a
        // name.
        if (null != subOrganize.departmentName) {
            int num = getSubOrganizeListEmployeesNum(groupPosition);
            viewHolder.GroupHead.setText(subOrganize.departmentName + "(" + num
                    + ")");
            // With no employees the box mirrors the stored isCheck; otherwise isCheck is
            // recomputed while drawing, true only when every employee is counted, e.g. 3 of 3
            // gives true and 2 of 3 gives false.
            if (num == 0) {
                if (subOrganize.isCheck) {
                    viewHolder.first_radio_check.setChecked(true);
                } else {
                    viewHolder.first_radio_check.setChecked(false);
                }
            } else {
                if (subOrganize.checkNumTwo == num) {
                    viewHolder.first_radio_check.setChecked(true);
                    subOrganize.isCheck = true;
                } else {
                    viewHolder.first_radio_check.setChecked(false);
                    subOrganize.isCheck = false;
                }
            }
            viewHolder.first_radio_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing decrements both counters once per employee, whatever that
                    // employee's current flag; with 3 employees checkNumTwo drops by 3.
                    if (subOrganize.isCheck) {
                        for (DBContactsEntity em : subOrganize.employeeList) {
                            subOrganize.checkNumTwo--;
                            organizeList.get(gPosition).checkNumOne--;
                            em.setIsCheck(false);
                        }
                        subOrganize.isCheck = false;
                    } else {
                        // Selecting all sets checkNumTwo straight to the employee count, but
                        // raises the department's checkNumOne only for employees not yet ticked;
                        // with 1 of 3 ticked it rises by 2.
                        subOrganize.checkNumTwo = subOrganize.employeeList.size();
                        for (DBContactsEntity em : subOrganize.employeeList) {
                            if (!em.getIsCheck()) {
                                organizeList.get(gPosition).checkNumOne++;
                            }
                            em.setIsCheck(true);
                        }
                        subOrganize.isCheck = true;
                    }
                    organizeList.get(gPosition).subOrganizeList
                            .set(cPosition, subOrganize);
                    DataCache.getInstance().setOrgList(organizeList);
                    notifyDataSetChanged();
                    mWorkClickBack.workClickCheck();
                }
            });
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * groupPosition is unused; the count is the size of the single sub-department's employee list.
     */
    private int getSubOrganizeListEmployeesNum(int groupPosition) {
        return subOrganize.employeeList.size();
    }


    /**
     * Called after every selection change, whether from a row, the dialog or the group checkbox.
     */
    public interface WorkClickBack {
        void workClickCheck();
    }
}
