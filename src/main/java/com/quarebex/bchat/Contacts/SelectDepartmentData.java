package com.quarebex.bchat.Contacts;

import com.quarebex.bchat.SeiviceReturn.QXContactFriendsEntity;

import java.util.List;

/**
 * 选人界面接收参数
 * 1.departmentId   部门id
 * 2.DepName        部门名称
 * 3.employee       员工信息
 * 4.employeeList   员工信息列表
 * 5.isDepCheck     记录部门是否被点击
 * 6.isCheck        记录员工是否被点击
 *
 */
public  class SelectDepartmentData {
    public String departmentId;
    public String DepName;
    public QXContactFriendsEntity.Friends employee;
    public List<QXContactFriendsEntity.Friends> employeeList;
    /**
     * Both flags start false, so a new entry counts as neither a checked department nor a checked
     * employee.
     */
    public boolean isDepCheck=false;
    public boolean isCheck=false;
}
