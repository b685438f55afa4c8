/*
 * Serializable bean, so a whole schedule with its WorkScheduleMemberEntity list can travel through
 * Java serialization; ArrayList and both element types are serializable. Gson maps JSON keys to
 * these field names, so renaming a field changes what replies and saved drafts fill in. The fields
 * mix primitives, which default to 0 when a key is absent, with boxed types, which stay null.
 */
package com.quarebex.bchat.SeiviceReturn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A schedule (Gson target of the schedule replies and of the saved draft). Times are seconds;
 * shareValue holds the ids the schedule is shared with. Both lists start empty, so a reply
 * without members or share ids reads as none.
 */
public class WorkScheduleDetailEntity implements Serializable {

	/**
	 * Fixed so serialized copies stay readable while the fields remain compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String scheduleId;
	/**
	 * ownerId is a number while scheduleId is text, so compare each with the matching type.
	 */
	private int ownerId;
	private int scheduleType;
	private String scheduleName;
	private String scheduleDes;
	private String recordUrl;
	/**
	 * Boxed, so null means the reply gave no duration; unboxing it into an int throws
	 * NullPointerException.
	 */
	private Integer duration;
	private int priority;
	/**
	 * Null when absent, like endTime and createTime. Being seconds, it must be multiplied by 1000L
	 * before it is passed to Date or Calendar, which count milliseconds.
	 */
	private Long startTime;
	private Long endTime;
	private Long createTime;
	private int noticeTime;
	private String userAlias;
	private String userIconUrl;
	private List<WorkScheduleMemberEntity> scheduleMemberArray = new ArrayList<WorkScheduleMemberEntity>();
	private String shareType;
	/**
	 * setShareValue(null) replaces the empty list with null, so code that iterates it relies on a
	 * non-null list being set.
	 */
	private List<String> shareValue = new ArrayList<String>();
	/**
	 * Boxed coordinates: null means no coordinate was given, while 0.0 is a real value.
	 */
	private Double longitude;
	private Double latitude;

	public String getScheduleId() {
		return scheduleId;
	}

	public void setScheduleId(String scheduleId) {
		this.scheduleId = scheduleId;
	}

	public int getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(int ownerId) {
		this.ownerId = ownerId;
	}

	public int getScheduleType() {
		return scheduleType;
	}

	public void setScheduleType(int scheduleType) {
		this.scheduleType = scheduleType;
	}

	public String getScheduleName() {
		return scheduleName;
	}

	public void setScheduleName(String scheduleName) {
		this.scheduleName = scheduleName;
	}

	public String getScheduleDes() {
		return scheduleDes;
	}

	public void setScheduleDes(String scheduleDes) {
		this.scheduleDes = scheduleDes;
	}

	public String getRecordUrl() {
		return recordUrl;
	}

	public void setRecordUrl(String recordUrl) {
		this.recordUrl = recordUrl;
	}

	public Integer getDuration() {
		return duration;
	}

	public void setDuration(Integer duration) {
		this.duration = duration;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public Long getStartTime() {
		return startTime;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public Long getEndTime() {
		return endTime;
	}

	public void setEndTime(Long endTime) {
		this.endTime = endTime;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public int getNoticeTime() {
		return noticeTime;
	}

	public void setNoticeTime(int noticeTime) {
		this.noticeTime = noticeTime;
	}

	public String getUserAlias() {
		return userAlias;
	}

	public void setUserAlias(String userAlias) {
		this.userAlias = userAlias;
	}

	public String getUserIconUrl() {
		return userIconUrl;
	}

	public void setUserIconUrl(String userIconUrl) {
		this.userIconUrl = userIconUrl;
	}

	public List<WorkScheduleMemberEntity> getScheduleMemberArray() {
		return scheduleMemberArray;
	}

	public void setScheduleMemberArray(List<WorkScheduleMemberEntity> scheduleMemberArray) {
		this.scheduleMemberArray = scheduleMemberArray;
	}

	public String getShareType() {
		return shareType;
	}

	public void setShareType(String shareType) {
		this.shareType = shareType;
	}

	public List<String> getShareValue() {
		return shareValue;
	}

	public void setShareValue(List<String> shareValue) {
		this.shareValue = shareValue;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

}
