package com.quarebex.bchat.SeiviceReturn;

/**
 * Reply holding id, jsonrpc and result as shown in the sample.
 */
public class ReturnCompanyIsExists {

	/**
	 * id : 1
	 * jsonrpc : 2.0
	 * result : {"isChecked":"","isExists":"N","isFull":"N","isJoin":"N","companyId":"","companyName":""}
	 */

	public int id;
	public int jsonrpc;
	public Result result;

	/**
	 * Flags are strings such as "N", not booleans. companyId and companyName may arrive empty.
	 */
	public static class Result {
		/**
		 * isChecked :
		 * isExists : N
		 * isFull : N
		 * isJoin : N
		 * companyId :
		 * companyName :
		 */

		public String isChecked;
		public String isExists;
		public String isFull;
		public String isJoin;
		public String companyId;
		public String companyName;
	}
}
