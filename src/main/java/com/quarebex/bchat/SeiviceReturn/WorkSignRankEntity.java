/*
 * Plain bean that Gson fills from the ranking reply by field name, with one getter and setter per
 * field. Every number is primitive, so a key missing from the reply reads as 0 or false rather
 * than null.
 */
package com.quarebex.bchat.SeiviceReturn;

/**
 * One row of the sign-in rankings (Gson target); userIcon and userName are filled from the contacts.
 */
public class WorkSignRankEntity {

	private long empId;
	private long signId;
	private long signTime;
	private long time;
	private long rank;
	private int praiseCount;
	/**
	 * Gson uses the field name, so the JSON key is "isPraise", while the accessors are isPraise()
	 * and setPraise(). Renaming the field changes the key.
	 */
	private boolean isPraise;
	private int isWorkDay;
	private int status;
	/**
	 * Doubles default to 0.0 when the reply omits them. Once passed as text, that is the (0,0)
	 * pair BaiduMapActivity treats as no position.
	 */
	private double signLongitude;
	private double signLatitude;
	private String address;
	private String userIcon;
	private String userName;

	public long getEmpId() {
		return empId;
	}

	public void setEmpId(long empId) {
		this.empId = empId;
	}

	public long getSignId() {
		return signId;
	}

	public void setSignId(long signId) {
		this.signId = signId;
	}

	public long getSignTime() {
		return signTime;
	}

	public void setSignTime(long signTime) {
		this.signTime = signTime;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getRank() {
		return rank;
	}

	public void setRank(long rank) {
		this.rank = rank;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}

	public boolean isPraise() {
		return isPraise;
	}

	public void setPraise(boolean isPraise) {
		this.isPraise = isPraise;
	}

	public int getIsWorkDay() {
		return isWorkDay;
	}

	public void setIsWorkDay(int isWorkDay) {
		this.isWorkDay = isWorkDay;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public double getSignLongitude() {
		return signLongitude;
	}

	public void setSignLongitude(double signLongitude) {
		this.signLongitude = signLongitude;
	}

	public double getSignLatitude() {
		return signLatitude;
	}

	public void setSignLatitude(double signLatitude) {
		this.signLatitude = signLatitude;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
