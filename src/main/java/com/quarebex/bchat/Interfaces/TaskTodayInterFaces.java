/*
 * Declares a callback that takes an int task count and an update notice with no arguments.
 */
package com.quarebex.bchat.Interfaces;

public interface TaskTodayInterFaces {
	
	public void todayTaskIble(int taskNumber);
	public void todayUpDateIble();

}
