/*
 * JSON-RPC response envelope for contact members. result.selContactMemberList holds one entry per
 * contact with department, email, id, name, icon and phone, all as Strings.
 */
package com.quarebex.bchat.SeiviceReturn;

import java.util.List;

public class ReturnSelContactMemberList {

    /**
     * id : 1
     * jsonrpc : 2.0
     * result : {"selContactMemberList":[{"department":"市场部","email":"user1@mail.example","friendId":"058","friendName":"用户甲","iconUrl":"#0700(20140315170458)","phone":"10000000001"}]}
     */

    public int id;
    public int jsonrpc;
    public Result result;

    public static class Result {
		/**
		 * department : 市场部
		 * email : user1@mail.example
		 * friendId : 058
		 * friendName : 用户甲
		 * iconUrl : #0700(20140315170458)
		 * phone : 10000000001
		 */

		public List<SelContactMemberList> selContactMemberList;

		/**
		 * friendId is a String, so leading zeros such as in the sample "058" are kept rather than
		 * lost to numeric parsing.
		 */
		public static class SelContactMemberList {
			public String department;
			public String email;
			public String friendId;
			public String friendName;
			public String iconUrl;
			public String phone;
		}
	}
}
