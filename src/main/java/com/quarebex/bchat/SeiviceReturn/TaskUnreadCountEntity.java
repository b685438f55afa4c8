/*
 * Holds four task counts under result; each reads 0 when unset.
 */
package com.quarebex.bchat.SeiviceReturn;

public class TaskUnreadCountEntity {
	
	public Result result;
	
	public static class Result {
		public int taskDoingCount;
		public int taskDoneCount;
		public int taskTerminationCount;
		public int taskAuditingCount;

	}
}
