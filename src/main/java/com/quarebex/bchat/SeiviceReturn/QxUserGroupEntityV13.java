package com.quarebex.bchat.SeiviceReturn;

public class QxUserGroupEntityV13 {
	public String groupId = "";
	public String groupName = "";
	public String groupIconUrl = "";
	// 群成员数
	public String groupMemberCount = "";
	public String groupQRCode = "";

	// 会话类型
	public String type;
	
	// 服务器返回的群组id
	public String imGroupId;

	//群成员列表V1.3
	public String memberListV13;
	/**
	 * The text starts with "QxUserGroupEntity", not this class name, and leaves out memberListV13.
	 */
	@Override
	public String toString() {
		return "QxUserGroupEntity [groupId=" + groupId + ", groupName="
				+ groupName + ", groupIconUrl=" + groupIconUrl
				+ ", groupMemberCount=" + groupMemberCount + ", groupQRCode="
				+ groupQRCode + ", type=" + type + ", imGroupId=" + imGroupId
				+ "]";
	}

	/**
	 * Equality is by groupId alone. Null or any other type is not equal, and a null groupId
	 * here throws NullPointerException.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof QxUserGroupEntityV13)) {
			return false;
		}
		return groupId.equals(((QxUserGroupEntityV13) o).groupId);
	}

	@Override
	public int hashCode() {
		return groupId == null ? 0 : groupId.hashCode();
	}

}
