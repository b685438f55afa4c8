/*
 * Holds one sign record's address, outside time, id and coordinates behind getters and setters,
 * plus a public result tree with the day's times and a list of out-sign entries. Unset coordinates
 * read as 0.0 and result stays null until filled; unlike the sibling reply classes it has no id or
 * jsonrpc fields.
 */
package com.quarebex.bchat.SeiviceReturn;

import java.util.List;

public class ReturnWorkHistory {
	private String signAddress;
	private long outSideTime;
	private long signOutId;
	private double longitude;//经度
	private double latitude;//纬度
	/**
	 * The day's history reply (WorkSignHistory): the day's sign times and its out-sign list.
	 */
	public Result result;

	public static class Result {
		public Inner inner;
		public List<SignOutList> signOutList;

		public static class Inner {
			public long dayWorkTime;
			public long signInDate;
			public long signOutDate;
			public long workTime;
		}

		public static class SignOutList {
			public String signId;
			public String signAddress;
			public long signTime;
		}
	}
	
	public String getSignAddress() {
		return signAddress;
	}
	public void setSignAddress(String signAddress) {
		this.signAddress = signAddress;
	}
	public long getOutSideTime() {
		return outSideTime;
	}
	public void setOutSideTime(long outSideTime) {
		this.outSideTime = outSideTime;
	}
	public long getSignOutId() {
		return signOutId;
	}
	public void setSignOutId(long signOutId) {
		this.signOutId = signOutId;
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
	@Override
	public String toString() {
		// The text covers only the five private fields; result and its nested list are left out.
		return "ReturnWorkHistory [signAddress=" + signAddress + ", outSideTime=" + outSideTime + ", signOutId=" + signOutId + ", longitude=" + longitude + ", latitude="
				+ latitude + "]";
	}
	
	
	
	
}
