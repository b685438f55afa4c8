/*
 * Holds a compact task record of 22 fields, set through the full constructor or through setters
 * and read through getters. No field has an initialiser. Every field is a wrapper or String, so on
 * a bean from the no-argument or id-only constructor all values, the Boolean flags included, are
 * null.
 */
package com.quarebex.bchat.db.bean;

/**
 * No toString, equals or hashCode is overridden, so printing shows the Object identity form and
 * comparison is by reference.
 */
public class DBTaskTodayEntity {

    /**
     * Every Long here can be null, and unboxing one into a long throws NullPointerException.
     */
    private Long taskId;
    private String title;
    private String creater;
    private String hander;
    private String auditer;
    private Long createTime;
    private Long startTime;
    private Long completeTime;
    private Long deadLine;
    private String priority;
    private String nopassReason;
    private String finishDesc;
    private Long delayDeadline;
    private String taskRole;
    private String delayReason;
    private Long updateTime;
    private String status;
    /**
     * isRead and disable are Boolean objects that may be null. Using one directly in an if or with
     * ! unboxes it and throws NullPointerException, but Boolean.TRUE.equals(isRead) treats null as
     * false.
     */
    private Boolean isRead;
    private Boolean disable;
    /**
     * percentage is a String here, unlike the double in DBTaskDetailEntity. Double.parseDouble
     * throws NullPointerException on null and NumberFormatException on empty or non-numeric text.
     */
    private String percentage;
    private String actionList;
    private String creatername;

    public DBTaskTodayEntity() {
    }

    /**
     * Sets only taskId, and every other field stays null.
     */
    public DBTaskTodayEntity(Long taskId) {
        this.taskId = taskId;
    }

    /**
     * The 22 parameters follow the field order. creater and creatername are separate fields, and
     * each is set only from its own argument.
     */
    public DBTaskTodayEntity(Long taskId, String title, String creater, String hander, String auditer, Long createTime, Long startTime, Long completeTime, Long deadLine, String priority, String nopassReason, String finishDesc, Long delayDeadline, String taskRole, String delayReason, Long updateTime, String status, Boolean isRead, Boolean disable, String percentage, String actionList, String creatername) {
        this.taskId = taskId;
        this.title = title;
        this.creater = creater;
        this.hander = hander;
        this.auditer = auditer;
        this.createTime = createTime;
        this.startTime = startTime;
        this.completeTime = completeTime;
        this.deadLine = deadLine;
        this.priority = priority;
        this.nopassReason = nopassReason;
        this.finishDesc = finishDesc;
        this.delayDeadline = delayDeadline;
        this.taskRole = taskRole;
        this.delayReason = delayReason;
        this.updateTime = updateTime;
        this.status = status;
        this.isRead = isRead;
        this.disable = disable;
        this.percentage = percentage;
        this.actionList = actionList;
        this.creatername = creatername;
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

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getCompleteTime() {
        return completeTime;
    }

    public void setCompleteTime(Long completeTime) {
        this.completeTime = completeTime;
    }

    public Long getDeadLine() {
        return deadLine;
    }

    public void setDeadLine(Long deadLine) {
        this.deadLine = deadLine;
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

    public Long getDelayDeadline() {
        return delayDeadline;
    }

    public void setDelayDeadline(Long delayDeadline) {
        this.delayDeadline = delayDeadline;
    }

    public String getTaskRole() {
        return taskRole;
    }

    public void setTaskRole(String taskRole) {
        this.taskRole = taskRole;
    }

    public String getDelayReason() {
        return delayReason;
    }

    public void setDelayReason(String delayReason) {
        this.delayReason = delayReason;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * May return null, so the caller decides how an unset flag is read.
     */
    public Boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(Boolean isRead) {
        this.isRead = isRead;
    }

    /**
     * May return null, like getIsRead.
     */
    public Boolean getDisable() {
        return disable;
    }

    public void setDisable(Boolean disable) {
        this.disable = disable;
    }

    /**
     * Returns the stored text without converting it to a number.
     */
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

    /**
     * Returns creatername, which is independent of getCreater.
     */
    public String getCreatername() {
        return creatername;
    }

    public void setCreatername(String creatername) {
        this.creatername = creatername;
    }

}
