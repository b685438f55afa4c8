/*
 * Stand-in for com.yuntongxun.ecsdk.ECMessage of the Yuntongxun ECSDK (closed, not served): one
 * IM message. The cloud gives a sent message its id (getMsgId) when it is sent. setForm is
 * spelled as the callers spell it.
 */
package com.yuntongxun.ecsdk;

public class ECMessage {

	public enum Type {
		TXT, VOICE, IMAGE, VIDEO, FILE
	}

	public enum Direction {
		SEND, RECEIVE
	}

	private final Type type;
	private String msgId;
	private String form;
	private String to;
	private String sessionId;
	private Direction direction;
	private String userData;
	private long msgTime;
	private ECMessageBody body;

	private ECMessage(Type type) {
		this.type = type;
	}

	public static ECMessage createECMessage(Type type) {
		return new ECMessage(type);
	}

	public Type getType() {
		return type;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	/** The sender's account. */
	public String getForm() {
		return form;
	}

	public void setForm(String form) {
		this.form = form;
	}

	/** The receiver: an account, or a group id ("g..."). */
	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public Direction getDirection() {
		return direction;
	}

	public void setDirection(Direction direction) {
		this.direction = direction;
	}

	public String getUserData() {
		return userData;
	}

	public void setUserData(String userData) {
		this.userData = userData;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

	public ECMessageBody getBody() {
		return body;
	}

	public void setBody(ECMessageBody body) {
		this.body = body;
	}
}
