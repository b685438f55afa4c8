/*
 * Backs a two-level selection tree for assigning people to an attendance rule (考勤组). The top
 * groups are the entries of emPrincipalList first, each a single checkable person, followed by the
 * departments of the organisation list held in DataCache. A department expands into its employees
 * first and then its sub-departments, and each sub-department row is its own nested
 * ExpandableListView driven by WorkSignSelExListTwoAdapter. Each committed check change updates
 * isCheck flags and the checkNumOne/checkNumTwo counters on the shared entities, writes the list
 * back to DataCache, refreshes the view and calls OneClickBack.oneClickCheck. Checking someone
 * already listed under another rule in userDetail waits for confirmation in a dialog.
 */
package com.quarebex.bchat.Work.Sign.RuleManager;

import android.app.Activity;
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
import com.quarebex.bchat.Contacts.PersonalInfoActivity;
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

public class WorkSignSelExListOneAdapter extends BaseExpandableListAdapter {

	/** 组织列表 **/
	private List<DepartmentMemberNew> organizeList = null;

	/** 部门负责人员列表 **/
	private List<DBContactsEntity> emPrincipalList = null;

	private Context context;

	/**
	 * Row height in pixels. The constructor replaces it from a density table, and ThreeChildView
	 * uses it both as the collapsed height of a nested list and as the height of each employee
	 * row.
	 */
	private int height = 54;

	/** CheckBox接口 **/
	private OneClickBack mOneClickBack;

	/** 第二层ExpandableListView的适配器 **/
	private WorkSignSelExListTwoAdapter twoAda;

	/**
	 * Existing rule assignments. A person counts as already assigned when an entry's objId matches
	 * their friendId, and that entry's ruleName is shown in the confirm dialog.
	 */
	private ArrayList<WorkSignPolicyEntity> userDetail = new ArrayList<>();

	private String userId;

	private LayoutInflater layoutInf;

	/**
	 * Ids shown greyed with "(已设置)". The list may be null, and every lookup checks for that first.
	 */
	private ArrayList<Long> setUserIds;

	public WorkSignSelExListOneAdapter(Context context, List<DBContactsEntity> emPrincipalList, ArrayList<Long> setUserIds, ArrayList<WorkSignPolicyEntity> userDetail, String userId, OneClickBack mOneClickBack) {
		// Uses the cached organisation list directly, so flag and counter changes made here are
		// shared with the nested adapters through DataCache.
		organizeList = DataCache.getInstance().getOrgList();
		this.emPrincipalList = emPrincipalList;
		this.context = context;
		this.mOneClickBack = mOneClickBack;
		this.userId = userId;
		this.setUserIds = setUserIds;
		this.userDetail = userDetail;
		DisplayMetrics dm = context.getApplicationContext().getResources()
				.getDisplayMetrics();

		// Densities in the table get fixed heights. Any other density scales the default 54, so
		// density 4.0 gives 54 * 4 = 216 and density 3.5 gives 189.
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

		layoutInf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 获取"孩子"数据(二级) (分好几种层级布局类型) <br/>
	 * 
	 * @param groupPosition
	 * @param childPosition
	 * @return
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		Object o;
		// Principal groups have no children. For a department, children are its employees first
		// and then its sub-departments. With 2 employees and 3 sub-departments, childPosition 3
		// gives sub-department index 1. When the department has no employees, the sub-department's
		// name string is returned rather than the object.
		if (emPrincipalList.size() > groupPosition) {
			o = null;
		} else if (SubOrganizeList(groupPosition).size() == 0
				&& EmployeeList(groupPosition).size() > 0) {
			o = EmployeeList(groupPosition).get(childPosition);
		} else if (SubOrganizeList(groupPosition).size() > 0
				&& EmployeeList(groupPosition).size() > 0) {
			if ((childPosition + 1) > EmployeeList(groupPosition).size()) {
				o = SubOrganizeList(groupPosition).get(childPosition - EmployeeList(groupPosition).size());
			} else {
				o = EmployeeList(groupPosition).get(childPosition);
			}

		} else {
			o = SubOrganizeList(groupPosition).get(childPosition).departmentName;
		}
		return o;
	}

