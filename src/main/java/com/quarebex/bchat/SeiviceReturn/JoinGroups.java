/*
 * Reply for joining a group: result.joinResult holds the group's QxUserGroupEntity and a success
 * string.
 */
package com.quarebex.bchat.SeiviceReturn;

public class JoinGroups {
	public String id;
	 public Result  result;
	
	 public class Result{
		public JoinResult joinResult;
		
		public class JoinResult{
			
			public QxUserGroupEntity groupsInfo;
			public String success;
		}
		
	 }
	
	
	
}
