/*
 * Stand-in for the group notices of the Yuntongxun ECSDK (closed, not served; the SDK has one
 * subclass per kind, here one class with a type): a change of a group, delivered through
 * OnChatReceiveListener.onReceiveGroupNoticeMessage. The stand-in cloud sends none, so a test
 * builds and delivers them.
 */
package com.yuntongxun.ecsdk.im;

public class ECGroupNoticeMessage {

	public enum ECGroupMessageType {
		/** The owner (admin) dismissed the group. */
		DISMISS,
		/** The admin invited this account (member) into the group. */
		INVITE,
		/** An account (member) joined the group. */
		JOIN,
		/** An account (member) quit the group. */
		QUIT,
		/** The owner (admin) removed an account (member) from the group. */
		REMOVE_MEMBER,
		/** The owner (admin) renamed the group (groupName is the new name). */
		MODIFY_GROUP
	}

	private final ECGroupMessageType type;
	private String groupId;
	private String groupName;
	private String admin;
	private String member;

	public ECGroupNoticeMessage(ECGroupMessageType type) {
		this.type = type;
	}

	public ECGroupMessageType getType() {
		return type;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/** The account that made the change (owner or inviter). */
	public String getAdmin() {
		return admin;
	}

	public void setAdmin(String admin) {
		this.admin = admin;
	}

	/** The account the change is about. */
	public String getMember() {
		return member;
	}

	public void setMember(String member) {
		this.member = member;
	}
}
