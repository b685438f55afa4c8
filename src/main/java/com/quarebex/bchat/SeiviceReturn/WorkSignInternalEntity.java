/*
 * Holds actual sign-in and sign-out times next to the set sign-in and sign-out times, all as
 * longs, with getters, setters and a toString. There is only the default constructor, so every
 * field starts at 0 until its setter runs, and 0 reads the same as an unset value.
 */
package com.quarebex.bchat.SeiviceReturn;


public class WorkSignInternalEntity {

	private long  signInTime;
	private long  signOutTime;
	private long  signInTimeSetting;
	private long  signOutTimeSetting;
	public long getSignInTime() {
		return signInTime;
	}
	public void setSignInTime(long signInTime) {
		this.signInTime = signInTime;
	}
	public long getSignOutTime() {
		return signOutTime;
	}
	public void setSignOutTime(long signOutTime) {
		this.signOutTime = signOutTime;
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
	/**
	 * Prints all four times by name, for example signInTimeSetting=0 when that setter was never
	 * called.
	 */
	@Override
	public String toString() {
		return "WorkSignInternalEntity [signInTime=" + signInTime
				+ ", signOutTime=" + signOutTime + ", signInTimeSetting="
				+ signInTimeSetting + ", signOutTimeSetting="
				+ signOutTimeSetting + "]";
	}
	
	
}
