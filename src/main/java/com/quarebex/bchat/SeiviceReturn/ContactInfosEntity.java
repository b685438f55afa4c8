/*
 * Serializable contact card with icon, alias, designer, department name, VoIP account, phone and
 * email, reachable both as public fields and through getter and setter pairs.
 */
package com.quarebex.bchat.SeiviceReturn;

import java.io.Serializable;

public class ContactInfosEntity implements Serializable {

	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize with
	 * InvalidClassException.
	 */
	public static final long serialVersionUID = 1L;

	/**
	 * Every text field except usericon starts as an empty string, so a fresh contact can be shown
	 * or compared without null checks; usericon stays null.
	 */
	public ContactInfosEntity(){
		useralias="";
		designer="";
		departmentname="";
		voipaccount="";
		phone="";
		email="";
	}
	public String usericon;
	public String useralias;
	public String designer;
	public String departmentname;
	public String voipaccount;
	public String phone;
	public String email;

	public String getUsericon() {
		return usericon;
	}

	public void setUsericon(String usericon) {
		this.usericon = usericon;
	}

	public String getUseralias() {
		return useralias;
	}

	/**
	 * Setters store whatever they are given, so passing null here undoes the empty-string default.
	 */
	public void setUseralias(String useralias) {
		this.useralias = useralias;
	}

	public String getDesigner() {
		return designer;
	}

	public void setDesigner(String designer) {
		this.designer = designer;
	}

	public String getDepartmentname() {
		return departmentname;
	}

	public void setDepartmentname(String departmentname) {
		this.departmentname = departmentname;
	}

	public String getVoipaccount() {
		return voipaccount;
	}

	public void setVoipaccount(String voipaccount) {
		this.voipaccount = voipaccount;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

}
