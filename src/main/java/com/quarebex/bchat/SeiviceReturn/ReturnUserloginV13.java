/*
 * Mirrors a login reply that keeps company and contact data under userConfigInfos instead of on
 * the login record, and is not Serializable. Each nested object is created by a field initializer,
 * so the tree is non-null after construction; strings on the login record, in userConfigInfos and
 * in its sub-account default to "", while those in the account, server, system sub-account and
 * upload records start null.
 */
package com.quarebex.bchat.SeiviceReturn;

public class ReturnUserloginV13 {
	public Result result = new Result();
	public int id;
	public int jsonrpc;

	public class Result {
		public LoginResultInfo loginResultInfo = new LoginResultInfo();

		public class LoginResultInfo {
			public String userId = "";
			public String userName = "";
			public UserConfigInfos userConfigInfos = new UserConfigInfos();
			public Account imAccountInfo = new Account();
			public YTXServer imServerInfo = new YTXServer();
			public SystemSubAccount systemSubAccount = new SystemSubAccount();
			public String applyStatus = "0";// 0 无认证相关信息   1 认证通过 2.APP上传合同（不用处理）  3.合同审核中 4.合同审核失败
			public String accountToken = "";
			public UploadInfos uploadInfos  = new UploadInfos();

			public class UserConfigInfos {
				public String email = "";
				public String phone = "";
				public String department = "";
				/**
				 * departmentId is an int and companyId a long here, so an absent value reads as 0
				 * rather than null.
				 */
				public int departmentId = 0;
				public long companyId = 0;
				public String agencyId = "";
				public String companyName = "";
				public String userIconUrl = "";
				public String roleId = "";

				// 邀请码
				public String compInviteCode = "";
				public String tokenId = "";

				public SubAccount imSubaccountInfo = new SubAccount();

				public class SubAccount {
					public String voipAccount = "";
					public String imId = "";
					public String voipPsw = "";
					public String subAccount = "";
					public String subToken = "";
				}
			}

			public class Account {
				public String accountUser;// 团队sig账号 (用户id)
				public String accountPwd;// 团队sig密码（默认密码）
				public String appId;// sig用户id
			}

			public class YTXServer {
				public String ip;// 团队sig ip
				public String port; // 团队sig port
			}
			public class SystemSubAccount {
				public String subAccountSid;
				public String subToken;
				public String voipAccount;
				public String voipPwd;
			}
			/**
			 * 上传空间
			 */
			public class UploadInfos {
				public String uploadUrl;      //上传地址
			}
		}
	}
}
