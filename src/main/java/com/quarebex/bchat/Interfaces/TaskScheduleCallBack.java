/*
 * Declares a single callback that receives a success flag and an int completion status.
 */
package com.quarebex.bchat.Interfaces;

public interface TaskScheduleCallBack {
	public void callBack(boolean isSuccess, int taskComStatus);
}
