/*
 * Holds a company name, its list of organisation units as DepartmentMemberNew, and the employees
 * as DBContactsEntity rows. All fields are public and null until set.
 */
package com.quarebex.bchat.SeiviceReturn;

import com.quarebex.bchat.db.bean.DBContactsEntity;

import java.util.List;

/**
 * 获取其他部门成员信息（当前人所在部门，从基本信息返回）
 *
 */
public class ReturnGetDepartmentMember {

	public String companyName;//公司名称
	public List<DepartmentMemberNew> organizeList;
	public List<DBContactsEntity> employeeList;
	
}
