/*
 * A mutable holder for one row of the conversation list, filled only through setters. It has no
 * logic of its own, and each field starts as null or 0 until set. The unread count is kept as a
 * String, so code that counts or compares it must parse it first. The accessors for the upper-case
 * fields keep those names, as in getMY_VOIP_ID.
 */
package com.quarebex.bchat.Message.model;

/**
 * One row of the conversation list: a chat session (a person or a group, id = session id) with
 * its latest message, unread count and, for group notices, the notice type.
 */
public class IMConversation {

	private String id;
	/**
	 * The id of the message shown as the latest one, kept apart from the session id in id.
	 */
	private String msgId;
	private String dateCreated;
	/**
	 * A String rather than an int; it is null when never set, so parse it with care before doing
	 * arithmetic.
	 */
	private String unReadNum;
	/**
	 * A plain int with no constants defined here; it stays 0 until setType is called.
	 */
	private int type;
	private String contact;
	private String recentMessage;
	/**
	 * Also 0 until set, so 0 reads the same as never set.
	 */
	private int type_notice;
	/**
	 * Together with the four fields below, holds the identities of both sides of the conversation;
	 * nothing here fills them in.
	 */
	private String MY_VOIP_ID;
	private String MY_NAME;
	private String FRIEND_VOIP_ID;
	private String FRIEND_NAME;
	private String FRIEND_HEADER_URL;

	/**
	 * The only constructor; every field starts as null or 0.
	 */
	public IMConversation() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getDateCreated() {
		return dateCreated;
	}

	public void setDateCreated(String dateCreated) {
		this.dateCreated = dateCreated;
	}

	public String getUnReadNum() {
		return unReadNum;
	}

	public void setUnReadNum(String unReadNum) {
		this.unReadNum = unReadNum;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getRecentMessage() {
		return recentMessage;
	}

	public void setRecentMessage(String recentMessage) {
		this.recentMessage = recentMessage;
	}

	public int getType_notice() {
		return type_notice;
	}

	public void setType_notice(int type_notice) {
		this.type_notice = type_notice;
	}

	public String getMY_VOIP_ID() {
		return MY_VOIP_ID;
	}

	public void setMY_VOIP_ID(String MY_VOIP_ID) {
		this.MY_VOIP_ID = MY_VOIP_ID;
	}

	public String getMY_NAME() {
		return MY_NAME;
	}

	public void setMY_NAME(String MY_NAME) {
		this.MY_NAME = MY_NAME;
	}

	public String getFRIEND_VOIP_ID() {
		return FRIEND_VOIP_ID;
	}

	public void setFRIEND_VOIP_ID(String FRIEND_VOIP_ID) {
		this.FRIEND_VOIP_ID = FRIEND_VOIP_ID;
	}

	public String getFRIEND_NAME() {
		return FRIEND_NAME;
	}

	public void setFRIEND_NAME(String FRIEND_NAME) {
		this.FRIEND_NAME = FRIEND_NAME;
	}

	public String getFRIEND_HEADER_URL() {
		return FRIEND_HEADER_URL;
	}

	public void setFRIEND_HEADER_URL(String FRIEND_HEADER_URL) {
		this.FRIEND_HEADER_URL = FRIEND_HEADER_URL;
	}

}
