/*
 * Defines integer task status codes 10 to 20 and a TaskActionList enum of task event codes held as
 * strings.
 */
package com.quarebex.bchat.utils;

public class TaskState {
	
	public static final int AUDITING_PURPOSES = 10; // 待审批
	public static final int UNDERWAY = 11;// 进行中
	public static final int COMPLETED = 12;// 已完成
	public static final int TERMINATED = 13;// 已结束
	public static final int IN_DELAY = 14;// 延期中
	public static final int POSTPONE_REJECT = 15;// 延期被否决
	public static final int AUDIT_REJECT = 16;// 结束被否决
	public static final int POSTPONE_PASS = 17;// 延期通过
	public static final int AUDIT_PASS = 18;// 结束通过
	public static final int NATURAL_OVERDUE = 19;// 自然过期
	public static final int AUDIT_OVERDUE = 20;// 审批过期
	
	// 任务事件
	public enum TaskActionList
	{
		/**
		 * Codes run from "100" to "112" with no "111". toString returns the code, so string
		 * concatenation or String.valueOf yields "100" rather than "CHECK".
		 */
		CHECK("100"),
		EDIT("101"),
		TERMINATED("102"),
		AUDIT("103"),
		FINISH("104"),
		POSTPONE("105"),
		PUBLISH_SCHEDULE("106"),
		discuss("107"),
		GROUP_CHAT("108"),
		CANCEL_REQUEST("109"),
		DELETE("110"),
		CANCEL("112");
		
		public String nCode;

		private TaskActionList(String nCode)
		{
			this.nCode = nCode;
		}

		public String toString()
		{
			return String.valueOf(this.nCode);
		}
	}
}