	/**
	 * 获取子项ID<br/>
	 * 
	 * @param groupPosition
	 * @param childPosition
	 * @return
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child position is used as the id, so child ids repeat across groups.
		return childPosition;
	}

	/**
	 * 获取二级标签的数量 (分好几种层级布局类型) <br/>
	 * 
	 * @param groupPosition
	 * @return
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		int size;
		// Uses the same layout as getChild. For example, 2 employees plus 3 sub-departments gives
		// 5 children, and a department with neither gives 0.
		if (emPrincipalList.size() > groupPosition) {
			size = 0;
		} else if (SubOrganizeList(groupPosition).size() == 0
				&& EmployeeList(groupPosition).size() > 0) {
			size = EmployeeList(groupPosition).size();
		} else if (SubOrganizeList(groupPosition).size() > 0
				&& EmployeeList(groupPosition).size() > 0) {
			size = EmployeeList(groupPosition).size()
					+ SubOrganizeList(groupPosition).size();
		} else {
			size = SubOrganizeList(groupPosition).size();
		}
		return size;
	}

	/**
	 * 二级目录显示条目 (分好几种层级布局类型) <br/>
	 * 
	 * @param groupPosition
	 * @param childPosition
	 * @param isLastChild
	 * @param convertView
	 * @param parent
	 * @return
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View v;
		// A principal group reports 0 children, so no child row is requested for it.
		if (emPrincipalList.size() > groupPosition) {
			v = null;
		} else {
			List<DepartmentMember> departmentList = SubOrganizeList(groupPosition);
			List<DBContactsEntity> employeeList = EmployeeList(groupPosition);

			// 只有employeeList，没有departmentList {显示Level:2}
			if (departmentList.size() == 0 && employeeList.size() > 0) {
				v = TwoChildView(groupPosition, childPosition);
			} else if (departmentList.size() > 0 && employeeList.size() > 0) {
				// 先显示员工，再显示子部门
				if ((childPosition + 1) > employeeList.size()) {
					// Rebases the position into the sub-department list. For example, with 2
					// employees, childPosition 2 becomes sub-department 0.
					childPosition -= employeeList.size();
					v = ThreeChildView(groupPosition, childPosition);
				} else {
					v = TwoChildView(groupPosition, childPosition);
				}
			} else {
				// 没有employeeList {显示子部门}
				v = ThreeChildView(groupPosition, childPosition);
			}
		}
		return v;
	}

	/**
	 * 获取父类项 (分好几种层级布局类型) <br/>
	 * 
	 * @param groupPosition
	 * @return
	 */
	@Override
	public Object getGroup(int groupPosition) {
		Object o;
		if (emPrincipalList.size() > groupPosition) {
			o = emPrincipalList.get(groupPosition);
		} else {
			// Positions past the principals are offset into organizeList. With 2 principals, group
			// 3 maps to department 1, and getGroupCount is principals plus departments.
			o = organizeList.get(groupPosition - emPrincipalList.size());
		}
		return o;
	}

	/**
	 * 获取一级标签的数量 <br/>
	 * 
	 * @return
	 */
	@Override
	public int getGroupCount() {
		return emPrincipalList.size() + organizeList.size();
	}

