/*
 * Holds a user id and a sign-out time, which getDay and getTime format through TimeUtils.
 */
package com.quarebex.bchat.db.bean;

import com.quarebex.bchat.utils.TimeUtils;

public class DbWorkSignEarlyEntity {
    private String userId;
    private long signoutTime ;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getSignoutTime() {
        return signoutTime;
    }

    public void setSignoutTime(long signoutTime) {
        this.signoutTime = signoutTime;
    }
    /**
     * signoutTime is a primitive long that starts at 0, so an unset bean formats the zero
     * timestamp.
     */
    public String getDay(){
        return TimeUtils.longToString(signoutTime,"yyyy年MM月dd日");}
    public String getTime(){
        return TimeUtils.longToString(signoutTime,"HH:mm");
    }
}
