/*
 * A mutable holder for one chat message, plus the int codes used in its messageType, imState and
 * isRead fields. The two static factories build new messages and stamp dateCreated and curDate
 * with the same current local time in DATE_FORMAT. Every other field is filled through setters, or
 * through the full constructor when a stored row is rebuilt. The isRead field is exposed as
 * getReadStatus/setReadStatus instead of accessors named after the field.
 */
package com.quarebex.bchat.Message.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One chat message (a row of im_message). Group notices are messages too: their messageType is
 * one of the notice types and their imState is STATE_IM_NOTICE.
 */
public class IMChatMessageDetail {

	/** messageType */
	public static final int TYPE_MSG_TEXT = 1;
	public static final int TYPE_MSG_FILE = 2;
	public static final int TYPE_MSG_VOICE = 3;
	public static final int TYPE_MSG_IMAGE = 4;
	public static final int TYPE_MSG_VIDEO = 5;
	/** notice types: 6 invited, 7 someone joined, 8 you invited, 9 dissolved, 10 removed, 11 left, 12 you removed */
	public static final int TYPE_NOTICE_INVITED = 6;
	public static final int TYPE_NOTICE_JOINED = 7;
	public static final int TYPE_NOTICE_YOU_INVITED = 8;
	public static final int TYPE_NOTICE_DISSOLVED = 9;
	public static final int TYPE_NOTICE_REMOVED = 10;
	public static final int TYPE_NOTICE_QUIT = 11;
	public static final int TYPE_NOTICE_YOU_REMOVED = 12;

	/** imState */
	public static final int STATE_IM_SENDING = 0;
	public static final int STATE_IM_SEND_SUCCESS = 1;
	public static final int STATE_IM_SEND_FAILED = 2;
	public static final int STATE_IM_RECEIVE = 3;
	/**
	 * The state that getGroupItemNoticeMessageReceived gives every notice it builds.
	 */
	public static final int STATE_IM_NOTICE = 4;

	/** isRead */
	public static final int STATE_UNREAD = 0;
	/**
	 * getGroupItemMessage marks outgoing messages STATE_READED; received notices start as
	 * STATE_UNREAD.
	 */
	public static final int STATE_READED = 1;

	/**
	 * The pattern has no time zone, so times are in the device's default zone. Every field is
	 * zero-padded, so with four-digit years these strings sort in time order as plain text.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private String messageId;
	private String sessionId;
	/**
	 * Holds one of the TYPE_MSG_* or TYPE_NOTICE_* codes.
	 */
	private int messageType;
	private String groupSender;
	/**
	 * Holds STATE_UNREAD or STATE_READED.
	 */
	private int isRead;
	/**
	 * Holds one of the STATE_IM_* codes.
	 */
	private int imState;
	/**
	 * A string in DATE_FORMAT when set by a factory; setters accept any string.
	 */
	private String dateCreated;
	private String curDate;
	private String userData;
	private String messageContent;
	private String fileUrl;
	private String filePath;
	private String fileExt;
	private String sender_voip_id;
	private String sender_name;
	private String receive_voip_id;
	private String receive_name;
	private String sender_header_url;
	private int isReadSound;
	private int duration;

	public IMChatMessageDetail() {
	}

	/**
	 * Arguments map one to one, in declaration order, onto the fields. Many neighbouring arguments
	 * share the type String or int, so two swapped arguments still compile.
	 */
	public IMChatMessageDetail(String messageId, String sessionId, int messageType, String groupSender, int isRead, int imState, String dateCreated, String curDate, String userData, String messageContent, String fileUrl, String filePath, String fileExt, String sender_voip_id, String sender_name, String receive_voip_id, String receive_name, String sender_header_url, int isReadSound, int duration) {
		this.messageId = messageId;
		this.sessionId = sessionId;
		this.messageType = messageType;
		this.groupSender = groupSender;
		this.isRead = isRead;
		this.imState = imState;
		this.dateCreated = dateCreated;
		this.curDate = curDate;
		this.userData = userData;
		this.messageContent = messageContent;
		this.fileUrl = fileUrl;
		this.filePath = filePath;
		this.fileExt = fileExt;
		this.sender_voip_id = sender_voip_id;
		this.sender_name = sender_name;
		this.receive_voip_id = receive_voip_id;
		this.receive_name = receive_name;
		this.sender_header_url = sender_header_url;
		this.isReadSound = isReadSound;
		this.duration = duration;
	}

