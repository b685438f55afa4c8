/*
 * Entity for a reply request (the request to reply to a message) that can be passed between
 * Android components as a Parcelable. writeToParcel writes nine fields in a fixed order. CREATOR
 * reads them back in that same order and feeds them straight into the nine-argument constructor,
 * so the write order, the read order and the constructor parameter order must all change together.
 * The fields isConfirm, time and isRead are not part of the parcel.
 */
package com.quarebex.bchat.SeiviceReturn;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 要求回复实体类
 */
public class QxReqRespEntity implements Parcelable{
	public String content; //内容
	public int type;      //类型
	public String groupId;//群组ID
	public String createTime;//创建日期
	public String rqrpId;         //要求回复id
	public String createUserName;//创建人
	public String timing;
	public String createUserId;
	public String userIcon;
	/**
	 * isConfirm, time and isRead are never written to the Parcel. A copy rebuilt by CREATOR
	 * therefore has them at 0, null and 0, whatever the source held.
	 */
	public int isConfirm;
	public Long time;
    public int isRead;
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getRqrpId() {
		return rqrpId;
	}
	public void setRqrpId(String rqrpId) {
		this.rqrpId = rqrpId;
	}
	public String getCreateUserName() {
		return createUserName;
	}
	public void setCreateUserName(String createUserName) {
		this.createUserName = createUserName;
	}
	public String getTiming() {
		return timing;
	}
	public void setTiming(String timing) {
		this.timing = timing;
	}
	public String getCreateUserId() {
		return createUserId;
	}
	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}
	public String getUserIcon() {
		return userIcon;
	}
	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}
	/**
	 * type is taken as an Integer and unboxed into the int field, so passing a null type throws
	 * NullPointerException. Fields not listed here keep their defaults.
	 */
	public QxReqRespEntity(String content, Integer type, String groupId,
			String createTime, String rqrpId, String createUserName,
			String timing, String createUserId, String userIcon) {
		super();
		this.content = content;
		this.type = type;
		this.groupId = groupId;
		this.createTime = createTime;
		this.rqrpId = rqrpId;
		this.createUserName = createUserName;
		this.timing = timing;
		this.createUserId = createUserId;
		this.userIcon = userIcon;
	}
	public QxReqRespEntity(){
		
	}
	
	/**
	 * Android uses this to rebuild instances from a Parcel. Each read call consumes the next
	 * value, so the sequence string, int, then seven strings must mirror writeToParcel exactly. A
	 * mismatch would shift every later field.
	 */
	public static final Parcelable.Creator<QxReqRespEntity> CREATOR= new Parcelable.Creator<QxReqRespEntity>() {
		public QxReqRespEntity createFromParcel(Parcel source) {
			//这里的读取顺序必须和写入的顺序保持一致
			return new QxReqRespEntity(source.readString(),source.readInt(),source.readString(),source.readString(),source.readString(),
					source.readString(),source.readString(),source.readString(),source.readString());
		}

		public QxReqRespEntity[] newArray(int size) {
			return new QxReqRespEntity[size];
		}

	};

	/**
	 * Returns 0 because the parcel holds only strings and an int, with no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Writes content, type, groupId, createTime, rqrpId, createUserName, timing, createUserId and
	 * userIcon, in that order. createFromParcel depends on this sequence. The flags argument is
	 * not used.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		
		dest.writeString(content);
		dest.writeInt(type);
		dest.writeString(groupId);
		dest.writeString(createTime);
		dest.writeString(rqrpId);
		dest.writeString(createUserName);
		dest.writeString(timing);
		dest.writeString(createUserId);
		dest.writeString(userIcon);
		
	}
	
}
