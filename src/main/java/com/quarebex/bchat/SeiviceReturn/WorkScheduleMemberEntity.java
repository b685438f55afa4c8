/*
 * Serializable bean of four strings with one getter and setter each, so member lists can travel
 * inside a serialized WorkScheduleDetailEntity.
 */
package com.quarebex.bchat.SeiviceReturn;

import java.io.Serializable;

/**
 * A member of a schedule.
 */
public class WorkScheduleMemberEntity implements Serializable {

	/**
	 * Fixed so older serialized schedules still read back while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * A text id, compared as a string rather than a number.
	 */
	private String friendId;
	private String friendName;
	private String iconUrl;
	private String voipAccount;

	public String getFriendId() {
		return friendId;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	public String getFriendName() {
		return friendName;
	}

	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getVoipAccount() {
		return voipAccount;
	}

	public void setVoipAccount(String voipAccount) {
		this.voipAccount = voipAccount;
	}

}