	/**
	 * 获取父类项ID <br/>
	 * 
	 * @param groupPosition
	 * @return
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * 父类标签的显示条目 <br/>
	 * 
	 * @param groupPosition
	 * @param isExpanded
	 * @param convertView
	 * @param parent
	 * @return
	 */
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View v;
		if (emPrincipalList.size() > groupPosition) {
			// convertView is ignored and a fresh row is inflated each time, so the listeners below
			// never stack on a recycled view.
			v = layoutInf.inflate(R.layout.getdepartmentmember_adapter_item, null);
			final ViewHolder holder = new ViewHolder(v);
			v.setTag(holder);
			if (setUserIds != null && setUserIds.contains(emPrincipalList.get(groupPosition).getFriendId())) {
				holder.group_name.setText(emPrincipalList.get(groupPosition).getUserAlias() + "(已设置)");
				holder.group_name.setTextColor(context.getResources().getColor(R.color.a9c9c9c));
			} else {
				holder.group_name.setText(emPrincipalList.get(groupPosition).getUserAlias());
				holder.group_name.setTextColor(context.getResources().getColor(R.color.a3c3c3c));
			}

			holder.sec_radio_check.setVisibility(View.VISIBLE);
			holder.sec_radio_check.setChecked(emPrincipalList.get(groupPosition).getIsCheck());
			ImageLoader.getInstance().displayImage(emPrincipalList.get(groupPosition).getIconUrl(), holder.contact_group_img);

			// The listener is attached after setChecked, so setting the initial state on this
			// fresh view does not fire it.
			holder.sec_radio_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {

					if (isChecked) {
						String policyIdName = "";
						// Looks for a rule this person already belongs to. An empty name means
						// they have none, and they are checked at once.
						for (WorkSignPolicyEntity user : userDetail) {
							if (user.getObjId() == emPrincipalList.get(groupPosition).getFriendId()) {
								policyIdName = user.getRuleName();
								break;
							}
						}
						if (policyIdName.equals("")) {
							emPrincipalList.get(groupPosition).setIsCheck(true);
						} else {
							// On this path the entity stays unchecked until "是" is pressed. The
							// refresh below redraws the row from getIsCheck, so the box reverts to
							// unchecked unless the user confirms.
							CustomDialog dialog = new CustomDialog("“" + emPrincipalList.get(groupPosition).getUserAlias() + "”已分属“" + policyIdName + "”考勤组，是否确认变更为当前考勤组？", "否", "是");
							dialog.setCancelable(false);
							dialog.show(((Activity) context).getFragmentManager(), "");
							dialog.setOnDialogClickListener(new CustomDialog.OnDialogClickListener() {

								@Override
								public void onButtonRightClick() {
									emPrincipalList.get(groupPosition).setIsCheck(true);
									DataCache.getInstance().setOrgList(organizeList);
									notifyDataSetChanged();
									mOneClickBack.oneClickCheck();
									return;
								}

								@Override
								public void onButtonLeftClick() {
								}

							});
						}
					} else {
						emPrincipalList.get(groupPosition).setIsCheck(false);
					}

					// Runs for every branch, including the one still waiting on the dialog, so the
					// cache and screen always reflect the current flags.
					DataCache.getInstance().setOrgList(organizeList);
					notifyDataSetChanged();

					mOneClickBack.oneClickCheck();

				}
			});
		} else {
			v = layoutInf.inflate(R.layout.groupstructure_tag, null);
			final ViewHolder holder = new ViewHolder(v);
			v.setTag(holder);
			// Department headers hide their checkbox. The checked state and click handler below
			// still keep isCheck and the counters in step.
			holder.first_radio_check.setVisibility(View.GONE);
			final int newGroupPosn = groupPosition - emPrincipalList.size();
			// 部门名称不为空时设置标题和选中状态
			if (organizeList.get(newGroupPosn).departmentName != null) {
				// num counts direct employees plus the employees of each sub-department, and the
				// header reads like "Sales(6)".
				int num = getOrganizeListemployeesNum(newGroupPosn);
				holder.GroupHead.setText(organizeList.get(newGroupPosn).departmentName + "(" + num + ")");
				// 如果员工数为0
				if (num == 0) {
					if (organizeList.get(newGroupPosn).isCheck) {
						holder.first_radio_check.setChecked(true);
					} else {
						holder.first_radio_check.setChecked(false);
					}
					// 员工总数等于选中总数
				} else if (organizeList.get(newGroupPosn).checkNumOne == num) {
					holder.first_radio_check.setChecked(true);
					organizeList.get(newGroupPosn).isCheck = true;
					// 员工总数不等于选中总数
				} else {
					holder.first_radio_check.setChecked(false);
					organizeList.get(newGroupPosn).isCheck = false;
				}
			}

			holder.first_radio_check.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Unchecking decrements checkNumOne once for every employee, both direct and
					// in sub-departments, and decrements checkNumTwo for each sub-department
					// employee. Starting from a full count, 6 decrements bring 6 back to 0.
					if (organizeList.get(newGroupPosn).isCheck) {
						organizeList.get(newGroupPosn).isCheck = false;
						for (DBContactsEntity employee : organizeList.get(newGroupPosn).employeeList) {
							organizeList.get(newGroupPosn).checkNumOne--;
							employee.setIsCheck(false);
						}
						for (DepartmentMember subList : organizeList.get(newGroupPosn).subOrganizeList) {
							for (DBContactsEntity employee : subList.employeeList) {
								subList.checkNumTwo--;
								organizeList.get(newGroupPosn).checkNumOne--;
								employee.setIsCheck(false);
							}
						}
					} else {
						organizeList.get(newGroupPosn).isCheck = true;
						for (DBContactsEntity employee : organizeList.get(newGroupPosn).employeeList) {
							employee.setIsCheck(true);
						}
						// When checking, the counters are set to the full totals instead of being
						// incremented, so people who were already selected are not counted twice.
						organizeList.get(newGroupPosn).checkNumOne = getOrganizeListemployeesNum(newGroupPosn);
						for (DepartmentMember subList : organizeList.get(newGroupPosn).subOrganizeList) {
							subList.checkNumTwo = subList.employeeList.size();
							for (DBContactsEntity employee : subList.employeeList) {
								employee.setIsCheck(true);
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

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * 2层布局 <br/>
	 * 
	 * @param groupPosition
	 * @param childPosition
	 * @return
	 */
	public View TwoChildView(final int groupPosition, final int childPosition) {
		View v;
		// Only called for department groups in the employee range of the children, so
		// childPosition indexes this department's employees.
		final List<DBContactsEntity> employeeList = EmployeeList(groupPosition);

		v = layoutInf.inflate(R.layout.getdepartmentmember_adapter_item, null);
		final ViewHolder holder = new ViewHolder(v);
		if (setUserIds != null && setUserIds.contains(employeeList.get(childPosition).getFriendId())) {
			holder.group_name.setText(employeeList.get(childPosition).getUserAlias() + "(已设置)");
			holder.group_name.setTextColor(context.getResources().getColor(R.color.a9c9c9c));
		} else {
			holder.group_name.setText(employeeList.get(childPosition).getUserAlias());
			holder.group_name.setTextColor(context.getResources().getColor(R.color.a3c3c3c));
		}
		holder.sec_radio_check.setVisibility(View.VISIBLE);
		holder.sec_radio_check.setChecked(employeeList.get(childPosition).getIsCheck());
		ImageLoader.getInstance().displayImage(employeeList.get(childPosition).getIconUrl(), holder.contact_group_img);
		// The tag holds the employee entity, which IntentJump reads back.
		v.setTag(employeeList.get(childPosition));
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}

		});

		holder.sec_radio_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {

				if (isChecked) {
					String policyIdName = "";
					for (WorkSignPolicyEntity user : userDetail) {
						if (user.getObjId() == employeeList.get(childPosition).getFriendId()) {
							policyIdName = user.getRuleName();
							break;
						}
					}
					if (policyIdName.equals("")) {
						// checkNumOne is the department's selected count that getGroupView
						// compares against its total, so every check or uncheck here must adjust
						// it.
						organizeList.get(groupPosition - emPrincipalList.size()).checkNumOne ++;
						employeeList.get(childPosition).setIsCheck(true);
					} else {
						CustomDialog dialog = new CustomDialog("“" + employeeList.get(childPosition).getUserAlias() + "”已分属“" + policyIdName + "”考勤组，是否确认变更为当前考勤组？", "否", "是");
						dialog.setCancelable(false);
						dialog.show(((Activity) context).getFragmentManager(), "");
						dialog.setOnDialogClickListener(new CustomDialog.OnDialogClickListener() {

							@Override
							public void onButtonRightClick() {
								organizeList.get(groupPosition - emPrincipalList.size()).checkNumOne ++;
								employeeList.get(childPosition).setIsCheck(true);
								DataCache.getInstance().setOrgList(organizeList);
								notifyDataSetChanged();
								mOneClickBack.oneClickCheck();
								return;
							}

							@Override
							public void onButtonLeftClick() {
							}

						});
					}
				} else {
					// Unchecking needs no confirmation and decrements the count at once.
					organizeList.get(groupPosition - emPrincipalList.size()).checkNumOne --;
					employeeList.get(childPosition).setIsCheck(false);

				}

				DataCache.getInstance().setOrgList(organizeList);
				notifyDataSetChanged();

				mOneClickBack.oneClickCheck();

			}
		});

		return v;
	}

	/**
	 * 第三层布局 <br/>
	 * 
	 * @param groupPosition
	 * @param childPosition
	 * @return
	 */
	public View ThreeChildView(final int groupPosition, final int childPosition) {
		// A new nested list and adapter are built on every render. The adapter receives the
		// department's organizeList index and the sub-department index.
		final List<DepartmentMember> subOrganizeList = SubOrganizeList(groupPosition);

		twoAda = new WorkSignSelExListTwoAdapter(context, groupPosition - emPrincipalList.size(), childPosition, setUserIds, userDetail, userId, new WorkSignSelExListTwoAdapter.WorkClickBack() {

			@Override
			public void workClickCheck() {
				// The nested adapter writes its changes through DataCache, so this level reloads
				// the list before refreshing and passing the change upward.
				organizeList = DataCache.getInstance().getOrgList();
				notifyDataSetChanged();
				mOneClickBack.oneClickCheck();
			}

		});

		final ExpandableListView exView = getExpandableListView();
		exView.setAdapter(twoAda);
		exView.setGroupIndicator(context.getResources().getDrawable(R.drawable.sel_epa_expandablelistviewselector));
		exView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// isUnfold records the expansion state on the data, because the nested view is
				// recreated on each render and re-expanded further below. Returning false lets the
				// list expand or collapse normally.
				if (subOrganizeList.get(childPosition).isUnfold) {
					subOrganizeList.get(childPosition).isUnfold = false;
				} else {
					subOrganizeList.get(childPosition).isUnfold = true;
				}

				return false;
			}
		});
		exView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				int itemHeight = height;
				// The nested list is not scrollable in its row, so its height is grown to fit. For
				// example, 3 employees at density 2 give (3 + 1) * 114 = 456 px.
				int childHeight = subOrganizeList.get(childPosition).employeeList.size() * itemHeight;

				// 加上分组标题的高度
				childHeight += height;

				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, childHeight);
				exView.setLayoutParams(lp);
			}

		});
		exView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int groupPosition) {
				// When collapsed, the list shrinks back to the height of its single header row.
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
				exView.setLayoutParams(lp);
			}
		});
		// A fixed left inset of 50 px indents the third level.
		exView.setPadding(50, 0, 0, 0);
		if (subOrganizeList.get(childPosition).isUnfold) {
			exView.expandGroup(0);
		}

		return exView;
	}

	/**
	 * 设置一层布局的属性
	 * 
	 * @return
	 */
	public ExpandableListView getExpandableListView() {
		// Starts each nested list at the height of one row with no dividers.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
		ExpandableListView superTreeView = new ExpandableListView(context);
		superTreeView.setLayoutParams(lp);
		superTreeView.setDividerHeight(0);
		return superTreeView;

	}

	/**
	 * 获得子列表(DepartmentMember) <br/>
	 * 
	 * @param group_position
	 * @return
	 */
	public List<DepartmentMember> SubOrganizeList(int group_position) {
		// Expects an adapter group position for a department. Callers first rule out principal
		// positions, which would give a negative index here.
		return organizeList.get(group_position - emPrincipalList.size()).subOrganizeList;
	}

	/**
	 * 获得子列表(DBContactsEntity) <br/>
	 * 
	 * @param group_position
	 * @return
	 */
	public List<DBContactsEntity> EmployeeList(int group_position) {
		return organizeList.get(group_position - emPrincipalList.size()).employeeList;
	}

	/**
	 * UserDetail
	 * 
	 * @param v
	 */
	public void IntentJump(View v) {
		// Expects a view tagged by TwoChildView. If no activity handles the intent, the
		// ActivityNotFoundException is swallowed.
		DBContactsEntity friend = (DBContactsEntity)v.getTag();
		Intent intent = new Intent(context,PersonalInfoActivity.class);
		intent.putExtra("friend", friend.getFriendId());
	
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {

		}
	}

	/* *************************** 获取部门总人数 ************************************ */
	/**
	 * 部门中的总人数
	 * 
	 * @param group_position
	 * @return
	 */
	private int getOrganizeListemployeesNum(int group_position) {
		// Takes an organizeList index, not an adapter group position. Direct employees and those
		// one sub-department level down are summed, so 2 direct plus sub-departments of 1 and 3
		// gives 6.
		int num = 0;
		num += (organizeList.get(group_position).employeeList.size());
		for (int i = 0; i < organizeList.get(group_position).subOrganizeList
				.size(); i++) {
			num += (organizeList.get(group_position).subOrganizeList.get(i).employeeList.size());
		}
		return num;
	}

	/* ************************ 清除全部选中状态 ************************** */
	private void clickInit() {
		// Clears every employee flag and zeroes both counters. Department isCheck is left as is,
		// and getGroupView recomputes it from checkNumOne for any department that has employees.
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
		for (DBContactsEntity conEnt : emPrincipalList) {
			conEnt.setIsCheck(false);
		}
	}

	/**
	 * Called after every committed selection change, once the cache has been updated.
	 */
	public interface OneClickBack {
		void oneClickCheck();
	}

	/**
	 * Shared by both row layouts. Ids absent from the inflated layout give null fields, so each
	 * branch only touches the views its own layout defines.
	 */
	public class ViewHolder {
		public TextView GroupHead;
		public CheckBox first_radio_check;
		public RelativeLayout relativeLayout_item;
		public CircleImageView contact_group_img;
		public TextView group_name;
		public CheckBox sec_radio_check;
		public ImageView my_check;
		public View    vLine;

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
}
