/*
 * Stand-in for the Umeng update SDK's com.umeng.update.UpdateResponse (closed SDK, not served
 * here): the answer of an update check; the stand-in check never gives one.
 */
package com.umeng.update;

public class UpdateResponse {
	public boolean hasUpdate;
	public String version;
	public String updateLog;
}
