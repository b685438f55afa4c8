/*
 * JSON-RPC response envelope for department members. result.selDepartmentMemberList holds one flat
 * row per member, with the member's department id and name, email, id, image, name and phone, all
 * as Strings.
 */
package com.quarebex.bchat.SeiviceReturn;

import java.util.List;

public class ReturnSelDepartmentMemberList {

    /**
     * id : 1
     * jsonrpc : 2.0
     * result : {"selDepartmentMemberList":[{"departmentId":"51","departmentName":"市场部","memberEmail":"user1@mail.example","memberId":"1000000001","memberImgUrl":"#0700(20140315170458)","memberName":"用户甲","memberPhone":"10000000001"},{"departmentId":"52","departmentName":"测试部","memberEmail":"user2@mail.example","memberId":"1000000002","memberImgUrl":"#0700(20140315170458)","memberName":"用户乙","memberPhone":"10000000002"}]}
     */

    public int id;
    public int jsonrpc;
    public Result result;

    public static class Result {
		/**
		 * departmentId : 51
		 * departmentName : 市场部
		 * memberEmail : user1@mail.example
		 * memberId : 1000000001
		 * memberImgUrl : #0700(20140315170458)
		 * memberName : 用户甲
		 * memberPhone : 10000000001
		 */

		public List<SelDepartmentMemberList> selDepartmentMemberList;

		/**
		 * Each row repeats its own department, so one list can mix departments, as the sample does
		 * with "51" and "52". Grouping by department is left to whoever reads the list.
		 */
		public static class SelDepartmentMemberList {
			public String departmentId;
			public String departmentName;
			public String memberEmail;
			public String memberId;
			public String memberImgUrl;
			public String memberName;
			public String memberPhone;
		}
	}
}
