/*
 * Holds one task's detail record as a flat bean of 46 fields. The fields are filled one by one
 * through setters or all at once through the 45-argument constructor, and read back through
 * matching getters. Ids, flags, lists and times are stored exactly as passed, and nothing here
 * parses or checks them. Field initialisers give defaults only to objects built by the no-argument
 * or id-only constructor. The full constructor overwrites every field except imagePaths with its
 * arguments, nulls included.
 */
package com.quarebex.bchat.db.bean;

/**
 * equals and hashCode are inherited from Object, so two instances with the same taskId still count
 * as different keys in a set or map.
 */
public class DBTaskDetailEntity {
	/**
	 * taskId, taskCreateTime, taskStartTime and taskDeadLine start at 0L, so their getters return
	 * 0 on a fresh bean. curTime, createId, noticeTime, leftTime, delayDeadline and
	 * taskCompleteTime have no initialiser and stay null until set.
	 */
	private Long taskId = 0L;
	private String auditorVoipAccount = "";
	private String shareValue;
	private String taskDesc = "";
	private String taskCreateImg = "";
	private Long curTime ;
	private String taskAuditorName = "";
	private Long taskCreateTime = 0L;
	private Long createId;
	private String taskCreateName = "";
	private String taskHander = "";
	private Long noticeTime ;
	private String taskAuditorId = "";
	private Long taskStartTime = 0L;
	/**
	 * isPrivate and isShare default to the text "0" and isRead defaults to "1". These flags are
	 * Strings, so they must be compared with String.equals, because == tests identity.
	 */
	private String isPrivate = "0";
	private String taskHanderId = "";
	private String  priority;
	private String taskAuditorIconUrl = "";
	private String recordUrl;
	private String isVerified;
	private String postponeReason = "";
	private String status = "";
	/**
	 * percentage is a primitive double that starts at 0.0. The getter and setter box and unbox it
	 * as a Double, so it can never hold null.
	 */
	private double percentage = 0d;
	private String taskIgnore= "";
	private Long leftTime ;
	private String headerVoipAccount= "";
	/**
	 * scheduleNoticeArray, actionList, taskMemberList and imagePaths each hold a whole collection
	 * as one String, which is stored and returned unchanged without parsing.
	 */
	private String scheduleNoticeArray;
	private String scheduleNotice;
	private String taskSchedule;
	private Long delayDeadline ;
	private Long taskDeadLine = 0L;
	private String actionList;
	private String taskRole;
	private String applyPerson;
	private String taskMemberList;
	private String taskTitle = "";
	private String content;
	private Long taskCompleteTime ;
	private String noticeTimeStr;
	private String taskHanderIconUrl = "";
	private String noticeRate;
	private String isShare = "0";
	private String shareType;
	private String voiceTime;
	private String isRead = "1";
	/**
	 * imagePaths is set only by setImagePaths: neither constructor takes it and toString leaves it
	 * out.
	 */
	private String imagePaths;

	/**
	 * Leaves every field at its initialiser value, for example taskId 0L, isRead "1" and the unset
	 * Longs null.
	 */
	public DBTaskDetailEntity() {

	}
	/**
	 * Returns null unless setImagePaths was called, because imagePaths has no initialiser.
	 */
	public String getImagePaths() {
		return imagePaths;
	}
	public void setImagePaths(String imagePaths) {
		this.imagePaths = imagePaths;
	}
	/**
	 * Sets only taskId, so the other fields keep their defaults. Passing null replaces the 0L
	 * default, and getTaskId then returns null.
	 */
	public DBTaskDetailEntity(Long taskId) {
		super();
		this.taskId = taskId;
	}

