/*
 * Holds one outside sign record: a user id, a time, an address, optional coordinates and a long
 * signOutId. getTime renders the time as "yyyy-MM-dd HH:mm" through TimeUtils.
 */
package com.quarebex.bchat.db.bean;

import com.quarebex.bchat.utils.TimeUtils;

public class DbWorkSignOutEntity {
    private String userId;
    private long outSideTime;
    private String signAddress;
    /**
     * longitude and latitude are Double objects that stay null until set, and unboxing a null one
     * throws NullPointerException.
     */
    private Double longitude;
    private Double latitude;

    private long signOutId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getOutSideTime() {
        return outSideTime;
    }

    public void setOutSideTime(long outSideTime) {
        this.outSideTime = outSideTime;
    }


    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public long getSignOutId() {
        return signOutId;
    }

    public void setSignOutId(long signOutId) {
        this.signOutId = signOutId;
    }

    /**
     * The first call on a null address stores "" in the field, so later reads and toString see ""
     * instead of null.
     */
    public String getSignAddress() {
        if (signAddress == null)
            signAddress = "";
        return signAddress;
    }

    public void setSignAddress(String signAddress) {
        this.signAddress = signAddress;
    }
    public String getTime(){
        return TimeUtils.longToString(outSideTime,"yyyy-MM-dd HH:mm");
    }

    @Override
    public String toString() {
        // Reads signAddress directly, so it prints "null" if getSignAddress has not yet replaced a
        // null address.
        return "DbWorkSignOutEntity [userId=" + userId + ", outSideTime="
                + outSideTime + ", signAddress=" + signAddress
                + ", longitude=" + longitude + ", latitude=" + latitude
                + ", signOutId=" + signOutId + "]";
    }
}
