/*
 * Holds one app record: identity, display text, logo address, category, status, who created and
 * last changed it and when, and a free flag. Each field is a boxed Long or a String with a
 * matching getter and setter, so any of them may be null. Nothing here validates or converts
 * values.
 */
package com.quarebex.bchat.db.bean;

/**
 * An app of the app center (Gson target of appInfoDtos).
 */
public class DBAppInfoDtos {

    /**
     * Key field; the one-argument constructor fills only this and leaves the rest null.
     */
    private Long appId;
    private String name;
    private String appDescription;
    private String logoUrl;
    private Long categoryId;
    private String categoryName;
    /**
     * Kept as text exactly as set; no set of allowed values is enforced here.
     */
    private String appStatus;
    private Long createId;
    /**
     * A Long, not a date type; the unit is whatever the caller stores.
     */
    private Long createTime;
    private Long updateId;
    /**
     * Handled like createTime; nothing ties it to createTime or checks their order.
     */
    private Long updateTime;
    /**
     * A String, not a boolean, so callers compare text rather than test a flag.
     */
    private String isFree;

    public DBAppInfoDtos() {
    }

    public DBAppInfoDtos(Long appId) {
        this.appId = appId;
    }

    /**
     * Takes all twelve fields in declaration order. With so many Long and String parameters, a
     * swapped argument still compiles.
     */
    public DBAppInfoDtos(Long appId, String name, String appDescription, String logoUrl, Long categoryId, String categoryName, String appStatus, Long createId, Long createTime, Long updateId, Long updateTime, String isFree) {
        this.appId = appId;
        this.name = name;
        this.appDescription = appDescription;
        this.logoUrl = logoUrl;
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.appStatus = appStatus;
        this.createId = createId;
        this.createTime = createTime;
        this.updateId = updateId;
        this.updateTime = updateTime;
        this.isFree = isFree;
    }

    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAppDescription() {
        return appDescription;
    }

    public void setAppDescription(String appDescription) {
        this.appDescription = appDescription;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(String appStatus) {
        this.appStatus = appStatus;
    }

    public Long getCreateId() {
        return createId;
    }

    public void setCreateId(Long createId) {
        this.createId = createId;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Long getUpdateId() {
        return updateId;
    }

    public void setUpdateId(Long updateId) {
        this.updateId = updateId;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public String getIsFree() {
        return isFree;
    }

    public void setIsFree(String isFree) {
        this.isFree = isFree;
    }

}
