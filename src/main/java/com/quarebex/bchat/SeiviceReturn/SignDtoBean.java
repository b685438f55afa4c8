/*
 * Carries one sign entry's ids, day, offset, address, status, time, coordinates, policy, schedule
 * and sign in and out settings, all as strings that start null.
 */
package com.quarebex.bchat.SeiviceReturn;

public class SignDtoBean {
	
	//公司1 个人2
	public String type;
	
	public String empId;
	
	public String companyId;
	
	public String targetDay;
	
	public String offsetTime;
	
	public String addressId;
	
	public String address;
	
	//已签到S,已签退OU
	public String status;
	
	public String signTime;
	
	public String signLongitude;
	
	public String signLatitude;
	
	public String signPolicyId;
	
	public String signTimeScheduleId;
	
	public String signInTimeSetting;
	
	public String signOutTimeSetting;

}
