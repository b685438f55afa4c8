/*
 * Links one picture URL to an interaction id, with its own Long row id. It has the same shape as
 * the task picture record but keys on interactionId instead of taskId, and nothing here checks the
 * URL text.
 */
package com.quarebex.bchat.db.bean;

/**
 * A picture of a task progress entry.
 */
public class DbPicurlEntity {

    private Long id;
    /**
     * Boxed Long, so it may be null; no check ties it to an existing entry.
     */
    private Long interactionId;
    private String url;

    public DbPicurlEntity() {
    }

    public DbPicurlEntity(Long id) {
        this.id = id;
    }

    public DbPicurlEntity(Long id, Long interactionId, String url) {
        this.id = id;
        this.interactionId = interactionId;
        this.url = url;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getInteractionId() {
        return interactionId;
    }

    public void setInteractionId(Long interactionId) {
        this.interactionId = interactionId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
