/*
 * Stand-in for com.yuntongxun.ecsdk.ECError of the Yuntongxun (CCP) ECSDK, the IM cloud client
 * (closed, not served). The result of every call: errorCode 200 is success. 590010 is the code
 * the callers handle as "the group does not exist"; the other failure codes below are the
 * stand-in's own (the callers test none of them).
 */
package com.yuntongxun.ecsdk;

public class ECError {

	public static final int SUCCESS = 200;
	/** The group does not exist (any more). */
	public static final int GROUP_NOT_EXIST = 590010;
	/** The account is not a member of the group. */
	public static final int NOT_GROUP_MEMBER = 590017;
	/** Only the owner may do this (dismiss, remove a member, rename); the owner may not quit. */
	public static final int PERMISSION_DENIED = 590018;
	/** The file to send or to download is not there. */
	public static final int FILE_NOT_EXIST = 170001;
	/** The account was logged in somewhere else. */
	public static final int KICKED_OFF = 175004;

	public int errorCode;
	public String errorMsg;

	public ECError(int errorCode, String errorMsg) {
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}

	@Override
	public String toString() {
		return "ECError[" + errorCode + ", " + errorMsg + "]";
	}
}
