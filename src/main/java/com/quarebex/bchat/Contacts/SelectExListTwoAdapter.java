/*
 * Shows one department's members as a single expandable group, so the user can tick members one at
 * a time or all at once from the group header. The department is looked up once in the shared
 * organisation list in DataCache by the two positions given to the constructor. Each tick updates
 * the member's check flag and two counters: the department's checkNumTwo and the parent
 * organisation's checkNumOne. It then writes the list back to DataCache, redraws the views and
 * calls ClickBack.clickCheck. The isClick flag picks the mode: multi-select, or single selection
 * that first clears every tick in the cached list.
 */
package com.quarebex.bchat.Contacts;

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
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.utils.DataCache;
import com.quarebex.bchat.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 二级列表适配器
 */
public class SelectExListTwoAdapter extends BaseExpandableListAdapter {
    /**
     * The department being shown. Every getter reads from it, whatever group position the list
     * view passes in.
     */
    private DepartmentMember subOrganize = null;
    /**
     * The full cached organisation list. Only the entry at gPosition has its checkNumOne counter
     * changed; clickInit clears all entries.
     */
    private List<DepartmentMemberNew> organizeList = null;
    private Context context;
    private LayoutInflater layoutInf;
    /**
     * Positions of the parent organisation and of this department inside it. Used to update the
     * parent's counter and to write the department back.
     */
    private int gPosition;
    private int cPosition;
    private ClickBack mClickBack;
    /**
     * True for multi-select mode, which also shows the header's select-all box. False gives single
     * selection through clickInit.
     */
    private boolean isClick;
    /**
     * Friend ids as strings. When not null, unticking a member in this list only clears it on the
     * GroupCallAdd and ShareRange screens.
     */
    private ArrayList<String> sendList=null;
    /**
     * Screen name compared against "GroupCallAdd" and "ShareRange"; userId is compared with each
     * member's friend id as a string.
     */
    private String activityname;
    private String userId;

    public SelectExListTwoAdapter(Context context, boolean ischeck, int groupPosition, int childPosition,
                                  ArrayList<String> list,String activityname,String userId,ClickBack clcikBack) {
        // List.get throws if either position is outside the cached lists.
        this.subOrganize = DataCache.getInstance().getOrgList().get(groupPosition).subOrganizeList.get(childPosition);
        this.organizeList = DataCache.getInstance().getOrgList();
        this.context = context;
        this.mClickBack=clcikBack;
        this.gPosition=groupPosition;
        this.cPosition=childPosition;
        this.isClick=ischeck;
        this.sendList=list;
        this.activityname=activityname;
        this.userId=userId;
        this.layoutInf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The groupPosition argument is ignored, since getGroupCount always reports a single group.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return subOrganize.employeeList.get(childPosition);
    }

    /**
     * Child and group ids are simply their positions.
     */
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
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call, so no listener from a recycled view can fire when
        // the check state is set below.
        convertView = layoutInf.inflate(R.layout.getdepartmentmember_adapter_item_s, null);
        final ViewHolder viewHolder = new ViewHolder(convertView);
        viewHolder.sec_radio_check.setVisibility(View.VISIBLE);
        // The box is set from the member's stored flag before the listener is attached, so this
        // initial setChecked changes no counter.
        viewHolder.sec_radio_check.setChecked(subOrganize.employeeList.get(childPosition).getIsCheck());

        // On GroupCallAdd, the current user's own row shows the my_check marker in place of a
        // checkbox, so it cannot be ticked.
        if(activityname.equals("GroupCallAdd")&&userId.equals(String.valueOf(subOrganize.employeeList.get(childPosition).getFriendId()))){
                viewHolder.sec_radio_check.setVisibility(View.GONE);
                viewHolder.my_check.setVisibility(View.VISIBLE);
        }
        viewHolder.group_name.setText(subOrganize.employeeList.get(childPosition).getUserAlias());
        ImageLoader.getInstance().displayImage(subOrganize.employeeList.get(childPosition).getIconUrl(),viewHolder.contact_group_img);

