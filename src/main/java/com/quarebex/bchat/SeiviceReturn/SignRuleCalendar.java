/*
 * Holds a schedule calendar as three lists: weekly days as strings and excluded and included days
 * as Long values. Each getter creates and stores an empty list when the field is null, so it never
 * returns null and items a caller adds stay in the object.
 */
package com.quarebex.bchat.SeiviceReturn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 排班
 */
public class SignRuleCalendar implements Serializable{	
	private static final long serialVersionUID = 1L;
	
	private List<String> daysOfWeek;  //每周循环
	
	private List<Long> excludeDaysOfYear;   //排除时间
	
	private List<Long> includeDaysOfYear;   //包含时间
	

	public List<String> getDaysOfWeek() {
		if(daysOfWeek == null){
			daysOfWeek = new ArrayList<String>();
		}
		return daysOfWeek;
	}

	/**
	 * Passing null here does not stick: the next get call replaces it with a new empty list.
	 */
	public void setDaysOfWeek(List<String> daysOfWeek) {
		this.daysOfWeek = daysOfWeek;
	}

	public List<Long> getExcludeDaysOfYear() {
		if(excludeDaysOfYear == null){
			excludeDaysOfYear = new ArrayList<Long>();
		}
		return excludeDaysOfYear;
	}

	public void setExcludeDaysOfYear(List<Long> excludeDaysOfYear) {
		this.excludeDaysOfYear = excludeDaysOfYear;
	}

	public List<Long> getIncludeDaysOfYear() {
		if(includeDaysOfYear == null){
			includeDaysOfYear = new ArrayList<Long>();
		}
		return includeDaysOfYear;
	}

	public void setIncludeDaysOfYear(List<Long> includeDaysOfYear) {
		this.includeDaysOfYear = includeDaysOfYear;
	}
	
	
	

}
