package com.quarebex.bchat.SeiviceReturn;

/**
 * A working time slot being edited: start and end in milliseconds since midnight.
 */
public class SignRuleSettingHours {

	private long startTime;
	private long endTime;

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

}
