/*
 * Stand-in for com.yuntongxun.ecsdk.im.ECGroup of the Yuntongxun ECSDK (closed, not served): a
 * group as the IM cloud describes it. Group ids start with "g".
 */
package com.yuntongxun.ecsdk.im;

public class ECGroup {

	/** How others join: AUTO_JOIN needs no confirmation. */
	public enum Permission {
		AUTO_JOIN, NEED_AUTH, PRIVATE
	}

	/** Size class of the group. */
	public enum Scope {
		TEMP, NORMAL, NORMAL_SENIOR, VIP, VIP_SENIOR
	}

	private String groupId;
	private String name;
	private String declare;
	private Permission permission;
	private Scope scope;
	private int groupType;
	private String groupDomain;
	private String owner;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDeclare() {
		return declare;
	}

	public void setDeclare(String declare) {
		this.declare = declare;
	}

	public Permission getPermission() {
		return permission;
	}

	public void setPermission(Permission permission) {
		this.permission = permission;
	}

	public Scope getScope() {
		return scope;
	}

	public void setScope(Scope scope) {
		this.scope = scope;
	}

	public int getGroupType() {
		return groupType;
	}

	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

	/** Free text the creator attaches (the app keeps {"taskId":..} there for task groups). */
	public String getGroupDomain() {
		return groupDomain;
	}

	public void setGroupDomain(String groupDomain) {
		this.groupDomain = groupDomain;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}
}
