/*
 * Screen for picking attendance departments. It reads every organization entry from the local
 * database and turns each into a group whose children are the entries loadparentList returns for
 * its id. The groups are shown in an expandable list that is kept fully expanded. A whole-company
 * row sets or clears the isCheck flag on every group and child at once, then asks the adapter to
 * redraw. The adapter is given the same organizeList objects that this toggle changes.
 */
package com.quarebex.bchat.Work.Sign.RuleManager;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.DepartmentMember;
import com.quarebex.bchat.SeiviceReturn.DepartmentMemberNew;
import com.quarebex.bchat.Work.Adapter.WorkSignDeparAdapter;
import com.quarebex.bchat.db.bean.DBOrganizationEntity;
import com.quarebex.bchat.db.biz.DBOrganizationBiz;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.work_sign_depar_layout)
public class WorkSignDepartment extends ParentActivity {
    @ViewById
    RelativeLayout layout_all_company;
    @ViewById
    ExpandableListView all_exp_list;
    @ViewById
    CheckBox first_radio_check;
    @ViewById
    TextView actionbar_title;
    @ViewById
    TextView back_top_tv_right;

    private WorkSignDeparAdapter adapter;
    private List<DepartmentMemberNew> organizeList = null;
    private List<DBOrganizationEntity> loadAllData = null;

    @AfterViews
    void initView(){
        actionbar_title.setText("选择考勤部门");
        back_top_tv_right.setText("确定");
        // Loaded once when the views are bound; the loop below expects a non-null list.
        loadAllData = DBOrganizationBiz.getInstance(this).loadOrganizationAllData();
        all_exp_list.setOverScrollMode(View.OVER_SCROLL_NEVER);
        all_exp_list.setGroupIndicator(null);
        organizeList = new ArrayList<DepartmentMemberNew>();

        for(DBOrganizationEntity entity:loadAllData){
            DepartmentMemberNew depar = new DepartmentMemberNew();
            depar.departmentId = entity.getDepartmentId();
            depar.departmentName = entity.getDepartmentName();
            // A group gets subOrganizeList set to null, not to an empty list, when the lookup
            // finds nothing, so code reading children must check for null, as the toggle below
            // does.
            List<DBOrganizationEntity> organList = DBOrganizationBiz.getInstance(this).loadparentList(entity.getDepartmentId());
            if(null == organList || organList.equals("") || organList.size() == 0){
                depar.subOrganizeList = null;
            }else{
                List<DepartmentMember> subOrganList = new ArrayList<DepartmentMember>();
                DepartmentMember depar1 = null;
                for(DBOrganizationEntity entity1:organList){
                    depar1 = new DepartmentMember();
                    depar1.departmentId = entity1.getDepartmentId();
                    depar1.departmentName = entity1.getDepartmentName();
                    subOrganList.add(depar1);
                }
                depar.subOrganizeList = subOrganList;
            }
            organizeList.add(depar);
        }
        adapter = new WorkSignDeparAdapter(this,organizeList,null,null);
        all_exp_list.setAdapter(adapter);

        // This is read before any group is expanded, so each visible row is a group and the count
        // equals the number of groups.
        int groupCount = all_exp_list.getCount();
        for (int i = 0; i < groupCount; i++) {
            all_exp_list.expandGroup(i);
        }

        all_exp_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {

                // Returning true consumes the click, so groups cannot be collapsed after the loop
                // above expanded them.
                return true;
            }
        });

        layout_all_company.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unchecking always clears every flag. Checking happens only when there is at
                // least one group, so with an empty list the box stays unchecked.
                if(first_radio_check.isChecked()){
                    first_radio_check.setChecked(false);
                    if(organizeList.size() > 0){
                        for(DepartmentMemberNew deparAll:organizeList){
                            deparAll.isCheck = false;
                            if(deparAll.subOrganizeList != null){
                                for(DepartmentMember depar:deparAll.subOrganizeList){
                                    depar.isCheck = false;
                                }
                            }
                        }
                    }
                }else{
                    if(organizeList.size() > 0){
                        first_radio_check.setChecked(true);
                        for(DepartmentMemberNew deparAll:organizeList){
                            deparAll.isCheck = true;
                            if(deparAll.subOrganizeList != null){
                                for(DepartmentMember depar:deparAll.subOrganizeList){
                                    depar.isCheck = true;
                                }
                            }
                        }
                    }
                }
                // Runs in both branches so the list redraws with the new flags.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Closes the screen without returning anything to the caller.
     */
    public void OnClickTopLeft(View v){
        this.finish();
    }
}
