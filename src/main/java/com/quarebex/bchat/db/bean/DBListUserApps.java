/*
 * Pairs an app id with the user's add status as text. appId is a primitive long, so it is 0 rather
 * than null when not set, unlike the boxed keys of the other records.
 */
package com.quarebex.bchat.db.bean;

/**
 * An app of the user's app list; userAddStatus "0" means not added yet.
 */
public class DBListUserApps {

    /**
     * Zero after the no-argument constructor; the class does not treat zero as missing.
     */
    private long appId;
    /**
     * Text that may be null; values are compared as strings.
     */
    private String userAddStatus;

    public DBListUserApps() {
    }

    public DBListUserApps(long appId) {
        this.appId = appId;
    }

    public DBListUserApps(long appId, String userAddStatus) {
        this.appId = appId;
        this.userAddStatus = userAddStatus;
    }

    public long getAppId() {
        return appId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public String getUserAddStatus() {
        return userAddStatus;
    }

    public void setUserAddStatus(String userAddStatus) {
        this.userAddStatus = userAddStatus;
    }

}
