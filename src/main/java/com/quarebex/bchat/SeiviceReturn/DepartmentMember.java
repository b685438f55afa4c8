/*
 * One department row in an expandable list: its boxed id, name and employees as DBContactsEntity
 * items, plus unfold and check flags and a count of checked boxes.
 */
package com.quarebex.bchat.SeiviceReturn;

import com.quarebex.bchat.db.bean.DBContactsEntity;

import java.util.List;

public class DepartmentMember {
	public static final long serialVersionUID = 1L;
	public Long departmentId;
	/** 部门名字*/
    public String departmentName;
    /** 获取服务器返回来的联系人*/
    public List<DBContactsEntity> employeeList;
    
    /**判断伸开还是缩进*/
    public boolean isUnfold;
    
	public boolean isCheck; //Save单选的checkBox状态，主要为了在adapter中，用于字段的初始化
	public int checkNumTwo;//checkNumTwo checkBox中的checkBox总数。

}
