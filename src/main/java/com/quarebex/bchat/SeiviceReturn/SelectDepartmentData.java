/*
 * Carries a department's name, id and employees alongside one employee, with separate check flags
 * for employee and department, both starting false.
 */
package com.quarebex.bchat.SeiviceReturn;

import com.quarebex.bchat.db.bean.DBContactsEntity;

import java.util.List;

public class SelectDepartmentData {
	public List<DBContactsEntity> employeeList;
	public String DepName;				//部门名
	public String departmentId;			//部门id
	public DBContactsEntity employee;  //员工信息

	public boolean isCheck;			//员工是否被选择
	public boolean isDepCheck; 		//部门是否被选择
}
