package com.quarebex.bchat.SeiviceReturn;

import java.io.Serializable;

/**
 * The sign-out time of a time slot, in milliseconds since midnight.
 */
public class SignRuleSignOutTime implements Serializable {

	private static final long serialVersionUID = 1L;

	private long time;
	private long accuracy;

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(long accuracy) {
		this.accuracy = accuracy;
	}

}
