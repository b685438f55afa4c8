/*
 * Plain data holder that pairs an action name with the role type and task status it applies to,
 * keyed by a Long id. It has no behavior beyond constructors and accessors and never checks its
 * fields.
 */
package com.quarebex.bchat.db.bean;

/**
 * The actions a role may take on a task in a given status.
 */
public class DBActionEntity {

    /**
     * Boxed, so it may stay null; the one-argument constructor sets only this key.
     */
    private Long id;
    private String action;
    private Long roleType;
    private String taskStatus;

    public DBActionEntity() {
    }

    public DBActionEntity(Long id) {
        this.id = id;
    }

    /**
     * Sets every field as given, null included, with no checks.
     */
    public DBActionEntity(Long id, String action, Long roleType, String taskStatus) {
        this.id = id;
        this.action = action;
        this.roleType = roleType;
        this.taskStatus = taskStatus;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Long getRoleType() {
        return roleType;
    }

    public void setRoleType(Long roleType) {
        this.roleType = roleType;
    }

    public String getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(String taskStatus) {
        this.taskStatus = taskStatus;
    }

}
