/*
 * JSON-RPC response envelope for the full user list. result.allUserInfos holds one AllUserInfos
 * per user with department, role, email, phone, last message, a time, alias, icon and VoIP
 * account. Only time is numeric (a long); every other field is a String.
 */
package com.quarebex.bchat.SeiviceReturn;

import java.util.List;

public class ReturnGetAllUserInfos {

    /**
     * id : 1
     * jsonrpc : 2.0
     * result : {"allUserInfos":[{"departmentname":"财务部","designer":"总管理员","email":"user1@mail.example","lastmessage":"4da23ded-1e66-4d50-bc9c-4bcd72455ef2#348871a59a7b441c95e391cc27abf104@1000000001#单聊测试","phone":"10000000001","time":2014091148232,"useralias":"用户甲","usericon":"暂无","voipaccount":"VA0001"},{"departmentname":"空部门","designer":"负责人","email":"user2@mail.example","lastmessage":"2145229d-4595-4a0f-9709-cd6cfc5041de#20140809172218b49b1a8438d7499282d266a97c5d1070@1000000001#您可以开始聊天了","phone":"10000000002","time":2014080917228,"useralias":"用户乙","usericon":"暂无","voipaccount":"VA0002"},{"departmentname":"市场部","designer":"总裁","email":"user3@mail.example","lastmessage":"2145229d-4595-4a0f-9709-cd6cfc5041de#20140809172219b49b1a8438d7499282d266a97c5d1071@1000000001#您可以开始聊天了","phone":"10000000003","time":2014080917229,"useralias":"用户丙","usericon":"暂无","voipaccount":"VA0003"}]}
     */

    public int id;
    public int jsonrpc;
    public Result result;

    public static class Result {
		/**
		 * departmentname : 财务部
		 * designer : 总管理员
		 * email : user1@mail.example
		 * lastmessage : 4da23ded-1e66-4d50-bc9c-4bcd72455ef2#348871a59a7b441c95e391cc27abf104@1000000001#单聊测试
		 * phone : 10000000001
		 * time : 2014091148232
		 * useralias : 用户甲
		 * usericon : 暂无
		 * voipaccount : VA0001
		 */

		public List<AllUserInfos> allUserInfos;

		/**
		 * Static nested, so it can be created without an enclosing Result instance. In the sample,
		 * lastmessage packs several parts separated by '#', but this class stores it whole and
		 * does not split it.
		 */
		public static class AllUserInfos {
			public String departmentname;
			public String designer;
			public String email;
			public String lastmessage;
			public String phone;
			/**
			 * Uses long rather than int because sample values such as 2014091148232 exceed the int
			 * maximum of 2147483647.
			 */
			public long time;
			public String useralias;
			public String usericon;
			public String voipaccount;
		}
	}
}
