/*
 * Holds a reply whose result.userInfos carries one user's profile: icon, alias, designer,
 * department, birthday, sex, phone number and email. Tab4 parses this class from a JSON string
 * with Gson and reads userIcon and userAlias from it.
 */
package com.quarebex.bchat.SeiviceReturn;

import java.io.Serializable;

public class UserInfoEntity {
	
	public String jsonrpc;
	public int id;
	
	public Result result;
	
	public class Result {
		public UserInfo userInfos;
		
		public class UserInfo implements Serializable {
			private static final long serialVersionUID = 1L;
			public String userIcon;
			public String userAlias;
			public String designer;
			public String departmentName;
			public String birthday;
			public String sex;
			public String iphoneNumber;
			public String email;
			
			@Override
			public String toString() {
				// Lists all eight fields by name; a null field prints as null.
				return "UserInfo [userIcon=" + userIcon + ", userAlias="
						+ userAlias + ", designer=" + designer
						+ ", departmentName=" + departmentName + ", birthday="
						+ birthday + ", sex=" + sex + ", iphoneNumber="
						+ iphoneNumber + ", email=" + email + "]";
			}
			
		}
	}
	
	
}
