/*
 * Holds a company name and its members grouped by department. Each MemberList pairs a department
 * id and name with its DBContactsEntity employees.
 */
package com.quarebex.bchat.SeiviceReturn;

import com.quarebex.bchat.db.bean.DBContactsEntity;

import java.util.List;

/**
 * 获取部门成员信息(no联合查询)
 *
 */
public class ReturnSelDepartmentMember {


	public String companyName;//公司名称
	public List<MemberList> memberList;


	/**
	 * Static nested, so each department group can be created on its own. employeeList stays null
	 * until set.
	 */
	public static class MemberList {
		public String departmentId;//部门Id
		public String departmentName;//部门名称
		public List<DBContactsEntity> employeeList;
	}
}
