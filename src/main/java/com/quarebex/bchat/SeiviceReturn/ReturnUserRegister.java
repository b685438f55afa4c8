/*
 * Mirrors a registration reply whose result is a list of login records, each holding company,
 * department, contact, role, token and voip fields as strings. No field is preset, so result and
 * loginResultInfo stay null until a reply fills them.
 */
package com.quarebex.bchat.SeiviceReturn;

import java.util.List;

public class ReturnUserRegister {
	public int id;
	public int jsonrpc;
	public Result result;

	public static class Result {
		public List<LoginResultInfo> loginResultInfo;
		public static class LoginResultInfo {
			public String companyId;
			public String companyName;
			public String department;
			public String departmentId;
			public String email;
			public String phone;
			public String roleId;
			public String subaccount;
			public String subToken;
			public String tokenId;
			public String userIconUrl;
			public String userId;
			public String userName;
			public String voipAccount;
			public String voipPsw;
			public String imaccountList;
		}
	}
}
