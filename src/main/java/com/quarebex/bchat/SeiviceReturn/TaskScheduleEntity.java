/*
 * Response wrapper pairing an id with a task detail.
 */
package com.quarebex.bchat.SeiviceReturn;

// 任务详情返回处理这
public class TaskScheduleEntity {
	public String id;
	public QxTaskDetailView result;
}
