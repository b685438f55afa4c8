/*
 * Links one picture address to a task by taskId, with its own Long row id. Nothing here limits how
 * many rows share a taskId or checks the address.
 */
package com.quarebex.bchat.db.bean;

/**
 * A picture attached to a task.
 */
public class DBTaskPictureEntity {

    private Long id;
    /**
     * Meant to match a task record's taskId; it is boxed, so it may be null.
     */
    private Long taskId;
    private String iconUrl;

    public DBTaskPictureEntity() {
    }

    public DBTaskPictureEntity(Long id) {
        this.id = id;
    }

    /**
     * Sets the three fields in declaration order.
     */
    public DBTaskPictureEntity(Long id, Long taskId, String iconUrl) {
        this.id = id;
        this.taskId = taskId;
        this.iconUrl = iconUrl;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

}
