/*
 * Stores one sign exception: the planned work start and end, the actual sign-in and sign-out
 * times, and a proof id for each sign, all as longs behind plain getters and setters. The
 * no-argument constructor leaves every field at 0, so a zero time or id cannot tell an unset field
 * from a real zero. The six-argument constructor fills all fields at once.
 */
package com.quarebex.bchat.SeiviceReturn;


public class WorkSignExceptionDetailEntity{

	private long workStartTime;
	private long workEndTime;
	private long signInTime;
	private long signOutTime;
	private long signInProofId;
	private long signOutProofId;
	public WorkSignExceptionDetailEntity() {
		
	}
	
	/**
	 * All six arguments are long, so swapping two still compiles; keep the order start, end,
	 * sign-in, sign-out, sign-in proof, sign-out proof.
	 */
	public WorkSignExceptionDetailEntity(long workStartTime,
			long workEndTime, long signInTime, long signOutTime,
			long signInProofId, long signOutProofId) {
		this.workStartTime = workStartTime;
		this.workEndTime = workEndTime;
		this.signInTime = signInTime;
		this.signOutTime = signOutTime;
		this.signInProofId = signInProofId;
		this.signOutProofId = signOutProofId;
	}

	public long getWorkStartTime() {
		return workStartTime;
	}

	public void setWorkStartTime(long workStartTime) {
		this.workStartTime = workStartTime;
	}

	public long getWorkEndTime() {
		return workEndTime;
	}

	public void setWorkEndTime(long workEndTime) {
		this.workEndTime = workEndTime;
	}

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

	public long getSignInProofId() {
		return signInProofId;
	}

	public void setSignInProofId(long signInProofId) {
		this.signInProofId = signInProofId;
	}

	public long getSignOutProofId() {
		return signOutProofId;
	}

	public void setSignOutProofId(long signOutProofId) {
		this.signOutProofId = signOutProofId;
	}

	@Override
	public String toString() {
		// Prints every field by name, for example signInTime=0 for an unset value.
		return "WorkSignExceptionDetailEntity [workStartTime="
				+ workStartTime + ", workEndTime=" + workEndTime
				+ ", signInTime=" + signInTime + ", signOutTime="
				+ signOutTime + ", signInProofId=" + signInProofId
				+ ", signOutProofId=" + signOutProofId + "]";
	}
	
	
}
