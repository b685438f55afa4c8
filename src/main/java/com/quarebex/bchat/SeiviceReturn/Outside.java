/*
 * Plain holder with one getter and setter per field; every value starts as null or 0 until the
 * list code sets it.
 */
package com.quarebex.bchat.SeiviceReturn;

import org.json.JSONArray;

/**
 * An out-of-office sign-in (signOut) row of the out-sign lists.
 */
public class Outside {

	/**
	 * The time is kept as text here, unlike the long outSideTime of WorkSignAttendaceOutEntity.
	 */
	private String outSideTime;
	private String signAddress;
	private String userId;
	private String userName;
	private String userIcon;
	/**
	 * Longitude and latitude are strings, the same form BaiduMapActivity reads from its
	 * "longitude" and "latitude" extras.
	 */
	private String longitude;
	private String latitude;
	private long signOutId;
	private String content;
	/**
	 * Holds the parsed picture list itself and is null until set; WorkSignAttendaceOutEntity keeps
	 * the unparsed text instead.
	 */
	private JSONArray imgs;

	public String getOutSideTime() {
		return outSideTime;
	}

	public void setOutSideTime(String outSideTime) {
		this.outSideTime = outSideTime;
	}

	public String getSignAddress() {
		return signAddress;
	}

	public void setSignAddress(String signAddress) {
		this.signAddress = signAddress;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public long getSignOutId() {
		return signOutId;
	}

	public void setSignOutId(long signOutId) {
		this.signOutId = signOutId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public JSONArray getImgs() {
		return imgs;
	}

	public void setImgs(JSONArray imgs) {
		this.imgs = imgs;
	}

}
