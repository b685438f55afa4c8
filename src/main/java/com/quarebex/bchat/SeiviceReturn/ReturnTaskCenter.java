/*
 * JSON-RPC response envelope for the task list. result.taskList holds one TaskList per task with
 * auditor and praise flags, creator, times, description, id, ignore marker, a single latest
 * comment (TaskComments) and a list of praisers (TaskPraiseList).
 */
package com.quarebex.bchat.SeiviceReturn;

import java.util.List;

public class ReturnTaskCenter {

    /**
     * id : 1
     * jsonrpc : 2.0
     * result : {"taskList":[{"isAuditor":false,"taskComments":{"taskComments":"这个评论好赞噢","taskCommentsNane":"用户乙"},"taskCompleteTime":"1401078980000","taskCreateImg":"#0700(20140315170458)","taskCreateName":"用户甲","taskCreateTime":"1400268410000","taskDeadLine":"1402394829000","taskDesc":"淘宝  208","taskId":"123423456543234567","taskIgnore":"","taskIsPraise":true,"taskPraiseList":{"taskPraiseName":"用户丙"}}]}
     */

    public int id;
    public int jsonrpc;
    public Result result;

    public static class Result {
		/**
		 * isAuditor : false
		 * taskComments : {"taskComments":"这个评论好赞噢","taskCommentsNane":"用户乙"}
		 * taskCompleteTime : 1401078980000
		 * taskCreateImg : #0700(20140315170458)
		 * taskCreateName : 用户甲
		 * taskCreateTime : 1400268410000
		 * taskDeadLine : 1402394829000
		 * taskDesc : 淘宝  208
		 * taskId : 123423456543234567
		 * taskIgnore :
		 * taskIsPraise : true
		 * taskPraiseList : {"taskPraiseName":"用户丙"}
		 */

		public List<TaskList> taskList;

		public static class TaskList {
			public boolean isAuditor;
			/**
			 * Holds one TaskComments object, with the comment text and the commenter's name,
			 * rather than a list.
			 */
			public TaskComments taskComments;
			/**
			 * The completion, creation and deadline times are numeric strings, for example
			 * "1401078980000", and need parsing before they can be compared.
			 */
			public String taskCompleteTime;
			public String taskCreateImg;
			public String taskCreateName;
			public String taskCreateTime;
			public String taskDeadLine;
			public String taskDesc;
			/**
			 * Kept as a String, so the 18-digit sample id is carried as text without numeric
			 * conversion.
			 */
			public String taskId;
			public String taskIgnore;
			public boolean taskIsPraise;
			public List<TaskPraiseList> taskPraiseList;

			public static class TaskComments {
				public String taskComments;
				public String taskCommentsNane;
			}

			public static class TaskPraiseList {
				public String taskPraiseName;
			}
		}
	}
}
