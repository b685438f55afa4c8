/*
 * Mirrors a reply whose result holds schedule info with a list of tasks, each with notice time
 * text and its notices both as one string and as a list. Nothing is preset, so each level starts
 * null.
 */
package com.quarebex.bchat.SeiviceReturn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ScheduleNoticeEntity implements Serializable {
	public String id;

	public Result result;

	public class Result implements Serializable{
		public ScheduleInfo scheduleInfo;

		public class ScheduleInfo implements Serializable{
			public List<TaskNew> taskNew;

			public class TaskNew implements Serializable {
				public String noticeTimeStr;
				public String noticeArray;
				public String taskId;
				public String taskTitle;
				public ArrayList<String>scheduleNoticeArray;
			}
		}

	}
}
