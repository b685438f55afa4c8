/*
 * Stand-in for com.yuntongxun.ecsdk.im.ECGroupMember of the Yuntongxun ECSDK (closed, not
 * served): one member of a group.
 */
package com.yuntongxun.ecsdk.im;

public class ECGroupMember {

	private String belong;
	private String voipAccount;

	/** The group id. */
	public String getBelong() {
		return belong;
	}

	public void setBelong(String belong) {
		this.belong = belong;
	}

	public String getVoipAccount() {
		return voipAccount;
	}

	public void setVoipAccount(String voipAccount) {
		this.voipAccount = voipAccount;
	}
}
