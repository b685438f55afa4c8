/*
 * Holds one comment as a plain mutable record of ten fields, filled either by the full constructor
 * or field by field through setters; no accessor validates or converts a value, so unset fields
 * read back as null.
 */
package com.quarebex.bchat.db.bean;

/**
 * A comment on a task progress entry (recordId is the entry's interactionId).
 */
public class DbtaskCommentsEntity {

    /**
     * Boxed Long; null under the no-argument constructor, and the only field the single-argument
     * constructor sets.
     */
    private Long discussId;
    private String content;
    private Long recordId;
    /**
     * updateTime is free text; nothing here parses or orders it.
     */
    private String updateTime;
    private String type;
    private String replyName;
    /**
     * replyId is a String while createUserId is a Long, so matching a reply target against a
     * comment's author needs a conversion on one side.
     */
    private String replyId;
    private Long createUserId;
    /**
     * Stored as text rather than a boolean, and no method here acts on it.
     */
    private String isDelete;
    private String userName;

    public DbtaskCommentsEntity() {
    }

    public DbtaskCommentsEntity(Long discussId) {
        this.discussId = discussId;
    }

    /**
     * Arguments follow field order, with recordId third and createUserId eighth as Longs; swapping
     * neighbouring String arguments compiles without error.
     */
    public DbtaskCommentsEntity(Long discussId, String content, Long recordId, String updateTime, String type, String replyName, String replyId, Long createUserId, String isDelete, String userName) {
        this.discussId = discussId;
        this.content = content;
        this.recordId = recordId;
        this.updateTime = updateTime;
        this.type = type;
        this.replyName = replyName;
        this.replyId = replyId;
        this.createUserId = createUserId;
        this.isDelete = isDelete;
        this.userName = userName;
    }

    public Long getDiscussId() {
        return discussId;
    }

    public void setDiscussId(Long discussId) {
        this.discussId = discussId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getRecordId() {
        return recordId;
    }

    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getReplyName() {
        return replyName;
    }

    public void setReplyName(String replyName) {
        this.replyName = replyName;
    }

    public String getReplyId() {
        return replyId;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public Long getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(Long createUserId) {
        this.createUserId = createUserId;
    }

    public String getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(String isDelete) {
        this.isDelete = isDelete;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

}
