/*
 * JSON-RPC response envelope listing departments. result.departments holds one id-and-name pair
 * per department.
 */
package com.quarebex.bchat.SeiviceReturn;

import java.util.List;

public class ReturnJoinDpartment {

	/**
	 * id : 1
	 * jsonrpc : 2.0
	 * result : {"departments":[{"departmentId":"","departmentName":"空部门"},{"departmentId":"123","departmentName":"小一部门"},{"departmentId":"234","departmentName":"二部"}]}
	 */

	public int id;
	public int jsonrpc;
	public Result result;

	public static class Result {
		/**
		 * departmentId :
		 * departmentName : 空部门
		 */

		public List<Departments> departments;

		/**
		 * departmentId can be an empty string, as the first sample entry shows, so it is not
		 * always a usable key.
		 */
		public static class Departments {
			public String departmentId;
			public String departmentName;
		}
	}
}
