/*
 * Holds a user id and a sign-in time, formatted through TimeUtils as a date or as hour:minute.
 */
package com.quarebex.bchat.db.bean;

import com.quarebex.bchat.utils.TimeUtils;

public class DbWorkSignLateEntity {
    /**
     * These fields have no private modifier, so code in the same package can change them without
     * the setters.
     */
    String userId;
    long signinTime;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getSigninTime() {
        return signinTime;
    }

    public void setSigninTime(long signinTime) {
        this.signinTime = signinTime;
    }

    public String getDay(){
        return TimeUtils.longToString(signinTime,"yyyy年MM月dd日");}

    public String getTime(){
        return TimeUtils.longToString(signinTime,"HH:mm");
    }
}
