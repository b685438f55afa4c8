/*
 * Holds a reply with fields named jsonrpc, id and result, where result carries status, code,
 * message, reply time and a list of Data sign records with times, coordinates, address and
 * employee fields, all as strings.
 */
package com.quarebex.bchat.SeiviceReturn;

import java.util.List;

public class TodaySignsBean {
	public result result;
	public String id;
	public String jsonrpc;
	
	/**
	 * Non-static inner class, so building one in code needs an enclosing TodaySignsBean instance.
	 */
	public class result{
		public String status;
		public String code;
		public String msg;
		public String replyTime;
		public List<Data> data;
	}
	
	public class Data{
		public String signAddressId;
    	public String signOutTimeSetting;
    	public String signPolicyId;
    	public String hoursWorked;
    	public String signTime;
    	public String signAtitude;
    	public String status;
	    public String signLongitude;
	    public String isWorkDay;
	    public String signTimeSetting;
	    public String address;
	    public String signTimeId;
	    public String targetDay;
	    public String type;
	    public String empId;
	    public String earliestTime;
	}

}
