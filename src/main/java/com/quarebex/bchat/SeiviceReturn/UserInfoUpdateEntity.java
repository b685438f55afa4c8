/*
 * Holds a reply whose result.userInfoUpdateResult carries a success flag kept as a string.
 */
package com.quarebex.bchat.SeiviceReturn;

public class UserInfoUpdateEntity {
	
	public String jsonrpc;
	public String id;
	public Result result;
	public class Result {
		public UpdateResult userInfoUpdateResult;
		public class UpdateResult {
			public String success;
		}
	}
}
