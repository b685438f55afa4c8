/*
 * Department entry with an int id, a name and a selection flag that starts false.
 */
package com.quarebex.bchat.SeiviceReturn;

public class MemberList {
	public int departmentId;
	public String departmentName;
	public boolean isSelect = false; 
	
}
