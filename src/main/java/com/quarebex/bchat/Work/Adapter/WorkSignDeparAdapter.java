/*
 * Shows a two-level expandable list of departments and their sub-departments, where each row has a
 * check box that flips the isCheck flag on the department object itself. A row whose id is in
 * departmentIds gets the "(已设置)" (already set) suffix and the a9c9c9c text color; other rows use
 * a3c3c3c. Before an unchecked row is checked, the click handler searches departmentDetail for a
 * policy entity with a matching object id. If it finds one, a dialog asks whether to move the
 * department to the current group, and only the right button checks it. The adapter keeps the
 * caller's list references, so check state written here lands on the same objects the caller
 * holds.
 */
package com.quarebex.bchat.Work.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.DepartmentMember;
import com.quarebex.bchat.SeiviceReturn.DepartmentMemberNew;
import com.quarebex.bchat.SeiviceReturn.WorkSignPolicyEntity;
import com.quarebex.bchat.widget.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class WorkSignDeparAdapter extends BaseExpandableListAdapter {
    private LayoutInflater layoutInf;
    private Context context;
    /**
     * Top-level departments; each group's children come from its subOrganizeList, and a null
     * sub-list counts as no children.
     */
    private List<DepartmentMemberNew> organizeList = null;
    /**
     * Ids shown as already set; it is only queried with contains, so order and duplicates have no
     * effect.
     */
    private List<Long> departmentIds = null;
    /**
     * Existing policy assignments, scanned linearly on each check attempt, where the first entity
     * whose objId matches wins.
     */
    private ArrayList<WorkSignPolicyEntity> departmentDetail = null;

    public WorkSignDeparAdapter(Context context, List<DepartmentMemberNew> organizeList, List<Long> departmentIds, ArrayList<WorkSignPolicyEntity> departmentDetail) {
        // The context must also be an Activity, because the click handlers cast it to show the
        // confirmation dialog.
        layoutInf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.organizeList = organizeList;
        this.departmentIds = departmentIds;
        this.departmentDetail = departmentDetail;
    }

    /**
     * Returns null for a group without a sub-list instead of throwing; with a sub-list, an
     * out-of-range childPo still throws.
     */
    public Object getChild(int groupPo, final int childPo) {
        return organizeList.get(groupPo).subOrganizeList == null ? null : organizeList.get(groupPo).subOrganizeList.get(childPo);
    }

    /**
     * Ids are plain positions and hasStableIds reports false, so the list cannot match rows across
     * data changes by id.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * A new row is inflated on every call and convertView is not reused, so holder and listener
     * never carry over from another position.
     */
    public View getChildView(final int groupPo, final int childPo, boolean isLastChild, View convertView, ViewGroup parent) {
        // 处理二级列表（子部门）的显示
        convertView = layoutInf.inflate(R.layout.work_sign_depar_childitem, null);
        ViewHolder holder = new ViewHolder(convertView);
        convertView.setTag(holder);

        // A null sub-list or a null department name returns the blank inflated row with no click
        // listener.
        if (organizeList.get(groupPo).subOrganizeList != null) {
            final DepartmentMember subOrganize = organizeList.get(groupPo).subOrganizeList.get(childPo);
            if (subOrganize.departmentName != null) {
                // Being already set only changes the label and color; the row stays clickable and
                // checkable.
                if (departmentIds.contains(subOrganize.departmentId)) {
                    holder.GroupHead.setText(subOrganize.departmentName + "(已设置)");
                    holder.GroupHead.setTextColor(context.getResources().getColor(R.color.a9c9c9c));
                } else {
                    holder.GroupHead.setText(subOrganize.departmentName);
                    holder.GroupHead.setTextColor(context.getResources().getColor(R.color.a3c3c3c));
                }
                // The check box is re-synced from the model flag on every bind, so the model is
                // the source of truth.
                if (subOrganize.isCheck) {
                    holder.RadioCheck.setChecked(true);
                } else {
                    holder.RadioCheck.setChecked(false);
                }
                holder.group_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Example: the unchecked row has id 12 and departmentDetail holds an
                        // entity with objId 12 and rule name "A", so the dialog names "A". With no
                        // match, policyIdName stays empty and the row is checked at once.
                        if (!subOrganize.isCheck) {
                            String policyIdName = "";
                            for (WorkSignPolicyEntity depar : departmentDetail) {
                                if (depar.getObjId() == subOrganize.departmentId) {
                                    policyIdName = depar.getRuleName();
                                    break;
                                }
                            }
                            // A matching entity whose rule name is empty is treated like no
                            // assignment, and no prompt is shown.
                            if (policyIdName.equals("")) {
                                subOrganize.isCheck = true;
                                holder.RadioCheck.setChecked(true);
                            } else {

                                // The left button is "否" (No) and the right is "是" (Yes); the
                                // message names the department and the group it belongs to now.
                                CustomDialog dialog = new CustomDialog("“" + subOrganize.departmentName + "”已分属“" + policyIdName + "”考勤组，是否确认变更为当前考勤组？", "否", "是");
                                // Not cancelable, so the dialog closes only through one of its two
                                // buttons.
                                dialog.setCancelable(false);
                                dialog.show(((Activity) context).getFragmentManager(), "");
                                dialog.setOnDialogClickListener(new CustomDialog.OnDialogClickListener() {

                                    @Override
                                    public void onButtonRightClick() {
                                        subOrganize.isCheck = true;
                                        holder.RadioCheck.setChecked(true);
                                        notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onButtonLeftClick() {

                                    }
                                });
                            }
                        } else {
                            // Clicking a checked row unchecks it with no prompt, whatever policy
                            // it has.
                            subOrganize.isCheck = false;
                            holder.RadioCheck.setChecked(false);
                        }
                        // Runs as soon as the dialog is shown, before the user answers, so the
                        // list redraws from the model as it stands then.
                        notifyDataSetChanged();
                    }
                });
            }
        }
        return convertView;
    }

    /**
     * A null sub-list yields zero children, which matches getChild returning null.
     */
    public int getChildrenCount(int groupPosition) {
        return organizeList.get(groupPosition).subOrganizeList == null ? 0 : organizeList.get(groupPosition).subOrganizeList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return organizeList.get(groupPosition);
    }

    public int getGroupCount() {
        return organizeList.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Applies the same label, color and check rules as getChildView to the top-level department;
     * the expanded flag passed in is not read.
     */
    public View getGroupView(final int groupPo, boolean groupPoBool, View convertView, ViewGroup parent) {
        // 处理第一级列表（部门）的展示
        convertView = layoutInf.inflate(R.layout.work_sign_depar_item, null);
        ViewHolder holder = new ViewHolder(convertView);
        convertView.setTag(holder);

        if (organizeList.get(groupPo).departmentName != null) {
            if (departmentIds.contains(organizeList.get(groupPo).departmentId)) {
                holder.GroupHead.setText(organizeList.get(groupPo).departmentName + "(已设置)");
                holder.GroupHead.setTextColor(context.getResources().getColor(R.color.a9c9c9c));
            } else {
                holder.GroupHead.setText(organizeList.get(groupPo).departmentName);
                holder.GroupHead.setTextColor(context.getResources().getColor(R.color.a3c3c3c));
            }
            if (organizeList.get(groupPo).isCheck) {
                holder.RadioCheck.setChecked(true);
            } else {
                holder.RadioCheck.setChecked(false);
            }
            holder.group_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The department is looked up by groupPo at click time, so if the list changes
                    // while the row is on screen, the click acts on whatever entry now sits at
                    // that position.
                    if (!organizeList.get(groupPo).isCheck) {
                        String policyIdName = "";
                        for (WorkSignPolicyEntity depar : departmentDetail) {
                            if (depar.getObjId() == organizeList.get(groupPo).departmentId) {
                                policyIdName = depar.getRuleName();
                                break;
                            }
                        }
                        if (policyIdName.equals("")) {
                            organizeList.get(groupPo).isCheck = true;
                            holder.RadioCheck.setChecked(true);
                        } else {

                            CustomDialog dialog = new CustomDialog("“" + organizeList.get(groupPo).departmentName + "”已分属“" + policyIdName + "”考勤组，是否确认变更为当前考勤组？", "否", "是");
                            dialog.setCancelable(false);
                            dialog.show(((Activity) context).getFragmentManager(), "");
                            dialog.setOnDialogClickListener(new CustomDialog.OnDialogClickListener() {

                                @Override
                                public void onButtonRightClick() {
                                    organizeList.get(groupPo).isCheck = true;
                                    holder.RadioCheck.setChecked(true);
                                    notifyDataSetChanged();
                                }

                                @Override
                                public void onButtonLeftClick() {

                                }
                            });
                        }
                    } else {
                        organizeList.get(groupPo).isCheck = false;
                        holder.RadioCheck.setChecked(false);
                    }
                    notifyDataSetChanged();
                }
            });
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Children report not selectable, so taps are handled only by the row layout's own click
     * listener.
     */
    public boolean isChildSelectable(int groupPo, int childPo) {
        return false;
    }

    /**
     * Shared by the group and child layouts, so both must define group_layout, group_tag_depart
     * and first_radio_check.
     */
    public class ViewHolder {
        public TextView GroupHead;
        public CheckBox RadioCheck;
        public RelativeLayout group_layout;

        public ViewHolder(View convertView) {
            group_layout = (RelativeLayout) convertView.findViewById(R.id.group_layout);
            GroupHead = (TextView) convertView.findViewById(R.id.group_tag_depart);
            RadioCheck = (CheckBox) convertView.findViewById(R.id.first_radio_check);
        }
    }
}