        viewHolder.sec_radio_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // In multi-select mode, a tick adds one to both the department and
                                // the organisation counters.
                                if(isClick) {
                                        if (isChecked ) {
                                            subOrganize.checkNumTwo+=1;
                                            organizeList.get(gPosition).checkNumOne+=1;
                                            subOrganize.employeeList.get(childPosition).setIsCheck(true);
                                        } else{
                                            // With no sendList, unticking always clears the member
                                            // and subtracts one from both counters.
                                            if(sendList==null){
                                                subOrganize.checkNumTwo-=1;
                                                organizeList.get(gPosition).checkNumOne-=1;
                                                subOrganize.employeeList.get(childPosition).setIsCheck(false);
                                            }else{
                                                // Example: if a member's id is in sendList and the
                                                // screen is neither GroupCallAdd nor ShareRange,
                                                // nothing changes. After notifyDataSetChanged the
                                                // row is redrawn from the still-true flag, so its
                                                // box shows ticked again.
                                                if(sendList.contains(String.valueOf(subOrganize.employeeList.get(childPosition).getFriendId()))){
                                                    if(activityname.equals("GroupCallAdd")){
                                                        subOrganize.checkNumTwo-=1;
                                                        organizeList.get(gPosition).checkNumOne-=1;
                                                        subOrganize.employeeList.get(childPosition).setIsCheck(false);
                                                    }
                                                    if(activityname.equals("ShareRange")){
                                                        subOrganize.checkNumTwo-=1;
                                                        organizeList.get(gPosition).checkNumOne-=1;
                                                        subOrganize.employeeList.get(childPosition).setIsCheck(false);
                                                    }
                                                }else{
                                                    // Members not in sendList are cleared the same way
                                                    // as when there is no sendList.
                                                    subOrganize.checkNumTwo -= 1;
                                                    organizeList.get(gPosition).checkNumOne -= 1;
                                                    subOrganize.employeeList.get(childPosition).setIsCheck(false);
                                                }
                                            }
                                        }
                                }else {
                                    // Single selection: clickInit sets every counter and flag to
                                    // zero and false, and then only this member is counted.
                                    // Example: with A ticked, ticking B leaves B's department at 1
                                    // and A cleared.
                                    if (isChecked) {
                                        clickInit();
                                        subOrganize.checkNumTwo += 1;
                                        organizeList.get(gPosition).checkNumOne += 1;
                                        subOrganize.employeeList.get(childPosition).setIsCheck(true);
                                    } else {
                                        subOrganize.checkNumTwo -= 1;
                                        organizeList.get(gPosition).checkNumOne -= 1;
                                        subOrganize.employeeList.get(childPosition).setIsCheck(false);
                                    }
                                }
                // Puts subOrganize back at cPosition of the gPosition organisation before the
                // whole list is handed to DataCache.
                for(int i=0;i<organizeList.size();i++){
                    if(i==gPosition){
                        organizeList.get(gPosition).subOrganizeList.set(cPosition,subOrganize);
                    }
                }
                DataCache.getInstance().setOrgList(organizeList);
                // Redrawing lets getGroupView compare the new count with the member total and
                // update the header box.
                notifyDataSetChanged();
                mClickBack.clickCheck();
            }
        });
        // Child rows keep the member entity as their tag rather than a ViewHolder, since they are
        // never reused.
        convertView.setTag(subOrganize.employeeList.get(childPosition));
        // Indents member rows by 30 pixels under the header.
        convertView.setPadding(30,0,0,0);
        return convertView;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // 联系人组织机构
        ViewHolder viewHolder;

        // Header rows are reused, and their ViewHolder is kept in the tag.
        if (convertView == null) {
            convertView = layoutInf.inflate(R.layout.groupstructure_tag, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if(isClick){
            viewHolder.first_radio_check.setVisibility(View.VISIBLE);
        }else{
            viewHolder.first_radio_check.setVisibility(View.GONE);
        }
        // The header, including its select-all listener, is only set up when the department has a
        // name.
        if (subOrganize.departmentName != null) {
            int depart_num = getSubOrganizeListEmployeesNum(groupPosition);
            viewHolder.GroupHead.setText(subOrganize.departmentName + "(" + depart_num + ")");

            // An empty department has no count to compare, so the box shows the stored isCheck
            // flag.
            if (depart_num == 0) {
                if (subOrganize.isCheck){
                    viewHolder.first_radio_check.setChecked(true);
                } else {
                    viewHolder.first_radio_check.setChecked(false);
                }

            } else {
                // On GroupCallAdd the user's own unticked row cannot be ticked, so it is left out
                // of the total. Example: with 5 members, the user among them, and checkNumTwo at
                // 4, the header shows ticked.
                if (isAddMyNum()){
                            depart_num -= 1;
                        }
                        // The header flag is worked out again on every redraw, so it always
                        // follows the counter.
                        if (subOrganize.checkNumTwo == depart_num) {
                            viewHolder.first_radio_check.setChecked(true);
                            subOrganize.isCheck=true;
                        } else {
                            viewHolder.first_radio_check.setChecked(false);
                            subOrganize.isCheck=false;
                        }

            }

            viewHolder.first_radio_check.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Header box when already all ticked: clear each ticked member,
                            // following the same sendList rules as unticking a single row.
                            if (subOrganize.isCheck) {
                                for (DBContactsEntity em : subOrganize.employeeList) {
                                    // Members that are already unticked are skipped, so no counter
                                    // goes down twice for them.
                                    if (!em.getIsCheck()) continue;
                                    if(sendList==null){
                                        subOrganize.checkNumTwo -= 1;
                                        organizeList.get(gPosition).checkNumOne -= 1;
                                        em.setIsCheck(false);
                                    }else{
                                        if(sendList.contains(String.valueOf(em.getFriendId()))){
                                            if(activityname.equals("GroupCallAdd")){
                                                subOrganize.checkNumTwo-=1;
                                                organizeList.get(gPosition).checkNumOne-=1;
                                                em.setIsCheck(false);
                                            }
                                            if(activityname.equals("ShareRange")){
                                                subOrganize.checkNumTwo-=1;
                                                organizeList.get(gPosition).checkNumOne-=1;
                                                em.setIsCheck(false);
                                            }
                                        }else{
                                            subOrganize.checkNumTwo -= 1;
                                            organizeList.get(gPosition).checkNumOne -= 1;
                                            em.setIsCheck(false);
                                        }
                                    }
                                }
                                // The flag is set to false even if some sendList members stay
                                // ticked. The next redraw recomputes it from checkNumTwo.
                                subOrganize.isCheck=false;

                            } else {
                                // Select-all marks every employee checked. checkNumTwo becomes the
                                // list size and checkNumOne rises by the number newly checked.
                                subOrganize.checkNumTwo = subOrganize.employeeList.size();
                                for(DBContactsEntity em:subOrganize.employeeList){
                                    if(!em.getIsCheck()) organizeList.get(gPosition).checkNumOne+=1;
                                    em.setIsCheck(true);
                                }
                                subOrganize.isCheck=true;
                            }
                        // As in the row listener, the department is written back, the list is
                        // stored, the views are redrawn and the host is told.
                        for(int i=0;i<organizeList.size();i++){
                            if(i==gPosition){
                                organizeList.get(gPosition).subOrganizeList.set(cPosition,subOrganize);
                            }
                        }
                        DataCache.getInstance().setOrgList(organizeList);
                            notifyDataSetChanged();
                        mClickBack.clickCheck();
                        }
                    });
        }

        return convertView;
    }

    /**
     * Returning true means ids are kept for a given position across data changes.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * 获取组的人数
     */
    private int getSubOrganizeListEmployeesNum(int groupPosition) {
        // Counts this department's direct members only. The groupPosition argument is not used.
        return  subOrganize.employeeList.size() ;
    }

    /**
     * 是否要把自己的人数加上
     */
    private boolean isAddMyNum(){
        // True only on GroupCallAdd when the current user is a member of this department and is
        // not ticked.
        boolean yesOrNo=false;
        if(activityname.equals("GroupCallAdd")){
                for(DBContactsEntity em:subOrganize.employeeList){
                    if(userId.equals(String.valueOf(em.getFriendId()))
                            &&!em.getIsCheck()){
                        yesOrNo=true;
                    }
                }
            }
        return yesOrNo;
    }

    /**
     * 首次点击初始化
     */
    private void clickInit(){
        // Clears checkNumOne and the direct members of every organisation, then checkNumTwo and
        // the members of every sub-department.
        for(DepartmentMemberNew dm:organizeList){
            dm.checkNumOne=0;
            for(DBContactsEntity em:dm.employeeList){
                em.setIsCheck(false);
            }
            for(DepartmentMember sdm:dm.subOrganizeList){
                sdm.checkNumTwo=0;
                for(DBContactsEntity em:sdm.employeeList){
                    em.setIsCheck(false);
                }
            }
        }
    }

    /**
     * One holder class serves both the header and the member layouts. findViewById gives null for
     * ids missing from a layout, so each row type uses only its own fields.
     */
    public class ViewHolder {
        public RelativeLayout relativeLayout_item;// 成员item
        public CircleImageView contact_group_img;
        public TextView group_name;
        public CheckBox sec_radio_check,first_radio_check;
        public ImageView my_check;
        public TextView GroupHead; // 组标识
        public View vLine;

        public ViewHolder(View view) {
            this.GroupHead = (TextView) view
                    .findViewById(R.id.group_tag_depart);
            this.first_radio_check= (CheckBox) view.findViewById(R.id.first_radio_check);
            this.relativeLayout_item = (RelativeLayout) view
                    .findViewById(R.id.relativeLayout_item);
            this.contact_group_img = (CircleImageView) view
                    .findViewById(R.id.contact_group_img);
            this.group_name = (TextView) view
                    .findViewById(R.id.group_name);
            this.sec_radio_check=(CheckBox) view.findViewById(R.id.sec_radio_check);
            this.my_check = (ImageView) view.findViewById(R.id.my_check);
            this.vLine = view.findViewById(R.id.vLine);


        }
    }
    /**
     * Called after every change to the tick state, once the list is stored in DataCache and the
     * views are redrawn.
     */
    public  interface ClickBack{
           void clickCheck();
    }
}
