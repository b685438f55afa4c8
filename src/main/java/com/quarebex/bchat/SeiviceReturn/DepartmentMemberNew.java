/*
 * Top-level department holding its sub-departments as DepartmentMember entries and its own direct
 * employees, together with a check flag and a count of boxes.
 */
package com.quarebex.bchat.SeiviceReturn;

import com.quarebex.bchat.db.bean.DBContactsEntity;

import java.util.List;

public class DepartmentMemberNew {
	public Long departmentId;
	/** 部门名字*/
    public String departmentName;
    /** 子部门列表*/
    public List<DepartmentMember> subOrganizeList;
  
	public boolean isCheck; //Save单选的checkBox状态，主要为了在adapter中，用于字段的初始化
	 public int checkNumOne;//checkNumOne checkBox中的checkBox总数。
	 public List<DBContactsEntity> employeeList; //最外层的人员

	
}
