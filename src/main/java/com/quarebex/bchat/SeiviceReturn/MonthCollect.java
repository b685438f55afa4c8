/*
 * One year-and-month entry with a selection flag, false by default, and a state string.
 */
package com.quarebex.bchat.SeiviceReturn;

public class MonthCollect {
	public int year;
	public int month;
	
	
	public boolean isSelect = false; 
	
	public String monthState;
}
