/*
 * Stand-in for the Umeng update SDK's com.umeng.update.UpdateStatus (closed SDK, not served here):
 * the status codes the update listener gets (Setting tests 0 = update, 1 = up to date,
 * 3 = timeout).
 */
package com.umeng.update;

public class UpdateStatus {
	public static final int Yes = 0;
	public static final int No = 1;
	public static final int NoneWifi = 2;
	public static final int Timeout = 3;
}
