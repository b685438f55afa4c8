/*
 * Phone contact entry; the constructor sets tab, name and phone to empty strings, so a new one
 * holds no nulls.
 */
package com.quarebex.bchat.SeiviceReturn;

public class PhoneFriend {
	
	/** TAB名字*/
	public String tabName;
	/** 联系人名字*/
	public String name;
	/** 联系人电话*/
	public String phone;

	public PhoneFriend(){
		tabName = "";
		name = "";
		phone = "";
	}
}
