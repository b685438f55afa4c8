/*
 * Declares task callbacks: one passes a task's id, title, creation time, type id, type colour,
 * head image id and comment flag, three pass only an id, and two carry no data.
 */
package com.quarebex.bchat.Interfaces;

public interface ActionCallBack {
	
	public void getDataAndReturn(long taksId, String title, String createdTime, long typeId, String typeColor, int headImgId, int ifComment);

	public void taskCancel(long taskID);

	public void taskDelete(long taskId);

	public void taskCheck(long taskID);

	public void taskEdit();

	public void taskRefresh();
}
