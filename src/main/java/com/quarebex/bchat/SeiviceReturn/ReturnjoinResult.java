package com.quarebex.bchat.SeiviceReturn;

import java.io.Serializable;

/**
 * Mirrors a join reply whose result holds the user's login record, with its sub-account, and a
 * separate apply record. All nested objects come from field initializers, so they are non-null
 * after construction; being inner classes, each keeps its enclosing object, which serialization
 * writes along with it.
 */
public class ReturnjoinResult implements Serializable {

	public Result result = new Result();
	public int id;
	public int jsonrpc;
	
	public class Result implements Serializable {
		public JoinResult loginInfo = new JoinResult();
		public ApplyInfo applyinfo = new ApplyInfo();
		
		public class JoinResult implements Serializable {
			public String accountToken;
			public String agencyId;
			public String compInviteCode;
			public long companyId;
			public String companyName;
			public String department;
			public int departmentId;
			public String email;
			public String phone;
			public String roleId;
			public String tokenId;
			public String userIconUrl;
			public String userId;
			public String userName;
			public String isChecked; //1有权限，0无权限
			public AccountInfo imSubaccountInfo = new AccountInfo();
			/**
			 * The login record carries its own applyTime and applyId besides those in applyinfo,
			 * so the two sets are read separately.
			 */
			public long applyTime;
			public long applyId;

			

			public class AccountInfo implements Serializable {
				public String subAccount;
				public String subToken;
				public String voipAccount;
				public String voipPsw;
				public String imId;
			}
		}
		
		public class ApplyInfo  implements Serializable{
			public long applyId;
			public int applyTime;
			public int departmentId;
			public String departmentName;
			public long companyId;
			public String companyName;
			public String reason;
		}
	}
}
