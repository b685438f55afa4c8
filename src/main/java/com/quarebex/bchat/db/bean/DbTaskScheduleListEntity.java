/*
 * Holds one task progress entry as a plain mutable record. It has eighteen scalar fields, set
 * through the full constructor or the setters, plus two lists of pictures and comments that only
 * setters fill. No method checks or converts a value, so null is the normal state of anything
 * never set. Both lists come back from their getters as the very same ArrayList objects that were
 * passed in.
 */
package com.quarebex.bchat.db.bean;

import java.util.ArrayList;

/**
 * A progress entry of a task. urllist and commentlist are filled from their own tables and not stored here.
 */
public class DbTaskScheduleListEntity {

    /**
     * Boxed Long, so it is null on an entity made by the no-argument constructor; the
     * single-argument constructor sets only this field.
     */
    private Long interactionId;
    private String taskId;
    private String userId;
    private String type;
    private String content;
    /**
     * timestamp and time are both kept as text with no parsing, while createTime below is a Long;
     * nothing here keeps the three consistent with each other.
     */
    private String timestamp;
    private String time;
    /**
     * A String rather than a boolean, so callers compare its text; any value, including null, is
     * accepted.
     */
    private String isDelete;
    private String ownerUserid;
    /**
     * A count held as a String; it is not derived from commentlist and is not updated when that
     * list changes.
     */
    private String discussTotalNumber;
    private String vedioUrl;
    private String voiceUrl;
    private String voiceTime;
    private String fileUrl;
    private String fileName;
    private String userIcon;
    private String userName;
    private Long createTime;
    /**
     * Both lists are null under every constructor, so readers must null-check before iterating
     * until setUrllist or setCommentlist has been called.
     */
    private ArrayList<DbPicurlEntity> urllist;
    private ArrayList<DbtaskCommentsEntity> commentlist;

    public DbTaskScheduleListEntity() {
    }

    public DbTaskScheduleListEntity(Long interactionId) {
        this.interactionId = interactionId;
    }

    /**
     * Takes the eighteen scalar values in field order; the two lists are not parameters and stay
     * null.
     */
    public DbTaskScheduleListEntity(Long interactionId, String taskId, String userId, String type, String content, String timestamp, String time, String isDelete, String ownerUserid, String discussTotalNumber, String vedioUrl, String voiceUrl, String voiceTime, String fileUrl, String fileName, String userIcon, String userName, Long createTime) {
        this.interactionId = interactionId;
        this.taskId = taskId;
        this.userId = userId;
        this.type = type;
        this.content = content;
        this.timestamp = timestamp;
        this.time = time;
        this.isDelete = isDelete;
        this.ownerUserid = ownerUserid;
        this.discussTotalNumber = discussTotalNumber;
        this.vedioUrl = vedioUrl;
        this.voiceUrl = voiceUrl;
        this.voiceTime = voiceTime;
        this.fileUrl = fileUrl;
        this.fileName = fileName;
        this.userIcon = userIcon;
        this.userName = userName;
        this.createTime = createTime;
    }

    public Long getInteractionId() {
        return interactionId;
    }

    public void setInteractionId(Long interactionId) {
        this.interactionId = interactionId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(String isDelete) {
        this.isDelete = isDelete;
    }

    public String getOwnerUserid() {
        return ownerUserid;
    }

    public void setOwnerUserid(String ownerUserid) {
        this.ownerUserid = ownerUserid;
    }

    public String getDiscussTotalNumber() {
        return discussTotalNumber;
    }

    public void setDiscussTotalNumber(String discussTotalNumber) {
        this.discussTotalNumber = discussTotalNumber;
    }

    public String getVedioUrl() {
        return vedioUrl;
    }

    public void setVedioUrl(String vedioUrl) {
        this.vedioUrl = vedioUrl;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    public String getVoiceTime() {
        return voiceTime;
    }

    public void setVoiceTime(String voiceTime) {
        this.voiceTime = voiceTime;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    /**
     * Returns the stored reference, not a copy, so adding or removing items through it changes
     * this entity's list.
     */
    public ArrayList<DbPicurlEntity> getUrllist() {
        return urllist;
    }

    /**
     * Keeps the caller's list object itself, so later changes the caller makes to it show through
     * getUrllist.
     */
    public void setUrllist(ArrayList<DbPicurlEntity> urllist) {
        this.urllist = urllist;
    }

    public ArrayList<DbtaskCommentsEntity> getCommentlist() {
        return commentlist;
    }

    /**
     * Stores the list object as given, the same way as setUrllist, and passing null clears it.
     */
    public void setCommentlist(ArrayList<DbtaskCommentsEntity> commentlist) {
        this.commentlist = commentlist;
    }

}
