/*
 * Adapts a contact tree with checkbox selection for an ExpandableListView. The first groups are
 * the contacts in emPrincipalList, which have no children. They are followed by the departments in
 * the org list taken from DataCache. A department's children are its direct employees first, then
 * its sub-departments, and each sub-department is drawn as a nested ExpandableListView backed by
 * SelectExListTwoAdapter. Every checkbox handler changes isCheck flags and the
 * checkNumOne/checkNumTwo counters on the shared org objects, writes the list back to DataCache,
 * calls notifyDataSetChanged and then OneClickBack.oneClickCheck, in that order.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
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

public class SelectExListOneAdapter extends BaseExpandableListAdapter {

	private Context context;
	/**
	 * Department list taken from DataCache in the constructor. It is re-read from DataCache
	 * whenever a nested adapter reports a change.
	 */
	private List<DepartmentMemberNew> organizeList = null;// 组织关系列表对象
	private LayoutInflater layoutInf;
	/**
	 * Contacts shown as childless groups ahead of all departments. Group positions below its size
	 * index this list, and higher positions minus its size index organizeList.
	 */
	private List<DBContactsEntity> emPrincipalList = null;// 第一个
	private OneClickBack mOneClickBack;
	/**
	 * True gives multi-select. False gives single-select, where checking any row first clears
	 * every selection through clickInit.
	 */
	private boolean isClick;
	/**
	 * Friend ids as strings. Unchecking a contact whose id is listed here only takes effect when
	 * activityname is GroupCallAdd or ShareRange.
	 */
	private ArrayList<String> sendList = null;
	private String activityname;
	/**
	 * Row height in pixels used to size the nested lists. The 54 is only used as the base of the
	 * fallback branch, so a density of 3.5 gives 189.
	 */
	private int height = 54;
	private String userId;
	
	/**
	 * Replaced on every ThreeChildView call, so it holds only the nested adapter built last.
	 */
	private SelectExListTwoAdapter twoAda;

	public SelectExListOneAdapter(Context context,boolean isClick,ArrayList<String> sendList,List<DBContactsEntity> emPrincipalList, 
			String activityname,String userId,OneClickBack mOneClickBack) {
		organizeList = DataCache.getInstance().getOrgList();
		this.emPrincipalList = emPrincipalList;
		// 上下文对象
		this.context = context;
		this.mOneClickBack = mOneClickBack;
		this.isClick = isClick;
		this.sendList = sendList;
		
		this.activityname=activityname;
		this.userId=userId;

		// 根据屏幕密度确定子列表每项的高度
		DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
		// Density is compared exactly, so only listed values hit the fixed heights. For example,
		// 1.75 lands in the 104 branch and 4.0 falls through to 54 * 4 = 216.
		if (dm.density == 0.75) {
			height = 60;
		} else if (dm.density == 1) {
			height = 70;
		} else if (dm.density == 1.5) {
			height = 82;
		} else if (1.5 < dm.density && dm.density < 2) {
			height = 104;
		} else if (dm.density == 2) {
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

		layoutInf = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// 负责人分组没有子项
		if (emPrincipalList.size() > groupPosition) {
			return null;
		}

		// 如果只有组织，子组织的数量是0，员工数量大于0，说明只有员工
		if (SubOrganizeList(groupPosition).size() == 0 && EmployeeList(groupPosition).size() > 0) {
			return EmployeeList(groupPosition).get(childPosition);
		}
		// 如果有组织，子组织的和子组员数量大于0，说明有组员
		else if (SubOrganizeList(groupPosition).size() > 0 && EmployeeList(groupPosition).size() > 0) {
			// 员工排在前面，子组织排在后面
			if (childPosition + 1 > EmployeeList(groupPosition).size()) {
				return SubOrganizeList(groupPosition).get(childPosition - EmployeeList(groupPosition).size());
			} else {
				return EmployeeList(groupPosition).get(childPosition);
			}
		}
		// 否则只有子组织
		else {
			// In this branch the sub-department's name string is returned, not the
			// DepartmentMember itself.
			return SubOrganizeList(groupPosition).get(childPosition).departmentName;
		}

	}

	// 子项ID
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are just positions within the group.
		return childPosition;
	}

	// 子项个数
	@Override
	public int getChildrenCount(int groupPosition) {
		// 负责人分组没有子项
		if (emPrincipalList.size() > groupPosition) {
			return 0;
		}

		// 如果只有组织，子组织的数量是0，员工数量大于0，说明只有员工
		if (SubOrganizeList(groupPosition).size() == 0 && EmployeeList(groupPosition).size() > 0) {
			return EmployeeList(groupPosition).size();
		}
		// 如果有组织，子组织的和子组员数量大于0，说明有组员
		else if (SubOrganizeList(groupPosition).size() > 0 && EmployeeList(groupPosition).size() > 0) {
			return EmployeeList(groupPosition).size() + SubOrganizeList(groupPosition).size();
		}
		// 否则只有子组织
		else {

			return SubOrganizeList(groupPosition).size();
		}

	}

	// 返回子View
	// 如果是三级组织，返回ThreeChildView 如果是二级组织和组员，返回TwoChildView
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		// 负责人分组没有子项
		if (emPrincipalList.size() > groupPosition) {
			return null;
		}
		// Fetched once here instead of being looked up again in every condition.
		List<DepartmentMember> list2 = SubOrganizeList(groupPosition);
		List<DBContactsEntity> list1 = EmployeeList(groupPosition);
		// 如果只有组织，子组织的数量是0，员工数量大于0，说明只有员工
		if (list2.size() == 0 && list1.size() > 0) {
			return TwoChildView(groupPosition, childPosition);
		}
		// 如果有组织，子组织的和子组员数量大于0，说明有组员
		else if (list2.size() > 0 && list1.size() > 0) {

			// Positions past the employees are shifted into a sub-department index before
			// ThreeChildView receives them.
			if (childPosition + 1 > list1.size()) {
				return ThreeChildView(groupPosition, childPosition - list1.size());
			} else {
				return TwoChildView(groupPosition, childPosition);
			}

		}
		// 否则只有子组织
		else {
			return ThreeChildView(groupPosition, childPosition);
		}

	}

	// 组项所对应的对象
	// 员工时返回的DBContactsEntity 组织时返回DepartmentMemberNew
	@Override
	public Object getGroup(int groupPosition) {
		// 第一个列表
		if (emPrincipalList.size() > groupPosition) {
			// Returns a DBContactsEntity for principal groups and a DepartmentMemberNew for
			// department groups, so callers must check the type.
			return emPrincipalList.get(groupPosition);
		}

		return organizeList.get(groupPosition - emPrincipalList.size());// 其它均是同一种类型直接返回
	}

	// 组项个数
	@Override
	public int getGroupCount() {
		return emPrincipalList.size() + organizeList.size();
	}

	// 组项ID
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	// 返回组项View
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		// A fresh view is inflated on every call and convertView is ignored, so every listener
		// below is attached to a new view.
		View v = null;
		final DBContactsEntity contact;
		// 第一个列表
		if (emPrincipalList.size() > groupPosition) {
			v = layoutInf.inflate(R.layout.getdepartmentmember_adapter_item, null);
			ViewHolder holder = new ViewHolder(v);
			v.setTag(holder);
			contact = emPrincipalList.get(groupPosition);
			holder.group_name.setText(contact.getUserAlias());
			holder.sec_radio_check.setVisibility(View.VISIBLE);
			holder.sec_radio_check.setChecked(contact.getIsCheck());
			
			
			// In GroupCallAdd, the current user's own row shows the fixed my_check image instead
			// of a checkbox.
			if(activityname.equals("GroupCallAdd") && userId.equals(String.valueOf(contact.getFriendId()))){
				holder.sec_radio_check.setVisibility(View.GONE);
				holder.my_check.setVisibility(View.VISIBLE);
			}

			ImageLoader.getInstance().displayImage(contact.getIconUrl(), holder.contact_group_img);

			// 复选框选中
			holder.sec_radio_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					if (isClick) {

						if (isChecked) {
							emPrincipalList.get(groupPosition).setIsCheck(true);
						} else {
							
							// When the id is in sendList and activityname is neither GroupCallAdd
							// nor ShareRange, the contact stays checked. The refresh below then
							// redraws its box as checked again.
							if(sendList==null){
								emPrincipalList.get(groupPosition).setIsCheck(false);
							}else if(sendList.contains(String.valueOf(emPrincipalList.get(groupPosition).getFriendId()))){
								
								if(activityname.equals("GroupCallAdd")){
									emPrincipalList.get(groupPosition).setIsCheck(false);
								}
								if(activityname.equals("ShareRange")){
									emPrincipalList.get(groupPosition).setIsCheck(false);
								}
								
							}else{
								emPrincipalList.get(groupPosition).setIsCheck(false);
							}

						}

					} else {
						if (isChecked) {
							// Single-select mode: every other selection is cleared before this
							// contact is marked.
							clickInit();
							emPrincipalList.get(groupPosition).setIsCheck(true);
						} else {
							emPrincipalList.get(groupPosition).setIsCheck(false);
						}

					}
					// The model is written back before the refresh and the callback, so the host
					// reads the updated DataCache list.
					DataCache.getInstance().setOrgList(organizeList);
					notifyDataSetChanged();
					mOneClickBack.oneClickCheck();
				}
			});

		} else {// 其它列表

			v = layoutInf.inflate(R.layout.groupstructure_tag, null);
			ViewHolder holder = new ViewHolder(v);
			v.setTag(holder);

			// Department checkboxes are only offered in multi-select mode.
			if (isClick) {
				holder.first_radio_check.setVisibility(View.VISIBLE);
			} else {
				holder.first_radio_check.setVisibility(View.GONE);
			}

			// Index into organizeList, used by the click handler below.
			final int newGroupPosn = groupPosition - emPrincipalList.size();
			// 如果组项标签不是空的
			if (organizeList.get(newGroupPosn).departmentName != null) {
				// 部门名称后加上员工总数
				int num = getOrganizeListemployeesNum(newGroupPosn);

				holder.GroupHead.setText(organizeList.get(newGroupPosn).departmentName + "(" + num + ")");

				// An empty department has nothing to count, so its stored isCheck flag decides the
				// box.
				if (num == 0) {
					if (organizeList.get(newGroupPosn).isCheck) {
						holder.first_radio_check.setChecked(true);
					} else {
						holder.first_radio_check.setChecked(false);
					}
				} else {
					
					// In GroupCallAdd, the user's own unchecked entry is left out of the total.
					// Example: 5 members including self, with 4 others checked, gives num 4, which
					// matches checkNumOne, so the box shows checked.
					if(isAddMyNum(newGroupPosn)){
						num--;
					}
					
					// Drawing the group also writes isCheck back to the model, keeping it in step
					// with the counter.
					if (organizeList.get(newGroupPosn).checkNumOne == num) {
						holder.first_radio_check.setChecked(true);
						organizeList.get(newGroupPosn).isCheck = true;
					} else {
						holder.first_radio_check.setChecked(false);
						organizeList.get(newGroupPosn).isCheck = false;
					}
				}
			}

			holder.first_radio_check.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Unchecking walks every checked employee and decrements the counter once per
					// employee actually unchecked. Contacts held by the sendList rule stay checked
					// and stay counted.
					if (organizeList.get(newGroupPosn).isCheck) {// 此项已被选中

						organizeList.get(newGroupPosn).isCheck = false;

						for (DBContactsEntity dbEntity : organizeList.get(newGroupPosn).employeeList) {
							if (!dbEntity.getIsCheck()) continue;
							
							if(sendList==null){
								organizeList.get(newGroupPosn).checkNumOne--;
								dbEntity.setIsCheck(false);
							}else if(sendList.contains(String.valueOf(dbEntity.getFriendId()))){
								
								if(activityname.equals("GroupCallAdd")){
									organizeList.get(newGroupPosn).checkNumOne--;
									dbEntity.setIsCheck(false);
								}
								if(activityname.equals("ShareRange")){
									organizeList.get(newGroupPosn).checkNumOne--;
									dbEntity.setIsCheck(false);
								}
								
							}else{
								organizeList.get(newGroupPosn).checkNumOne--;
								dbEntity.setIsCheck(false);
							}

						}
						// Sub-department employees lower both their own sub-department counter and
						// the department counter.
						for (DepartmentMember depMem : organizeList.get(newGroupPosn).subOrganizeList) {
							for (DBContactsEntity dbEntity : depMem.employeeList) {
								if (!dbEntity.getIsCheck()) continue;
								
								if(sendList==null){
									depMem.checkNumTwo--;
									organizeList.get(newGroupPosn).checkNumOne--;
									dbEntity.setIsCheck(false);
								}else if(sendList.contains(String.valueOf(dbEntity.getFriendId()))){
									
									if(activityname.equals("GroupCallAdd")){
										depMem.checkNumTwo--;
										organizeList.get(newGroupPosn).checkNumOne--;
										dbEntity.setIsCheck(false);
									}
									if(activityname.equals("ShareRange")){
										depMem.checkNumTwo--;
										organizeList.get(newGroupPosn).checkNumOne--;
										dbEntity.setIsCheck(false);
									}
									
								}else{
									depMem.checkNumTwo--;
									organizeList.get(newGroupPosn).checkNumOne--;
									dbEntity.setIsCheck(false);
								}

							}
						}

					} else {// 此项还未被选中
						// Checking marks every employee at both levels. Counters are set to
						// totals: checkNumOne covers employees and sub-department employees, while
						// each checkNumTwo covers only its own employees.
						organizeList.get(newGroupPosn).isCheck = true;

						for (DBContactsEntity dbEntity : organizeList.get(newGroupPosn).employeeList) {
							dbEntity.setIsCheck(true);
						}
						organizeList.get(newGroupPosn).checkNumOne = getOrganizeListemployeesNum(newGroupPosn);
						for (DepartmentMember depMem : organizeList.get(newGroupPosn).subOrganizeList) {
							depMem.checkNumTwo = depMem.employeeList.size();
							for (DBContactsEntity dbEntity : depMem.employeeList) {
								dbEntity.setIsCheck(true);
							}
						}
					}

					DataCache.getInstance().setOrgList(organizeList);
					notifyDataSetChanged();
					mOneClickBack.oneClickCheck();
				}
			});

		}

		return v;
	}

	/**
	 * Declares ids stable while ids are plain positions.
	 */
	public boolean hasStableIds() {
		return true;
	}

	// ExpandableListView中的item是否可以选择
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/*
	 * 子项为员工时调用此方法
	 */
	public View TwoChildView(final int groupPosition, final int childPosition) {

		// Employees come first among a department's children, so childPosition indexes this list
		// directly.
		final List<DBContactsEntity> emList = EmployeeList(groupPosition);

		View v = layoutInf.inflate(R.layout.getdepartmentmember_adapter_item, null);
		ViewHolder holder = new ViewHolder(v);

		holder.group_name.setText(emList.get(childPosition).getUserAlias());

		holder.sec_radio_check.setVisibility(View.VISIBLE);
		holder.sec_radio_check.setChecked(emList.get(childPosition).getIsCheck());
		
		if(activityname.equals("GroupCallAdd") && userId.equals(String.valueOf(emList.get(childPosition).getFriendId()))){
			holder.sec_radio_check.setVisibility(View.GONE);
			holder.my_check.setVisibility(View.VISIBLE);
		}

		ImageLoader.getInstance().displayImage(emList.get(childPosition).getIconUrl(), holder.contact_group_img);
		// The contact is stored as the view tag, which is the form IntentJump expects.
		v.setTag(emList.get(childPosition));

		// Row clicks are handled by an empty listener, so clicking the row itself does nothing.
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		holder.sec_radio_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isClick) {
					if (isChecked) {
						// Direct employees only change their department's checkNumOne, never a
						// checkNumTwo.
						organizeList.get(groupPosition - emPrincipalList.size()).checkNumOne++;
						emList.get(childPosition).setIsCheck(true);
					} else {
						if(sendList==null){
							organizeList.get(groupPosition - emPrincipalList.size()).checkNumOne--;
							emList.get(childPosition).setIsCheck(false);
						}else if(sendList.contains(String.valueOf(emList.get(childPosition).getFriendId()))){
							
							if(activityname.equals("GroupCallAdd")){
								organizeList.get(groupPosition - emPrincipalList.size()).checkNumOne--;
								emList.get(childPosition).setIsCheck(false);
							}
							
							if(activityname.equals("ShareRange")){
								organizeList.get(groupPosition - emPrincipalList.size()).checkNumOne--;
								emList.get(childPosition).setIsCheck(false);
							}
							
						}else{
							organizeList.get(groupPosition - emPrincipalList.size()).checkNumOne--;
							emList.get(childPosition).setIsCheck(false);
						}

					}
				} else {
					if (isChecked) {
						// clickInit zeros every counter first, so after this increment the
						// department counter is exactly 1.
						clickInit();
						organizeList.get(groupPosition - emPrincipalList.size()).checkNumOne++;
						emList.get(childPosition).setIsCheck(true);
					} else {
						// Single-select unchecks ignore sendList and always take effect.
						organizeList.get(groupPosition - emPrincipalList.size()).checkNumOne--;
						emList.get(childPosition).setIsCheck(false);

					}
				}
				DataCache.getInstance().setOrgList(organizeList);
				notifyDataSetChanged();
				mOneClickBack.oneClickCheck();

			}
		});
		return v;
	}

	/**
	 * 调用次方法的话，证明是三级组织
	 * 
	 * @param groupPosition
	 * @param childPosition
	 * @return
	 */
	public View ThreeChildView(final int groupPosition, final int childPosition) {

		// Here childPosition is already a sub-department index, as shifted by getChildView.
		final List<DepartmentMember> subOrganizeList = SubOrganizeList(groupPosition);

		// The nested adapter receives the department index and the sub-department index. Its
		// callback reloads organizeList from DataCache before refreshing this list and notifying
		// the host.
		twoAda = new SelectExListTwoAdapter(context,isClick,groupPosition - emPrincipalList.size(),childPosition,sendList,activityname,userId,new SelectExListTwoAdapter.ClickBack() {
					@Override
					public void clickCheck() {
						organizeList=DataCache.getInstance().getOrgList();
						notifyDataSetChanged();
						mOneClickBack.oneClickCheck();
					}
				});

		// A new nested list is created per call. It starts one row tall, which fits only the
		// sub-department header.
		final ExpandableListView exView = getExpandableListView();
		exView.setAdapter(twoAda);// 重新给数据处理器赋值
		exView.setGroupIndicator(context.getResources().getDrawable(R.drawable.sel_epa_expandablelistviewselector));
		exView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

				// Fold state is kept on the model so it survives view rebuilds. Returning false
				// lets the list expand or collapse as it normally would.
				if (subOrganizeList.get(childPosition).isUnfold) {
					subOrganizeList.get(childPosition).isUnfold = false;
				} else {
					subOrganizeList.get(childPosition).isUnfold = true;
				}

				return false;
			}
		});

		// 展开的时候 ,每次展开子组织的时候，让第一个组织也跟着扩大
		exView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				int itemHeight = height;
				// The expanded list is one row per employee plus one row for the header. At
				// density 2 with 4 employees, that is 4 * 114 + 114 = 570 px.
				int listHeight = subOrganizeList.get(childPosition).employeeList.size() * itemHeight + height;
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, listHeight);
				exView.setLayoutParams(lp);
			}
		});

		exView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				// Shrinks back to the header row so the parent list does not leave blank space.
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
				exView.setLayoutParams(lp);
			}
		});

		// 设置padding
		exView.setPadding(50, 0, 0, 0);
		// 如果isUnfold等于true，就把listView的第一项打开
		if (subOrganizeList.get(childPosition).isUnfold) {
			exView.expandGroup(0);
		}

		return exView;
	}

	/**
	 * 创建ExpandableListView对象
	 * 
	 * @return ExpandableListView对象
	 */
	public ExpandableListView getExpandableListView() {
		// Height starts at a single row. The expand and collapse listeners in ThreeChildView
		// resize it later.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);

		ExpandableListView superTreeView = new ExpandableListView(context);
		superTreeView.setLayoutParams(lp);
		superTreeView.setDividerHeight(0);

		return superTreeView;
	}

	/**
	 * 获取部门的二成组织list
	 * 
	 * @return List
	 */
	public List<DepartmentMember> SubOrganizeList(int groupPosition) {
		// Takes an adapter group position, not a department index, and is only valid for
		// department groups.
		return organizeList.get(groupPosition - emPrincipalList.size()).subOrganizeList;
	}

	/**
	 * 获取部门的员工list
	 * 
	 * @return List
	 */
	public List<DBContactsEntity> EmployeeList(int groupPosition) {
		// Same position shift as SubOrganizeList. Principal group positions would give a negative
		// index.
		return organizeList.get(groupPosition - emPrincipalList.size()).employeeList;
	}

	/**
	 * 跳转到好友信息界面
	 */
	public void IntentJump(View v) {

		// Requires a view whose tag is a DBContactsEntity, as set in TwoChildView. If no activity
		// is found, the exception is swallowed and nothing happens.
		DBContactsEntity contact = (DBContactsEntity) v.getTag();

		Intent i = new Intent(context, PersonalInfoActivity.class);
		i.putExtra("friend", contact.getFriendId());
		try {
			context.startActivity(i);
		} catch (ActivityNotFoundException e) {

		}
	}

	/** 只能选中一个 */
	private void clickInit() {
		// Resets every department and sub-department: counters go to zero and all employees are
		// unchecked.
		for (DepartmentMemberNew depNew : organizeList) {
			depNew.checkNumOne = 0;
			for (DBContactsEntity conEnt : depNew.employeeList) {
				conEnt.setIsCheck(false);
			}
			for (DepartmentMember subNew : depNew.subOrganizeList) {
				subNew.checkNumTwo = 0;
				for (DBContactsEntity conEnt : subNew.employeeList) {
					conEnt.setIsCheck(false);
				}
			}
		}

		// Principal contacts have no counters, so only their flags are cleared.
		for (DBContactsEntity conEnt : emPrincipalList) {
			conEnt.setIsCheck(false);
		}
	}

	/** 计算某一级组织的所有员工个数 包括下面的二级组织员工个数 */
	private int getOrganizeListemployeesNum(int groupPosition) {
		// 这个是组员列表，子组织列表是多个组员列表
		// 组员List的size+子组的List的size
		int num = 0;
		// Takes a department index into organizeList, not an adapter position.
		num += organizeList.get(groupPosition).employeeList.size();
		for (int i = 0; i < organizeList.get(groupPosition).subOrganizeList.size(); i++) {
			num += organizeList.get(groupPosition).subOrganizeList.get(i).employeeList.size();// 二级组员组员列表的大小
		}
		return num;
	}
	
	/**
	 * Takes a department index. It returns true only in GroupCallAdd when the current user appears
	 * unchecked in the department or any of its sub-departments.
	 */
	private boolean isAddMyNum(int groupPosition) {
		boolean isMy=false;
		if(activityname.equals("GroupCallAdd")){
			for (DBContactsEntity employeeList:organizeList.get(groupPosition).employeeList) {
				if(userId.equals(String.valueOf(employeeList.getFriendId())) && employeeList.getIsCheck()==false){
					isMy=true;
				}
			}
			for (int i = 0; i < organizeList.get(groupPosition).subOrganizeList.size(); i++) {
				for (DBContactsEntity employeeList:organizeList.get(groupPosition).subOrganizeList.get(i).employeeList) {
					if(userId.equals(String.valueOf(employeeList.getFriendId()))  && employeeList.getIsCheck()==false){
						isMy=true;
					}
				}
			}
			return isMy;
		}else{
			return isMy;
		}
		
	}

	/**
	 * Looks up ids from both row layouts. The group layout fills GroupHead and first_radio_check,
	 * and the contact layout fills the remaining fields.
	 */
	public class ViewHolder {

		// group_item_first
		public TextView GroupHead;
		public CheckBox first_radio_check;

		// contact_item
		public RelativeLayout relativeLayout_item;
		public CircleImageView contact_group_img;
		public TextView group_name;
		public CheckBox sec_radio_check;
		public ImageView my_check;

		public View vLine;


		public ViewHolder(View v) {
			
			this.GroupHead=(TextView) v.findViewById(R.id.group_tag_depart);
			this.first_radio_check=(CheckBox) v.findViewById(R.id.first_radio_check);
			
			this.relativeLayout_item=(RelativeLayout) v.findViewById(R.id.relativeLayout_item);
			this.contact_group_img=(CircleImageView) v.findViewById(R.id.contact_group_img);
			this.group_name=(TextView) v.findViewById(R.id.group_name);
			this.sec_radio_check=(CheckBox) v.findViewById(R.id.sec_radio_check);
			this.my_check=(ImageView) v.findViewById(R.id.my_check);
			this.vLine=v.findViewById(R.id.vLine);

		}
	}

	/**
	 * Invoked after every selection change, once the model has been saved to DataCache and the
	 * list refreshed.
	 */
	public interface OneClickBack {
		void oneClickCheck();
	}

}
