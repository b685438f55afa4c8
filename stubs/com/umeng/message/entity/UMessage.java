/*
 * Stand-in for the Umeng push SDK's com.umeng.message.entity.UMessage (closed SDK, not served
 * here): a push message with the fields the app reads.
 */
package com.umeng.message.entity;

public class UMessage {
	public String title;
	public String text;
	/** The custom payload (JSON for this app's pushes). */
	public String custom;
}
