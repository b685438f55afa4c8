/*
 * Wraps a list of WorkScheduleDetailEntity records behind a getter and setter. The setter stores
 * the given list itself, so later changes to that list show through.
 */
package com.quarebex.bchat.SeiviceReturn;

import java.io.Serializable;
import java.util.List;


public class WorkScheduleListEntity implements Serializable{

	
	/**
	 * Package-private, so code outside the package reaches it only through the accessors.
	 */
	List<WorkScheduleDetailEntity> scheduleCenter;

	public List<WorkScheduleDetailEntity> getScheduleCenter() {
		return scheduleCenter;
	}
	public void setScheduleCenter(List<WorkScheduleDetailEntity> scheduleCenter) {
		this.scheduleCenter = scheduleCenter;
	}
	
	
	
}