	/**
	 * The parameters follow the field declaration order. Many neighbouring parameters share the
	 * type String or Long, so two swapped arguments still compile and land in the wrong fields.
	 */
	public DBTaskDetailEntity(Long taskId, String auditorVoipAccount,
			String shareValue, String taskDesc, String taskCreateImg,
			Long curTime, String taskAuditorName, Long taskCreateTime,
			Long createId, String taskCreateName, String taskHander,
			Long noticeTime, String taskAuditorId, Long taskStartTime,
			String isPrivate, String taskHanderId, String priority,
			String taskAuditorIconUrl, String recordUrl, String isVerified,
			String postponeReason, String status, Double percentage,
			String taskIgnore, Long leftTime, String headerVoipAccount,
			String scheduleNoticeArray, String scheduleNotice,
			String taskSchedule, Long delayDeadline, Long taskDeadLine,
			String actionList, String taskRole, String applyPerson,
			String taskMemberList, String taskTitle, String content,
			Long taskCompleteTime, String noticeTimeStr, String taskHanderIconUrl,
			String noticeRate,String isShare,String shareType,String voiceTime,String isRead) {
		super();
		this.taskId = taskId;
		this.auditorVoipAccount = auditorVoipAccount;
		this.shareValue = shareValue;
		this.taskDesc = taskDesc;
		this.taskCreateImg = taskCreateImg;
		this.curTime = curTime;
		this.taskAuditorName = taskAuditorName;
		this.taskCreateTime = taskCreateTime;
		this.createId = createId;
		this.taskCreateName = taskCreateName;
		this.taskHander = taskHander;
		this.noticeTime = noticeTime;
		this.taskAuditorId = taskAuditorId;
		this.taskStartTime = taskStartTime;
		this.isPrivate = isPrivate;
		this.taskHanderId = taskHanderId;
		this.priority = priority;
		this.taskAuditorIconUrl = taskAuditorIconUrl;
		this.recordUrl = recordUrl;
		this.isVerified = isVerified;
		this.postponeReason = postponeReason;
		this.status = status;
		// percentage is a Double argument assigned to a double field, so a null argument throws
		// NullPointerException here and no object is returned.
		this.percentage = percentage;
		this.taskIgnore = taskIgnore;
		this.leftTime = leftTime;
		this.headerVoipAccount = headerVoipAccount;
		this.scheduleNoticeArray = scheduleNoticeArray;
		this.scheduleNotice = scheduleNotice;
		this.taskSchedule = taskSchedule;
		this.delayDeadline = delayDeadline;
		this.taskDeadLine = taskDeadLine;
		this.actionList = actionList;
		this.taskRole = taskRole;
		this.applyPerson = applyPerson;
		this.taskMemberList = taskMemberList;
		this.taskTitle = taskTitle;
		this.content = content;
		this.taskCompleteTime = taskCompleteTime;
		this.noticeTimeStr = noticeTimeStr;
		this.taskHanderIconUrl = taskHanderIconUrl;
		this.noticeRate = noticeRate;
		this.isShare=isShare;
		this.shareType=shareType;
		this.voiceTime=voiceTime;
		this.isRead=isRead;
	}

	/**
	 * Can return null after setTaskId(null) or a constructor given null, even though the field
	 * starts at 0L.
	 */
	public Long getTaskId() {
		return taskId;
	}

	public void setTaskId(Long taskId) {
		this.taskId = taskId;
	}

	public String getAuditorVoipAccount() {
		return auditorVoipAccount;
	}

	public void setAuditorVoipAccount(String auditorVoipAccount) {
		this.auditorVoipAccount = auditorVoipAccount;
	}

	public String getShareValue() {
		return shareValue;
	}

	public void setShareValue(String shareValue) {
		this.shareValue = shareValue;
	}

	public String getTaskDesc() {
		return taskDesc;
	}

	public void setTaskDesc(String taskDesc) {
		this.taskDesc = taskDesc;
	}

	public String getTaskCreateImg() {
		return taskCreateImg;
	}

	public void setTaskCreateImg(String taskCreateImg) {
		this.taskCreateImg = taskCreateImg;
	}

	public Long getCurTime() {
		return curTime;
	}

	public void setCurTime(Long curTime) {
		this.curTime = curTime;
	}

	public String getTaskAuditorName() {
		return taskAuditorName;
	}

	public void setTaskAuditorName(String taskAuditorName) {
		this.taskAuditorName = taskAuditorName;
	}

	public Long getTaskCreateTime() {
		return taskCreateTime;
	}

	public void setTaskCreateTime(Long taskCreateTime) {
		this.taskCreateTime = taskCreateTime;
	}

