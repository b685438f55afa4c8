/*
 * Holds one task as the list shows it: id, title, the people involved, several time fields,
 * priority, reasons and descriptions, the user's role, status, read mark, progress, allowed
 * actions, an update stamp and four spare text fields. Only taskId and updateTime are Longs; every
 * other field is a String. All are set through the constructor or setters with no checks or
 * conversions, so any may be null.
 */
package com.quarebex.bchat.db.bean;

/**
 * A task of the task center list. Times are kept as text as the server sends them; updateTime orders the list.
 */
public class DbTaskEntity {

    /**
     * Key; the one-argument constructor sets only this.
     */
    private Long taskId;
    private String title;
    /**
     * creater, hander and auditer are plain text; no link to the contact records is kept here.
     */
    private String creater;
    private String hander;
    private String auditer;
    /**
     * createTime through delayDeadline are Strings, so comparing two of them orders text, not
     * moments, unless their format sorts the same way.
     */
    private String createTime;
    private String startTime;
    private String deadLine;
    private String completeTime;
    /**
     * Separate from deadLine; the class neither replaces nor compares the two.
     */
    private String delayDeadline;
    /**
     * Text, so priorities compare as strings.
     */
    private String priority;
    /**
     * nopassReason, finishDesc and delayReason are free text that may be null; nothing here ties
     * them to a status.
     */
    private String nopassReason;
    private String finishDesc;
    private String delayReason;
    /**
     * Independent of creater, hander and auditer; the class never derives it from them.
     */
    private String taskRole;
    /**
     * Text; no list of valid statuses is enforced here.
     */
    private String status;
    /**
     * Text rather than a boolean, so readers compare strings.
     */
    private String isRead;
    /**
     * A String, so a numeric progress must be parsed by the reader, and a non-numeric value is
     * kept as it is.
     */
    private String percentage;
    /**
     * One String for the whole list; any splitting or parsing happens outside this class.
     */
    private String actionList;
    /**
     * The only numeric time field; every other time here is text.
     */
    private Long updateTime;
    /**
     * custom1 to custom4 are generic text slots that the class gives no meaning.
     */
    private String custom1;
    private String custom2;
    private String custom3;
    private String custom4;

    public DbTaskEntity() {
    }

    public DbTaskEntity(Long taskId) {
        this.taskId = taskId;
    }

    /**
     * Takes all twenty-four fields in declaration order. With twenty-two String parameters a
     * swapped argument still compiles, so callers must match the order exactly.
     */
    public DbTaskEntity(Long taskId, String title, String creater, String hander, String auditer, String createTime, String startTime, String deadLine, String completeTime, String delayDeadline, String priority, String nopassReason, String finishDesc, String delayReason, String taskRole, String status, String isRead, String percentage, String actionList, Long updateTime, String custom1, String custom2, String custom3, String custom4) {
        this.taskId = taskId;
        this.title = title;
        this.creater = creater;
        this.hander = hander;
        this.auditer = auditer;
        this.createTime = createTime;
        this.startTime = startTime;
        this.deadLine = deadLine;
        this.completeTime = completeTime;
        this.delayDeadline = delayDeadline;
        this.priority = priority;
        this.nopassReason = nopassReason;
        this.finishDesc = finishDesc;
        this.delayReason = delayReason;
        this.taskRole = taskRole;
        this.status = status;
        this.isRead = isRead;
        this.percentage = percentage;
        this.actionList = actionList;
        this.updateTime = updateTime;
        this.custom1 = custom1;
        this.custom2 = custom2;
        this.custom3 = custom3;
        this.custom4 = custom4;
    }

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreater() {
        return creater;
    }

    public void setCreater(String creater) {
        this.creater = creater;
    }

    public String getHander() {
        return hander;
    }

    public void setHander(String hander) {
        this.hander = hander;
    }

    public String getAuditer() {
        return auditer;
    }

    public void setAuditer(String auditer) {
        this.auditer = auditer;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getDeadLine() {
        return deadLine;
    }

    public void setDeadLine(String deadLine) {
        this.deadLine = deadLine;
    }

    public String getCompleteTime() {
        return completeTime;
    }

    public void setCompleteTime(String completeTime) {
        this.completeTime = completeTime;
    }

    public String getDelayDeadline() {
        return delayDeadline;
    }

    public void setDelayDeadline(String delayDeadline) {
        this.delayDeadline = delayDeadline;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getNopassReason() {
        return nopassReason;
    }

    public void setNopassReason(String nopassReason) {
        this.nopassReason = nopassReason;
    }

    public String getFinishDesc() {
        return finishDesc;
    }

    public void setFinishDesc(String finishDesc) {
        this.finishDesc = finishDesc;
    }

    public String getDelayReason() {
        return delayReason;
    }

    public void setDelayReason(String delayReason) {
        this.delayReason = delayReason;
    }

    public String getTaskRole() {
        return taskRole;
    }

    public void setTaskRole(String taskRole) {
        this.taskRole = taskRole;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public String getPercentage() {
        return percentage;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }

    public String getActionList() {
        return actionList;
    }

    public void setActionList(String actionList) {
        this.actionList = actionList;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public String getCustom1() {
        return custom1;
    }

    public void setCustom1(String custom1) {
        this.custom1 = custom1;
    }

    public String getCustom2() {
        return custom2;
    }

    public void setCustom2(String custom2) {
        this.custom2 = custom2;
    }

    public String getCustom3() {
        return custom3;
    }

    public void setCustom3(String custom3) {
        this.custom3 = custom3;
    }

    public String getCustom4() {
        return custom4;
    }

    public void setCustom4(String custom4) {
        this.custom4 = custom4;
    }

}
