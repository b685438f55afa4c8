/*
 * Declares a callback that receives a WorkSignAttendaceOutEntity and a success notice that carries
 * no data.
 */
package com.quarebex.bchat.Interfaces;

import com.quarebex.bchat.SeiviceReturn.WorkSignAttendaceOutEntity;

public interface WorkSignAttendanceOutCallBack {
	
	public void attendanceOutIble(WorkSignAttendaceOutEntity workSignAttendaceOutEntity);

	public void attendanceSuccess();
}