	public Long getCreateId() {
		return createId;
	}

	public void setCreateId(Long createId) {
		this.createId = createId;
	}

	public String getTaskCreateName() {
		return taskCreateName;
	}

	public void setTaskCreateName(String taskCreateName) {
		this.taskCreateName = taskCreateName;
	}

	public String getTaskHander() {
		return taskHander;
	}

	public void setTaskHander(String taskHander) {
		this.taskHander = taskHander;
	}

	public Long getNoticeTime() {
		return noticeTime;
	}

	public void setNoticeTime(Long noticeTime) {
		this.noticeTime = noticeTime;
	}

	public String getTaskAuditorId() {
		return taskAuditorId;
	}

	public void setTaskAuditorId(String taskAuditorId) {
		this.taskAuditorId = taskAuditorId;
	}

	public Long getTaskStartTime() {
		return taskStartTime;
	}

	public void setTaskStartTime(Long taskStartTime) {
		this.taskStartTime = taskStartTime;
	}

	public String getIsPrivate() {
		return isPrivate;
	}

	public void setIsPrivate(String isPrivate) {
		this.isPrivate = isPrivate;
	}

	public String getTaskHanderId() {
		return taskHanderId;
	}

	public void setTaskHanderId(String taskHanderId) {
		this.taskHanderId = taskHanderId;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getTaskAuditorIconUrl() {
		return taskAuditorIconUrl;
	}

	public void setTaskAuditorIconUrl(String taskAuditorIconUrl) {
		this.taskAuditorIconUrl = taskAuditorIconUrl;
	}

	public String getRecordUrl() {
		return recordUrl;
	}

	public void setRecordUrl(String recordUrl) {
		this.recordUrl = recordUrl;
	}

	public String getIsVerified() {
		return isVerified;
	}

	public void setIsVerified(String isVerified) {
		this.isVerified = isVerified;
	}

	public String getPostponeReason() {
		return postponeReason;
	}

	public void setPostponeReason(String postponeReason) {
		this.postponeReason = postponeReason;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Boxes the double on each call, so the result is never null. A fresh bean returns 0.0.
	 */
	public Double getPercentage() {
		return percentage;
	}

	/**
	 * Unboxes the argument, so setPercentage(null) throws NullPointerException and the old value
	 * stays.
	 */
	public void setPercentage(Double percentage) {
		this.percentage = percentage;
	}

	public String getTaskIgnore() {
		return taskIgnore;
	}

	public void setTaskIgnore(String taskIgnore) {
		this.taskIgnore = taskIgnore;
	}

	public Long getLeftTime() {
		return leftTime;
	}

	public void setLeftTime(Long leftTime) {
		this.leftTime = leftTime;
	}

	public String getHeaderVoipAccount() {
		return headerVoipAccount;
	}

	public void setHeaderVoipAccount(String headerVoipAccount) {
		this.headerVoipAccount = headerVoipAccount;
	}

	public String getScheduleNoticeArray() {
		return scheduleNoticeArray;
	}

	public void setScheduleNoticeArray(String scheduleNoticeArray) {
		this.scheduleNoticeArray = scheduleNoticeArray;
	}

	public String getScheduleNotice() {
		return scheduleNotice;
	}

	public void setScheduleNotice(String scheduleNotice) {
		this.scheduleNotice = scheduleNotice;
	}

	public String getTaskSchedule() {
		return taskSchedule;
	}

	public void setTaskSchedule(String taskSchedule) {
		this.taskSchedule = taskSchedule;
	}

	public Long getDelayDeadline() {
		return delayDeadline;
	}

	public void setDelayDeadline(Long delayDeadline) {
		this.delayDeadline = delayDeadline;
	}

	public Long getTaskDeadLine() {
		return taskDeadLine;
	}

	public void setTaskDeadLine(Long taskDeadLine) {
		this.taskDeadLine = taskDeadLine;
	}

	public String getActionList() {
		return actionList;
	}

	public void setActionList(String actionList) {
		this.actionList = actionList;
	}

	public String getTaskRole() {
		return taskRole;
	}

	public void setTaskRole(String taskRole) {
		this.taskRole = taskRole;
	}

	public String getApplyPerson() {
		return applyPerson;
	}

	public void setApplyPerson(String applyPerson) {
		this.applyPerson = applyPerson;
	}

	public String getTaskMemberList() {
		return taskMemberList;
	}

	public void setTaskMemberList(String taskMemberList) {
		this.taskMemberList = taskMemberList;
	}

	public String getTaskTitle() {
		return taskTitle;
	}

	public void setTaskTitle(String taskTitle) {
		this.taskTitle = taskTitle;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Long getTaskCompleteTime() {
		return taskCompleteTime;
	}

	public void setTaskCompleteTime(Long taskCompleteTime) {
		this.taskCompleteTime = taskCompleteTime;
	}

	public String getNoticeTimeStr() {
		return noticeTimeStr;
	}

	public void setNoticeTimeStr(String noticeTimeStr) {
		this.noticeTimeStr = noticeTimeStr;
	}

	public String getTaskHanderIconUrl() {
		return taskHanderIconUrl;
	}

	public void setTaskHanderIconUrl(String taskHanderIconUrl) {
		this.taskHanderIconUrl = taskHanderIconUrl;
	}

	public String getNoticeRate() {
		return noticeRate;
	}

	public void setNoticeRate(String noticeRate) {
		this.noticeRate = noticeRate;
	}
	
	public String getIsShare() {
		return isShare;
	}
	public void setIsShare(String isShare) {
		this.isShare = isShare;
	}
	
	
	public String getShareType() {
		return shareType;
	}
	public void setShareType(String shareType) {
		this.shareType = shareType;
	}
	public String getVoiceTime() {
		return voiceTime;
	}
	public void setVoiceTime(String voiceTime) {
		this.voiceTime = voiceTime;
	}
	public String getIsRead() {
		return isRead;
	}
	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}
	@Override
	public String toString() {
		// Builds one string from every field except imagePaths, with null fields shown as "null"
		// and percentage as a double such as 0.0. After taskHanderIconUrl the order is isShare,
		// isRead, noticeRate, shareType, voiceTime, not the declaration order.
		return "DBTaskDetailEntity [taskId=" + taskId
				+ ", auditorVoipAccount=" + auditorVoipAccount
				+ ", shareValue=" + shareValue + ", taskDesc=" + taskDesc
				+ ", taskCreateImg=" + taskCreateImg + ", curTime=" + curTime
				+ ", taskAuditorName=" + taskAuditorName + ", taskCreateTime="
				+ taskCreateTime + ", createId=" + createId
				+ ", taskCreateName=" + taskCreateName + ", taskHander="
				+ taskHander + ", noticeTime=" + noticeTime
				+ ", taskAuditorId=" + taskAuditorId + ", taskStartTime="
				+ taskStartTime + ", isPrivate=" + isPrivate
				+ ", taskHanderId=" + taskHanderId + ", priority=" + priority
				+ ", taskAuditorIconUrl=" + taskAuditorIconUrl
				+ ", recordUrl=" + recordUrl + ", isVerified=" + isVerified
				+ ", postponeReason=" + postponeReason + ", status=" + status
				+ ", percentage=" + percentage + ", taskIgnore=" + taskIgnore
				+ ", leftTime=" + leftTime + ", headerVoipAccount="
				+ headerVoipAccount + ", scheduleNoticeArray="
				+ scheduleNoticeArray + ", scheduleNotice=" + scheduleNotice
				+ ", taskSchedule=" + taskSchedule + ", delayDeadline="
				+ delayDeadline + ", taskDeadLine=" + taskDeadLine
				+ ", actionList=" + actionList + ", taskRole=" + taskRole
				+ ", applyPerson=" + applyPerson + ", taskMemberList="
				+ taskMemberList + ", taskTitle=" + taskTitle + ", content="
				+ content + ", taskCompleteTime=" + taskCompleteTime
				+ ", noticeTimeStr=" + noticeTimeStr + ", taskHanderIconUrl="
				+ taskHanderIconUrl + ", isShare=" + isShare + ", isRead="
				+ isRead + ", noticeRate=" + noticeRate + ", shareType="
				+ shareType + ", voiceTime=" + voiceTime + "]";
	}

}
