/*
 * Declares a single callback that receives a status result as a String.
 */
package com.quarebex.bchat.Interfaces;

public interface TaskScheduleDeleteCallBack {
	public void callBack(String statusResult);
}