	private static String now() {
		// A new formatter is made on each call, because SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format(new Date());
	}

	/**
	 * A message I send in the given session: read, with the given state, dated now.
	 */
	public static IMChatMessageDetail getGroupItemMessage(int messageType, int imState, String sessionId) {
		// Fields not set here, such as messageId, sender, content and file data, stay null or 0
		// for the caller to fill. Example: getGroupItemMessage(TYPE_MSG_TEXT, STATE_IM_SENDING,
		// sid) gives messageType 1, imState 0 and isRead 1.
		IMChatMessageDetail detail = new IMChatMessageDetail();
		detail.messageType = messageType;
		detail.imState = imState;
		detail.sessionId = sessionId;
		detail.isRead = STATE_READED;
		// The time is read once, so dateCreated and curDate come out equal.
		String date = now();
		detail.dateCreated = date;
		detail.curDate = date;
		return detail;
	}

	/**
	 * A group notice received in the given session: unread, in the notice state, dated now.
	 */
	public static IMChatMessageDetail getGroupItemNoticeMessageReceived(String messageId, int messageType, String sessionId) {
		// Nothing here checks that messageType is a notice code; any int is stored as given.
		IMChatMessageDetail detail = new IMChatMessageDetail();
		detail.messageId = messageId;
		detail.messageType = messageType;
		detail.imState = STATE_IM_NOTICE;
		detail.sessionId = sessionId;
		detail.isRead = STATE_UNREAD;
		String date = now();
		detail.dateCreated = date;
		detail.curDate = date;
		return detail;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public String getGroupSender() {
		return groupSender;
	}

	public void setGroupSender(String groupSender) {
		this.groupSender = groupSender;
	}

	/**
	 * Returns the isRead field, STATE_UNREAD or STATE_READED.
	 */
	public int getReadStatus() {
		return isRead;
	}

	/**
	 * Any int is stored; it is not checked against the two read codes.
	 */
	public void setReadStatus(int isRead) {
		this.isRead = isRead;
	}

	public int getImState() {
		return imState;
	}

	/**
	 * Any int is stored; the STATE_IM_* codes are not enforced.
	 */
	public void setImState(int imState) {
		this.imState = imState;
	}

	public String getDateCreated() {
		return dateCreated;
	}

	public void setDateCreated(String dateCreated) {
		this.dateCreated = dateCreated;
	}

	public String getCurDate() {
		return curDate;
	}

	public void setCurDate(String curDate) {
		this.curDate = curDate;
	}

	public String getUserData() {
		return userData;
	}

	public void setUserData(String userData) {
		this.userData = userData;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileExt() {
		return fileExt;
	}

	public void setFileExt(String fileExt) {
		this.fileExt = fileExt;
	}

	public String getSender_voip_id() {
		return sender_voip_id;
	}

	public void setSender_voip_id(String sender_voip_id) {
		this.sender_voip_id = sender_voip_id;
	}

	public String getSender_name() {
		return sender_name;
	}

	public void setSender_name(String sender_name) {
		this.sender_name = sender_name;
	}

	public String getReceive_voip_id() {
		return receive_voip_id;
	}

	public void setReceive_voip_id(String receive_voip_id) {
		this.receive_voip_id = receive_voip_id;
	}

	public String getReceive_name() {
		return receive_name;
	}

	public void setReceive_name(String receive_name) {
		this.receive_name = receive_name;
	}

	public String getSender_header_url() {
		return sender_header_url;
	}

	public void setSender_header_url(String sender_header_url) {
		this.sender_header_url = sender_header_url;
	}

	public int getIsReadSound() {
		return isReadSound;
	}

	public void setIsReadSound(int isReadSound) {
		this.isReadSound = isReadSound;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

}
