/*
 * Pairs a date, kept as a long, with a work list kept as one string. The no-argument constructor
 * leaves the date at 0 and the list null; the other sets both.
 */
package com.quarebex.bchat.SeiviceReturn;


public class WorkSignExceptionEntity {

	private long dateTime;
	private String workList;
	public WorkSignExceptionEntity() {
		
	}
	
	public WorkSignExceptionEntity(long dateTime, String workList) {
		this.dateTime = dateTime;
		this.workList = workList;
	}

	public long getDateTime() {
		return dateTime;
	}

	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}

	public String getWorkList() {
		return workList;
	}

	public void setWorkList(String workList) {
		this.workList = workList;
	}

	@Override
	public String toString() {
		// A null workList prints as null.
		return "WorkSignExceptionEntity [dateTime=" + dateTime
				+ ", workList=" + workList + "]";
	}
	
	
}
