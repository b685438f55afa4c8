/*
 * Mirrors a reply whose result is a single user record of company, department, contact, role and
 * icon strings, not a list; result is null until filled.
 */
package com.quarebex.bchat.SeiviceReturn;

public class ReturnUserResetPwd {
	public int id;
	public int jsonrpc;
	public Result result;

	public static class Result {
		public String companyId;
		public String companyName;
		public String department;
		public String departmentId;
		public String email;
		public String phone;
		public String roleId;
		public String userIconUrl;
		public String userId;
		public String userName;
		public String voipaccount;
	}
}
