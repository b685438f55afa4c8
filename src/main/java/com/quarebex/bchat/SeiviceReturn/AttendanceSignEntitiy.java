/*
 * Mutable bean for one attendance sign record: who signed (user, employee and company ids), where
 * (address text, address id, longitude and latitude), when (sign time, target day, offset,
 * schedule and policy ids, sign-in and sign-out settings), and its type, status, sync type,
 * working hours, images and remark. Each field is private and read or written through its own
 * plain getter and setter.
 */
package com.quarebex.bchat.SeiviceReturn;

public class AttendanceSignEntitiy {

	
	 /**
	  * The numeric ids and times are primitive longs, so an unset one reads as 0 and cannot be
	  * told apart from a real zero.
	  */
	 private long userId;
	 /**
	  * Unlike the other ids, this one is a String and stays null until set.
	  */
	 private String id;
	 private long companyId;
	 private String address;
	 private long signAddressId;
	 /**
	  * Coordinates are boxed Doubles and stay null when no position was given; assigning the
	  * getter's result to a double unboxes it and throws NullPointerException on null.
	  */
	 private Double signLongitude;
	 private Double signLatitude;
	 private long signTimeScheduleId;
	 private long offsetTime;
	 private long targetDay;
	 /**
	  * type, status and syncType are plain int codes; the class gives them no meaning or range and
	  * accepts any value.
	  */
	 private int type;
	 private long signTime;
	 private long empId;
	 private long signPolicyId;
	 private int status;
	 private int syncType;
	 private long workingHours;
	 /**
	  * imgs is held as a single String rather than a list, so any splitting into several images is
	  * left to the caller.
	  */
	 private String imgs;
	 private String remark;
	 private long signInTimeSetting;
	 private long signOutTimeSetting;
	 
	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public long getCompanyId() {
		return companyId;
	}
	public void setCompanyId(long companyId) {
		this.companyId = companyId;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public long getSignAddressId() {
		return signAddressId;
	}
	public void setSignAddressId(long signAddressId) {
		this.signAddressId = signAddressId;
	}
	/**
	 * Returns the stored boxed value as is, which may be null.
	 */
	public Double getSignLongitude() {
		return signLongitude;
	}
	public void setSignLongitude(Double signLongitude) {
		this.signLongitude = signLongitude;
	}
	public Double getSignLatitude() {
		return signLatitude;
	}
	public void setSignLatitude(Double signLatitude) {
		this.signLatitude = signLatitude;
	}
	public long getSignTimeScheduleId() {
		return signTimeScheduleId;
	}
	public void setSignTimeScheduleId(long signTimeScheduleId) {
		this.signTimeScheduleId = signTimeScheduleId;
	}
	public long getOffsetTime() {
		return offsetTime;
	}
	public void setOffsetTime(long offsetTime) {
		this.offsetTime = offsetTime;
	}
	public long getTargetDay() {
		return targetDay;
	}
	public void setTargetDay(long targetDay) {
		this.targetDay = targetDay;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public long getSignTime() {
		return signTime;
	}
	public void setSignTime(long signTime) {
		this.signTime = signTime;
	}
	public long getEmpId() {
		return empId;
	}
	public void setEmpId(long empId) {
		this.empId = empId;
	}
	public long getSignPolicyId() {
		return signPolicyId;
	}
	public void setSignPolicyId(long signPolicyId) {
		this.signPolicyId = signPolicyId;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getSyncType() {
		return syncType;
	}
	public void setSyncType(int syncType) {
		this.syncType = syncType;
	}
	public long getWorkingHours() {
		return workingHours;
	}
	public void setWorkingHours(long workingHours) {
		this.workingHours = workingHours;
	}
	public String getImgs() {
		return imgs;
	}
	public void setImgs(String imgs) {
		this.imgs = imgs;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public long getSignInTimeSetting() {
		return signInTimeSetting;
	}
	public void setSignInTimeSetting(long signInTimeSetting) {
		this.signInTimeSetting = signInTimeSetting;
	}
	public long getSignOutTimeSetting() {
		return signOutTimeSetting;
	}
	public void setSignOutTimeSetting(long signOutTimeSetting) {
		this.signOutTimeSetting = signOutTimeSetting;
	}
	 
	 
	 
	
	
}
