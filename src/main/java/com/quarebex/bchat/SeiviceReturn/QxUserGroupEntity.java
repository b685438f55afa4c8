package com.quarebex.bchat.SeiviceReturn;

import com.quarebex.bchat.db.bean.DBContactsEntity;

import java.util.List;

public class QxUserGroupEntity {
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

	// 群成员列表
	public List<DBContactsEntity> memberList;

	/**
	 * memberList is left out of the text.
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
	 * Equality is by groupId alone. Comparing with null or another type returns false, and a
	 * null groupId on this side throws NullPointerException.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof QxUserGroupEntity)) {
			return false;
		}
		return groupId.equals(((QxUserGroupEntity) o).groupId);
	}

	@Override
	public int hashCode() {
		return groupId == null ? 0 : groupId.hashCode();
	}

}
