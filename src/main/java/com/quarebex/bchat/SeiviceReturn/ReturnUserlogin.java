/*
 * Mirrors a login reply as one tree: result holds loginResultInfo, which holds the user's company
 * and contact strings plus nested account, server, sub-account, upload and apply records. Every
 * nested object is created by a field initializer, so after construction each level down to the
 * leaf records is non-null and only leaf strings and numbers start empty.
 */
package com.quarebex.bchat.SeiviceReturn;

import java.io.Serializable;

public class ReturnUserlogin implements Serializable{
	public Result result=new Result();
	public int id;
	public int jsonrpc;

	/**
	 * Result and the classes inside it are inner (non-static) classes, so each instance keeps a
	 * reference to its enclosing object; the field initializers supply that enclosing instance,
	 * and Java serialization writes it out along with the nested object.
	 */
	public class Result implements Serializable{
		public LoginResultInfo loginResultInfo=new LoginResultInfo();

		public class LoginResultInfo implements Serializable{
			public String companyId;
			public String companyName;
			public String department;
			public String departmentId;
			public String email;
			public String phone;
			public String roleId;
			public String tokenId;
			public String userIconUrl;
			public String userId;
			public String userName;
			public ImSubaccountInfo imSubaccountInfo=new ImSubaccountInfo();
			public ImAccountInfo imAccountInfo=new ImAccountInfo();
			public ImServerInfo imServerInfo=new ImServerInfo();
			public SystemSubAccount systemSubAccount = new SystemSubAccount();
			public String applyStatus = "0";// 0 无认证相关信息   1 认证通过 2.APP上传合同（不用处理）  3.合同审核中 4.合同审核失败
			public String agencyId;
			public String accountToken;
			public UploadInfos uploadInfos  = new UploadInfos();
			public String compInviteCode;
			/**
			 * applyinfo holds its ids as long numbers, while the login record keeps companyId and
			 * departmentId as strings.
			 */
			public ApplyInfo applyinfo = new ApplyInfo();

			public class ApplyInfo implements Serializable{
				public long applyId;
				public long applyTime;
				public long userId;
				public long departmentId;
				public String departmentName;
				public long companyId;
				public String companyName;
				public String reason;
			}

			public class ImSubaccountInfo implements Serializable{
				public String voipAccount;
				public String voipPsw;
				public String subAccount;
				public String subToken;
			}

			public class ImAccountInfo implements Serializable{
				public String accountUser;// 团队sig账号 (用户id)
				public String accountPwd;// 团队sig密码（默认密码）
				public String appId;// sig用户id
			}

			public class ImServerInfo implements Serializable{
				public String ip;// 团队sig ip
				public String port; // 团队sig port
			}
			public class SystemSubAccount implements Serializable{
				public String subAccountSid;
				public String subToken;
				public String voipAccount;
				public String voipPwd;
			}
			/**
			 * 上传空间
			 */
			public class UploadInfos implements Serializable{
				public String uploadUrl;      //上传地址
			}
		}

	}
}
