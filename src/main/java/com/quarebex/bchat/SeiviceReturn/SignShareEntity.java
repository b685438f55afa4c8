/*
 * Holds one sign share's id, work time, rank, record time, coordinates, late and early flags,
 * address and type. Some getters fill defaults on first read and store them, so the object changes
 * when read: a zero record time becomes the current time, and null flags and address become "".
 */
package com.quarebex.bchat.SeiviceReturn;

import java.io.Serializable;

/**
 * 签到分享
 *
 */
public class SignShareEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	
	long signId;   //签到ID
	//当日工作时长
	long workTime;  
	//排名
	int rank;  
	//签到时间
	long recordTime;  
	//经度
	double longitude;
	//纬度
	double latitude;
	//签到是下班迟到
	String isLate;
	//判断不足8小时，就是早到，否则为迟到
	String isEarly;
	//10:30:02或者08：16：38具体差了多长时间。也就是签退-8小时的时。),小于1小时，则显示X分钟，大于等于1小时，显示X小时X分钟
	long lateOrSignEarlyTime;  
	//地址
	String signAddress;
	 //签到分享   1        
	 //签退分享   2
	String type;   
	public long getSignId() {
		return signId;
	}
	public void setSignId(long signId) {
		this.signId = signId;
	}
	public long getRecordTime() {
		// Example: never set, the first call at clock time T stores and returns T, and later calls
		// return T too; setting 0 again makes the next call take the clock anew.
		if(recordTime==0){
			recordTime=System.currentTimeMillis();
		}
		return recordTime;
	}
	public void setRecordTime(long recordTime) {
		this.recordTime = recordTime;
	}
	
	public long getWorkTime() {
		return workTime;
	}
	public void setWorkTime(long workTime) {
		this.workTime = workTime;
	}
	public int getRank() {
		return rank;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getIsLate() {
		if(isLate==null){
			isLate="";
		}
		return isLate;
	}
	public void setIsLate(String isLate) {
		this.isLate = isLate;
	}
	public String getSignAddress() {
		if(signAddress==null){
			signAddress="";
		}
		return signAddress;
	}
	public void setSignAddress(String signAddress) {
		this.signAddress = signAddress;
	}
	public long getLateOrSignEarlyTime() {
		
		// The getter divides by 1000, so set and get differ: 90500 set reads back as 90, with the
		// remainder dropped.
		return (lateOrSignEarlyTime/1000);
	}
	public void setLateOrSignEarlyTime(long lateOrSignEarlyTime) {
		this.lateOrSignEarlyTime = lateOrSignEarlyTime;
	}
	public String getIsEarly() {
		if(isEarly==null){
			isEarly="";
		}
		return isEarly;
	}
	public void setIsEarly(String isEarly) {
		this.isEarly = isEarly;
	}
	
}
