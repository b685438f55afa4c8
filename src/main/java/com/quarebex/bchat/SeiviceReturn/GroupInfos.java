/*
 * Reply wrapper nesting a group's name, QR code and info text under result.groupInfos.
 */
package com.quarebex.bchat.SeiviceReturn;

public class GroupInfos {
	public String id;
	 public Result  result;
	 public class Result{
		 public GroupInfo groupInfos;
		 
		 public class GroupInfo{
			 public String groupName;
			 public String qrCode;
			 public String groupInfos;
		 }
	 }
}
